/*
 * Item picker built on BagWindow that another form opens through setup to choose items for
 * storing, trading, selling, gifting or listing. Single picks go back through parent.acceptOption
 * and close the picker. When the caller passes a selectedItems vector, taps toggle items in and
 * out of it up to maxCount, and onBack hands the whole vector to parent.confirmVector. Action
 * strings from the option menu arrive in acceptInput, which checks category and flag rules before
 * it sends a packet or asks for a confirmation or a price. Those answers return through
 * onIndexChanged and validateText.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends BagWindow {
    /**
     * A positive value sets the number of grid slots and keeps the grid. Zero or less hides the
     * grid and count views in setup, and onEnter then lists all items itself.
     */
    private byte mode;
    /**
     * When non-null, tapping an unselected item shows this option list instead of selecting it.
     */
    private String[] options;
    /**
     * Supplied by the caller and filled in place. Null means single-pick mode, where a tap
     * confirms the item at once.
     */
    private Vector selectedItems;
    /**
     * Upper bound for the pick vector. A value of 0 also blocks the store and listing actions with
     * a full message.
     */
    private int maxCount;
    /**
     * Equipment that refreshSelection compares the selected item against; null turns the
     * comparison off.
     */
    private Equipment baseItem;
    /**
     * Makes fillPrimaryList show each item's sell price beside its name.
     */
    private boolean sellMode;
    private String fullMessage;
    /**
     * Message id that hasMore sends with pendingArg when the list is empty. Only values above 0
     * enable it and the blinking hint in paint.
     */
    int pendingCommand = -1;
    byte pendingArg;
    /**
     * Start of the current 800 ms blink cycle used by paint.
     */
    private long lastBlink = System.currentTimeMillis();

    /**
     * Does nothing on purpose; the list is supplied by setup.
     */
    protected final void loadItems() {
    }

    /**
     * The superclass handler runs first for every id. Id 11 answers the valuable-item sell
     * confirmation and sends the sell request. Id 12 answers the valuable-item gift confirmation
     * and selects the item.
     */
    public final void onIndexChanged(final int index) {
        super.onIndexChanged(index);
        switch (index) {
            case 11: {
                sendItemInfo(this.getSelectedItem());
                return;
            }
            case 12: {
                this.selectItem(this.getSelectedItem());
            }
        }
    }

    /**
     * Empty text is rejected before parsing, and returning false rejects the input. For prompt 10
     * the count must be in 1..stackCount. With a stack of 5, both 0 and 6 are refused, while 3
     * calls confirmItem with 3.
     */
    public final boolean validateText(final int promptId, final String s) {
        if (10 == promptId) {
            if (s.length() == 0) {
                return false;
            }
            final int count = Integer.parseInt(s);
            final ItemData selectedItem;
            if ((selectedItem = this.getSelectedItem()) == null) {
                return true;
            }
            if (count <= 0 || count > selectedItem.stackCount) {
                ComponentFactory.getInstance().createTextField("输入的个数大于物品数量,请重新输入");
                return false;
            }
            this.confirmItem(selectedItem, count);
        }
        else if (13 == promptId || 14 == promptId) {
            if (s.length() == 0) {
                return false;
            }
            final int price = Integer.parseInt(s);
            if (price <= 0) {
                ComponentFactory.getInstance().createTextField("输入的价格必须大于0");
                return false;
            }
            final ItemData selectedItem;
            // Stackable items are listed as the whole stack, and other items as a count of 1.
            final short count = (short)((selectedItem = this.getSelectedItem()).isStackable() ? selectedItem.stackCount : 1);
            // Prompt 13 comes from 寄售 and sends message 1138 with the map's selected id. Prompt 14
            // comes from 摆摊 and sends message 1731. Both carry the serial and the price.
            if (13 == promptId) {
                PacketList.sendItems6(1138, new ByteValue((byte)9), new IntValue(selectedItem.serial), new ByteValue((byte)1), new IntValue(IsoMap.getInstance().getSelectedId()), new ByteValue((byte)count), new IntValue(price));
            }
            else if (14 == promptId) {
                PacketList.sendByteTwoIntsByte(1731, (byte)5, selectedItem.serial, price, (byte)0);
            }
        }
        return true;
    }

    /**
     * A tap first removes an item that is already picked. Otherwise a given option list decides
     * the action, and without one the tap goes straight to selectItem.
     */
    protected final void onItemSelected(final ItemData item) {
        if (this.removeSelected(item)) {
            this.listView.activateSelected();
            this.updateSelectionHint();
        }
        else if (this.options != null) {
            ComponentFactory.getInstance().showMessage(this.options, this);
        }
        else {
            this.selectItem(item);
        }
    }

    /**
     * Sends item operation 2 with the id selected on IsoMap. Used both for plain sells and for
     * confirmed valuable sells.
     */
    private static void sendItemInfo(final ItemData item) {
        PacketDispatcher.sendItemOp((byte)2, IsoMap.getInstance().getSelectedId(), item.serial, (short)1);
    }

    public final boolean acceptInput(final String s) {
        // The superclass sees every string first; this override then acts only when an item is
        // selected.
        super.acceptInput(s);
        final ItemData selectedItem;
        if ((selectedItem = this.getSelectedItem()) == null) {
            return true;
        }
        // Storing is refused for category 51 and flag 2, and a maxCount of 0 reports storage full.
        // At depth 1 it sends sub-code 47; at other depths it sends sub-code 29 with the map id.
        if (s.equals("存放")) {
            if (51 == selectedItem.category) {
                ComponentFactory.getInstance().createTextField(new StringBuffer().append("任务物品不允许").append(s).toString());
                return true;
            }
            if (selectedItem.hasFlag(2)) {
                ComponentFactory.getInstance().createTextField("该物品不允许存放仓库");
            }
            else if (this.maxCount == 0) {
                ComponentFactory.getInstance().createTextField("仓库已满");
            }
            else if (this.getDepth() == 1) {
                PacketList.sendShortInt(1009, (short)47, selectedItem.serial);
            }
            else {
                PacketList.sendShortTwoInts(1009, (short)29, selectedItem.serial, IsoMap.getInstance().getSelectedId());
            }
        }
        else if (!s.equals("交易") && !s.equals("卖出") && !s.equals("赠送") && !s.equals("寄售") && !s.equals("摆摊")) {
            if (s.equals("使用物品:")) {
                GameUi.dispatchItemUse(selectedItem);
            }
        }
        else {
            // Shared checks run in this order, and the first match wins: category 51, extra flag
            // 1, extra flag 4 unless selling, flag 32 unless selling, then extra flag 8. So an
            // item with extra flag 4 can still be sold, but one with extra flag 8 cannot.
            if (51 == selectedItem.category) {
                ComponentFactory.getInstance().createTextField(new StringBuffer().append("任务物品不允许").append(s).toString());
                return true;
            }
            if (selectedItem.hasExtraFlag(1)) {
                ComponentFactory.getInstance().createTextField(new StringBuffer().append("此物品为赠品,不允许").append(s).toString());
                return true;
            }
            if (selectedItem.hasExtraFlag(4) && !s.equals("卖出")) {
                ComponentFactory.getInstance().createTextField(new StringBuffer().append("绑定中，不允许").append(s).toString());
                return true;
            }
            if (!s.equals("卖出") && selectedItem.hasFlag(32)) {
                ComponentFactory.getInstance().createTextField(new StringBuffer().append("此物品不允许").append(s).toString());
                return true;
            }
            if (selectedItem.hasExtraFlag(8)) {
                ComponentFactory.getInstance().createTextField(new StringBuffer().append("已激活的物品不可").append(s).toString());
                return true;
            }
            if (s.equals("交易")) {
                this.selectItem(selectedItem);
            }
            else if (s.equals("卖出")) {
                // Flag 1 blocks selling outright. Flag 4 asks for confirmation and shows the sell
                // price, with the answer coming through onIndexChanged id 11. Other items are sold
                // at once.
                if (selectedItem.hasFlag(1)) {
                    ComponentFactory.getInstance().createTextField("该物品不允许卖出");
                }
                else if (selectedItem.hasFlag(4)) {
                    final StringBuffer sb = new StringBuffer("*");
                    sb.append(GameConfig.highlightCode);
                    sb.append(selectedItem.title);
                    sb.append("*0");
                    sb.append("为贵重物品，");
                    sb.append("确定卖出？");
                    sb.append(' ');
                    sb.append("卖出价格:");
                    sb.append("*");
                    sb.append(GameConfig.trendUp);
                    sb.append(selectedItem.getSellPrice());
                    ComponentFactory.getInstance().createNode(sb.toString(), 11, this);
                }
                else {
                    sendItemInfo(selectedItem);
                }
            }
            else if (s.equals("赠送")) {
                if (selectedItem.hasFlag(4)) {
                    final StringBuffer sb = new StringBuffer("*");
                    sb.append(GameConfig.highlightCode);
                    sb.append(selectedItem.title);
                    sb.append("*0");
                    sb.append("为贵重物品，");
                    sb.append("确定送出?");
                    ComponentFactory.getInstance().createNode(sb.toString(), 12, this);
                }
                else {
                    this.selectItem(selectedItem);
                }
            }
            else if (s.equals("寄售") || s.equals("摆摊")) {
                // Both listing actions share the maxCount limit. They open a price prompt whose
                // id, 13 or 14, tells validateText which packet to send.
                if (this.maxCount == 0) {
                    ComponentFactory.getInstance().createTextField(s.equals("寄售") ? "寄售物总数已到上限" : "摆摊物总数已到上限");
                }
                else {
                    final int promptId = s.equals("寄售") ? 13 : 14;
                    final StringBuffer sb = new StringBuffer("请输入售价");
                    sb.append(' ');
                    sb.append(selectedItem.getDisplayName());
                    sb.append(selectedItem.getStackSuffix());
                    ComponentFactory.getInstance().createNodeWithText(sb.toString(), promptId, this, 9, "请输入售价", 2, "");
                }
            }
        }
        return true;
    }

    /**
     * Compares by reference, so only the same ItemData object matches. It removes at most one
     * entry and reports whether it did; in single-pick mode it always returns false.
     */
    private boolean removeSelected(final ItemData item) {
        if (this.selectedItems == null) {
            return false;
        }
        for (int size = this.selectedItems.size(), i = 0; i < size; ++i) {
            if (item == this.selectedItems.elementAt(i)) {
                this.selectedItems.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the pick limit and refreshes the title; setup calls it when given a positive limit.
     */
    public final void handleKeyEvent(final int maxCount) {
        this.maxCount = maxCount;
        this.updateSelectionHint();
    }

    private void updateSelectionHint() {
        final int selected = (this.selectedItems != null) ? this.selectedItems.size() : 0;
        // Shows maxCount minus the picks made so far. With maxCount 3 and one item picked, the
        // title reads 还可选择2个.
        this.setTitle(new StringBuffer().append("还可选择").append(this.maxCount - selected).append("个").toString());
    }

    /**
     * In multi-pick mode this toggles the item. A second tap removes it. A new item is added and
     * marked only while fewer than maxCount are picked, and a full list shows fullMessage. In
     * single-pick mode the item is confirmed with count 1.
     */
    private void selectItem(final ItemData item) {
        if (this.selectedItems != null) {
            if (this.removeSelected(item)) {
                this.listView.activateSelected();
                this.updateSelectionHint();
            }
            else if (this.selectedItems.size() < this.maxCount) {
                this.selectedItems.addElement(item);
                this.listView.setCurrentItemText(TextFormat.buildRefTag(3990000, 0), 16);
                this.updateSelectionHint();
            }
            else {
                ComponentFactory.getInstance().createTextField(this.fullMessage);
            }
        }
        else {
            this.confirmItem(item, 1);
        }
    }

    /**
     * count is not passed on, so the parent sees only the item. A true answer closes this picker.
     */
    private void confirmItem(final ItemData item, final int count) {
        if (this.parent.acceptOption(item)) {
            this.notifyClosed();
        }
    }

    /**
     * Sell mode appends each item with its sell price. A non-empty pick list marks each picked
     * item, found by reference, with a TextFormat label. Otherwise the inherited layout is used.
     */
    protected final void fillPrimaryList() {
        if (this.sellMode) {
            final Vector listItems;
            for (int size = (listItems = this.currentItems()).size(), i = 0; i < size; ++i) {
                final ItemData item = (ItemData)listItems.elementAt(i);
                this.listView.appendLine(new StringBuffer().append(item.getDisplayName()).append(item.getStackSuffix()).toString());
                this.listView.setLastItemText(item.getSellPrice());
            }
        }
        else if (this.selectedItems != null && this.selectedItems.size() > 0) {
            final Vector listItems;
            for (int size = (listItems = this.currentItems()).size(), j = 0; j < size; ++j) {
                final ItemData item = (ItemData)listItems.elementAt(j);
                this.listView.appendLine(new StringBuffer().append(item.getDisplayName()).append(item.getStackSuffix()).toString());
                for (int k = 0; k < this.selectedItems.size(); ++k) {
                    if (item == this.selectedItems.elementAt(k)) {
                        this.listView.setLastItemText(TextFormat.format(0, TextFormat.getFixedLimit(3990000), 0, 0));
                        break;
                    }
                }
            }
        }
        else {
            super.fillPrimaryList();
        }
    }

    /**
     * With a positive mode the superclass handles entry. Otherwise every item is shown as one list
     * and reloaded.
     */
    public final void onEnter() {
        if (this.mode > 0) {
            super.onEnter();
            return;
        }
        this.setCurrentItems(super.items);
        this.reloadItems();
    }

    /**
     * Stores the caller's state, picks the title, resizes or hides the grid, fills the list
     * through onEnter and then optionally scrolls to an item.
     */
    public final void setup(final Vector displayItems, final byte mode, final String[] options, final Vector selectedItems, final int limit, final Equipment baseItem, final int scrollSerial, final int phase, final boolean sellMode, final String fullMessage) {
        this.fullMessage = fullMessage;
        this.mode = mode;
        this.options = options;
        this.selectedItems = selectedItems;
        this.baseItem = baseItem;
        this.sellMode = sellMode;
        super.secondaryList.setFrame(phase);
        if (this.mode > 0) {
            // A positive limit puts the remaining count in the title. Otherwise a fixed title is
            // shown.
            if (limit > 0) {
                this.handleKeyEvent(limit);
            }
            else if (sellMode) {
                this.setTitle("选择卖出");
            }
            else {
                this.setTitle("选择物品");
            }
        }
        else {
            this.setTitle("");
        }
        this.setLeftLabel("选择");
        if (selectedItems != null) {
            this.setRightLabel("完成");
        }
        super.items = displayItems;
        if (this.mode > 0) {
            // Example: a 5-slot grid of width 100 asked for mode 3 becomes width 60 with 3 slots,
            // so each slot keeps its width.
            if (this.mode != this.grid.getItemCount()) {
                // scale the grid width to the requested number of slots
                this.grid.width = this.grid.width * this.mode / this.grid.getItemCount();
                this.grid.setItemCount(this.mode);
            }
        }
        else {
            this.grid.setEnabled(false);
            this.countView.setEnabled(false);
            this.findItem(5006).setEnabled(false);
            // Without a grid the list starts a quarter screen to the right and reaches to 5 pixels
            // from the form's right edge. It shrinks to 5/6 of its height and sits just above the
            // secondary list; a height of 120 becomes 100, with its top 100 above
            // secondaryList.posY.
            this.listView.posX = (short)(this.posX + MainCanvas.screenWidth / 4);
            this.listView.posY = (short)(super.secondaryList.posY - this.listView.height * 5 / 6);
            this.listView.setSize(this.width - this.listView.posX - 5, this.listView.height * 5 / 6);
            this.addFlag((byte)8);
        }
        // onEnter must run before the scroll search, because it fills currentItems.
        this.onEnter();
        // scrollSerial is a serial to scroll to, and 0 skips it. Scrolling stops at the first list
        // item with that serial.
        if (scrollSerial != 0) {
            final Vector listItems;
            for (int size = (listItems = this.currentItems()).size(), i = 0; i < size; ++i) {
                final ItemData item;
                if ((item = (ItemData)listItems.elementAt(i)).serial == scrollSerial) {
                    this.listView.setSelectedAndScroll(i);
                    break;
                }
            }
        }
    }

    public final void onBack() {
        // In multi-pick mode backing out hands the picked items to the parent and closes, rather
        // than running the inherited back action.
        if (this.selectedItems != null) {
            this.parent.confirmVector(this.selectedItems);
            this.notifyClosed();
        }
        else {
            super.onBack();
        }
    }

    public final boolean hasMore() {
        // When the list is empty and a pending command is set, this shows the connect wait, sends
        // the command with pendingArg and closes instead of deferring to the superclass.
        if (!this.hasSelection() && this.pendingCommand > 0) {
            MainCanvas.startConnectWait(false, true);
            PacketList.sendByte(this.pendingCommand, this.pendingArg);
            this.notifyClosed();
            return true;
        }
        return super.hasMore();
    }

    /**
     * Appends the label, an asterisk and the difference. Positive values get GameConfig.trendUp
     * and a plus sign, as in +3, while negative values get highlightCode and print their own minus
     * sign.
     */
    private void addCountLine(final String label, final int delta) {
        final StringBuffer sb = new StringBuffer(label);
        sb.append("*");
        if (delta > 0) {
            sb.append(GameConfig.trendUp);
            sb.append("+");
        }
        else {
            sb.append(GameConfig.highlightCode);
        }
        sb.append(delta);
        super.secondaryList.appendTextAlternating(sb.toString());
    }

    protected final void refreshSelection() {
        final ItemData selectedItem;
        // Compares only when a usable item is selected, a base item is set and the secondary list
        // is on frame 1; otherwise the inherited view is used.
        if ((selectedItem = this.getSelectedItem()) == null || !selectedItem.isUsable() || this.baseItem == null || 1 != super.secondaryList.getFrame()) {
            super.refreshSelection();
            return;
        }
        super.secondaryList.reset();
        final Equipment equipItem = (Equipment)selectedItem;
        // Lists only non-zero differences: first the 4 slot levels, then the 5 total values, each
        // labelled from GameText.
        for (byte b = 0; b < 4; ++b) {
            final int delta;
            if ((delta = equipItem.getSlotLevel(b) - this.baseItem.getSlotLevel(b)) != 0) {
                this.addCountLine(GameText.combatStatNames[b], delta);
            }
        }
        for (byte b = 0; b < 5; ++b) {
            final int delta;
            if ((delta = equipItem.getTotalValue(b) - this.baseItem.getTotalValue(b)) != 0) {
                this.addCountLine(GameText.attributeLabelsB[b], delta);
            }
        }
    }

    /**
     * True when the list holds any items, not when one is picked.
     */
    public final boolean hasSelection() {
        return super.items.size() > 0;
    }

    public final void paint(final Graphics graphics, final int x, final int y) {
        super.paint(graphics, x, y);
        // The hint is drawn only in the second half of each blink cycle: from 0 to 400 ms after
        // lastBlink it is hidden, and from 400 to 800 ms it is shown. Once 800 ms have passed,
        // lastBlink restarts the cycle.
        if (this.pendingCommand > 0 && !this.hasSelection()) {
            final int barY;
            // blinking hint bar at the bottom of the screen
            if (System.currentTimeMillis() - this.lastBlink > 400L) {
                GameUtils.drawBar(graphics, 3, barY = MainCanvas.screenHeight - 23, WidgetContainer.backLabelWidth + 10, (byte)1);
                // Centres the left label vertically in the 23-pixel bar.
                GameUtils.drawShadowedString(graphics, this.getLeftLabel(), 8, barY + (23 - Config.lineHeight) / 2, 16316576);
            }
            if (System.currentTimeMillis() - this.lastBlink > 800L) {
                this.lastBlink = System.currentTimeMillis();
            }
        }
    }
}
