/*
 * Shows the details of one pet in a two-page panel and keeps its tab buttons, labels and portrait
 * in step with server messages. At depth 0 the pet is a bag or storage record named in a type-20
 * message. At depth 1 it comes from the Value array passed to setAttributes. Both paths end in
 * restoreTabState, which opens the third tab and sends a request through PacketList; type-21 and
 * type-32 messages then set selectedPetId, which refreshPortrait prefers over the pet's own value.
 * The attribute list's cursor chooses which controls are enabled and which text the description
 * shows.
 */
package unnamed;

import java.util.Vector;

public final class PetInfoPanel extends ContainerPanel
{
    /**
     * Nonzero value from a type-21 or type-32 message; refreshPortrait uses it ahead of the pet's
     * own value, and clicking the open tab again resets it to 0.
     */
    private int selectedPetId = 0;
    /**
     * True while selectedTab is checked; clicking the same tab again flips it.
     */
    private boolean tabOpen = false;
    /**
     * One flag per tab button, at index id - 361003; after setTabChecked at most one is true.
     */
    private boolean[] tabStates = new boolean[3];
    /**
     * Id of the last tab clicked or restored; it keeps its value when tabOpen turns false.
     */
    private int selectedTab;
    private ScrollList infoText;
    /**
     * Depth-1 data: [0] is sent as the request key, [1] is the name, [2] is the portrait value,
     * and [3] equal to 1 picks beastGrades and the first type string.
     */
    private Value[] attributes;
    /**
     * Texts from a type-20 message; descriptionLabel shows shapeText at list cursor 0 and
     * gradeText at any other cursor.
     */
    private String shapeText;
    private String gradeText;
    private ItemGridView attributeList;
    private ButtonWidget portraitImage;
    /**
     * Set only by a type-20 message, and null when its serial matches no material record in bag or
     * storage.
     */
    private ItemRecord currentPet;
    private ButtonWidget petImage;
    private ScrollList descriptionLabel;
    private ButtonWidget tabStatus;
    private ButtonWidget tabSkill;
    private ButtonWidget tabBasic;
    private ButtonWidget evolveButton;

    /**
     * Binds every child by fixed id; the other methods use these fields without null checks, so
     * this must run before them.
     */
    protected final void onLoaded()
    {
        this.attributeList = (ItemGridView)this.findItem(361009);
        this.attributeList.addFlag(8388624);
        String[] tabNames = { "\u5c5e\u6027", "\u9884\u89c8" };
        this.attributeList.setItems(tabNames);
        // Cells split the width evenly: with two names and a width of 200, each cell is 100 wide.
        this.attributeList.setCellSize(this.attributeList.width / tabNames.length, this.attributeList.height);
        this.attributeList.fillMarkers();
        for (int i = 0; i < this.attributeList.getItemCount(); ++i) {
            this.putChild(i + 10, this.attributeList);
        }
        this.infoText = (ScrollList)this.findItem(361010);
        this.infoText.initTimers(2000);
        this.portraitImage = (ButtonWidget)this.findItem(361011);
        this.portraitImage.addFlag(10);
        this.petImage = (ButtonWidget)this.findItem(361006);
        this.petImage.addFlag(10);
        this.tabStatus = (ButtonWidget)this.findItem(361003);
        ((Widget)this.tabStatus).color = GameConfig.palette[9];
        this.tabSkill = (ButtonWidget)this.findItem(361004);
        ((Widget)this.tabSkill).color = GameConfig.palette[9];
        this.tabBasic = (ButtonWidget)this.findItem(361005);
        ((Widget)this.tabBasic).color = GameConfig.palette[9];
        (this.evolveButton = (ButtonWidget)this.findItem(361007)).setText("\u8fdb\u5316");
        ((Widget)this.evolveButton).color = GameConfig.palette[9];
        this.descriptionLabel = (ScrollList)this.findItem(361008);
    }

    /**
     * Always opens tabBasic whatever tab was chosen before, so a newly loaded pet starts in mode 4
     * and, when its data is present, sends the request for it.
     */
    private void restoreTabState() {
        final int selectedTab = this.tabBasic.id;
        this.selectedTab = selectedTab;
        this.tabOpen = true;
        this.handleKeyEvent(selectedTab);
    }

    public final void setDepth(final int depth) {
        super.setDepth(depth);
        // At depth 1 the list is disabled and the controls are set as a nonzero cursor would set
        // them, with focus on tabStatus.
        if (depth == 1) {
            this.attributeList.setEnabled(false);
            this.setControlsEnabled(false);
            this.focusById(361003);
            this.descriptionLabel.addFlag(2);
            this.setTitle("\u56fe\u9274\u57fa\u672c\u4fe1\u606f");
        }
        // Runs at every depth, after super.setDepth has stored the new depth.
        this.descriptionLabel.initTimers(2000);
    }

    /**
     * With true (cursor 0) it enables the portrait and info text and disables the pet image, the
     * three tabs and both label lists; false does the reverse. The evolve button follows the tabs
     * at depth 0, follows the portrait at depth 1 and is untouched at other depths.
     */
    private void setControlsEnabled(final boolean enabled) {
        this.portraitImage.setEnabled(enabled);
        this.infoText.setEnabled(enabled);
        this.petImage.setEnabled(!enabled);
        this.tabStatus.setEnabled(!enabled);
        this.tabSkill.setEnabled(!enabled);
        this.tabBasic.setEnabled(!enabled);
        if (this.depth == 0) {
            this.evolveButton.setEnabled(!enabled);
        }
        else if (this.depth == 1) {
            this.evolveButton.setEnabled(enabled);
        }
        this.findItem(361001).setEnabled(!enabled);
        this.findItem(361002).setEnabled(!enabled);
    }

    /**
     * Example: with selectedPetId 0, depth 0 and a cost of 57 this calls createBlankGrid(57). If
     * neither source exists for the depth, the marker is set to null.
     */
    private void refreshPortrait() {
        Pet blankGrid = null;
        if (this.selectedPetId == 0) {
            if (this.depth == 0 && this.currentPet != null) {
                blankGrid = GameUi.createBlankGrid(this.currentPet.cost);
            }
            else if (this.depth == 1 && this.attributes != null) {
                blankGrid = GameUi.createBlankGrid(this.attributes[2].getValue());
            }
        }
        else {
            blankGrid = GameUi.createBlankGrid(this.selectedPetId);
        }
        this.petImage.marker = blankGrid;
    }

    protected final void onBlur(final Widget component) {
        // Only leaving the attribute list matters: its cursor then picks the enabled controls and
        // the description text.
        if (component.id == 361009) {
            this.setControlsEnabled(this.attributeList.getCursor() == 0);
            this.updateDescriptionText();
        }
    }

    /**
     * Takes a tab id, not a key: 361004 gives tabStates index 1 and mode 2. Labels and portrait
     * are updated every time, but a request goes out only while the tab is open and the data for
     * the depth exists, and each send is followed by GameView.setBusy(false, true).
     */
    private void handleKeyEvent(final int keyCode) {
        // keyCode % 361003 gives 0, 1 or 2 for the three tab ids.
        this.setTabChecked(keyCode % 361003, this.tabOpen);
        this.refreshPortrait();
        if (this.tabOpen) {
            // tab ids 361003/361004/361005 map to modes 1/2/4
            byte tabMode;
            if (keyCode == 361005) {
                tabMode = 4;
            }
            else {
                tabMode = (byte)(keyCode % 361002);
            }
            if (this.depth == 0) {
                if (this.currentPet != null) {
                    PacketList.sendByteIntByte(1024, (byte)21, this.currentPet.serial, tabMode);
                    GameView.setBusy(false, true);
                }
            }
            else if (this.depth == 1 && this.attributes != null) {
                PacketList.sendByteIntByte(1024, (byte)32, this.attributes[0].getValue(), tabMode);
                GameView.setBusy(false, true);
            }
        }
    }

    protected final void onDetach(final Widget component) {
        switch (component.id) {
            case 361003:
            case 361004:
            case 361005: {
                // Clicking the selected tab toggles it, and the reset of selectedPetId makes the
                // portrait fall back to the pet's own value; a different tab becomes selected and
                // open.
                if (component.id == this.selectedTab) {
                    this.tabOpen = !this.tabOpen;
                    this.selectedPetId = 0;
                }
                else {
                    this.selectedTab = component.id;
                    this.tabOpen = true;
                }
                this.handleKeyEvent(component.id);
                break;
            }
            case 361007: {
                // The evolve request needs a visible pet image and a loaded pet, and sends the
                // pet's serial under sub-code 10.
                if (this.petImage.isVisible() && this.currentPet != null) {
                    PacketList.sendByteInt(1024, (byte)10, this.currentPet.serial);
                    break;
                }
                break;
            }
        }
    }

    /**
     * An index outside 0..2, such as -1, unchecks every tab. At depth 0 unchecked labels read
     * currentPet, and at depth 1 they read attributes[3]; while those are null the labels are left.
     */
    private void setTabChecked(final int tabIndex, final boolean checked) {
        for (int i = 0; i < this.tabStates.length; ++i) {
            if (i == tabIndex) {
                this.tabStates[i] = checked;
            }
            else {
                this.tabStates[i] = false;
            }
        }
        // One buffer serves all three labels and is emptied after each one.
        final StringBuffer sb = new StringBuffer();
        for (int j = 0; j < this.tabStates.length; ++j) {
            // A checked tab shows the fixed pair of strings; an unchecked one builds its label
            // from a grades table.
            if (this.tabStates[j]) {
                sb.append("\u53d6\u6d88");
                sb.append("\u9884\u89c8");
                this.findItem(j + 361003).setText(sb.toString());
                sb.setLength(0);
            }
            else if (this.depth == 0 && this.currentPet != null) {
                // Tabs 0, 1 and 2 take table entries 1, 2 and 4, the same numbers as the modes
                // handleKeyEvent sends for them.
                if (j == 0) {
                    // beastGrades is used when the pet is collectible, itemGrades otherwise.
                    if (this.currentPet.isCollectible()) {
                        sb.append(GameTables.beastGrades[1]);
                    }
                    else {
                        sb.append(GameTables.itemGrades[1]);
                    }
                }
                else if (j == 1) {
                    if (this.currentPet.isCollectible()) {
                        sb.append(GameTables.beastGrades[2]);
                    }
                    else {
                        sb.append(GameTables.itemGrades[2]);
                    }
                }
                else if (j == 2) {
                    if (this.currentPet.isCollectible()) {
                        sb.append(GameTables.beastGrades[4]);
                    }
                    else {
                        sb.append(GameTables.itemGrades[4]);
                    }
                }
                sb.append("\u9884\u89c8");
                this.findItem(j + 361003).setText(sb.toString());
                sb.setLength(0);
            }
            else if (this.depth == 1 && this.attributes != null) {
                if (j == 0) {
                    // At depth 1, attributes[3] equal to 1 picks beastGrades, any other value
                    // itemGrades.
                    if (this.attributes[3].getValue() == 1) {
                        sb.append(GameTables.beastGrades[1]);
                    }
                    else {
                        sb.append(GameTables.itemGrades[1]);
                    }
                }
                else if (j == 1) {
                    if (this.attributes[3].getValue() == 1) {
                        sb.append(GameTables.beastGrades[2]);
                    }
                    else {
                        sb.append(GameTables.itemGrades[2]);
                    }
                }
                else if (j == 2) {
                    if (this.attributes[3].getValue() == 1) {
                        sb.append(GameTables.beastGrades[4]);
                    }
                    else {
                        sb.append(GameTables.itemGrades[4]);
                    }
                }
                sb.append("\u9884\u89c8");
                this.findItem(j + 361003).setText(sb.toString());
                sb.setLength(0);
            }
        }
    }

    public final void onEvent(final PacketList packet) {
        // The first byte selects the message: 20 loads a pet, 21 and 32 set the portrait id, 31
        // replaces the description, and any other value is ignored.
        switch (packet.getByteAt(0)) {
            case 20: {
                final int intAt = packet.getIntAt(1);
                ItemRecord currentPet = null;
                final Vector bagItems = ItemRegistry.getBagItems();
                // Bag is searched before storage; the first record whose serial matches and whose
                // code passes isMaterial wins, and it is cast to ItemRecord.
                for (short i = 0; i < bagItems.size(); ++i) {
                    final ItemData itemData = (ItemData)bagItems.elementAt(i);
                    if (itemData.serial == intAt && ItemData.isMaterial(itemData.code)) {
                        currentPet = (ItemRecord)itemData;
                        break;
                    }
                }
                if (currentPet == null) {
                    final Vector storageItems = ItemRegistry.getStorageItems();
                    for (short j = 0; j < storageItems.size(); ++j) {
                        final ItemData itemData2 = (ItemData)storageItems.elementAt(j);
                        if (itemData2.serial == intAt && ItemData.isMaterial(itemData2.code)) {
                            currentPet = (ItemRecord)itemData2;
                            break;
                        }
                    }
                }
                // Assigned even when null, so an unknown serial drops the previous pet; the label
                // lists, tab visibility and evolve button then keep their old state.
                this.currentPet = currentPet;
                final String stringAt = packet.getStringAt(2);
                if (this.currentPet != null) {
                    this.portraitImage.marker = GameUi.createBlankGrid(this.currentPet.cost);
                }
                this.infoText.reset();
                this.infoText.addTextSplit(stringAt);
                this.shapeText = packet.getStringAt(3);
                this.gradeText = packet.getStringAt(4);
                this.updateDescriptionText();
                // Re-applies the cursor's control choice so that a new pet keeps the page the user
                // is on.
                this.setControlsEnabled(this.attributeList.getCursor() == 0);
                if (this.currentPet != null) {
                    ScrollList scrollList = (ScrollList)this.findItem(361001);
                    scrollList.reset();
                    final StringBuffer sb = new StringBuffer();
                    sb.append("*9");
                    sb.append("\u5f62\u6001");
                    sb.append(' ');
                    sb.append(this.currentPet.getDescription());
                    scrollList.addLine(sb.toString());
                    sb.setLength(0);
                    scrollList = (ScrollList)this.findItem(361002);
                    scrollList.reset();
                    sb.append("*9");
                    sb.append("\u54c1\u9636");
                    sb.append(' ');
                    sb.append("*2");
                    sb.append(this.currentPet.kind2);
                    scrollList.addLine(sb.toString());
                }
                // Index -1 unchecks all tabs, so every label is rebuilt from the new pet before
                // restoreTabState checks one.
                this.setTabChecked(-1, false);
                if (this.currentPet != null) {
                    // The last decimal digit hides tabs from the left: a code of 1232 ends in 2,
                    // so only tabBasic stays visible, and a final 4 hides all three.
                    switch (this.currentPet.code % 10) {
                        case 1: {
                            this.tabStatus.setVisible(false);
                            this.tabSkill.setVisible(true);
                            this.tabBasic.setVisible(true);
                            break;
                        }
                        case 2: {
                            this.tabStatus.setVisible(false);
                            this.tabSkill.setVisible(false);
                            this.tabBasic.setVisible(true);
                            break;
                        }
                        case 4: {
                            this.tabStatus.setVisible(false);
                            this.tabSkill.setVisible(false);
                            this.tabBasic.setVisible(false);
                            break;
                        }
                        default: {
                            this.tabStatus.setVisible(true);
                            this.tabSkill.setVisible(true);
                            this.tabBasic.setVisible(true);
                            break;
                        }
                    }
                    // The evolve button is shown only for a nonempty label.
                    if (this.currentPet.label.length() > 0) {
                        this.evolveButton.setVisible(true);
                    }
                    else {
                        this.evolveButton.setVisible(false);
                    }
                }
                this.refreshPortrait();
                // Runs last so that its request uses the pet loaded just above.
                this.restoreTabState();
                break;
            }
            case 32:
            case 21: {
                // These are the sub-codes handleKeyEvent sends at depths 0 and 1; a value of 0
                // leaves the portrait on the pet's own value.
                this.selectedPetId = packet.getIntAt(1);
                this.refreshPortrait();
                break;
            }
            case 31: {
                // This text lasts until updateDescriptionText next runs, on a blur of the list or
                // on a new type-20 message.
                this.descriptionLabel.reset();
                this.descriptionLabel.addLine(packet.getStringAt(1));
            }
            default: {}
        }
    }

    /**
     * Before any type-20 message arrives, both texts are still null.
     */
    private void updateDescriptionText() {
        this.descriptionLabel.reset();
        if (this.attributeList.getCursor() == 0) {
            this.descriptionLabel.removeFlag(2);
            this.descriptionLabel.addLine(this.shapeText);
        }
        else {
            this.descriptionLabel.addFlag(2);
            this.descriptionLabel.addLine(this.gradeText);
        }
    }

    /**
     * Entry point for depth 1; a non-null array needs at least four entries. With a null array the
     * labels are skipped, and at depth 1 the calls below then send nothing because handleKeyEvent
     * needs attributes.
     */
    protected final void setAttributes(final Value[] array) {
        this.attributes = array;
        if (this.attributes != null) {
            ScrollList scrollList = (ScrollList)this.findItem(361001);
            scrollList.reset();
            final StringBuffer sb = new StringBuffer();
            sb.append("*9");
            sb.append("\u540d\u79f0\uff1a");
            sb.append(this.attributes[1].toString());
            scrollList.addLine(sb.toString());
            sb.setLength(0);
            scrollList = (ScrollList)this.findItem(361002);
            scrollList.reset();
            sb.append("*9");
            sb.append("\u7c7b\u578b");
            sb.append("\uff1a");
            // A value of 1 picks the first of the two fixed type strings, and any other value
            // picks the second.
            if (this.attributes[3].getValue() == 1) {
                sb.append("\u9a91\u4e58");
            }
            else {
                sb.append("\u98de\u5929");
            }
            scrollList.addLine(sb.toString());
        }
        this.refreshPortrait();
        // Unchecks all tabs so their labels follow the new attributes before restoreTabState opens
        // tabBasic.
        this.setTabChecked(-1, false);
        this.restoreTabState();
    }
}
