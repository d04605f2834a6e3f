package unnamed;

import java.util.Vector;

/**
 * Manages your own stall. Tab 0 holds items and tab 1 holds pets.
 */
public final class StallScreen extends ItemDetail {
	protected final void onLoaded() {
		setupLists(205009, 205010, 205001);
		setCurrentItems(UnitRegistry.getActive());
		setTitle("摆摊");
		findItem(205002).addFlags(2);
		String s;
		if ((s = GameState.player
				.getAttributeText((byte)13)) != null)
			findItem(205004).setText(s);
		onEnter();
	}

	public final boolean acceptInput(String s) {
		if (s.equals("下架")) {
			if (0 == grid.getCursor()) {
				ItemData ac1;
				if ((ac1 = getSelectedItem()) != null) {
					ItemData ac2 = ac1;
					// Subtype 6 unlists an entry, and the last byte tells item (0) from pet (1).
					PacketList.sendByteIntByte(1731, (byte)6,
							ac1.serial, (byte)0);
				}
			} else if (1 == grid.getCursor()) {
				GameObject ag1;
				if ((ag1 = getSelectedPet()) != null)
					PacketList.sendByteIntByte(1731, (byte)6, ag1
							.getId(), (byte)1);
			}
		} else if (s.equals("查看")) {
			if (0 == grid.getCursor()) {
				ItemData ac1;
				if ((ac1 = getSelectedItem()) != null)
					PacketDispatcher
							.requestPartyInfo(ac1.serial);
			} else if (1 == grid.getCursor()) {
				GameObject ag1;
				if ((ag1 = getSelectedPet()) != null)
					Point.sendCommand(ag1.getId());
			}
		}
		return true;
	}

	protected final void onItemSelect(Widget m) {
		switch (m.ownerId) {
			case 205009:
				String[] ss = new String[] { "下架", "查看" };
				ComponentFactory.getInstance().showMessage(ss, this);
				return;
			default:
				super.onItemSelect(m);
				return;
		}
	}

	protected final void onDetach(Widget m) {
		switch (m.ownerId) {
			case 205005: {
				String s;
				if ((s = ((TextEditor)findItem(205004))
						.getBuffer().toString()) != null)
					PacketList.sendItems2(1731, new ByteValue(
							(byte)3), new StringValue(s));
				return;
			}
			case 205006:
				PacketList.sendByte(1731, (byte)7);
				return;
			case 205007: {
				int remaining;
				// Remaining room is capacity minus pending items minus deployed pets. For example,
				// 10 - 6 - 3 leaves 1. Zero or less blocks adding.
				if ((remaining = remainingSlots()) <= 0) {
					ComponentFactory.getInstance().createTextField("摆摊物总数已到上限");
					return;
				}
				String[] ss = new String[] { "摆摊", "查看" };
				ComponentFactory.getInstance().createListViewWithTitle(this,
						UnitRegistry.getInventory(), UnitRegistry.initialLevel, ss,
						0, null, remaining, "可放入个数已到上限");
				return;
			}
			case 205008: {
				if (remainingSlots() <= 0) {
					ComponentFactory.getInstance().createTextField("摆摊物总数已到上限");
					return;
				}
				String[] ss = new String[] { "摆摊", "查看" };
				ComponentFactory.getInstance().createSelectMenu(GameState.petList, ss,
						this);
				return;
			}
			case 205010:
				// On tab 0 this id falls through to the base handler. On the pet tab it is
				// swallowed.
				if (0 == grid.getCursor()) {
					break;
				}
				return;
		}
		super.onDetach(m);
	}

	private void refreshCountLabel() {
		Selector u = (Selector)findItem(205011);
		int i1 = UnitRegistry.getActive().size()
				+ GameState.restingPets.size();
		// Shows used/capacity, for example "9/10".
		u.replaceWithText(new StringBuffer().append("").append(i1).append("/")
				.append(UnitRegistry.currentMode).toString());
		TradeScreen o = (TradeScreen)ComponentFactory
				.getInstance().getExisting(11);
		// An open trade screen 11 is told the remaining room.
		if (o != null)
			o.handleKeyEvent(remainingSlots());
	}

	private static int remainingSlots() {
		return UnitRegistry.currentMode
				- UnitRegistry.getActive().size()
				- GameState.restingPets.size();
	}

	private Banner getSelectedPet() {
		// Returns null unless the pet tab is selected or the selection is in range.
		if (1 != grid.getCursor())
			return null;
		int m;
		if ((m = listView.getSelected()) < GameState.restingPets
				.size())
			return (Banner)GameState.restingPets
					.elementAt(m);
		return null;
	}

	protected final void refreshSelection() {
		int l = grid.getCursor();
		if (1 == l) {
			this.secondaryList.reset();
			Banner an1 = getSelectedPet();
			if (an1 != null) {
				this.secondaryList.setPopup(an1.createSprite());
				Selector detailList = this.secondaryList;
				Banner an2 = an1;
				detailList.appendLine(an1
						.getAttributeText((byte)3));
			}
		} else if (l == 0)
			super.refreshSelection();
	}

	public final void setLevel(int i1) {
		super.setLevel(i1);
		int l;
		// Reselecting the current tab only refreshes. Switching resets the list before rebuilding
		// it.
		if ((l = grid.getCursor()) == i1) {
			onEnter();
			return;
		}
		grid.setCursor(i1);
		this.listView.reset();
		fillPrimaryList();
		refreshCountLabel();
	}

	protected final void fillPrimaryList() {
		int l = grid.getCursor();
		if (1 == l) {
			int size = GameState.restingPets.size();
			for (int i1 = 0; i1 < size; i1++) {
				Banner an1 = (Banner)GameState.restingPets
						.elementAt(i1);
				Selector a = this.listView;
				GameObject ag1 = an1;
				StringBuffer buffer;
				(buffer = new StringBuffer()).append(TextFormat
						.format(0, ag1.getAttribute((byte)8), 0, 0));
				buffer.append(' ');
				Banner an2 = (Banner)ag1;
				buffer.append(ag1
						.getAttributeText((byte)3));
				a.appendLine(buffer.toString());
				// The second column shows the pet kind for pets and slotIndex for items.
				this.listView.setLastItemText(GameUtils
						.intToString(an1.kind));
			}
		} else if (l == 0) {
			Vector vector;
			int size = (vector = currentItems()).size();
			for (int i1 = 0; i1 < size; i1++) {
				ItemData ac1 = (ItemData)vector
						.elementAt(i1);
				this.listView.appendLine(new StringBuffer().append(
						ac1.getDisplayName()).append(ac1.getStackSuffix())
						.toString());
				this.listView.setLastItemText(GameUtils.intToString(ac1.price));
			}
		}
	}

	public final void onEnter() {
		reloadItems();
		refreshCountLabel();
	}
}
