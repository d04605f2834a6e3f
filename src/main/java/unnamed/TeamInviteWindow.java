/*
 * Shows one incoming team invitation in a three-cell grid and answers it with team packet 1023
 * (subcode 3 to accept, 4 to decline). handleEvent must run before either button is pressed,
 * because it stores the inviter id that both buttons send.
 */
package unnamed;

/**
 * 组队邀请窗口 —— 显示来自其他玩家的组队邀请，支持接受/拒绝。
 */
public final class TeamInviteWindow extends WidgetContainer {
    /**
     * 网格组件：展示邀请者信息
     */
    private TileGrid grid;

    /**
     * 邀请者 ID
     */
    private int inviterId;

    /**
     * 初始化：设置窗口标题与信息列表配置。
     */
    protected final void onLoaded() {
        this.grid = (TileGrid)this.findItem(83001);
        this.grid.addFlags(324);
        this.setTitle("组队邀请");
        this.addFlag((byte)2);
    }

    /**
     * 处理收到的邀请数据包：解析邀请者名称和等级并显示。
     *
     * @param data 网络数据包，包含邀请者 ID、名称、等级、门派等信息
     */
    public final void handleEvent(PacketList data) {
        int id = data.getIntAt(1);
        String name = data.getStringAt(2);
        short level = data.getShortAt(3);
        byte color = data.getByteAt(4);
        // Item 4 is turned into a display name by Hero.kindNameOf; the three strings fill grid
        // cells 0 to 2.
        String[] lines = new String[]{name, "Lv" + level, Hero.kindNameOf(color)};
        this.inviterId = id;

        for(int i = 0; i < lines.length; ++i) {
            ListItem item = new ListItem(lines[i], GameConfig.palette[0]);
            this.grid.setItem(item, i);
        }
    }

    /**
     * 处理菜单按钮点击：根据组件 ID 执行接受或拒绝邀请的操作。
     *
     * @param widget 被选中的 Widget
     */
    protected final void onDetach(Widget widget) {
        switch(widget.ownerId) {
            case 83002:
                PacketList.sendShortInt(1023, (short)3, this.inviterId);
                this.notifyClosed();
                break;
            case 83003:
                PacketList.sendShortInt(1023, (short)4, this.inviterId);
                // Declining also records the current time in ResetHelper.pendingTable, keyed by
                // inviter id.
                ResetHelper.pendingTable.put(this.inviterId, new Long(System.currentTimeMillis()));
                this.notifyClosed();
            default:
        }
    }
}
