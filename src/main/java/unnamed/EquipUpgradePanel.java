/*
 * Drives an equipment upgrade screen with two modes chosen by depth. At depth 0 an equipment slot
 * and eight extra slots are filled, and the filled slots' states are submitted together. At depth
 * 1 the equipment is paired with one material: placing the material asks the server for a preview,
 * handleEvent shows the reply, and submitting sends both serials. onDetach turns slot taps into
 * pickers or a replace/view/remove menu. acceptOption stores the picked item and acceptInput
 * applies the menu answer; both keep the equipped and pendingItem fields in step with the slots.
 */
package unnamed;

import java.util.Vector;

public final class EquipUpgradePanel extends WidgetContainer {

    /**
     * Equipment placed in slot 103026. It is excluded from its own candidate list and restricts
     * which materials the picker offers.
     */
    private Equipment equipped;
    /**
     * Material placed in slot 103031. It is cleared whenever the equipment changes or an upgrade
     * is submitted, so a material never outlives the item it was chosen for.
     */
    private ItemData pendingItem;
    private ListItem equipSlot;
    private ListItem materialSlot;
    private Selector infoPanel;

    public final void onHelp() {
        // Help text exists only for depth 1; depth 0 shows nothing.
        switch (getDepth()) {
            case 0:
                return;
            case 1:
                ComponentFactory.getInstance().showChat("*5【装备五行进阶】_*51.*0灵珠可以进阶30级（包括）以下装备；圣珠所有装备都可以进阶。_*52.*0 装备有先天属性，对应属性珠子进阶的成功率越高。_*53.*3金珠子*0可以增加装备的力量属性；*3木珠子*0可以增加装备的耐力属性；*3水珠子*0可以增加装备的敏捷属性；*3火珠子*0可以增加装备的智力属性；*3土珠子*0可以增加装备的精神属性。_*54.*0 进阶成功后天属性加1，失败后天属性减1。_*55.*0 如果装备后天属性低于15，使用*3精致圣珠*0进阶，成功率100%；如果装备后天属性低于30，使用*3完美圣珠*0进阶，成功率100%。");
                break;
        }
    }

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

    public final void setLevel(int level) {
        super.setLevel(level);
        switch (level) {
            case 0:
                setTitle("锻造品质");
                // Depth 0 has no material, so its slot is disabled; depth 1 instead disables the
                // eight extra slots.
                findItem(103031).setEnabled(false);
                return;
            case 1:
                setTitle("装备锻造");
                for (int slot = 0; slot < 8; slot++) {
                    findItem(slot + 103101).setEnabled(false);
                }
                break;
        }
    }

    private void showCandidates() {
        // Stays 0 at any other depth, which lets every usable item through without a further
        // check.
        int filter = 0;
        switch (depth) {
            case 0:
                filter = 1;
                break;
            case 1:
                filter = 3;
                break;
        }
        Vector bag = UnitRegistry.getInventory();
        Vector storage = UnitRegistry.getStorage();
        Vector candidates = new Vector(2);
        Vector all = new Vector(2);
        // Storage items are copied first, so they appear ahead of bag items in the picker.
        for (int k = 0; k < storage.size(); k++) {
            all.addElement(storage.elementAt(k));
        }

        for (int l = 0; l < bag.size(); l++) {
            all.addElement(bag.elementAt(l));
        }

        int count = all.size();
        for (int n = 0; n < count; n++) {
            ItemData item;
            // Every usable item other than the current equipment is cast to Equipment. Depth 0
            // then keeps only items passing isBasicEquippable; depth 1 keeps only items for which
            // isFullyUpgraded is true.
            if ((item = (ItemData) all.elementAt(n)).isUsable() && item != equipped) {
                Equipment equipment = (Equipment) item;
                switch (filter) {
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
                candidates.addElement(item);
            }
        }

        ComponentFactory.getInstance().createChatPanel(this, candidates);
    }

    private void chooseUpgradeItems() {
        switch (depth) {
            case 0:
                showPicker((byte) 2);
                break;
        }
    }

    private void chooseMaterials() {
        // Materials are only chosen at depth 1, and only after equipment is placed, because the
        // picker filters them against the equipment.
        switch (depth) {
            case 0:
                return;
            case 1:
                if (equipSlot.value == 0) {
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
                // At depth 1 a reset keeps the equipment and drops only the material and its
                // preview; at depth 0 it empties the eight extra slots.
                materialSlot.clear();
                refreshPreview(null);
                pendingItem = null;
                break;
        }
    }

    // true when one of the eight upgrade slots already holds this value
    private boolean holdsSlotValue(int value) {
        // Checks slot ids 103101 through 103108.
        for (int slot = 0; slot < 8; slot++) {
            if (((ListItem) findItem(slot + 103101)).value == value) {
                return true;
            }
        }

        return false;
    }

    private void showPicker(byte mode) {
        Vector bag = UnitRegistry.getInventory();
        Vector candidates = new Vector(2);
        int size = bag.size();
        for (int n = 0; n < size; n++) {
            ItemData item;
            // Only items for which isSellable is false are offered. Mode 2 takes group 1 items,
            // and mode 4 takes group 2 items that the current equipment accepts.
            if (!(item = (ItemData) bag.elementAt(n)).isSellable()) {
                switch (mode) {
                    case 2:
                        if (!item.isInGroup((byte) 1)) {
                            continue;
                        }
                        break;
                    case 4:
                        if (!item.isInGroup((byte) 2)) {
                            continue;
                        }
                        if (equipped != null && !equipped.isUpgradable(item)) {
                            continue;
                        }
                        break;
                }
                switch (depth) {
                    case 0:
                        // At depth 0 an item already sitting in any extra slot is skipped, so one
                        // item cannot fill two slots.
                        if (holdsSlotValue(item.serial)) {
                            continue;
                        }
                        break;
                    case 1:
                        if (item == pendingItem) {
                            continue;
                        }
                        break;
                }
                candidates.addElement(item);
            }
        }

        ComponentFactory.getInstance().createChatPanel(this, candidates);
    }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 103026:
                if (equipSlot.value == 0) {
                    showCandidates();
                    return;
                } else {
                    ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
                    return;
                }
            case 103027:
                int equipSerial;
                // Submitting needs the equipment slot to hold a value, and at depth 1 the material
                // slot as well.
                if ((equipSerial = equipSlot.value) == 0) {
                    ComponentFactory.getInstance().createTextField("请先放入物品");
                    break;
                }
                int materialSerial;
                // A missing material blocks submission only outside depth 0, since depth 0 has no
                // material.
                if ((materialSerial = materialSlot.value) == 0 && getDepth() != 0) {
                    ComponentFactory.getInstance().createTextField("请放入材料");
                    break;
                }
                switch (getDepth()) {
                    case 0:
                        Vector list = new Vector();
                        for (int i = 0; i < 8; i++) {
                            int state;
                            // Only slots with a nonzero state are sent; for example, if three of
                            // the eight are set, the count byte is 3, followed by three IntValues.
                            if ((state = findItem(i + 103101).getState()) != 0) {
                                list.addElement(new IntValue(state));
                            }
                        }

                        Value values[] = new Value[list.size()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = (Value) list.elementAt(i);
                        }

                        if (values != null && 0 != values.length) {
                            PacketList.sendItemsWithList(1009, new ShortValue((short) 102), new IntValue(equipSerial), new ByteValue((byte) values.length), values);
                            // Slots are cleared only after a send; with no filled slot nothing is
                            // sent and the slots stay as they are.
                            clearSlots();
                            return;
                        }
                        break;
                    case 1:
                        PacketList.sendShortTwoInts(1009, (short) 101, equipSerial, materialSerial);
                        // The equipment stays in place after a depth 1 submission so another
                        // material can be tried on it.
                        materialSlot.clear();
                        pendingItem = null;
                        break;
                }
                return;
            case 103028:
                resetUpgrade();
                return;
            case 103031:
                if (materialSlot.value == 0) {
                    chooseMaterials();
                    return;
                } else {
                    ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
                    return;
                }
        }
        // Tapping any extra slot opens the picker when it is empty, or the replace/view/remove
        // menu when it holds an item.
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

    public final boolean acceptInput(String option) {
        int focused;
        if ((focused = getFocusedId()) == 103026) {
            if (option.equals("查看")) {
                int serial;
                if ((serial = equipSlot.value) != 0) {
                    PacketDispatcher.requestPartyInfo(serial);
                }
            } else if (option.equals("卸下")) {
                // Removing the equipment also removes the material and preview, since both only
                // make sense for that equipment.
                equipSlot.clear();
                equipped = null;
                materialSlot.clear();
                pendingItem = null;
                refreshPreview(null);
            } else if (option.equals("更换")) {
                showCandidates();
            }
        } else if (focused == 103031) {
            if (option.equals("查看")) {
                int serial;
                if ((serial = materialSlot.value) != 0) {
                    PacketDispatcher.requestPartyInfo(serial);
                }
            } else if (option.equals("卸下")) {
                materialSlot.clear();
                pendingItem = null;
                refreshPreview(null);
            } else if (option.equals("更换")) {
                chooseMaterials();
            }
        } else if (option.equals("查看")) {
            int serial;
            if ((serial = ((ListItem) findItem(focused)).value) != 0) {
                PacketDispatcher.requestPartyInfo(serial);
            }
        } else if (option.equals("卸下")) {
            ((ListItem) findItem(focused)).clear();
        } else if (option.equals("更换")) {
            chooseUpgradeItems();
        }
        return true;
    }

    private void clearSlots() {
        for (int i = 0; i < 8; i++) {
            ((ListItem) findItem(i + 103101)).clear();
        }

    }

    private void refreshPreview(ItemData item) {
        infoPanel.reset();
        // With no equipment or no item the panel is only emptied; at depth 0 it then shows the
        // equipment's bonus plus one, for example 3 when getBonus returns 2.
        if (equipped == null || item == null) {
            return;
        }
        switch (depth) {
            case 0:
                infoPanel.replaceWithText(new StringValue("一定几率使品质提升到", equipped.getBonus() + 1).toString());
                break;
        }
    }

    public final boolean acceptOption(ItemData item) {
        int focused = getFocusedId();
        if (103026 == focused) {
            // The equipment slot accepts only items for which isSellable is true; other picks
            // leave the slot and fields unchanged.
            if (item.isSellable()) {
                ((ListItem) getFocused()).setItem(item);
                equipped = (Equipment) item;
                materialSlot.clear();
                pendingItem = null;
                refreshPreview(null);
            }
        } else if (103031 == focused) {
            // The preview request is sent only when equipment is present; its reply arrives in
            // handleEvent.
            pendingItem = item;
            ((ListItem) getFocused()).setItem(item);
            if (pendingItem != null && equipped != null) {
                PacketList.sendShortTwoInts(1009, (short) 109, equipped.serial, pendingItem.serial);
            }
        } else if (focused >= 103101 && focused <= 103109) {
            ((ListItem) getFocused()).setItem(item);
            refreshPreview(item);
        }
        return true;
    }

    public final void handleEvent(PacketList packet) {
        switch (packet.getShortAt(0)) {
            // Reply to the preview request: the server's text replaces the panel contents.
            case 109:
                infoPanel.reset();
                infoPanel.addTextSplit(packet.getStringAt(1));
                break;
        }
    }
}
