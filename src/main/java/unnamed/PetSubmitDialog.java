/*
 * Shows one pet task screen built from a server packet, and turns the player's clicks into request
 * packets. onEvent stores the packet's depth and value array, then onStart lays out the title,
 * description, objective, daily count, reward rows and one link button per task slot; the depth
 * decides which buttons are shown and which one gets focus. onDetach, acceptInput, acceptSelection
 * and onIndexChanged then handle widget presses, option picks and confirmation results. They share
 * selectedReward, filterType, currentPetIndex and taskSlots with the layout. The widgets cached in
 * onLoaded are used by every later method.
 */
package unnamed;

import java.util.Vector;

public final class PetSubmitDialog extends ContainerPanel {
    private ScrollList descriptionBox;
    private CellGrid taskList;
    private CellGrid optionList;
    private ScrollList countdownLabel;
    private ScrollList infoBox;
    /**
     * Each element is a Value array for one link in the objective text: [0] is compared with the
     * map's level code, [1] and [2] are target coordinates, [3] is the link text and [4] is its
     * line offset within the section.
     */
    private Vector taskSlots = new Vector();
    private Value[] petData;
    /**
     * One triple per task reward, copied from petData in onStart: [0] is an int used for the
     * overlay and rank prefix, [1] is the name, and [2] is the value decoded into the icon.
     */
    private Value[][] taskRewards;
    /**
     * Same triple layout as taskRewards; the row index chosen here is what selectedReward holds.
     */
    private Value[][] rewardItems;
    /**
     * Created only when petData[8] is positive and the label is still disabled; while it is null,
     * onUpdate does nothing.
     */
    private Timeout countdownTimer;
    /**
     * Throttles the countdown redraw in onUpdate to one per 1000 ms period.
     */
    private Timeout cooldownTimer = new Timeout(1000);
    /**
     * Reward row chosen through acceptInput; -1 means none, which blocks the 74006 submit whenever
     * reward items exist.
     */
    private int selectedReward = -1;
    /**
     * From petData[7]: 0 submits at once, 99999 lists every owned companion, and any other value
     * lists only companions whose attribute 10 equals it.
     */
    private int filterType;
    /**
     * Type id of the pet passed to acceptSelection, sent as the last int of the submit packet when
     * onIndexChanged gets 1.
     */
    private int currentPetIndex;

    protected final void onLoaded() {
        this.addFlags((byte) 4);
        this.descriptionBox = (ScrollList) this.findItem(74017);
        this.countdownLabel = (ScrollList) this.findItem(74009);
        // Starts disabled so that onStart can tell whether the countdown has already been started.
        this.countdownLabel.setEnabled(false);
        this.taskList = (CellGrid) this.findItem(74011);
        this.optionList = (CellGrid) this.findItem(74004);
        this.infoBox = (ScrollList) this.findItem(74002);
        // Registers, in this order, the widgets that layoutRow arranges in onStart.
        this.addToRow(this.findItem(74005));
        this.addToRow(this.findItem(74001));
        this.addToRow(this.infoBox);
        this.addToRow(this.findItem(74015));
        this.addToRow(this.descriptionBox);
        this.addToRow(this.taskList);
        this.addToRow(this.findItem(74016));
        this.addToRow(this.optionList);
        this.addToRow(this.findItem(74006));
        this.optionList.addFlag(260);
        this.taskList.addFlag(260);
    }

    public final boolean acceptSelection(GameObject pet) {
        // Kept for the confirmation that follows: when onIndexChanged receives 1, this id goes out
        // with the submit packet.
        this.currentPetIndex = pet.getTypeId();
        WidgetFactory.getInstance().createSprite(new StringBuffer().append("上交宠物后该宠物将永远离开您,确定要上交").append(pet.getLabel()).toString(), 1, this);
        return false;
    }

    private void showMoveOptions() {
        // Both choices come back through acceptInput, which finds the slot from the focused link
        // button id.
        if (!Player.getInstance().canMove()) {
            WidgetFactory.getInstance().createTextField("当前状态下不可移动。");
        } else {
            WidgetFactory.getInstance().showOptions(new String[] {"自动寻路", "传送卷轴"}, this);
        }
    }

    public final void onDetach(final Widget m) {
        // Dispatches on the id of the widget that fired; any id not listed, including link buttons
        // 74100 and up, falls to showMoveOptions.
        switch (m.id) {
            case 74004:
                // At depth 14 the player first picks between viewing and selecting a reward; at
                // other depths a press sends the view request straight away.
                if (14 == this.getDepth()) {
                    String[] options = new String[] {"查看", "选择"};
                    WidgetFactory.getInstance().showOptions(options, this);
                } else {
                    this.sendPetChoice();
                }
                break;
            case 74005:
                switch (this.getDepth()) {
                    case 12:
                        PacketList.sendItems3(1403, new ByteValue((byte) 8), new IntValue(IsoMap.getInstance().getSelectedId()), this.petData[0]);
                        this.showMessage();
                        break;
                    case 15:
                        WidgetFactory.getInstance().createSprite("是否放弃该任务？", 0, this);
                        break;
                    default:
                        break;
                }
                break;
            case 74006:
                // When reward items exist, one must be chosen first; when there are none,
                // itemIndex stays 0 further down.
                if (this.rewardItems.length > 0 && -1 == this.selectedReward) {
                    WidgetFactory.getInstance().createTextFieldWithLimit("请选择奖励物品", 2000);
                    break;
                } else {
                    if (this.filterType != 0) {
                        Vector pets;
                        // For 99999, pets is GameState.ownedCompanions itself; for other values a
                        // new Vector is filled with the matching companions.
                        if (99999 == this.filterType) {
                            pets = GameState.ownedCompanions;
                        } else {
                            pets = new Vector();

                            for (int i = 0; i < GameState.ownedCompanions.size(); ++i) {
                                GameObject companion = (Banner) GameState.ownedCompanions.elementAt(i);
                                if (this.filterType == companion.getAttribute((byte) 10)) {
                                    pets.addElement(companion);
                                }
                            }
                        }

                        if (pets.size() == 0) {
                            WidgetFactory.getInstance().createTextField("当前背包里没有可以上交的宠物。");
                            break;
                        }

                        ListMenuDialog menu = WidgetFactory.getInstance().createListMenu(pets, (String[]) null, (ContainerPanel) this);
                        menu.setTitle("任务选择上交");
                        break;
                    }

                    // filterType 0 needs no pet, so the submit goes out at once with 0 in the last
                    // int, unlike the confirmed path in onIndexChanged.
                    int itemIndex = 0;
                    if (this.rewardItems.length > 0) {
                        itemIndex = this.selectedReward;
                    }

                    PacketList.sendByteFourInts(1403, (byte) 16, this.petData[0].getValue(), itemIndex, IsoMap.getInstance().getSelectedId(), 0);
                    this.showMessage();
                    break;
                }
            case 74011:
                // Sends the task list row with flag byte 0; sendPetChoice uses the same command
                // with flag 1 and the reward list row.
                int cursorIndex = this.taskList.getCursorRow();
                PacketList.sendByteIntByteByte(1032, (byte) 10, this.petData[0].getValue(), (byte) 0, (byte) cursorIndex);
                break;
            default:
                this.showMoveOptions();
                return;
        }

    }

    public final boolean acceptInput(String s) {
        // Answers come from two menus: view/select from the reward list at depth 14, and the two
        // move choices from showMoveOptions.
        if (s.equals("查看")) {
            this.sendPetChoice();
        } else if (s.equals("选择")) {
            // Rewrites every reward text cell so that only the chosen one carries the marker. Text
            // cells sit at odd indices because addTaskRow fills an icon cell and then a text cell.
            // Example: 3 rewards use cells 0 to 5, with text at 1, 3 and 5.
            this.selectedReward = this.optionList.getCursorRow();

            for (int i = 0; i < this.rewardItems.length; ++i) {
                Widget sprite = this.optionList.getCell(i * 2 + 1);
                if (this.selectedReward == i) {
                    sprite.setText(new StringBuffer().append(this.rewardItems[i][1].toString()).append("  *8").append("(已选择)").toString());
                } else {
                    sprite.setText(this.rewardItems[i][1].toString());
                }
            }
        } else {
            // Link buttons have ids 74100 + slot index, and any lower focused id maps to slot 0.
            // Example: focus on 74102 reads taskSlots element 2.
            int id = this.getFocusedId();
            int slotIndex = 0;
            if (id >= 74100) {
                slotIndex = id - 74100;
            }

            // There is no slot for this index, so nothing is sent, but the input still counts as
            // handled.
            if (slotIndex >= this.taskSlots.size()) {
                return true;
            }

            Value[] slot = (Value[]) this.taskSlots.elementAt(slotIndex);
            if (s.equals("自动寻路")) {
                this.showMessage();
                WidgetFactory.getInstance().closeDialog(320);
                // On the same level the player walks there locally. Otherwise the view is marked
                // busy and a request is sent, with the coordinates narrowed to single bytes.
                if (slot[0].getValue() == IsoMap.getInstance().getLevelCode()) {
                    Player.getInstance().moveTo(slot[1].getValue(), slot[2].getValue(), true);
                } else {
                    GameView.setBusy(true, false);
                    PacketList.sendByteIntByteByte(1145, (byte) 0, slot[0].getValue(), (byte) slot[1].getValue(), (byte) slot[2].getValue());
                }
            } else if (s.equals("传送卷轴")) {
                // Teleport requires a bag item with flag 5; here the coordinates are sent as full
                // ints.
                if (ItemRegistry.hasBagItemWithFlag((byte) 5)) {
                    this.showMessage();
                    WidgetFactory.getInstance().closeDialog(320);
                    GameView.setBusy(true, false);
                    PacketList.sendByteFourInts(1403, (byte) 23, this.petData[0].getValue(), slot[0].getValue(), slot[1].getValue(), slot[2].getValue());
                } else {
                    WidgetFactory.getInstance().createTextField("你身上没有传送卷轴，无法传送。");
                }
            }
        }

        return true;
    }

    public final void onIndexChanged(final int i) {
        // Index 0: if screen 320 is open, its centerVertically sends the request for its selected
        // task. Otherwise the same command shape goes out with petData[0] and -1 in both trailing
        // bytes.
        if (i == 0) {
            TaskDialog quest = (TaskDialog) WidgetFactory.getInstance().getScreen(320);
            if (quest != null) {
                quest.centerVertically();
            } else {
                PacketList.sendItems5(1403, new ByteValue((byte) 7), new IntValue(0), this.petData[0], new ByteValue((byte) -1), new ByteValue((byte) -1));
            }

            this.showMessage();
        } else if (1 == i) {
            // Index 1 sends the same submit as the 74006 path, but with currentPetIndex in the
            // last int, and then closes screen 47.
            int itemIndex = 0;
            if (this.rewardItems.length > 0) {
                itemIndex = this.selectedReward;
            }

            PacketList.sendByteFourInts(1403, (byte) 16, this.petData[0].getValue(), itemIndex, IsoMap.getInstance().getSelectedId(), this.currentPetIndex);
            WidgetFactory.getInstance().closeDialog(47);
            this.showMessage();
        }

    }

    protected final void onUpdate() {
        // Redraws at most once per cooldownTimer period. remaining() is in ms and is shown in
        // whole seconds; for example, 65500 ms shows 65.
        if (this.countdownTimer != null && this.cooldownTimer.fireIfExpired()) {
            this.countdownLabel.clearItems();
            this.countdownLabel.addLine(GameUtils.formatClock(this.countdownTimer.remaining() / 1000));
        }

    }

    public final void onEvent(final PacketList j) {
        // Byte 0 sets the depth that drives onStart's layout; the items from index 1 onward become
        // petData.
        this.setDepth(j.getByteAt(0));
        this.petData = GameUtils.toSpriteArray(j.items.size() - 1, 1, j);
        this.onStart();
        GameView.setBusy(false, false);
    }

    private void sendPetChoice() {
        int choiceIndex = this.optionList.getCursorRow();
        PacketList.sendByteIntByteByte(1032, (byte) 10, this.petData[0].getValue(), (byte) 1, (byte) choiceIndex);
    }

    /**
     * Reads petData in a fixed order: [1] title, [2] description, [3] objective, [4] completion
     * text, [5] daily count, [6] extra text, [7] filterType, [8] countdown seconds, and [9] and
     * [10] the counts of task-reward and reward-item triples.
     */
    public final void onStart() {
        // taskInfoIx goes up once per header field read and reaches 11, the first triple, when the
        // copy loops start.
        int taskInfoIx = 1;
        ScrollList petInfo = (ScrollList) this.findItem(74001);
        StringBuffer titleLine = new StringBuffer().append("*3");
        Value[] data = this.petData;
        ++taskInfoIx;
        petInfo.addLine(titleLine.append(data[1].toString()).toString());
        data = this.petData;
        ++taskInfoIx;
        StringValue taskDescription = (StringValue) data[2];
        data = this.petData;
        ++taskInfoIx;
        StringValue taskObjective = (StringValue) data[3];
        data = this.petData;
        ++taskInfoIx;
        StringValue completeTaskDesc = (StringValue) data[4];
        data = this.petData;
        ++taskInfoIx;
        int taskCount = data[5].getValue();
        data = this.petData;
        ++taskInfoIx;
        String extraDescription = data[6].toString();
        data = this.petData;
        ++taskInfoIx;
        this.filterType = data[7].getValue();
        int countdownTime;
        // Started only once, because the enabled label marks a running countdown and a later
        // onStart leaves it alone. Example: 90 becomes a 90000 ms Timeout.
        if (this.petData[8].getValue() > 0 && !this.countdownLabel.isEnabled()) {
            this.countdownLabel.setEnabled(true);
            countdownTime = this.petData[8].getValue() * 1000;
            this.countdownTimer = new Timeout(countdownTime);
        }

        ++taskInfoIx;
        data = this.petData;
        ++taskInfoIx;
        int dataIndex = data[9].getValue();
        this.taskRewards = new Value[dataIndex][3];
        data = this.petData;
        ++taskInfoIx;
        this.rewardItems = new Value[data[10].getValue()][3];

        int taskInfoBaseY;
        int templateY;
        int completeInfoBaseY;
        int completeInfoY;
        // Triples are read back to back. With 2 task rewards and 1 item, the tasks use
        // petData[11..16] and the item uses petData[17..19].
        for(taskInfoBaseY = 0; taskInfoBaseY < dataIndex; ++taskInfoBaseY) {
            this.taskRewards[taskInfoBaseY][0] = this.petData[taskInfoIx++];
            this.taskRewards[taskInfoBaseY][1] = this.petData[taskInfoIx++];
            this.taskRewards[taskInfoBaseY][2] = this.petData[taskInfoIx++];
        }

        for(taskInfoBaseY = 0; taskInfoBaseY < this.rewardItems.length; ++taskInfoBaseY) {
            this.rewardItems[taskInfoBaseY][0] = this.petData[taskInfoIx++];
            this.rewardItems[taskInfoBaseY][1] = this.petData[taskInfoIx++];
            this.rewardItems[taskInfoBaseY][2] = this.petData[taskInfoIx++];
        }

        // Going by the code, not the names: completeInfoBaseY and templateY get the height and
        // line count before the objective text, and completeInfoY and taskInfoBaseY the same
        // before the completion text. A value of 0 means that section is absent.
        taskInfoBaseY = 0;
        templateY = 0;
        completeInfoBaseY = 0;
        completeInfoY = 0;
        StringBuffer descriptionText = GameUtils.expandPlaceholders(taskDescription, (Vector) null);
        this.infoBox.addTextSplit(descriptionText.toString());
        // Only depth 15 shows the objective section and the optional completion section.
        switch (this.getDepth()) {
            case 15:
                this.infoBox.addLine("*9任务目标：");
                completeInfoBaseY = this.infoBox.getTotalHeight();
                templateY = this.infoBox.size();
                // taskSlots is handed to the expansion here and read afterwards to place one link
                // button per entry.
                StringBuffer objectiveText = GameUtils.expandPlaceholders(taskObjective, this.taskSlots);
                this.infoBox.addTextSplit(objectiveText.toString());

                if (completeTaskDesc.buffer.length() != 0) {
                    StringValue completeTaskGoal = new StringValue(new StringBuffer().append("*9完成任务：").append(completeTaskDesc).toString());
                    completeInfoY = this.infoBox.getTotalHeight();
                    taskInfoBaseY = this.infoBox.size();
                    StringBuffer completeText = GameUtils.expandPlaceholders(completeTaskGoal, this.taskSlots);
                    this.infoBox.addTextSplit(completeText.toString());
                }
        }

        // Example: 23 prints round 3, number 3; 20 prints round 2, number 10 rather than round 3,
        // number 0; 7 prints round 1, number 7.
        if (taskCount > 0) {
            StringBuffer inner = GameUtils.appendString((StringBuffer) null, "当前每日任务次数：");
            GameUtils.appendString(inner, "第");
            // Round number: every 10 daily tasks form one round
            if (taskCount % 10 == 0 && taskCount != 0) {
                GameUtils.appendLong(inner, taskCount / 10);
            } else {
                GameUtils.appendLong(inner, taskCount / 10 + 1);
            }

            GameUtils.appendString(inner, "轮");
            GameUtils.appendString(inner, "第");
            if (taskCount != 0 && taskCount % 10 == 0) {
                GameUtils.appendLong(inner, taskCount % 10 + 10);
            } else {
                GameUtils.appendLong(inner, taskCount % 10);
            }

            GameUtils.appendString(inner, "次");
            this.infoBox.addLine(inner.toString());
        }

        this.infoBox.refreshScroll();
        // Empty extra text hides both its header 74015 and the description box.
        if (extraDescription.length() == 0) {
            this.findItem(74015).setEnabled(false);
            this.descriptionBox.setEnabled(false);
        } else {
            this.descriptionBox.addTextSplit(extraDescription);
        }

        this.descriptionBox.refreshScroll();
        dataIndex = this.taskRewards.length;
        int i;
        int rowIndex;
        int cell;
        if (dataIndex > 0) {
            // The row count is doubled because each entry uses an icon cell and a text cell;
            // addTaskRow returns the next free cell.
            this.taskList.setRowCount(dataIndex << 1);
            cell = 0;

            for(rowIndex = 0; rowIndex < dataIndex; ++rowIndex) {
                cell = addTaskRow(cell, this.taskList, this.taskRewards[rowIndex][0].getValue(), this.taskRewards[rowIndex][1].toString(), this.taskRewards[rowIndex][2].getValue());
            }
        } else {
            this.taskList.setEnabled(false);
        }

        if (0 == this.rewardItems.length) {
            this.optionList.setEnabled(false);
            this.findItem(74016).setEnabled(false);
        } else {
            this.optionList.setRowCount(this.rewardItems.length << 1);
            if (14 == this.getDepth()) {
                this.findItem(74006).setEnabled(true);
            }

            cell = 0;

            for(rowIndex = 0; rowIndex < this.rewardItems.length; ++rowIndex) {
                cell = addTaskRow(cell, this.optionList, this.rewardItems[rowIndex][0].getValue(), this.rewardItems[rowIndex][1].toString(), this.rewardItems[rowIndex][2].getValue());
            }
        }

        // Depths 13, 21 and 22 hide the 74005 button; depth 14 hides it and shows 74006 instead.
        switch (this.getDepth()) {
            case 12:
                this.findItem(74005).setText("接受");
                break;
            case 13:
            case 21:
            case 22:
                this.findItem(74005).setEnabled(false);
                break;
            case 14:
                this.findItem(74005).setEnabled(false);
                this.findItem(74006).setEnabled(true);
        }

        // The layout runs before the link loop, which reads infoBox.x and infoBox.y to place each
        // button.
        this.layoutRow();
        this.fitToBottom();
        dataIndex = this.taskSlots.size();

        // One clickable link per task slot, placed over its text in the info box
        for(i = 0; i < dataIndex; ++i) {
            int offsetY;
            int lineIndex;
            // When a completion section exists, the last slot lies in it. Earlier slots are spaced
            // one lineHeight apart from the objective start; for example, slot 2 goes at
            // completeInfoBaseY + 2 * lineHeight.
            if (completeInfoY != 0 && i == dataIndex - 1) {
                offsetY = completeInfoY;
                lineIndex = taskInfoBaseY;
            } else {
                offsetY = completeInfoBaseY + Config.lineHeight * i;
                lineIndex = templateY;
            }

            Value[] slotData = (Value[]) this.taskSlots.elementAt(i);
            // slotData[4] is the line offset within the section, and matchItem gives the x of the
            // link text on that line.
            int slotLine = lineIndex + slotData[4].getValue();
            int buttonX = this.infoBox.x + this.infoBox.matchItem(slotLine, slotData[3].toString());
            int buttonY = this.infoBox.y + offsetY;
            int mw = Config.smallFont.stringWidth(slotData[3].toString());
            Widget button = new ButtonWidget(slotData[3].toString(), mw, (Config.smallFont.getSize() << 1) - 1);
            button.x = (short) (buttonX + 3);
            button.y = (short) buttonY;
            button.addFlag(263176);
            // The id 74100 + i lets acceptInput map a press back to taskSlots element i.
            button.id = i + 74100;
            this.addChild(button);
        }

        // Depth 12 focuses 74005, and depth 14 focuses the reward list or else 74006; any other
        // depth focuses the first link, if one exists.
        switch (this.getDepth()) {
            case 12:
                this.findItem(74005).setFocused(true);
                break;
            case 14:
                if (this.optionList.isEnabled()) {
                    this.optionList.setFocused(true);
                } else {
                    this.focusById(74006);
                }
                break;
            default:
                if (dataIndex > 0) {
                    this.focusById(74100);
                }
        }

    }

    /**
     * Fills one entry as two cells: an icon button at position, whose overlay comes from
     * displayString, and at position + 1 the text that prefixWithRank builds from displayString
     * and processedBytes. Returns position + 2.
     */
    private static int addTaskRow(int position, CellGrid dialog, int displayString, String processedBytes, int reward) {
        ButtonWidget row = new ButtonWidget("", 0);
        row.setIcon(GameUtils.decodeDate(reward), (byte) 0);
        row.setOverlayForId(displayString);
        dialog.setCell(row, position);
        dialog.createTextItem(position + 1, Equipment.prefixWithRank(displayString, processedBytes));
        return position + 2;
    }

    protected final void relayout() {
        this.centerHorizontally();
    }
}
