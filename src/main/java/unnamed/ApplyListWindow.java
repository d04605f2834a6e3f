/*
 * Shows the pending join requests held in ResetHelper.pending as three-column rows, and turns a
 * tapped row into a context menu. Each pending entry is a Value array. The id at index 0 goes into
 * team packet 1023, and the other fields fill the row. Rejecting one request or clearing them all
 * edits the shared pending vector as well as notifying the server, so a rebuild or reset follows
 * to keep the rows matched to it.
 */
package unnamed;

/**
 * 申请列表窗口 —— 显示申请加入的玩家列表。
 */
public final class ApplyListWindow extends WidgetContainer {
    /**
     * 申请者列表组件
     */
    private Selector list;

    /**
     * 标题列表组件（显示"名称/门派/等级"列头）
     */
    private Selector header;

    /**
     * 初始化：查找列表头与数据列表组件。
     */
    protected final void onLoaded() {
        this.setTitle("申请列表");
        this.header = (Selector)this.findItem(301003);
        this.header.appendLine("名称");
        this.header.addTextCentered("门派");
        this.header.setLastItemText("等级");
        this.list = (Selector)this.findItem(301002);
        this.list.addFlags(2);
        this.rebuild();
    }

    /**
     * 处理申请者条目选中：弹出右键菜单。
     */
    protected final void onDetach(Widget widget) {
        // Only the applicant list opens the menu. Its labels must match the strings compared in
        // acceptInput, including the padded chat label.
        switch(widget.ownerId) {
            case 301002:
                String[] cmds = new String[]{"允许加入", "拒绝加入", "查看对方", "私       聊", "加为好友", "全部清空"};
                ComponentFactory.getInstance().showMessage(cmds, this);
            default:
        }
    }

    /**
     * 处理菜单选项：对选中申请者执行批准、拒绝、查看对方等操作。
     */
    public final boolean acceptInput(String cmd) {
        int sel = this.list.getSelected();
        // The selected row can lie past the pending entries, for example after they were cleared,
        // so the command is ignored in that case.
        if (sel >= ResetHelper.pending.size()) {
            return true;
        } else {
            Value[] entry = (Value[])ResetHelper.pending.elementAt(sel);
            IntValue applicantId = (IntValue)entry[0];
            String name = ((StringValue)entry[1]).toString();
            if (cmd.equals("允许加入")) {
                // Approval only sends subcode 7; the entry stays in pending here.
                PacketList.sendShortInt(1023, (short)7, entry[0].getValue());
            } else if (cmd.equals("拒绝加入")) {
                PacketList.sendShortInt(1023, (short)8, entry[0].getValue());
                // Rejection removes the entry locally by applicant id and redraws, so the row
                // disappears at once.
                ResetHelper.removePending(entry[0].getValue());
                this.rebuild();
            } else if (cmd.equals("查看对方")) {
                PacketDispatcher.sendRequestE(applicantId.value);
            } else if (cmd.equals("私       聊")) {
                ChatPage chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21);
                chat.openWith((byte)1, name);
            } else if (cmd.equals("加为好友")) {
                NetManager.addFriend(applicantId.value, name);
            } else if (cmd.equals("全部清空")) {
                // Clearing needs confirmation; the dialog reports back through onIndexChanged with
                // id 1.
                ComponentFactory.getInstance().createNode("清空列表全部申请?", 1, this);
            }

            return true;
        }
    }

    /**
     * 确认框回调：清空全部申请列表。
     */
    public final void onIndexChanged(int id) {
        switch(id) {
            case 1:
                PacketList.sendShort(1023, (short)9);
                ResetHelper.pending.removeAllElements();
                this.list.reset();
            default:
        }
    }

    /**
     * 进入窗口时重建申请列表显示。
     */
    public final void onEnter() {
        this.rebuild();
    }

    /**
     * 重建申请列表 UI，从 ResetHelper.applicants 读取数据并填充到列表组件。
     */
    private void rebuild() {
        this.list.reset();
        int count = ResetHelper.pending.size();

        for(int i = 0; i < count; ++i) {
            Value[] entry = (Value[])ResetHelper.pending.elementAt(i);
            this.list.appendLine(entry[1].toString());
            // Index 3 selects a name from GameText.mapNames, placed at half the header width (for
            // example 120 for a header 240 wide); index 2 fills the last column.
            this.list.addTextToLast(GameText.mapNames[entry[3].getValue()], this.header.width * 3 / 6);
            this.list.setLastItemText(entry[2].toString());
        }

    }
}
