/*
 * Lists players' trade orders for 仙晶 against silver in tabs and lets the player fill one. Tab 0
 * holds buy orders, which the player sells into, and tab 1 holds sell orders, which the player
 * buys from. Replies on message 1083 drive the window: type 4 builds the tabs and per-tab caches,
 * type 0 adds a page of rows, type 5 stores an info-panel field set and type 6 removes a filled
 * order. The per-tab arrays exist only after type 4 runs rebuildTabs, so the other handlers rely
 * on it arriving first. Picking a row opens a menu, acceptInput shows a confirmation, and
 * onIndexChanged sends the order id.
 */
package unnamed;

import java.util.Vector;

public final class ConsignmentWindow extends WidgetContainer {
    /**
     * Tab strip; its cursor is the index that picks the order list, the stored limit, the loaded
     * flag and the info set.
     */
    private LinkedPicker tabGrid;
    private Selector panel;
    private Selector infoPanel;
    /**
     * One cached Vector of EntryList rows per tab; value 0 of each row is the order id used for
     * duplicate checks and removal.
     */
    private Vector[] ordersByType;
    private Scroller limitBar;
    /**
     * Per-tab limit from the server, copied to limitBar only when positive.
     */
    private int[] stageLimits;
    /**
     * Set once a type 0 page arrives for the tab; while false, switching to that tab requests rows
     * instead of redrawing the cache.
     */
    private boolean[] loaded;

    /**
     * Incoming type 6 removes an order by id from a tab's cache.
     */
    private static final int CMD_DETAIL = 6;
    private static final int CMD_NAMES = 4;
    /**
     * Incoming type 5 carries one field set for the info panel.
     */
    private static final int CMD_TABS = 5;
    /**
     * Added to each tab index to form its overlay id, so tabs 0 and 1 get 10 and 11.
     */
    private static final int CMD_TAB_INIT = 10;
    private byte flag;
    /**
     * Info-panel field sets, each a Value array whose first value is the tab index it belongs to.
     */
    private Vector entries;
    /**
     * On MODE_BUY (tab 0) the player sells into an order; on MODE_SELL (tab 1) the player buys
     * from one.
     */
    private static final int MODE_SELL = 1;
    private static final int MODE_BUY = 0;
    // index of the info entry that starts a new line in the info panel
    private byte columnIndex;
    {
        entries = new Vector();
        flag = 0;
        columnIndex = (byte) 1;
    }

    protected final void onLoaded() {
        this.infoPanel = (Selector) findItem(322002);

        final Widget spacer = (Selector) findItem(322004);
        spacer.setEnabled(false);

        this.panel = (Selector) findItem(322003);
        // The disabled spacer's height goes to the order list, less 10.
        this.panel.setHeight(panel.height + spacer.height - 10);
        this.panel.addFlags(2);

        this.tabGrid = (LinkedPicker) findItem(322001);
        this.tabGrid.addFlags(8912912);

        this.limitBar = this.panel.getScroll();
        initHelpButton();
    }

    public final void onHelp() {
        ComponentFactory.getInstance().showChat("*5【玩家求购单】_*9全服所有需要购入仙晶的订单(包括自己的求购单，但无法交易自己的订单)都显示在此处，您可以在此处应单，把自己的仙晶出售给订单发布者，以获取银两。"
                + "_*5【玩家出售单】_*9全服所有想要卖出仙晶的订单(包括自己的出售单，但无法交易自己的订单)都显示在此处，您可以在此处应单，用银两购买到相应仙晶。"
                + "_*5【说明】_*9买入需支付的仙晶/银两，直接从购买者的背包上扣除；卖出所得的仙晶/银两，将通过邮件的方式发送给出售者。");
    }

    protected final void onDetach(final Widget widget) {
        switch (widget.ownerId) {
            case 322001: {
                // Tab switch: restore the new tab's stored limit, then fetch rows if the tab was
                // never loaded and there is room, else redraw from the cache.
                applyLimit();
                this.panel.reset();
                if (hasRoom() && !loaded[tabGrid.getCursor()]) {
                    sendLimit();
                } else {
                    onEnter();
                }
                refreshDetail();
                return;
            }
            case 322003: {
                int selected = panel.getSelected();
                // Selections past the cached rows do nothing; the offered action depends on the
                // tab and comes back through acceptInput.
                if (selected < currentList().size()) {
                    EntryList row = (EntryList) currentList().elementAt(selected);
                    if (row == null) {
                        return;
                    } else if (tabGrid.getCursor() == 0) {
                        ComponentFactory.getInstance().showMessage(new String[]{"出售"}, this);
                    } else if (tabGrid.getCursor() == 1) {
                        ComponentFactory.getInstance().showMessage(new String[]{"购买"}, this);
                    } else {
                        return;
                    }
                    return;
                }
            }
            default:
                return;
        }
    }

    public final void onIndexChanged(final int option) {
        final EntryList row = getSelectedRow();
        if (row == null) {
            return;
        }
        // Options 0 and 1 are the indices acceptInput passes to createNode; either sends the
        // selected order's id as request type 3 and waits.
        if (option == 0 || 1 == option) {
            PacketList.sendByteInt(1083, (byte) 3, row.valueAt(0));
            MainCanvas.startConnectWait(true, false);
        }
    }

    public final boolean acceptInput(String button) {
        final int tab = tabGrid.getCursor();
        final int selected = panel.getSelected();
        final Vector orders = ordersByType[tab];
        if (selected >= orders.size()) {
            return true;
        }
        final EntryList order = (EntryList) orders.elementAt(selected);
        final StringBuffer buffer = new StringBuffer();
        // Label 1 holds the 仙晶 count and label 3 the silver amount, the columns addRow draws; *2
        // and *0 wrap each number.
        String count = order.labelAt(1);
        // The button must match the tab, so a mismatched pair builds no dialog, but the input is
        // still accepted.
        if (button.equals("出售") && tab == MODE_BUY) {
            buffer.append("您确定要");
            buffer.append(button);
            buffer.append("*2");
            buffer.append(count);
            buffer.append("*0");
            buffer.append("个");
            buffer.append("仙晶");
            buffer.append("换取");
            buffer.append("*2");
            buffer.append(order.labelAt(3));
            buffer.append("*0");
            buffer.append("银两");
            buffer.append("？");
            ComponentFactory.getInstance().createNode(buffer.toString(), 0, this);
        } else if (button.equals("购买") && tab == MODE_SELL) {
            buffer.append("您确定花");
            buffer.append("*2");
            buffer.append(order.labelAt(3));
            buffer.append("*0");
            buffer.append("银两");
            buffer.append("购买");
            buffer.append("*2");
            buffer.append(order.labelAt(1));
            buffer.append("*0");
            buffer.append("个");
            buffer.append("仙晶");
            buffer.append("？");
            ComponentFactory.getInstance().createNode(buffer.toString(), 1, this);
        }
        return true;
    }

    private void applyLimit() {
        int limit;
        // Zero means no limit has arrived for this tab, so the scroller keeps its current value.
        if ((limit = stageLimits[tabGrid.getCursor()]) > 0) {
            limitBar.limit = (short) limit;
        }
    }

    private int currentTabIndex() {
        if (tabGrid == null) {
            return 0;
        }
        return tabGrid.getCursor();
    }

    private Vector currentList() {
        return ordersByType[currentTabIndex()];
    }

    private static int indexOf(final int id, final Vector rows) {
        final int size = rows.size();
        for (int i = 0; i < size; ++i) {
            if (id == ((EntryList) rows.elementAt(i)).valueAt(0)) {
                return i;
            }
        }
        return -1;
    }

    public final void handleEvent(final PacketList packet) {
        final byte type = packet.getByteAt(0);
        switch (type) {
            case 0: {
                // Item 1 is the limit, 2 the row count and 3 the tab, followed by equal-sized rows
                // from item 4. With 16 items and 3 rows, rowSize is (16-4)/3 = 4, so the rows
                // start at items 4, 8 and 12.
                short pageSize = packet.getShortAt(1);
                byte rowCount = packet.getByteAt(2);
                byte tab = packet.getByteAt(3);
                loaded[tab] = true;
                int rowSize = 0;
                if (rowCount > 0) {
                    rowSize = (packet.items.size() - 4) / rowCount;
                }
                this.applyRows(packet, tab, rowCount, rowSize);
                // applyLimit uses the visible tab, so a page for a hidden tab only updates that
                // tab's stored value.
                this.stageLimits[tab] = pageSize;
                this.applyLimit();
                break;
            }
            case CMD_NAMES: {
                byte count;
                // Item 1 is the tab count, names follow from item 2, and the title string comes
                // right after the last name.
                String[] names = new String[count = packet.getByteAt(1)];

                int pos = 2;
                for (byte k = 0; k < count; k++) {
                    names[k] = packet.getStringAt(pos++);
                }
                this.rebuildTabs(packet, names, pos);
                break;
            }
            case CMD_TABS: {
                byte count;
                if ((count = packet.getByteAt(1)) <= 0) {
                    break;
                }
                this.refreshDetailFromNet(packet, count);
                break;
            }
            case CMD_DETAIL: {
                // Item 1 is the tab, 2 the new limit and 3 the order id; an unknown id changes
                // nothing, not even the limit.
                byte tab = packet.getByteAt(1);
                Vector orders = ordersByType[tab];
                int pos = indexOf(packet.getIntAt(3), orders);
                if (-1 != pos) {
                    orders.removeElementAt(pos);
                    int current = currentTabIndex();
                    stageLimits[tab] = packet.getShortAt(2);
                    // Only the visible tab is redrawn, and the selection is validated after the
                    // list has shrunk.
                    if (tab == current) {
                        panel.clearItems();
                        onEnter();
                        panel.validateSelection();
                    }
                    if (hasRoom()) {
                        sendLimit();
                    }

                }
                break;
            }
        }
        // Runs after every type, unknown ones included, as the counterpart of the true calls made
        // when requests go out.
        MainCanvas.startConnectWait(false, false);

    }

    private void applyRows(PacketList packet, byte tab, byte rowCount, int rowSize) {
        final Vector orders = ordersByType[tab];
        final int current = currentTabIndex();
        for (int r = 0; r < rowCount; ++r) {
            EntryList row = packet.getRange(rowSize, 4 + r * rowSize);
            // Rows whose id is already cached are skipped, so a repeated page adds nothing; new
            // rows reach the panel only when their tab is shown.
            if (-1 == indexOf(row.valueAt(0), orders)) {
                orders.addElement(row);
                if (current == tab) {
                    addRow(row);
                }
            }
        }

    }

    private void refreshDetailFromNet(PacketList packet, byte count) {
        final Value[] fields = new Value[count];
        for (int i = 0; i < count; ++i) {
            fields[i] = (Value) packet.items.elementAt(i + 2);
        }

        // An existing set with the same key is kept, not replaced.
        if (-1 == findSet(fields[0].getValue())) {
            entries.addElement(fields);
        }

        refreshDetail();

    }

    private void rebuildTabs(PacketList packet, final String[] names, int titlePos) {
        tabGrid.setItems(names);
        // Cells split the width evenly: 240 wide with two names gives 120 each.
        tabGrid.setCellSize(tabGrid.width / names.length, tabGrid.height);
        tabGrid.fillMarkers();

        this.panel.setLinkedPicker(tabGrid);
        for (int i = 0; i < tabGrid.getItemCount(); ++i) {
            this.addOverlay(i + CMD_TAB_INIT, this.tabGrid);
        }

        int columns = tabGrid == null ? 1 : tabGrid.getItemCount();
        // Reallocating discards all cached rows, loaded flags and limits.
        ordersByType = new Vector[columns];
        for (int k = 0; k < ordersByType.length; ++k)
            ordersByType[k] = new Vector();
        loaded = new boolean[columns];
        stageLimits = new int[columns];

        setTitle(packet.getStringAt(titlePos));

    }

    protected final void onRemove(final Widget widget) {
        if (panel == widget && hasRoom()) {
            sendLimit();
        }
    }

    private boolean hasRoom() {
        final int size;
        // An empty list always has room; otherwise the scroller decides from the current row
        // count.
        if ((size = currentList().size()) == 0) {
            return true;
        }
        return limitBar.containsIndex(size);
    }

    public final void onEnter() {
        this.panel.clearItems();
        final Vector rows;
        // On an empty list the panel stays cleared and the limit is not reapplied.
        if ((rows = currentList()).size() <= 0) {
            return;
        }
        for (int i = 0; i < rows.size(); ++i) {
            this.addRow((EntryList) rows.elementAt(i));
        }
        this.applyLimit();
    }

    private void addRow(final EntryList row) {
        this.panel.appendLine(row.labelAt(1));
        this.panel.addTextToLast(row.labelAt(2), panel.width / 3);
        this.panel.setLastItemText(row.labelAt(3));
    }


    private EntryList getSelectedRow() {
        EntryList row;
        if ((row = ((panel.getSelected() >= currentList().size()) ? null
                : ((EntryList) currentList().elementAt(panel.getSelected())))) == null) {
            return null;
        }
        return row;
    }


    private byte findSet(int key) {
        for (byte i = 0; i < entries.size(); ++i) {
            if (((Value[]) entries.elementAt(i))[0].getValue() == key) {
                return i;
            }
        }
        return -1;
    }

    private void refreshDetail() {
        infoPanel.clearItems();
        byte row = findSet(currentTabIndex());
        // No set for this tab yet: request one; the reply reaches refreshDetailFromNet, which
        // calls back here.
        if (-1 == row) {
            sendTab();
            return;
        }
        if (row >= entries.size()) {
            return;
        }
        Value[] setArr = (Value[]) entries.elementAt(row);
        if (setArr == null) {
            return;
        }
        // Field 0 is the key and is skipped. For four fields, field 1 starts a line, field 2 is
        // added at a third of the width and field 3 becomes the last text; with two fields, field
        // 1 is first and last and only starts a line.
        for (byte i = 1; i < setArr.length; i++) {
            if (i == columnIndex) {
                infoPanel.appendLine(setArr[i].toString());
            } else if (i == setArr.length - 1) {
                infoPanel.setLastItemText(setArr[i].toString());
            } else {
                infoPanel.addTextToLast(setArr[i].toString(), infoPanel.width / 3);
            }
        }
    }

    public final void setLevel(int depth) {
        super.setLevel(depth);
        // Sends three requests in order: type 4 with the new depth, type 5 for the current tab's
        // info and type 0 for its first page.
        PacketList.sendTwoBytes(1083, (byte) 4, (byte) getDepth());
        this.sendTab();
        this.sendLimit();
    }

    private void sendTab() {
        PacketList.sendTwoBytes(1083, (byte) 5, (byte) tabGrid.getCursor());

    }

    private void sendLimit() {
        // Page count, page size and tab are each cast to a byte, so values above 127 wrap.
        PacketList.sendFourBytes(1083, (byte) 0, (byte) limitBar.getPageCount(), (byte) limitBar.pageSize, (byte) tabGrid
                .getCursor());
        MainCanvas.startConnectWait(true, false);
    }
}
