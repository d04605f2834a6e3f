package unnamed;

/**
 * Screen 329 (layout 301): the upgrade detail of the guild skill chosen in window 203. The
 * dispatcher fills it from op 1132 sub 4 (info text and label, maxCount, cost, level, then
 * setOptions(null) when the skill is at its top level, else timer.restart(200)) and relays op
 * 1132 sub 6 to handleEvent.
 */
public final class SkillUpgradePanel extends WidgetContainer {
    private Selector list;

    public Selector info;

    public int maxCount;

    public int cost;

    public int level;

    public Timeout timer = new Timeout();

    protected final void onLoaded() {
        this.list = (Selector) this.findItem(301002);
        this.list.addFlags(2);
        this.info = (Selector) this.findItem(301003);
    }

    /**
     * Shows the given lines as the menu; null closes it (the dispatcher passes null once the
     * skill is at its top level).
     */
    public final void setOptions(String[] options) {
        this.showMenu(options);
    }

    protected final void onBeforeShow() {
        // Runs once per timer start, as in UpgradePanel, the other screen on layout 301: the
        // conditions of the record last sent by op 1132 sub 4 become the menu.
        if (this.timer.isExpired()) {
            this.timer.startTime = 0L;
            String[] options = new String[3];
            StringBuffer buffer = new StringBuffer();
            buffer.append("*3").append("升级").append("条件：");
            options[0] = buffer.toString();
            buffer.setLength(0);
            buffer.append("*3").append("需要").append("等级").append(' ').append(this.level).append("级");
            options[1] = buffer.toString();
            buffer.setLength(0);
            buffer.append("*3").append("需要").append("银两").append(' ').append(this.cost);
            options[2] = buffer.toString();
            this.setOptions(options);
        }
    }

    public final void handleEvent(PacketList packet) {
        MainCanvas.startConnectWait(false, false);
        // Each field of sub 6 after the type byte is shown as a line of the info box.
        if (packet.getByteAt(0) == 6) {
            this.info.clearItems();
            for (int i = 1; i < packet.items.size(); i++) {
                this.info.appendLine(packet.items.elementAt(i).toString());
            }
        }
    }
}
