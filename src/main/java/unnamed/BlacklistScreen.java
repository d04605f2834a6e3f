/*
 * Shows the names in GameState.blockList as rows of a scroll list, in the same order as the
 * vector. Activating a row (onDetach for widget 301002) opens a two-option list with this screen
 * as its listener. The chosen label comes back through acceptInput, which either sends packet 1303
 * carrying the name or removes the name and redraws the list.
 */
package unnamed;

import java.util.Vector;

public final class BlacklistScreen extends ContainerPanel {
	private ScrollList blacklistList;

	protected final void onLoaded() {
		setTitle("黑名单");
		ScrollList u1;
		(u1 = (ScrollList)findItem(301003)).addLine("人物名称");
		u1.updateLastItem("等级");
		this.blacklistList = (ScrollList)findItem(301002);
		this.blacklistList.addFlag(2);
		refreshBlacklist();
	}

	private void refreshBlacklist() {
		// Clearing first keeps a redraw after a removal from duplicating rows; a null or empty
		// block list leaves the list empty.
		this.blacklistList.clearItems();
		if (GameState.blockList == null)
			return;
		int size;
		if ((size = GameState.blockList.size()) <= 0)
			return;
		for (short s = 0; s < size; s++)
			this.blacklistList.addLine((String)GameState.blockList
					.elementAt(s));
	}

	public final boolean acceptInput(String s) {
		String input = s;
		BlacklistScreen self = this;
		// Row index equals vector index because refreshBlacklist adds rows in vector order.
		String name = (String)GameState.blockList
				.elementAt(self.blacklistList
						.getSelected());
		if (name != null)
			if (input.equals("查看")) {
				PacketList.sendItems3(1303, new ByteValue((byte)2),
						new IntValue(0), new StringValue(name));
			} else if (input.equals("删除") && GameState.removeBlocked(name)) {
				self.refreshBlacklist();
				WidgetFactory.getInstance().createTextField("已将对方从黑名单中解除");
			}
		return true;
	}

	protected final void onDetach(Widget m) {
		switch (m.id) {
			case 301002:
				// The option list opens only when the selection points inside the block list.
				if (GameState.blockList != null
						&& this.blacklistList
						.getSelected() < GameState.blockList.size()) {
					BlacklistScreen self = this;
					Vector vector;
					(vector = new Vector())
							.addElement("查看");
					vector.addElement("删除");
					WidgetFactory.getInstance().showList(vector, self);
					return;
				}
				break;
		}
	}

	protected final void goBack() {
		showMessage();
	}
}
