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
		// Takes the position of item 333001, which is hidden at the end of onLoaded.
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

	public final boolean acceptInput(String s)
	{
		int i = petList.getSelected();
		// Rows and member records are appended together, so row i is record i. The bound check
		// covers a row without a record.
		if(i >= vMembers.size())
			return true;
		Value aitemslot[] = (Value[])vMembers.elementAt(i);
		if(s.equals("\u67E5\u770B"))
			PacketDispatcher.sendRequestE(aitemslot[0].getValue());
		else
		if(s.equals("\u52A0\u53CB"))
		{
			NetManager.getInstance();
			NetManager.addFriend(0, aitemslot[1].toString());
		}
		else
		if(s.equals("\u79C1\u804A"))
		{
			ChatPage chatwindow = (ChatPage)ComponentFactory.getInstance().getOrCreate(21);
			chatwindow.openWith((byte)1, aitemslot[1].toString());
		}
		return true;
	}

	protected final void onDetach(Widget widget)
	{
		switch(widget.ownerId)
		{
		case 333004: 
			int j = petList.getSelected();
			if(j >= vMembers.size())
				return;
			Value aitemslot[] = (Value[])vMembers.elementAt(j);
			// no menu for the player's own entry
			if(aitemslot[0].getValue() == Player.getInstance().getId())
				break;
			String s[] = {
				"\u67E5\u770B", "\u52A0\u53CB", "\u79C1\u804A"
			};
			ComponentFactory.getInstance().showMessage(s, this);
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
			int k = packet.getByteAt(2);
			groupList.reset();
			for(byte byte1 = 0; byte1 < k; byte1++)
				groupList.appendLine(packet.getStringAt(byte1 + 3));

			break;

		case 4:
			int i1 = packet.getByteAt(1);
			// The guard keeps the division below from dividing by zero.
			if(i1 <= 0)
			{
				break;
			} else
			{
				// number of fields per member record
				int j1 = (packet.items.size() - 2) / i1;
				for(byte byte2 = 0; byte2 < i1; byte2++)
				{
					// Member n starts at field 2 + n*j1. With 22 fields and 4 members, each record
					// has 5 fields, at 2, 7, 12 and 17.
					Value aitemslot1[] = GameUtils.sliceValues(j1, 2 + byte2 * j1, packet);
					Value aitemslot2[] = aitemslot1;
					CopyProgressPanel copyprogresspanel = this;
					petList.appendLine(aitemslot2[1].toString());
					copyprogresspanel.petList.addTextCentered(aitemslot2[2].toString());
					// Record field 3 is the school (门派) column.
					copyprogresspanel.petList.setLastItemText(Hero.kindNameOf(aitemslot2[3].getValue()));
					vMembers.addElement(aitemslot1);
				}

				break;
			}
		}
		MainCanvas.startConnectWait(false, false);
	}

	private Selector headerName;
	private Selector groupList;
	private Selector petList;
	private Selector copyProgressLabel;
	private Vector vMembers;
}
