/*
 * Shows the player's expired consignment items and lets them view, extract or discard one item or
 * all of them. Each row is an EntryList kept in items. Value 0 is the item id, value 1 a type,
 * values 2 and 6 feed the name prefix, label 3 is the name and label 4 the remaining days.
 * handleEvent adds, removes or clears rows from server packets and then rebuilds itemList in the
 * same order, so a selected line index is also an index into items. onDetach and acceptInput open
 * menus and confirmations, and the codes 1, 2 and 3 passed to createNode match the cases of
 * onIndexChanged.
 */
package unnamed;

import java.util.Vector;

public final class ExpiredItemScreen extends WidgetContainer {
    private Selector itemList;
    private Selector itemInfo;
    /**
     * Parallel to the lines of itemList: row i here is line i there, so getSelected() indexes this
     * Vector directly.
     */
    private Vector items;

    public ExpiredItemScreen() {
        this.items = new Vector();
    }

    protected final void onLoaded() {
        setTitle("寄售中的过期物件");
        this.itemList = (Selector) findItem(104003);
        this.itemList.addFlags(2);
        this.itemInfo = (Selector) findItem(104004);
        // Header line of the info selector, with the same "*2" prefixed last-item text that
        // appendItemText gives each row's day count.
        this.itemInfo.appendLine("物件");
        this.itemInfo.setLastItemText("*2剩余天数");
    }

    /**
     * Receives the confirmation codes: 1 extracts all, 2 discards all and 3 discards the selected
     * row. With an empty list it returns before sending anything and before the connect wait
     * starts.
     */
    public final void onIndexChanged(int active) {
        int count = this.items.size();
        if (count <= 0) {
            return;
        }
        switch (active) {
            case 1:
                // Collects every row id in list order so the server gets one request for all
                // items, with the count sent ahead of the array.
                int[] iBids = new int[count];
                for (byte i = 0; i < count; i = (byte) (i + 1)) {
                    iBids[i] = ((EntryList) this.items.elementAt(i)).valueAt(0);
                }
                PacketList.getInstance();
                PacketList.sendItemsWithInts(1500, new ByteValue((byte) 7), new IntValue(count), iBids);
                break;
            case 2:
                int[] iBids2 = new int[count];
                for (byte i2 = 0; i2 < count; i2++) {
                    iBids2[i2] = ((EntryList) this.items.elementAt(i2)).valueAt(0);
                }
                PacketList.getInstance();
                PacketList.sendItemsWithInts(1500, new ByteValue((byte) 8), new IntValue(count), iBids2);
                break;
            case 3:
                // Only the selected row's id is sent; the reply (subcode 2) removes that row in
                // handleEvent.
                PacketList.sendByteInt(1500, (byte) 2, ((EntryList) this.items.elementAt(this.itemList.getSelected())).valueAt(0));
                break;
        }
        // Also reached for any other index, so a wait starts even when no packet was sent.
        MainCanvas.startConnectWait(true, false);
    }

    /**
     * Nothing is offered while the list is empty or the selection points past the last row, and
     * that includes the extract-all and discard-all confirmations.
     */
    protected final void onDetach(Widget attached) {
        if (this.items.size() <= 0) {
            ComponentFactory.getInstance().createTextField("无物件");
        } else if (this.itemList.getSelected() >= this.items.size()) {
        } else {
            // Widget 104003 is the item list; its three options come back through acceptInput as
            // their label text.
            if (attached.ownerId == 104003) {
                ComponentFactory.getInstance().showMessage(new String[]{"查看物件", "提取物件", "丢弃物件"}, this);
            } else if (attached.ownerId == 104001) {
                StringBuffer temp = new StringBuffer();
                temp.append("您确定要");
                temp.append("提取");
                temp.append("信箱中全部");
                temp.append("物品");
                temp.append("？");
                ComponentFactory.getInstance().createNode(temp.toString(), 1, this);
            } else if (attached.ownerId == 104002) {
                StringBuffer temp2 = new StringBuffer();
                temp2.append("*2");
                temp2.append("您确定要");
                temp2.append("丢弃");
                temp2.append("信箱中全部");
                temp2.append("物品");
                temp2.append("？");
                ComponentFactory.getInstance().createNode(temp2.toString(), 2, this);
            }
        }
    }

    /**
     * Dispatches on the chosen menu label and always returns true; a selection past the end is
     * ignored.
     */
    public final boolean acceptInput(String ignore) {
        if (this.itemList.getSelected() >= this.items.size()) {
            return true;
        }
        EntryList metaList = (EntryList) this.items.elementAt(this.itemList.getSelected());
        if (ignore.equals("查看物件")) {
            // Value 1 picks how the item is viewed: type 1 sends a 1032 request and type 3 also
            // opens a pet panel, both keyed by value 5. Other types send nothing but still start
            // the connect wait.
            byte extractedType = (byte) metaList.valueAt(1);
            switch (extractedType) {
                case 1:
                    PacketList.sendByteInt(1032, (byte) 6, metaList.valueAt(5));
                    break;
                case 3:
                    ComponentFactory.getInstance();
                    ComponentFactory.createPetPanel(metaList.valueAt(5));
                    PacketList.sendByteInt(1127, (byte) 7, metaList.valueAt(5));
                    break;
            }
            MainCanvas.startConnectWait(true, false);
        } else if (ignore.equals("提取物件")) {
            PacketList.sendByteInt(1500, (byte) 3, metaList.valueAt(0));
            MainCanvas.startConnectWait(true, false);
        } else if (ignore.equals("丢弃物件")) {
            // Discarding one item needs a confirmation naming it, with code 3, which
            // onIndexChanged turns into the discard request.
            StringBuffer confirmMessage = new StringBuffer();
            confirmMessage.append("*2");
            confirmMessage.append("您确定丢弃");
            confirmMessage.append("物品");
            confirmMessage.append(' ');
            confirmMessage.append(metaList.labelAt(3));
            confirmMessage.append("？");
            ComponentFactory.getInstance().createNode(confirmMessage.toString(), 3, this);
        }
        return true;
    }

    /**
     * Subcode 1 appends rows, 2 and 3 remove the row whose id is the int at index 1, and 7 and 8
     * clear every row.
     */
    public final void handleEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 1:
                byte size = packet.getByteAt(1);
                if (size <= 0) {
                    return;
                }
                // The payload after the two header items is split evenly into size rows: with 14
                // items and size 3, fieldCount is (14 - 2) / 3 = 4 and rows start at offsets 2, 6
                // and 10.
                int fieldCount = (packet.items.size() - 2) / size;
                StringBuffer nameBuffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    EntryList entryData = packet.getRange(fieldCount, (i * fieldCount) + 2);
                    // A row whose id is already listed is skipped, so a repeated packet adds no
                    // duplicate line.
                    if (!scrollDown(entryData.valueAt(0))) {
                        this.items.addElement(entryData);
                        appendItemText(entryData, nameBuffer);
                    }
                }
                return;
            case 2:
            case 3:
                int capacity = this.items.size();
                for (int i2 = 0; i2 < capacity; i2++) {
                    // Only the first match is removed; the whole list is rebuilt and the selection
                    // is checked again so it stays in range.
                    if (packet.getIntAt(1) == ((EntryList) this.items.elementAt(i2)).valueAt(0)) {
                        this.items.removeElementAt(i2);
                        this.itemList.clearItems();
                        refreshItems();
                        this.itemList.validateSelection();
                        return;
                    }
                }
                return;
            case 4:
            case 5:
            case 6:
            default:
                return;
            case 7:
            case 8:
                this.items.removeAllElements();
                this.itemList.reset();
                refreshItems();
                return;
        }
    }

    /**
     * Linear search over row ids; returns true when s is already present.
     */
    private boolean scrollDown(int s) {
        int capacity = this.items.size();
        for (int i = 0; i < capacity; i++) {
            if (s == ((EntryList) this.items.elementAt(i)).valueAt(0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends one line per row in Vector order without clearing, so callers clear or reset
     * itemList first. One buffer is shared across all rows.
     */
    private void refreshItems() {
        int capacity = this.items.size();
        StringBuffer nameBuffer = new StringBuffer();
        for (int i = 0; i < capacity; i++) {
            appendItemText((EntryList) this.items.elementAt(i), nameBuffer);
        }
    }

    /**
     * Each row gives two texts: the line itself (format prefix, space, name) and its last-item
     * text ("*2", days, "(天)"). The buffer is emptied after each use, so a shared buffer comes
     * back empty.
     */
    private void appendItemText(EntryList list, StringBuffer nameBuffer) {
        if (nameBuffer == null) {
            nameBuffer = new StringBuffer();
        }
        int type = 0;
        // A sub-type is looked up only for rows of type 1; every other type formats with 0.
        if (1 == list.valueAt(1)) {
            type = ItemData.getSubType(list.valueAt(2));
        }
        nameBuffer.append(TextFormat.format(0, list.valueAt(6), type, 0));
        nameBuffer.append(' ');
        nameBuffer.append(list.labelAt(3));
        this.itemList.appendLine(nameBuffer.toString());
        nameBuffer.setLength(0);
        nameBuffer.append("*2");
        nameBuffer.append(list.labelAt(4));
        nameBuffer.append("(");
        nameBuffer.append("天");
        nameBuffer.append(")");
        this.itemList.setLastItemText(nameBuffer.toString());
        nameBuffer.setLength(0);
    }
}
