/*
 * Shows a paged ranking of bosses coloured by level difference, and offers to view a boss or
 * travel to it. sendRankRequest asks for a page using the page count and page size held in the
 * list's scroll state. onEvent appends only entries whose id is not already listed, records the
 * reported total in that scroll state and clears the busy flag. onRemove requests another page
 * when the scroll state covers the index just past the loaded entries. Menu choices come back
 * through acceptInput, which looks up the selected entry by row index.
 */
package unnamed;

import java.util.Vector;

public final class BossRankPage extends ContainerPanel {
    private ScrollList titleLabel;
    private ScrollList listBox;
    /**
     * Holds one EntryList per list row, in row order. Value 0 is the id used to find duplicates,
     * labels 1 and 3 are the two columns, value 2 is the level, and values 4 to 6 are the map and
     * coordinates.
     */
    private Vector entries = new Vector(5);

    private ScrollWindow refreshTimer;
    /**
     * Captured once when the page is created, and used for the level comparison in onEvent.
     */
    private Player playerContext = Player.getInstance();
    private StringBuffer lineBuffer;

    @Override // unnamed.ContainerPanel
    protected final void onLoaded() {
        setTitle("封魔榜");
        this.listBox = (ScrollList) findItem(301002);
        this.listBox.addFlag(3);
        this.titleLabel = (ScrollList) findItem(301003);
        this.titleLabel.addLine("BOSS");
        this.titleLabel.updateLastItem("封魔英雄");
        // The list's scroll state supplies the paging values for requests and receives the total
        // from each reply.
        this.refreshTimer = this.listBox.getScrollState();
        sendRankRequest();
        initHelpButton();
    }

    @Override // unnamed.ContainerPanel
    public final void onHelp() {
        // The colour codes *1, *3, *6 and *2 in this text are the same prefixes onEvent puts in
        // front of each boss name.
        WidgetFactory.getInstance().showHelpText("*9【封魔榜】_*1灰黑色BOSS：_*0表示人物等级超出该怪物10级以上。_*3草绿色BOSS：_*0表示人物等级超出该怪物0~10级。_*6深黄色BOSS：_*0表示人物等级低于该怪物0~5级。_*2红色BOSS：_*0表示人物等级低于该怪物5级以上。");
    }

    @Override // unnamed.IInputPanel, unnamed.Widget
    protected final void onDetach(Widget arg) {
        if (arg.id == 301002) {
            // Rows past the loaded entries open no menu.
            if (this.listBox.getSelected() >= this.entries.size()) {
                return;
            }
            WidgetFactory.getInstance().showOptions(new String[]{"查看目标", "自动寻路"}, this);
        }
    }

    public final boolean acceptInput(String arg) {
        if (this.listBox.getSelected() >= this.entries.size()) {
            return true;
        }
        EntryList entry = (EntryList) this.entries.elementAt(this.listBox.getSelected());
        if (arg.equals("查看目标")) {
            // Panel 333 is created first, then request 1072 is sent with sub-code 1 and the
            // selected entry's id.
            WidgetFactory.getInstance().getOrCreate(333);
            PacketList.sendByteInt(1072, (byte) 1, entry.valueAt(0));
            return true;
        } else if (!arg.equals("自动寻路")) {
            return true;
        } else {
            BossRankPage page = this;
            if (!Player.getInstance().canMove()) {
                WidgetFactory.getInstance().showSystemMessage("当前状态下不可移动。");
                return true;
            }
            int m = page.listBox.getSelected();
            EntryList l = (EntryList) page.entries.elementAt(m);
            if (m >= page.entries.size()) {
                return true;
            }
            page.showMessage();
            // Value 4 is the map and values 5 and 6 are the coordinates. On the current map the
            // player walks there; otherwise request 1145 is sent with the coordinates narrowed to
            // bytes.
            if (l.valueAt(4) == IsoMap.getInstance().getLevelCode()) {
                Player.getInstance().moveTo(l.valueAt(5), l.valueAt(6), true);
                return true;
            }
            GameView.setBusy(true, false);
            PacketList.sendByteIntBytes(1145, (byte) 0, l.valueAt(4), (byte) l.valueAt(5), (byte) l.valueAt(6));
            return true;
        }
    }

    public final void onEvent(PacketList j) {
        // Reply layout: item 1 is the total, item 2 is the number of entries in this reply, and
        // entries start at item 3. When the two numbers are equal, the list gets flag 8.
        short totalPages = j.getShortAt(1);
        byte count = j.getByteAt(2);
        if (count == totalPages) {
            this.listBox.addFlag(8);
        }
        int gapLen = 0;
        // The count check avoids dividing by zero. For example, 17 items with 2 entries give 7
        // values each, read from 3 and 10.
        if (count > 0) {
            gapLen = (j.items.size() - 3) / count;
        }
        for (int i = 0; i < count; i++) {
            EntryList entry = j.getRange(gapLen, (i * gapLen) + 3);
            int bossId = entry.valueAt(0);
            BossRankPage bossRankPage = this;
            int num = bossRankPage.entries.size();
            int idx = -1;
            int i2 = 0;
            // Linear search for an already listed entry with the same id; a repeated id keeps the
            // first copy and adds no row.
            while (true) {
                if (i2 >= num) {
                    break;
                } else if (bossId == ((EntryList) bossRankPage.entries.elementAt(i2)).valueAt(0)) {
                    idx = i2;
                    break;
                } else {
                    i2++;
                }
            }
            if (-1 == idx) {
                this.entries.addElement(entry);
                BossRankPage page = this;
                EntryList entry2 = entry;
                if (page.lineBuffer == null) {
                    page.lineBuffer = new StringBuffer();
                }
                page.lineBuffer.setLength(0);
                // colour code by how far the player's level is above the boss level
                int diff = page.playerContext.getLevel() - entry2.valueAt(2);
                // Worked cases: a difference of 12 gives *1, 1 to 10 gives *3, -4 to 0 gives *6,
                // and -5 or lower gives *2.
                if (diff > 10) {
                    page.lineBuffer.append("*1");
                } else if (diff <= 0 || diff > 10) {
                    if (diff > 0 || diff <= -5) {
                        page.lineBuffer.append("*2");
                    } else {
                        page.lineBuffer.append("*6");
                    }
                } else {
                    page.lineBuffer.append("*3");
                }
                page.lineBuffer.append(entry2.labelAt(1));
                page.listBox.addLine(page.lineBuffer.toString());
                page.lineBuffer.setLength(0);
                // The second column is set on the row just added, using label 3.
                page.lineBuffer.append(entry2.labelAt(3));
                page.listBox.updateLastItem(page.lineBuffer.toString());
            }
        }
        ScrollWindow q = this.refreshTimer;
        short total = totalPages;
        ScrollWindow q2 = q;
        // Storing the total in the scroll state is what onRemove's paging check reads later.
        q.total = (short) total;
        GameView.setBusy(false, false);
    }

    protected final void onRemove(Widget widget) {
        // A further page is requested only for the list itself, and only when the scroll state
        // covers the index one past the last loaded entry.
        if (this.listBox == widget && this.refreshTimer.containsIndex(this.entries.size())) {
            sendRankRequest();
        }
    }

    private void sendRankRequest() {
        // The page count and page size are narrowed to bytes. The busy flag set here is cleared
        // when onEvent handles the reply.
        PacketList.sendThreeBytes(1072, (byte) 0, (byte) this.refreshTimer.getPageCount(), (byte) this.refreshTimer.pageSize);
        GameView.setBusy(true, false);
    }
}
