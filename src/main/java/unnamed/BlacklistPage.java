/*
 * Lists the names held in GameState.chatChannelList under a name/level header. Selecting a row
 * opens a two-item menu, and its answer comes back through acceptInput. The first item sends a
 * lookup for that name (message 1303, subcode 2). The second removes the name through
 * GameState.removeChat, redraws the list and shows a notice.
 */
package unnamed;

import java.util.Vector;

public final class BlacklistPage extends WidgetContainer {

    private Selector blacklistView;

    protected final void onLoaded() {
        setTitle("黑名单");
        Selector v = (Selector) findItem(301003);
        v.appendLine("人物名称");
        v.setLastItemText("等级");
        blacklistView = (Selector) findItem(301002);
        blacklistView.addFlags(2);
        refreshList();
    }

    private void refreshList() {
        blacklistView.clearItems();
        // A missing or empty list leaves the view cleared.
        if (GameState.chatChannelList == null) {
            return;
        }
        int i;
        if ((i = GameState.chatChannelList.size()) <= 0) {
            return;
        }
        for (short iter = 0; iter < i; iter++) {
            blacklistView.appendLine((String) GameState.chatChannelList.elementAt(iter));
        }
    }

    public final boolean acceptInput(String action) {
        BlacklistPage page = this;
        int index = page.blacklistView.getSelected();
        String naid = (String) GameState.chatChannelList.elementAt(index);
        if (naid != null) {
            if (action.equals("查看")) {
                PacketList.sendItems3(1303, new ByteValue((byte) 2), new IntValue(0), new StringValue(naid));
            } else if (action.equals("删除")) {
                // The redraw and notice happen only when removeChat reports success.
                if (GameState.removeChat(naid)) {
                    page.refreshList();
                    ComponentFactory.getInstance().createTextField("已将对方从黑名单中解除");
                }
            }
        }
        return true;
    }

    protected final void onDetach(Widget sender) {
        switch (sender.ownerId) {
            case 301002:
                // With no list, or a selection past its end, no menu is opened.
                if (GameState.chatChannelList == null
                        || blacklistView.getSelected() >= GameState.chatChannelList.size()) {
                    return;
                }
                BlacklistPage page = this;
                Vector text;
                (text = new Vector()).addElement("查看");
                text.addElement("删除");
                ComponentFactory.getInstance().showMessageList(text, page);
                break;
            default:
                break;
        }
    }
}
