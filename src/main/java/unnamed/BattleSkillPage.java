package unnamed;

import java.util.Vector;

/**
 * Tabbed list filled page by page from replies to request 1061. Each tab has its own entry Vector,
 * limit value in slotStates and loaded flag in slotReady, all indexed by the picker's selected
 * index.
 */
public final class BattleSkillPage extends WidgetContainer {

    private Selector itemList2;
    private LinkedPicker selector;
    private Vector[] slotLists;
    private Scroller turnTimer;
    private int[] slotStates;
    private boolean[] slotReady;
    private KeyValueIterator detailStore;

    protected final void onLoaded() {
        itemList2 = (Selector) findItem(322003);
        itemList2.addFlags(2);
        Widget m = (Selector) findItem(322004);
        m.setEnabled(false);
        // The disabled widget 322004 gives up its height so the list covers both areas.
        itemList2.setHeight(itemList2.height + m.height);
        Selector header = (Selector) findItem(322002);
        header.appendLine("活动名称");
        header.setLastItemText("时间");
        selector = (LinkedPicker) findItem(322001);
        selector.addFlags(8912912);
        turnTimer = itemList2.getScroll();
    }

    public final void setLevel(int i) {
        super.setLevel(i);
        // Sub-request 0 asks for the title and tab names, and the current tab's first page is
        // requested right after.
        PacketList.sendByte(1061, (byte) 0);
        sendSelection();
    }

    public final void handleEvent(PacketList l) {
        int i = 0;
        switch (l.getByteAt(0)) {
            case 0: // '\0'
                setTitle(l.getStringAt(1));
                byte byte2 = l.getByteAt(2);
                String as[] = new String[byte2];
                int j = 3;
                // Tab names follow from field 3, one field per name.
                for (byte b = 0; b < byte2; b++) {
                    as[b] = l.getStringAt(j++);
                }

                selector.setItems(as);
                // Each tab gets an equal share of the width, e.g. 240 wide with 3 tabs gives 80
                // per cell.
                selector.setCellSize(selector.width / as.length, selector.height);
                selector.fillMarkers();
                itemList2.setLinkedPicker(selector);
                for (int k = 0; k < selector.getItemCount(); k++) {
                    addOverlay(k + 10, selector);
                }

                i = (selector != null) ? selector.getItemCount() : 1;
                slotLists = new Vector[i];
                // This loop leaves i equal to slotLists.length, so the two arrays below get one
                // slot per tab.
                for (i = 0; i < slotLists.length; i++) {
                    slotLists[i] = new Vector();
                }

                slotReady = new boolean[i];
                slotStates = new int[i];
                return;

            case 1: // '\001'
                byte byte0 = l.getByteAt(1);
                byte byte1 = l.getByteAt(2);
                byte byte3 = l.getByteAt(3);
                int size = 0;
                if (byte3 > 0) {
                    // Four header fields come before the rows and the rest is split evenly, e.g.
                    // 19 fields with 3 rows gives 5 per row, row k starting at 4 + k * 5.
                    size = (l.items.size() - 4) / byte3;
                }
                Vector vector4 = slotLists[byte0];
                i = getCurrentIndex();
                for (int i4 = 0; i4 < byte3; i4++) {
                    EntryList l1 = l.getRange(size, 4 + i4 * size);
                    // Entries already held (same value 0) are dropped, so a repeated page adds
                    // nothing. Only the tab on screen gets new rows drawn; other tabs just store
                    // them.
                    boolean s = containsEntry(vector4, l1);
                    if (!s) {
                        vector4.addElement(l1);
                        if (i == byte0) {
                            addRowItem(l1);
                        }
                    }
                }

                // Stored before applyStatus, which reads the value of the tab on screen, not
                // necessarily byte0.
                slotStates[byte0] = byte1;
                applyStatus();
                // Marks the tab loaded, so switching back rebuilds from the cache instead of
                // asking again.
                slotReady[byte0] = true;
                return;

            case 2: // '\002'
                if (detailStore == null) {
                    detailStore = new KeyValueIterator();
                }
                // Cached by key so a later click on the same entry shows it without a request.
                detailStore.put(l.getIntAt(1), l.getStringAt(2));
                parseSegments(l.getStringAt(2));
                break;
        }
    }

    private static void parseSegments(String s) {
        TextPanel q = (TextPanel) ComponentFactory.getInstance().getOrCreate(9);
        if (q != null) {
            q.setTitle("详情内容");
            q.setTextLines(new String[]{s});
        }
    }

    public final boolean acceptInput(String s) {
        if (s.equals("详情内容")) {
            Vector vector = getCurrentList();
            int i;
            // A selection past the end, e.g. in an empty list, does nothing.
            if ((i = itemList2.getSelected()) >= vector.size()) {
                return true;
            }
            EntryList l = (EntryList) vector.elementAt(i);
            int j = l.valueAt(0);
            if (detailStore != null && detailStore.containsKey(j)) {
                parseSegments((String) detailStore.get(j));
            } else {
                // The reply comes back as sub-request 2, which caches and shows the text.
                PacketList.sendByteInt(1061, (byte) 2, j);
                MainCanvas.getInstance();
                MainCanvas.startConnectWait(false, true);
            }
        }
        return true;
    }

    private void addRowItem(EntryList l) {
        itemList2.appendLine(l.labelAt(1));
        itemList2.setLastItemText(l.labelAt(2));
    }

    private void applyStatus() {
        int i;
        // Only a positive value replaces the limit; zero or less keeps the previous one.
        if ((i = slotStates[getCurrentIndex()]) > 0) {
            turnTimer.limit = (short) i;
        }
    }

    protected final void onRemove(Widget m) {
        if (itemList2 == m && isFull()) {
            sendSelection();
        }
    }

    protected final void onItemSelect(Widget m) {
        if (322003 == m.ownerId) {
            Vector vector = getCurrentList();
            if (itemList2.getSelected() >= vector.size()) {
                return;
            }
            ComponentFactory.getInstance().showMessage(new String[]{
                "详情内容"
            }, this);
        }
    }

    protected final void onDetach(Widget m) {
        if (m.ownerId == 322001) {
            itemList2.clearItems();
            applyStatus();
            // A tab not yet loaded asks for its first page, and its rows are drawn when the reply
            // arrives.
            if (isFull() && !slotReady[getCurrentIndex()]) {
                sendSelection();
                return;
            }
            itemList2.clearItems();
            Vector vector = getCurrentList();
            for (int i = 0; i < vector.size(); i++) {
                addRowItem((EntryList) vector.elementAt(i));
            }

            applyStatus();
        }
    }

    private boolean isFull() {
        int i;
        // An empty tab always counts as needing a page, so its first page gets requested.
        if ((i = getCurrentList().size()) == 0) {
            return true;
        } else {
            return turnTimer.containsIndex(i);
        }
    }

    private static boolean containsEntry(Vector vector, EntryList l) {
        int i = vector.size();
        for (int j = 0; j < i; j++) {
            EntryList l2;
            // Entries match on value 0 alone; other fields are ignored.
            if (l.valueAt(0) == (l2 = (EntryList) vector.elementAt(j)).valueAt(0)) {
                return true;
            }
        }

        return false;
    }

    private int getCurrentIndex() {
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
        // Tab index, page and page size are each sent as a single byte.
        PacketList.sendFourBytes(1061, (byte) 1, (byte) getCurrentIndex(), (byte) turnTimer.getPageCount(),
                (byte) turnTimer.pageSize);
        MainCanvas.startConnectWait(true, false);
    }
}
