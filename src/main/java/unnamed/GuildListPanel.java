package unnamed;

import java.util.Vector;

/**
 * 帮派申请人列表（316），由帮派面板的“申  请  人”打开，用 301 布局。
 * Pages are asked for with op 1140 [1, page, page size] and answered on op 1140 in the shape of the
 * other guild lists (1136, 1137): byte 0 = 1, value 1 = total, value 2 = row count, then the rows
 * with an equal number of values each: 0 id, 1 name, 2 level, 3 school (index into
 * GameText.mapNames).
 */
public final class GuildListPanel extends WidgetContainer {
    private Selector header;
    private Selector list;
    private Scroller pageInfo;
    private Vector applicants = new Vector(5);

    protected final void onLoaded() {
        this.setTitle("申请人");
        this.header = (Selector)this.findItem(301003);
        this.header.appendLine("名称");
        this.header.addTextCentered("门派");
        this.header.setLastItemText("等级");
        this.list = (Selector)this.findItem(301002);
        this.list.addFlags(2);
        this.pageInfo = this.list.getScroll();
        this.requestPage();
    }

    protected final void onDetach(Widget widget) {
        // No menu before a row is loaded under the selection.
        if(widget.ownerId == 301002 && this.list.getSelected() < this.applicants.size()) {
            String[] cmds = new String[]{"查看对方", "私       聊", "加为好友"};
            ComponentFactory.getInstance().showMessage(cmds, this);
        }
    }

    public final boolean acceptInput(String cmd) {
        int sel = this.list.getSelected();
        if(sel >= this.applicants.size()) {
            return true;
        }
        EntryList entry = (EntryList)this.applicants.elementAt(sel);
        if(cmd.equals("查看对方")) {
            PacketDispatcher.sendRequestE(entry.valueAt(0));
        } else if(cmd.equals("私       聊")) {
            ChatPage chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21);
            chat.openWith((byte)1, entry.labelAt(1));
        } else if(cmd.equals("加为好友")) {
            NetManager.addFriend(entry.valueAt(0), entry.labelAt(1));
        }
        return true;
    }

    public final void handleEvent(PacketList packet) {
        if(packet.getByteAt(0) == 1) {
            int count = packet.getNumberAt(2);
            int entrySize = 0;
            if(count > 0) {
                entrySize = (packet.items.size() - 3) / count;
            }
            this.pageInfo.limit = (short)packet.getNumberAt(1);
            for(int i = 0; i < count; ++i) {
                EntryList entry = packet.getRange(entrySize, 3 + i * entrySize);
                // An id already listed is skipped, so a repeated page adds no duplicate rows.
                if(this.indexOf(entry.valueAt(0)) == -1) {
                    this.applicants.addElement(entry);
                    this.list.appendLine(entry.labelAt(1));
                    this.list.addTextToLast(Hero.kindNameOf(entry.valueAt(3)), this.header.width * 3 / 6);
                    this.list.setLastItemText(entry.labelAt(2));
                }
            }
        }
        // Ends the wait started by requestPage.
        MainCanvas.startConnectWait(false, false);
    }

    protected final void onRemove(Widget widget) {
        // The next page is asked for once the scroller shows the last loaded row.
        if(this.list == widget && this.pageInfo.containsIndex(this.applicants.size())) {
            this.requestPage();
        }
    }

    private int indexOf(int id) {
        for(int i = 0; i < this.applicants.size(); ++i) {
            if(((EntryList)this.applicants.elementAt(i)).valueAt(0) == id) {
                return i;
            }
        }
        return -1;
    }

    private void requestPage() {
        PacketList.sendThreeBytes(1140, (byte)1, (byte)this.pageInfo.getPageCount(), (byte)this.pageInfo.pageSize);
        MainCanvas.startConnectWait(true, false);
    }
}
