/*
 * Manages the player's own stall through two tabs picked by grid's cursor: tab 0 lists items from
 * UnitRegistry.getActive and tab 1 lists pets from GameState.restingPets. Stall commands go out as
 * packet 1731 with a sub-code: 3 sets the name, 6 removes an entry (kind byte 0 for an item, 1 for
 * a pet) and 7 is sent for widget 205006. Free space is UnitRegistry.currentMode minus both
 * counts; adding stops when it reaches zero. onEnter reloads the items and refreshes the
 * used/capacity label, which also reports free space to trade screen 11.
 */
package unnamed;

import java.util.Vector;

public final class StallScreen extends ItemDetail {
	protected final void onLoaded() {
		setupLists(205009, 205010, 205001);
		setCurrentItems(UnitRegistry.getActive());
		setTitle("摆摊");
		findItem(205002).addFlags(2);
		String stallName;
		if ((stallName = GameState.player
				.getAttributeText((byte)13)) != null)
			findItem(205004).setText(stallName);
		onEnter();
	}

	public final boolean acceptInput(String option) {
		if (option.equals("下架")) {
			// "下架" removes the selected entry of the current tab; "查看" asks for its details.
			// Either one does nothing when no entry is selected.
			if (0 == grid.getCursor()) {
				ItemData item;
				if ((item = getSelectedItem()) != null) {
					PacketList.sendByteIntByte(1731, (byte)6,
							item.serial, (byte)0);
				}
			} else if (1 == grid.getCursor()) {
				GameObject pet;
				if ((pet = getSelectedPet()) != null)
					PacketList.sendByteIntByte(1731, (byte)6, pet
							.getId(), (byte)1);
			}
		} else if (option.equals("查看")) {
			if (0 == grid.getCursor()) {
				ItemData item;
				if ((item = getSelectedItem()) != null)
					PacketDispatcher
							.requestPartyInfo(item.serial);
			} else if (1 == grid.getCursor()) {
				GameObject pet;
				if ((pet = getSelectedPet()) != null)
					Point.sendCommand(pet.getId());
			}
		}
		return true;
	}

	protected final void onItemSelect(Widget widget) {
		// Only rows of list 205009 open the option menu; every other widget goes to the
		// superclass.
		switch (widget.ownerId) {
			case 205009:
				String[] options = new String[] { "下架", "查看" };
				ComponentFactory.getInstance().showMessage(options, this);
				return;
			default:
				super.onItemSelect(widget);
				return;
		}
	}

	protected final void onDetach(Widget widget) {
		switch (widget.ownerId) {
			case 205005: {
				String stallName;
				// The stall name is read from editor 205004 and sent as sub-code 3.
				if ((stallName = ((TextEditor)findItem(205004))
						.getBuffer().toString()) != null)
					PacketList.sendItems2(1731, new ByteValue(
							(byte)3), new StringValue(stallName));
				return;
			}
			case 205006:
				PacketList.sendByte(1731, (byte)7);
				return;
			case 205007: {
				int remaining;
				// Passing remaining as a limit lets the picker refuse more items than there are
				// free slots.
				if ((remaining = remainingSlots()) <= 0) {
					ComponentFactory.getInstance().createTextField("摆摊物总数已到上限");
					return;
				}
				String[] options = new String[] { "摆摊", "查看" };
				ComponentFactory.getInstance().createListViewWithTitle(this,
						UnitRegistry.getInventory(), UnitRegistry.initialLevel, options,
						0, null, remaining, "可放入个数已到上限");
				return;
			}
			case 205008: {
				if (remainingSlots() <= 0) {
					ComponentFactory.getInstance().createTextField("摆摊物总数已到上限");
					return;
				}
				String[] options = new String[] { "摆摊", "查看" };
				ComponentFactory.getInstance().createSelectMenu(GameState.petList, options,
						this);
				return;
			}
			case 205010:
				// Widget 205010 goes to the superclass only on the item tab; on the pet tab the
				// event is dropped.
				if (0 == grid.getCursor()) {
					break;
				}
				return;
		}
		super.onDetach(widget);
	}

	private void refreshCountLabel() {
		Selector countLabel = (Selector)findItem(205011);
		// With 3 items and 1 pet out of a capacity of 8, the label reads "4/8" and trade screen
		// 11, if open, is passed 4.
		int used = UnitRegistry.getActive().size()
				+ GameState.restingPets.size();
		countLabel.replaceWithText(new StringBuffer().append("").append(used).append("/")
				.append(UnitRegistry.currentMode).toString());
		TradeScreen tradeScreen = (TradeScreen)ComponentFactory
				.getInstance().getExisting(11);
		if (tradeScreen != null)
			tradeScreen.handleKeyEvent(remainingSlots());
	}

	private static int remainingSlots() {
		// Can go below zero; callers treat any value of 0 or less as full.
		return UnitRegistry.currentMode
				- UnitRegistry.getActive().size()
				- GameState.restingPets.size();
	}

	private Banner getSelectedPet() {
		// Returns a pet only on tab 1 with the selection inside restingPets; otherwise null.
		if (1 != grid.getCursor())
			return null;
		int selected;
		if ((selected = listView.getSelected()) < GameState.restingPets
				.size())
			return (Banner)GameState.restingPets
					.elementAt(selected);
		return null;
	}

	protected final void refreshSelection() {
		int tab = grid.getCursor();
		if (1 == tab) {
			this.secondaryList.reset();
			Banner pet = getSelectedPet();
			if (pet != null) {
				this.secondaryList.setPopup(pet.createSprite());
				this.secondaryList.appendLine(pet
						.getAttributeText((byte)3));
			}
		} else if (tab == 0)
			super.refreshSelection();
	}

	public final void setLevel(int tab) {
		super.setLevel(tab);
		// Choosing the tab already shown only reloads; switching tabs moves the cursor, clears the
		// list and refills it.
		if (grid.getCursor() == tab) {
			onEnter();
			return;
		}
		grid.setCursor(tab);
		this.listView.reset();
		fillPrimaryList();
		refreshCountLabel();
	}

	protected final void fillPrimaryList() {
		int tab = grid.getCursor();
		// Pet rows show display value 8 and the name, with kind as the right-hand text; item rows
		// show the name and stack suffix, with price on the right.
		if (1 == tab) {
			int size = GameState.restingPets.size();
			for (int i = 0; i < size; i++) {
				Banner pet = (Banner)GameState.restingPets
						.elementAt(i);
				StringBuffer buffer;
				(buffer = new StringBuffer()).append(TextFormat
						.format(0, pet.getAttribute((byte)8), 0, 0));
				buffer.append(' ');
				buffer.append(pet
						.getAttributeText((byte)3));
				this.listView.appendLine(buffer.toString());
				this.listView.setLastItemText(GameUtils
						.intToString(pet.kind));
			}
		} else if (tab == 0) {
			Vector items;
			int size = (items = currentItems()).size();
			for (int i = 0; i < size; i++) {
				ItemData item = (ItemData)items
						.elementAt(i);
				this.listView.appendLine(new StringBuffer().append(
						item.getDisplayName()).append(item.getStackSuffix())
						.toString());
				this.listView.setLastItemText(GameUtils.intToString(item.price));
			}
		}
	}

	public final void onEnter() {
		// Items are reloaded before the count label so the label reflects the fresh list.
		reloadItems();
		refreshCountLabel();
	}
}
