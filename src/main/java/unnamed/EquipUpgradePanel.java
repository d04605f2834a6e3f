package unnamed;

import java.util.Vector;

/**
 * Two modes chosen by depth. At depth 0, one equipment is combined with whatever fills the eight
 * slots 103101..103108. At depth 1, one equipment is paired with one material in slot 103031.
 */
public final class EquipUpgradePanel extends WidgetContainer {

    private Equipment equipped;
    private ItemData pendingItem;
    private ListItem equipSlot;
    private ListItem materialSlot;
    private Selector infoPanel;

    /**
     * Only depth 1 has help text. Depth 0 shows nothing.
     */
    public final void onHelp() {
        switch (getDepth()) {
            case 0:
                return;
            case 1:
                ComponentFactory.getInstance().showChat("*5【装备五行进阶】_*51.*0灵珠可以进阶30级（包括）以下装备；圣珠所有装备都可以进阶。_*52.*0 装备有先天属性，对应属性珠子进阶的成功率越高。_*53.*3金珠子*0可以增加装备的力量属性；*3木珠子*0可以增加装备的耐力属性；*3水珠子*0可以增加装备的敏捷属性；*3火珠子*0可以增加装备的智力属性；*3土珠子*0可以增加装备的精神属性。_*54.*0 进阶成功后天属性加1，失败后天属性减1。_*55.*0 如果装备后天属性低于15，使用*3精致圣珠*0进阶，成功率100%；如果装备后天属性低于30，使用*3完美圣珠*0进阶，成功率100%。");
                break;
        }
    }

    /**
     * Looks up every widget field by id. The handlers below dereference these fields without null
     * checks, so this must run first.
     */
    protected final void onLoaded() {
        this.equipSlot = (ListItem) findItem(103026);
        equipSlot.centerIcon = new Sprite(250000);
        this.materialSlot = (ListItem) findItem(103031);
        materialSlot.centerIcon = new Sprite(250000);
        infoPanel = (Selector) findItem(103004);
        infoPanel.addFlags(2);
        infoPanel.initTimers(2000);
        initHelpButton();
    }

    /**
     * Each mode disables the widgets of the other mode. Depth 0 turns off the material slot, and
     * depth 1 turns off the eight upgrade slots.
     */
    public final void setLevel(int i) {
        super.setLevel(i);
        switch (i) {
            case 0:
                setTitle("锻造品质");
                findItem(103031).setEnabled(false);
                return;
            case 1:
                setTitle("装备锻造");
                for (int i1 = 0; i1 < 8; i1++) {
                    findItem(i1 + 103101).setEnabled(false);
                }
                break;
        }
    }

    /**
     * Lists usable items from storage first, then from the bag, and leaves out the equipment
     * already placed. Depth 0 keeps only basic-equippable items, and depth 1 keeps only fully
     * upgraded ones. Any other depth applies neither filter.
     */
    private void showCandidates() {
        int i = 0;
        switch (depth) {
            case 0:
                i = 1;
                break;
            case 1:
                i = 3;
                break;
        }
        int j = i;
        EquipUpgradePanel equipupgradepanel = this;
        Vector vector = UnitRegistry.getInventory();
        Vector vector1 = UnitRegistry.getStorage();
        Vector vector2 = new Vector(2);
        Vector vector3 = new Vector(2);
        for (int k = 0; k < vector1.size(); k++) {
            vector3.addElement(vector1.elementAt(k));
        }

        for (int l = 0; l < vector.size(); l++) {
            vector3.addElement(vector.elementAt(l));
        }

        int i1 = vector3.size();
        for (int j1 = 0; j1 < i1; j1++) {
            ItemData itemdata;
            if ((itemdata = (ItemData) vector3.elementAt(j1)).isUsable() && itemdata != equipupgradepanel.equipped) {
                // The cast assumes every usable item is an Equipment. Any other usable item makes
                // this throw ClassCastException.
                Equipment equipment = (Equipment) itemdata;
                switch (j) {
                    case 1:
                        if (!equipment.isBasicEquippable()) {
                            continue;
                        }
                        break;
                    case 3:
                        if (equipment.isFullyUpgraded()) {
                            break;
                        }
                        continue;
                }
                vector2.addElement(itemdata);
            }
        }

        ComponentFactory.getInstance().createChatPanel(equipupgradepanel, vector2);
    }

    /**
     * Upgrade slots are only filled at depth 0. At depth 1 this does nothing.
     */
    private void chooseUpgradeItems() {
        switch (depth) {
            case 0:
                showPicker((byte) 2);
                break;
        }
    }

    private void chooseMaterials() {
        switch (depth) {
            case 0:
                return;
            case 1:
                ListItem buttonwidget;
                // A material is only offered once equipment is in place, because the picker
                // filters materials against the placed equipment.
                if ((buttonwidget = equipSlot).value == 0) {
                    ComponentFactory.getInstance().createTextField("请先放入物品");
                    return;
                } else {
                    showPicker((byte) 4);
                    break;
                }
        }
    }

    private void resetUpgrade() {
        switch (depth) {
            case 0:
                clearSlots();
                return;
            case 1:
                materialSlot.clear();
                refreshPreview(null);
                pendingItem = null;
                break;
        }
    }

    // true when one of the eight upgrade slots already holds this value
    private boolean scrollDown(int i) {
        for (int j = 0; j < 8; j++) {
            ListItem buttonwidget;
            ListItem buttonwidget1;
            if (((buttonwidget1 = buttonwidget = (ListItem) findItem(j + 103101)).value == i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Offers only bag items that are not sellable. Mode 2 takes group 1 items. Mode 4 takes group
     * 2 items that the placed equipment accepts, and with no equipment placed the group test alone
     * decides.
     */
    private void showPicker(byte byte0) {
        Vector vector = UnitRegistry.getInventory();
        Vector vector1 = new Vector(2);
        int i = vector.size();
        for (int j = 0; j < i; j++) {
            ItemData itemdata;
            if (!(itemdata = (ItemData) vector.elementAt(j)).isSellable()) {
                switch (byte0) {
                    case 2:
                        if (!itemdata.isInGroup((byte) 1)) {
                            continue;
                        }
                        break;
                    case 4:
                        if (!itemdata.isInGroup((byte) 2)) {
                            continue;
                        }
                        if (equipped != null && !equipped.isUpgradable(itemdata)) {
                            continue;
                        }
                        break;
                }
                // Skips items already chosen. At depth 0 that means a serial already sitting in
                // one of the eight slots, so the same item is not placed twice. At depth 1 it
                // means the current pending material.
                switch (depth) {
                    case 0:
                        if (scrollDown(itemdata.serial)) {
                            continue;
                        }
                        break;
                    case 1:
                        if (itemdata == pendingItem) {
                            continue;
                        }
                        break;
                }
                vector1.addElement(itemdata);
            }
        }

        ComponentFactory.getInstance().createChatPanel(this, vector1);
    }

    /**
     * Empty slots open a picker, and filled slots open the change/view/remove menu answered in
     * acceptInput. Id 103027 submits and 103028 resets.
     */
    protected final void onDetach(Widget widget) {
        Widget widget1;
        switch ((widget1 = widget).ownerId) {
            case 103026:
                ListItem buttonwidget;
                if ((buttonwidget = equipSlot).value == 0) {
                    showCandidates();
                    return;
                } else {
                    ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
                    return;
                }
            case 103027:
                EquipUpgradePanel equipupgradepanel = this;
                int j;
                // Submitting needs the equipment slot to hold a value, and at depth 1 the material
                // slot as well.
                if ((j = (buttonwidget = equipSlot).value) == 0) {
                    ComponentFactory.getInstance().createTextField("请先放入物品");
                    break;
                }
                int k;
                if ((k = (buttonwidget = equipupgradepanel.materialSlot).value) == 0 && equipupgradepanel.getDepth() != 0) {
                    ComponentFactory.getInstance().createTextField("请放入材料");
                    break;
                }
                switch (equipupgradepanel.getDepth()) {
                    case 0:
                        WidgetContainer containerpanel1;
                        Vector vector = new Vector();
                        // Gathers the nonzero slot values in slot order. Empty slots are dropped,
                        // so the count byte sent below is at most 8.
                        for (int i = 0; i < 8; i++) {
                            int run;
                            if ((run = (containerpanel1 = equipupgradepanel).findItem(i + 103101).getState()) != 0) {
                                vector.addElement(new IntValue(run));
                            }
                        }

                        Value avalue[] = new Value[vector.size()];
                        for (int i = 0; i < avalue.length; i++) {
                            avalue[i] = (Value) vector.elementAt(i);
                        }

                        Value avalue1[];
                        // Nothing is sent and the slots stay filled when every upgrade slot is
                        // empty.
                        if ((avalue1 = avalue) != null && 0 != avalue1.length) {
                            PacketList.sendItemsWithList(1009, new ShortValue((short) 102), new IntValue(j), new ByteValue((byte) avalue1.length), avalue1);
                            equipupgradepanel.clearSlots();
                            return;
                        }
                        break;
                    case 1:
                        PacketList.sendShortTwoInts(1009, (short) 101, j, k);
                        // Only the material is cleared, so the same equipment stays in place for
                        // another attempt.
                        equipupgradepanel.materialSlot.clear();
                        equipupgradepanel.pendingItem = null;
                        break;
                }
                return;
            case 103028:
                resetUpgrade();
                return;
            case 103031:
                if ((buttonwidget = materialSlot).value == 0) {
                    chooseMaterials();
                    return;
                } else {
                    ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
                    return;
                }
        }
        // Ids in this range are treated as upgrade slots.
        if (widget.ownerId >= 103101 && widget.ownerId <= 103109) {
            if (((ListItem) widget).value == 0) {
                chooseUpgradeItems();
                return;
            } else {
                ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Dispatches on the focused widget. Any focus other than the equipment or material slot is
     * taken to be an upgrade slot.
     */
    public final boolean acceptInput(String s) {
        int i;
        if ((i = getFocusedId()) == 103026) {
            if (s.equals("查看")) {
                ListItem buttonwidget;
                int j;
                if ((j = (buttonwidget = equipSlot).value) != 0) {
                    PacketDispatcher.requestPartyInfo(j);
                }
            } else if (s.equals("卸下")) {
                // Removing the equipment also drops the material and the preview, because the
                // material was chosen against that equipment.
                equipSlot.clear();
                equipped = null;
                materialSlot.clear();
                pendingItem = null;
                refreshPreview(null);
            } else if (s.equals("更换")) {
                showCandidates();
            }
        } else if (i == 103031) {
            if (s.equals("查看")) {
                ListItem buttonwidget1;
                int k;
                if ((k = (buttonwidget1 = materialSlot).value) != 0) {
                    PacketDispatcher.requestPartyInfo(k);
                }
            } else if (s.equals("卸下")) {
                materialSlot.clear();
                pendingItem = null;
                refreshPreview(null);
            } else if (s.equals("更换")) {
                chooseMaterials();
            }
        } else if (s.equals("查看")) {
            ListItem buttonwidget2;
            int l;
            if ((l = ((buttonwidget2 = (ListItem) findItem(i)).value)) != 0) {
                PacketDispatcher.requestPartyInfo(l);
            }
        } else if (s.equals("卸下")) {
            ((ListItem) findItem(i)).clear();
        } else if (s.equals("更换")) {
            chooseUpgradeItems();
        }
        return true;
    }

    private void clearSlots() {
        for (int i = 0; i < 8; i++) {
            ListItem buttonwidget;
            (buttonwidget = (ListItem) findItem(i + 103101)).clear();
        }

    }

    /**
     * Always clears the panel first, and stops there unless both equipment and an item are
     * present. Depth 0 shows the next quality level locally, e.g. bonus 3 gives 4. Depth 1 text
     * arrives later through onEvent.
     */
    private void refreshPreview(ItemData itemdata) {
        infoPanel.reset();
        if (equipped == null || itemdata == null) {
            return;
        }
        Object obj = null;
        switch (depth) {
            case 0:
                StringValue stringvalue = new StringValue("一定几率使品质提升到", equipped.getBonus() + 1);
                infoPanel.replaceWithText(stringvalue.toString());
                break;
        }
    }

    /**
     * The equipment slot ignores items that are not sellable. Choosing new equipment discards any
     * material picked for the old one.
     */
    public final boolean acceptOption(ItemData itemdata) {
        int i = getFocusedId();
        if (103026 == i) {
            if (itemdata.isSellable()) {
                ListItem buttonwidget;
                (buttonwidget = (ListItem) getFocused()).setItem(itemdata);
                equipped = (Equipment) itemdata;
                materialSlot.clear();
                pendingItem = null;
                refreshPreview(null);
            }
        } else if (103031 == i) {
            // Once both equipment and material are known, this asks for a preview with subcode
            // 109. The reply is shown by onEvent.
            pendingItem = itemdata;
            ListItem buttonwidget2;
            (buttonwidget2 = (ListItem) getFocused()).setItem(itemdata);
            if (pendingItem != null && equipped != null) {
                PacketList.sendShortTwoInts(1009, (short) 109, equipped.serial, pendingItem.serial);
            }
        } else if (i >= 103101 && i <= 103109) {
            ListItem buttonwidget1;
            (buttonwidget1 = (ListItem) getFocused()).setItem(itemdata);
            refreshPreview(itemdata);
        }
        return true;
    }

    /**
     * A subcode 109 reply replaces the info panel text with the preview sent back.
     */
    public final void handleEvent(PacketList j) {
        switch (j.getShortAt(0)) {
            case 109:
                infoPanel.reset();
                infoPanel.addTextSplit(j.getStringAt(1));
                break;
        }
    }
}
