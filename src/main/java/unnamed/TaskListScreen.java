/*
 * Task log with five tabs, each showing its tasks from the shared GameState.rosterGroups in the
 * linked list. Opening empties the groups and then either requests the current tab or redraws it,
 * and switching tabs does the same unless that tab is already loaded. handleEvent merges server
 * task packets into a group and onEnter redraws the current one. Selecting a task opens an option
 * menu, and acceptInput acts on the chosen option. The static selectedIndexes survives reopening
 * and sets the scroller limit for each tab.
 */
package unnamed;

import java.util.Vector;

public final class TaskListScreen extends WidgetContainer {
   private LinkedPicker taskList;
   private Selector taskForm;
   private Scroller progressBar;
   /**
    * Per-tab total from item 1 of the last packet; syncProgress copies a positive value into the
    * scroller limit.
    */
   public static int[] selectedIndexes;
   /**
    * Set for a tab once a list packet for it arrives; rebuilt false each time the screen loads.
    */
   public boolean[] doneFlags;

   protected final void onLoaded() {
      this.setTitle("当前任务");
      this.taskForm = (Selector)this.findItem(313002);
      this.taskForm.addFlags(3);
      this.taskList = (LinkedPicker)this.findItem(313001);
      this.taskList.addFlags(8912912);
      String[] tabs = new String[]{"主线", "支线", "副本", "活动", "指引"};
      this.taskList.setItems(tabs);
      // Five equal cells across the picker width.
      this.taskList.setCellSize(this.taskList.width / tabs.length, this.taskList.height);
      this.taskList.fillMarkers();
      this.doneFlags = new boolean[this.taskList.getItemCount()];
      this.taskForm.setLinkedPicker(this.taskList);

      for(int i = 0; i < this.taskList.getItemCount(); ++i) {
         // One overlay per tab, numbered from 10.
         this.addOverlay(i + 10, this.taskList);
      }

      int groupCount = this.taskList == null ? 1 : 5;
      // The shared groups are created once; each opening empties them and asks again (as the
      // other rendering's own queues do), since updates that came while the list was closed are
      // not kept.
      if(GameState.rosterGroups == null) {
         GameState.rosterGroups = new Vector[groupCount];
      }

      for(byte group = 0; group < groupCount; ++group) {
         GameState.rosterGroups[group] = new Vector();
      }

      this.progressBar = this.taskForm.getScroll();
      if(selectedIndexes == null) {
         selectedIndexes = new int[this.taskList.getItemCount()];
      }

      // Needs progressBar and selectedIndexes already set, so it comes after both.
      this.syncProgress();
      this.refreshTasks();
   }

   public final void refreshTasks() {
      // A request is sent when the current tab is empty or the scroller contains the index equal
      // to its size; otherwise the cached tasks are redrawn.
      if(this.canAdvance()) {
         this.requestAbandon();
      } else {
         this.onEnter();
      }
   }

   protected final void onDetach(Widget widget) {
      switch(widget.ownerId) {
      case 313001:
         this.syncProgress();
         this.taskForm.reset();
         // A tab switch requests data only for a tab not loaded since the screen opened; a loaded
         // tab is redrawn from cache.
         if(this.canAdvance() && !this.doneFlags[this.taskList.getCursor()]) {
            this.requestAbandon();
            break;
         }

         this.onEnter();
         return;
      case 313002:
         if(this.taskForm.getSelected() < this.currentTasks().size()) {
            EntryList task = (EntryList)this.currentTasks().elementAt(this.taskForm.getSelected());
            if(task == null) {
               return;
            }

            // State 2 adds the option acceptInput handles as submit; state 4 leaves out the option
            // that asks for confirmation.
            Vector options = new Vector();
            if(task.valueAt(4) == 2) {
               options.addElement("提交任务");
            }

            options.addElement("任务说明");
            if(task.valueAt(4) != 4) {
               options.addElement("放弃任务");
            }

            ComponentFactory.getInstance().showMessageList(options, this);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Index 0 calls requestSubmit; any other index does nothing.
    */
   public final void onIndexChanged(int choice) {
      if(choice == 0) {
         this.requestSubmit();
      }

   }

   public final boolean acceptInput(String item) {
      EntryList task = this.selectedTask();
      if(item.equals("任务说明")) {
         // The detail request uses kind 22 for state 4 and kind 15 otherwise, both carrying the
         // task id; screen 74 is opened to receive the reply.
         if(4 == task.valueAt(4)) {
            PacketList.sendByteInt(1403, (byte)22, task.valueAt(0));
         } else {
            PacketList.sendByteInt(1403, (byte)15, task.valueAt(0));
         }

         ComponentFactory.getInstance().getOrCreate(74);
         MainCanvas.startConnectWait(true, false);
      } else if(item.equals("放弃任务")) {
         ComponentFactory.getInstance().createNode("*2是否放弃该任务？", 0, this);
      } else if(item.equals("提交任务") && 2 == task.valueAt(4)) {
         int targetId;
         // A non-zero target map (item 5) that differs from the current level is handed to the
         // server with x, y and NPC (items 6-8) and the screen closes; otherwise the player walks
         // to x, y on this map with the NPC stored as pending.
         if((targetId = task.valueAt(5)) != 0 && IsoMap.getInstance().getLevelCode() != targetId) {
            PacketList.sendByteIntTwoBytesInt(1145, (byte)0, targetId, (byte)task.valueAt(6), (byte)task.valueAt(7), task.valueAt(8));
            this.notifyClosed();
            MainCanvas.startConnectWait(true, false);
         } else {
            Player.getInstance().pendingTargetId = task.valueAt(8);
            Player.getInstance().moveTo(task.valueAt(6), task.valueAt(7), true);
            // The screen closes only if the walk animation is ready.
            if(Player.getInstance().isAnimationReady()) {
               this.notifyClosed();
            }
         }
      }

      return true;
   }

   /**
    * Kinds 2, 3, 6 and 9: [1] total, [2] task count, [3] 1-based tab, then equal-sized records
    * (id, name, level, colour, state, target map, x, y, NPC). Kind 7: [1] total, [2] task id, [8]
    * tab; a zero at [3] removes the task, otherwise items 3 to 7 are its new record.
    */
   public final void handleEvent(PacketList packet) {
      switch(packet.getByteAt(0)) {
      case 2:
      case 3:
      case 6:
      case 9: {
         int tab = packet.getByteAt(3) - 1;
         byte count = packet.getByteAt(2);
         // Record size is the item count after the four header items divided by the task count; 22
         // items with count 2 gives 9 per record.
         int size = count > 0 ? (packet.items.size() - 4) / count : 0;
         Vector tasks = GameState.rosterGroups[tab];
         // Marks the tab loaded so later tab switches redraw instead of asking again.
         this.doneFlags[tab] = true;
         for(int i = 0; i < count; ++i) {
            EntryList task = packet.getRange(size, 4 + i * size);
            // A known task (same id) is replaced when its state changed; an unknown one is added.
            int index = this.findTaskSlot(task.valueAt(0), tab);
            if(index < 0) {
               tasks.addElement(task);
            } else if(task.valueAt(4) != ((EntryList)tasks.elementAt(index)).valueAt(4)) {
               tasks.setElementAt(task, index);
            }
         }

         selectedIndexes[tab] = packet.getShortAt(1);
         // Only the tab on screen is redrawn; other tabs keep their data until selected.
         if(tab == this.taskList.getCursor()) {
            this.onEnter();
         }
         break;
      }
      case 7: {
         int tab = packet.getByteAt(8) - 1;
         // Looks up the task by id (item 2) in the tab from item 8; an unknown id changes nothing.
         int index = this.findTaskSlot(packet.getIntAt(2), tab);
         if(index != -1) {
            GameState.rosterGroups[tab].removeElementAt(index);
            selectedIndexes[tab] = packet.getShortAt(1);
            if(packet.getIntAt(3) != 0) {
               EntryList task = new EntryList(5);
               for(int i = 0; i < 5; ++i) {
                  task.entries[i] = (Value)packet.items.elementAt(3 + i);
               }

               // Inserting at the old index keeps the task's place in the list.
               GameState.rosterGroups[tab].insertElementAt(task, index);
            }

            this.onEnter();
         }
         break;
      }
      default:
         break;
      }
   }

   /**
    * Linear search returning the first task whose item 0 matches, or -1.
    */
   private int findTaskSlot(int id, int tab) {
      Vector tasks = GameState.rosterGroups[tab];
      for(int i = 0; i < tasks.size(); ++i) {
         if(((EntryList)tasks.elementAt(i)).valueAt(0) == id) {
            return i;
         }
      }

      return -1;
   }

   private void syncProgress() {
      int saved;
      // A stored total of zero leaves the scroller limit as it is.
      if((saved = selectedIndexes[this.taskList.getCursor()]) > 0) {
         this.progressBar.limit = (short)saved;
      }

   }

   private Vector currentTasks() {
      return GameState.rosterGroups[this.taskList == null ? 0 : this.taskList.getCursor()];
   }

   protected final void onRemove(Widget widget) {
      if(this.taskForm == widget && this.canAdvance()) {
         this.requestAbandon();
      }

   }

   private boolean canAdvance() {
      int size;
      return (size = this.currentTasks().size()) == 0 ? true : this.progressBar.containsIndex(size);
   }

   /**
    * Each task adds a line with an optional ref tag for state 2, then "*", the colour value, the
    * name and, when the level is positive, ",level" and a suffix. A second text holds the colour
    * and a state word for states 1 to 4, or only the colour for any other state.
    */
   public final void onEnter() {
      this.taskForm.clearItems();
      Vector tasks;
      if((tasks = this.currentTasks()).size() <= 0) {
         return;
      }

      for(int i = 0; i < tasks.size(); ++i) {
         EntryList task = (EntryList)tasks.elementAt(i);
         StringBuffer buffer = new StringBuffer();
         int state;
         if((state = task.valueAt(4)) == 2) {
            buffer.append(TextFormat.buildRefTag(911613, 1));
         }

         short level;
         if((level = (short)task.valueAt(2)) > 0) {
            buffer.append("*");
            buffer.append(task.valueAt(3));
            buffer.append(task.labelAt(1));
            buffer.append(",");
            buffer.append(level);
            buffer.append("级");
            this.taskForm.appendLine(buffer.toString());
         } else {
            buffer.append("*");
            buffer.append(task.valueAt(3));
            buffer.append(task.labelAt(1));
            this.taskForm.appendLine(buffer.toString());
         }

         buffer.setLength(0);
         buffer.append("*");
         buffer.append(task.valueAt(3));
         if(state == 2) {
            buffer.append("完成");
         } else if(state == 3) {
            buffer.append("失败");
         } else if(state == 1) {
            buffer.append("未完");
         } else if(state == 4) {
            buffer.append("放弃");
         }

         this.taskForm.setLastItemText(buffer.toString());
      }

      // After the redraw the selection is checked again and the scroller limit is set from the
      // stored total.
      this.taskForm.validateSelection();
      this.syncProgress();
   }

   private EntryList selectedTask() {
      Vector tasks = this.currentTasks();
      // Null when the selection is past the end of the current tab's tasks.
      return this.taskForm.getSelected() >= tasks.size() ? null : (EntryList)tasks.elementAt(this.taskForm.getSelected());
   }

   public final void requestSubmit() {
      EntryList task = this.selectedTask();
      // Sends kind 7, a zero, the selected task's id, the page count and the page size.
      PacketList.sendByteTwoIntsTwoBytes(1403, (byte)7, 0, task.entries[0].getValue(), (byte)this.progressBar.getPageCount(), (byte)this.progressBar.pageSize);
      MainCanvas.startConnectWait(true, false);
   }

   private void requestAbandon() {
      int tab = this.taskList.getCursor() + 1;
      // Sends kind 6 with the page count, page size and the 1-based tab.
      PacketList.sendFourBytes(1403, (byte)6, (byte)this.progressBar.getPageCount(), (byte)this.progressBar.pageSize, (byte)tab);
      MainCanvas.startConnectWait(true, false);
   }
}
