/*
 * Lists activities in type tabs whose data comes from server packets under id 1061. setDepth asks
 * for the tab setup (kind 0) and a first page (kind 1). onEvent kind 0 sets the title and tab
 * labels and allocates the per-tab caches, kind 1 merges a page of rows, and kind 2 caches one
 * activity's detail text by id. Focusing a row offers 详情内容, which acceptInput answers from the
 * cache or by a request. Tab switches and list scrolling fetch further pages through sendRequest
 * while canAdvance allows.
 */
package unnamed;

import java.util.Vector;

public final class ActivityPanel extends ContainerPanel {

    /** 活动列表 */
    private ScrollList listView;

    /** 活动类型页签 */
    private ItemGridView typeSelector;
    /** 各类型的活动条目 */
    private Vector[] entryLists;
    /** 活动列表的分页状态 */
    private ScrollWindow gauge;

    /** 各类型的条目总数 */
    private int[] levelValues;

    /**
     * Indexed by tab and set once a page for that tab arrives, so onDetach redraws from the cache
     * instead of requesting again.
     */
    private boolean[] unlockedFlags;

    /**
     * Maps an activity id to its detail text. It is created on the first kind-2 packet and stays
     * null until then.
     */
    private IntHashtable detailCache;

    protected final void onLoaded() {
        listView = (ScrollList) findItem(322003);
        listView.addFlag(2);

        // 隐藏说明区，并把它的高度并入列表
        ScrollList focusPane = (ScrollList) findItem(322004);
        focusPane.setEnabled(false);
        // The hidden pane's height goes to the list; for example 100 plus 40 makes the list 140
        // high.
        listView.setHeight(listView.height + focusPane.height);

        ScrollList header = (ScrollList) findItem(322002);
        header.addLine("活动名称");
        header.updateLastItem("时间");

        typeSelector = (ItemGridView) findItem(322001);
        typeSelector.setColor(8912912);

        gauge = listView.getScrollState();
    }

    /**
     * The kind-1 reply needs entryLists, which only the kind-0 reply allocates, so the setup
     * packet must be handled before any page packet.
     */
    public final void setDepth(int depth) {
        super.setDepth(depth);
        PacketList.sendByte(1061, (byte) 0);
        sendRequest();
    }

    public final void onEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 0:
                setTitle(packet.getStringAt(1));
                // Layout: string item 1 is the title, byte 2 is the tab count n, and tab names
                // follow from item 3. For example, two tabs use items 3 and 4. n must be at least
                // 1, because the picker width is divided by it.
                String[] type = new String[packet.getByteAt(2)];
                int idx = 3;

                for (byte b = 0; b < type.length; b++) {
                    type[b] = packet.getStringAt(idx++);
                }
                String[] labels = type;
                ActivityPanel panel = this;
                panel.typeSelector.setItems(labels);
                panel.typeSelector.setCellSize(
                        panel.typeSelector.width / labels.length,
                        panel.typeSelector.height);

                panel.typeSelector.fillMarkers();
                panel.listView.setScrollBar(
                        panel.typeSelector);

                for (int i = 0; i < panel.typeSelector.getItemCount(); i++) {
                    // Registers the picker once per tab under keys starting at 10.
                    panel.putChild(i + 10, panel.typeSelector);
                }

                // A repeated setup packet replaces every per-tab cache and flag, discarding rows
                // already received.
                int typeCount = panel.typeSelector == null ? 1 : panel.typeSelector.getItemCount();
                // 每个类型一个条目列表
                panel.entryLists = new Vector[typeCount];
                for (int i = 0; i < panel.entryLists.length; i++) {
                    panel.entryLists[i] = new Vector();
                }
                panel.unlockedFlags = new boolean[typeCount];
                panel.levelValues = new int[typeCount];
                break;
            case 1:
                byte type2 = packet.getByteAt(1);
                byte level = packet.getByteAt(2);
                byte byte3 = packet.getByteAt(3);
                int groupSize = 0;

                if (byte3 > 0) {
                    // Rows are equal slices after the 4 header items; for example 34 items with 3
                    // rows gives 10 items each.
                    groupSize = (packet.items.size() - 4) / byte3;
                }
                byte activityType = type2;
                ActivityPanel panel2 = this;
                Vector entries = panel2.entryLists[activityType];
                int curTabIndex = panel2.getContentTop();

                // 加入尚未收到的条目，属于当前页签的同时显示
                for (int i = 0; i < byte3; i++) {
                    EntryList entry = packet.getRange(groupSize,
                            4 + i * groupSize);
                    // Rows whose slot-0 id is already cached are skipped. Only new rows of the
                    // visible tab are drawn at once.
                    if (!containsEntry(entries, entry)) {
                        entries.addElement(entry);
                        if (curTabIndex == type2) {
                            fillEntry(entry);
                        }
                    }
                }

                // Byte 2 is stored as the tab's total row count, and updateGauge applies it when
                // this tab is the visible one.
                levelValues[type2] = level;
                updateGauge();
                unlockedFlags[type2] = true;
                break;

            case 2:
                if (detailCache == null) {
                    detailCache = new IntHashtable();
                }
                // Int item 1 is the activity id and string item 2 its text. The text is cached and
                // shown at once.
                detailCache.put(packet.getIntAt(1),
                        packet.getStringAt(2));
                showDetail(packet.getStringAt(2));
                break;
            default:
                break;
        }
    }

    /**
     * Reuses popup 9 from the factory. When the factory returns null, nothing is shown.
     */
    private static void showDetail(String text) {
        TextBox popup = (TextBox) WidgetFactory.getInstance()
                .getOrCreate(9);
        if (popup != null) {
            popup.setTitle("详情内容");
            popup.setLines(new String[] { text });
        }
    }

    /**
     * Every command returns true. For 详情内容, a selection past the cached rows does nothing, a
     * cached id is shown locally, and otherwise request 2 with the id is sent.
     */
    public final boolean acceptInput(String cmd) {
        boolean handled = true;
        if (cmd.equals("详情内容")) {
            Vector entries = currentEntries();
            int selected = listView.getSelected();
            if (selected >= entries.size()) {
                return handled;
            }
            EntryList entry = (EntryList) entries.elementAt(selected);
            int itemId = entry.valueAt(0);
            if (detailCache != null && detailCache.containsKey(itemId)) {
                showDetail((String) detailCache.get(itemId));
            } else {
                PacketList.sendByteInt(1061,
                        (byte) 2, itemId);
                GameView.getInstance();
                GameView.setBusy(false, true);
            }
        }
        return handled;
    }

    /** 在列表中追加一条活动 */
    private void fillEntry(EntryList entry) {
        listView.addLine(entry.labelAt(1));
        listView.updateLastItem(entry.labelAt(2));
    }

    /**
     * Sets the list total from the visible tab's count only when that count is positive.
     */
    private void updateGauge() {
        int it;
        if ((it = levelValues[getContentTop()]) > 0) {
            ScrollWindow gauge2 = gauge;
            int total = it;
            ScrollWindow gauge3 = gauge2;
            gauge2.total = (short) total;
        }
    }

    /** 列表需要更多数据时向服务器请求 */
    protected final void onRemove(Widget from) {
        if (listView == from && canAdvance()) {
            sendRequest();
        }
    }

    /** 选中列表中的活动时弹出“详情内容”选项 */
    protected final void onFocus(Widget current) {
        // The option appears only when the selection points at a cached row.
        if (322003 == current.id) {
            Vector entries = currentEntries();
            if (listView.getSelected() >= entries.size()) {
                return;
            }
            WidgetFactory.getInstance().showOptions(
                    new String[] { "详情内容" },
                    this);
        }
    }

    /** 切换页签时重建列表，数据不足时向服务器请求 */
    protected final void onDetach(Widget old) {
        // For the tab picker, this requests a page if the new tab can advance and hasn't loaded
        // yet; otherwise it rebuilds the list from the cache and reapplies the total.
        if (old.id == 322001) {
            listView.reset();
            updateGauge();
            if (canAdvance() && !unlockedFlags[getContentTop()]) {
                sendRequest();
            } else {
                ScrollList v2 = listView;
                v2.reset();
                Vector entries = currentEntries();
                for (int i = 0; i < entries.size(); i++) {
                    fillEntry((EntryList) entries.elementAt(i));
                }
                updateGauge();
            }
        }
    }

    /** 列表为空时为 true，否则由分页状态决定 */
    private boolean canAdvance() {
        // An empty tab always allows a request. Otherwise the scroll state decides from the cached
        // row count.
        int itemCount;
        if ((itemCount = currentEntries().size()) == 0) {
            return true;
        }
        return gauge.containsIndex(itemCount);
    }

    private static boolean containsEntry(Vector entries, EntryList entry) {
        for (int i = 0, len = entries.size(); i < len; i++) {
            EntryList existing = (EntryList) entries.elementAt(i);
            if (entry.valueAt(0) == existing.valueAt(0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 before the picker is set, which is what lets setDepth send a request before any
     * tabs exist.
     */
    private int getContentTop() {
        if (typeSelector == null) {
            return 0;
        }
        int selected = typeSelector.getCursor();
        return selected;
    }

    private Vector currentEntries() {
        return entryLists[getContentTop()];
    }

    /**
     * Sends kind 1, then the tab, page count and page size. The tab comes before the paging bytes
     * here, unlike the achievement request.
     */
    private void sendRequest() {
        byte b = 1;
        ActivityPanel panel = this;
        PacketList.sendFourBytes(1061,
                b,
                (byte) panel.getContentTop(),
                (byte) gauge.getPageCount(),
                (byte) gauge.pageSize);
        GameView.setBusy(true, false);
    }

}
