/*
 * Drives a crystal trading screen with an order form on the first tab and a scrolling list of the
 * player's open orders on the other tabs. onLoaded caches widgets by id, setLevel picks buy (depth
 * 0) or sell (depth 1) and asks the server for setup, and handleEvent applies server replies by
 * sub-code. The items vector mirrors the rows of orderList, and the scroll limit and page count
 * decide when sendListState asks for another page. User actions send requests and start a connect
 * wait, which handleEvent closes after most replies.
 */
package unnamed;

import java.util.Vector;

public final class TradeDialog extends WidgetContainer {
    private LinkedPicker tabs;
    private Selector summaryText, crystalText, typeText;
    private TextEditor priceInput;
    private Selector priceLabel;
    private TextEditor silverInput;
    private Selector totalLabel, feeLabel;

    private ListItem confirmButton, cancelButton;

    private Selector orderList, totalField, feeField;
    /**
     * Order entries from the server, in arrival order; entry i matches row i of orderList, and
     * valueAt(0) is used as the order id for duplicate checks and removal.
     */
    private Vector items = new Vector();
    private Scroller scrollState;
    /**
     * Set once a page reply (sub-code 11) arrives; until then, switching to a list tab can request
     * a page instead of redrawing cached items.
     */
    private boolean loaded = false;

    /**
     * Must run before any other handler, since every widget field is assigned only here; the
     * scroll object comes from orderList, so limits set later apply to that list.
     */
    protected final void onLoaded() {
        this.tabs = (LinkedPicker) findItem(351001);
        this.tabs.addFlags(8388624);
        this.summaryText = (Selector) findItem(351010);
        this.crystalText = (Selector) findItem(351002);
        this.typeText = (Selector) findItem(351003);
        this.priceInput = (TextEditor) findItem(351004);
        this.priceLabel = (Selector) findItem(351005);
        this.silverInput = (TextEditor) findItem(351006);
        this.totalLabel = (Selector) findItem(351007);
        this.totalField = (Selector) findItem(351014);
        this.feeLabel = (Selector) findItem(351008);
        this.feeField = (Selector) findItem(351015);
        this.confirmButton = (ListItem) findItem(351009);
        this.cancelButton = (ListItem) findItem(351016);
        this.orderList = (Selector) findItem(351011);
        this.scrollState = this.orderList.getScroll();
        this.initHelpButton();
    }

    /**
     * Text is chosen by tab first and depth second, so depth matters only on the first tab; there,
     * a depth other than 0 or 1 shows nothing.
     */
    public final void onHelp() {
        if (this.tabs.getCursor() == 0) {
            if (this.getDepth() == 0) {
                ComponentFactory.getInstance().showChat(
                        "*5【上单求购】_*9若您需要购入仙晶，可在此发布求购需求，等待其他玩家来应单。_*5【我的求购单】_*9此处可查看到，你已发布但未完成交易的所有求购单，并随时可进行撤单，撤单后仙晶/银两以邮件方式返还给上单者。");
            } else if (this.getDepth() == 1) {
                ComponentFactory.getInstance().showChat(
                        "*5【上单出售】_*9若您需要出售仙晶以换取银两，可在此发布出售需求，等待其他玩家来应单。_*5【" +
                        "我的出售单】_*9此处可查看到，你已发布但未完成交易的所有出售单，并随时可进行撤单，撤单后仙晶" +
                        "/银两以邮件方式返还给上单者。");
            }
        } else {
            ComponentFactory.getInstance().showChat(
                    "*5【交易记录】_*9此处可查看到您的所有购入仙晶、出售仙晶、订单发布等交易记录(可保留7天)。");
        }
    }

    /**
     * Sends the depth and waits; the reply comes back as sub-code 10, which fills the tabs and
     * title. For a depth other than 0 or 1, the type label keeps its previous text.
     */
    public final void setLevel(int depth) {
        super.setLevel(depth);
        PacketList.sendTwoBytes(1083, (byte) 10, (byte) this.getDepth());
        MainCanvas.startConnectWait(true, false);
        switch (depth) {
            case 0:
                this.typeText.setText("*9买入仙晶：");
                break;
            case 1:
                this.typeText.setText("*9卖出仙晶：");
                break;
            default:
                break;
        }
        this.priceLabel.setText("*9单价(银两)");
        this.totalLabel.setText("*9共计(银两)：");
        this.feeLabel.setText("*9委托费用：");
        this.refreshSummary();
    }

    /**
     * On the first tab the two rows show the player's current crystal and silver balances. On
     * other tabs summaryText becomes a three-column header with the middle column a third of the
     * way across, matching the row layout in addItem.
     */
    private void refreshSummary() {
        this.summaryText.clearItems();
        if (this.tabs.getCursor() == 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("仙晶");
            buffer.append("：");
            buffer.append(Player.getInstance().getCrystal());
            this.summaryText.appendLine(buffer.toString());

            buffer.setLength(0);
            this.crystalText.clearItems();
            buffer.append("银两");
            buffer.append("：");
            buffer.append(Player.getInstance().getMoney());
            this.crystalText.appendLine(buffer.toString());
        } else {
            this.summaryText.appendLine("*9仙晶数量");
            this.summaryText.addTextToLast("*9单价(银两)", this.summaryText.width / 3);
            this.summaryText.setLastItemText("*9上单时间");
        }
    }

    /**
     * Reacts only when the tab widget is the source, i.e. after a tab switch. The first tab
     * enables the form and disables the list, and other tabs do the reverse.
     */
    protected final void onBlur(Widget widget) {
        if (widget.ownerId != 351001) {
            return;
        }
        this.refreshSummary();
        boolean enabled = this.tabs.getCursor() == 0;
        this.orderList.setEnabled(!enabled);
        this.crystalText.setEnabled(enabled);
        this.typeText.setEnabled(enabled);
        this.priceInput.setEnabled(enabled);
        this.priceLabel.setEnabled(enabled);
        this.silverInput.setEnabled(enabled);
        this.totalLabel.setEnabled(enabled);
        this.feeLabel.setEnabled(enabled);
        this.cancelButton.setEnabled(enabled);
        this.confirmButton.setEnabled(enabled);
        this.totalField.setEnabled(enabled);
        this.feeField.setEnabled(enabled);
        if (this.orderList.isEnabled()) {
            this.orderList.reset();
            // A page is requested when isListFull holds (always true for an empty cache) and no
            // page has arrived yet; otherwise the cached items are redrawn.
            if (this.isListFull() && !this.loaded) {
                this.sendListState();
            } else {
                this.reloadItems();
            }
        }
    }

    /**
     * Only the cancel option on a list tab acts. It sends sub-code 13 with the selected order's
     * id, and the entry leaves items only when the server's sub-code 13 reply arrives.
     */
    public final boolean acceptInput(String option) {
        if (this.tabs.getCursor() == 0) {
            return true;
        }
        if (option.equals("撤单")) {
            // The selection is within items because onDetach shows this option only for rows
            // backed by an entry.
            EntryList order = (EntryList) this.items.elementAt(this.orderList.getSelected());
            PacketList.sendByteInt(1083, (byte) 13, order.valueAt(0));
        }
        return true;
    }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 351009:
                // Submitting needs a fee quote first, and feeField is non-empty only after a
                // sub-code 12 reply. The 3 (buy) and 4 (sell) passed below are the indexes
                // onIndexChanged handles.
                if (this.feeField.getItemCount() <= 0) {
                    ComponentFactory.getInstance().createTextField("请先查询委托费用，再提交订单");
                } else {
                    if (this.getDepth() == 1) {
                        ComponentFactory.getInstance().createNode("确认提交出售订单？", 4, this);
                    } else if (this.getDepth() == 0) {
                        ComponentFactory.getInstance().createNode("确认提交购买订单？", 3, this);
                    }
                }
                break;

            case 351016:
                // Clears the previous quote, then asks for a new one with the quantity and unit
                // price. The sub-code 12 reply fills feeField and totalField, and invalid input
                // sends nothing.
                this.totalField.clearItems();
                this.feeField.clearItems();
                if (this.validateInput()) {
                    int crystal = Integer.parseInt(this.priceInput.getBuffer().toString());
                    int silver = Integer.parseInt(this.silverInput.getBuffer().toString());
                    if (crystal > 0 && silver > 0) {
                        byte type = (byte) this.getDepth();
                        PacketWriter output = new PacketWriter();
                        output.resetWithShort(1083);
                        output.writeByteValue(12);
                        output.writeByteValue(type);
                        output.writeIntValue(crystal);
                        output.writeIntValue(silver);
                        PacketDispatcher.client.sendSecondary(output.buffer.toByteArray());
                        MainCanvas.startConnectWait(true, true);
                    }
                }
                break;

            case 351011:
                // A row tap opens the cancel option only on list tabs and only for rows with a
                // cached entry; for example, selection 5 with 5 items is ignored.
                if (this.tabs.getCursor() == 0) {
                    return;
                }
                if (this.orderList.getSelected() >= this.items.size()) {
                    return;
                }
                ComponentFactory.getInstance().showMessage(new String[]{"撤单"}, this);
                break;
        }
    }

    /**
     * Checks the quantity field, then the unit-price field, and stops with a prompt at the first
     * one that is empty or not positive.
     */
    private boolean validateInput() {
        String text = this.priceInput.getBuffer().toString();
        if (text.equals("") || text.length() == 0) {
            ComponentFactory.getInstance().createTextField("请输入仙晶个数");
            return false;
        }
        int crystal = Integer.parseInt(text);
        if (crystal <= 0) {
            ComponentFactory.getInstance().createTextField("请您输入有效数量！");
            return false;
        }
        String silverText = this.silverInput.getBuffer().toString();
        if (silverText.equals("") || silverText.length() == 0) {
            ComponentFactory.getInstance().createTextField("请输入单价银两");
            return false;
        }
        int silver = Integer.parseInt(silverText);
        if (silver <= 0) {
            ComponentFactory.getInstance().createTextField("请您输入有效数量！");
            return false;
        }
        return true;
    }

    public final void onIndexChanged(int index) {
        // The confirmation result is re-validated from the current fields. Index 3 posts a buy
        // order (sub-code 16) and index 4 a sell order (sub-code 15), and the server's matching
        // reply clears the form.
        if (this.validateInput()) {
            int crystal = Integer.parseInt(this.priceInput.getBuffer().toString());
            int silver = Integer.parseInt(this.silverInput.getBuffer().toString());
            if (index == 3) {
                PacketList.sendByteTwoInts(1083, (byte) 16, crystal, silver);
                MainCanvas.startConnectWait(true, false);
            } else if (index == 4) {
                PacketList.sendByteTwoInts(1083, (byte) 15, crystal, silver);
                MainCanvas.startConnectWait(true, false);
            }
        }
    }

    /**
     * Linear search on valueAt(0). The -1 it returns when the id is absent lets callers skip
     * duplicates and ignore unknown removals.
     */
    private int indexOfItem(int id) {
        int size = this.items.size();

        for (int i = 0; i < size; ++i) {
            if (id == ((EntryList) this.items.elementAt(i)).valueAt(0)) {
                return i;
            }
        }

        return -1;
    }

    public final void handleEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 10:
                // Item 1 gives the tab count, labels follow from item 2, and the title comes right
                // after the last label; for example, 3 labels are read from items 2 to 4 and the
                // title from item 5.
                String[] labels = new String[packet.getByteAt(1)];
                int pos = 2;

                for (byte i = 0; i < labels.length; ++i) {
                    labels[i] = packet.getStringAt(pos++);
                }

                this.tabs.setItems(labels);
                // Each tab gets an equal share of the widget width, with overlay ids starting at
                // 10.
                this.tabs.setCellSize(this.tabs.width / labels.length, this.tabs.height);
                this.tabs.fillMarkers();

                for (int i = 0; i < this.tabs.getItemCount(); ++i) {
                    this.addOverlay(i + 10, this.tabs);
                }

                this.setTitle(packet.getStringAt(pos));
                break;

            case 11:
                // Page reply: item 1 holds the total, item 2 the entry count, and equal-sized
                // entries follow from item 3. The size comes from the remaining items; for
                // example, 23 items and count 4 give (23-3)/4 = 5 values per entry, read at 3, 8,
                // 13 and 18.
                int total = packet.getShortAt(1);
                int count = packet.getByteAt(2);
                this.loaded = true;
                int size = 0;
                if (count > 0) {
                    size = (packet.items.size() - 3) / count;
                }

                for (int i = 0; i < count; ++i) {
                    EntryList entry = packet.getRange(size, 3 + i * size);
                    // Known ids are skipped. Rows are drawn only while a list tab is active;
                    // otherwise the entries wait in items for reloadItems.
                    if (-1 == this.indexOfItem(entry.valueAt(0))) {
                        this.items.addElement(entry);
                        if (this.tabs.getCursor() != 0) {
                            if (this.orderList.isEnabled()) {
                                this.addItem(entry);
                            }
                        }
                    }
                }

                this.scrollState.limit = (short) total;
                break;

            case 12:
                this.feeField.setText(packet.getStringAt(1));
                this.totalField.setText(String.valueOf(
                        Integer.parseInt(this.priceInput.getBuffer().toString()) * Integer.parseInt(this.silverInput.getBuffer().toString())));
                break;

            case 13:
                // Removal reply: item 2 holds the id and item 1 the new total. The list is rebuilt
                // from items, and another page is requested if isListFull holds. This path returns
                // before the shared line that closes the wait, and sendListState opens a new wait
                // when it runs.
                int idx = this.indexOfItem(packet.getIntAt(2));
                if (-1 != idx) {
                    this.items.removeElementAt(idx);
                    this.orderList.clearItems();
                    this.reloadItems();
                    this.orderList.validateSelection();
                    this.scrollState.limit = (short) packet.getShortAt(1);
                    if (this.isListFull()) {
                        this.sendListState();
                    }
                    return;
                }
                break;

            case 15:
            case 16:
                // After a posted buy or sell order, the form and quote are cleared and the
                // balances redrawn.
                this.priceInput.setText("");
                this.silverInput.setText("");
                this.totalField.clearItems();
                this.feeField.clearItems();
                this.refreshSummary();
                break;

            case 17:
                // A single pushed order has values starting at item 2, so the entry takes every
                // item but the first two. The total in item 1 updates the limit even when the id
                // is a duplicate.
                int valueCount = packet.items.size() - 2;
                if (-1 == this.indexOfItem(packet.getIntAt(2))) {

                    EntryList entry = packet.getRange(valueCount, 2);
                    this.items.addElement(entry);
                    this.addItem(entry);
                }

                this.scrollState.limit = (short) packet.getShortAt(1);
        }

        MainCanvas.startConnectWait(false, false);
    }

    protected final void onRemove(Widget widget) {
        // Only events from the order list count; another page is requested when isListFull holds.
        if (this.orderList == widget) {
            if (this.isListFull()) {
                this.sendListState();
            }
        }
    }

    private boolean isListFull() {
        // An empty cache always asks for a page; otherwise scrollState.hasRoomFor decides, given
        // the item count.
        int size = this.items.size();
        return size == 0 ? true : this.scrollState.hasRoomFor(size);
    }

    private void reloadItems() {
        for (int i = 0; i < this.items.size(); ++i) {
            this.addItem((EntryList) this.items.elementAt(i));
        }
    }

    private void addItem(EntryList entry) {
        // Label 2 goes at the left, label 1 a third of the way across, and label 3 last, lining up
        // with the header columns that refreshSummary sets.
        this.orderList.appendLine(entry.labelAt(2));
        this.orderList.addTextToLast(entry.labelAt(1), this.orderList.width / 3);
        this.orderList.setLastItemText(entry.labelAt(3));
    }

    /**
     * Sends the page count, page size and depth, each narrowed to a byte; the server answers with
     * sub-code 11.
     */
    private void sendListState() {
        PacketList.sendFourBytes(1083, (byte) 11, (byte) this.scrollState.getPageCount(),
                (byte) this.scrollState.pageSize, (byte) getDepth());
        MainCanvas.startConnectWait(true, false);
    }
}
