/*
 * Shows the challenge ladder. On load it sends 1094 sub 0, handleEvent fills the attempt counter,
 * the opponent rows and the reward from the reply, and refreshView redraws them. The selected
 * opponent's detail text loads lazily: refreshView, onBlur of the list and the sub-2 reply restart
 * refreshTimer, and the next onBeforeShow after it expires shows the cached text or asks for it
 * with sub 2. Picking an opponent offers two options: the first goes through a confirmation to
 * onIndexChanged, which sends sub 1 with the opponent's id, and the second asks 1303 sub 3 for the
 * opponent's data.
 */
package unnamed;

import java.util.Vector;

public final class ChallengeScreen extends WidgetContainer
{
    /**
     * Player attribute 84 as read in refreshView; a value of 0 shows a plain label instead of a
     * number.
     */
    private int rank;
    /**
     * Reward read from the tail of the sub-0 reply.
     */
    private int rewardPoints;
    private Selector scoreLabel;
    private Selector challengeList;
    private Selector opponentList;
    private Selector rankLabel;
    private Selector rewardLabel;
    /**
     * EntryList rows from the sub-0 reply, in list order. Field 0 is the opponent id used in
     * requests, fields 1 to 3 appear in the row, and field 4 holds the cached detail text.
     */
    private Vector opponents;
    /**
     * Delays the detail load after the selection or the data changes; onBeforeShow acts on it once
     * it expires.
     */
    private Timeout refreshTimer;
    /**
     * Text from the sub-8 reply, shown in text panel 9.
     */
    private String chatTarget;
    
    public ChallengeScreen() {
        this.opponents = new Vector();
        this.refreshTimer = new Timeout();
        this.chatTarget = "";
    }
    
    /**
     * Binds the header, labels and lists, then requests the first sub-0 reply without starting the
     * connection wait.
     */
    protected final void onLoaded() {
        final Selector header = (Selector)this.findItem(410007);
        header.appendLine("\u6392\u540d");
        header.setLastItemText("\u7b49\u7ea7");
        this.rankLabel = (Selector)this.findItem(410010);
        this.rewardLabel = (Selector)this.findItem(410011);
        this.scoreLabel = (Selector)this.findItem(410001);
        this.opponentList = (Selector)this.findItem(410002);
        this.opponentList.addFlags(3);
        this.opponentList.disableNavigation(false);
        this.challengeList = (Selector)this.findItem(410003);
        this.challengeList.addFlags(10);
        this.challengeList.initTimers(2000);
        this.setTitle("\u6597\u6cd5\u9053\u4f1a");
        PacketList.sendByte(1094, (byte)0);
    }
    
    protected final void onBlur(final Widget widget) {
        // An onBlur from the opponent list restarts the timer, so the detail for the new selection
        // loads after the delay.
        if (widget.ownerId == 410002) {
            this.refreshTimer.restart(200);
        }
    }
    
    /**
     * Answers the two options offered in onDetach. The first opens a confirmation whose option
     * code 1 reaches onIndexChanged. The second sends the selected opponent's id with 1303 sub 3
     * and waits. A selection past the end of opponents does nothing. Always returns true.
     */
    public final boolean acceptInput(final String s) {
        if (s.equals("\u5f00\u59cb\u6311\u6218")) {
            ComponentFactory.getInstance().createNode("\u786e\u8ba4\u5f00\u59cb\u6311\u6218\uff1f", 1, this);
        }
        else if (s.equals("\u67e5\u770b\u8d44\u6599")) {
            final int selected = this.opponentList.getSelected();
            if (selected >= this.opponents.size()) {
                return true;
            }
            final EntryList drillEntry = (EntryList)this.opponents.elementAt(selected);
            PacketList.sendByteInt(1303, (byte)3, drillEntry.valueAt(0));
            MainCanvas.startConnectWait(true, true);
        }
        return true;
    }
    
    protected final void onDetach(final Widget widget) {
        switch (widget.ownerId) {
            case 410002: {
                // The options appear only while the selection points at a real row.
                if (this.opponentList.getSelected() < this.opponents.size()) {
                    ComponentFactory.getInstance().showMessage(new String[] { "\u5f00\u59cb\u6311\u6218", "\u67e5\u770b\u8d44\u6599" }, this);
                    break;
                }
                break;
            }
            case 410005: {
                // Asks for the whole sub-0 data again, which rebuilds the rows in handleEvent.
                PacketList.sendByte(1094, (byte)0);
                MainCanvas.startConnectWait(true, true);
                return;
            }
            case 410006: {
                ComponentFactory.getInstance().getOrCreate(511);
                return;
            }
            case 410008: {
                // The sub-3 reply attaches screen 340 in handleEvent.
                PacketList.sendByte(1094, (byte)3);
                MainCanvas.startConnectWait(true, true);
                return;
            }
            case 410009: {
                // The sub-8 reply is shown in text panel 9 by handleEvent.
                PacketList.sendByte(1094, (byte)8);
                MainCanvas.startConnectWait(true, false);
                return;
            }
        }
    }
    
    /**
     * Only code 1, passed by the confirmation that acceptInput opens, sends the challenge as 1094
     * sub 1 with the opponent id, and no wait is started for it.
     */
    public final void onIndexChanged(final int option) {
        switch (option) {
            case 1: {
                final int selected = this.opponentList.getSelected();
                if (selected >= this.opponents.size()) {
                    return;
                }
                final EntryList drillEntry = (EntryList)this.opponents.elementAt(selected);
                if (option == 1) {
                    PacketList.sendByteInt(1094, (byte)1, drillEntry.valueAt(0));
                    break;
                }
                break;
            }
        }
    }
    
    public final void handleEvent(final PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 0: {
                this.scoreLabel.clearItems();
                final StringBuffer sb = new StringBuffer();
                sb.append("\u5f53\u65e5\u6311\u6218\u6b21\u6570\uff1a");
                // The counter reads byte 1, then '/', then byte 2, behind a markup prefix chosen
                // by byte 1. Byte 1 at 0 or below gets one prefix, a value at most byte 2 gets
                // another, and anything above gets none. For example, bytes 3 and 5 take the
                // second prefix and give 3/5.
                if (packet.getByteAt(1) <= 0) {
                    sb.append("*2");
                }
                else if (packet.getByteAt(1) <= packet.getByteAt(2)) {
                    sb.append("*9");
                }
                sb.append(packet.getByteAt(1));
                sb.append("/");
                sb.append(packet.getByteAt(2));
                this.scoreLabel.appendLine(sb.toString());
                final byte count = packet.getByteAt(3);
                int entrySize = 0;
                if (count > 0) {
                    // The fields between the header and the two trailing fields are split evenly
                    // among the entries. For example, 36 fields with count 5 gives (36 - 6) / 5 = 6,
                    // so entries start at 4, 10 and so on, and the reward is read at index 35.
                    // When count is 0 the previous opponents stay.
                    entrySize = (packet.items.size() - 6) / count;
                    this.opponents.removeAllElements();
                }
                for (int i = 0; i < count; ++i) {
                    final EntryList entry = packet.getRange(entrySize, 4 + i * entrySize);
                    this.opponents.addElement(entry);
                }
                // With count 0 the entry size stays 0, so the reward is read at index 5.
                this.rewardPoints = packet.getIntAt(4 + count * entrySize + 1);
                this.refreshView();
                break;
            }
            case 2: {
                // Stores the text at index 2 in each row whose id equals the int at index 1.
                // Restarting the timer then lets onBeforeShow show that text.
                for (int i = 0; i < this.opponents.size(); ++i) {
                    final EntryList drillEntry = (EntryList)this.opponents.elementAt(i);
                    if (drillEntry.valueAt(0) == packet.getIntAt(1)) {
                        ((StringValue)drillEntry.entries[4]).setText(packet.getStringAt(2));
                    }
                }
                this.refreshTimer.restart(200);
                break;
            }
            case 3: {
                // Attaches the existing screen 340 to this one, then disables this screen.
                final CategoryScreen panel = (CategoryScreen)ComponentFactory.getInstance().getExisting(340);
                panel.setParent(this);
                this.setEnabled(false);
                break;
            }
            case 8: {
                this.chatTarget = packet.getStringAt(1);
                // An empty text opens no panel.
                if (this.chatTarget.length() <= 0) {
                    break;
                }
                // Reuses panel 9 when it already exists and creates it otherwise, then gives it
                // the text.
                TextPanel textPanel = (TextPanel)ComponentFactory.getInstance().getExisting(9);
                if (textPanel == null) {
                    textPanel = (TextPanel)ComponentFactory.getInstance().getOrCreate(9);
                }
                textPanel.setMessage(this.chatTarget, false);
                textPanel.setTitle("\u4e2a\u4eba\u6218\u51b5");
                break;
            }
        }
        // Every reply, of any sub, ends the connection wait.
        MainCanvas.startConnectWait(false, false);
    }
    
    /**
     * Rebuilds the rows from opponents: field 1 first, then label 2 at offset 20, then field 3 in
     * brackets, such as " [12]". The rank and reward labels follow, and the timer restart lets the
     * current selection's detail load.
     */
    private void refreshView() {
        this.opponentList.reset();
        for (int i = 0; i < this.opponents.size(); ++i) {
            final EntryList drillEntry = (EntryList)this.opponents.elementAt(i);
            this.opponentList.appendLine(String.valueOf(drillEntry.valueAt(1)));
            this.opponentList.addTextToLast(drillEntry.labelAt(2), 20);
            final StringBuffer sb = new StringBuffer();
            sb.append(' ');
            sb.append('[');
            sb.append(drillEntry.valueAt(3));
            sb.append(']');
            this.opponentList.setLastItemText(sb.toString());
        }
        this.rankLabel.reset();
        this.rank = Player.getInstance().getAttribute((byte)84);
        if (this.rank == 0) {
            this.rankLabel.setText("\u672a\u4e0a\u699c");
        }
        else {
            this.rankLabel.setText("*6\u5f53\u524d\u6392\u540d:*0" + String.valueOf(this.rank));
        }
        this.rewardLabel.reset();
        this.rewardLabel.setText("*6\u53ef\u83b7\u5f97\u6597\u80dc\u503c:*0" + this.rewardPoints);
        this.refreshTimer.restart(200);
    }
    
    /**
     * Runs the delayed detail load once the timer expires. The detail list is cleared first, so it
     * stays empty when the selection has no row. Cached text is split into the list, and null or
     * empty text is requested with sub 2, the opponent id and the selected index. The reply's
     * timer restart brings that text back here.
     */
    public final void onBeforeShow() {
        if (this.refreshTimer.isExpired()) {
            this.refreshTimer.startTime = 0L;
            this.challengeList.reset();
            final int selected = this.opponentList.getSelected();
            if (selected >= this.opponents.size()) {
                return;
            }
            final EntryList drillEntry = (EntryList)this.opponents.elementAt(selected);
            final StringValue richText = (StringValue)drillEntry.entries[4];
            if (null == richText.getText() || richText.getText().length() <= 0) {
                PacketList.sendByteIntByte(1094, (byte)2, drillEntry.valueAt(0), (byte)selected);
            }
            else {
                this.challengeList.addTextSplit(richText.getText());
            }
        }
    }
}
