package unnamed;

import java.util.Vector;

/**
 * Paged list of rows, each an ItemSlot array. Cell 0 holds the id, cells 1 to 3 the shown columns
 * and cell 4 the "_"-separated action names.
 */
public final class SkillListPage extends WidgetContainer {

    private Selector list;
    private Vector rows;
    private Scroller pager;
    private String[] keys;

    protected final void onLoaded() {
        rows = new Vector();
        Widget header = (Selector) findItem(301003);
        header.setEnabled(false);
        list = (Selector) findItem(301002);
        list.addFlags(3);
        list.posX = header.posX;
        list.posY = header.posY;
        // The disabled header gives its place and height to the list.
        list.setHeight(list.height + header.height);
        list.width = list.width;
        pager = list.getScroll();
    }

    public final void setLevel(int i) {
        super.setLevel(i);
        PacketList.getInstance();
        // Sub-request 0 asks for the title, and the first page follows.
        PacketList.sendByteTwoInts(1090, (byte) 0, ownerId, i);
        sendState();
    }

    protected final void onDetach(Widget m) {
        if (m.ownerId == 301002 && rows.size() > list.getSelected()) {
            Value[] g = (Value[]) rows.elementAt(list.getSelected());
            keys = GameUtils.split(g[4].toString(), "_");
            if (keys.length > 0) {
                ComponentFactory.getInstance().showMessage(keys, this);
            }
        }
    }

    public final boolean acceptInput(String s) {
        Value[] c = (Value[]) rows.elementAt(list.getSelected());
        if (c[4].toString().length() > 0) {
            String as[] = GameUtils.split(c[4].toString(), "_");
            for (byte b = 0; b < as.length; b++) {
                if (s.equals(as[b])) {
                    PacketList.getInstance();
                    int j = getDepth();
                    // The action goes as its position in the name list. Level and ownerId go as
                    // one int, e.g. level 12 with ownerId 3 gives 30012.
                    PacketList.sendByteTwoIntsByte(1090, (byte) 2, j + ownerId * 10000, c[0].getValue(), b);
                }
            }
        }
        return true;
    }

    private void fillRow(Value[] cs) {
        list.appendLine(cs[1].toString());
        list.addTextCentered(cs[2].toString());
        list.setLastItemText(cs[3].toString());
    }

    protected final void onRemove(Widget m) {
        // An empty list always asks for a page.
        if (list == m && (rows.size() == 0 ? true : pager.containsIndex(rows.size()))) {
            sendState();
        }
    }

    public final void handleEvent(PacketList l) {
        switch (l.getByteAt(0)) {
            case 0: // '\0'
                setTitle(l.getStringAt(2));
                break;
            case 1: // '\001'
                short c11 = l.getShortAt(2);
                int i1 = l.getByteAt(3);
                // A reply is ignored when it has no rows or the list already holds the announced
                // total c11.
                if (c11 != 0 && i1 != 0 && rows.size() < c11) {

                    // Four header fields, then rows of equal width, e.g. 14 fields with 2 rows
                    // gives 5 each.
                    int i3 = (l.items.size() - 4) / i1;
                    pager.limit = c11;
                    for (int k3 = 0; k3 < i1; k3++) {
                        Value cs[] = GameUtils.sliceValues(i3, 4 + k3 * i3, l);
                        int i10 = cs[0].getValue();
                        int index = -1;
                        for (int i7 = 0; i7 < rows.size(); i7++) {
                            Value[] cs1 = (Value[]) rows.elementAt(i7);
                            if (i10 == cs1[0].getValue()) {
                                index = i7;
                                break;
                            }
                        }

                        // Rows whose cell-0 id is already present are skipped.
                        if (-1 == index) {
                            rows.addElement(cs);
                            fillRow(cs);
                        }
                    }

                }
                // The wait indicator is cleared even when the reply added nothing.
                MainCanvas.startConnectWait(false, false);
                break;
            case 3: // '\003'
                // Replaces the text of cells 1 to 4 of the row with the given id, then redraws.
                for (int k = 0; k < rows.size(); k++) {
                    Value cs2[] = (Value[]) rows.elementAt(k);
                    int l2 = l.getIntAt(2);
                    if (l2 == cs2[0].getValue()) {
                        ((StringValue) cs2[1]).setText(l.getStringAt(3));
                        ((StringValue) cs2[2]).setText(l.getStringAt(4));
                        ((StringValue) cs2[3]).setText(l.getStringAt(5));
                        ((StringValue) cs2[4]).setText(l.getStringAt(6));
                        rows.setElementAt(cs2, k);
                    }
                }

                fillRows();
                break;
            case 4: // '\004'
                for (int l1 = 0; l1 < rows.size(); l1++) {
                    Value cs1[] = (Value[]) rows.elementAt(l1);

                    // Removes the row with the given id, and the list is redrawn after.
                    int i3 = l.getIntAt(2);
                    if (i3 == cs1[0].getValue()) {
                        rows.removeElementAt(l1);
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
