/*
 * Drives a panel of training slots: the player or a pet is placed in a slot, given a level and an
 * hour count, and then started or withdrawn, and a slot can be given an opening period. Each of
 * these requests is message 1135 with a leading sub-code byte. Every request has two forms: a
 * short one when getDepth() is 1, and otherwise one that carries IsoMap's selected id. Server
 * replies reach handleEvent, which fills occupiedSlots and activeTrainings and then calls onEnter,
 * so processKey redraws the slot under the mainPanel cursor from those lists. Slot positions that
 * are sent and stored are the cursor index plus one, while tickers is indexed by the raw cursor.
 */
package unnamed;

import java.util.Vector;

public final class TrainingPanel extends WidgetContainer {
	
	private LinkedPicker mainPanel;
	private ListItem confirmButton;
	private ListItem startButton;
	private ListItem avatar;
	private ListItem pauseButton;
	private ListItem modeLabel;
	private ListItem timeLabel;
	private ListItem durationLabel;
	private ListItem rewardLabel;
	private ListItem expLabel;
	private Selector infoPanel;
	private ListItem actionButton;
	private GameObject selectedRole;
	/**
	 * Level code 1, 2, 3 or 5, set in acceptInput; processKey decodes the same codes.
	 */
	private byte trainLevel;
	private int trainHours;
	private int trainDays;
	/**
	 * Entries from reply sub-codes 0 and 2: field 0 is the role id, 1 the one-based slot position,
	 * 2 the level code, 3 to 5 experience, silver and crystal, and 6 the remaining seconds.
	 */
	private Vector occupiedSlots;
	/**
	 * Entries from reply sub-codes 5 and 6, keyed by field 0 (the one-based slot position), with
	 * the remaining seconds in field 1.
	 */
	private Vector activeTrainings;
	/**
	 * Shared one-second gate that onBeforeShow checks before it refreshes the countdown text.
	 */
	private Timeout ticker;
	/**
	 * One countdown per slot, indexed by cursor. processKey creates each one lazily and reply
	 * sub-code 1 drops it; the array is null until onLoaded runs.
	 */
	private Timeout[] tickers;
	
	public TrainingPanel() {
		occupiedSlots = new Vector();
		activeTrainings = new Vector();
		ticker = new Timeout(1000);
	}
	
	/**
	 * Looks up child widgets by id, so it must run before the other methods touch them; it also
	 * sizes tickers, which processKey and onBeforeShow index.
	 */
	protected final void onLoaded() {
		mainPanel = (LinkedPicker)findItem(405001);
		int slotCount = mainPanel.getItemCount();
		mainPanel.addFlags(8388624);
		// Attaches one widget per slot under the slot list, with ids counting up from 10.
		for (int i = 0; i < slotCount; ++i)
			attachWidget(i + 10, 405001);

		mainPanel.fillMarkers();
		confirmButton = (ListItem)findItem(405002);
		startButton = (ListItem)findItem(405003);
		pauseButton = (ListItem)findItem(405005);
		modeLabel = (ListItem)findItem(405006);
		modeLabel.addFlags(2);
		timeLabel = (ListItem)findItem(405007);
		timeLabel.setText("\u8bad\u7ec3\u65f6\u95f4\uff1a");
		durationLabel = (ListItem)findItem(405008);
		durationLabel.addFlags(2);
		rewardLabel = (ListItem)findItem(405010);
		rewardLabel.addFlags(2);
		expLabel = (ListItem)findItem(405012);
		expLabel.addFlags(2);
		avatar = (ListItem)findItem(405004);
		avatar.addFlags(2);
		actionButton = (ListItem)findItem(405014);
		((Widget)actionButton).color = GameConfig.colorYellow;
		actionButton.setFocusable(false);
		infoPanel = (Selector)findItem(405015);
		tickers = new Timeout[slotCount];
		refreshInfo();
	}
	
	/**
	 * After the level is stored, requests both lists for the current scope: sub-codes 12 and 15 at
	 * level 1, otherwise 2 and 5 with IsoMap's selected id.
	 */
	public final void setLevel(int level) {
		super.setLevel(level);
		if (1 == level) {
			PacketList.sendByte(1135, (byte)12);
			PacketList.sendByte(1135, (byte)15);
		} else {
			PacketList.sendByteInt(1135, (byte)2, IsoMap.getInstance().getSelectedId());
			PacketList.sendByteInt(1135, (byte)5, IsoMap.getInstance().getSelectedId());
		}
	}
	
	/**
	 * Rebuilds the two-line info box from the player's money and attribute 52; list replies call
	 * it again so the figures follow server changes.
	 */
	private void refreshInfo() {
		infoPanel.clearItems();
		infoPanel.appendLine((new StringBuffer()).append("\u94f6\u4e24:")
				.append(GameState.player.getMoney()).toString());
		infoPanel.setLastItemText((new StringBuffer())
				.append("\u4ed9\u6676:")
				.append(GameState.player.getAttribute((byte)52)).toString());
	}
	
	/**
	 * Dispatches on the id of the widget that fired; the ids match those looked up in onLoaded.
	 */
	protected final void onDetach(Widget m) {
		switch (m.ownerId) {
		case 405002:
		case 405004:
			// Lists only the player and the pets not already in a slot, so one role can't be
			// placed twice; the menu is given this panel as its listener.
			Vector vector = new Vector();
			if (-1 == findOccupiedIndex(GameState.player.getId()))
				vector.addElement(GameState.player);
			for (int i = 0; i < GameState.petList.size(); ++i)
				if (-1 == findOccupiedIndex(((Banner)GameState.petList.elementAt(i))
						.getId()))
					vector.addElement(GameState.petList.elementAt(i));

			PetListPanel menu = ComponentFactory.getInstance().createSelectMenu(
					vector, (new String[] { "\u653e\u5165", "\u67e5\u770b" }), this);
			menu.setTitle("\u8bad\u7ec3\u9009\u62e9");
			break;
		case 405003:
			// With an occupied slot under the cursor, the start button sends a withdrawal for that
			// slot's role id (field 0) instead of a start.
			EntryList slot = findSlotByPosition(mainPanel.getCursor() + 1);
			if (null != slot) {
				if (getDepth() == 1) {
					PacketList.getInstance();
					PacketList.sendByteInt(1135, (byte)11, slot.valueAt(0));
					break;
				}
				PacketList.getInstance();
				PacketList.sendByteTwoInts(1135, (byte)1, IsoMap.getInstance().getSelectedId(), slot
						.valueAt(0));
				break;
			}
			// An empty slot needs a role, a mode and a duration before a start request. An empty
			// label text marks a choice not yet made, so the labels double as state.
			if (null == selectedRole) {
				ComponentFactory.getInstance().createTextFieldWithLimit(
						"\u8bf7\u653e\u5165\u60a8\u7684\u5bf9\u8c61", 2000);
			} else {
				if (modeLabel.text.equals("")) {
					ComponentFactory.getInstance().createTextFieldWithLimit(
							"\u8bf7\u9009\u62e9\u8bad\u7ec3\u6a21\u5f0f", 2000);
					break;
				}
				if (durationLabel.text.equals("")) {
					ComponentFactory.getInstance().createTextFieldWithLimit(
							"\u8bf7\u9009\u62e9\u8bad\u7ec3\u65f6\u95f4", 2000);
					break;
				}
				if (getDepth() == 1) {
					// For example, with the cursor on the third slot, level 2 and 6 hours, the
					// request carries the role id, 2, 3 and 6.
					PacketList.sendItems5(1135, new ByteValue((byte)10),
							new IntValue(selectedRole.getId()), new ByteValue(trainLevel),
							new ByteValue((byte)(mainPanel.getCursor() + 1)),
							new IntValue(trainHours));
					break;
				}
				PacketList.sendItems6(1135, new ByteValue((byte)0), new IntValue(
						IsoMap.getInstance().getSelectedId()), new IntValue(selectedRole.getId()),
						new ByteValue(trainLevel), new ByteValue((byte)(mainPanel
								.getCursor() + 1)), new IntValue(trainHours));
			}
			break;
		
		case 405005:
			if (null == selectedRole) {
				ComponentFactory.getInstance().createTextFieldWithLimit(
						"\u8bf7\u653e\u5165\u60a8\u7684\u5bf9\u8c61", 2000);
				break;
			}
			// Slots from cursor index 2 up get two extra modes. The strings must equal the ones
			// acceptInput compares, or the choice is ignored.
			if (mainPanel.getCursor() >= 2)
				ComponentFactory.getInstance().showMessage(
						(new String[] { "\u521d\u7ea7\u8bad\u7ec3", "\u4e2d\u7ea7\u8bad\u7ec3",
								"\u9ad8\u7ea7\u8bad\u7ec3", "\u7279\u7ea7\u8bad\u7ec3" }), this);
			else
				ComponentFactory.getInstance().showMessage(
						(new String[] { "\u521d\u7ea7\u8bad\u7ec3", "\u4e2d\u7ea7\u8bad\u7ec3" }),
						this);
			break;
		case 405007:
			if (null == selectedRole) {
				ComponentFactory.getInstance().createTextFieldWithLimit(
						"\u8bf7\u653e\u5165\u60a8\u7684\u5bf9\u8c61", 2000);
				break;
			}
			// Slots from cursor index 2 up also get the fourth, twelve-hour duration; the strings
			// must match acceptInput exactly.
			if (mainPanel.getCursor() >= 2)
				ComponentFactory.getInstance().showMessage(
						(new String[] { "\u4e00\u5c0f\u65f6", "\u4e24\u5c0f\u65f6", "\u516d\u5c0f\u65f6",
								"\u5341\u4e8c\u5c0f\u65f6" }), this);
			else
				ComponentFactory.getInstance().showMessage(
						(new String[] { "\u4e00\u5c0f\u65f6", "\u4e24\u5c0f\u65f6", "\u516d\u5c0f\u65f6" }),
						this);
			break;
		case 405014:
			// Offers the two periods that acceptInput maps to 7 days at cost 50 and 30 days at
			// cost 150.
			ComponentFactory.getInstance().showMessage(
					(new String[] { "\u4e03\u5929", "\u4e09\u5341\u5929" }), this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only index 0 sends the opening request, with the slot position and the trainDays stored by
	 * the last acceptInput; other indexes do nothing.
	 */
	public final void onIndexChanged(int i) {
		if (i == 0) {
			if (getDepth() == 1) {
				PacketList.sendItems3(1135, new ByteValue((byte)16),
						new ByteValue((byte)(mainPanel.getCursor() + 1)),
						new IntValue(trainDays));
			} else {
				PacketList.sendItems4(1135, new ByteValue((byte)6), new IntValue(IsoMap
						.getInstance().getSelectedId()), new ByteValue((byte)(mainPanel.getCursor() + 1)),
						new IntValue(trainDays));
			}
		}
	}
	
	/**
	 * Every option string arrives here, and each branch sets at most one of trainLevel, trainHours
	 * or trainDays. The method returns true in all cases, including unknown options.
	 */
	public final boolean acceptInput(String option) {
		if (!actionButton.isEnabled() && selectedRole == null) {
			ComponentFactory.getInstance().createTextFieldWithLimit(
					"\u8bf7\u653e\u5165\u60a8\u7684\u5bf9\u8c61", 2000);
			return true;
		}
		int cost = 0;
		if (option.equals("\u521d\u7ea7\u8bad\u7ec3")) {
			modeLabel.setText("\u521d\u7ea7\u8bad\u7ec3");
			trainLevel = 1;
		} else if (option.equals("\u4e2d\u7ea7\u8bad\u7ec3")) {
			modeLabel.setText("\u4e2d\u7ea7\u8bad\u7ec3");
			trainLevel = 2;
		} else if (option.equals("\u9ad8\u7ea7\u8bad\u7ec3")) {
			modeLabel.setText("\u9ad8\u7ea7\u8bad\u7ec3");
			trainLevel = 3;
		} else if (option.equals("\u7279\u7ea7\u8bad\u7ec3")) {
			modeLabel.setText("\u7279\u7ea7\u8bad\u7ec3");
			trainLevel = 5;
		} else if (option.equals("\u4e00\u5c0f\u65f6")) {
			durationLabel.setText("\u4e00\u5c0f\u65f6");
			trainHours = 1;
		} else if (option.equals("\u4e24\u5c0f\u65f6")) {
			durationLabel.setText("\u4e24\u5c0f\u65f6");
			trainHours = 2;
		} else if (option.equals("\u516d\u5c0f\u65f6")) {
			durationLabel.setText("\u516d\u5c0f\u65f6");
			trainHours = 6;
		} else if (option.equals("\u5341\u4e8c\u5c0f\u65f6")) {
			durationLabel.setText("\u5341\u4e8c\u5c0f\u65f6");
			trainHours = 12;
		} else if (option.equals("\u4e03\u5929")) {
			trainDays = 7;
			cost = 50;
		} else if (option.equals("\u4e09\u5341\u5929")) {
			trainDays = 30;
			cost = 150;
		}
		// room not opened yet: ask to pay crystals for opening it
		if (actionButton.isFocusable() && -1 == findTrainingIndex(mainPanel.getCursor() + 1)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("*2");
			buffer.append("\u60a8\u786e\u5b9a\u82b1");
			buffer.append(cost);
			buffer.append("\u4ed9\u6676");
			buffer.append("\u6765\u6253\u5f00\u6b64\u9759\u5ba4");
			ComponentFactory.getInstance().createNode(buffer.toString(), 0, this);
		}
		// Once role, mode and duration are all set, each later choice sends the request again with
		// the current values.
		if (selectedRole != null && !modeLabel.text.equals("")
				&& !durationLabel.text.equals("")) {
			if (getDepth() == 1) {
				PacketList.sendItems4(1135, new ByteValue((byte)13),
						new IntValue(selectedRole.getId()), new ByteValue(trainLevel),
						new IntValue(trainHours));
			} else {
				PacketList.sendItems5(1135, new ByteValue((byte)3), new IntValue(
						IsoMap.getInstance().getSelectedId()), new IntValue(selectedRole.getId()),
						new ByteValue(trainLevel), new IntValue(trainHours));
			}
		}
		return true;
	}

	/**
	 * Picking a different role clears the earlier choices. The new role is stored before the
	 * occupied check, so a rejected role stays in selectedRole while false is returned.
	 */
	public final boolean acceptSelection(GameObject creature) {
		if (selectedRole != null && selectedRole.getId() != creature.getId()) {
			modeLabel.setText("");
			durationLabel.setText("");
			rewardLabel.setText("");
			expLabel.setText("");
		}
		selectedRole = creature;
		if (-1 != findOccupiedIndex(selectedRole.getId())) {
			ComponentFactory.getInstance().createTextFieldWithLimit(
					"\u5bf9\u8c61\u6b63\u5728\u8bad\u7ec3\u4e2d..", 2000);
			return false;
		}
		avatar.badge = selectedRole.createSprite();
		return true;
	}
	
	public final void handleEvent(PacketList packet) {
		// Byte 0 of the reply selects the case.
		switch (packet.getByteAt(0)) {
		case 0:
		case 2:
			byte count;
			if ((count = packet.getByteAt(1)) > 0) {
				// All entries have the same length, taken from the items after the two header
				// bytes: with 16 items and a count of 2, entryLength is 7 and the entries start at
				// 2 and 9. A count of 0 or less skips the block, so there is no division by zero.
				int entryLength = (packet.items.size() - 2) / count;
				for (int i = 0; i < count; ++i) {
					EntryList entry = packet.getRange(entryLength, 2 + i
							* entryLength);
					// Skips role ids already present, so a repeated reply adds no duplicate.
					if (-1 == findOccupiedIndex(entry.valueAt(0)))
						occupiedSlots.addElement(entry);
				}
				onEnter();
				refreshInfo();
			}
			break;
		case 1:
			int index;
			if (-1 != (index = findOccupiedIndex(packet.getIntAt(1))))
				occupiedSlots.removeElementAt(index);
			// Byte 2 is the one-based slot, hence the minus one; the null check covers replies
			// that arrive before onLoaded.
			if (tickers != null)
				tickers[packet.getByteAt(2) - 1] = null;
			onEnter();
			break;
		case 3:
			showReward(packet.getIntAt(2), packet.getIntAt(3), packet.getIntAt(4));
			break;
		case 4:
			setTrainingUi(true);
			break;
		case 5:
		case 6:
			byte count1;
			if ((count1 = packet.getByteAt(1)) > 0) {
				int entryLength = (packet.items.size() - 2) / count1;
				for (int i = 0; i < count1; ++i) {
					EntryList entry = packet.getRange(entryLength, 2 + i
							* entryLength);
					boolean flag = false;
					// Skips slot positions already present, as the occupied list does with role
					// ids.
					for (int j = 0; j < activeTrainings.size(); ++j)
						if (((EntryList)activeTrainings.elementAt(j)).valueAt(0) 
								== entry.valueAt(0)) {
							flag = true;
							break;
						}

					if (!flag)
						activeTrainings.addElement(entry);
				}

				// Redraws only when there is something to show; the info box is refreshed either
				// way.
				if (activeTrainings.size() > 0)
					onEnter();
				refreshInfo();
			}
			break;
		case 7:
			byte trainingIndex;
			// Removes the training for the slot in byte 1, then locks the panel into the
			// unopened-slot state.
			if (-1 != (trainingIndex = findTrainingIndex(packet.getByteAt(1))))
				activeTrainings.removeElementAt(trainingIndex);
			resetUi();
			break;
		}
	}
	
	/**
	 * The parameter order is exp, silver, crystal, matching fields 3 to 5 of an occupied-slot
	 * entry and ints 2 to 4 of reply sub-code 3.
	 */
	private void showReward(int exp, int silver, int crystal) {
		rewardLabel.setText((new StringBuffer()).append(silver).append("\u94f6\u4e24")
				.append(",").append(crystal).append("\u4ed9\u6676").toString());
		expLabel.setText((new StringBuffer()).append(exp).append("\u7ecf\u9a8c")
				.toString());
	}
	
	/**
	 * Redraws the slot under the cursor; processKey takes the zero-based index.
	 */
	public final void onEnter() {
		processKey(mainPanel.getCursor());
	}
	
	/**
	 * Linear search by role id (field 0); returns -1 when absent.
	 */
	private int findOccupiedIndex(int roleId) {
		for (int i = 0; i < occupiedSlots.size(); ++i) {
			EntryList entry = (EntryList)occupiedSlots.elementAt(i);
			if (entry.valueAt(0) == roleId)
				return i;
		}
		return -1;
	}
	
	/**
	 * Linear search by one-based slot position (field 1); returns null when the slot is empty.
	 */
	private EntryList findSlotByPosition(int position) {
		for (int i = 0; i < occupiedSlots.size(); ++i) {
			EntryList entry = (EntryList)occupiedSlots.elementAt(i);
			if (entry.valueAt(1) == position)
				return entry;
		}
		return null;
	}

	private void processKey(int slotIndex) {
		EntryList entry = findSlotByPosition(slotIndex + 1);
		byte trainIndex = findTrainingIndex(slotIndex + 1);
		// remaining opening time of the room, if it is opened
		String text;
		if (-1 == trainIndex)
			text = null;
		else {
			StringBuffer buffer = (new StringBuffer("\u5269")).append(' ');
			EntryList trainEntry = (EntryList)activeTrainings.elementAt(
					trainIndex);
			int days;
			// Shows the remaining seconds in the largest whole unit: 90000 gives 1 day, 7200 gives
			// 2 hours, 300 gives 5 minutes, and anything under 60 shows 0 minutes.
			if ((days = trainEntry.valueAt(1) / 86400) == 0) {
				int hours;
				if ((hours = trainEntry.valueAt(1) / 3600) == 0)
					buffer.append(trainEntry.valueAt(1) / 60).append(' ').append("\u5206");
				else
					buffer.append(hours).append(' ').append("\u65f6");
			} else
				buffer.append(days).append(' ').append("\u5929");
			text = buffer.toString();
		}
		// Without an active training the button keeps its earlier text, such as the one onBlur
		// sets.
		if (text != null)
			actionButton.setText(text);
		// An empty slot goes back to the editable state, which also clears selectedRole.
		if (null == entry) {
			setTrainingUi(true);
			return;
		}
		if (entry.valueAt(0) == GameState.player.getId())
			selectedRole = GameState.player;
		else {
			// If the pet id is not found, the panel is left as it was.
			if (null == GameState.findPetById(entry.valueAt(0)))
				return;
			selectedRole = GameState.findPetById(entry.valueAt(0));
		}
		avatar.badge = selectedRole.createSprite();
		// Created once per slot from field 6 in seconds. Later redraws keep the same Timeout
		// counting down until reply sub-code 1 nulls it.
		if (null == tickers[slotIndex])
			tickers[slotIndex] = new Timeout(entry.valueAt(6) * 1000);
		String modeText;
		// Uses the same level mapping as acceptInput; an unknown code shows an empty mode.
		if (entry.valueAt(2) == 1)
			modeText = "\u521d\u7ea7\u8bad\u7ec3";
		else if (entry.valueAt(2) == 2)
			modeText = "\u4e2d\u7ea7\u8bad\u7ec3";
		else if (entry.valueAt(2) == 3)
			modeText = "\u9ad8\u7ea7\u8bad\u7ec3";
		else if (entry.valueAt(2) == 5)
			modeText = "\u7279\u7ea7\u8bad\u7ec3";
		else
			modeText = "";
		modeLabel.setText(modeText);
		showReward(entry.valueAt(3), entry.valueAt(4), entry.valueAt(5));
		setTrainingUi(false);
	}
	
	/**
	 * true unlocks the selection controls and clears every choice, including selectedRole. false
	 * locks them for an occupied slot and leaves only the relabelled start button focusable.
	 * actionButton is unfocusable in both cases.
	 */
	private void setTrainingUi(boolean active) {
		if (active) {
			startButton.setText("\u5f00\u59cb\u8bad\u7ec3");
			startButton.setFocusable(active);
			confirmButton.setFocusable(active);
			avatar.setFocusable(active);
			pauseButton.setFocusable(active);
			timeLabel.setFocusable(active);
			timeLabel.setText("\u8bad\u7ec3\u65f6\u95f4\uff1a");
			actionButton.setFocusable(!active);
			avatar.clear();
			modeLabel.setText("");
			durationLabel.setText("");
			rewardLabel.setText("");
			expLabel.setText("");
			selectedRole = null;
		} else {
			confirmButton.setFocusable(active);
			avatar.setFocusable(active);
			pauseButton.setFocusable(active);
			timeLabel.setFocusable(active);
			actionButton.setFocusable(active);
			startButton.setFocusable(!active);
			startButton.setText("\u53d6\u56de");
			if (startButton.isFocusable())
				timeLabel.setText("\u5269\u4f59\u65f6\u95f4\uff1a");
		}
	}
	
	/**
	 * State for an unopened slot: the selection controls and the start button are locked and only
	 * actionButton is focusable, so an opening period can be chosen. Unlike setTrainingUi, it
	 * keeps selectedRole.
	 */
	private void resetUi() {
		startButton.setText("\u5f00\u59cb\u8bad\u7ec3");
		startButton.setFocusable(false);
		confirmButton.setFocusable(false);
		avatar.setFocusable(false);
		pauseButton.setFocusable(false);
		timeLabel.setFocusable(false);
		timeLabel.setText("\u8bad\u7ec3\u65f6\u95f4\uff1a");
		avatar.clear();
		modeLabel.setText("");
		durationLabel.setText("");
		rewardLabel.setText("");
		expLabel.setText("");
		actionButton.setFocusable(true);
	}
	
	/**
	 * Linear search by one-based slot position (field 0); returns a byte index, or -1 when absent.
	 */
	private byte findTrainingIndex(int trainingId) {
		for (byte i = 0; i < activeTrainings.size(); ++i) {
			EntryList entry = (EntryList)activeTrainings.elementAt(i);
			if (entry.valueAt(0) == trainingId)
				return i;
		}
		return -1;
	}
	
	/**
	 * For the slot list, resets the action button text and redraws. Slots from cursor index 2 up
	 * show their contents only while an active training exists for them, and otherwise fall back
	 * to resetUi; the first two slots always redraw.
	 */
	protected final void onBlur(Widget m) {
		switch (m.ownerId) {
		case 405001:
			actionButton.setText("\u5f00\u542f\u5929\u6570");
			int level;
			if ((level = mainPanel.getCursor()) >= 2) {
				if (-1 != findTrainingIndex(level + 1))
					processKey(level);
				else
					resetUi();
			} else
				processKey(level);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Updates the countdown for the current slot only when that slot has a Timeout and the shared
	 * one-second gate has expired, showing the whole seconds left.
	 */
	protected final void onBeforeShow() {
		int level;
		if (null != tickers[level = mainPanel.getCursor()] && ticker.isExpired())
			durationLabel.setText(GameUtils.formatTime(tickers[level]
					.remaining() / 1000));
	}
}
