/*
 * Shows the player's bag as five item lists and turns menu choices on the selected item into
 * requests or dialogs. onLoaded keeps the inventory vector from UnitRegistry, and onEnter rebuilds
 * four lists from it by type plus a fifth holding the equipped items, then refreshes the count and
 * silver labels. onItemSelected shows the item's action labels, and acceptInput acts on the chosen
 * label. Split, discard and merge open dialogs with this window as the owner, and validateText,
 * acceptOption and onIndexChanged send the matching item requests using the selected item's
 * serial.
 */
package unnamed;

import java.util.Vector;

public class BagWindow extends ItemDetail {

    /**
     * Inventory vector from UnitRegistry.getInventory(), set in onLoaded; onEnter sorts it into
     * the per-type lists each time.
     */
    protected Vector items;
    protected Selector countView;

    protected final void onLoaded() {
        setupLists(5002, 5003, 5001);
        this.countView = (Selector) findItem(5004);
        setTitle("物品背包");
        // Must be assigned before loadItems(), because onEnter sorts this.items.
        this.items = UnitRegistry.getInventory();
        loadItems();
    }

    public final void refreshCapacity() {
        ((Selector) findItem(5006)).replaceWithText(Player.getInstance().getSilverText());
    }

    /**
     * Overridable hook; here it just runs the full rebuild in onEnter.
     */
    protected void loadItems() {
        onEnter();
    }

    public void onEnter() {
        Vector[] g = this.itemLists;
        // Stops at length - 1 so the last list is not given a fresh vector; it is replaced by the
        // equipped list below. This assumes itemLists has at least five slots: with five, indices
        // 0 to 3 are recreated.
        for (int i = 0; i < g.length - 1; i++) {
            g[i] = new Vector(2);
        }
        // Fresh vectors are created on every call, so entering again re-sorts the items without
        // adding duplicates to old lists.
        UnitRegistry.sortByType(this.items, g[0], g[1], g[2], g[3]);
        g[4] = UnitRegistry.getEquipped();
        reloadItems();
        refreshCount();
        refreshCapacity();
    }

    /**
     * Sends the selected item's serial together with the target's serial. Nothing is sent when no
     * item is selected, and it returns true either way.
     */
    public final boolean acceptOption(ItemData target) {
        ItemData item = getSelectedItem();
        if (item != null) {
            PacketList.sendShortTwoInts(1009, (short) 8, item.serial, target.serial);
        }
        return true;
    }

    @Override
    public boolean validateText(int mode, String value) {
        int quantity;
        switch (mode) {
            case 0: {
                ItemData item;
                if ((item = getSelectedItem()) == null) {
                    break;
                }
                // The split amount must be strictly below the stack count. With stackCount 5, an
                // input of 4 is sent and 5 shows the message and returns false.
                if ((quantity = Integer.parseInt(value)) >= item.stackCount) {
                    ComponentFactory.getInstance().createTextField("当前物品可拆分的数量要小于" + item.stackCount);
                    return false;
                }
                PacketList.sendShortTwoInts(1009, (short) 7, item.serial, quantity);
                break;
            }
        }
        return true;
    }

    /**
     * Button 0 sends the same request as the plain discard branch of acceptInput, for the selected
     * item.
     */
    public void onIndexChanged(int btn) {
        switch (btn) {
            case 0: {
                ItemData slot = getSelectedItem();
                if (slot != null) {
                    PacketDispatcher.sendRequestB(slot.serial);
                }
                break;
            }
        }
    }

    public boolean acceptInput(String action) {
        ItemData slot = getSelectedItem();
        // The action string is matched against fixed labels. A label that matches none does
        // nothing but still returns true.
        if (action.equals("查看")) {
            MainCanvas.startConnectWait(true, false);
            PacketDispatcher.requestPartyInfo(slot.serial);
        } else if (action.equals("丢弃")) {
            // Flag 128 is tested before flag 4, so an item with both flags gets the refusal text,
            // not the confirmation.
            if (slot.hasFlag(128)) {
                ComponentFactory.getInstance().createTextField("此物品不允许" + action);
            } else if (slot.hasFlag(4)) {
                // Wraps the title in "*" + highlightCode ... "*0" markup so the name stands out in
                // the confirmation dialog.
                StringBuffer node = new StringBuffer("*");
                node.append(GameConfig.highlightCode);
                node.append(slot.title);
                node.append("*0");
                node.append("为贵重物品，");
                node.append("确定丢弃？");
                ComponentFactory.getInstance().createNode(node.toString(), 0, this);
            } else {
                PacketDispatcher.sendRequestB(slot.serial);
            }
        } else if (action.equals("装备")) {
            if (slot.isSellable()) {
                EquipScreen ew = (EquipScreen) ComponentFactory.getInstance().getOrCreate(18);
                ew.setRole(Player.getInstance(), UnitRegistry.getStorage());
                ew.equipItem(slot);
            }
        } else if (action.equals("使用")) {
            GameUi.dispatchItemUse(slot);
        } else if (action.equals("激活")) {
            PacketList.sendShortInt(1009, (short) 129, slot.serial);
        } else if (action.equals("拆分")) {
            // Splitting is refused when the item count is already at or above the player's bag
            // limit.
            if (UnitRegistry.getCount() >= Player.getInstance().getDisplayBagLimit()) {
                ComponentFactory.getInstance().createTextField("背包已满");
            } else {
                ComponentFactory.getInstance().createNodeWithText("输入要拆分的物品的数量:", 0, this, 4, "拆分", 2, "1");
            }
        } else if (action.equals("合并")) {
            Vector vs = new Vector();
            Vector items = UnitRegistry.getInventory();
            for (int i = 0; i < items.size(); i++) {
                ItemData item = (ItemData) items.elementAt(i);
                // A candidate needs the same code and extraFlags and must be a different object.
                // The two checks below test the selected slot, not the candidate, so either every
                // match is added or none is. For example, with slot stackCount 3, maxStack 5 and
                // no extra flag 8, every match is added.
                if ((item).code == slot.code && item != slot && item.extraFlags == slot.extraFlags) {
                    if (!slot.hasExtraFlag(8)) {
                        if ((slot).stackCount < (slot).maxStack) {
                            vs.addElement(item);
                        }
                    }
                }
            }
            // The panel opens even when vs is empty.
            ComponentFactory.getInstance().createChatPanel(this, vs);
        } else if (action.equals("合成")) {
            PacketList.sendShortInt(1009, (short) 9, slot.serial);
        } else if (action.equals("解封")) {
            PacketList.sendShortInt(1009, (short) 76, slot.serial);
        }
        return true;
    }

    public final void refreshCount() {
        this.countView.replaceWithText(Player.getBagCountText());
    }

    protected void onItemSelected(ItemData item) {
        ComponentFactory.getInstance().showMessageList(item.getActions(), this);
    }

    /**
     * Restores the cursor to previousIndex, clears both list views, refills the primary list and
     * restarts the timer.
     */
    public final void setLevel(int previousIndex) {
        this.grid.setCursor(previousIndex);
        this.listView.reset();
        if (this.secondaryList != null) {
            this.secondaryList.reset();
        }
        fillPrimaryList();
        timer.restart(1);
    }
}
