/*
 * Shows a tabbed, paged list of rows fetched from the server over message 1061, with one cached
 * Vector of rows per tab. handleEvent drives it: subcode 0 sets the title and tabs, subcode 1
 * delivers a page of rows for one tab, and subcode 2 delivers one row's detail text. Pages are
 * requested as subcode 1 (tab, page count, page size) from setLevel, when the list raises onRemove
 * while full, and when an unloaded tab is opened. Details are requested as subcode 2 on a cache
 * miss. Row ids in column 0 keep each tab's list free of duplicates, and slotStates holds each
 * tab's limit for the shared scroller.
 */
package unnamed;

import java.util.Vector;

public final class BattleSkillPage extends WidgetContainer {

    private Selector itemList2;
    private LinkedPicker selector;
    /**
     * One list of EntryList rows per tab, created when subcode 0 arrives and indexed everywhere
     * else by the picker cursor.
     */
    private Vector[] slotLists;
    private Scroller turnTimer;
    /**
     * Last limit the server sent for each tab; applyStatus copies the current tab's value into the
     * scroller.
     */
    private int[] slotStates;
    /**
     * Set once a tab has received a page, so returning to it redraws from the cache instead of
     * asking again.
     */
    private boolean[] slotReady;
    /**
     * Detail texts keyed by row id, created on the first subcode 2 reply.
     */
    private KeyValueIterator detailStore;

    protected final void onLoaded() {
        itemList2 = (Selector) findItem(322003);
        itemList2.addFlags(2);
        Widget spacer = (Selector) findItem(322004);
        spacer.setEnabled(false);
        // The list takes over the disabled spacer's height.
        itemList2.setHeight(itemList2.height + spacer.height);
        Selector header = (Selector) findItem(322002);
        header.appendLine("活动名称");
        header.setLastItemText("时间");
        selector = (LinkedPicker) findItem(322001);
        selector.addFlags(8912912);
        turnTimer = itemList2.getScroll();
    }

    public final void setLevel(int level) {
        super.setLevel(level);
        // Subcode 0 is sent before the first page request; its reply builds the per-tab arrays
        // that page replies index into.
        PacketList.sendByte(1061, (byte) 0);
        sendSelection();
    }

    public final void handleEvent(PacketList packet) {
        int i = 0;
        switch (packet.getByteAt(0)) {
            case 0: // '\0'
                setTitle(packet.getStringAt(1));
                byte tabCount = packet.getByteAt(2);
                String names[] = new String[tabCount];
                int field = 3;
                for (byte tab = 0; tab < tabCount; tab++) {
                    names[tab] = packet.getStringAt(field++);
                }

                selector.setItems(names);
                selector.setCellSize(selector.width / names.length, selector.height);
                selector.fillMarkers();
                itemList2.setLinkedPicker(selector);
                for (int k = 0; k < selector.getItemCount(); k++) {
                    addOverlay(k + 10, selector);
                }

                i = (selector != null) ? selector.getItemCount() : 1;
                slotLists = new Vector[i];
                for (i = 0; i < slotLists.length; i++) {
                    slotLists[i] = new Vector();
                }

                // i is left equal to slotLists.length by the loop above, so both arrays get one
                // slot per tab.
                slotReady = new boolean[i];
                slotStates = new int[i];
                return;

            case 1: // '\001'
                byte tab = packet.getByteAt(1);
                byte limit = packet.getByteAt(2);
                byte rowCount = packet.getByteAt(3);
                int size = 0;
                if (rowCount > 0) {
                    // Fields after the four header items are shared evenly among the rows: with 16
                    // items and 3 rows, each row takes (16 - 4) / 3 = 4 fields, and row r starts
                    // at 4 + r * 4.
                    size = (packet.items.size() - 4) / rowCount;
                }
                Vector list = slotLists[tab];
                i = getCurrentIndex();
                for (int r = 0; r < rowCount; r++) {
                    EntryList entry = packet.getRange(size, 4 + r * size);
                    // A row whose column-0 id is already cached is dropped; a new row is drawn
                    // only when its tab is the one on screen.
                    boolean known = containsEntry(list, entry);
                    if (!known) {
                        list.addElement(entry);
                        if (i == tab) {
                            addRowItem(entry);
                        }
                    }
                }

                // Stored before applyStatus, which reads the value of the tab on screen, not
                // necessarily tab.
                slotStates[tab] = limit;
                applyStatus();
                slotReady[tab] = true;
                return;

            case 2: // '\002'
                if (detailStore == null) {
                    detailStore = new KeyValueIterator();
                }
                detailStore.put(packet.getIntAt(1), packet.getStringAt(2));
                // A fresh reply is both cached and shown at once.
                parseSegments(packet.getStringAt(2));
                break;
        }
    }

    private static void parseSegments(String text) {
        TextPanel panel = (TextPanel) ComponentFactory.getInstance().getOrCreate(9);
        if (panel != null) {
            panel.setTitle("详情内容");
            panel.setTextLines(new String[]{text});
        }
    }

    public final boolean acceptInput(String option) {
        // This is the only option, offered by onItemSelect; a selection past the cached rows does
        // nothing.
        if (option.equals("详情内容")) {
            Vector list = getCurrentList();
            int selected;
            if ((selected = itemList2.getSelected()) >= list.size()) {
                return true;
            }
            EntryList entry = (EntryList) list.elementAt(selected);
            int key = entry.valueAt(0);
            if (detailStore != null && detailStore.containsKey(key)) {
                parseSegments((String) detailStore.get(key));
            } else {
                // On a cache miss the text is requested and shown later, when subcode 2 arrives.
                PacketList.sendByteInt(1061, (byte) 2, key);
                MainCanvas.getInstance();
                MainCanvas.startConnectWait(false, true);
            }
        }
        return true;
    }

    private void addRowItem(EntryList entry) {
        itemList2.appendLine(entry.labelAt(1));
        itemList2.setLastItemText(entry.labelAt(2));
    }

    private void applyStatus() {
        int limit;
        // A limit of zero or less leaves the scroller's current limit in place.
        if ((limit = slotStates[getCurrentIndex()]) > 0) {
            turnTimer.limit = (short) limit;
        }
    }

    protected final void onRemove(Widget widget) {
        // When the list raises onRemove and isFull holds, the next page for the current tab is
        // requested.
        if (itemList2 == widget && isFull()) {
            sendSelection();
        }
    }

    protected final void onItemSelect(Widget widget) {
        if (322003 == widget.ownerId) {
            Vector list = getCurrentList();
            if (itemList2.getSelected() >= list.size()) {
                return;
            }
            ComponentFactory.getInstance().showMessage(new String[]{
                "详情内容"
            }, this);
        }
    }

    protected final void onDetach(Widget widget) {
        if (widget.ownerId == 322001) {
            itemList2.clearItems();
            applyStatus();
            // A tab opened for the first time is fetched instead of redrawn; its rows arrive later
            // through subcode 1.
            if (isFull() && !slotReady[getCurrentIndex()]) {
                sendSelection();
                return;
            }
            itemList2.clearItems();
            Vector list = getCurrentList();
            for (int i = 0; i < list.size(); i++) {
                addRowItem((EntryList) list.elementAt(i));
            }

            applyStatus();
        }
    }

    private boolean isFull() {
        int size;
        // An empty tab counts as full, so its first page is always requested; otherwise the
        // scroller decides from the row count.
        if ((size = getCurrentList().size()) == 0) {
            return true;
        } else {
            return turnTimer.containsIndex(size);
        }
    }

    private static boolean containsEntry(Vector list, EntryList entry) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Rows match when their column-0 values are equal; no other column is compared.
            if (entry.valueAt(0) == ((EntryList) list.elementAt(i)).valueAt(0)) {
                return true;
            }
        }

        return false;
    }

    private int getCurrentIndex() {
        // Without a picker every lookup uses tab 0.
        if (selector == null) {
            return 0;
        } else {
            return selector.getCursor();
        }
    }

    private Vector getCurrentList() {
        return slotLists[getCurrentIndex()];
    }

    private void sendSelection() {
        // The tab index, page count and page size are each narrowed to a byte.
        PacketList.sendFourBytes(1061, (byte) 1, (byte) getCurrentIndex(), (byte) turnTimer.getPageCount(),
                (byte) turnTimer.pageSize);
        MainCanvas.startConnectWait(true, false);
    }
}
