/*
 * Handles three server event types, keyed by byte 0, and draws the stored state into two scroll
 * lists. Events 0 and 1 only store text lines. Event 2 stores the target id, the pending text and
 * the id/name pairs, then clears both lists and calls onStart to draw everything stored so far.
 * Picking an entry, or going back while text is pending, sends opcode 1533 with subtype 0 and an
 * id.
 */
package unnamed;

/**
 * Panel showing up to five text lines and a selectable list of entries;
 * choosing an entry sends its id.
 */
public final class ChatPanel extends ContainerPanel {
    private String[] lines = new String[5];
    private int[] itemIds;
    private String[] itemNames;
    private int targetId;
    private String pendingText;
    private ScrollList textList;    // 402002 text lines
    private ScrollList itemList;    // 402008 selectable entries

    protected final void onLoaded() {
        addFlags((byte) 8);
        ((ScrollList) findItem(402009)).addFlag(256);
        textList = (ScrollList) findItem(402002);
        textList.addFlag(16);
        itemList = (ScrollList) findItem(402008);
    }

    public final void onEvent(PacketList p) {
        switch (p.getByteAt(0)) {
            case 0:
                lines[0] = p.getStringAt(2);
                lines[1] = p.getStringAt(3);
                lines[2] = p.getStringAt(4);
                lines[3] = p.getStringAt(5);
                return;
            case 1:
                lines[4] = p.getStringAt(1);
                return;
            case 2: {
                targetId = p.getIntAt(1);
                pendingText = p.getStringAt(2);
                // Entries follow as id/name pairs from index 4. With n = 2, ids are read at 4 and
                // 6 and names at 5 and 7.
                short n = p.getShortAt(3);
                itemIds = new int[n];
                itemNames = new String[n];
                for (int i = 0; i < n; i++) {
                    itemIds[i] = p.getIntAt((i << 1) + 4);
                    itemNames[i] = p.getStringAt((i << 1) + 5);
                }
                textList.reset();
                itemList.reset();
                onStart();
                break;
            }
        }
    }

    protected final void onDetach(Widget sender) {
        switch (sender.id) {
        case 402008: {
            int sel = itemList.getSelected();
            // A selection past the last stored id sends nothing. itemIds stays null until event 2
            // has arrived.
            if (itemIds != null && sel < itemIds.length) {
                PacketList.getInstance();
                PacketList.sendByteInt(1533, (byte) 0, itemIds[sel]);
            }
            break;
        }
        }
    }

    protected final void goBack() {
        if (pendingText != null && pendingText.length() > 0) {
            PacketList.getInstance();
            PacketList.sendByteInt(1533, (byte) 0, targetId);
            // Clearing pendingText makes the next goBack fall through to showMessage instead of
            // sending again.
            pendingText = "";
        } else {
            showMessage();
        }
    }

    public final void onStart() {
        for (int i = 0; i < lines.length; i++) {
            if (null != lines[i] && lines[i].length() > 0) {
                // Blank or null lines are skipped, and each kept line is indented by four spaces.
                textList.addTextSplit("    " + lines[i]);
            }
        }
        textList.setTimerLength(70);
        if (itemNames.length > 0) {
            for (int k = 0; k < itemNames.length; k++) {
                itemList.addLine("    " + itemNames[k]);
            }
        }
    }
}
