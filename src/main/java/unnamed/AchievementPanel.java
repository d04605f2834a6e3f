/*
 * Shows two achievement tabs, records and rewards, filled page by page from server packets sent
 * under id 1073. onLoaded builds the tab picker, header, entry list and detail area, then requests
 * the first page through sendStatus. Each tab keeps its own Vector of EntryList rows, a total
 * count and a loaded flag; handleEvent merges new rows by their id in slot 0, stores detail text
 * and claim state, and restarts refreshTimer. Once that timer has expired, onBeforeShow shows the
 * selected row's cached detail or asks the server for it. On the reward tab, selecting an
 * unclaimed row offers 领取, and acceptInput checks the player's points before sending the claim.
 */
package unnamed;

import java.util.Vector;

/**
 * 成就面板
 */
public final class AchievementPanel extends WidgetContainer {

    /** 成就标题 */
    private Selector titleLabel;
    /** 成就条目列表 */
    private Selector countPanel;
    /** 选中条目的说明文本 */
    private Selector claimButton;

    /** 成就类型页签 */
    public LinkedPicker achievementTypeList;

    /** 成就项集合列表 */
    private Vector[] entryLists;
    /** 条目列表的分页状态 */
    private Scroller gauge;
    /** 各类型的条目总数 */
    private int[] rewardValues;
    /** 当前成就点数 */
    private short achievementPoints;
    /**
     * Indexed by tab. handleEvent sets a tab's flag once any page for it arrives, and refreshBoard
     * then redraws from the cache instead of requesting again.
     */
    private boolean[] claimedFlags;
    /** 刷新计时器 */
    public Timeout refreshTimer = new Timeout();

    /**
     * The order matters: the picker needs its labels before the per-tab arrays are sized from its
     * item count, and gauge must be set before sendStatus reads its paging fields.
     */
    protected final void onLoaded() {
        achievementTypeList = (LinkedPicker) findItem(322001);
        achievementTypeList.addFlags(8912912);
        titleLabel = (Selector) findItem(322002);
        // Narrows the header by a twentieth of its width; a width of 200 becomes 190.
        titleLabel.setSize(titleLabel.width - titleLabel.width / 20, 0);

        countPanel = (Selector) findItem(322003);
        countPanel.addFlags(2);

        claimButton = (Selector) findItem(322004);
        claimButton.addFlags(524298);
        claimButton.initTimers(2000);
        // This scroll state is shared by applyGauge (limit), canAdvance (whether more rows are
        // due) and sendStatus (page count and size).
        gauge = countPanel.getScroll();

        String[] labels = { "成就类型", "奖励品" };

        achievementTypeList.setItems(labels);
        // Splits the picker width evenly across the labels; a width of 240 gives two 120-wide
        // cells.
        achievementTypeList.setCellSize(achievementTypeList.width / labels.length,
                achievementTypeList.height);
        achievementTypeList.fillMarkers();
        countPanel.setLinkedPicker(achievementTypeList);

        // 为每个页签注册子项
        for (int i = 0; i < achievementTypeList.getItemCount(); i++) {
            // Registers the picker once per tab under keys starting at 10, so keys 10 and 11 for
            // the two labels.
            addOverlay(i + 10, achievementTypeList);
        }

        // One slot per tab, so every per-tab array here has length 2.
        int typeCount = achievementTypeList == null ? 1 : achievementTypeList.getItemCount();
        // 每个类型一个条目列表
        entryLists = new Vector[typeCount];
        for (int i = 0; i < entryLists.length; i++) {
            entryLists[i] = new Vector();
        }
        claimedFlags = new boolean[typeCount];
        rewardValues = new int[typeCount];
        // Builds the header for the initial cursor, then requests that tab's first page.
        updateTitle();
        sendStatus();
    }

    /**
     * Clears and rebuilds the header for the cursor tab. Tab 0 shows "成就类型 (次数)" with "单次成就" as
     * the last item's text, and tab 1 shows "奖励品" with "达到成就". Any other cursor leaves the header
     * empty.
     */
    public void updateTitle() {
        titleLabel.clearItems();
        int type = achievementTypeList.getCursor();
        StringBuffer sb;
        if (type == 0) {
            sb = new StringBuffer("成就类型");
            sb.append(' ');
            sb.append("(");
            sb.append("次数");
            sb.append(")");
            titleLabel.appendLine(sb.toString());
            titleLabel.setLastItemText("单次成就");
        } else if (type == 1) {
            titleLabel.appendLine("奖励品");
            titleLabel.setLastItemText("达到成就");
        }
    }

    /**
     * The first byte picks the packet kind: 0 or 3 carry a page of rows, 1 carries the achievement
     * points, 2 or 5 carry a row's detail text, and 4 carries a claim state. Each kind, unknown
     * ones included, ends by calling startConnectWait(false, false).
     */
    public final void handleEvent(PacketList rawData) {
        switch (rawData.getByteAt(0)) {
            case 0:
            case 3:
                // Page layout: byte 1 is the tab index and selects entryLists, so it must be 0 or
                // 1. Byte 2 is that tab's total row count, byte 3 is the number of rows in this
                // packet, and the rows follow from item 4.
                byte type = rawData.getByteAt(1);
                byte total = rawData.getByteAt(2);
                byte entryCount = rawData.getByteAt(3);
                int perItemLen = 0;

                if (entryCount > 0) {
                    // All rows share one length. For example, 44 items holding 4 rows gives (44 -
                    // 4) / 4 = 10 items per row, so row i starts at 4 + i * 10. With a count of 0
                    // the loop below never runs.
                    perItemLen = (rawData.items.size() - 4) / entryCount;
                }
                Vector achList = entryLists[type];
                int curTabIndex = getSelectedTab();

                for (int i = 0; i < entryCount; i++) {
                    EntryList newItem = rawData.getRange(perItemLen, 4 + i * perItemLen);
                    // 已有相同编号的条目则不再加入
                    boolean addItem = true;
                    int size = achList.size();
                    for (int j = 0; j < size; j++) {
                        EntryList existing = (EntryList) achList.elementAt(j);
                        if (newItem.valueAt(0) == existing.valueAt(0)) {
                            addItem = false;
                            break;
                        }
                    }
                    if (addItem) {
                        achList.addElement(newItem);

                        // Only new rows of the visible tab are drawn now. Rows for the other tab
                        // stay cached until refreshRewards redraws that tab.
                        if (curTabIndex == type) {
                            switch (curTabIndex) {
                                case 0:
                                    appendRecordHint(newItem);
                                    break;
                                case 1:
                                    appendSimpleHint(newItem);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                // The total is stored for the packet's tab. applyGauge, however, reads the cursor
                // tab, so the scroll limit changes only if that tab's total is positive.
                rewardValues[type] = total;
                applyGauge();
                claimedFlags[type] = true;

                // Schedules onBeforeShow to refresh the detail text of the selected row.
                refreshTimer.restart(200);
                break;
            case 1:
                // These points drive the colours in appendSimpleHint and the check in acceptInput.
                achievementPoints = rawData.getShortAt(1);
                setTitle("成就值：" + achievementPoints);
                break;
            case 2:
            case 5:
                // Byte 1 is the tab, int item 2 is the row id and string item 3 is the text. The
                // text goes into slot 6 for records and slot 5 for rewards, which are the slots
                // onBeforeShow reads back.
                byte textType = rawData.getByteAt(1);
                Vector textList = entryLists[textType];
                for (int i = 0; i < textList.size(); i++) {
                    EntryList item = (EntryList) textList.elementAt(i);

                    if (textType == 0) {
                        if (item.valueAt(0) == rawData.getIntAt(2)) {
                            final int INDEX = 6;
                            StringValue msg;
                            msg = (StringValue) item.entries[INDEX];
                            msg.setText(rawData.getStringAt(3));
                        }
                    } else if (textType == 1) {
                        if (item.valueAt(0) == rawData.getIntAt(2)) {
                            final int INDEX = 5;
                            StringValue msg;
                            msg = (StringValue) item.entries[INDEX];
                            msg.setText(rawData.getStringAt(3));
                        }
                    }
                }
                refreshTimer.restart(200);
                break;

            case 4:
                // Writes byte 3 into slot 4 of the row whose id matches. Slot 4 equal to 1 is
                // treated as claimed by appendSimpleHint, acceptInput and onDetach. The list is
                // then rebuilt so the row's colour follows the new state.
                byte claimType = rawData.getByteAt(1);
                Vector claimList = entryLists[claimType];
                for (int i = 0; i < claimList.size(); i++) {
                    EntryList item = (EntryList) claimList.elementAt(i);

                    if (item.valueAt(0) == rawData.getIntAt(2)) {
                        final int INDEX = 4;
                        Value value;
                        value = item.entries[INDEX];
                        value.setValue(rawData.getByteAt(3));
                    }
                }
                refreshRewards();
                countPanel.validateSelection();
                break;

            default:
                break;
        }
        MainCanvas.startConnectWait(false, false);
    }

    /** 追加一条成就记录行 */
    private void appendRecordHint(EntryList item) {
        StringBuffer sb = new StringBuffer();
        int achieveCount = item.valueAt(3);
        int maxValue = item.valueAt(4);
        int msgColor = 0;
        if (achieveCount == 0) {
            msgColor = 0;
        } else if (achieveCount < maxValue) {
            msgColor = 9;
        } else if (achieveCount == maxValue) {
            msgColor = 5;
        }
        sb.append("*").append(msgColor).append(item.labelAt(2));
        sb.append(' ').append(' ').append(' ')
                .append(item.valueAt(3)).append("/").append(item.valueAt(4));
        countPanel.appendLine(sb.toString());
        sb.setLength(0);
        sb.append("*").append(msgColor).append(item.valueAt(5));
        countPanel.setLastItemText(sb.toString());
    }

    /** 追加一条奖励品行 */
    private void appendSimpleHint(EntryList item) {
        // Colour code: 1 when slot 4 is 1 (claimed), 3 when the current points reach the required
        // points in slot 3, and 2 otherwise. For example, 120 points against a requirement of 100
        // on an unclaimed row gives 3. The right-hand text shows the required points.
        StringBuffer sb = new StringBuffer();
        int pointRequired = item.valueAt(3);
        int msgColor = 1;
        if (item.valueAt(4) == 1) {
            msgColor = 1;
        } else if (achievementPoints >= pointRequired) {
            msgColor = 3;
        } else {
            msgColor = 2;
        }
        sb.append("*").append(msgColor).append(item.labelAt(2));
        countPanel.appendLine(sb.toString());
        sb.setLength(0);
        sb.append("*").append(msgColor).append(item.valueAt(3));
        countPanel.setLastItemText(sb.toString());
    }

    /** 按当前页签重建条目列表 */
    private void refreshRewards() {
        // Redraws every cached row of the cursor tab from scratch, then reapplies that tab's
        // scroll limit.
        countPanel.clearItems();
        int tab = achievementTypeList.getCursor();
        Vector entries = entryLists[tab];

        for (int i = 0; i < entries.size(); i++) {
            EntryList item = (EntryList) entries.elementAt(i);
            switch (tab) {
                case 0:
                    appendRecordHint(item);
                    break;
                case 1:
                    appendSimpleHint(item);
                    break;
                default:
                    break;
            }
        }
        applyGauge();
    }

    /**
     * Sets the list's limit to the cursor tab's total only when it is positive, so a tab that
     * hasn't reported a total keeps the previous limit. Totals arrive as a byte, so the short cast
     * never truncates them.
     */
    private void applyGauge() {
        int total;
        if ((total = rewardValues[achievementTypeList.getCursor()]) > 0) {
            gauge.limit = (short) total;
        }
    }

    /**
     * Leaving the entry list schedules a detail refresh for its current selection.
     */
    protected final void onBlur(Widget from) {
        if (countPanel == from) {
            refreshTimer.restart(200);
        }
    }

    /**
     * 条目列表需要更多数据时向服务器请求
     * @param from
     */
    protected final void onRemove(Widget from) {
        // When the list asks for more, a page is requested only if canAdvance agrees.
        if (countPanel == from && canAdvance()) {
            sendStatus();
        }
    }

    /**
     * 处理“领取”选项。
     * @param option 选项文本
     * @return boolean
     */
    public final boolean acceptInput(String option) {
        // The row is looked up in the reward list before the option is tested, so the selection
        // must be within entryLists[1].
        EntryList item = (EntryList) entryLists[1].elementAt(countPanel.getSelected());
        if (option.equals("领取")) {
            // Not enough points shows a notice. An unclaimed row sends claim request 4 with the
            // row id and 1, then waits for the reply. A row already claimed shows a notice
            // instead. Every option returns true.
            if (item.valueAt(3) > achievementPoints) {
                ComponentFactory.getInstance().createTextField("礼包所需的成就值不足，不能领取！");
            } else if (item.valueAt(4) != 1) {
                PacketList.sendByteIntByte(1073, (byte) 4, ((EntryList) entryLists[1].elementAt(countPanel
                        .getSelected())).valueAt(0), (byte) 1);
                MainCanvas.startConnectWait(true, true);
            } else {
                ComponentFactory.getInstance().createTextField("礼包已领取！当日不可再领");
            }
        }
        return true;
    }

    /**
     * 选中第一项时发送领取请求
     * @param index
     */
    public final void onIndexChanged(int index) {
        // Index 0 sends the same claim request as acceptInput, without its point and claimed
        // checks.
        if (index == 0) {
            PacketList.sendByteIntByte(1073, (byte) 4, ((EntryList)
                    entryLists[1].elementAt(countPanel.getSelected()))
                    .valueAt(0), (byte) 1);
            MainCanvas.startConnectWait(true, true);
        }
    }

    /**
     * 页签切换时刷新列表；在奖励品列表中选中未领取的条目时弹出“领取”选项。
     * @param from
     */
    protected final void onDetach(Widget from) {
        // ownerId 322001 is the tab picker and 322003 is the entry list, matching the ids used in
        // onLoaded. A tab switch clears the list and the detail area, rebuilds the header, reloads
        // or redraws the rows, and schedules a detail refresh.
        if (from.ownerId == 322001) {
            countPanel.reset();
            claimButton.reset();

            updateTitle();

            refreshBoard();
            refreshTimer.restart(200);
        } else if (from.ownerId == 322003) {
            // Offers 领取 only on the reward tab, only when the selection is inside the cached rows,
            // and only when that row's slot 4 isn't 1.
            if (achievementTypeList.getCursor() == 1
                    && countPanel.getSelected() < entryLists[1].size()
                    && ((EntryList) entryLists[1].elementAt(countPanel.getSelected()))
                    .valueAt(4) != 1) {

                ComponentFactory.getInstance().showMessage(
                        new String[] { "领取" }, this);
            }
        }
    }

    public final void onBeforeShow() {
        // Acts once per timer expiry. Zeroing startTime is done before the detail area is reset
        // and refilled.
        if (refreshTimer.isExpired()) {
            refreshTimer.startTime = 0L;
            claimButton.reset();
            int tab = achievementTypeList.getCursor();
            Vector entries = entryLists[tab];
            int selected = countPanel.getSelected();
            if (selected < entries.size()) {
                EntryList item = (EntryList) entries.elementAt(selected);

                // 说明已缓存则直接显示，否则向服务器请求
                switch (tab) {
                    case 1:
                        final int REWARD_TEXT_SLOT = 5;
                        StringValue rewardText;
                        rewardText = (StringValue) item.entries[REWARD_TEXT_SLOT];
                        // A null or empty text means the detail hasn't been fetched yet. Request 5
                        // sends the row's slot-0 id, and handleEvent writes the reply text into
                        // slot 5.
                        if (null != rewardText.getText()
                                && rewardText.getText().length() > 0) {
                            claimButton.addTextSplit(rewardText.getText());
                        } else {
                            PacketList.sendByteIntByte(1073, (byte) 5,
                                    item.valueAt(0), (byte) tab);
                        }
                        break;
                    case 0:
                        final int RECORD_TEXT_SLOT = 6;
                        StringValue recordText;
                        recordText = (StringValue) item.entries[RECORD_TEXT_SLOT];
                        if (null != recordText.getText()
                                && recordText.getText().length() > 0) {
                            claimButton.addTextSplit(recordText.getText());
                        } else {
                            // Record details are requested with kind 2 and the row's slot-1 value,
                            // together with the tab.
                            PacketList.sendByteIntByte(1073, (byte) 2,
                                    item.valueAt(1), (byte) tab);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** 列表为空时为 true，否则由分页状态决定 */
    private boolean canAdvance() {
        // An empty tab always allows a request, so the first page can load. Otherwise
        // gauge.containsIndex decides from the number of cached rows.
        int itemCount = entryLists[getSelectedTab()].size();
        return itemCount == 0 ? true : gauge.containsIndex(itemCount);
    }

    /**
     * Returns 0 while the picker is unset.
     */
    private int getSelectedTab() {
        if (achievementTypeList == null) {
            return 0;
        }
        return achievementTypeList.getCursor();
    }

    /**
     * A request goes out only when more rows are due and the tab hasn't received a page yet.
     * Otherwise the cached rows are redrawn, for example when switching back to a tab that was
     * already loaded.
     */
    public void refreshBoard() {
        applyGauge();
        if (canAdvance() && !claimedFlags[achievementTypeList.getCursor()]) {
            sendStatus();
        } else {
            refreshRewards();
        }
    }

    /**
     * 向服务器请求当前页签的数据
     */
    private void sendStatus() {
        // Sends four bytes: kind 0 for records or 3 for rewards (the same kinds handleEvent takes
        // as pages), then page count, page size and tab. A cursor other than 0 or 1 sends nothing,
        // but the connect wait still starts.
        int tab = achievementTypeList.getCursor();
        switch (tab) {
            case 0:
                PacketList.sendFourBytes(1073, (byte) 0,
                        (byte) gauge.getPageCount(), (byte) gauge.pageSize,
                        (byte) tab);
                break;
            case 1:
                PacketList.sendFourBytes(1073, (byte) 3,
                        (byte) gauge.getPageCount(), (byte) gauge.pageSize,
                        (byte) tab);
                break;
            default:
                break;
        }
        MainCanvas.startConnectWait(true, false);
    }

}
