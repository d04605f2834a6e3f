/*
 * Runs a three-slot synthesis screen with two modes: level 1 is gem synthesis and level 2 is pet
 * essence synthesis. Tapping an empty slot opens an inventory list filtered by an item code range
 * that depends on the mode. The chosen item comes back through acceptOption into the focused slot.
 * Widget 324010 checks that all three slots are filled with matching values before asking for
 * confirmation, with the mode passed as the node id.
 */
package unnamed;

import java.util.Vector;

public final class SynthesisScreen extends WidgetContainer
{
    private Selector infoBox;
    private Sprite petCost = new Sprite(5820000);
    private Sprite gemCost = new Sprite(250000);
    private ListItem slot1;
    private ListItem slot2;
    private ListItem slot3;
    private ListItem shiftedSlot;

    protected final void onLoaded() {
        // Each slot starts with both placeholder sprites; acceptInput restores petCost when a slot
        // is emptied.
        for(byte i = 0; i < 3; i++) {
            ((ListItem)findItem(324001 + i)).centerIcon = gemCost;
            ((ListItem)findItem(324001 + i)).setIcon(petCost, (byte)0);
        }
        infoBox = (Selector)findItem(324007);
        infoBox.addFlags(2);
        infoBox.initTimers(2000);
        setFocusById(324001);
        // layoutSlots runs here and again inside setLevel(1); the shiftedSlot guard keeps the
        // second call from shifting slot1 twice.
        layoutSlots();
        setLevel(1);
    }

    private void layoutSlots() {
        findItem(324004).setEnabled(false);
        findItem(324005).setEnabled(false);
        findItem(324006).setEnabled(false);
        findItem(324012).setEnabled(false);

        slot1 = (ListItem)findItem(324001);
        slot2 = (ListItem)findItem(324002);
        slot3 = (ListItem)findItem(324003);

        // slot1 moves down by its own height only once per ListItem instance. For example, posY 40
        // and height 20 become 60, and a later call leaves them alone.
        if(shiftedSlot != slot1) {
            slot1.posY = (short)(slot1.posY + slot1.height);
            shiftedSlot = slot1;
        }
        // slot2 and slot3 are placed from slot1 on every call, so repeated calls do not drift.
        // With slot1 at 60 and height 20, both go to 100.
        slot2.posY = (short)(slot1.posY + 2 * slot1.height);
        slot3.posY = (short)(slot1.posY + 2 * slot1.height);
    }

    public final void setLevel(int i) {
        super.setLevel(i);
        switch(i) {
        case 1:
            setTitle("宝石合成");
            layoutSlots();
            break;

        case 2:
            setTitle("宠物精华合成");
            layoutSlots();
            break;
        }
    }

    protected final void onDetach(Widget widget) {
        switch(widget.ownerId) {
        case 324001:
        case 324002:
        case 324003:
            // A slot state of 0 means it is empty, so the item list opens at once. A filled slot
            // gets the option menu instead.
            if(0 == findItem(widget.ownerId).getState()) {
                openItemList();
            }
            else {
                String[] options = {"更换", "查看", "卸下"};
                ComponentFactory.getInstance().showMessage(options, this);
            }
            break;

        case 324010:
            int slot1 = findItem(324001).getState();
            int slot2 = findItem(324002).getState();
            int slot3 = findItem(324003).getState();
            // Empty slots are reported before mismatched ones. States 5, 5 and 7 pass the first
            // test and fail the second.
            if(slot1 == 0 || slot2 == 0 || slot3 == 0) {
                ComponentFactory.getInstance().createTextField("*2请检查所有框内是否全部放入？");
            }
            else if(slot1 != slot2 || slot2 != slot3) {
                ComponentFactory.getInstance().createTextField("*2请检查所有框内材料物品是否一致？");
            }
            else {
                if(depth == 1) {
                    ComponentFactory.getInstance().createNode("是否确认合成？", 1, this);
                }
                else if(depth == 2) {
                    ComponentFactory.getInstance().createNode("是否确认合成？", 2, this);
                }
            }
            break;
        }
    }

    public final boolean acceptInput(String s) {
        int slotId = getFocusedId();

        if(slotId == 324001 || slotId == 324002 || slotId == 324003) {
            ListItem slot = (ListItem)findItem(slotId);
            if(s.equals("查看")) {
                int itemId = slot.value;
                if(itemId != 0) {
                    PacketDispatcher.requestPartyInfo(itemId);
                }
            }
            else if(s.equals("卸下")) {
                slot.clear();
                // After clearing, every slot whose value is 0 gets the placeholder icon again, not
                // only the one just cleared.
                for(byte i = 0; i < 3; i++) {
                    if(((ListItem)findItem(324001 + i)).value == 0) {
                        ((ListItem)findItem(324001 + i)).setIcon(petCost, (byte)0);
                    }
                }
            }
            else if(s.equals("更换")) {
                openItemList();
            }
        }
        return true;
    }

    public final boolean acceptOption(ItemData item) {
        // The item goes into whichever slot has focus; with focus elsewhere it is ignored.
        if(324001 == getFocusedId()) {
            slot1.setItem(item);
        }
        else if(324002 == getFocusedId()) {
            slot2.setItem(item);
        }
        else if(324003 == getFocusedId()) {
            slot3.setItem(item);
        }
        return true;
    }

    private void openItemList() {
        switch(depth) {
        case 1:
            fillCandidates((byte)1);
            break;

        case 2:
            fillCandidates((byte)2);
            break;
        }
    }

    private void fillCandidates(byte mode) {
        Vector items = UnitRegistry.getInventory();
        Vector filtered = new Vector(2);
        // The focused slot's state is compared with item serials, so the item already in that slot
        // is not offered again.
        int currentValue = findItem(getFocusedId()).getState();
        int count = items.size();
        for(int i = 0; i < count; i++) {
            ItemData item = (ItemData)items.elementAt(i);
            // Sellable items are never offered.
            if(item.isSellable()) continue;
            if(currentValue == item.serial) continue;

            boolean accept = true;
            if(mode == 1) {
                // Both ranges are inclusive. A code of 322010005 passes in mode 2 but not in mode
                // 1, since it is above 322006004.
                accept = item.code >= 322000000 && item.code <= 322006004;
            }
            else if(mode == 2) {
                accept = item.code >= 322010001 && item.code <= 322010010;
            }
            if(accept) {
                filtered.addElement(item);
            }
        }
        ComponentFactory.getInstance().createChatPanel(this, filtered);
    }
}
