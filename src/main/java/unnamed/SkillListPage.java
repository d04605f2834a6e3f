/*
 * Displays a paged list of rows from the server over message 1090, keyed by ownerId and depth, and
 * lets the user run the actions a row offers. Each row is a Value array: column 0 is its id,
 * columns 1 to 3 are shown, and column 4 is an underscore-separated list of action names.
 * handleEvent adds pages (subcode 1), replaces a row's texts (3) or removes a row (4). Pages are
 * requested from setLevel and when the list raises onRemove at its end. Picking an action sends
 * subcode 2 with that action's position in the row's list.
 */
package unnamed;

import java.util.Vector;

public final class SkillListPage extends WidgetContainer {

    private Selector list;
    private Vector rows;
    private Scroller pager;
    /**
     * Action names of the last row opened; acceptInput splits column 4 again instead of reading
     * this.
     */
    private String[] keys;

    protected final void onLoaded() {
        rows = new Vector();
        Widget header = (Selector) findItem(301003);
        header.setEnabled(false);
        list = (Selector) findItem(301002);
        list.addFlags(3);
        list.posX = header.posX;
        // The list moves to the disabled header's place and takes its height too.
        list.posY = header.posY;
        list.setHeight(list.height + header.height);
        list.width = list.width;
        pager = list.getScroll();
    }

    public final void setLevel(int level) {
        super.setLevel(level);
        PacketList.getInstance();
        // Subcode 0 goes out before the first page request; its reply sets the title.
        PacketList.sendByteTwoInts(1090, (byte) 0, ownerId, level);
        sendState();
    }

    protected final void onDetach(Widget widget) {
        if (widget.ownerId == 301002 && rows.size() > list.getSelected()) {
            Value[] row = (Value[]) rows.elementAt(list.getSelected());
            keys = GameUtils.split(row[4].toString(), "_");
            // A row whose column 4 splits into nothing opens no menu.
            if (keys.length > 0) {
                ComponentFactory.getInstance().showMessage(keys, this);
            }
        }
    }

    public final boolean acceptInput(String option) {
        Value[] row = (Value[]) rows.elementAt(list.getSelected());
        if (row[4].toString().length() > 0) {
            String actions[] = GameUtils.split(row[4].toString(), "_");
            for (byte index = 0; index < actions.length; index++) {
                // The index sent is the action's position in column 4: for "a_b_c", choosing "b"
                // sends 1.
                if (option.equals(actions[index])) {
                    PacketList.getInstance();
                    int level = getDepth();
                    // The first int packs both keys: with depth 3 and ownerId 5 it is 3 + 5 *
                    // 10000 = 50003.
                    PacketList.sendByteTwoIntsByte(1090, (byte) 2, level + ownerId * 10000, row[0].getValue(), index);
                }
            }
        }
        return true;
    }

    private void fillRow(Value[] row) {
        list.appendLine(row[1].toString());
        list.addTextCentered(row[2].toString());
        list.setLastItemText(row[3].toString());
    }

    protected final void onRemove(Widget widget) {
        // An empty list always asks for a page; otherwise the scroller's check on the row count
        // decides.
        if (list == widget && (rows.size() == 0 ? true : pager.containsIndex(rows.size()))) {
            sendState();
        }
    }

    public final void handleEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 0: // '\0'
                setTitle(packet.getStringAt(2));
                break;
            case 1: // '\001'
                short total = packet.getShortAt(2);
                int count = packet.getByteAt(3);
                // A reply is ignored when it has no rows or the list already holds the announced
                // total.
                if (total != 0 && count != 0 && rows.size() < total) {

                    // Fields after the four header items are shared evenly: 22 items and 3 rows
                    // give (22 - 4) / 3 = 6 fields per row, row r starting at 4 + r * 6.
                    int width = (packet.items.size() - 4) / count;
                    // The announced total becomes the scroller's limit.
                    pager.limit = total;
                    for (int r = 0; r < count; r++) {
                        Value row[] = GameUtils.sliceValues(width, 4 + r * width, packet);
                        int id = row[0].getValue();
                        int index = -1;
                        // Rows whose id is already held are skipped, so a page that overlaps
                        // earlier ones adds only new rows.
                        for (int k = 0; k < rows.size(); k++) {
                            Value[] listed = (Value[]) rows.elementAt(k);
                            if (id == listed[0].getValue()) {
                                index = k;
                                break;
                            }
                        }

                        if (-1 == index) {
                            rows.addElement(row);
                            fillRow(row);
                        }
                    }

                }
                // Ends the wait started by sendState, even when the reply was ignored.
                MainCanvas.startConnectWait(false, false);
                break;
            case 3: // '\003'
                for (int k = 0; k < rows.size(); k++) {
                    Value row[] = (Value[]) rows.elementAt(k);
                    int id = packet.getIntAt(2);
                    if (id == row[0].getValue()) {
                        ((StringValue) row[1]).setText(packet.getStringAt(3));
                        ((StringValue) row[2]).setText(packet.getStringAt(4));
                        ((StringValue) row[3]).setText(packet.getStringAt(5));
                        ((StringValue) row[4]).setText(packet.getStringAt(6));
                        rows.setElementAt(row, k);
                    }
                }

                // The whole list is rebuilt so the changed texts appear in place.
                fillRows();
                break;
            case 4: // '\004'
                for (int k = 0; k < rows.size(); k++) {
                    Value row[] = (Value[]) rows.elementAt(k);

                    int id = packet.getIntAt(2);
                    if (id == row[0].getValue()) {
                        rows.removeElementAt(k);
                    }
                }

                fillRows();
                break;
        }
    }

    private void sendState() {
        PacketList.sendByteTwoIntsTwoBytes(1090, (byte) 1, ownerId, getDepth(), (byte) pager.getPageCount(), (byte) pager.pageSize);
        MainCanvas.startConnectWait(true, false);
    }

    public final void fillRows() {
        list.clearItems();
        for (int i = 0; i < rows.size(); i++) {
            fillRow((Value[]) rows.elementAt(i));
        }

    }
}
