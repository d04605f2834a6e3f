/*
 * Shows a paged list of text entries cached in GameState.shopList, fetching more pages from the
 * server as the list needs them. handleEvent stores the total count in GameState.sceneId and
 * appends each page's values to both the cache and the list view. Opening the window either fills
 * the list from the cache or requests the next page, and onRemove asks for more while the pager
 * reports room. Selecting an entry shows text already held in GameState.dialogState, or otherwise
 * requests it by index.
 */
package unnamed;

import java.util.Vector;

public final class NoticeWindow extends WidgetContainer {

    private Selector list;
    private Scroller pager;

    protected final void onLoaded() {
        this.list = (Selector) findItem(301002);
        this.list.addFlags(2);
        this.pager = this.list.getScroll();
        findItem(301003).setEnabled(false);
        setTitle("游戏帮助");
        setLeftLabel("查看");
        // A page is requested when nothing is cached yet, or when pager.containsIndex(cached
        // count) is true; otherwise the cached entries are listed directly.
        if (hasMoreItems()) {
            requestPage();
        } else {
            onEnter();
        }
    }

    private boolean hasMoreItems() {
        if (GameState.shopList == null) {
            return true;
        }
        return this.pager.containsIndex(GameState.shopList.size());
    }

    private void requestPage() {
        // Sends byte 0, then the pager's current page count and its page size, each cut down to a
        // byte.
        PacketList.sendThreeBytes(1167, (byte) 0, (byte) this.pager.getPageCount(), (byte) this.pager.pageSize);
        MainCanvas.startConnectWait(true, false);
    }

    public final void onEnter() {
        if (GameState.shopList == null) {
            return;
        }
        this.list.clearItems();
        int size = GameState.shopList.size();
        // sceneId holds the total count stored by handleEvent, so the pager's limit matches the
        // server total.
        this.pager.limit = GameState.sceneId;
        for (int i = 0; i < size; i++) {
            Object entry = GameState.shopList.elementAt(i);
            this.list.appendLine(entry.toString());
        }
    }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 301002: {
                int index = this.list.getSelected();
                // Text already cached under the selected index in dialogState is shown at once,
                // without a request.
                if (GameState.dialogState != null && GameState.dialogState.containsKey(index)) {
                    Object entry = GameState.dialogState.get(index);
                    ComponentFactory.getInstance().showChat(entry.toString());
                } else {
                    // request 1167: type byte 1 followed by the selected index
                    PacketWriter writer = new PacketWriter(1167);
                    writer.writeByteValue(1);
                    writer.writeShortValue((short) index);
                    PacketDispatcher.client.sendSecondary(writer.buffer.toByteArray());
                    MainCanvas.startConnectWait(true, false);
                }
                break;
            }
        }
    }

    protected final void onRemove(Widget widget) {
        if (hasMoreItems()) {
            requestPage();
        }
    }

    @Override
    public final void handleEvent(PacketList packet) {
        int totalPages;

        // Field 1 is kept in GameState.sceneId as the total entry count, which onEnter and the
        // check below also use.
        GameState.sceneId = (short) packet.getIntAt(1);
        totalPages = packet.getIntAt(2);
        if (GameState.shopList == null) {
            GameState.shopList = new Vector<>(5);
        }
        // Drops the page once the cache holds the total, or holds (totalPages + 1) * pageSize
        // entries. For example, with pageSize 10 and totalPages 2, the page is ignored after 30
        // entries are cached.
        if (GameState.shopList.size() >= GameState.sceneId || GameState.shopList.size() >= (totalPages + 1) * this.pager.pageSize) {
            return;
        }

        int entryCount = packet.getIntAt(3);
        this.pager.limit = (short) GameState.sceneId;
        // Entry values start at packet index 4, after the count at index 3.
        for (int i = 0; i < entryCount; i++) {
            Value slot = packet.getValueAt(4 + i);
            GameState.shopList.addElement(slot);
            this.list.appendLine(slot.toString());
        }
    }
}
