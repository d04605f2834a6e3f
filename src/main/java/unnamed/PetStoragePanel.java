/*
 * Shows a pet storage list that loads page by page from the server and lets the player take out or
 * inspect a pet. Each server record is kept as a Value array in entries, with field 0 as the pet
 * id, field 1 as the level, field 2 as the name and field 3 passed to TextFormat. setLevel and
 * scrolling call sendRetrieve; handleEvent adds received pages or drops a taken-out pet, then
 * onEnter redraws. acceptInput sends the chosen action and starts a connection wait that
 * handleEvent ends.
 */
package unnamed;

import java.util.Vector;

public final class PetStoragePanel extends WidgetContainer {

    private Selector itemList;
    private Selector capacityText;
    private Vector entries;
    private Scroller storageRange;
    /**
     * Default limit shown until the first page reply replaces it with the server's value.
     */
    private short capacity;

    public PetStoragePanel() {
        entries = new Vector(5);
        capacity = 4;
    }

    protected final void onLoaded() {
        capacityText = (Selector) findItem(301003);
        itemList = (Selector) findItem(301002);
        itemList.addFlags(2);
        setTitle("仓库宠物列表");
        storageRange = itemList.getScroll();
    }

    public final void setLevel(int level) {
        super.setLevel(level);
        sendRetrieve();
    }

    public final void onBack() {
        notifyClosed();
    }

    public final void onEnter() {
        capacityText.clearItems();
        // The count line gets the *2 prefix once entries reach or exceed capacity.
        String countStyle = entries.size() >= capacity ? "*2" : "";
        capacityText.appendLine((new StringBuffer()).append(countStyle).append("容量:").append(entries.size()).append("/").append(capacity).toString());
        renderEntries();
    }

    protected final void onRemove(Widget widget) {
        // When the list's visible range reaches the index just past the last loaded entry, the
        // next page is requested, so scrolling to the end pulls more records.
        if (itemList == widget && storageRange.containsIndex(entries.size())) {
            sendRetrieve();
        }
    }

    private void sendRetrieve() {
        // Depth 1 requests sub-op 5 with only page data; other depths request sub-op 2 and also
        // send the map's selected id.
        if (getDepth() == 1) {
            PacketList.sendItems3(1130, new ByteValue((byte) 5), new ShortValue((short) storageRange.getPageCount()), new ByteValue((byte) storageRange.pageSize));
            return;
        } else {
            PacketList.sendItems4(1130, new ByteValue((byte) 2), new IntValue(IsoMap.getInstance().getSelectedId()), new ShortValue((short) storageRange.getPageCount()), new ByteValue((byte) storageRange.pageSize));
            return;
        }
    }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 301002:
                if (itemList.getSelected() < entries.size()) {
                    String[] options = {"领出", "查看"};
                    ComponentFactory.getInstance().showMessage(options, this);
                    return;
                }
                break;
        }
    }

    private void renderEntries() {
        itemList.clearItems();
        if (entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            Value fields[] = (Value[]) entries.elementAt(i);
            itemList.appendLine((new StringBuffer()).append(TextFormat.format(0, fields[3].getValue(), 0, 0)).append(' ').append(((StringValue) fields[2]).toString()).toString());
            itemList.setLastItemText((new StringBuffer()).append(((ShortValue) fields[1]).toString()).append("级").toString());
        }

        itemList.validateSelection();
    }

    public final void handleEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 2:
                short count;
                // Records from a reply are appended to entries, so pages build up; a reply with no
                // records is ignored.
                if ((count = packet.getShortAt(2)) > 0) {
                    capacity = ((ShortValue) packet.items.elementAt(1)).value;
                    // The first four items form a header and the rest are records of equal length.
                    // For example, 14 items holding 2 records give (14 - 4) / 2 = 5 fields, and
                    // record 1 field 0 sits at index 4 + 5 * 1 + 0 = 9.
                    int fieldCount = (packet.items.size() - 4) / count;
                    for (int record = 0; record < count; record++) {
                        Value fields[] = new Value[fieldCount];
                        for (int field = 0; field < fieldCount; field++) {
                            fields[field] = (Value) packet.items.elementAt(4 + fieldCount * record + field);
                        }

                        entries.addElement(fields);
                    }

                    onEnter();
                }
                break;
            case 4:
                int size = entries.size();
                for (int i = 0; i < size; i++) {
                    // Removes the first record whose id matches the int at index 1 and returns at
                    // once; the wait is ended on both paths.
                    if (((Value[]) entries.elementAt(i))[0].getValue() == packet.getIntAt(1)) {
                        entries.removeElementAt(i);
                        onEnter();
                        MainCanvas.startConnectWait(false, false);
                        return;
                    }
                }

                break;
        }
        MainCanvas.startConnectWait(false, false);
    }

    public final boolean acceptInput(String option) {
        // No action is taken when the selection is past the last loaded entry.
        if (itemList.getSelected() >= entries.size()) {
            return true;
        }
        Value fields[] = (Value[]) entries.elementAt(itemList.getSelected());
        if (option.equals("领出")) {
            if (getDepth() == 1) {
                PacketList.sendByteInt(1130, (byte) 7, fields[0].getValue());
            } else {
                PacketList.sendByteTwoInts(1130, (byte) 4, fields[0].getValue(), IsoMap.getInstance().getSelectedId());
            }
        } else if (option.equals("查看")) {
            int petId;
            PacketList.sendByteInt(1127, (byte) 4, petId = fields[0].getValue());
            ComponentFactory.getInstance();
            ComponentFactory.createPetPanel(petId);
        }
        // The wait starts for any answer, including one that sent nothing.
        MainCanvas.startConnectWait(true, false);
        return true;
    }
}
