/*
 * Runs two tower modes chosen by setLevel. Depth 1 uses opcode 1075 subcodes 0 and 1 for the floor
 * list and floor text, and depth 2 uses 20, 21 and 22. Floors received in handleEvent are kept in
 * floors, parallel to the lines of floorList. The selected floor's text is loaded lazily:
 * refreshTimer is restarted after list changes, and onBeforeShow then shows the cached text in
 * toggleButton or requests it. Confirmation codes passed to createNode come back through
 * onIndexChanged as requests. editMode hides toggleButton and paints player and pet stats below
 * the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TowerScreen extends WidgetContainer {
    private Selector infoLabel;
    private Selector toggleButton;
    private Selector floorList;
    /**
     * EntryList rows in floorList line order; value 0 is the floor id.
     */
    private Vector floors;
    /**
     * 200 ms delay before the selected floor's text is shown or requested in onBeforeShow.
     */
    private Timeout refreshTimer;
    private boolean editMode;
    private GameUi painter;
    /**
     * Reused by refreshFloor for each line's text.
     */
    private StringBuffer textBuffer;

    public TowerScreen() {
        this.floors = new Vector();
        this.refreshTimer = new Timeout();
        this.editMode = false;
        this.painter = GameUi.getInstance();
        this.textBuffer = new StringBuffer();
    }

    protected final void onLoaded() {
        this.infoLabel = (Selector) findItem(335001);
        this.floorList = (Selector) findItem(335002);
        this.floorList.addFlags(3);
        this.toggleButton = (Selector) findItem(335003);
        this.toggleButton.addFlags(10);
        this.toggleButton.initTimers(2000);
        this.painter.setCountdown(120);
    }

    /**
     * Only depths 1 and 2 set a title and request the floor list. Depth 2 also disables widgets
     * 335006, 335009 and 335004.
     */
    public final void setLevel(int depth) {
        super.setLevel(depth);
        switch (depth) {
            case 1:
                setTitle("仙灵塔");
                PacketList.sendByte(1075, (byte) 0);
                break;
            case 2:
                setTitle("晶魔塔");
                findItem(335006).setEnabled(false);
                findItem(335009).setEnabled(false);
                findItem(335004).setEnabled(false);
                PacketList.sendByte(1075, (byte) 20);
                break;
            default:
                break;
        }
    }

    /**
     * Leaving the floor list schedules a text refresh for whichever floor is selected now.
     */
    protected final void onBlur(Widget removed) {
        if (removed.ownerId == 335002) {
            this.refreshTimer.restart(200);
        }
    }

    /**
     * Only depth 2 reacts to "开始挑战", with confirmation code 3; onIndexChanged turns that into a
     * start request for the selected floor.
     */
    public final boolean acceptInput(String text) {
        if (text.equals("开始挑战")) {
            if (this.depth == 2) {
                ComponentFactory.getInstance().createNode("确认开始挑战？", 3, this);
            }
        }
        return true;
    }

    protected final void onDetach(Widget attached) {
        switch (attached.ownerId) {
            case 335002:
                // The start option is offered only in depth 2 and only while the selection points
                // at a stored floor.
                if (this.depth == 2 && this.floorList.getSelected() < this.floors.size()) {
                    ComponentFactory.getInstance().showMessage(new String[]{"开始挑战"}, this);
                    return;
                }
                return;
            case 335004:
                PacketList.sendByte(1075, (byte) 3);
                MainCanvas.startConnectWait(true, false);
                return;
            case 335005:
                // Toggling on disables toggleButton, which also stops onBeforeShow from refreshing
                // it, and renames 335005 to "取消"; toggling off restores both.
                this.editMode = !this.editMode;
                if (!this.editMode) {
                    this.toggleButton.setEnabled(true);
                    findItem(335005).setText("状态");
                    return;
                }
                this.toggleButton.setEnabled(false);
                findItem(335005).setText("取消");
                return;
            case 335006:
                ComponentFactory.getInstance().createNode("确认开始挑战？", 2, this);
                return;
            case 335007:
                ComponentFactory.getInstance().getOrCreate(5);
                return;
            case 335008:
                ComponentFactory.getInstance().createSelectMenuEx(GameState.petList, (String[]) null, 0, true, true, (WidgetContainer) null);
                return;
            case 335009:
                // Code 1 is answered in onIndexChanged with subcode 4, whose reply (case 4 in
                // handleEvent) resets every floor status to 0.
                ComponentFactory.getInstance().createNode("*2放弃后，所有过关数据将全部清空，确认？", 1, this);
                return;
            default:
                return;
        }
    }

    /**
     * Maps confirmation codes to requests: 1 sends subcode 4, 2 sends subcode 2 and 3 sends
     * subcode 22 with the selected floor's id. A selection past the end sends nothing.
     */
    public final void onIndexChanged(int index) {
        switch (index) {
            case 1:
                PacketList.sendByte(1075, (byte) 4);
                return;
            case 2:
                PacketList.sendByte(1075, (byte) 2);
                return;
            case 3:
                int sel = this.floorList.getSelected();
                if (sel >= this.floors.size()) {
                    return;
                }
                EntryList floor = (EntryList) this.floors.elementAt(sel);
                if (index == 3) {
                    PacketList.sendByteInt(1075, (byte) 22, floor.valueAt(0));
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics g, int x, int y) {
        super.paint(g, x, y);
        if (this.editMode) {
            // The player's panel comes first, and the y it returns places the pet's panel directly
            // below it.
            int nextY = drawInfoPanel(g, Player.getInstance(), this.floorList.posX + 10, this.floorList.getBottomEdge() + 5);
            if (GameState.pet != null) {
                drawInfoPanel(g, GameState.pet, this.floorList.posX + 10, nextY);
            }
        }
    }

    /**
     * Lays out a rank line, then a health bar and a mana bar 8 pixels apart, with counters 125
     * pixels right of x. With y 100, lineHeight 16 and a font height of 12: barY 116, counterY
     * 118, manaY 126, and it returns 134.
     */
    private int drawInfoPanel(Graphics g, GameObject pet, int x, int y) {
        this.painter.drawRank(g, x, y, pet);
        int barY = y + Config.lineHeight;
        this.painter.drawLowStatBar(g, pet.getHealth(), pet.getMaxHealth(), x, barY);
        int counterY = barY + ((this.painter.numberFont.getHeight() - 8) / 2);
        this.painter.drawCounter(g, pet.getHealth(), pet.getMaxHealth(), x + 120 + 5, counterY);
        int manaY = counterY + 8;
        this.painter.drawHighStatBar(g, pet.getMana(), pet.getMaxMana(), x, manaY);
        this.painter.drawCounter(g, pet.getMana(), pet.getMaxMana(), x + 120 + 5, manaY);
        return manaY + 8;
    }

    public final void handleEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 0:
            case 20:
                // A count of 0 leaves len at 0 and the loop does nothing. Otherwise the payload
                // after two header items is split evenly, and row i starts at i * len + 2.
                byte count = packet.getByteAt(1);
                int len = 0;
                if (count > 0) {
                    len = (packet.items.size() - 2) / count;
                }
                for (int i = 0; i < count; i++) {
                    EntryList entry = packet.getRange(len, (i * len) + 2);
                    boolean found = false;
                    for (int ci = 0; ci < this.floors.size(); ci++) {
                        if (entry.valueAt(0) == ((EntryList) this.floors.elementAt(ci)).valueAt(0)) {
                            found = true;
                        }
                    }
                    // A floor whose id is already stored is skipped, so repeated list packets add
                    // no duplicate lines.
                    if (!found) {
                        this.floors.addElement(entry);
                        refreshFloor(entry);
                    }
                }
                if (this.floorList.isFocused()) {
                    this.refreshTimer.restart(200);
                }
                break;
            case 1:
            case 21:
                for (int i = 0; i < this.floors.size(); i++) {
                    EntryList floor = (EntryList) this.floors.elementAt(i);
                    if (floor.valueAt(0) == packet.getIntAt(1)) {
                        StringValue wrapper = null;
                        // The text goes into the slot that onBeforeShow reads for this depth:
                        // entry 3 for depth 1, entry 2 for depth 2.
                        if (this.depth == 1) {
                            wrapper = (StringValue) floor.entries[3];
                        } else if (this.depth == 2) {
                            wrapper = (StringValue) floor.entries[2];
                        }
                        wrapper.setText(packet.getStringAt(2));
                    }
                }
                // Restarting the timer lets onBeforeShow show the newly cached text.
                this.refreshTimer.restart(200);
                break;
            case 2:
            case 22:
                notifyClosed();
                break;
            case 3:
            default:
                break;
            case 4:
                for (int i = 0; i < this.floors.size(); i++) {
                    ((EntryList) this.floors.elementAt(i)).entries[2].setValue(0);
                }
                refreshFloors();
                this.floorList.validateSelection();
                break;
            case 5:
            case 23:
                this.infoLabel.clearItems();
                StringBuffer temp = new StringBuffer();
                if (this.depth == 1) {
                    temp.append("本日可用闯关次数：");
                } else if (this.depth == 2) {
                    temp.append("当日挑战次数：");
                }
                // Byte 2 is written before byte 1, separated by '/'.
                temp.append(packet.getByteAt(2));
                temp.append("/");
                temp.append(packet.getByteAt(1));
                this.infoLabel.appendLine(temp.toString());
                break;
            case 6:
                for (int i = 0; i < this.floors.size(); i++) {
                    EntryList floor = (EntryList) this.floors.elementAt(i);
                    if (floor.valueAt(0) == packet.getIntAt(1)) {
                        // Sets the status that refreshFloor reads through value 2 for one floor;
                        // all lines are then rebuilt.
                        floor.entries[2].setValue(packet.getByteAt(2));
                    }
                }
                refreshFloors();
                this.floorList.validateSelection();
                break;
        }
        // Runs for every subcode, including ignored ones, ending any wait started by a request.
        MainCanvas.startConnectWait(false, false);
    }

    /**
     * Clears the list first, then rebuilds it in stored order so line indexes still match floors.
     */
    private void refreshFloors() {
        this.floorList.clearItems();
        for (int i = 0; i < this.floors.size(); i++) {
            refreshFloor((EntryList) this.floors.elementAt(i));
        }
    }

    private void refreshFloor(EntryList floor) {
        switch (this.depth) {
            case 1:
                String flag = "";
                this.textBuffer.setLength(0);
                int status = floor.valueAt(2);
                // Status 1, 0 and 2 each choose a text prefix and a ref tag for the line's
                // last-item text. Any other status leaves the label unprefixed and the tag empty.
                if (status == 1) {
                    this.textBuffer.append("*3");
                    flag = TextFormat.buildRefTag(622016, 2);
                } else if (status == 0) {
                    this.textBuffer.append("*2");
                    flag = TextFormat.buildRefTag(632016, 0);
                } else if (status == 2) {
                    this.textBuffer.append("*1");
                    flag = TextFormat.buildRefTag(642016, 0);
                }
                this.textBuffer.append(floor.labelAt(1));
                this.floorList.appendLine(this.textBuffer.toString());
                this.floorList.setLastItemText(flag);
                return;
            case 2:
                this.floorList.appendLine(floor.labelAt(1));
                return;
            default:
                return;
        }
    }

    public final void onBeforeShow() {
        if (this.refreshTimer.isExpired()) {
            this.refreshTimer.startTime = 0L;
            // The toggle button is disabled in editMode, so no text is shown or requested then. A
            // selection past the stored floors does nothing.
            if (this.toggleButton.isEnabled()) {
                this.toggleButton.reset();
                int sel = this.floorList.getSelected();
                EntryList floor = null;
                if (sel < this.floors.size()) {
                    floor = (EntryList) this.floors.elementAt(sel);
                } else {
                    return;
                }
                // Show the cached floor text, or request it from the server when missing
                switch (this.depth) {
                    case 1:
                        StringValue wrapper = (StringValue) floor.entries[3];
                        if (null == wrapper.getText() || wrapper.getText().length() <= 0) {
                            PacketList.sendByteInt(1075, (byte) 1, floor.valueAt(0));
                            return;
                        } else {
                            this.toggleButton.addTextSplit(wrapper.getText());
                            return;
                        }
                    case 2:
                        StringValue wrapper2 = (StringValue) floor.entries[2];
                        if (null == wrapper2.getText() || wrapper2.getText().length() <= 0) {
                            // Depth 2 also sends the selected line index as a byte with the floor
                            // id.
                            PacketList.sendByteIntByte(1075, (byte) 21, floor.valueAt(0), (byte) sel);
                            return;
                        } else {
                            this.toggleButton.addTextSplit(wrapper2.getText());
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }
}
