/*
 * Runs a request and reply exchange on message 1095. onLoaded sends subtype 5 with the scroller's
 * page count and page size and starts a connect wait. handleEvent then fills the costs, texts and
 * entry list from the reply, redraws through onEnter and stops the wait. The two cost buttons send
 * subtype 6 with the matching cost.
 */
package unnamed;

import java.util.Vector;

public final class SacrificeWindow extends WidgetContainer
{
	private Selector titleLabel;
	private Selector dataPanel;
	private Selector silverLabel;
	private Selector crystalLabel;
	private Selector nameLabel;
	private Selector descLabel;

	private Scroller sacrificeState;

	private short silverCost;
	private short crystalCost;
	private String itemName;
	private String itemDesc;
	private Vector items = new Vector();

	/**
	 * Sent as the first byte argument along with the silver cost; the crystal button sends 0 in
	 * that position instead.
	 */
	private byte level3 = 1;
	private byte stage = 0;

	protected void onLoaded()
	{
		titleLabel = (Selector)findItem(412001);
		dataPanel = (Selector)findItem(412002);
		dataPanel.addFlags(2);
		
		silverLabel = (Selector)findItem(412005);
		
		crystalLabel = (Selector)findItem(412006);

		nameLabel = (Selector)findItem(412007);
		nameLabel.addFlags(2);

		descLabel = (Selector)findItem(412008);
		descLabel.addFlags(2);

		titleLabel.appendLine("拜祭等级");
		titleLabel.addTextCentered("效果");

		setTitle("上古大帝拜祭");

		sacrificeState = dataPanel.getScroll();

		PacketList.sendThreeBytes(1095, (byte)5, (byte)sacrificeState.getPageCount(), (byte)sacrificeState.pageSize);
		MainCanvas.startConnectWait(true, false);
	}

	protected void onDetach(Widget item)
	{
		switch(item.ownerId)
		{
		case 412003:
			PacketList.sendTwoBytesInt(1095, (byte)6, level3, silverCost);
			break;

		case 412004:
			PacketList.sendTwoBytesInt(1095, (byte)6, (byte)0, crystalCost);
			break;
		}
	}

	public void onEnter()
	{
		silverLabel.clearItems();
		crystalLabel.clearItems();
		nameLabel.clearItems();
		descLabel.clearItems();

		StringBuffer buf = new StringBuffer();
		buf.append("花费");
		buf.append(silverCost);
		buf.append("银两");
		silverLabel.setText(buf.toString());

		buf.setLength(0);
		buf.append("花费");
		buf.append(crystalCost);
		buf.append("仙晶");
		crystalLabel.setText(buf.toString());

		nameLabel.setText(itemName);
		descLabel.setText(itemDesc);

		refreshItems();
	}

	private void refreshItems()
	{
		dataPanel.reset();

		for(int i = 0; i < items.size(); i++)
		{
			EntryList titem = (EntryList)items.elementAt(i);

			// Label 0 of each entry starts a row and label 1 becomes the text of that last row.
			dataPanel.appendLine(titem.labelAt(0));
			dataPanel.setLastItemText(titem.labelAt(1));
		}
	}

	public void handleEvent(PacketList packet)
	{
		switch(packet.getByteAt(0))
		{
		case 5:
			silverCost = packet.getShortAt(1);
			crystalCost = packet.getShortAt(2);
			itemName = packet.getStringAt(3);
			itemDesc = packet.getStringAt(4);

			// Slot 5 sets the scroller limit and slot 6 gives how many entries follow.
			short max = (byte)packet.getByteAt(5);
			byte count = packet.getByteAt(6);
			sacrificeState.limit = max;
			items.removeAllElements();

			for(int i = 0; i < count; i++)
			{
				// Entry i is read from position 7 + 2i, so entry 0 starts at 7 and entry 1 at 9.
				EntryList titem = packet.getRange(2, 7+((i)<<1));
				items.addElement(titem);
			}
			break;
			
		case 7:
			itemName = packet.getStringAt(1);
			break;
		}
		
		// Runs after every subtype, including ones not matched above, so each reply redraws the
		// window and ends the wait.
		onEnter();

		MainCanvas.startConnectWait(false, false);
	}
}
