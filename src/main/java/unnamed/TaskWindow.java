/*
 * Lists the tasks held in the shared GameState.npcList with their status, and offers menu actions
 * that request details, travel to another map or walk to the task NPC. Tasks arrive page by page.
 * When the list is empty or the scroller has reached past the last loaded entry, submitReward asks
 * the server with packet 1403/50. handleEvent then merges the reply by task id and redraws. The
 * static pendingValue keeps the total reported by the server, so a reopened window can restore the
 * scroller limit before the next page arrives.
 */
package unnamed;

import java.util.Vector;

/**
 * 神炼任务窗口 —— 显示神炼值与任务列表。
 */
public final class TaskWindow extends WidgetContainer {
    /**
     * 列表组件：显示任务项
     */
    private Selector list;

    /**
     * 列表头组件：显示神炼值
     */
    private Selector header;

    /**
     * 列表滚动状态
     */
    private Scroller state;

    /**
     * 待恢复的滚动位置（大于 0 时生效）
     */
    public static int pendingValue = 0;

    /**
     * 初始化：查找列表组件并加载任务数据。
     */
    protected final void onLoaded() {
        this.setTitle("神炼任务");
        this.header = (Selector) this.findItem(301003);
        this.header.appendLine("*9神炼值：");
        Player ply = Player.getInstance();
        // Attributes 82 and 83 form the header value as current/limit, for example 40/100.
        int min = ply.getAttribute((byte) 82);
        int max = ply.getAttribute((byte) 83);
        this.header.setLastItemText("" + min + "/" + max);
        this.list = (Selector) this.findItem(301002);
        this.list.addFlags(2);
        this.state = this.list.getScroll();

        // The task vector is shared and created lazily, so tasks already loaded survive closing
        // and reopening the window.
        if (GameState.npcList == null) {
            GameState.npcList = new Vector();
        }

        if (pendingValue > 0) {
            Scroller s = state;
            s.limit = (short)pendingValue;
        }

        // Either fetch a page now or draw the tasks already cached.
        if (this.allDone()) {
            this.submitReward();
        } else {
            onEnter();
        }
    }

    /**
     * 处理组件选中事件：点击列表条目时弹出右键菜单。
     *
     * @param w 被选中的 Widget
     */
    protected final void onDetach(Widget w) {
        if (w.ownerId == 301002) {
            int sel = this.list.getSelected();
            if (sel >= GameState.npcList.size()) {
                return;
            }
            EntryList entry = (EntryList)GameState.npcList.elementAt(sel);
            int status = entry.valueAt(2);
            String[] cmds;
            // Status 1 can be accepted and status 3 submitted; statuses 0, 2 and 4 only get the
            // description; any other value shows no menu.
            if (status == 1) {
                cmds = new String[]{"领取任务", "任务说明"};
            } else if (status != 2 && status != 4 && status != 0) {
                if (status == 3) {
                    cmds = new String[]{"提交任务", "任务说明"};
                } else {
                    cmds = null;
                }
            } else {
                cmds = new String[]{"任务说明"};
            }

            if (cmds != null) {
                ComponentFactory.getInstance().showMessage(cmds, this);
            }

        }
    }

    /**
     * 处理菜单选项指令回调。
     *
     * @param cmd 选中的菜单命令文本
     * @return true 表示已处理
     */
    public final boolean acceptInput(String cmd) {
        int idx = this.list.getSelected();
        EntryList entry = (EntryList)GameState.npcList.elementAt(idx);
        if (cmd.equals("任务说明")) {
            PacketList.sendByteInt(1403, (byte) 52, entry.valueAt(0));
            MainCanvas.startConnectWait(true, false);
        } else if (cmd.equals("领取任务") || cmd.equals("提交任务")) {
            int otherId = entry.valueAt(3);
            // A map id of 0, or one equal to the current level code, means the target is on this
            // map. In that case the player walks to x,y and field 6 becomes the pending target.
            // Otherwise packet 1145 requests travel to that map and position, narrowed to bytes.
            if (otherId != 0 && IsoMap.getInstance().getLevelCode() != otherId) {
                PacketList.sendByteIntByteByte(1145, (byte) 0, otherId, (byte) entry.valueAt(4), (byte) entry.valueAt(5));
                this.notifyClosed();
                MainCanvas.startConnectWait(true, false);
            } else {
                Player.getInstance().pendingTargetId = entry.valueAt(6);
                Player.getInstance().moveTo(entry.valueAt(4), entry.valueAt(5), true);
                // The window closes only when the player is ready to animate the move; otherwise
                // it stays open.
                if (Player.getInstance().isAnimationReady()) {
                    this.notifyClosed();
                }
            }
        }

        return true;
    }

    /**
     * 刷新任务列表并恢复滚动位置。
     */
    public final void onEnter() {
        this.list.clearItems();
        int count = GameState.npcList.size();

        for(int i = 0; i < count; ++i) {
            EntryList entry = (EntryList)GameState.npcList.elementAt(i);
            int status = entry.valueAt(2);
            StringBuffer sb = new StringBuffer();

            // Status picks the icon tag. Status 4 gets no icon, and only its right column marks it
            // as delivered.
            if (status == 3) { // 已完成
                sb.append(TextFormat.buildRefTag(911613, 9));
            } else if (status == 0 || status == 1) {
                // 未领取
                sb.append(TextFormat.buildRefTag(911613, 10));
            } else if (status == 2) {
                // 未完成
                sb.append(TextFormat.buildRefTag(911613, 5));
            }

            sb.append("*9");
            sb.append(entry.labelAt(1));
            this.list.appendLine(sb.toString());
            sb.setLength(0);

            switch(status) {
                case 0:
                    sb.append("*2");
                    sb.append("未领取");
                    break;
                case 1:
                    sb.append("*6");
                    sb.append("未领取");
                    break;
                case 2:
                    sb.append("*9");
                    sb.append("未完成");
                    break;
                case 3:
                    sb.append("*3");
                    sb.append("已完成");
                    break;
                case 4:
                    sb.append("*1");
                    sb.append("已交付");
            }

            this.list.setLastItemText(sb.toString());
        }

        this.list.validateSelection();
        // The saved total is written into the scroller limit again after each redraw.
        if (pendingValue > 0) {
            Scroller s = state;
            s.limit = (short)pendingValue;
        }
    }

    /**
     * 1403/50: [1] total, [2] count, then equal-sized records (id, name, state, map, x, y, NPC);
     * a task already listed (same id) is not added again.
     */
    public final void handleEvent(PacketList packet) {
        byte count = packet.getByteAt(2);
        // Record size comes from the item count. With 3 header items and 2 records of 7 fields, 17
        // items give (17-3)/2 = 7, and record i starts at 3 + i*7. A zero or negative count gives
        // size 0 and skips the loop.
        int size = count > 0 ? (packet.items.size() - 3) / count : 0;
        for (int i = 0; i < count; i++) {
            EntryList entry = packet.getRange(size, 3 + i * size);
            boolean known = false;
            for (int k = 0; k < GameState.npcList.size(); k++) {
                // A record whose id is already in the list is marked known and not added. The scan
                // covers the whole list without stopping early.
                known |= ((EntryList) GameState.npcList.elementAt(k)).valueAt(0) == entry.valueAt(0);
            }
            if (!known) {
                GameState.npcList.addElement(entry);
            }
        }
        // The total from item 1 is kept in pendingValue, which onEnter then applies to the
        // scroller.
        pendingValue = packet.getShortAt(1);
        onEnter();
    }

    /**
     * 组件变更回调：列表变更后检测是否需要请求任务数据。
     */
    protected final void onRemove(Widget widget) {
        // A change on the list widget requests the next page once the loaded tasks are exhausted.
        if (this.list == widget && this.allDone()) {
            this.submitReward();
        }

    }

    /**
     * 判断是否需要向服务器请求任务数据。
     *
     * @return true 表示列表为空或滚动状态已容纳全部条目
     */
    private boolean allDone() {
        if (GameState.npcList.size() == 0) {
            return true;
        } else {
            // npcList.size() is the first index past the loaded tasks.
            return this.state.containsIndex(GameState.npcList.size());
        }
    }

    /**
     * 发送任务列表请求包（1403/50）。
     */
    private void submitReward() {
        // Page number and page size are narrowed to bytes, so values above 127 wrap.
        PacketList.sendThreeBytes(1403, (byte) 50, (byte) this.state.getPageCount(), (byte) this.state.pageSize);
        MainCanvas.startConnectWait(true, false);
    }
}
