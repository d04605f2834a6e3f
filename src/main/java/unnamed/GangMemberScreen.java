/*
 * Shows a paged list of gangs under gang, leader and member-count headers, with a four-action menu
 * for the selected row. onLoaded builds the header and asks for the first page. handleEvent
 * appends each reply's rows, skips ids already held, and ends the wait that requestMembers
 * started. onRemove asks for another page when the scroll state reaches the first unloaded row.
 * The members vector and the list rows are added together, so a list index also indexes members.
 */
package unnamed;

import java.util.Vector;

public final class GangMemberScreen extends WidgetContainer {

    private Selector memberList;
    private Selector titleLabel;
    private Scroller pageState;
    /**
     * One EntryList per shown row, in list order. Value 0 is the id used both to skip duplicates
     * and in the join request.
     */
    private Vector members;

    public GangMemberScreen() {
    	members = new Vector();
    }

    protected final void onLoaded() {
        setTitle("帮派");
        (this.titleLabel = (Selector) findItem(301003)).appendLine("帮派");
        // The second column starts at half the header width, so a width of 240 gives 120. Rows
        // added in handleEvent use the same offset, taken from titleLabel, so they line up.
        this.titleLabel.addTextToLast("帮主", ((Widget) this.titleLabel).width * 3 / 6);
        this.titleLabel.setLastItemText("人数");
        (memberList = (Selector) findItem(301002)).addFlags(2);
        pageState = this.memberList.getScroll();
        requestMembers();
    }

    protected final void onDetach(Widget widget) {
        if (memberList == widget) {
            String[] items = new String[] { "申请加入", "查看对方", "私       聊", "加为好友" };
            ComponentFactory.getInstance().showMessage(items, this);
        }
    }

    public final boolean acceptInput(String command) {
    	String cmd = command;
    	GangMemberScreen screen = this;
    	int index;
        // A selection past the loaded rows, as on an empty list, does nothing and still reports
        // the input as handled.
        if((index = this.memberList.getSelected()) >= screen.members.size()) return true;
        EntryList entry = (EntryList)screen.members.elementAt(index);
        int id = entry.valueAt(0);
        // Label 2 is the text shown under the 帮主 header, so the view, chat and friend actions all
        // target that name.
        String name = entry.labelAt(2);
        if (cmd.equals("申请加入")) {
        	PacketList.sendShortInt(1107, (short)27, id);
        } else if(cmd.equals("查看对方")) {
        	PacketList.sendItems3(1303, new ByteValue((byte)2), new IntValue(0), new StringValue(name));
        } else if(cmd.equals("私       聊")) {
        	ChatPage chat;
        	(chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21)).openWith((byte) 1, name);
        } else if(cmd.equals("加为好友")) {
        	NetManager.addFriend(0, name);
        }
        return true;
    }

    public final void handleEvent(PacketList packet) {
    	int count = packet.getShortAt(1);
    	int pages;
        // Item 1 is the total count and item 2 the number of rows in this packet. When they are
        // equal, the list gets flag 8.
        if((pages = packet.getShortAt(2)) == count) {
           memberList.addFlags(8);
        }
        int perRow = 0;
        // Items after the first three are split evenly into rows. For example, 3 + 2 rows of 4 =
        // 11 items gives perRow 4, with row 1 starting at item 7. Zero rows leaves perRow 0 and
        // the loop is skipped.
        if (pages > 0) perRow = (packet.items.size() - 3) / pages;
        Scroller scroller = this.pageState;
        int limitValue = count;
        Scroller state = scroller;
        // The scroll limit is the server's total count, not the number of rows loaded so far.
        scroller.limit = (short) limitValue;
        for (int page = 0; page < pages; page++) {
            EntryList entry = packet.getRange(perRow, 3 + page * perRow);
            int id = entry.valueAt(0);
            GangMemberScreen screen = this;
            int size = members.size();
            int k = 0;
            boolean found = false;
            // Linear search by id, so a row that arrives again in a later reply is dropped rather
            // than shown twice.
            for (; k < size; k++) {
                if (id == ((EntryList) screen.members.elementAt(k)).valueAt(0)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
            	members.addElement(entry);
                EntryList entry2 = entry;
                GangMemberScreen screen1 = this;
                this.memberList.appendLine(entry2.labelAt(1));
                screen1.memberList.addTextToLast(entry2.labelAt(2), ((Widget) screen1.titleLabel).width * 3 / 6);
                screen1.memberList.setLastItemText(entry2.labelAt(3));
            }
        }
        MainCanvas.startConnectWait(false, false);
    }

    protected final void onRemove(Widget widget) {
        // Paging is driven only by the member list, and only when the scroll state covers index
        // members.size(), the first row not yet loaded.
        if (memberList == widget && pageState.containsIndex(members.size())) {
        	requestMembers();
        }
    }

    private void requestMembers() {
    	// The page number and page size come from the scroll state and are narrowed to bytes. The
    	// wait indicator stays up until handleEvent turns it off.
    	PacketList.sendThreeBytes(1136, (byte) 1, (byte) this.pageState.getPageCount(), (byte) pageState.pageSize);
        MainCanvas.startConnectWait(true, false);
    }
}
