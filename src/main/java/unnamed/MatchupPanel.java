/*
 * Shows pairings as two half-width columns in a scroll list. onEvent takes an entry count from
 * byte 0, reads that many entries into four parallel arrays and redraws through onStart. onStart
 * shortens long names and, for each entry whose type is listed, appends its name beside the name
 * at a fixed index. Type 15 instead adds a closing line. onEvent must run before onStart, because
 * names is null until then.
 */
package unnamed;

public final class MatchupPanel extends ContainerPanel
{
	private ScrollList matchupList;
	private byte[] ids;
	private String[] names;
	private byte[] flags3;
	private int[] types;
	private byte the = 1;
	protected final void onLoaded()
	{
	    ScrollList header = (ScrollList)this.findItem(301003);
	   
	    // The header gets one half-line label for each of the two columns.
	    header.appendHalfLine("\u5bf9\u9635A\u65b9\u961f\u4f0d");
	    header.appendHalfLine("\u5bf9\u9635B\u65b9\u961f\u4f0d");
	  
	    this.matchupList= (ScrollList)this.findItem(301002);
	    this.matchupList.addFlag(0x2);
	
	    return;
	}
	
	public final void onEvent(PacketList packetList)
	{
	    byte count = packetList.getByteAt(0);
	    // A negative count byte makes these array allocations throw.
	    this.ids = new byte[count];
	    this.names = new String[count];
	    this.flags3 = new byte[count];
	    this.types = new int[count];
	    int i = 0;
	    while(i < count)
	    {
	    	// Entry i is read at items i*3 through i*3+3; for i = 2 these are items 6, 7, 8 and 9.
	    	this.ids[i] = packetList.getByteAt(0 + i * 3);
			this.names[i] = packetList.getStringAt(1 + i * 3);
			this.flags3[i] = packetList.getByteAt(2 + i * 3);
			this.types[i] = packetList.getIntAt(3 + i * 3);
			++i;
		}
	    this.onStart();
	    return;
	}
	
	public final void onStart()
	{
	    // Each typeCodes[k] equals k+1, so types 1 to 4 pair with names 4 to 7, type 9 with name
	    // 10, type 10 with 11 and type 13 with 13. Types 5 to 8, 11, 12 and 14 add nothing.
	    int[] typeCodes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
	
	    int i;
	    for(i = 0; i < this.names.length; ++i)
	    {
	        // A name longer than 10 characters becomes its first 6 plus "..."; an 11-character
	        // name becomes 9. The array is changed in place, and a second pass leaves the result
	        // as it is.
	        if(this.names[i].length() > 10)
	        {
	            this.names[i] = new StringBuffer().append(this.names[i].substring(0, 6)).append("...").toString();
	        }
	
	        if(this.types[i] == typeCodes[0])
	        {
	        	this.matchupList.appendHalfLine(this.names[i]);
	        	// The partner index is fixed, so names must have at least 5 entries here or this
	        	// throws; the later branches need up to 14.
	        	this.matchupList.appendHalfLine(this.names[4]);
	        	
	            if(this.flags3[i] == this.the)
	            {
	            }

	        }
	        else if(this.types[i] == typeCodes[1])
	        {
	        	this.matchupList.appendHalfLine(this.names[i]);
	        	this.matchupList.appendHalfLine(this.names[5]);
	            if(this.flags3[i] == this.the)
	            {
	            }	
	            
	        }
	        else if(this.types[i] == typeCodes[2])
	        {
	        	this.matchupList.appendHalfLine(this.names[i]);
	        	this.matchupList.appendHalfLine(this.names[6]);
	            if(this.flags3[i] == this.the)
	            {
	            }	
	            
	        }
	        else if(this.types[i] == typeCodes[3])
	        {
	        	this.matchupList.appendHalfLine(this.names[i]);
	        	this.matchupList.appendHalfLine(this.names[7]);
	            
	        	if(this.flags3[i] == this.the)
	            {
	            }	
	            
	        }
	        else if(this.types[i] == typeCodes[8])
	        {
	        	this.matchupList.appendHalfLine(this.names[i]);
	        	this.matchupList.appendHalfLine(this.names[10]);
	            if(this.flags3[i] == this.the)
	            {
	            }	
	            
	        }
	        else if(this.types[i] == typeCodes[9])
	        {
	        	this.matchupList.appendHalfLine(this.names[i]);
	        	this.matchupList.appendHalfLine(this.names[11]);
	            if(this.flags3[i] == this.the)
	            {
	            }	
	        }
	        else if(this.types[i] == typeCodes[12])
	        {
	        	this.matchupList.appendHalfLine(this.names[i]);
	        	this.matchupList.appendHalfLine(this.names[13]);
	            if(this.flags3[i] == this.the)
	            {
	            }	
	            
	        }
	        else if(this.types[i] == typeCodes[14])
	        {
	        	// The final type puts a fixed label on the left and the entry's own name on the
	        	// right.
	        	this.matchupList.appendHalfLine("\u6700\u540e\u7684\u80dc\u5229\u961f\u4f0d");
	        	this.matchupList.appendHalfLine(this.names[i]);
	        } 
	    }
	    return;
	
	}
}
