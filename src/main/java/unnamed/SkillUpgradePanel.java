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

    private String[] options;

    protected final void onLoaded() {
        this.list = (Selector) this.findItem(301002);
        this.list.addFlags(2);
        this.info = (Selector) this.findItem(301003);
    }

    /**
     * Sets the choices listed once the timer is due; null lists none.
     */
    public final void setOptions(String[] options) {
        this.options = options;
        this.list.clearItems();
    }

    public final void onBeforeShow() {
        // The dispatcher starts the timer after a sub 4 record arrives; the choices are listed
        // once it is due. startTime is zeroed first, so this runs once per record.
        if (this.timer.isExpired()) {
            this.timer.startTime = 0L;
            this.list.clearItems();
            if (this.options != null) {
                for (int i = 0; i < this.options.length; i++) {
                    this.list.appendLine(this.options[i]);
                }
            }
        }
    }

    public final void handleEvent(PacketList packet) {
        MainCanvas.startConnectWait(false, false);
        // Sub 6 carries text fields only; each one is shown as a line of the info box.
        if (packet.getByteAt(0) == 6) {
            this.info.clearItems();
            for (int i = 1; i < packet.items.size(); i++) {
                this.info.appendLine(packet.getStringAt(i));
            }
        }
    }
}
