/*
 * Shows the members in ResetHelper.entries as grid rows. For a player who passes the isMarked
 * check, it adds leader actions: kick, promote, disband and the join-request switch. Leader
 * actions go through a confirmation node whose numeric id comes back in onIndexChanged, where team
 * packet 1023 is sent with the matching subcode. Member actions use the row under the grid cursor
 * via selectedSlots. Item gifts go through an inventory picker that calls back into acceptOption.
 */
package unnamed;

/**
 * 队伍成员窗口 —— 显示当前队伍的成员列表，提供队长管理操作（踢人、升职、解散等）。
 */
public final class TeamMemberWindow extends WidgetContainer {
    /**
     * 申请开关按钮
     */
    private ListItem joinItem;

    /**
     * 解散队伍按钮
     */
    private ListItem disbandItem;

    /**
     * 成员网格组件
     */
    private TileGrid memberGrid;

    /**
     * 暂离/归队按钮
     */
    private ListItem leaveItem;

    /**
     * 初始化窗口：获取各按钮引用，根据角色权限设置可用状态。
     */
    protected final void onLoaded() {
        this.leaveItem = (ListItem)this.findItem(80011);
        this.joinItem = (ListItem)this.findItem(80009);
        this.disbandItem = (ListItem)this.findItem(80010);
        this.memberGrid = (TileGrid)this.findItem(80007);
        this.memberGrid.addFlags(260);
        // If the isMarked check fails, the join switch and disband button are disabled; otherwise
        // the switch label shows the current ResetHelper.applyOpen state.
        if (!Player.getInstance().isMarked()) {
            this.joinItem.setEnabled(false);
            this.disbandItem.setEnabled(false);
        } else {
            this.joinItem.setText(ResetHelper.applyOpen ? "允许申请" : "拒绝申请");
        }

        this.setTitle("成员列表");
        this.onEnter();
    }

    /**
     * 确认框回调：1 踢出队员，2 升为队长，10 解散队伍。
     */
    public final void onIndexChanged(int i) {
        switch(i) {
            case 1:
                Value[] slots = this.selectedSlots();
                if (slots != null) {
                    // Confirmation id 1 comes from the kick prompt in acceptInput, and the wait
                    // indicator covers the server reply.
                    PacketList.sendShortInt(1023, (short)12, ResetHelper.idOf(slots));
                    MainCanvas.startConnectWait(true, false);
                }
                break;
            case 2:
                slots = this.selectedSlots();
                if (slots != null) {
                    PacketList.sendShortInt(1023, (short)20, ResetHelper.idOf(slots));
                }

                // Promotion closes this window and releases menu nodes 380 to 382 even when no
                // member is still selected.
                this.notifyClosed();
                releaseMenus();
                break;
            case 10:
                // Disbanding sends the player's own id rather than a member's.
                PacketList.sendShortInt(1023, (short)11, Player.getInstance().getId());
                this.notifyClosed();
                releaseMenus();
            default:
        }
    }

    /**
     * 处理组件点击：成员菜单、申请开关、解散队伍、暂离/归队。
     */
    protected final void onDetach(Widget widget) {
        switch(widget.ownerId) {
            case 80007:
                int row = this.memberGrid.cursorRow();
                if (row >= ResetHelper.entries.size()) {
                    return;
                }

                Value[] slots = (Value[])ResetHelper.entries.elementAt(row);
                // The player's own row, found by comparing index 1 with the player id, opens no
                // menu. The longer command list is shown only when isMarked holds.
                if (slots != null && slots[1].getValue() != Player.getInstance().getId()) {
                    String[] cmds;
                    if (Player.getInstance().isMarked()) {
                        cmds = new String[]{"踢出队伍", "升为队长", "查看资料", "私        聊", "加为好友", "请求交易", "赠送物品", "召集队员"};
                    } else {
                        cmds = new String[]{"查看资料", "私        聊", "加为好友", "请求交易", "赠送物品"};
                    }

                    ComponentFactory.getInstance().showDialog(cmds, this, 2, false, true, null, null);
                    return;
                }
                break;
            case 80009:
                // applyOpen is flipped first, so the label, subcode 13 or 14 and the toast (shown
                // with limit 2000) all follow the new value.
                String label = (ResetHelper.applyOpen = !ResetHelper.applyOpen) ? "允许申请" : "拒绝申请";
                this.joinItem.setText(label);
                PacketList.sendShortInt(1023, ResetHelper.applyOpen ? (short)13 : (short)14, GameState.player.getId());
                ComponentFactory.getInstance().createTextFieldWithLimit(ResetHelper.applyOpen ? "您已开启了队伍的拒组功能" : "您已关闭了队伍的拒组功能", 2000);
                return;
            case 80010:
                if (Player.getInstance().isMarked()) {
                    ComponentFactory.getInstance().createNode("是否确认解散队伍？", 10, this);
                }
                break;
            case 80011:
                // canMove picks subcode 18 or 17 for the away/return toggle, matching the label
                // set in onEnter.
                if (Player.getInstance().canMove()) {
                    PacketList.sendShort(1023, (short)18);
                } else {
                    PacketList.sendShort(1023, (short)17);
                }

                releaseMenus();
                return;
            default:
                break;
        }

    }

    /**
     * 处理菜单选项选择事件：根据选中的命令执行踢人、升职、查看资料等操作。
     */
    public final boolean acceptInput(String cmd) {
        Value[] slots = this.selectedSlots();
        if (slots != null) {
            int memberId = ResetHelper.idOf(slots);
            // Commands aimed at the player's own row are ignored.
            if (memberId != GameState.player.getId()) {
                if (cmd.equals("踢出队伍")) {
                    // The kick and promote prompts embed the member name from index 0 and reply
                    // with node ids 1 and 2.
                    StringBuffer buffer = new StringBuffer("您确定将    ");
                    buffer.append(slots[0].toString());
                    buffer.append("    开除出队伍？");
                    ComponentFactory.getInstance().createNode(buffer.toString(), 1, this);
                } else if (cmd.equals("升为队长")) {
                    StringBuffer buffer = new StringBuffer("您确定提升    ");
                    buffer.append(slots[0].toString());
                    buffer.append("    为新的队长吗？");
                    ComponentFactory.getInstance().createNode(buffer.toString(), 2, this);
                } else if (cmd.equals("查看资料")) {
                    PacketDispatcher.sendRequestE(memberId);
                } else if (cmd.equals("私        聊")) {
                    ChatPage chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21);
                    chat.openWith((byte)1, slots[0].toString());
                } else if (cmd.equals("加为好友")) {
                    if (memberId != GameState.player.getId()) {
                        NetManager.addFriend(memberId, slots[0].toString());
                    }
                } else if (cmd.equals("请求交易")) {
                    PacketList.sendByteInt(1056, (byte)1, memberId);
                } else if (cmd.equals("赠送物品")) {
                    ComponentFactory.getInstance();
                    // The inventory picker reports the chosen item back through acceptOption.
                    ComponentFactory.showOptions(UnitRegistry.getInventory(), slots[0].toString(), this);
                } else if (cmd.equals("召集队员")) {
                    // Summoning applies only to a member who is away. When isFlagClear is true, a
                    // message is shown instead of sending subcode 19.
                    if (ResetHelper.isFlagClear(memberId)) {
                        ComponentFactory.getInstance().createTextField("当前队员并未暂离队伍！");
                    } else {
                        PacketList.sendShortInt(1023, (short)19, memberId);
                    }
                }
            }
        }

        return true;
    }

    /**
     * 进入窗口时刷新成员列表，更新暂离/归队按钮状态。
     */
    public final void onEnter() {
        // The marked player cannot step away, so the toggle is disabled for them. Other players
        // see 暂离队伍 when canMove holds and 归队 otherwise.
        if (Player.getInstance().isMarked()) {
            this.leaveItem.setEnabled(false);
        } else {
            this.leaveItem.setEnabled(true);
            if (Player.getInstance().canMove()) {
                this.leaveItem.setText("暂离队伍");
            } else {
                this.leaveItem.setText("归队");
            }
        }

        this.memberGrid.clearAll();
        this.memberGrid.resetCursor();
        if (this.memberGrid != null) {
            int count = ResetHelper.entries.size();
            // The grid is sized to member count times columns per row, with one row's worth when
            // the list is empty; for example, 3 members at 4 columns give 12.
            this.memberGrid.setColumns((count == 0 ? 1 : count) * this.memberGrid.columnCount());
            int columns = this.memberGrid.columnCount();

            for(int i = 0; i < count; ++i) {
                Value[] slots = (Value[])ResetHelper.entries.elementAt(i);
                ListItem statusItem = new ListItem((new StringBuffer()).append("").append(i).toString(), GameConfig.palette[0]);
                // Row 0 is labelled captain. Later rows show away when bit 0 of the flags at index
                // 8 is set, and following otherwise.
                if (i == 0) {
                    statusItem.setText("队长");
                } else if ((slots[8].getValue() & 1) != 0) {
                    statusItem.setText("暂离");
                } else {
                    statusItem.setText("跟随");
                }

                // Member i fills four cells starting at i*columns: status, name, kind name from
                // index 4, and level from index 5.
                this.memberGrid.setItem(statusItem, i * columns);
                ListItem nameItem = new ListItem("", GameConfig.palette[0]);
                nameItem.setText(slots[0].toString());
                this.memberGrid.setItem(nameItem, i * columns + 1);
                ListItem schoolItem = new ListItem("", GameConfig.palette[0]);
                schoolItem.setText(Hero.kindNameOf(slots[4].getValue()));
                this.memberGrid.setItem(schoolItem, i * columns + 2);
                ListItem levelItem = new ListItem("", GameConfig.palette[0]);
                levelItem.setText(slots[5].toString());
                this.memberGrid.setItem(levelItem, i * columns + 3);
            }
        }
    }

    /**
     * 获取当前选中队员的 ItemSlot 信息。
     */
    private Value[] selectedSlots() {
        int row = this.memberGrid.cursorRow();
        // Returns null when the cursor sits beyond the member list; every caller in this class
        // checks for that.
        if (row >= ResetHelper.entries.size()) {
            return null;
        } else {
            Value[] slots = (Value[])ResetHelper.entries.elementAt(row);
            return slots;
        }
    }

    /**
     * 道具赠送目标回调：选择物品后发送赠送数据包。
     */
    public final boolean acceptOption(ItemData equipment) {
        if (equipment != null) {
            Value[] slots = this.selectedSlots();
            if (slots == null) {
                return true;
            }

            int memberId = ResetHelper.idOf(slots);
            // The gift goes out as packet 1009/81 with the item serial and the member id. The
            // method returns false once it is sent, and true when nothing was sent.
            PacketList.sendShortTwoInts(1009, (short)81, equipment.serial, memberId);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 释放菜单节点资源（380、381、382）。
     */
    private static void releaseMenus() {
        // Nodes 380, 381 and 382 are released after the away toggle, a promotion or a disband.
        ComponentFactory.getInstance().releaseNode(380);
        ComponentFactory.getInstance().releaseNode(381);
        ComponentFactory.getInstance().releaseNode(382);
    }
}
