/*
 * Shows a summary and its member rows as a three-column table with a header row, and moves the
 * list and two buttons below the table. Both buttons send request 1157, with codes 5 and 4, using
 * summary values 0 and 1. When SettingsStore.musicOn is false, onEvent answers at once with code 4
 * and builds nothing.
 */
package unnamed;

import java.util.Vector;

public final class MemberListPanel extends ContainerPanel
{
	private ScrollList memberList;
	private CellGrid table;
	private ItemGridView header;
	/**
	 * rows is emptied for each member-list event, so element 0 is the latest summary received.
	 * Member rows follow it.
	 */
	private  Vector rows;

	protected final void onLoaded()
	{
	    this.memberList = (ScrollList)this.findItem(0x1f403);
	    this.memberList.addFlag(0x800000);
	    this.table = (CellGrid)this.findItem(0x1f402);
	    this.header = (ItemGridView)this.findItem(0x1f401);
	    this.header.addFlag(0x200);
	    rows = new Vector();
	    this.table.addFlag(324);
	    this.addFlags((byte)8);
	    return;
	}
	
	protected final void onDetach(Widget widget)
	{
		Value[] first;
		if(widget.id == 0x1f404)
		{
			// rows is empty until the first shown event, so pressing either button before then
			// makes elementAt(0) throw.
			first = ((Value[])this.rows.elementAt(0));
		    PacketList.getInstance();PacketList.sendByteTwoInts(1157, (byte)5, first[0].getValue(), first[1].getValue());
		    this.showMessage();
	    }
		else
		{
			if(widget.id == 0x1f405)
			{
				first = ((Value[])this.rows.elementAt(0));
				PacketList.sendByteTwoInts(1157, (byte)4, first[0].getValue(), first[1].getValue());
				this.showMessage();
			}
	    }
	    return;
	}
	
	public final void onEvent(PacketList packetList)
	{
		int i;
		// The summary is 3 values starting at item 1.
		Value[] first = GameUtils.toSpriteArray(3, 1, packetList);

		if(!SettingsStore.musicOn)
		{
			PacketList.sendByteTwoInts(1157, (byte)4, first[0].getValue(), first[1].getValue());
			this.showMessage();
			return;
		}

		this.rows.removeAllElements();
		this.rows.addElement(first);
		// The row count is byte 3, read again on each pass; row i takes 3 values from 4+i*3, so
		// row 1 spans items 7 to 9.
		for(i = 0; i < packetList.getByteAt(3); ++i)
		{
			Value[] row = GameUtils.toSpriteArray(3, 4 + i * 3, packetList);
			this.rows.addElement(row);
		}
		
		Value[] summary = (Value[])this.rows.elementAt(0);
		// The member count comes from summary value 2, and rows must hold at least that many
		// member rows or elementAt(i+1) throws.
		int count = summary[2].getValue();
		String[] names = new String[count];
		String[] kinds = new String[count];
		short[] levels = new short[count];
		short[] kindIds = new short[count];

		this.table.setRowCount((count + 1) * 3);
		// The list goes directly below the table, and both buttons share the y just below the
		// list.
		this.memberList.y = ((short)(this.table.y + this.table.height));
		this.findItem(0x1f405).y = (this.findItem(0x1f404).y=((short)(this.memberList.y+this.memberList.height)));
		this.header.height = ((short)this.memberList.y);
		
		for(i = 0; i < count; ++i)
		{
			Value[] member = (Value[])this.rows.elementAt(i + 1);
			names[i] = member[0].toString();
			levels[i] = ((short)member[1].getValue());
			kindIds[i] = ((short)member[2].getValue());
		}
		
		for(i = 0; i < count; ++i)
		{
			kinds[i] = Hero.kindLabelOf(kindIds[i]);
        }
	
		int cell = 0;
		int nameIndex = 0;
		int kindIndex = 0;
		int levelIndex = 0;
		int cellCount = this.table.getCellCount();
		for(i = 0; i < cellCount;++i)
		{
			// cells are filled row by row: name, level, sect
			switch(cell % 3)
			{
		        case 0:
		        {
					ButtonWidget nameCell;
					// Index 0 of each column is that column's header text; later cells use member
					// index-1. With 2 members, cells 0 to 2 are headers, 3 to 5 are member 0 and 6
					// to 8 are member 1.
					if(nameIndex == 0)
					{
						nameCell = new ButtonWidget("\u540d\u79f0", GameConfig.palette[9]);
					}
					else
					{
						nameCell = new ButtonWidget(names[nameIndex - 1], GameConfig.palette[9]);
					}
					this.table.setCell(nameCell, cell);
					++nameIndex;
					break;
				}
				case 1:
				{
					ButtonWidget levelCell;
					if(levelIndex == 0)
					{
						levelCell = new ButtonWidget("\u7b49\u7ea7", GameConfig.palette[9]);
					}
					else
					{
						// The level is turned into text by appending it to an empty string.
						levelCell = new ButtonWidget(new StringBuffer().append("").append(levels[levelIndex - 1]).toString(), GameConfig.palette[9]);
					}
					this.table.setCell(levelCell, cell);
					++levelIndex;
					break;
				}
				case 2:
				{
		            ButtonWidget kindCell;
					if(kindIndex == 0)
					{
						kindCell = new ButtonWidget("\u95e8\u6d3e", GameConfig.palette[9]);
					}
					else
					{
						kindCell = new ButtonWidget(kinds[kindIndex - 1], GameConfig.palette[9]);
					}

					this.table.setCell(kindCell, cell);
					++kindIndex;
					break;
				}
				default:
					break;
			}
			cell++;
		}
	}
}
