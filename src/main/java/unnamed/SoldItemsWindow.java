/*
 * Shows the items and pets the player has on consignment, at most maxCount (10), and lets the user
 * withdraw or view one or open pickers to add more. onLoaded requests the list for the selected
 * map object. Replies with subtype 7 or 9 append seven-slot entries, and subtypes 14 or 15 remove
 * the entry with a matching id. soldItems and the listView rows stay aligned by index, and every
 * change refreshes the count label and sends the remaining slot count to component 11 if it
 * exists.
 */
package unnamed;

import java.util.Vector;

public final class SoldItemsWindow extends WidgetContainer {

	protected final void onLoaded() {
		this.listView = (Selector) findItem(70003);
		this.listView.addFlags(2);
		setTitle("\u5df2\u5bc4\u552e\u7269\u54c1");
		refreshCountLabel();
		PacketList.sendByteInt(1138, (byte) 7, IsoMap.getInstance().getSelectedId());
	}

	@SuppressWarnings("boxing")
	private void refreshCountLabel() {
		Selector countLabel = (Selector) findItem(70005);
		StringBuffer buffer = new StringBuffer();
		// At the limit, the label is prefixed with "*" and the configured marker before the count,
		// for example 10/10.
		if (this.soldItems.size() >= this.maxCount) {
			buffer.append("*").append(GameConfig.fullMarker);
		}
		buffer.append("").append(this.soldItems.size()).append('/').append(this.maxCount);
		countLabel.replaceWithText(buffer.toString());

		TradeScreen statusBar = (TradeScreen) ComponentFactory.getInstance().getExisting(11);
		if (statusBar != null) {
			statusBar.handleKeyEvent(remainingSlots());
		}
	}

	private void showSoldItem(EntryList entry) {
		int grade = 0;
		// Slot 0 is the entry kind, and only kind 1 takes a grade from slot 2. Slot 6 is formatted
		// with the grade, slot 5 is the name, slot 3 the quantity and slot 4 the duration.
		if (1 == entry.valueAt(0)) {
			grade = ItemData.getSubType(entry.valueAt(2));
		}
		StringBuffer sb = new StringBuffer(TextFormat.format(0, entry.valueAt(6), grade, 0));
		sb.append(' ');
		sb.append(entry.labelAt(5));

		int count = 0;
		// The quantity is shown only above 1, for example "name×3".
		if ((count = entry.valueAt(3)) > 1) {
			sb.append('\u00d7');
			sb.append(count);
		}

		this.listView.appendLine(sb.toString());
		this.listView.setLastItemText(GameUtils.formatDuration(entry.valueAt(4)));
	}

	public final void handleEvent(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 7:
		case 9: {
			EntryList entry = null;
			SoldItemsWindow window = this;
			byte count = packet.getByteAt(1);
			for (int i = 0; i < count; i++) {
				// Entry i spans slots 2+7i to 8+7i, so the second entry starts at slot 9.
				entry = packet.getRange(7, 2 + i * 7);
				window.soldItems.addElement(entry);
				window.showSoldItem(entry);
			}
			window.refreshCountLabel();
			break;
		}

		case 14:
		case 15: {
			//remove item
			int petId = packet.getNumberAt(1);
			int size = this.soldItems.size();
			for (int i = 0; i < size; i++) {
				EntryList entry = (EntryList) this.soldItems.elementAt(i);
				if (petId == entry.valueAt(1)) {
					// Removing an entry shifts the later entries, so the list is rebuilt from
					// soldItems to keep rows aligned. The return stops after the first id match.
					this.soldItems.removeElementAt(i);

					this.listView.clearItems();
					SoldItemsWindow window = this;
					int remaining = window.soldItems.size();
					for (int k = 0; k < remaining; k++) {
						window.showSoldItem((EntryList) window.soldItems.elementAt(k));
					}
					// Called after the rebuild, since the list is now one row shorter.
					this.listView.validateSelection();
					refreshCountLabel();
					return;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	public final boolean acceptInput(String label) {
		int idx = 0;
		if ((idx = this.listView.getSelected()) >= this.soldItems.size()) {
			return true;
		}
		EntryList item = (EntryList) this.soldItems.elementAt(idx);
		if (label.equals("\u4e0b\u67b6")) {
			ByteValue operation = new ByteValue((byte) 2);
			// Sends subtype 2, the entry id from slot 1, the kind narrowed to byte, and the
			// selected map object id.
			PacketList.sendItems4(1138, operation, new IntValue(item.valueAt(1)), new ByteValue((byte) item.valueAt(0)),
					new IntValue(IsoMap.getInstance().getSelectedId()));

		} else if (label.equals("\u67e5\u770b")) {
			// Kind 1 uses request 1032 and kind 3 uses request 1127 plus a pet panel; any other
			// kind sends nothing.
			if (1 == item.valueAt(0)) {
				PacketList.sendByteInt(1032, (byte) 9, item.valueAt(1));
			} else if (3 == item.valueAt(0)) {
				PacketList.sendByteInt(1127, (byte) 6, item.valueAt(1));
				ComponentFactory.getInstance();
				ComponentFactory.createPetPanel(item.valueAt(1));
			}
		}

		return true;
	}

	private int remainingSlots() {
		return this.maxCount - this.soldItems.size();
	}

	protected final void onItemSelect(Widget widget) {
		switch (widget.ownerId) {
		case 70003:
			String[] params = new String[2];
			params[0] = "\u4e0b\u67b6";
			params[1] = "\u67e5\u770b";
			ComponentFactory.getInstance().showMessage(params, this);
			break;
		default:
			break;
		}
	}

	protected final void onDetach(Widget widget) {
		int remaining;
		switch (widget.ownerId) {
		case 70001:
			// The remaining count is passed to the picker as its cap, and a full list shows a
			// message instead.
			if ((remaining = remainingSlots()) <= 0) {
				ComponentFactory.getInstance().createTextField("\u5bc4\u552e\u7269\u603b\u6570\u5df2\u5230\u4e0a\u9650");
				return;
			}

			String[] itemOptions = new String[3];
			itemOptions[0] = "\u5bc4\u552e";
			itemOptions[1] = "\u67e5\u770b";
			itemOptions[2] = "\u4e22\u5f03";
			ComponentFactory.getInstance().createListViewWithTitle(this, UnitRegistry.getInventory(), UnitRegistry.initialLevel,
					itemOptions, 0, null, remaining, "\u53ef\u653e\u5165\u4e2a\u6570\u5df2\u5230\u4e0a\u9650");
			break;
		case 70006:
			if ((remaining = remainingSlots()) <= 0) {
				ComponentFactory.getInstance().createTextField("\u5bc4\u552e\u7269\u603b\u6570\u5df2\u5230\u4e0a\u9650");
				return;
			}

			String[] petOptions = new String[2];
			petOptions[0] = "\u5bc4\u552e";
			petOptions[1] = "\u67e5\u770b";
			ComponentFactory.getInstance().createSelectMenuEx(GameState.petList, petOptions, 0, true, false, null);

			break;
		default:
			break;
		}
	}

	private Selector listView;
	/**
	 * A byte, so the limit must stay at or below 127.
	 */
	private byte maxCount = 10;
	private Vector soldItems = new Vector();
}
