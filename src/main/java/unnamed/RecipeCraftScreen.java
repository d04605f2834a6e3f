/*
 * Runs a crafting screen with four ingredient slots (buttons 328001–328004) around a result button
 * (328005). onStart shows the cached description for itemId or asks the server for it, and onEvent
 * subtype 4 fills in the recipe: result icon, per-slot requirement codes, ingredient labels and
 * hint text. Tapping a slot opens a picker of bag items filtered by handleKeyEvent, and
 * acceptOption puts the chosen item into that slot. The equipped1–4 fields must mirror what the
 * slot buttons hold, because the picker filter compares against them. onIndexChanged(1) sends
 * itemId with the four slot values, and subtype 5 empties every slot.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RecipeCraftScreen extends ContainerPanel {
	private ScrollList panel;
	private ButtonWidget listView;
	private ButtonWidget slot1;
	private ButtonWidget slot2;
	private ButtonWidget slot3;
	private ButtonWidget slot4;
	private ButtonWidget ingredient1;
	private ButtonWidget ingredient2;
	private ButtonWidget ingredient3;
	private ButtonWidget ingredient4;

	/**
	 * Item placed in each slot; handleKeyEvent compares it by reference so the picker does not
	 * offer the item already in that slot.
	 */
	private ItemData equipped1;
	private ItemData equipped2;
	private ItemData equipped3;
	private ItemData equipped4;
	
	/**
	 * Requirement codes from event fields 5–8, compared with item codes by tens; a value of 0 or
	 * below disables the matching slot.
	 */
	private int levelLimit1;
	private int levelLimit2;
	private int levelLimit3;
	private int levelLimit4;

	/**
	 * Set only when event string 2 is non-empty; feeds the confirmation prompt and the menu shown
	 * in onBlur.
	 */
	private String[] hintLines;

	/**
	 * Set by the caller before onStart; sent in the 1132 request and the 1143 craft packet.
	 */
	int itemId;
	private int selectedId;
	/**
	 * One sprite shared as the badge icon of all five buttons.
	 */
	private Sprite buffer = new Sprite(250000);

	protected final void onLoaded() {
		panel = (ScrollList) findItem(328013);
		panel.initTimers(2000);

		listView = (ButtonWidget) findItem(328005);
		listView.badgeIcon = buffer;

		slot1 = (ButtonWidget) findItem(328001);
		slot1.badgeIcon = buffer;

		slot2 = (ButtonWidget) findItem(328002);
		slot2.badgeIcon = buffer;

		slot3 = (ButtonWidget) findItem(328003);
		slot3.badgeIcon = buffer;

		slot4 = (ButtonWidget) findItem(328004);
		slot4.badgeIcon = buffer;

		ingredient1 = (ButtonWidget) findItem(328008);
		((Widget) ingredient1).color = GameConfig.palette[3];
		ingredient2 = (ButtonWidget) findItem(328009);
		((Widget) ingredient2).color = GameConfig.palette[3];
		ingredient3 = (ButtonWidget) findItem(328010);
		((Widget) ingredient3).color = GameConfig.palette[3];
		ingredient4 = (ButtonWidget) findItem(328011);
		((Widget) ingredient4).color = GameConfig.palette[3];
	}

	/**
	 * Compares two codes by integer division, so 1234 and 1239 match (both 123) but 1240 does not
	 * (124); Java truncation also makes -5 and 5 match (both 0).
	 */
	private static boolean sameTens(int i, int other) {
		if ((i / 10) == other / 10)
			return true;
		
		return false;
	}

	/**
	 * Builds the picker list from bag items: sellable items are skipped, and for a slot id the
	 * item must differ from that slot's item and share tens with its limit; any other id gets no
	 * slot filter.
	 */
	private void handleKeyEvent(int id) {
		Vector bagItems = ItemRegistry.getBagItems();
		Vector result = new Vector(2);

		for (int i = 0, n = bagItems.size(); i < n; i++) {
			ItemData item = (ItemData) bagItems.elementAt(i);
			if (item.isSellable())
				continue;
			
			switch (id) {
			case 328001:
				if ((item == equipped1) || (!sameTens(item.code, levelLimit1)))
					continue;
				break;

			case 328002:
				if ((item == equipped2) || (!sameTens(item.code, levelLimit2)))
					continue;
				break;

			case 328003:
				if ((item == equipped3) || (!sameTens(item.code, levelLimit3)))
					continue;
				break;

			case 328004:
				if ((item == equipped4) || (!sameTens(item.code, levelLimit4)))
					continue;
				break;
			}

			// Also drops items already placed in any slot, matched by serial against each button's
			// value.
			if (scrollDown(item.serial))
				continue;

			result.addElement(item);
		}

		WidgetFactory.getInstance().createChatPanel(this, result);
	}

	protected final void onDetach(Widget w) {
		switch (w.id) {
		case 328001:
		case 328002:
		case 328003:
		case 328004:
			// An occupied slot gets the three options handled in acceptInput; an empty slot goes
			// straight to the picker.
			if (findItem(w.id).getValue() != 0) {
				WidgetFactory.getInstance().showOptions(new String[] { "更换", "查看", "卸下" }, this);
				return;
			} else {
				handleKeyEvent(w.id);
			}

			break;

		case 328005:
			// selectedId stays 0 until an event of subtype 4 arrives, so nothing is sent before
			// the recipe is known.
			if (selectedId != 0) {
				PacketList.getInstance();
				PacketList.sendByteInt(1032, (byte) 2, selectedId);
			}

			break;

		case 328006:
			if (null != hintLines && null != hintLines[0]) {
				StringBuffer sb = new StringBuffer();
				sb.append("确定制造");

				sb.append("*3");
				sb.append(this.hintLines[0]);
				sb.append("？");

				WidgetFactory.getInstance().createSprite(sb.toString(), 1, this);
			}
			break;
		}
	}

	/**
	 * Index 1 sends 1143 subtype 5 with itemId followed by all four slot button values, in slot
	 * order.
	 */
	public final void onIndexChanged(int index) {
		if (index == 1) {
			ButtonWidget btn1 = (ButtonWidget) findItem(328001);
			ButtonWidget btn2 = (ButtonWidget) findItem(328002);
			ButtonWidget btn3 = (ButtonWidget) findItem(328003);
			ButtonWidget btn4 = (ButtonWidget) findItem(328004);

			PacketList.sendByteFiveInts(1143, (byte) 5, itemId, btn1.value, btn2.value, btn3.value, btn4.value);
		}
	}

	/**
	 * focusedId is the slot that opened the options menu. Viewing an empty slot returns early.
	 * Unequipping clears both the button and the matching equipped field so the two stay in step.
	 * Replacing reopens the picker. The method returns true on every path.
	 */
	public final boolean acceptInput(String value) {

		int focusedId = getFocusedId();
		
		if (value.equals("查看")) {
			ButtonWidget btn = (ButtonWidget) findItem(focusedId);
			int id = btn.value;
			if (id == 0)
				return true;

			PacketDispatcher.requestPartyInfo(id);
		} else if (value.equals("卸下")) {
			ButtonWidget btn = (ButtonWidget) findItem(focusedId);
			btn.clear();

			if (focusedId == 328001)
				equipped1 = null;
			else if (focusedId == 328002)
				equipped2 = null;
			else if (focusedId == 328003)
				equipped3 = null;
			else if (focusedId == 328004)
				equipped4 = null;
		} else if (value.equals("更换")) {
			handleKeyEvent(focusedId);
		}

		return true;
	}

	/**
	 * Returns true when any of the four slot buttons holds the given value.
	 */
	private boolean scrollDown(int value) {
		for (int i = 0; i < 4; i++) {
			ButtonWidget btn = (ButtonWidget) findItem(i + 328001);
			if (btn.value == value)
				return true;
		}

		return false;
	}

	/**
	 * Picker callback: stores the item in the field for the focused slot and shows it on that
	 * button; if the focus is not a slot, nothing is stored.
	 */
	public final boolean acceptOption(ItemData item) {
		int focusedId = getFocusedId();
		ButtonWidget btn = (ButtonWidget) getFocused();

		if (328001 == focusedId) {
			equipped1 = item;
			btn.setItem(equipped1);
		} else if (328002 == focusedId) {
			equipped2 = item;
			btn.setItem(equipped2);
		} else if (328003 == focusedId) {
			equipped3 = item;
			btn.setItem(equipped3);
		} else if (328004 == focusedId) {
			equipped4 = item;
			btn.setItem(equipped4);
		}

		return true;
	}

	public final void onEvent(PacketList event) {
		switch (event.getByteAt(0)) {
		// Subtype 4 layout: int 1 is the result id, string 2 the hint, int 3 the icon value passed
		// through decodeDate, string 4 a description line, ints 5–8 the slot limits, and strings
		// 9–12 the ingredient labels.
		case 4:
			RecipeCraftScreen panel = this; PacketList event2 = event;
			
			if (event2.getStringAt(2).length() > 0) {
				panel.hintLines = new String[1];
				panel.hintLines[0] = event2.getStringAt(2).toString();
			}

			panel.listView.setIcon(GameUtils.decodeDate(event2.getIntAt(3)), (byte) 0);
			panel.listView.setOverlayForId(event2.getIntAt(1));
			panel.selectedId = event2.getIntAt(1);

			((ScrollList) panel.findItem(328007)).addLine(event2.getStringAt(4).toString());
			
			panel.levelLimit1 = event2.getIntAt(5);
			panel.levelLimit2 = event2.getIntAt(6);
			panel.levelLimit3 = event2.getIntAt(7);
			panel.levelLimit4 = event2.getIntAt(8);

			// slots without a requirement are disabled
			for (byte i = 0; i < 4; i++) {
				// Field i+5 belongs to slot i+328001, e.g. field 7 enables or disables button
				// 328003.
				int id = event2.getIntAt(i + 5);

				if (id <= 0)
					((Widget) (panel.findItem(i + 328001))).setEnabled(false);
				else
					((Widget) (panel.findItem(i + 328001))).setEnabled(true);
			}

			for (byte i = 0; i < 4; i++) {
				// Strings 9–12 go to the labels 328008–328011 in the same order.
				String v = event2.getStringAt(i + 9).toString();

				if (v.length() >= 0)
					panel.findItem(i + 328008).setText(v);
			}

			break;

		// Empties all slots and their item references together, keeping the equipped fields
		// aligned with the now-empty buttons.
		case 5:

			panel = this;
			for (byte i = 0; i < 4; i++) {
				ButtonWidget btn = (ButtonWidget) panel.findItem(i + 328001);
				btn.clear();
			}

			panel.equipped1 = null;
			panel.equipped2 = null;
			panel.equipped3 = null;
			panel.equipped4 = null;
			break;
		}
	}

	/**
	 * Clears the text panel first. If GameState has no entry for itemId, it sends 1132 and
	 * returns; otherwise it shows the entry's second value split into lines.
	 */
	public final void onStart() {
		panel.reset();

		byte index = GameState.indexOfPrimary(itemId);
		if (-1 == index) {
			PacketList.sendByteInt(1132, (byte) 5, itemId);
			return;
		}

		Value[] vals = ((Value[]) GameState.primaryEntries.elementAt(index));
		panel.addTextSplit(vals[1].toString());
	}

	/**
	 * Leaving the result button shows the hint as a menu; leaving any other widget hides the menu
	 * by passing null.
	 */
	protected final void onBlur(Widget w) {
		if (w.id == 328005) {
			if ((null != hintLines) && (hintLines[0].length() > 0))
				showMenu(hintLines);
		} else {
			showMenu((String[]) null);
		}
	}

	public final void paint(Graphics g, int x, int y) {
		// Connectors are drawn after the children, so they appear on top of them.
		super.paint(g, x, y);

		GameUi.drawConnector(g, slot1, listView);
		GameUi.drawConnector(g, slot2, listView);
		GameUi.drawConnector(g, slot3, listView);
		GameUi.drawConnector(g, slot4, listView);
	}
}
