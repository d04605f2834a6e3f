package unnamed;

import java.util.Vector;

/**
 * Browses a stall page by page. Entry value 0 is 0 for an item or 1 for a pet, value 1 is the id
 * and value 4 the price.
 */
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
			Selector u;
			(u = (Selector)findItem(210003))
					.replaceWithText(hero.getAttributeText((byte)13));
			Selector u1;
			(u1 = (Selector)findItem(210005))
					.replaceWithText(hero.getName());
		}
		updateCapacityLabel();
	}

	private boolean hasMorePages() {
		// True while the index just past the loaded entries lies inside the pager's window,
		// meaning another page should be fetched.
		return this.pager.containsIndex(this.entries.size());
	}

	protected final void onRemove(Widget m) {
		// Reaching the end of the loaded rows pulls in the next page.
		if (this.slotList == m && hasMorePages())
			requestPage();
	}

	private EntryList getSelectedEntry() {
		int m;
		if ((m = this.slotList.getSelected()) >= this.entries
				.size())
			return null;
		return (EntryList)this.entries.elementAt(m);
	}

	public final void onIndexChanged(int i1) {
		if (i1 == 0) {
			EntryList l1 = getSelectedEntry();
			if (l1 == null)
				return;
			byte b = (byte)l1.valueAt(0);
			PacketList.sendByteTwoIntsByte(1731, (byte)4, GameState.map
					.getId(), l1.valueAt(1), b);
		}
	}

	public final boolean acceptInput(String s) {
		EntryList l1 = getSelectedEntry();
		if (l1 == null)
			return true;
		if (s.equals("查看物品")) {
			PacketDispatcher
					.requestItemInfo(l1.valueAt(1),
							GameState.map.getId());
		} else if (s.equals("查看宠物")) {
			Point.sendCommand(l1.valueAt(1));
		} else if (s.equals("购买")) {
			int price;
			// Checks run in order: silver first, then bag space for items or pet bag space for
			// pets. The confirmation only appears once all pass.
			if ((price = l1.valueAt(4)) > Player
					.getInstance().getMoney()) {
				ComponentFactory.getInstance().createTextField("银两不足");
			} else if (0 == l1.valueAt(0)
					&& UnitRegistry.getCount() >= Player
							.getInstance().getDisplayBagLimit()) {
				ComponentFactory.getInstance().createTextField("背包已满");
			} else if (1 == l1.valueAt(0)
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
				buffer.append(s);
				buffer.append('_');
				buffer.append(describeEntry(l1));
				ComponentFactory.getInstance().createNode(
						buffer.toString(), 0, this);
			}
		}
		return true;
	}

	protected final void onItemSelect(Widget m) {
		if (this.slotList == m) {
			Vector vector = new Vector(
					2);
			EntryList l1 = getSelectedEntry();
			// The buy option is always offered. The view option depends on whether the entry is an
			// item or a pet.
			if (0 == l1.valueAt(0)) {
				vector.addElement("查看物品");
			} else if (1 == l1.valueAt(0)) {
				vector.addElement("查看宠物");
			}
			vector.addElement("购买");
			ComponentFactory.getInstance().showMessageList(vector, this);
		}
	}

	private void requestPage() {
		Scroller pager;
		// The page index and page size are cast to byte. The busy state stays until a type 1 reply
		// clears it.
		PacketList.sendByteIntByteByte(1731, (byte)1, GameState.map
				.getId(), (byte)this.pager.getPageCount(),
				(byte)(pager = this.pager).pageSize);
		MainCanvas.startConnectWait(true, false);
	}

	private void addEntryRow(EntryList l1) {
		this.slotList.appendLine(describeEntry(l1));
		StringBuffer buffer = new StringBuffer();
		int price;
		if ((price = l1.valueAt(4)) > Player
				.getInstance().getMoney())
			buffer.append("*2");
		buffer.append(GameUtils.intToString(price));
		this.slotList.setLastItemText(buffer.toString());
	}

	private static String describeEntry(EntryList l1) {
		int i1 = 0;
		// Only items have a subtype, and a positive one adds the rank prefix to the name.
		if (0 == l1.valueAt(0))
			i1 = ItemData.getSubType(l1
					.valueAt(2));
		StringBuffer buffer;
		(buffer = new StringBuffer(TextFormat
				.format(0, l1.valueAt(6), i1, 0))).append(' ');
		if (i1 > 0) {
			buffer.append(Equipment.prefixWithRank(l1.valueAt(2),
					l1.labelAt(5)));
		} else {
			buffer.append(l1.labelAt(5));
		}
		int count;
		// The count is shown only above 1, for example "×3".
		if ((count = l1.valueAt(3)) > 1) {
			buffer.append('×');
			buffer.append(count);
		}
		return buffer.toString();
	}

	public final void handleEvent(PacketList j) {
		byte type;
		switch (type = j.getByteAt(0)) {
			case 1: {
				MainCanvas.startConnectWait(false, false);
				int b = j.getNumberAt(1);
				int b1 = j.getNumberAt(3);
				// Entry i holds 7 values starting at offset 4 + i*7, so the second entry starts at
				// 11.
				for (int i1 = 0; i1 < b1; i1++) {
					EntryList l1 = j.getRange(
							7, 4 + i1 * 7);
					int a1 = l1.valueAt(1);
					// skip entries that are already listed
					ShopScreen bj1 = this;
					int size = this.entries.size();
					int i2 = 0;
					int i3;
					for (;;) {
						if (i2 < size) {
							if (a1 == ((EntryList)bj1.entries
									.elementAt(i2)).valueAt(1)) {
								i3 = 1;
								break;
							}
							i2++;
							continue;
						}
						i3 = 0;
						break;
					}
					if (i3 == 0) {
						this.entries.addElement(l1);
						addEntryRow(l1);
					}
				}
				Scroller window = this.pager;
				int i1 = b;
				Scroller r = window;
				// The stall total comes from field 1 of the reply, not from the number of rows
				// received.
				window.limit = (short)i1;
				updatePageLabel();
				return;
			}
			case 4:
			// Removes the entry with the reply's id, rebuilds the rows and lowers the total by
			// one. It may then fetch another page to refill the window.
			case 0xA: {
				int b = j.getNumberAt(1);
				int size = this.entries.size();
				for (int i1 = 0; i1 < size; i1++)
					if (b == ((EntryList)this.entries
							.elementAt(i1)).valueAt(1)) {
						Scroller window;
						short a1 = (window = this.pager).limit;
						this.entries.removeElementAt(i1);
						this.slotList.clearItems();
						ShopScreen bj1 = this;
						int size1 = this.entries.size();
						for (int i2 = 0; i2 < size1; i2++)
							bj1.addEntryRow((EntryList)bj1.entries
									.elementAt(i2));
						// The selection may now point past the shortened list.
						this.slotList.validateSelection();
						Scroller window2 = this.pager;
						int i2 = a1 - 1;
						Scroller r = window2;
						window2.limit = (short)i2;
						updatePageLabel();
						if (hasMorePages())
							requestPage();
						updateCapacityLabel();
						return;
					}
				// An id that is not listed is ignored.
				break;
			}
		}
	}

	private void updatePageLabel() {
		Selector u;
		Scroller pager;
		(u = (Selector)findItem(210006))
				.addIntAfterClear((pager = this.pager).limit);
	}

	private void updateCapacityLabel() {
		Selector u;
		(u = (Selector)findItem(210008))
				.addIntAfterClear(Player.getInstance()
						.getMoney());
	}
}
