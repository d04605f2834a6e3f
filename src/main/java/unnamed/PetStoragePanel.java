package unnamed;

import java.util.Vector;

/**
 * Lists stored pets page by page. Depth 1 uses request subcodes 5 and 7. Other depths use 2 and 4
 * and also send the id selected on the IsoMap.
 */
public final class PetStoragePanel extends WidgetContainer {

    private Selector itemList;
    private Selector capacityText;
    private Vector entries;
    private Scroller storageRange;
    private short capacity;

    public PetStoragePanel() {
        entries = new Vector(5);
        // This capacity is shown until the first non-empty page reply overwrites it.
        capacity = 4;
    }

    protected final void onLoaded() {
        capacityText = (Selector) findItem(301003);
        itemList = (Selector) findItem(301002);
        itemList.addFlags(2);
        setTitle("仓库宠物列表");
        storageRange = itemList.getScroll();
    }

    public final void setLevel(int i) {
        super.setLevel(i);
        sendRetrieve();
    }

    public final void onBack() {
        notifyClosed();
    }

    public final void onEnter() {
        PetStoragePanel petstoragepanel = this;
        capacityText.clearItems();
        // The style prefix marks the count once it reaches capacity, e.g. 4/4.
        String s1 = petstoragepanel.entries.size() >= petstoragepanel.capacity ? "*2" : "";
        petstoragepanel.capacityText.appendLine((new StringBuffer()).append(s1).append("容量:").append(petstoragepanel.entries.size()).append("/").append(petstoragepanel.capacity).toString());
        renderEntries();
    }

    protected final void onRemove(Widget widget) {
        // Requests the next page once the scroll range reaches the index just past the last loaded
        // entry.
        if (itemList == widget && storageRange.containsIndex(entries.size())) {
            sendRetrieve();
        }
    }

    private void sendRetrieve() {
        if (getDepth() == 1) {
            PacketList.sendItems3(1130, new ByteValue((byte) 5), new ShortValue((short) storageRange.getPageCount()), new ByteValue((byte) storageRange.pageSize));
            return;
        } else {
            PacketList.sendItems4(1130, new ByteValue((byte) 2), new IntValue(IsoMap.getInstance().getSelectedId()), new ShortValue((short) storageRange.getPageCount()), new ByteValue((byte) storageRange.pageSize));
            return;
        }
    }

    protected final void onDetach(Widget widget) {
        Widget widget1;
        switch ((widget1 = widget).ownerId) {
            case 301002:
                if (itemList.getSelected() < entries.size()) {
                    String[] as = {"领出", "查看"};
                    ComponentFactory.getInstance().showMessage(as, this);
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
            Value avalue[] = (Value[]) entries.elementAt(i);
            itemList.appendLine((new StringBuffer()).append(TextFormat.format(0, avalue[3].getValue(), 0, 0)).append(' ').append(((StringValue) avalue[2]).toString()).toString());
            itemList.setLastItemText((new StringBuffer()).append(((ShortValue) avalue[1]).toString()).append("级").toString());
        }

        itemList.validateSelection();
    }

    /**
     * Each page reply is appended to entries, so pages accumulate. Capacity is the short at item
     * 1, the record count is the short at item 2, and records start at item 4. Field count per
     * record is (size - 4) / count, e.g. 19 items with 3 records gives 5 fields.
     */
    public final void handleEvent(PacketList j) {
        int k;
        switch (k = j.getByteAt(0)) {
            case 2:
                short l;
                // A reply with zero records changes nothing, not even capacity.
                if ((l = j.getShortAt(2)) > 0) {
                    capacity = ((ShortValue) j.items.elementAt(1)).value;
                    int i = (j.items.size() - 4) / l;
                    for (int i1 = 0; i1 < l; i1++) {
                        Value avalue[] = new Value[i];
                        for (int j1 = 0; j1 < i; j1++) {
                            avalue[j1] = (Value) j.items.elementAt(4 + i * i1 + j1);
                        }

                        entries.addElement(avalue);
                    }

                    onEnter();
                }
                break;
            case 4:
                int j2 = entries.size();
                for (int l2 = 0; l2 < j2; l2++) {
                    Value avalue1[];
                    // Removes only the first entry whose field 0 matches. Busy is cleared whether
                    // or not a match is found.
                    if ((avalue1 = (Value[]) entries.elementAt(l2))[0].getValue() == j.getIntAt(1)) {
                        entries.removeElementAt(l2);
                        onEnter();
                        MainCanvas.startConnectWait(false, false);
                        return;
                    }
                }

                break;
        }
        MainCanvas.startConnectWait(false, false);
    }

    public final boolean acceptInput(String s1) {
        // Rows past the loaded entries have no record and are ignored.
        if (itemList.getSelected() >= entries.size()) {
            return true;
        }
        Value avalue[] = (Value[]) entries.elementAt(itemList.getSelected());
        if (s1.equals("领出")) {
            if (getDepth() == 1) {
                PacketList.sendByteInt(1130, (byte) 7, avalue[0].getValue());
            } else {
                PacketList.sendByteTwoInts(1130, (byte) 4, avalue[0].getValue(), IsoMap.getInstance().getSelectedId());
            }
        } else if (s1.equals("查看")) {
            int i;
            PacketList.sendByteInt(1127, (byte) 4, i = avalue[0].getValue());
            ComponentFactory.getInstance();
            ComponentFactory.createPetPanel(i);
        }
        // Stays busy until onEvent clears it.
        MainCanvas.startConnectWait(true, false);
        return true;
    }
}
