/*
 * Collects team search results one packet at a time into a list, keeping the raw Value arrays in
 * results with one element per displayed row. Selecting a row offers join, profile, chat and
 * friend actions, all of which use the captain's id and name from the matching results element.
 */
package unnamed;

import java.util.Vector;

/**
 * 组队搜索窗口 —— 显示可加入的队伍列表。
 *
 */
public final class TeamSearchWindow extends WidgetContainer {
    /**
     * 队伍列表组件
     */
    private Selector list;

    /**
     * 标题列表组件
     */
    private Selector header;

    /**
     * 队伍数据存储
     */
    private Vector results = new Vector();

    /**
     * 文本缓冲区
     */
    private StringBuffer labelBuilder = new StringBuffer();

    /**
     * 队伍人数上限（默认为 5）
     */
    private byte maxTier = 5;

    /**
     * 初始化窗口：设置标题并创建 ListView 头和数据行。
     */

    protected final void onLoaded() {
        this.setTitle("队伍列表");
        this.header = (Selector)this.findItem(301003);
        this.header.appendLine("名称");
        // The middle column starts at two fifths of the window width, for example 96 for a width
        // of 240. handleEvent uses the same offset so that data rows line up with the header.
        this.header.addTextToLast("门派", this.width * 2 / 5);
        this.labelBuilder.setLength(0);
        this.labelBuilder.append("等级");
        this.labelBuilder.append("/");
        this.labelBuilder.append("人数");
        this.header.setLastItemText(this.labelBuilder.toString());
        this.list = (Selector)this.findItem(301002);
        this.list.addFlags(2);
    }

    protected final void onDetach(Widget widget) {
        switch(widget.ownerId) {
            case 301002:
                // Rows without a matching result get no menu.
                if (this.list.getSelected() < this.results.size()) {
                    String[] cmds = new String[]{"申请加入", "查看对方", "私       聊", "加为好友"};
                    ComponentFactory.getInstance().showMessage(cmds, this);
                }
                break;
            default:
        }
    }

    /**
     * 处理菜单选项选择事件。
     */
    public final boolean acceptInput(String cmd) {
        int sel = this.list.getSelected();
        Value[] entry = (Value[])this.results.elementAt(sel);
        if (entry == null) {
            return true;
        } else {
            int captainId = entry[0].getValue();
            String captainName = ((StringValue)entry[1]).getText();
            if (cmd.equals("申请加入")) {
                ResetHelper.requestJoin(captainId);
            } else if (cmd.equals("查看对方")) {
                // The profile request sends byte 1, int 0 and the captain's name through packet
                // 1303.
                PacketList.sendItems3(1303, new ByteValue((byte)1), new IntValue(0), new StringValue(captainName));
            } else if (cmd.equals("私       聊")) {
                ChatPage chatWin = (ChatPage)ComponentFactory.getInstance().getOrCreate(21);
                chatWin.openWith((byte)1, captainName);
            } else if (cmd.equals("加为好友")) {
                NetManager.addFriend(captainId, captainName);
            }

            return true;
        }
    }

    /**
     * 处理队伍搜索结果数据包：解析队伍信息并添加到列表中。
     *
     * @param data 网络数据包，包含队伍 ID、名称、人数、等级等信息
     */
    public final void handleEvent(PacketList data) {
        // Reads five values starting at item 1: captain id, name, level, kind index and team size.
        Value[] slots = GameUtils.sliceValues(5, 1, data);
        int teamSize = slots[4].getValue();
        // Sizes outside the range 1 to maxTier are dropped and never enter results, which keeps
        // rows and results aligned.
        if (teamSize <= this.maxTier && teamSize > 0) {
            byte color = teamSize == this.maxTier ? GameConfig.highlightCode : 0;
            this.list.appendLine(slots[1].toString());
            this.list.addTextToLast(Hero.kindNameOf(slots[3].getValue()), this.width * 2 / 5);
            this.labelBuilder.setLength(0);
            this.labelBuilder.append(slots[2]);
            this.labelBuilder.append("/*");
            this.labelBuilder.append(color);
            this.labelBuilder.append(teamSize);
            this.list.setLastItemText(this.labelBuilder.toString());
            this.results.addElement(slots);
        }
    }
}
