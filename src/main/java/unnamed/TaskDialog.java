/*
 * Keeps a separate task list for each of five tabs, filled from server replies and shown as
 * two-part lines. sendTaskProgress requests the active tab using paging values from the list's
 * scroll state. onEvent merges each reply into taskQueues, marks the tab in stepDone, stores its
 * step in lastStepIndex and draws new lines for the active tab, while onStart redraws the whole
 * active list. Tab switches, list picks and option answers send further requests, and kind 7
 * replies remove or replace a single task. Each incoming event clears the busy state that the
 * requests set.
 */
package unnamed;

import java.util.Vector;

public final class TaskDialog extends ContainerPanel {
    private ItemGridView taskTabs;
    private ScrollList taskListBox;
    /**
     * One Vector of EntryList per tab, indexed by the tab cursor. Entry 0 is the task id, 1 the
     * label, 2 a level shown when positive, 3 a value written after '*', and 4 the status.
     */
    private Vector[] taskQueues;
    private ScrollWindow progressBar;
    /**
     * The last step value from the server for each tab, copied to progressBar.total when positive.
     */
    private int[] lastStepIndex;
    /**
     * True once a list reply for that tab has arrived; a marked tab is never refetched on a tab
     * switch.
     */
    private boolean[] stepDone;

    protected final void onLoaded() {
        this.setTitle("当前任务");
        this.taskListBox = (ScrollList) this.findItem(313002);
        this.taskListBox.addFlag(2);
        this.taskTabs = (ItemGridView) this.findItem(313001);
        this.taskTabs.addFlag(8912912);
        String[] lableList = new String[] {"主线", "支线", "副本", "活动", "指引"};
        this.taskTabs.setItems(lableList);
        this.taskTabs.setCellSize(this.taskTabs.width / lableList.length, this.taskTabs.height);
        this.taskTabs.fillMarkers();
        this.stepDone = new boolean[this.taskTabs.getItemCount()];
        this.taskListBox.setScrollBar(this.taskTabs);

        for (int i = 0; i < this.taskTabs.getItemCount(); ++i) {
            this.putChild(i + 10, this.taskTabs);
        }

        int tabCount = this.taskTabs == null ? 1 : this.taskTabs.getItemCount();
        this.taskQueues = new Vector[tabCount];

        for (byte i = 0; i < tabCount; ++i) {
            this.taskQueues[i] = new Vector();
        }

        // This scroll state supplies the page count and size for requests, and receives the step
        // total.
        this.progressBar = this.taskListBox.getScrollState();
        this.lastStepIndex = new int[this.taskTabs.getItemCount()];
        this.sendTaskProgress();
    }

    protected final void onDetach(final Widget m) {
        switch (m.id) {
            case 313001:
                // On a tab change, the stored total is restored first. The tab is fetched only
                // when it looks done and has never been loaded; otherwise it is redrawn from the
                // cache.
                this.refreshProgress();
                this.taskListBox.reset();
                if (this.isQueueDone() && !this.stepDone[this.taskTabs.getCursor()]) {
                    this.sendTaskProgress();
                } else {
                    this.onStart();
                }
                break;
            case 313002:
                if (this.taskListBox.getSelected() < this.getCurrentQueue().size()) {
                    EntryList task = (EntryList) this.getCurrentQueue().elementAt(this.taskListBox.getSelected());
                    if (task == null) {
                        return;
                    }

                    // Status 4 tasks offer only the description; all other statuses also offer
                    // abandoning.
                    if (task.valueAt(4) == 4) {
                        WidgetFactory.getInstance().showOptions(new String[] {"任务说明"}, this);
                    } else {
                        WidgetFactory.getInstance().showOptions(new String[] {"任务说明", "放弃任务"}, this);
                    }
                }
        }

    }

    public final void onIndexChanged(final int i) {
        if (i == 0) {
            this.centerVertically();
        }

    }

    public final boolean acceptInput(final String s) {
        EntryList task = this.getSelectedTask();
        if (s.equals("任务说明")) {
            // Status 4 uses subcommand 22 and others use 15; both carry the task id, open screen
            // 74 and mark the view busy.
            if (4 == task.valueAt(4)) {
                PacketList.sendByteInt(1403, (byte) 22, task.valueAt(0));
            } else {
                PacketList.sendByteInt(1403, (byte) 15, task.valueAt(0));
            }

            WidgetFactory.getInstance().getOrCreate(74);
            GameView.setBusy(true, false);
        } else if (s.equals("放弃任务")) {
            WidgetFactory.getInstance().createSprite("是否放弃该任务？", 0, this);
        }

        return true;
    }

    private void refreshProgress() {
        int step = this.lastStepIndex[this.taskTabs.getCursor()];
        if (step > 0) {
            this.progressBar.total = (short) step;
        }

    }

    /**
     * The active tab index, or 0 when the tab strip is missing.
     */
    private int getContentTop() {
        return this.taskTabs == null ? 0 : this.taskTabs.getCursor();
    }

    private Vector getCurrentQueue() {
        return this.taskQueues[this.getContentTop()];
    }

    public final void onEvent(final PacketList j) {
        // Kinds 2, 3, 6 and 9 carry a list: a step short at 1, a task count at 2, a 1-based tab at
        // 3, and then equal-sized task records from item 4.
        switch (j.getByteAt(0)) {
            case 2:
            case 3:
            case 6:
            case 9:
                int step = j.getShortAt(1);
                byte taskCount = j.getByteAt(2);

                int tabIndex = j.getByteAt(3) - 1;
                this.stepDone[tabIndex] = true;
                int itemSize = 0;
                if (taskCount > 0) {
                    // Example: 19 items with 3 tasks gives 5-item records starting at 4, 9 and 14.
                    itemSize = (j.items.size() - 4) / taskCount;
                }

                Vector queue = this.taskQueues[tabIndex];
                int activeTab = this.getContentTop();

                for (int i = 0; i < taskCount; ++i) {
                    EntryList newTask = j.getRange(itemSize, 4 + i * itemSize);
                    boolean exists = false;
                    Vector tasks = queue;
                    int taskTotal = tasks.size();

                    // Tasks merge by id. A known id is replaced only when its status changed, and
                    // only unknown ids are appended and, on the active tab, drawn at once.
                    for (int k = 0; k < taskTotal; ++k) {
                        EntryList oldTask = (EntryList) tasks.elementAt(k);
                        if (newTask.valueAt(0) == oldTask.valueAt(0)) {
                            if (newTask.valueAt(4) != oldTask.valueAt(4)) {
                                tasks.setElementAt(newTask, k);
                            }

                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        queue.addElement(newTask);
                        if (activeTab == tabIndex) {
                            this.addTaskLine(newTask);
                        }
                    }
                }

                this.lastStepIndex[tabIndex] = step;
                this.refreshProgress();
                break;
            case 7:
                // Kind 7 acts on one task: a step short at 1, an id int at 2 and a 1-based tab
                // byte at 8; ids not in that tab are ignored.
                int updatedStep = j.getShortAt(1);
                tabIndex = j.getByteAt(8) - 1;
                int taskId = j.getIntAt(2);
                int index = this.findTaskSlot(taskId, tabIndex);
                if (-1 != index) {
                    this.taskQueues[tabIndex].removeElementAt(index);
                    this.lastStepIndex[tabIndex] = updatedStep;
                    // A 0 at item 3 means removal: the list is redrawn and more is fetched if it
                    // now looks done. Otherwise items 3 to 7 form the replacement task, put back
                    // at the same index so the order is kept.
                    if (j.getIntAt(3) == 0) {
                        this.onStart();
                        this.taskListBox.validateSelection();
                        if (this.isQueueDone()) {
                            this.sendTaskProgress();
                        }
                    } else {
                        EntryList task = new EntryList(5);
                        Value[] entries = task.entries;

                        for (int i = 0; i < 5; ++i) {
                            entries[i] = (Value) j.items.elementAt(3 + i);
                        }

                        this.taskQueues[tabIndex].insertElementAt(task, index);
                        this.onStart();
                    }
                }
        }

        // Runs for every event kind, ending the busy state that the requests set.
        GameView.setBusy(false, false);
    }

    private int findTaskSlot(int taskId, int tabIndex) {
        Vector queue = this.taskQueues[tabIndex];
        int len = queue.size();

        for (int i = 0; i < len; ++i) {
            EntryList task = (EntryList) queue.elementAt(i);
            if (taskId == task.valueAt(0)) {
                return i;
            }
        }

        return -1;
    }

    protected final void onRemove(final Widget m) {
        if (this.taskListBox == m && this.isQueueDone()) {
            this.sendTaskProgress();
        }

    }

    private boolean isQueueDone() {
        int size = this.getCurrentQueue().size();
        // An empty queue counts as done; otherwise the scroll state decides from the queue size.
        return size == 0 ? true : this.progressBar.containsIndex(size);
    }

    public final void onStart() {
        this.taskListBox.clearItems();
        Vector queue = this.getCurrentQueue();
        // An empty queue returns before refreshProgress, so progressBar.total stays as it was.
        if (queue.size() <= 0) {
            return;
        }
        for (int i = 0; i < queue.size(); ++i) {
            EntryList task = (EntryList) queue.elementAt(i);
            this.addTaskLine(task);
        }

        this.refreshProgress();
    }

    private void addTaskLine(EntryList task) {
        StringBuffer taskName = new StringBuffer();

        // The first line holds an optional reference tag for status 2, then '*' plus entry 3 and
        // the label, plus ',N级' when entry 2 is positive; for example, 5, A and 30 give *5A,30级.
        // The last item is then updated with the status word, and statuses outside 1 to 4 get
        // none.
        int status = task.valueAt(4);
        if (status == 2) {
            taskName.append(TextLayout.buildRefTag(911613, 1));
        }

        short subNum = (short) task.valueAt(2);
        if (subNum > 0) {
            taskName.append("*");
            taskName.append(task.valueAt(3));
            taskName.append(task.labelAt(1));
            taskName.append(",");
            taskName.append(subNum);
            taskName.append("级");
            this.taskListBox.addLine(taskName.toString());
        } else {
            taskName.append("*");
            taskName.append(task.valueAt(3));
            taskName.append(task.labelAt(1));
            this.taskListBox.addLine(taskName.toString());
        }

        taskName.setLength(0);
        taskName.append("*");
        taskName.append(task.valueAt(3));
        if (status == 2) {
            taskName.append("完成");
        } else if (status == 3) {
            taskName.append("失败");
        } else if (status == 1) {
            taskName.append("未完");
        } else if (status == 4) {
            taskName.append("放弃");
        }

        this.taskListBox.updateLastItem(taskName.toString());
    }

    private EntryList getSelectedTask() {
        Vector queue = this.getCurrentQueue();
        // Null when the selection is past the end of the queue, for example when the list is
        // empty.
        return this.taskListBox.getSelected() >= queue.size() ? null : (EntryList) queue.elementAt(this.taskListBox.getSelected());
    }

    /**
     * Builds the packet by hand: command 1403, byte 7, int 0, the selected task id, then the page
     * count and page size as single bytes. PetSubmitDialog sends the same shape with -1 in both
     * bytes.
     */
    public final void centerVertically() {
        EntryList activeTask = this.getSelectedTask();
        int taskId = activeTask.entries[0].getValue();
        byte pages = (byte) this.progressBar.getPageCount();
        byte itemsPerPage = (byte) this.progressBar.pageSize;
        PacketWriter writer = new PacketWriter();
        writer.writeCommand(1403);
        writer.writeByte(7);
        writer.writeInt(0);
        writer.writeInt(taskId);
        writer.writeByte(pages);
        writer.writeByte(itemsPerPage);
        NetConnection connection = Net.connection;
        connection.send(writer.out.toByteArray());
        GameView.setBusy(true, false);
    }

    private void sendTaskProgress() {
        // Tabs are sent 1-based, matching the -1 applied in onEvent.
        byte tabIndex = (byte) (this.taskTabs.getCursor() + 1);
        PacketList.sendFourBytes(1403, (byte) 6, (byte) this.progressBar.getPageCount(), (byte) this.progressBar.pageSize, tabIndex);
        GameView.setBusy(true, false);
    }
}
