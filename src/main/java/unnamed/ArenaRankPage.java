/*
 * Shows a ranking page: onLoaded binds the child selectors, sets the header text and sends a 1095
 * request with subtype 0 carrying the scroller's page count and page size. handleEvent dispatches
 * on the reply's first byte. Subtype 0 stores the player's own rank, reward and rows, then onEnter
 * redraws the summary and the list. Subtypes 1 and 2 fill the PersonalBattlePage with id 413,
 * which is fetched or created through the factory. Selection changes redraw the detail panel from
 * the selected row, and reaching the scroll end asks for more rows.
 */
package unnamed;

import java.util.Vector;

public final class ArenaRankPage extends WidgetContainer {

	/**
	 * Own rank from a subtype 0 reply; onEnter shows any value of zero or below as unranked.
	 */
	private short rank;

	private int winReward;

	private Selector rankLabel;

	private Selector tabLabel;

	private Selector drillList;

	private Selector detailPanel;

	private Scroller scrollBar;

	/**
	 * EntryList rows added by handleEvent; list and detail indexes line up because fillDrillList
	 * rebuilds drillList from this vector in order.
	 */
	private Vector entries;

	public ArenaRankPage() {
		entries = new Vector();
	}

	protected final void onLoaded() {
		rankLabel = (Selector) findItem(411001);
		tabLabel = (Selector) findItem(411002);
		drillList = (Selector) findItem(411003);
		drillList.addFlags(2);
		scrollBar = drillList.getScroll();
		detailPanel = (Selector) findItem(411004);
		detailPanel.addFlags(10);
		detailPanel.initTimers(2000);
		tabLabel.appendLine("排名");
		tabLabel.setLastItemText("积分");
		setTitle("演兵榜");
		// The request uses scrollBar, so the scroller must be bound before this call.
		sendRequest();
		setFocusById(411003);
	}

	protected final void onBlur(Widget widget) {
		if (widget.ownerId == 411003)
			refreshDetail();
	}

	public final boolean acceptInput(String key) {
		if (key.equals("查看")) {
			int selected = drillList.getSelected();
			// A selection past the loaded rows is ignored, but the key is still reported as
			// consumed.
			if (selected >= entries.size())
				return true;
			EntryList item = (EntryList) entries.elementAt(selected);
			// Asks for details of the selected row, identified by its value 0.
			PacketList.sendByteInt(1303, (byte) 2, item.valueAt(0));
			MainCanvas.startConnectWait(true, true);
		}
		return true;
	}

	public final void onHelp() {
		ComponentFactory factory = ComponentFactory.getInstance();
		factory.showChat("*5【演兵规则】_*91、演兵时间为周一至周五20:00-21:00_*92、演兵分2个等级段，18~39级一个段，大于等于40级一个段_*93、倒计时：在演兵时间中，玩家在演兵场被击败到备战区时，将开始30秒倒计时，时间到0秒时就会自动传送到演兵场中。_*94、自身排名就是自己当前演兵场的排名，可获得战胜值就是自己当前排名可获得的战胜值_*95、刷新按钮功能为：刷新后马上更新排名_*96、战况按钮功能为：点击后跳转个人战况界面，在战况界面可以查看到自己排名、战斗等情况_*97、传送按钮功能为：在演兵时间中，玩家在演兵场被击败到备战区时，点击该按钮花费5仙晶即可传送到演兵场");
	}

	protected final void onDetach(Widget m) {
		switch (m.ownerId) {
		case 411003:
			// Offers a one-option menu whose key is the one acceptInput handles.
			ComponentFactory.getInstance().showMessage(
					new String[] { "查看" }, this);
			break;
		case 411005:
			onEnter();
			break;
		case 411006:
			PacketList.sendByte(1095, (byte) 1);
			MainCanvas.startConnectWait(true, false);
			break;
		case 411007:
			PacketList.sendByte(1095, (byte) 8);
			break;
		}
	}

	public final void onEnter() {
		rankLabel.clearItems();
		StringBuffer buffer = new StringBuffer();
		// For example, rank 12 gives "排名:12".
		if (rank > 0) {
			buffer.append("排名");
			buffer.append(":");
			buffer.append(rank);
		} else {
			buffer.append("未上榜");
		}
		rankLabel.appendLine(buffer.toString());
		buffer.setLength(0);
		buffer.append("可获斗胜");
		buffer.append(":");
		buffer.append(winReward);
		// The reward is added to the same summary line as the rank.
		rankLabel.addTextToLast(buffer.toString(), 10);
		buffer.setLength(0);
		fillDrillList();
		refreshDetail();
	}

	public final void handleEvent(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
			rank = packet.getShortAt(1);
			winReward = packet.getIntAt(2);
			byte entryCount = packet.getByteAt(4);
			// The scroll limit comes from short 3 of the reply, not from the number of rows
			// received.
			scrollBar.limit = packet.getShortAt(3);
			for (int i = 0; i < entryCount; i++) {
				EntryList item = packet.getRange(5, 5 + i * 5);
				entries.addElement(item);
			}
			scrollBar.limit = packet.getShortAt(3);
			onEnter();
			break;
		case 1:
			// Only a non-empty string replaces the skill text; an empty one leaves the page
			// untouched.
			if (packet.getStringAt(1).length() > 0) {
				PersonalBattlePage arenan = (PersonalBattlePage) ComponentFactory
						.getInstance().getExisting(413);
				if (arenan == null)
					arenan = (PersonalBattlePage) ComponentFactory
							.getInstance().getOrCreate(413);
				String content = packet.getStringAt(1).toString();
				arenan.skillLabel.clearItems();
				if (content != null && content.length() > 0) {
					arenan.contentText = content;
					arenan.skillLabel.addTextSplit(arenan.contentText);
				}
			}
			break;
		case 2:
			PersonalBattlePage arenan1 = (PersonalBattlePage) ComponentFactory
					.getInstance().getExisting(413);
			if (arenan1 == null)
				arenan1 = (PersonalBattlePage) ComponentFactory.getInstance()
						.getOrCreate(413);
			byte slotCount = packet.getByteAt(2);
			// totalCount accumulates across replies, and each value from index 3 onward is stored
			// and also shown as a line.
			arenan1.totalCount += slotCount;
			arenan1.contentScrollBar.limit = packet.getByteAt(1);
			for (int i = 0; i < slotCount; i++) {
				Value slot = packet.getValueAt(i + 3);
				arenan1.contentEntries.addElement(slot);
				arenan1.detailLabel.appendLine(slot.toString());
			}
			break;
		default:
			break;
		}
		// Every reply, including unknown subtypes, ends the connect wait.
		MainCanvas.startConnectWait(false, false);
	}

	private void refreshDetail() {
		// The reset comes first, so an out-of-range selection leaves the panel empty.
		detailPanel.reset();
		int selected = drillList.getSelected();
		if (selected >= entries.size())
			return;
		EntryList item = (EntryList) entries.elementAt(selected);
		String labels = item.labelAt(4);
		detailPanel.addTextSplit(labels);
	}

	private void fillDrillList() {
		drillList.clearItems();
		for (int i = 0; i < entries.size(); i++) {
			EntryList item = (EntryList) entries.elementAt(i);
			// Each row reads value 1, label 2 and then value 3 in brackets; for example, values 3
			// and 500 give "3", the label, " [500]".
			drillList.appendLine(String.valueOf(item.valueAt(1)));
			drillList.addTextToLast(item.labelAt(2), 30);
			StringBuffer buffer = new StringBuffer();
			buffer.append(' ');
			buffer.append('[');
			buffer.append(item.valueAt(3));
			buffer.append(']');
			drillList.setLastItemText(buffer.toString());
		}
	}

	private void sendRequest() {
		PacketList.sendThreeBytes(1095, (byte) 0, (byte) scrollBar.getPageCount(),
				(byte) scrollBar.pageSize);
		MainCanvas.startConnectWait(true, false);
	}

	protected final void onRemove(Widget m) {
		if (drillList == m) {
			int entryCount = entries.size();
			// A request is sent when nothing is loaded yet, or when the scroll range contains the
			// index just past the last loaded row.
			if (entryCount == 0 ? true : scrollBar.containsIndex(entryCount))
				sendRequest();
		}
	}

}
