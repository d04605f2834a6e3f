/*
 * Keeps a growing list of mail records, fetched page by page, and mirrors it into a two-column
 * list under the "时间" and "寄信人" headers. Server event 11 appends records whose id is not yet
 * loaded and stores the total in the scroller. Event 16 removes the deleted record, redraws every
 * row and fetches more when hasRoom allows. Selecting a row offers view or delete, which send
 * opcode 1500 with subtype 13 or 16. The local list changes only when the server answers.
 */
package unnamed;

import java.util.Vector;

/**
 * Mail inbox panel with paginated mail fetching, view, and delete operations.
 */
public final class MailboxPanel extends WidgetContainer {
    private Selector senderList;    // 301003 - header row
    private Selector mailList;      // 301002 - mail rows
    private Scroller scroll;
    Vector mails; // loaded mail metadata EntryLists

    protected final void onLoaded() {
        senderList = (Selector) findItem(301003);
        mailList = (Selector) findItem(301002);
        mailList.addFlags(3);
        scroll = mailList.getScroll();
        mails = new Vector();
        senderList.clearItems();
        senderList.appendLine("时间");
        senderList.setLastItemText("寄信人");
        setTitle("邮箱");
        requestMailList();
    }

    public final void handleEvent(PacketList p) {
        switch (p.getByteAt(0)) {
        case 11: {
            short total = p.getShortAt(1);
            byte recordCount = p.getByteAt(2);
            if (recordCount > 0) {
                // All records share one size. With 3 header items plus 2 records in 15 items, the
                // size is (15 - 3) / 2 = 6, so the records start at 3 and 9.
                int recordSize = (p.items.size() - 3) / recordCount;
                for (int i = 0; i < recordCount; i++) {
                    EntryList mail =
                            p.getRange(recordSize, i * recordSize + 3);
                    // Field 0 is the mail id. Ids already loaded are skipped, so refetching an
                    // overlapping page adds no duplicates.
                    int dupIdx = findMailIndex(mail.valueAt(0));
                    if (-1 == dupIdx) {
                        mails.addElement(mail);
                        addMailRow(mail);
                    }
                }
                scroll.limit = total;
            }
            break;
        }
        case 16:
            // The id is at index 2 and the new total at index 1. An id that is not loaded is
            // ignored, and so is its total.
            int idx = findMailIndex(p.getIntAt(2));
            if (-1 != idx) {
                mails.removeElementAt(idx);
                refreshMailList();
                mailList.validateSelection();
                scroll.limit = p.getShortAt(1);
                // After a removal the loaded list may fall short of what the scroller covers, so
                // the next page is requested.
                if (hasRoom()) {
                    requestMailList();
                }
            }
            break;
        }
    }

    protected final void onRemove(Widget w) {
        if (this.mailList == w && hasRoom()) {
            requestMailList();
        }
    }

    protected final void onDetach(Widget w) {
        if (this.mailList == w) {
            // Rows beyond the loaded mails open no menu.
            if (this.mailList.getSelected() >= this.mails.size()) {
                return;
            }
            String[] options = { "查看", "删除" };
            ComponentFactory.getInstance().showMessage(options, this);
        }
    }

    public final void onIndexChanged(int option) {
        // Option 0 sends the same delete request as the unprompted path in acceptInput.
        if (option == 0) {
            EntryList mail = (EntryList)
                    this.mails.elementAt(this.mailList.getSelected());
            PacketList.sendByteInt(
                    1500, (byte) 16, mail.valueAt(0));
        }
    }

    public final boolean acceptInput(String label) {
        EntryList mail = (EntryList) this.mails.elementAt(this.mailList.getSelected());
        if (label.equals("查看")) {
            PacketList.sendByteInt(
                    1500, (byte) 13, mail.valueAt(0));
        } else if (label.equals("删除")) {
            // Delete goes out directly only when flag bit 1 is set and bit 2 is clear, that is
            // when flags & 3 == 1. Any other flags show a prompt first.
            if ((mail.valueAt(5) & 1) != 0
                    && (mail.valueAt(5) & 2) == 0)
            {
                PacketList.sendByteInt(
                        1500, (byte) 16, mail.valueAt(0));
            } else {
                ComponentFactory.getInstance().createNode("*2此信件可能含有附带物品，您确定要删除么？", 0, this);
            }
        }
        return true;
    }

    private int findMailIndex(int mailId) {
        for (int i = 0; i < this.mails.size(); i++) {
            if (mailId == ((EntryList)
                    this.mails.elementAt(i)).valueAt(0)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRoom() {
        // A null or empty list always counts as having room.
        if (this.mails == null || this.mails.size() == 0) {
            return true;
        }
        return scroll.containsIndex(this.mails.size());
    }

    public final void refreshMailList() {
        this.senderList.clearItems();
        this.senderList.appendLine("时间");
        this.senderList.setLastItemText("寄信人");
        this.mailList.clearItems();
        for (int i = 0; i < this.mails.size(); i++) {
            addMailRow((EntryList) this.mails.elementAt(i));
        }
    }

    private void addMailRow(EntryList mail) {
        int flags = mail.valueAt(5);
        StringBuffer buf = new StringBuffer();
        int colorCode = 0;
        String tag = null;
        // Bit 2 takes precedence: flags 3 gives colour 9 plus a reference tag, flags 1 gives
        // colour 1, and neither bit gives 0. Both columns use the same colour prefix.
        if ((flags & 2) != 0) {
            colorCode = 9;
            tag = TextFormat.buildRefTag(3720000, 0);
        } else if ((flags & 1) != 0) {
            colorCode = 1;
        }
        buf.append("*");
        buf.append(colorCode);
        buf.append(mail.labelAt(3));
        if (tag != null) {
            buf.append(' ');
            buf.append(tag);
        }
        this.mailList.appendLine(buf.toString());
        buf.setLength(0);
        buf.append("*");
        buf.append(colorCode);
        buf.append(mail.labelAt(4));
        this.mailList.setLastItemText(buf.toString());
        buf.setLength(0);
    }

    private void requestMailList() {
        // Page count and page size are narrowed to bytes before sending, and the wait screen
        // starts right after the request.
        PacketList.sendThreeBytes(1500, (byte) 12, (byte) this.scroll.getPageCount(), (byte) this.scroll.pageSize);
        MainCanvas.startConnectWait(true, false);
    }
}
