/*
 * Drives a two-tab pet panel that shows a pet's stats and lets the player preview its later forms
 * and ask for evolution. handleEvent fills it from server packets: code 20 loads a pet found by
 * serial in inventory, then storage; codes 21 and 32 return the id of a previewed form; code 31
 * replaces the description. setEntries fills the same widgets from a Value array instead, and
 * depth picks the data source: 0 uses currentPet, 1 uses entries. Slot presses go through onDetach
 * into processKey, which relabels the slots, redraws the icon and sends a preview request whose
 * reply comes back through handleEvent.
 */
package unnamed;

import java.util.Vector;

public final class PetEvolvePanel extends WidgetContainer {

	protected final static int ID_TAB = 361009;
	protected final static int ID_STAT = 361001;
	protected final static int ID_TYPE = 361002;
	protected final static int ID_ICON = 361011;
	protected final static int ID_SEL1 = 361003;
	protected final static int ID_SEL2 = 361004;
	protected final static int ID_SEL3 = 361005;
	protected final static int ID_DESC = 361008;
	protected final static int ID_INFO = 361010;
	protected final static int ID_PREVIEW = 361006;
	protected final static int ID_ACTION = 361007;

	private ListItem infoPanel;
	private Selector statsText;
	private LinkedPicker tabPane;
	private ListItem iconPanel;
	private ListItem slot1Button;
	private ListItem slot2Button;
	private ListItem slot3Button;
	private ListItem evolveButton;
	private Selector descriptionText;

	private EliteCombatant currentPet;
	private int selectedSlot;
	private int selectedPetId = 0;
	private boolean slotToggled = false;
	/**
	 * One flag per preview slot; setSlotSelected keeps at most one of them true.
	 */
	private boolean[] slotStates = new boolean[3];
	private String petTitle;
	private String petDescription;
	/**
	 * Read by index: 0 is the id sent in preview requests, 1 the name, 2 the icon value, 3 the
	 * type flag (1 or not), so it needs at least four elements.
	 */
	private Value[] entries;

	protected final void onLoaded() {
		tabPane = ((LinkedPicker) findItem(ID_TAB));
		tabPane.addFlags(8388624);
		final String str[] =
		{
				"属性", "预览"
		};

		tabPane.setItems(str);
		LinkedPicker tabs;
		// Splits the tab bar evenly between the two labels, so each cell is half the bar width.
		tabPane.setCellSize((tabs = tabPane).width / str.length, tabs.height);
		tabPane.fillMarkers();
		for (int i = 0; i < tabPane.getItemCount(); i++)
			addOverlay(i + 10, tabPane);

		statsText = ((Selector) findItem(ID_INFO));
		statsText.initTimers(2000);

		iconPanel = ((ListItem) findItem(ID_ICON));
		iconPanel.addFlags(10);

		infoPanel = ((ListItem) findItem(ID_PREVIEW));
		infoPanel.addFlags(10);
		slot1Button = ((ListItem) findItem(ID_SEL1));
		(slot1Button).color = GameConfig.palette[9];
		slot2Button = ((ListItem) findItem(ID_SEL2));
		(slot2Button).color = GameConfig.palette[9];
		slot3Button = ((ListItem) findItem(ID_SEL3));
		(slot3Button).color = GameConfig.palette[9];
		evolveButton = ((ListItem) findItem(ID_ACTION));
		evolveButton.setText("进化");
		(evolveButton).color = GameConfig.palette[9];
		descriptionText = ((Selector) findItem(ID_DESC));
	}

	/**
	 * Auto-selects the third slot and forces it on, so a fresh load starts by asking the server
	 * for that slot's preview.
	 */
	private void selectSlotFromButton()
	{
		slotToggled = true;
		processKey(selectedSlot = slot3Button.ownerId);
	}

	public final void setLevel(int i)
	{
		super.setLevel(i);
		// Level 1 locks the panel on the preview layout with the tabs disabled and focus on the
		// third slot.
		if (i == 1)
		{
			tabPane.setEnabled(false);
			setButtonsEnabled(false);
			setFocusById(ID_SEL3);
			descriptionText.addFlags(2);
			setTitle("图鉴基本信息");
		}
		descriptionText.initTimers(2000);
	}

	private void setButtonsEnabled(boolean attributeLayout)
	{
		iconPanel.setEnabled(attributeLayout);
		statsText.setEnabled(attributeLayout);
		infoPanel.setEnabled(!attributeLayout);
		slot1Button.setEnabled(!attributeLayout);
		slot2Button.setEnabled(!attributeLayout);
		slot3Button.setEnabled(!attributeLayout);
		// The evolve button follows the preview layout at depth 0 but the attribute layout at
		// depth 1; any other depth leaves it unchanged.
		if (depth == 0)
			evolveButton.setEnabled(!attributeLayout);
		else
			if (depth == 1)
				evolveButton.setEnabled(attributeLayout);
		findItem(ID_STAT).setEnabled(!attributeLayout);
		findItem(ID_TYPE).setEnabled(!attributeLayout);
	}

	private void updateIcon()
	{
		Pet iconData = null;

		// a previewed form from the server takes precedence over the base icon
		if (selectedPetId == 0)
		{
			// With no preview id and neither data source present, the badge ends up null.
			if ((depth == 0) && (currentPet != null))
			{
				iconData = GameUi.createBlankGrid
				(
					currentPet.cost
				);
			}
			else
				if ((depth == 1) && (entries != null))
					iconData = GameUi.createBlankGrid(entries[2].getValue());
		}
		else
		{
			iconData = GameUi.createBlankGrid(selectedPetId);
		}

		(infoPanel).badge = iconData;
	}

	protected final void onBlur(Widget widget)
	{
		if (widget.ownerId == ID_TAB)
		{
			// Tab cursor 0 is the attribute tab, so true selects the attribute layout.
			setButtonsEnabled(tabPane.getCursor() == 0);
			refreshDescription();
		}
	}

	private void processKey(int i)
	{
		// Maps the slot id to index 0..2, e.g. 361004 % 361003 = 1. When slotToggled is false,
		// every slot is cleared.
		setSlotSelected(i % ID_SEL1, slotToggled);
		updateIcon();
		if (slotToggled)
		{
			// the third slot requests preview index 4, the others map to 1 and 2
			int itemIndex;
			if (i == ID_SEL3)
				itemIndex = 4;
			else
				itemIndex = i % ID_TYPE;
			if (depth == 0)
			{
				if (currentPet != null)
				{
					// Sub-code 21 carries the pet serial; the reply reaches handleEvent case 21.
					PacketList.sendByteIntByte
					(
						1024,
						(byte) 21,
						((ItemData) currentPet).serial,
						(byte) itemIndex
					);
					MainCanvas.startConnectWait(false, true);
					return;
				}
			}
			else
				if ((depth == 1) && (entries != null))
				{
					// Sub-code 32 carries entries[0] instead; the reply reaches handleEvent case
					// 32.
					PacketList.sendByteIntByte
					(
						1024,
						(byte) 32,
						entries[0].getValue(),
						(byte) itemIndex
					);
					MainCanvas.startConnectWait(false, true);
				}
		}
	}

	protected final void onDetach(Widget widget)
	{
		switch (widget.ownerId)
		{
			case ID_ACTION :
				// Sends only while the preview panel is focusable and a pet is loaded.
				if ((infoPanel).isFocusable() && (currentPet != null))
				{
					PacketList.sendByteInt
					(
						1024,
						(byte) 10,
						((ItemData) currentPet).serial
					);
				}
				break;
			case ID_SEL1 :
			case ID_SEL2 :
			case ID_SEL3 :
				if (widget.ownerId == selectedSlot)
				{
					// Pressing the already selected slot flips it. Clearing selectedPetId makes
					// updateIcon fall back to the base icon when the preview is switched off.
					slotToggled = !slotToggled;
					selectedPetId = 0;
				}
				else
				{
					// Pressing a different slot always switches its preview on.
					selectedSlot = widget.ownerId;
					slotToggled = true;
				}
				processKey((widget.ownerId));
				break;

			default :
				break;
		}
	}

	/**
	 * An index outside 0..2, such as -1, clears all slots. Each selected slot gets the cancel
	 * label. Each other slot gets a grade name plus the preview word, and only when the current
	 * depth's data is present.
	 */
	private void setSlotSelected(int index, boolean selected)
	{
		for (int n = 0; n < slotStates.length; n++)
		{
			if (n == index)
				slotStates[n] = selected;
			else
				slotStates[n] = false;
		}

		final StringBuffer sb = new StringBuffer();
		for (int slot = 0; slot < slotStates.length; slot++)
			if (slotStates[slot])
			{
				sb.append("取消");
				sb.append("预览");
				findItem(slot + ID_SEL1).setText(sb.toString());
				sb.setLength(0);
			}
			else if ((depth == 0) && (currentPet != null))
			{
				if (slot == 0)
				{
					// Slots 0, 1 and 2 show grade names 1, 2 and 4. The beast table is used for
					// collectible pets and the item table for others.
					if (currentPet.isCollectible())
						sb.append(GameText.beastGrades[1]);
					else
						sb.append(GameText.itemGrades[1]);
				}
				else if (slot == 1)
				{
					if (currentPet.isCollectible())
						sb.append(GameText.beastGrades[2]);
					else
						sb.append(GameText.itemGrades[2]);
				}
				else if (slot == 2)
				{
					if (currentPet.isCollectible())
						sb.append(GameText.beastGrades[4]);
					else
						sb.append(GameText.itemGrades[4]);
				}
				sb.append("预览");
				findItem(slot + ID_SEL1).setText(sb.toString());
				sb.setLength(0);
			}
			else if ((depth == 1) && (entries != null))
			{
				if (slot == 0)
				{
					// At depth 1 the type flag entries[3] == 1 picks the beast table instead of
					// isCollectible.
					if (entries[3].getValue() == 1)
						sb.append(GameText.beastGrades[1]);
					else
						sb.append(GameText.itemGrades[1]);
				}
				else if (slot == 1)
				{
					if (entries[3].getValue() == 1)
						sb.append(GameText.beastGrades[2]);
					else
						sb.append(GameText.itemGrades[2]);
				}
				else if (slot == 2)
				{
					if (entries[3].getValue() == 1)
						sb.append(GameText.beastGrades[4]);
					else
						sb.append(GameText.itemGrades[4]);
				}
				sb.append("预览");
				findItem(slot + ID_SEL1).setText(sb.toString());
				sb.setLength(0);
			}
	}

	public final void handleEvent(PacketList packet)
	{
		switch (packet.getByteAt(0))
		{

			case 31 :
				descriptionText.reset();
				descriptionText.appendLine(packet.getStringAt(1));
				break;

			case 21 :
			case 32 :
				selectedPetId = packet.getIntAt(1);
				updateIcon();
				break;

			case 20 :
				// look the pet up in the inventory first, then in storage
				final int petId = packet.getIntAt(1);
				EliteCombatant pet = null;
				Vector items = UnitRegistry.getInventory();
				// Only entries whose code passes isMaterial count. If the serial is found nowhere,
				// currentPet becomes null and the pet-specific steps below are skipped.
				for (short i = 0; i < items.size(); i++)
				{
					ItemData tmpPet = (ItemData) items
							.elementAt(i);
					if ((tmpPet.serial == petId) && (ItemData.isMaterial(tmpPet.code)))
					{
						pet = (EliteCombatant) tmpPet;
						break;
					}
				}

				if (pet == null)
				{
					items = UnitRegistry.getStorage();
					for (short i = 0; i < items.size(); i++)
					{
						ItemData tmpPet2 = (ItemData) items
								.elementAt(i);
						if ((tmpPet2.serial == petId) && (ItemData.isMaterial(tmpPet2.code)))
						{
							pet = (EliteCombatant) tmpPet2;
							break;
						}
					}

				}
				// currentPet, petTitle and petDescription must be set before the refresh calls
				// below read them.
				currentPet = pet;
				initStats(packet.getStringAt(2));
				petTitle = packet.getStringAt(3);
				petDescription = packet.getStringAt(4);
				refreshDescription();
				setButtonsEnabled(tabPane.getCursor() == 0);
				initInfo();
				// Resets all slot labels before the third slot is auto-selected.
				setSlotSelected(-1, false);
				initButtons();
				updateIcon();
				selectSlotFromButton();
				break;

			default :
				break;
		}
	}

	private void refreshDescription()
	{
		descriptionText.reset();
		// The attribute tab shows the title; the preview tab sets flag 2 and shows the
		// description.
		if (tabPane.getCursor() == 0)
		{
			descriptionText.clearFlags(2);
			descriptionText.appendLine(petTitle);
		}
		else
		{
			descriptionText.addFlags(2);
			descriptionText.appendLine(petDescription);
		}
	}

	private void initButtons()
	{
		if (currentPet != null)
		{
			// The last digit of the code limits the previewable slots. For example, code 31 gives
			// 1, so only the second and third slots are focusable, and 4 disables all three.
			switch ((((ItemData) currentPet).code % 10))
			{
				case 4 :
					slot1Button.setFocusable(false);
					slot2Button.setFocusable(false);
					slot3Button.setFocusable(false);
					break;
				case 2 :
					slot1Button.setFocusable(false);
					slot2Button.setFocusable(false);
					slot3Button.setFocusable(true);
					break;
				case 1 :
					slot1Button.setFocusable(false);
					slot2Button.setFocusable(true);
					slot3Button.setFocusable(true);
					break;

				default :
					slot1Button.setFocusable(true);
					slot2Button.setFocusable(true);
					slot3Button.setFocusable(true);
					break;
			}
			// Evolution is offered only when the pet's label is non-empty.
			if (currentPet.label.length() > 0)
				evolveButton.setFocusable(true);
			else
				evolveButton.setFocusable(false);
		}
	}

	private void initInfo()
	{
		if (currentPet != null)
		{
			Selector infoLabel = ((Selector) findItem(ID_STAT));
			infoLabel.reset();
			final StringBuffer statsBuffer = new StringBuffer();
			statsBuffer.append("*9");
			statsBuffer.append("形态");
			statsBuffer.append(' ');
			statsBuffer.append(currentPet.getDescription());
			infoLabel.appendLine(statsBuffer.toString());
			statsBuffer.setLength(0);
			infoLabel = ((Selector) findItem(ID_TYPE));
			infoLabel.reset();
			statsBuffer.append("*9");
			statsBuffer.append("品阶");
			statsBuffer.append(' ');
			statsBuffer.append("*2");
			// Fills the grade line after the fixed prefix markers; with no pet loaded, both lines
			// keep their old text.
			statsBuffer.append(currentPet.grade);
			infoLabel.appendLine(statsBuffer.toString());
		}
	}

	private void initStats(String stats)
	{
		// The attribute icon always shows the base form from cost, while the preview icon may show
		// a previewed form.
		if (currentPet != null)
			(iconPanel).badge = GameUi.createBlankGrid(currentPet.cost);
		(statsText).reset();
		(statsText).addTextSplit(stats);
	}

	protected final void setEntries(Value[] entityList)
	{
		entries = entityList;
		// A null array skips the labels, but the icon and slots are still reset and a preview is
		// still requested.
		if (entries != null)
		{
			final Selector statTab = ((Selector) findItem(ID_STAT));
			statTab.reset();
			final StringBuffer statsBuffer = new StringBuffer();
			statsBuffer.append("*9");
			statsBuffer.append("名称：");
			statsBuffer.append(entries[1].toString());
			statTab.appendLine(statsBuffer.toString());
			statsBuffer.setLength(0);
			final Selector typeTab = ((Selector) findItem(ID_TYPE));
			typeTab.reset();
			statsBuffer.append("*9");
			statsBuffer.append("类型");
			statsBuffer.append("：");
			// A type flag of 1 labels the entry as a mount, anything else as flying.
			if (entries[3].getValue() == 1)
				statsBuffer.append("骑乘");
			else
				statsBuffer.append("飞天");
			typeTab.appendLine(statsBuffer.toString());
		}
		updateIcon();
		setSlotSelected(-1, false);
		// At depth 1 this sends a sub-code 32 request for the third slot using entries[0].
		selectSlotFromButton();
	}
}
