/*
 * Shows a list of entries received from the server over message 1054 and lets the player act on
 * them. Each entry is a Value array: an id at index 0, a label at 1, a level at 2, an
 * underscore-separated option list at 3 and an action text at 4. handleEvent fills, clears or
 * patches the entries, while list selection, input and scrolling send subcommands back on the same
 * message. A 200 ms timer, restarted when a batch arrives or the list is left, makes onBeforeShow
 * call refreshSelection once it expires, so the action text follows the selection.
 */
package unnamed;

import java.util.Vector;

public final class BlessingPanel extends WidgetContainer {
    /**
     * Its line order matches entries, so the selected index also indexes entries.
     */
    private Selector listBox;
    private Selector descBox;
    private Selector actionButton;
    private Scroller progress;
    private Vector entries = new Vector();
    private Timeout timer = new Timeout();
    private StringBuffer textBuffer;

    protected final void onLoaded() {
        findItem(0x514C9).setText("补充福缘");
        findItem(0x514CE).setEnabled(true);
        findItem(0x514CE).setText("快捷升阶");
        this.descBox = (Selector) findItem(0x514CB);
        this.listBox = (Selector) findItem(0x514CA);
        this.listBox.addFlags(0x40002);
        this.progress = this.listBox.getScroll();
        this.actionButton = (Selector) findItem(0x514CC);
        this.actionButton.clearFlags(0x40000);
        this.actionButton.addFlags(0x2);
        this.actionButton.initTimers(2000);
        // description box takes the list's place, the list moves below it
        this.descBox.posY = this.listBox.posY;
        this.listBox.posY = (short) this.descBox.getBottom();
        // Asks for the first page as soon as the widgets are placed.
        this.sendProgress();
        this.initHelpButton();
    }

    public final void onHelp() {
        ComponentFactory.getInstance().showChat("【帮助内容】：*5【什么是福缘】：_*9福缘是神赐的护佑，福缘拥有者可获得各种神奇的效果：*5在线获取经验*9、*5离线获取经验*9、*5扩充背包空间*9、*5使用随身仓库*9等。不过神的力量也有限，随着时间的流逝福缘最终会消失，只有通过补充福缘值，才能得以延续享有护佑(每补充1点福缘值可延长1分钟)。_*5【福缘品阶】：_*9福缘共分为3阶：_*9福缘值*3>0*9，即可享有*3一阶*9福缘护佑；_*9福缘值*3>5000*9时，可享有*4二阶*9福缘护佑；_*9福缘值*3>15000*9时，可享有*5三阶*9福缘护佑。_*9福缘品阶越高所享有的护佑越多，通过补充福缘值，可以提高福缘的品阶并延长享有福缘护佑的时长。_*5【一阶福缘】：_*9一阶福缘可享有护佑：_*9获取在线经验；_*9窃取溢出经验；_*9自动遇怪；_*9门派任务BUFF；_*9刷怪经验加成20%；_*9原地复活；_*9死亡不掉经验；_*9装备不耗耐久；_*9绚丽上线光效。_*5【二阶福缘】：_*9二阶福缘在一阶基础上再享有：_*9获取离线经验；_*9免费领取灵珠；_*9血量上限提升20%；_*9主灵力双倍增速；_*9宠物不耗寿命。_*5【三阶福缘】：_*9三阶福缘在二阶基础上再享有：_*9随身使用仓库；_*9扩充背包空间20格；_*9扩充宠物背包5格。");
    }

    protected final void onDetach(final Widget m) {
        if (m.ownerId == 0x514CA) {
            // A selection past the stored entries is ignored rather than read.
            if (this.listBox.getSelected() >= this.entries.size()) {
                return;
            }
            final Value[] array2;
            final String[] split;
            // With options "A_B", two strings are shown, and the chosen one comes back through
            // acceptInput.
            if ((split = GameUtils.split((array2 = (Value[]) this.entries.elementAt(this.listBox.getSelected()))[3].toString(), "_")).length > 0) {
                ComponentFactory.getInstance().showMessage(split, this);
            }
            return;
        }
        if (m.ownerId == 0x514C9) {
            PacketList.sendByte(1054, (byte)4);
            return;
        }
        if (m.ownerId == 0x514CE) {
            PacketList.sendByte(1054, (byte)5);
        }
    }

    public final boolean acceptInput(final String s) {
        final Value[] array2;
        // Looks up the chosen text among the selected entry's options and sends its position:
        // picking "B" from "A_B" sends 1 with the entry id. Input that matches nothing is still
        // reported as handled.
        final String[] split = GameUtils.split((array2 = (Value[]) this.entries.elementAt(this.listBox.getSelected()))[3].toString(), "_");
        for (byte b = 0; b < split.length; ++b) {
            if (s.equals(split[b])) {
                PacketList.sendMixedSix(1054, (byte)2, 338, (byte)0, array2[0].getValue(), b);
                return true;
            }
        }
        return true;
    }

    protected final void onBlur(final Widget widget) {
        if (this.listBox == widget) {
            this.actionButton.reset();
            this.timer.restart(200);
        }
    }

    public final void onBeforeShow() {
        if (this.timer.isExpired()) {
            // Zeroing startTime keeps the refresh from repeating on later calls until the timer is
            // restarted.
            this.timer.startTime = 0L;
            this.refreshSelection();
        }
    }

    private void refreshSelection() {
        this.actionButton.reset();
        if (this.listBox.getSelected() >= this.entries.size()) {
            return;
        }
        final Value[] array2 = (Value[]) this.entries.elementAt(this.listBox.getSelected());
        // If the action text is not cached yet, subcommand 3 asks for it; the case 3 reply stores
        // it and calls this method again, which then shows it.
        if (-1 != this.indexOfId(array2[0].getValue())) {
            if (array2[4].toString().length() > 0) {
                this.actionButton.addTextSplit(array2[4].toString());
            }
            else {
                PacketList.sendByteInt(1054, (byte)3, array2[0].getValue());
            }
        }
    }

    protected final void onRemove(final Widget widget) {
        if (this.listBox == widget) {
            final int size;
            // More entries are requested when the list is empty or its scroller contains the
            // current entry count.
            if ((size = this.entries.size()) == 0) {
                this.sendProgress();
            }
            else if (this.progress.containsIndex(size)) {
                this.sendProgress();
            }
        }
    }

    private void sendProgress() {
        // Both counts are cast to byte, so only their low 8 bits are sent.
        PacketList.sendThreeBytes(1054, (byte)0, (byte)this.progress.getPageCount(), (byte)this.progress.pageSize);
    }

    public final void handleEvent(final PacketList packetList) {
        switch (packetList.getByteAt(0)) {
            case 0: {
                this.setTitle(packetList.getStringAt(1));
                final byte byteAt = packetList.getByteAt(2);
                byte n;
                // A zero or negative count leaves the switch; the busy flag at the end is still cleared.
                if ((n = packetList.getByteAt(3)) <= 0) {
                    break;
                }
                // Splits the remaining fields evenly: 24 items with 4 entries gives 5 fields each,
                // with entries starting at 4, 9, 14 and 19.
                final int n2 = (packetList.items.size() - 4) / n;
                for (byte b = 0; b < n; ++b) {
                    final Value[] spriteArray = GameUtils.sliceValues(n2, 4 + b * n2, packetList);
                    // Ids already present are skipped, so a repeated batch adds no duplicates.
                    if (-1 == this.indexOfId(spriteArray[0].getValue())) {
                        this.append(spriteArray);
                    }
                }
                // Byte 2 is stored only after a non-empty batch.
                this.progress.limit = (short) byteAt;
                this.timer.restart(200);
                break;
            }
            case 1: {
                this.descBox.clearItems();
                this.descBox.appendLine(packetList.getStringAt(1));
                break;
            }
            case 6: {
                this.listBox.reset();
                this.actionButton.reset();
                this.entries.removeAllElements();
                break;
            }
            case 3: {
                final byte indexOfId;
                // A reply for an id no longer listed is dropped, but the selection is still
                // refreshed.
                if (-1 != (indexOfId = this.indexOfId(packetList.getIntAt(1)))) {
                    final Value[] array2;
                    ((StringValue)(array2 = (Value[]) this.entries.elementAt(indexOfId))[4]).setText(packetList.getStringAt(2));
                }
                this.refreshSelection();
                break;
            }
        }
        // Every subcommand, including unknown ones, ends the wait started for the request.
        MainCanvas.startConnectWait(false, false);
    }

    /**
     * Linear search by id; returns -1 when absent, otherwise the position shared by entries and
     * the list lines.
     */
    private byte indexOfId(final int n) {
        for (byte b = 0; b < this.entries.size(); ++b) {
            if (n == ((Value[]) this.entries.elementAt(b))[0].getValue()) {
                return b;
            }
        }
        return -1;
    }

    private void append(final Value[] array) {
        final Value[] array2 = array;
        final BlessingPanel blessingPanel = this;
        // The buffer is created once and reused for each line.
        if (blessingPanel.textBuffer == null) {
            blessingPanel.textBuffer = new StringBuffer();
        }
        blessingPanel.textBuffer.setLength(0);
        // Entries whose level is at most player attribute 24 get prefix *3, *4 or *5 for levels 1,
        // 2 or 3 and none for other levels, while higher-level entries get *1.
        if (array2[2].getValue() <= Player.getInstance().getAttribute((byte)24)) {
            if (array2[2].getValue() == 1) {
                blessingPanel.textBuffer.append("*3");
            }
            else if (array2[2].getValue() == 2) {
                blessingPanel.textBuffer.append("*4");
            }
            else if (array2[2].getValue() == 3) {
                blessingPanel.textBuffer.append("*5");
            }
        }
        else {
            blessingPanel.textBuffer.append("*1");
        }
        blessingPanel.textBuffer.append(array2[1].toString());
        blessingPanel.listBox.appendLine(blessingPanel.textBuffer.toString());
        // The entry is stored after its line is added, keeping both in the same order.
        blessingPanel.entries.addElement(array);
    }
}
