/*
 * Lists upgrade entries that the server sends in pages, shows the requirements of the selected
 * entry, and lets the player learn it or view it. Entry values are read by position: 0 id, 2
 * required level, 3 money, 4 experience, 5 label, 6 secondary text. Event 0 sets the header and
 * requests the first page; event 1 appends entries, skipping duplicate ids, to both items and
 * menu; onRemove asks for more entries when the scroller reaches past the loaded ones. The items
 * vector and the menu lines must stay index-aligned, because menu.getSelected() indexes items.
 */
package unnamed;

import java.util.Vector;

public final class UpgradePanel extends WidgetContainer {
	private Selector menu;
	private Selector info;
	/**
	 * EntryLists in the same order as the menu lines.
	 */
	private Vector items = new Vector();

	private Scroller energy;
	private int selectedId;
	/**
	 * After onBlur or a list change, it waits 200 before onBeforeShow rebuilds the requirement
	 * menu.
	 */
	private Timeout refreshTimer = new Timeout();
	private String itemName;
	private String rankName;
	
	/**
	 * removeItem copies fieldCount values starting at event index offset into a replacement entry.
	 */
	private byte fieldCount = 7;
	private byte offset = 3;

	protected final void onLoaded() {
		menu = (Selector) findItem(301002);
		menu.addFlags(2);

		energy = menu.getScroll();
		info = (Selector) findItem(301003);
	}
	protected final void onDetach(Widget w) {
		// A selection beyond the loaded entries is ignored; if player attribute 11 is below the
		// required level, only the view option is offered.
		if (w.ownerId == 301002) {
			if (menu.getSelected() >= items.size())
				return;

			EntryList item = (EntryList) items.elementAt(menu.getSelected());
			String[] res;
			int level = Player.getInstance().getAttribute((byte) 11);
			

			if (level < item.valueAt(2)) {
				res = new String[] { "查看" };
			} else {
				res = new String[] { "学习", "查看" };
			}

			ComponentFactory.getInstance().showMessage(res, this);
		}
	}

	public final boolean acceptInput(String value) {
		EntryList item = (EntryList) items.elementAt(menu.getSelected());

		if (value.equals("学习")) {
			boolean enoughSlots = true;
			StringBuffer buffer = new StringBuffer();
			buffer.append("需要");

			// Checks money, then experience, then level, and reports only the first unmet
			// requirement in the message.
			if (Player.getInstance().getMoney() < item.valueAt(3)) {
				enoughSlots = false;
				buffer.append("银两不足");
			} else if (Player.getInstance().getExp() < item.valueAt(4)) {
				enoughSlots = false;
				buffer.append("经验");
				buffer.append("不足");
			} else {
				int level = Player.getInstance().getAttribute((byte) 11);
				if (level < item.valueAt(2)) {
					enoughSlots = false;
					buffer.append("等级");
					buffer.append("不足");
				}
			}

			if (enoughSlots) {
				StringBuffer sb = new StringBuffer();

				sb.append("您确定要");

				sb.append("花费");
				sb.append("*3");
				sb.append(item.valueAt(3));
				sb.append("银两");
				sb.append(",");
				sb.append(item.valueAt(4));
				sb.append("经验");
				sb.append(" *0");
				sb.append("学习");

				sb.append(itemName);
				sb.append(" *3");

				sb.append(item.labelAt(5));
				sb.append("*0");
				sb.append("？");

				ComponentFactory.getInstance().createNode(sb.toString(), 1, this);
			} else {
				ComponentFactory.getInstance().createTextField(buffer.toString());
			}
		} else if (value.equals("查看")) {

			// The reply, subtype 2, is shown by handleEvent split on "_" at three quarters of the
			// screen width, e.g. x 180 on a 240-wide screen.
			if (item != null)
				PacketList.sendByteInt(1143, (byte) 2, item.valueAt(0));
		}

		return true;
	}

	public final void onIndexChanged(int index) {
		if (index == 1) {

			if (menu.getSelected() >= items.size())
				return;

			EntryList item = (EntryList) items.elementAt(menu.getSelected());
			
			if (item != null) {
				// handleEvent calls startConnectWait(false, false) after every event, ending the
				// wait started here.
				PacketList.sendByteInt(1143, (byte) 3, item.valueAt(0));
				MainCanvas.startConnectWait(true, false);
			}
		}
	}

	protected final void onBlur(Widget w) {
		if (w.ownerId == 301002)
			refreshTimer.restart(200);
	}

	protected final void onBeforeShow() {
		if (refreshTimer.isExpired()) {
			// Zeroing startTime after a pass means each restart yields a single rebuild.
			refreshTimer.startTime = 0;
			
			UpgradePanel l = this;
			String[] options;

			if (l.items.size() > 0) {
				EntryList item = (EntryList) l.items.elementAt(l.menu.getSelected());
				if (item == null)
					return;

				options = new String[4];
				StringBuffer buffer = new StringBuffer();

				buffer.append("*3");
				buffer.append("升级");
				buffer.append("条件：");

				options[0] = buffer.toString();
				buffer.setLength(0);

				buffer.append("*3");
				buffer.append("需要");
				buffer.append("等级");
				buffer.append(' ');
				buffer.append(l.rankName);
				buffer.append(' ');
				buffer.append(item.valueAt(2));
				buffer.append("级");

				options[1] = buffer.toString();
				buffer.setLength(0);

				buffer.append("*3");
				buffer.append("需要");
				buffer.append("银两");
				buffer.append(' ');
				buffer.append(item.valueAt(3));

				options[2] = buffer.toString();
				buffer.setLength(0);

				buffer.append("*3");
				buffer.append("需要");
				buffer.append("经验");
				buffer.append(' ');
				buffer.append(item.valueAt(4));

				options[3] = buffer.toString();
				buffer.setLength(0);

				l.showMenu(options);
			}
		}
	}

	/**
	 * Linear search by entry value 0; returns the index as a byte, or -1 when the id is absent.
	 */
	private byte indexOfId(int id) {
		int n = items.size();
		for (byte i = 0; i < n; i++) {
			EntryList item = (EntryList) items.elementAt(i);
			if (id == item.valueAt(0))
				return i;
		}

		return -1;
	}

	private void sendUpgrade() {
		// Sends the scroller's page count and page size as bytes along with selectedId.
		PacketList.sendByteIntByteByte(1143, (byte) 1, selectedId, (byte) energy.getPageCount(), (byte) energy.pageSize);
		MainCanvas.startConnectWait(true, false);
	}

	protected final void onRemove(Widget w) {
		if (menu == w) {
			if (canUpgrade())
				sendUpgrade();
		}
	}

	/**
	 * Asks the scroller whether it covers index items.size(), the row just past the last loaded
	 * entry.
	 */
	private boolean canUpgrade() {
		return energy.containsIndex(items.size());
	}

	public final void handleEvent(PacketList event) {
		switch (event.getByteAt(0)) {
		case 0:
			selectedId = event.getIntAt(1);
			sendUpgrade();

			UpgradePanel panel = this;
			panel.setTitle(new StringBuffer().append(event.getStringAt(2)).append(' ').append(event.getByteAt(3)).append("级").toString());

			panel.rankName = event.getStringAt(2);
			panel.itemName = event.getStringAt(4);

			panel.info.appendLine(panel.itemName);
			panel.info.setLastItemText(event.getStringAt(5));
			break;

		case 1:
			byte totalItems = event.getByteAt(1);
			byte items = event.getByteAt(2);

			int step = 0;

			if (items > 0)
				step = (event.items.size() - 3) / items;

			for (byte i = 0; i < items; i++) {
				EntryList item = event.getRange(step, 3 + i * step);
				
				if (-1 != indexOfId(item.valueAt(0)))
					continue;

				this.items.addElement(item);

				EntryList item2 = item; UpgradePanel panel2 = this;
				panel2.menu.appendLine(item2.labelAt(5));
				panel2.menu.setLastItemText(item2.labelAt(6));
			}

			// The total count from byte 1 bounds the scroller, while only the received entries are
			// loaded.
			energy.limit = (short) totalItems;

			refreshTimer.restart(200);
			break;

		case 2:
			showMenuAt(GameUtils.split(event.getStringAt(1), "_"), (MainCanvas.screenWidth * 3) / 4);
			break;

		case 3:
			removeItem(event);

			showMenu((String[]) null);
			refreshTimer.restart(200);
			break;
		}

		MainCanvas.startConnectWait(false, false);
	}

	/**
	 * Rebuilds every menu line from items so positions match again after an insert or removal.
	 */
	private void syncItems() {
		menu.clearItems();

		if (items.size() == 0)
			return;

		for (byte i = 0; i < items.size(); i++) {
			EntryList item = (EntryList) items.elementAt(i);
			menu.appendLine(item.labelAt(5));
			menu.setLastItemText(item.labelAt(6));
		}
	}

	private void removeItem(PacketList event) {
		// Int 2 names the entry. A non-zero int 3 means it is replaced in place with seven values
		// from event index 3; otherwise it is dropped, the selection is revalidated, and more
		// entries are fetched if the scroller now reaches the end.
		byte index = indexOfId(event.getIntAt(2));

		if (-1 != index) {
			this.items.removeElementAt(index);

			if (0 != event.getIntAt(3)) {
				EntryList item = new EntryList(fieldCount);

				EntryList item2 = item; EntryList list = item;
				EntryList item3 = list;

				Value[] vals = item3.entries;
				for (int i = 0; i < fieldCount; i++) {
					vals[i] = ((Value) event.items.elementAt(i + offset));
				}

				this.items.insertElementAt(item2, index);

				syncItems();
				energy.limit = (short) event.getByteAt(1);
			} else {
				syncItems();
				menu.validateSelection();
				energy.limit = (short) event.getByteAt(1);

				if (canUpgrade())
					sendUpgrade();
			}
		}
	}
}
