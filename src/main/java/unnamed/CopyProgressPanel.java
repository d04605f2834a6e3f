/*
 * Lists the members received from the server and lets the user pick one for one of three actions.
 * In handleEvent, a type 3 packet fills the progress label and the group list. A type 4 packet
 * appends member records to petList and to vMembers in the same order, so a list row index also
 * indexes vMembers. Clicking the list in onDetach opens a three-option menu, except on the
 * player's own entry. acceptInput then applies the chosen option to the selected row's record.
 */
package unnamed;

import java.util.Vector;

public final class CopyProgressPanel extends WidgetContainer
{

	public CopyProgressPanel()
	{
		this.vMembers = new Vector();
	}

	protected final void onLoaded()
	{
		setTitle("\u526F\u672C\u8FDB\u5EA6");
		copyProgressLabel = (Selector)findItem(333005);
		copyProgressLabel.setEnabled(true);
		// Puts the label at item 333001's vertical position; that item is disabled at the end of
		// onLoaded.
		copyProgressLabel.posY = findItem(333001).posY;
		headerName = (Selector)findItem(333003);
		headerName.appendLine("\u540D\u79F0");
		headerName.addTextCentered("\u7B49\u7EA7");
		headerName.setLastItemText("\u95E8\u6D3E");
		petList = (Selector)findItem(333004);
		petList.addFlags(2);
		groupList = (Selector)findItem(333002);
		groupList.clearFlags(0x40000);
		groupList.addFlags(2);
		groupList.initTimers(2000);
		setFocusById(333004);
		findItem(333001).setEnabled(false);
	}

	public final boolean acceptInput(String option)
	{
		int i = petList.getSelected();
		// A row past the stored records, such as any row while the list is empty, does nothing but
		// still returns true.
		if(i >= vMembers.size())
			return true;
		// Record field 0 is the numeric id used by the first option; field 1 is the name string
		// used by the other two.
		Value member[] = (Value[])vMembers.elementAt(i);
		if(option.equals("\u67E5\u770B"))
			PacketDispatcher.sendRequestE(member[0].getValue());
		else
		if(option.equals("\u52A0\u53CB"))
		{
			NetManager.getInstance();
			NetManager.addFriend(0, member[1].toString());
		}
		else
		if(option.equals("\u79C1\u804A"))
		{
			ChatPage chatPage = (ChatPage)ComponentFactory.getInstance().getOrCreate(21);
			chatPage.openWith((byte)1, member[1].toString());
		}
		return true;
	}

	protected final void onDetach(Widget widget)
	{
		// Only the member list reacts; clicks on other widgets do nothing.
		switch(widget.ownerId)
		{
		case 333004: 
			int selected = petList.getSelected();
			if(selected >= vMembers.size())
				return;
			Value member[] = (Value[])vMembers.elementAt(selected);
			// no menu for the player's own entry
			if(member[0].getValue() == Player.getInstance().getId())
				break;
			String options[] = {
				"\u67E5\u770B", "\u52A0\u53CB", "\u79C1\u804A"
			};
			ComponentFactory.getInstance().showMessage(options, this);
			break;
		}
	}

	public final void handleEvent(PacketList packet)
	{
		switch(packet.getByteAt(0))
		{
		case 3:
			copyProgressLabel.reset();
			copyProgressLabel.appendLine(packet.getStringAt(1));
			// Byte 2 is the number of group lines, which follow from field 3, so a count of 2
			// reads fields 3 and 4.
			int count = packet.getByteAt(2);
			groupList.reset();
			for(byte i = 0; i < count; i++)
				groupList.appendLine(packet.getStringAt(i + 3));

			break;

		case 4:
			int memberCount = packet.getByteAt(1);
			// A zero or negative count skips parsing, which also avoids dividing by zero below.
			if(memberCount <= 0)
			{
				break;
			} else
			{
				// number of fields per member record
				int fieldCount = (packet.items.size() - 2) / memberCount;
				for(byte n = 0; n < memberCount; n++)
				{
					// Member n starts at field 2 + n*fieldCount. With 22 fields and 4 members, each record
					// has 5 fields, at 2, 7, 12 and 17.
					Value member[] = GameUtils.sliceValues(fieldCount, 2 + n * fieldCount, packet);
					petList.appendLine(member[1].toString());
					petList.addTextCentered(member[2].toString());
					// Record field 3 is the school (门派) column.
					petList.setLastItemText(Hero.kindNameOf(member[3].getValue()));
					vMembers.addElement(member);
				}

				break;
			}
		}
		// Every packet ends the connection wait, including packet types not handled above.
		MainCanvas.startConnectWait(false, false);
	}

	private Selector headerName;
	private Selector groupList;
	private Selector petList;
	private Selector copyProgressLabel;
	private Vector vMembers;
}
