/*
 * Browses the stall of the player in GameState.map, one page at a time. requestPage sends packet
 * 1731 sub-code 1 and shows a wait indicator. The reply reaches handleEvent case 1, which appends
 * entries not already held to entries and to slotList, so rows and vector indices line up. Codes 4
 * and 0xA drop an entry by id and rebuild the rows. Choosing a row offers view options and a buy
 * option; acceptInput checks money and free space before showing a confirmation. Entry values: 0
 * kind (0 item, 1 pet), 1 id, 2 item code, 3 count, 4 price, 5 label, 6 display value.
 */
package unnamed;

import java.util.Vector;

public final class ShopScreen extends WidgetContainer {
	private Selector slotList;

	private Scroller pager;

	private Vector entries = new Vector(4);

	protected final void onLoaded() {
		setTitle("查看摊位");
		findItem(210001).addFlags(2);
		this.slotList = (Selector)findItem(210007);
		this.slotList.addFlags(2);
		this.pager = this.slotList.getScroll();
		requestPage();
		Hero hero = GameState.map;
		if (hero != null) {
			((Selector)findItem(210003))
					.replaceWithText(hero.getAttributeText((byte)13));
			((Selector)findItem(210005))
					.replaceWithText(hero.getName());
		}
		updateCapacityLabel();
	}

	private boolean hasMorePages() {
		// Asks the pager whether the index just past the loaded entries is still inside its range.
		return this.pager.containsIndex(this.entries.size());
	}

	protected final void onRemove(Widget widget) {
		// The next page is requested only when slotList reports a removal and the pager says more
		// remain.
		if (this.slotList == widget && hasMorePages())
			requestPage();
	}

	private EntryList getSelectedEntry() {
		int selected;
		// Returns null when the selection is at or past the loaded entries.
		if ((selected = this.slotList.getSelected()) >= this.entries
				.size())
			return null;
		return (EntryList)this.entries.elementAt(selected);
	}

	public final void onIndexChanged(int index) {
		// Only index 0 acts: it sends sub-code 4 with the stall owner's id, the entry id and its
		// kind.
		if (index == 0) {
			EntryList entry = getSelectedEntry();
			if (entry == null)
				return;
			byte kind = (byte)entry.valueAt(0);
			PacketList.sendByteTwoIntsByte(1731, (byte)4, GameState.map
					.getId(), entry.valueAt(1), kind);
		}
	}

	public final boolean acceptInput(String option) {
		EntryList entry = getSelectedEntry();
		if (entry == null)
			return true;
		if (option.equals("查看物品")) {
			PacketDispatcher
					.requestItemInfo(entry.valueAt(1),
							GameState.map.getId());
		} else if (option.equals("查看宠物")) {
			Point.sendCommand(entry.valueAt(1));
		} else if (option.equals("购买")) {
			int price;
			// Checks run in order: price over money, an item with the bag full, a pet at the carry
			// limit. The first that fails shows its message and stops the rest.
			if ((price = entry.valueAt(4)) > Player
					.getInstance().getMoney()) {
				ComponentFactory.getInstance().createTextField("银两不足");
			} else if (0 == entry.valueAt(0)
					&& UnitRegistry.getCount() >= Player
							.getInstance().getDisplayBagLimit()) {
				ComponentFactory.getInstance().createTextField("背包已满");
			} else if (1 == entry.valueAt(0)
					&& GameState.countPets() >= Player
							.getInstance().getCarryLimit()) {
				ComponentFactory.getInstance().createTextField("宠物背包已满");
			} else {
				StringBuffer buffer;
				(buffer = new StringBuffer("确定花"))
						.append("*3");
				buffer.append(price);
				buffer.append("*0");
				buffer.append("银两");
				buffer.append(option);
				buffer.append('_');
				buffer.append(describeEntry(entry));
				ComponentFactory.getInstance().createNode(
						buffer.toString(), 0, this);
			}
		}
		return true;
	}

	protected final void onItemSelect(Widget widget) {
		if (this.slotList == widget) {
			Vector options = new Vector(
					2);
			EntryList entry = getSelectedEntry();
			// Kind 0 adds the item view option and kind 1 adds the pet view option; "购买" is always
			// added.
			if (0 == entry.valueAt(0)) {
				options.addElement("查看物品");
			} else if (1 == entry.valueAt(0)) {
				options.addElement("查看宠物");
			}
			options.addElement("购买");
			ComponentFactory.getInstance().showMessageList(options, this);
		}
	}

	private void requestPage() {
		// The page index comes from getPageCount and the size from pageSize, and both are cast to
		// byte; the wait starts here and case 1 of handleEvent ends it.
		PacketList.sendByteIntByteByte(1731, (byte)1, GameState.map
				.getId(), (byte)this.pager.getPageCount(),
				(byte)this.pager.pageSize);
		MainCanvas.startConnectWait(true, false);
	}

	private void addEntryRow(EntryList entry) {
		this.slotList.appendLine(describeEntry(entry));
		StringBuffer buffer = new StringBuffer();
		int price;
		// A price above the player's money gets the "*2" marker in the row's right-hand text.
		if ((price = entry.valueAt(4)) > Player
				.getInstance().getMoney())
			buffer.append("*2");
		buffer.append(GameUtils.intToString(price));
		this.slotList.setLastItemText(buffer.toString());
	}

	private static String describeEntry(EntryList entry) {
		int subType = 0;
		// A sub-type is looked up only for items; when it is positive, the label gets a rank
		// prefix.
		if (0 == entry.valueAt(0))
			subType = ItemData.getSubType(entry
					.valueAt(2));
		StringBuffer buffer;
		(buffer = new StringBuffer(TextFormat
				.format(0, entry.valueAt(6), subType, 0))).append(' ');
		if (subType > 0) {
			buffer.append(Equipment.prefixWithRank(entry.valueAt(2),
					entry.labelAt(5)));
		} else {
			buffer.append(entry.labelAt(5));
		}
		int count;
		// Counts above 1 are appended, so a stack of 5 ends with "×5"; 0 or 1 adds nothing.
		if ((count = entry.valueAt(3)) > 1) {
			buffer.append('×');
			buffer.append(count);
		}
		return buffer.toString();
	}

	public final void handleEvent(PacketList packet) {
		switch (packet.getByteAt(0)) {
			case 1: {
				MainCanvas.startConnectWait(false, false);
				// After the code byte, position 1 holds the overall total and position 3 the count
				// in this reply. Entry i is the 7 values starting at 4 + i*7, so entry 1 starts at
				// 11.
				int total = packet.getNumberAt(1);
				int count = packet.getNumberAt(3);
				for (int i = 0; i < count; i++) {
					EntryList entry = packet.getRange(
							7, 4 + i * 7);
					int id = entry.valueAt(1);
					// skip entries that are already listed
					int size = this.entries.size();
					int k = 0;
					int listed;
					for (;;) {
						if (k < size) {
							if (id == ((EntryList)this.entries
									.elementAt(k)).valueAt(1)) {
								listed = 1;
								break;
							}
							k++;
							continue;
						}
						listed = 0;
						break;
					}
					if (listed == 0) {
						this.entries.addElement(entry);
						addEntryRow(entry);
					}
				}
				// The pager limit is set to the server's total, not to the number of entries held.
				this.pager.limit = (short)total;
				updatePageLabel();
				return;
			}
			case 4:
			case 0xA: {
				// Both codes remove only the first entry with that id; an unknown id changes
				// nothing.
				int id = packet.getNumberAt(1);
				int size = this.entries.size();
				for (int i = 0; i < size; i++)
					if (id == ((EntryList)this.entries
							.elementAt(i)).valueAt(1)) {
						short limit = this.pager.limit;
						this.entries.removeElementAt(i);
						// The rows are rebuilt from entries so row indices keep matching vector
						// indices for getSelectedEntry.
						this.slotList.clearItems();
						int count = this.entries.size();
						for (int k = 0; k < count; k++)
							addEntryRow((EntryList)this.entries
									.elementAt(k));
						this.slotList.validateSelection();
						// The total drops by one, so 12 becomes 11, before checking whether
						// another page should be fetched.
						this.pager.limit = (short)(limit - 1);
						updatePageLabel();
						if (hasMorePages())
							requestPage();
						updateCapacityLabel();
						return;
					}
				break;
			}
		}
	}

	private void updatePageLabel() {
		((Selector)findItem(210006))
				.addIntAfterClear(this.pager.limit);
	}

	private void updateCapacityLabel() {
		((Selector)findItem(210008))
				.addIntAfterClear(Player.getInstance()
						.getMoney());
	}
}
