package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Fifteen-slot bracket: slots 0-7 feed 8-11, 8-11 feed 12-13, and 12-13 feed 14, as the connectors
 * in paint show.
 */
public final class BracketScreen extends WidgetContainer {
	// controllers for bracket slots
	private ListItem[] slots;
	// competitors to fetch data from
	private Vector competitors = new Vector();
	
	/**
	 * Field indexes within each competitor record; FIELD_ID is 0, which is why ids are read with
	 * valueAt(0).
	 */
	private byte FIELD_ID		= 0,
				 FIELD_NAME		= 1, 
				 FIELD_STATE	= 2,
				 FIELD_SLOT		= 3;
	// ids of the competitors placed in each slot
	private byte[] slotStates;
	// competitor states
	private static final byte STATUS_NONE = 0, STATUS_FIRST = 1, STATUS_SECOND = 2;
	private Timeout ticker = new Timeout();
	private int tickDelay = 100;
	
	protected final void onLoaded() {
		setTitle("\u516b\u5f3a\u8d5b\u5bf9\u9635\u56fe");
		
		slots = new ListItem[15];
		// competitor id per slot
		slotStates = new byte[15];
		
		// find out items by fixed ids
		for (int i = 0; i < slots.length; i++) {
			int slotIndex = i + 1;
			// Slot i maps to item id 401001 + i, so slot 0 is 401001 and slot 14 is 401015; id %
			// 401000 turns this back into the 1-based slot number stored in FIELD_SLOT.
			int slotCode = 401000 + slotIndex;
			slots[i] = (ListItem)findItem(slotCode);
		}

		// fetch players to fill bracket, packet 1519
		PacketList.sendByte(1519, (byte)2);
	}

	protected final void onDetach(Widget widget) {
		int code = widget.ownerId;
		
		// Only the fifteen slot ids; code % 401000 then gives 1 to 15.
		if (code > 401000 && code <= 401015) {
			EntryList competitor = findCompetitor(code % 401000);
			
			if (competitor != null && STATUS_SECOND == competitor.valueAt(FIELD_STATE)) {
				// enable control menu
				String[] menu = {"\u89c2\u6218"};
				
				// This label must match the string compared in acceptInput, which handles the
				// choice.
				ComponentFactory
					.getInstance()
						.showMessage(menu, this);
			}
		}
	}

	public final boolean acceptInput(String label) {
		// Any other label is ignored but still reported as handled.
		if (label.equals("\u89c2\u6218")) {
			// find the competitor
			int slotIndex = getFocusedId() % 401000;
			EntryList competitor = findCompetitor(slotIndex);
			
			if (competitor != null) {
				int toSpectate = competitor.valueAt(0);
				
				PacketList.sendByteInt(1040, (byte)0x06, toSpectate);
			}
		}
		
		return true;
	}

	public final void handleEvent(PacketList packet) {
		switch (packet.getByteAt(0)) {
			case 2 :
				// fill in competitors
				byte numPlayers = packet.getByteAt(1);

				// A count of zero or less leaves the current bracket as it is and also avoids
				// dividing by zero below.
				if (numPlayers > 0) {
					// clear all previous competitors
					for (int j = 0; j < slots.length; j++) {
						slots[j].setEnabled(false);
						slotStates[j] = STATUS_NONE;
					}
					
					competitors.removeAllElements();
					
					// Every record gets an equal share of the items after the two header bytes;
					// e.g. 32 items and 6 players give (32 - 2) / 6 = 5 fields, with record i
					// starting at 2 + 5 * i. Any remainder is dropped.
					int dataSize = (packet.items.size() - 2) / numPlayers;
					
					for (int i = 0; i < numPlayers; i++) {
						int offset = 2 + i * dataSize;
						EntryList match = packet.getRange(dataSize, offset);
						competitors.addElement(match);
						
						// index of slot within the bracket
						int arrayIndex = match.valueAt(FIELD_SLOT) - 1;
						
						// jump to next iteration
						if (arrayIndex < 0 || arrayIndex >= slots.length) {
							// Skipped records stay in competitors, so findCompetitor can still
							// return them.
							continue;
						}
						
						ListItem slot = slots[arrayIndex];
						slot.setEnabled(true);
						
						// Focus goes to the slot of the first record, not to the lowest slot
						// number.
						if (i == 0) {
							// move focus to first filled slot
							this.setFocusById(slot.ownerId);
						}
						
						// store competitor id
						slotStates[arrayIndex] = (byte)match.valueAt(0);
						// ensure name fits
						String name = match.labelAt(FIELD_NAME);
						
						// A name wider than the slot is cut to five characters plus "..", whatever
						// the slot width.
						if (Config.smallFont.stringWidth(name) > slot.width) {
							name = name.substring(0, 5) + "..";
						}
						
						slot.setText(name);
						
						if (STATUS_FIRST == match.valueAt(FIELD_STATE)) {
							slot.color = GameConfig.colorBlue;
						} else if (STATUS_SECOND == match.valueAt(FIELD_STATE)) {
							slot.color = GameConfig.colorGreen;
						} else {
							slot.color = 16316576;
						}
					}
				}
		}
	}

	public final void paint(Graphics g, int dx, int dy) {
		super.paint(g, dx, dy);

		// first round: slots 0-7 advance to slots 8-11
		drawConnector(g, slots[0], slots[8], slotStates[0], slotStates[8]);
		drawConnector(g, slots[4], slots[8], slotStates[4], slotStates[8]);
		drawConnector(g, slots[2], slots[10], slotStates[2], slotStates[10]);
		drawConnector(g, slots[6], slots[10], slotStates[6], slotStates[10]);
		drawConnector(g, slots[1], slots[9], slotStates[1], slotStates[9]);
		drawConnector(g, slots[5], slots[9], slotStates[5], slotStates[9]);
		drawConnector(g, slots[3], slots[11], slotStates[3], slotStates[11]);
		drawConnector(g, slots[7], slots[11], slotStates[7], slotStates[11]);
		// final 4 connectors
		drawConnector(g, slots[8], slots[12], slotStates[8], slotStates[12]);
		drawConnector(g, slots[10], slots[12], slotStates[10], slotStates[12]);
		drawConnector(g, slots[9], slots[13], slotStates[9], slotStates[13]);
		drawConnector(g, slots[11], slots[13], slotStates[11], slotStates[13]);
		// final 2 connectors, the winner's line is drawn last
		if (slotStates[12] == slotStates[14] && STATUS_NONE != slotStates[14]) {
			// connect slot 14 to sources
			drawConnector(g, slots[13], slots[14], slotStates[13], slotStates[14]);
			drawConnector(g, slots[12], slots[14], slotStates[12], slotStates[14]);
		} else {
			// Slot 13's line is drawn last here, so it lies on top wherever the two lines overlap.
			drawConnector(g, slots[12], slots[14], slotStates[12], slotStates[14]);
			drawConnector(g, slots[13], slots[14], slotStates[13], slotStates[14]);
		}
	}

	private void drawConnector(Graphics g, ListItem slotA, ListItem slotB, byte stateA, byte stateB) {
		// A disabled source slot draws nothing, even when its target slot is filled.
		if (! slotA.isEnabled()) {
			return;
		}
		
		// whether slot B lies to the right of slot A
		boolean relation = (slotB.posX > slotA.posX);
		int startX, midX, endX;
		
		int color = GameConfig.colorBlue;
		
		// Cyan when both slots hold the same id, meaning the source competitor reached the target
		// slot.
		if (stateA == stateB) {
			color = GameConfig.colorCyan;
		}
		
		// slot A on the left
		if (relation) {
			// If the target starts past A's right edge, the vertical line rises from A's centre;
			// otherwise it sits halfway between the left edges, e.g. A.x = 10, B.x = 30 gives 20.
			if (slotB.posX > slotA.posX + slotA.width) {
				midX = slotA.getMidX();
			} else {
				midX = slotA.posX + (slotB.posX - slotA.posX) / 2;
			}
			
			startX = midX;
			endX = slotB.posX;
		// slot A on the right
		} else {
			// Target on the left: A.x = 100, width 40, B.x = 60 gives 140 - 20 = 120; the
			// horizontal line ends at B's right edge.
			midX = slotA.posX + slotA.width - (slotA.posX - slotB.posX) / 2;
			startX = midX;
			endX = slotB.posX + slotB.width;
		}
		
		int startY, endY;
		
		// The vertical line leaves the edge of A that faces B and ends level with B's centre.
		if (slotA.posY > slotB.posY) {
			// slot A is below slot B
			startY = slotA.posY;
		} else {
			// A is higher
			startY = slotA.posY + slotA.height;
		}
		
		endY = slotB.getMidY();
		
		// paint the connectors
		g.setColor(color);
		// vertical ray
		g.drawLine(startX - 1, startY, startX - 1, endY);
		// Each ray is drawn three times at offsets -1, 0 and +1 to give a 3-pixel stroke.
		g.drawLine(startX, startY, startX, endY);
		g.drawLine(startX + 1, startY, startX + 1, endY);
		// horizontal ray
		g.drawLine(startX, endY - 1, endX, endY - 1);
		g.drawLine(startX, endY, endX, endY);
		g.drawLine(startX, endY + 1, endX, endY + 1);
	}

	protected final void onBlur(Widget widget) {
		if (widget != null) {
			// Every focus change restarts the delay, so a name appears only after focus stays on
			// one slot.
			ticker.restart(tickDelay);
		}
	}
	
	public final void onBeforeShow() {
		if (ticker.isExpired()) {
			ticker.startTime = 0L;
			
			// delay expired, show the focused competitor's name
			int slotIndex = getFocusedId() % 401000;
			EntryList competitor = findCompetitor(slotIndex);
			
			if (competitor != null) {
				// display menu
				String[] menu = {competitor.labelAt(FIELD_NAME)};
				showMenu(menu);
			}
		}
	}

	private EntryList findCompetitor(int slotIndex) {
		for (int i = 0; i < competitors.size(); i++) {
			EntryList match = (EntryList)competitors.elementAt(i);
			
			// Matched by FIELD_SLOT, not by list position; if two records share a slot, the first
			// one wins.
			if (slotIndex == match.valueAt(FIELD_SLOT)) {
				return match;
			}
		}
		
		return null;
	}
}
