/*
 * Shows one mail, with its title, sender, attached item, status text and two time lines, and lets
 * the player extract the attachment. handleEvent fills the screen from subcode 14 and clears the
 * attachment on subcode 15. itemCount and hasAttachment together decide whether extraction is
 * offered: hasMore sends the request and paintLabels blinks a "提取" label. After either packet, an
 * open MailboxPanel (component 406) has the matching mail's flag bits in value 5 updated and its
 * list redrawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MailboxScreen extends WidgetContainer {
    private Selector statusLabel;
    private Selector senderLabel;
    private Selector titleLabel;
    private ListItem mailStorage;
    private Selector timeLabel;
    /**
     * Int at packet index 2; zero means no item. It is also the argument for the pet panel and
     * party-info requests in onDetach.
     */
    private int itemCount;
    private int mailId;
    private byte mailType;
    private byte hasAttachment = 0;
    /**
     * Start of the current 800 ms blink cycle used by paintLabels.
     */
    private long lastBlinkTime = System.currentTimeMillis();

    protected final void onLoaded() {
        this.titleLabel = (Selector) findItem(407001);
        this.titleLabel.addFlags(524296);
        this.titleLabel.initTimers(2000);
        this.senderLabel = (Selector) findItem(407003);
        this.mailStorage = (ListItem) findItem(407006);
        this.statusLabel = (Selector) findItem(407007);
        this.timeLabel = (Selector) findItem(407009);
        setTitle("邮箱");
    }

    public final void handleEvent(PacketList pl) {
        switch (pl.getByteAt(0)) {
            case 14:
                this.mailId = pl.getIntAt(1);
                this.itemCount = pl.getIntAt(2);
                this.mailType = pl.getByteAt(3);
                // With no item the slot is disabled and loses focus, and the status shows "无";
                // otherwise the slot takes focus and shows the ranked name.
                if (this.itemCount == 0) {
                    setFocusById(-1);
                    this.mailStorage.setEnabled(false);
                    this.statusLabel.appendLine("无");
                } else {
                    setLeftLabel("提取");
                    int no = pl.getIntAt(4);
                    this.mailStorage.setIcon(GameUtils.decodeDate(pl.getShortAt(5)), (byte) 0);
                    this.mailStorage.updateBadge(no);
                    setFocusById(407006);
                    this.statusLabel.appendLine(Equipment.prefixWithRank(no, pl.getStringAt(6)));
                }
                this.senderLabel.appendLine(pl.getStringAt(7));
                this.titleLabel.appendLine(pl.getStringAt(8));
                showTimes(pl.getStringAt(9));
                this.hasAttachment = pl.getByteAt(10);
                // A nonzero flag offers extraction even when itemCount is zero.
                if (this.hasAttachment != 0) {
                    setLeftLabel("提取");
                }
                MailboxPanel mp = (MailboxPanel) ComponentFactory.getInstance().getExisting(406);
                if (mp != null) {
                    int id = this.mailId;
                    for (int i = 0; i < mp.mails.size(); i++) {
                        EntryList entry = (EntryList) mp.mails.elementAt(i);
                        if (id == entry.valueAt(0)) {
                            // Sets bit 0 of the listed mail's flags by replacing the IntValue; the
                            // other bits are kept.
                            entry.entries[5] = new IntValue(entry.entries[5].getValue() | 1);
                        }
                    }
                    mp.refreshMailList();
                    return;
                }
                return;
            case 15:
                setLeftLabel("操作");
                this.itemCount = 0;
                this.mailStorage.clear();
                this.mailStorage.setEnabled(false);
                setFocusById(-1);
                this.statusLabel.clearItems();
                this.statusLabel.appendLine("无");
                this.hasAttachment = 0;
                showTimes(pl.getStringAt(2));
                MailboxPanel mp2 = (MailboxPanel) ComponentFactory.getInstance().getExisting(406);
                if (mp2 != null) {
                    int id2 = this.mailId;
                    for (int i2 = 0; i2 < mp2.mails.size(); i2++) {
                        EntryList entry2 = (EntryList) mp2.mails.elementAt(i2);
                        if (id2 == entry2.valueAt(0)) {
                            // AND with -3 clears only bit 1: flags 3 become 1, while flags 1 stay
                            // 1.
                            entry2.entries[5] = new IntValue(entry2.entries[5].getValue() & -3);
                        }
                    }
                    mp2.refreshMailList();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Expects at least two '_' separated parts and writes the first two as separate lines, each
     * followed by its own ref tag. The reset keeps repeated calls from stacking lines.
     */
    private void showTimes(String timeStr) {
        this.timeLabel.reset();
        String[] parts = GameUtils.split(timeStr, "_");
        StringBuffer temp = new StringBuffer();
        temp.append(parts[0]);
        temp.append(' ');
        temp.append(TextFormat.buildRefTag(3600000, 0));
        this.timeLabel.appendLine(temp.toString());
        temp.setLength(0);
        temp.append(parts[1]);
        temp.append(' ');
        temp.append(TextFormat.buildRefTag(3590000, 0));
        this.timeLabel.appendLine(temp.toString());
    }

    /**
     * Sends the extraction request for mailId only while something is left to extract; it returns
     * true either way. The reply arrives as subcode 15.
     */
    public final boolean hasMore() {
        if (!(this.itemCount == 0 && this.hasAttachment == 0)) {
            PacketList.sendByteInt(1500, (byte) 15, this.mailId);
        }
        return true;
    }

    public final void paintLabels(Graphics g, int p, int separator) {
        super.paintLabels(g, p, separator);
        // The label shows only while more than 400 ms of the cycle have passed, and the cycle
        // restarts after 800 ms, so it is hidden for about half of each cycle.
        if (this.itemCount != 0 || this.hasAttachment != 0) {
            int y = MainCanvas.screenHeight - 23;
            if (System.currentTimeMillis() - this.lastBlinkTime > 400) {
                GameUtils.drawBar(g, 3, y, WidgetContainer.backLabelWidth + 10, (byte) 1);
                // Centres the text in the 23-pixel bar: with a lineHeight of 15 the offset is (23
                // - 15) / 2 = 4.
                GameUtils.drawShadowedString(g, "提取", 8, y + ((23 - Config.lineHeight) / 2), 16316576);
            }
            if (System.currentTimeMillis() - this.lastBlinkTime > 800) {
                this.lastBlinkTime = System.currentTimeMillis();
            }
        }
    }

    protected final void onDetach(Widget attached) {
        if (attached.ownerId == 407006) {
            if (this.itemCount == 0) {
                return;
            }
            // Mail type 2 sends a 1127 request and opens a pet panel for itemCount; any other type
            // requests party info for it.
            if (this.mailType == 2) {
                PacketList.sendByteInt(1127, (byte) 17, this.itemCount);
                ComponentFactory.getInstance();
                ComponentFactory.createPetPanel(this.itemCount);
                return;
            }
            PacketDispatcher.requestPartyInfo(this.itemCount);
        }
    }
}
