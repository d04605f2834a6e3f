/*
 * Shows the hero's bag. On load it binds command ids, takes the bag items from ItemRegistry and
 * splits them into per-type tab lists, with equipped items in a separate list, then refreshes the
 * grid, the capacity label and the money label. Tapping an item opens its action menu, and the
 * chosen action string arrives in acceptInput. That method either sends a 1009 message with a
 * sub-code and the item serial, opens another form, or asks for a confirmation or a number whose
 * answer comes back through onIndexChanged or acceptText.
 */
package unnamed;

import java.util.Vector;

public class BagScreen extends ItemDetail
{
    /**
     * Bag contents from ItemRegistry.getBagItems(); onStart sorts this vector into the tab lists.
     */
    protected Vector items;
    /**
     * Found by id 5004 in onLoaded, so refreshCount only works after onLoaded has run.
     */
    protected Info countLabel;

    protected final void onLoaded() {
        this.setCommandIds(5002, 5003, 5001);
        this.countLabel = (Info) this.findItem(5004);
        this.setTitle("物品背包");
        // items must be set before loadItems, because onStart sorts this vector.
        this.items = ItemRegistry.getBagItems();
        this.loadItems();
    }

    public final void updateInfo() {
        ((Info)this.findItem(5006)).replaceWith(HeroUnit.getInstance()
                .getMoney());
    }

    protected void loadItems() {
        this.onStart();
    }

    /**
     * Rebuilds every tab list from scratch, so calling it again after the bag changes leaves no
     * stale entries.
     */
    public void onStart() {
        final Vector[] itemLists = this.itemLists;
        // Every slot except the last gets a new empty vector; slot 4 is filled from the equipped
        // list below instead.
        for (int i = 0; i < itemLists.length - 1; ++i) {
            itemLists[i] = new Vector<Item>(2);
        }
        ItemRegistry.sortItemsByType(this.items, itemLists[0], itemLists[1], itemLists[2], itemLists[3]);
        itemLists[4] = ItemRegistry.getEquippedItems();
        this.refreshItemsView();
        this.refreshCount();
        this.updateInfo();
    }

    /**
     * Sends sub-code 8, pairing the selected stack's serial with the serial of the item passed in.
     * When nothing is selected, nothing is sent, but true is still returned.
     */
    public final boolean acceptOption(final Item item) {
        final Item selectedItem = this.getSelectedItem();
        if (selectedItem != null) {
            NetMessage.sendShortTwoInts(1009, (short)8, selectedItem.serial, item.serial);
        }
        return true;
    }

    /**
     * Handles prompt 0, the split-count prompt opened by the split action. The count must be
     * strictly below the stack size. With stackCount 5, entering 5 shows a message and returns
     * false to reject the input, while entering 3 sends sub-code 7 with the serial and 3.
     */
    public boolean acceptText(final int n, final String s) {
        switch (n) {
            case 0: {
                final Item selectedItem;
                if ((selectedItem = this.getSelectedItem()) == null) {
                    break;
                }
                final int int1;
                if ((int1 = Integer.parseInt(s)) >= selectedItem.stackCount) {
                    UiManager.getInstance().createTextField(new StringBuffer().append("当前物品可拆分的数量要小于").append(selectedItem.stackCount).toString());
                    return false;
                }
                NetMessage.sendShortTwoInts(1009, (short)7, selectedItem.serial, int1);
                break;
            }
        }
        return true;
    }

    /**
     * Id 0 is also the id given to createSprite for the valuable-item discard confirmation, and
     * this path ends in the same requestFriendInfo call as a plain discard.
     */
    public void onIndexChanged(final int n) {
        switch (n) {
            case 0: {
                final Item selectedItem;
                if ((selectedItem = this.getSelectedItem()) != null) {
                    Network.requestFriendInfo(selectedItem.serial);
                    break;
                }
                break;
            }
        }
    }

    public boolean acceptInput(final String s) {
        final Item selectedItem = this.getSelectedItem();
        if (s.equals("查看")) {
            DialogManager.setBusy(true, false);
            Network.requestPartyInfo(selectedItem.serial);
        }
        else if (s.equals("丢弃")) {
            // Flag 128 blocks discarding outright; flag 4 marks a valuable item that needs a
            // confirmation first.
            if (selectedItem.hasFlag(128)) {
                UiManager.getInstance().createTextField(new StringBuffer().append("此物品不允许").append(s).toString());
            }
            else if (selectedItem.hasFlag(4)) {
                // Builds the confirmation text with the item title in Config.colorMain; the answer
                // comes back through onIndexChanged with id 0.
                final StringBuffer sb = new StringBuffer("*");
                sb.append(Config.colorMain);
                sb.append(selectedItem.title);
                sb.append("*0");
                sb.append("为贵重物品，");
                sb.append("确定丢弃？");
                UiManager.getInstance().createSprite(sb.toString(), 0, this);
            }
            else {
                Network.requestFriendInfo(selectedItem.serial);
            }
        }
        else if (s.equals("装备")) {
            // Only items for which isSellable() is true open form 18, bound to the hero and the
            // storage items.
            if (selectedItem.isSellable()) {
                final ItemEquipForm itemEquipForm = (ItemEquipForm)UiManager.getInstance().getOrCreate(18);
                itemEquipForm.bind(HeroUnit.getInstance(), ItemRegistry.getStorageItems());
                itemEquipForm.refreshItem(selectedItem);
            }
        }
        else if (s.equals("使用")) {
            LoginManager.dispatchItemUse(selectedItem);
        }
        else if (s.equals("激活")) {
            NetMessage.sendShortInt(1009, (short)129, selectedItem.serial);
        }
        else if (s.equals("拆分")) {
            // Splitting adds a stack, so it is refused once the item count reaches the bag limit;
            // the prompt offers 1 as the default count.
            if (ItemRegistry.countItems() >= HeroUnit.getInstance().getBagLimit()) {
                UiManager.getInstance().createTextField("背包已满");
            }
            else {
                UiManager.getInstance().createPlayerSprite("输入要拆分的物品的数量:", 0, this, 4, "拆分", 2, "1");
            }
        }
        else if (s.equals("合并")) {
            // Collects the other bag stacks that can merge with the selected one and hands them to
            // a chooser.
            final Vector<Item> vector = new Vector<Item>();
            final Vector bagItems = ItemRegistry.getBagItems();
            for (int i = 0; i < bagItems.size(); ++i) {
                final Item item;
                // same kind of item, and the selected stack is neither activated nor full
                if ((item = (Item)bagItems.elementAt(i)).code == selectedItem.code && item != selectedItem && item.extraFlags == selectedItem.extraFlags && (!selectedItem.hasExtraFlag(8) && selectedItem.stackCount < selectedItem.maxStack)) {
                    vector.addElement(item);
                }
            }
            UiManager.getInstance().createChatPanel(this, vector);
        }
        else if (s.equals("合成")) {
            NetMessage.sendShortInt(1009, (short)9, selectedItem.serial);
        }
        else if (s.equals("解封")) {
            NetMessage.sendShortInt(1009, (short)76, selectedItem.serial);
        }
        return true;
    }

    public final void refreshCount() {
        this.countLabel.replaceWith(HeroUnit.getCapacity());
    }

    protected void onItemTapped(final Item item) {
        UiManager.getInstance().showOptions(item.getActions(), this);
    }

    /**
     * Moves the grid cursor to the given position, clears the list view and the optional info bar,
     * redraws everything and then switches to tab 1.
     */
    public final void setDepth(final int cursor) {
        this.itemGrid.setCursor(cursor);
        super.listView.reset();
        if (this.infoBar != null) {
            this.infoBar.reset();
        }
        this.refreshAll();
        this.tabs.setActiveTab(1);
    }
}
