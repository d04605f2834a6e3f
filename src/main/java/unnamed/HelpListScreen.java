/*
 * Pages a list of names stored in BlacklistManager.blockedNames from server message 1167 and shows
 * them in helpList. onLoaded requests a page while hasMorePages holds, and otherwise shows the
 * cached names. onRemove requests further pages, and onEvent appends each page's entries and
 * stores the total. Tapping an entry shows text cached in idNameMap, or asks the server for it.
 */
package unnamed;

import java.util.Vector;

public final class HelpListScreen extends ContainerPanel {
    private ScrollList helpList;
    private ScrollWindow pageInfo;

    protected final void onLoaded() {
        this.helpList = (ScrollList) findItem(301002);
        this.helpList.addFlag(2);
        this.pageInfo = this.helpList.getScrollState();
        findItem(301003).setEnabled(false);
        setTitle("游戏帮助");
        setLeftLabel("查看");
        if (hasMorePages()) {
            sendPageRequest();
            return;
        }
        onStart();
    }

    private boolean hasMorePages() {
        // With nothing cached yet, a request is always needed.
        if (BlacklistManager.blockedNames == null) {
            return true;
        }
        return this.pageInfo.containsIndex(BlacklistManager.blockedNames.size());
    }

    private void sendPageRequest() {
        // Subcommand 0 carries the page count and page size, both narrowed to bytes.
        NetMessage.sendThreeBytes(1167, (byte) 0, (byte) this.pageInfo.getPageCount(), (byte) this.pageInfo.pageSize);
        GameView.setBusy(true, false);
    }

    public final void onStart() {
        if (BlacklistManager.blockedNames == null) {
            return;
        }
        this.helpList.clearItems();
        int size = BlacklistManager.blockedNames.size();
        for (int i = 0; i < size; i++) {
            this.helpList.addLine(BlacklistManager.blockedNames.elementAt(i).toString());
        }
        // Shares the server-reported total with the scroller.
        this.pageInfo.total = BlacklistManager.maxBlockSlots;
    }

    protected final void onDetach(Widget widget) {
        switch (widget.id) {
            case 301002:
                int selected = this.helpList.getSelected();
                if (BlacklistManager.idNameMap != null && BlacklistManager.idNameMap.containsKey(selected)) {
                    WidgetFactory.getInstance().showTextDialog(BlacklistManager.idNameMap.get(selected).toString());
                    return;
                }
                // When no text is cached, sends subcommand 1 with the selected index as a short
                // and waits.
                PacketBuilder packet = new PacketBuilder(1167);
                packet.writeByte(1);
                packet.writeShort((short) selected);
                PacketDispatcher.connection.send(packet.buffer.toByteArray());
                GameView.setBusy(true, false);
                return;
            default:
                return;
        }
    }

    protected final void onRemove(Widget widget) {
        if (hasMorePages()) {
            sendPageRequest();
        }
    }

    @Override
    public final void onEvent(NetMessage netMessage) {
        // Field 1 is the total, field 2 the page index, field 3 the entry count, and the entries
        // start at field 4.
        BlacklistManager.maxBlockSlots = (short) netMessage.getNestedIntAt(1);
        int nestedIntAt = netMessage.getNestedIntAt(2);
        if (BlacklistManager.blockedNames == null) {
            BlacklistManager.blockedNames = new Vector(5);
        }
        // Ignores the page when the list is already full, or already holds enough entries to cover
        // this page. For example, with a page size of 10, page 1 is skipped once 20 names are
        // loaded.
        if (BlacklistManager.blockedNames.size() >= BlacklistManager.maxBlockSlots || BlacklistManager.blockedNames.size() >= ((nestedIntAt + 1) * this.pageInfo.pageSize)) {
            return;
        }
        int nestedIntAt2 = netMessage.getNestedIntAt(3);
        for (int i = 0; i < nestedIntAt2; i++) {
            Arg itemAt = netMessage.getItemAt(i + 4);
            BlacklistManager.blockedNames.addElement(itemAt);
            this.helpList.addLine(itemAt.toString());
        }
        this.pageInfo.total = BlacklistManager.maxBlockSlots;
    }
}
