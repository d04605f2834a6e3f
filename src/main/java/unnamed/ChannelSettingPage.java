/*
 * Lets the player switch each of seven chat channels on or off, keeping the state as bits 2 to 8
 * of player attribute 76. onEnter rebuilds every row from that mask. onItemSelect flips the bit
 * for the selected row, writes the mask back, reports the change through ChatManager.sendCommand
 * and rebuilds the rows.
 */
package unnamed;

public final class ChannelSettingPage extends WidgetContainer {
    private Selector channelList;
    private ChatManager settings = ChatManager.getInstance();

    @Override // unnamed.ContainerPanel
    protected final void onLoaded() {
        addFlag((byte) 8);
        this.channelList = (Selector) findItem(307001);
        this.channelList.addFlags(2);
        onEnter();
    }

    @Override // unnamed.ContainerPanel
    protected final void onItemSelect(Widget widget) {
        switch (widget.ownerId) {
            case 307001:
                int m = this.channelList.getSelected();
                // a set bit (index + 2) in attribute 76 means the channel is switched off
                int settingFlag = 1 << (m + 2);
                int mask = Player.getInstance().getAttribute((byte) 76);
                // Despite its name, enabled is true when the bit is already set. The value passed
                // to sendCommand is therefore true exactly when the bit was clear and has just
                // been set.
                boolean enabled = (mask & settingFlag) != 0;
                if (enabled) {
                    mask &= ~settingFlag;
                } else {
                    mask |= settingFlag;
                }
                Player.getInstance().setAttribute((byte) 76, mask);
                ChatManager.sendCommand(m, !enabled);
                onEnter();
                return;
            default:
                return;
        }
    }

    @Override // unnamed.ContainerPanel
    public final void onEnter() {
        // The rows are cleared first so that each rebuild does not add seven more rows.
        this.channelList.clearItems();
        StringBuffer label = null;
        // Index i must mean the same channel in this array, in ChatManager.msgTypeCodes and in bit
        // i + 2.
        String[] channelNames = {"世界频道", "私聊频道", "公聊频道", "帮派频道", "队伍频道", "好友频道", "交易频道"};
        int value = Player.getInstance().getAttribute((byte) 76);
        for (int i = 0; i < 7; i++) {
            if (label == null) {
                label = new StringBuffer();
            }
            label.setLength(0);
            label.append("*").append(ChatManager.msgTypeCodes[i]).append("[").append(channelNames[i]).append("]");
            this.channelList.appendLine(label.toString());
            // A set bit shows "关" in colorOn, and a clear bit shows "开" in colorOff.
            if ((value & (1 << (i + 2))) != 0) {
                label.setLength(0);
                label.append("*").append(GameConfig.colorOn).append("[").append("关").append("]");
                this.channelList.setLastItemText(label.toString());
            } else {
                label.setLength(0);
                label.append("*").append(GameConfig.colorOff).append("[").append("开").append("]");
                this.channelList.setLastItemText(label.toString());
            }
        }
    }
}
