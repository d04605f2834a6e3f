package unnamed;

/**
 * Screen 387 (layout 322): shows the replies of op 1069 (subs 0 to 3), which the dispatcher
 * relays here while the screen is open. Sub 0 lists its text fields as rows; subs 1 to 3 show
 * theirs as the detail of the selected row.
 */
public final class EnhancePanel extends WidgetContainer {
    private Selector detailPanel;

    private Selector listPanel;

    protected final void onLoaded() {
        this.detailPanel = (Selector) this.findItem(322002);
        this.listPanel = (Selector) this.findItem(322003);
        this.listPanel.addFlags(2);
    }

    public final void handleEvent(PacketList packet) {
        MainCanvas.startConnectWait(false, false);
        Selector target = packet.getByteAt(0) == 0 ? this.listPanel : this.detailPanel;
        target.clearItems();
        for (int i = 1; i < packet.items.size(); i++) {
            target.appendLine(packet.items.elementAt(i).toString());
        }
    }
}
