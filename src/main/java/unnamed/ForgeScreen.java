/*
 * Lists forgeable equipment fetched page by page with message 1084, shows details of the selected
 * entry, and opens a craft screen or a view request when the player picks an option. setLevel
 * splits its argument into a forge id and a level, sets the title and requests the first page.
 * handleEvent case 0 appends records not seen before to equipList and the list, and case 1 caches
 * an id-to-material-name pair in materialList. A change of selection clears the detail label and
 * arms refreshTimer, so refreshDetails runs from onBeforeShow once the timer expires. When no name
 * is cached for the selection, refreshDetails asks the server for one, and the reply runs it
 * again.
 */
package unnamed;

import java.util.Vector;

public final class ForgeScreen extends WidgetContainer {
    private Selector infoLabel;
    private Selector forgeButton;
    private Vector equipList = new Vector();
    private Vector materialList = new Vector();
    private Selector detailLabel;
    private Timeout refreshTimer = new Timeout();
    private Scroller scrollState;
    private int forgeLevel = 0;

    /**
     * scrollState is the list's scroller, and its page count and page size go into every page
     * request.
     */
    protected final void onLoaded() {
        this.infoLabel = (Selector) findItem(356002);
        this.infoLabel.initTimers(2000);
        this.forgeButton = (Selector) findItem(356003);
        this.detailLabel = (Selector) findItem(356004);
        this.forgeButton.addFlags(2);
        this.detailLabel.addFlags(10);
        this.detailLabel.initTimers(2000);
        this.scrollState = this.forgeButton.getScroll();
    }

    protected final void onRemove(Widget widget) {
        // Requests another page when nothing is loaded yet, or when scrollState.containsIndex
        // accepts the loaded count.
        if (widget.ownerId == 356003 && (this.equipList.size() == 0 ? true : this.scrollState.containsIndex(this.equipList.size()))) {
            sendForgeRequest();
        }
    }

    /**
     * Returns null when the selection points past the loaded records.
     */
    private Value[] getSelectedEquip() {
        int selected = this.forgeButton.getSelected();
        if (selected >= this.equipList.size()) {
            return null;
        }
        return (Value[]) this.equipList.elementAt(selected);
    }

    /**
     * The option strings come from the menu built in onItemSelect. A selected record is assumed to
     * exist, and the method always reports the input as handled.
     */
    @Override
    public final boolean acceptInput(String str) {
        Value[] selectedEquip = getSelectedEquip();
        if (str.equals("查看")) {
            int id = selectedEquip[0].getValue();
            PacketList.getInstance();
            // Subcommand 4 with the record id requests the item view.
            PacketList.sendByteInt(1084, (byte) 4, id);
        } else if (str.equals("打造")) {
            int id2 = selectedEquip[0].getValue();
            int level = selectedEquip[1].getValue();
            // Builds the craft screen's recipe from record fields 0, 1, 2 and 4 to 9, shows it in
            // the result slot, and then asks for subcommand 2.
            CraftScreen craftScreen = (CraftScreen) ComponentFactory.getInstance().getOrCreate(355);
            craftScreen.recipe = UnitRegistry.createUnit(id2, level);
            craftScreen.recipe.price = selectedEquip[2].getValue();
            craftScreen.recipe.title = selectedEquip[4].toString();
            craftScreen.recipe.requiredLevel = (byte) selectedEquip[5].getValue();
            craftScreen.recipe.maxStack = (byte) selectedEquip[6].getValue();
            ((ItemData) craftScreen.recipe).flags = (byte) selectedEquip[7].getValue();
            craftScreen.recipe.iconId = (short) selectedEquip[8].getValue();
            craftScreen.recipe.statusFlags = (short) selectedEquip[9].getValue();
            craftScreen.resultSlot.setItem(craftScreen.recipe);
            int id3 = selectedEquip[0].getValue();
            PacketList.getInstance();
            PacketList.sendByteInt(1084, (byte) 2, id3);
            MainCanvas.startConnectWait(true, false);
        }
        return true;
    }

    /**
     * Builds the text from field 8 and the subtype of field 1, then a space, the rank symbol and,
     * when z is true, field 3, and ends with the name in field 4.
     */
    private static String formatEquip(Value[] argArr, boolean z) {
        StringBuffer stringBuffer = new StringBuffer(TextFormat.format(0, argArr[8].getValue(), ItemData.getSubType(argArr[1].getValue()), 0));
        stringBuffer.append(' ');
        stringBuffer.append(Equipment.getRankSymbol(argArr[1].getValue()));
        if (z) {
            stringBuffer.append(argArr[3].toString());
        }
        stringBuffer.append(argArr[4].toString());
        return stringBuffer.toString();
    }

    @Override
    public final void handleEvent(PacketList netMessage) {
        switch (netMessage.getByteAt(0)) {
            case 0:
                int currentId = netMessage.getNumberAt(1);
                if (IsoMap.getInstance().getCurrentId() != currentId) {
                    IsoMap.getInstance().setCurrentId(currentId);
                }
                short shortAt = netMessage.getShortAt(2);
                byte byteAt = netMessage.getByteAt(3);
                // Stops when the total (field 2) or the record count (field 3) is zero, or when at
                // least the total is already loaded.
                if (shortAt == 0 || byteAt == 0 || this.equipList.size() >= shortAt) {
                    return;
                }
                // Records are split evenly after the first four values. For example, 22 values
                // with 2 records give 9 fields each, starting at 4 and 13.
                int recordSize = (netMessage.items.size() - 4) / byteAt;
                for (byte b = 0; b < byteAt; b = (byte) (b + 1)) {
                    Value[] spriteArray2 = GameUtils.sliceValues(recordSize, (recordSize * b) + 4, netMessage);
                    int value = spriteArray2[0].getValue();
                    int size = this.equipList.size();
                    boolean z = false;
                    // Skips records whose id (field 0) is already present, so a repeated page
                    // reply does not duplicate rows.
                    for (int i = 0; i < size; i++) {
                        if (value == ((Value[]) this.equipList.elementAt(i))[0].getValue()) {
                            z = true;
                            break;
                        }
                    }
                    if (!z) {
                        this.equipList.addElement(spriteArray2);
                        Value[] argArr = spriteArray2;
                        ForgeScreen forgeScreen = this;
                        this.forgeButton.appendLine(formatEquip(argArr, true));
                        // The right-hand column of the new row shows field 2.
                        forgeScreen.forgeButton.setLastItemText(String.valueOf(argArr[2].getValue()));
                    }
                }
                this.scrollState.limit = shortAt;
                // Arms a short delay so the details are rebuilt on the next onBeforeShow.
                this.refreshTimer.restart(1);
                return;
            case 1:
                // Only the first two slots are filled, with the id and the material name.
                // findMaterialName reads exactly these.
                Value[] argArr2 = new Value[netMessage.items.size() - 1];
                argArr2[0] = netMessage.getValueAt(1);
                argArr2[1] = netMessage.getValueAt(2);
                this.materialList.addElement(argArr2);
                refreshDetails();
                return;
            default:
                return;
        }
    }

    private void sendForgeRequest() {
        ByteValue byteValue = new ByteValue((byte) 0);
        IntValue intValue = new IntValue(this.forgeLevel);
        // The request carries subcommand 0, forgeLevel, the depth, the page count and the page
        // size.
        PacketList.sendItems5(1084, byteValue, intValue, new ShortValue((short) getDepth()), new ShortValue((short) this.scrollState.getPageCount()), new ByteValue(this.scrollState.pageSize));
        MainCanvas.startConnectWait(true, false);
    }

    public final void onEnter() {
        this.infoLabel.reset();
        StringBuffer stringBuffer = new StringBuffer("*9");
        stringBuffer.append("银");
        stringBuffer.append(":*0");
        stringBuffer.append(GameState.player.getAttribute((byte) 50));
        this.infoLabel.appendLine(stringBuffer.toString());
        ((Selector) findItem(356001)).replaceWithText(Player.getBagCountText());
    }

    public final void setLevel(int i) {
        onEnter();
        // For example, 12003 gives forgeLevel 12 and a level of 3 for the superclass.
        this.forgeLevel = i / 1000;
        super.setLevel(i % 1000);
        Tower propById = IsoMap.getInstance().getPropById(this.forgeLevel);
        if (propById != null) {
            StringBuffer stringBuffer = new StringBuffer(propById.getName());
            stringBuffer.append('(');
            stringBuffer.append("打造装备");
            stringBuffer.append(')');
            setTitle(stringBuffer.toString());
        } else {
            setTitle("打造装备");
        }
        sendForgeRequest();
    }

    protected final void onItemSelect(Widget widget) {
        if (this.forgeButton == widget && getSelectedEquip() != null) {
            ComponentFactory.getInstance().showMessage(new String[]{"打造", "查看"}, this);
        }
    }

    @Override
    public final void onBeforeShow() {
        // Rebuilds the details only after the delay armed in handleEvent or onBlur has run out.
        if (this.refreshTimer.isExpired()) {
            this.refreshTimer.startTime = 0L;
            refreshDetails();
        }
    }

    protected final void onBlur(Widget widget) {
        if (this.forgeButton == widget) {
            // Clears the details at once while the selection moves, and delays the rebuild by 200.
            this.detailLabel.reset();
            this.refreshTimer.restart(200);
        }
    }

    private void refreshDetails() {
        String str;
        Value[] selectedEquip = getSelectedEquip();
        this.detailLabel.reset();
        if (selectedEquip == null) {
            return;
        }
        int value = selectedEquip[1].getValue();
        StringBuffer stringBuffer = new StringBuffer();
        Selector scrollList = this.detailLabel;
        Value[] argArr = selectedEquip;
        StringBuffer stringBuffer2 = new StringBuffer();
        stringBuffer2.append(formatEquip(argArr, false));
        stringBuffer2.append(' ');
        stringBuffer2.append("*");
        // Uses typeNone when field 9 is 1 and the player is active, or 2 and not active. This is
        // the same test the requirement lines below apply; any other case gets indexRed.
        if ((argArr[9].getValue() == 1 && Player.getInstance().isActive()) || (argArr[9].getValue() == 2 && !Player.getInstance().isActive())) {
            stringBuffer2.append(GameConfig.typeNone);
        } else {
            stringBuffer2.append(GameConfig.indexRed);
        }
        int value2 = argArr[1].getValue();
        // Picks the type name from digits of field 1. For example, 305060000 gives
        // weaponTypes[(305060000/100000)%100] = [50] for category 10, otherwise
        // equipmentSlots[30].
        stringBuffer2.append(ItemData.matchesCategory((byte) 10, value2) ? GameText.weaponTypes[(value2 / 100000) % 100] : GameText.equipmentSlots[(value2 / 10000000) % 100]);
        scrollList.appendLine(stringBuffer2.toString());
        if (ItemData.getSubType(value) > 0) {
            stringBuffer.setLength(0);
            stringBuffer.append("品质:");
            String[] str2;
            int i = value;
            int subType = ItemData.getSubType(value);
            // Uses beastGrades for materials whose digits (/100000)%100 equal 4, otherwise
            // itemGrades. The index is capped at the last grade, so subtype 9 with 6 grades uses
            // index 5.
            if (ItemData.isMaterial(i) && ((i / 100000) % 100) == 4) {
                str2 = GameText.beastGrades;
            } else {
                str2 = GameText.itemGrades;
            }
            stringBuffer.append(Equipment.prefixWithLevel(Math.min(str2.length - 1, subType), str2[Math.min(str2.length - 1, subType)]));
            this.detailLabel.appendLine(stringBuffer.toString());
        }
        int value3 = selectedEquip[9].getValue();
        ForgeScreen forgeScreen2 = this;
        StringBuffer stringBuffer3 = null;
        if (value3 > 0) {
            // The buffer exists only for positive values, and only the values 1 and 2 write to it.
            stringBuffer3 = new StringBuffer();
        }
        if (value3 == 1) {
            stringBuffer3.append("性别需求:");
            if (Player.getInstance().isActive()) {
                stringBuffer3.append("*");
                stringBuffer3.append(GameConfig.typeNone);
            }
            stringBuffer3.append("男");
            forgeScreen2.detailLabel.appendLine(stringBuffer3.toString());
        } else if (value3 == 2) {
            stringBuffer3.append("性别需求:");
            if (!Player.getInstance().isActive()) {
                stringBuffer3.append("*");
                stringBuffer3.append(GameConfig.typeNone);
            }
            stringBuffer3.append("女");
            forgeScreen2.detailLabel.appendLine(stringBuffer3.toString());
        }
        int value4 = selectedEquip[5].getValue();
        int level = Player.getInstance().getLevel();
        if (value4 <= 0) {
            str = null;
        } else {
            StringBuffer stringBuffer4 = new StringBuffer();
            stringBuffer4.append("等级需要:");
            // The requirement is marked with typeNone when it exceeds the player's level.
            if (value4 > level) {
                stringBuffer4.append("*");
                stringBuffer4.append(GameConfig.typeNone);
            }
            stringBuffer4.append(value4);
            str = stringBuffer4.toString();
        }
        if (str != null) {
            // The level line is centred when a quality line was added above it, and appended
            // plainly otherwise.
            if (ItemData.getSubType(value) > 0) {
                this.detailLabel.addTextCentered(str);
            } else {
                this.detailLabel.appendLine(str);
            }
        }
        String materialName = findMaterialName(selectedEquip[0].getValue());
        if (materialName == null) {
            int id2 = selectedEquip[0].getValue();
            // Asks for the material name with subcommand 1. The case-1 reply caches it and calls
            // refreshDetails again.
            PacketList.sendByteInt(1084, (byte) 1, id2);
            return;
        }
        this.detailLabel.addTextSplit(materialName);
    }

    private String findMaterialName(int id) {
        for (int i = 0; i < this.materialList.size(); i++) {
            Value[] argArr = (Value[]) this.materialList.elementAt(i);
            if (argArr[0].getValue() == id) {
                return argArr[1].toString();
            }
        }
        return null;
    }
}
