/*
 * Shows a paged list of entries sent by the server and turns a choice from a four-option menu into
 * a request for the selected entry. onLoaded builds the header row and asks for the first page
 * through sendApply. onEvent appends each entry whose id is not yet held and then clears the busy
 * state. onRemove asks for the next page when the scroll state reaches past the loaded entries.
 * Every new entry is added to the applicants vector and to applicantList together, which keeps the
 * two in step, and acceptInput relies on that when it maps the selected row to an entry.
 */
package unnamed;

import java.util.Vector;

public final class ApplicantListPanel extends ContainerPanel
{
	private ScrollList applicantList;
	private ScrollList infoList;
	private ScrollWindow applyTable;
	/**
	 * Holds EntryList objects in the order their rows were added to applicantList; value 0 of each
	 * is the id used to skip duplicates.
	 */
	private Vector applicants;
	
	public ApplicantListPanel()
	{
	    this.applicants = new Vector();
	}

	protected final void onLoaded()
	{
	    this.setTitle("\u5e2e\u6d3e");
	    ScrollList info = this.infoList = (ScrollList)this.findItem(301003);
	    info.addLine("\u5e2e\u6d3e");
	    // The second column starts at half the width; for example, a width of 180 puts it at 90.
	    info.addItemText("\u5e2e\u4e3b", info.width * 3 / 6);
	    info.updateLastItem("\u4eba\u6570");
	    this.applicantList= (ScrollList)this.findItem(301002);
	    this.applicantList.addFlag(0x2);
	    this.applyTable = this.applicantList.getScrollState();
	    this.sendApply();
	}
	
	protected final void onDetach(Widget widget)
	{
		String[] options;
		if(this.applicantList == widget)
		{
			options = new String[4];
			options[0] = "\u7533\u8bf7\u52a0\u5165";
			options[1] = "\u67e5\u770b\u5bf9\u65b9";
			options[2] = "\u79c1       \u804a";
			options[3] = "\u52a0\u4e3a\u597d\u53cb";
			WidgetFactory.getInstance().showOptions(options, this);
		}
	    return;
	}
	
	public final boolean acceptInput(String s)
	{
		int selected;
		// A selection at or past the number of loaded entries, such as on an empty list, does
		// nothing but still returns true.
		if((selected = this.applicantList.getSelected()) < this.applicants.size())
		{
			EntryList entry = (EntryList)this.applicants.elementAt(selected);
			int id = entry.valueAt(0);
			String name = entry.labelAt(2);
			if(s.equals("\u7533\u8bf7\u52a0\u5165"))
			{
				// Only this request uses the entry's id (value 0); the other three options use the
				// name in label 2.
				PacketList.sendShortInt(1107, (short)27, id);
			}
			else
			{
				if(s.equals("\u67e5\u770b\u5bf9\u65b9"))
				{
					PacketList.sendItems3(1303, new ByteValue(((byte)2)), new IntValue(0), new StringValue(name));
				}
				else
				{
					if(s.equals("\u79c1       \u804a"))
					{
						ChatPage chat;
						(chat = (ChatPage)WidgetFactory.getInstance().getOrCreate(21)).openPrivateChat(((byte)1), name);
					}
					else if(s.equals("\u52a0\u4e3a\u597d\u53cb"))
					{
						GameClient.addFriend(0, name);
					}
				}
			}
		}
	    return true;
	}
	
	public final void onEvent(PacketList packetList)
	{
		// Item 1 is the reported total and item 2 is the number of entries in this packet; flag
		// 0x8 is added only when the two are equal.
		int total = packetList.getNestedIntAt(1);
		int count = packetList.getNestedIntAt(2);
		if(count == total) 
		{
	        this.applicantList.addFlag(0x8);
	    }
		int entrySize = 0;
		if(count > 0)
		{
			// Entries split the items after the first three evenly; 23 items with count 4 give
			// entrySize 5, so entries start at 3, 8, 13 and 18. Any remainder from the integer
			// division is dropped.
			entrySize = (packetList.items.size() - 3) / count;
		}

		for(int i = 0; i < count; ++i)
		{
			EntryList entry = packetList.getRange(entrySize, 3 + i * entrySize);
			int id = entry.valueAt(0);
			int found = 0;
			int size = this.applicants.size();
			int j = 0;
			// Linear search by id: found stays 0 only when no held entry matches, so an entry
			// repeated across pages is not added twice.
			while(true)
			{
				if(j >= size) {
					found = 0;
					break;
				}
				else
				{
					if(id == ((EntryList)this.applicants.elementAt(j)).valueAt(0))
					{
						found = 1;
						break;
					}
					++j;
				}
			}
			
			if(found == 0)
			{
				this.applicants.addElement(entry);
				this.applicantList.addLine(entry.labelAt(1));
				// The column comes from infoList's width, not applicantList's, so the rows line up
				// under the header built in onLoaded.
				int column = this.infoList.width * 3 / 6;
				this.applicantList.addItemText(entry.labelAt(2), column);
				this.applicantList.updateLastItem(entry.labelAt(3));
			}
		}
		
		// The total is cast to short, so values above 32767 wrap.
		this.applyTable.total = ((short)total);
		
	    // Clears the busy state set by sendApply.
	    GameView.setBusy(false, false);
	    return;
}

	protected final void onRemove(Widget widget)
	{
		if(this.applicantList == widget)
		{
			// Requests the next page only when applyTable contains the index equal to the number
			// of loaded entries, one past the last loaded row.
			if(this.applyTable.containsIndex(this.applicants.size()))
			{
			    this.sendApply();
		    }
		}
	    return;
	}
	
	private void sendApply()
	{
	    // The page count and page size are cast to byte, so values above 127 wrap. The busy state
	    // stays on until onEvent clears it.
	    PacketList.sendThreeBytes(1136, ((byte)1), ((byte)this.applyTable.getPageCount()), ((byte)this.applyTable.pageSize));
		GameView.setBusy(true, false);
	    return;
	}
}
