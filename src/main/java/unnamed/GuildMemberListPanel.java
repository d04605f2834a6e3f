/*
 * Shows the guild member list one page at a time and offers actions on the selected member.
 * onLoaded fills a three-column header and calls requestPage, which sends request 1137 with the
 * pager's page count and page size and marks the view busy. onEvent types 1 and 4 append member
 * records and clear the busy state, and type 3 removes one member and rebuilds the rows. The
 * members vector and the listBox rows stay in the same order, so the selected row index picks the
 * record that onDetach, acceptInput and onIndexChanged act on. Picking a row shows an option list
 * whose choice comes back to acceptInput.
 */
package unnamed;

import java.util.Vector;

public final class GuildMemberListPanel extends ContainerPanel
{

    private ScrollList headerBox;
    private ScrollList listBox;
    /**
     * One record per listed row, in row order; rebuilding or appending rows must keep this order
     * matched.
     */
    private Vector members = new Vector(5);
    /**
     * Scroll state of listBox; its page count and page size go into page requests, and its total
     * is set from each reply.
     */
    private ScrollWindow pager;

    protected void onLoaded() {
        setTitle("成员管理");
        headerBox = (ScrollList) findItem(301003);
        headerBox.addLine("名称");
        headerBox.appendHalfLine("职务");
        headerBox.updateLastItem("等级");
        listBox = (ScrollList) findItem(301002);
        listBox.addFlag(2);
        pager = listBox.getScrollState();
        requestPage();
    }

    protected void onDetach(Widget item) {
        if (item.id == 301002) {
            // With no members, elementAt on the selected index would throw, so nothing is offered.
            if (members.size() <= 0) {
                return;
            }
            Command2 packet = (Command2) members.elementAt(listBox.getSelected());
            Vector v = new Vector(1);
            v.addElement("查看");
            // Your own row offers only the view option; other rows add the friend option if not
            // already a friend, private chat, and, for role 1000, the two extra options.
            if (packet.getInt(0) != CustomUIText.player.getPlayerId()) {
                if (!CustomUIText.isFriend(packet.getInt(0))) {
                    v.addElement("加友");
                }
                v.addElement("私聊");
                if (CustomUIText.player.getRole() == 1000) {
                    v.addElement("开除");
                    v.addElement("禅位");
                }
            }
            WidgetFactory.getInstance().showList(v, this);
        }
    }

    public boolean acceptInput(String option) {
        // Assumes a selected member exists, which holds when this is reached from the list that
        // onDetach only shows for a non-empty vector.
        Command2 packet = (Command2) members.elementAt(listBox.getSelected());
        if (option.equals("查看")) {
            WidgetFactory.getInstance().getOrCreate(317);
            PacketList.sendByteInt(1137, (byte) 2, packet.getInt(0));
        } else if (option.equals("加友")) {
            GameClient.getInstance();
            GameClient.addFriend(packet.getInt(0),"");
        } else if (option.equals("私聊")) {
            ChatPage page = (ChatPage) WidgetFactory.getInstance().getOrCreate(21);
            page.openPrivateChat((byte) 1, packet.getString(1));
        } else if (option.equals("开除")) {
            StringBuffer message = GameUtils.appendString((StringBuffer) null, "您确定要");
            GameUtils.appendString(message, "开除");
            GameUtils.appendString(message, packet.getString(1));
            GameUtils.appendString(message, "?");
            WidgetFactory.getInstance().createSprite(message.toString(), 0, this);
        } else if (option.equals("禅位")) {
            // The *3 and *0 markers wrap the name, the same marker style used on the list rows.
            String message = "您确定要将帮主之位禅让于*3    " + packet.getString(1) + "*0" + "吗？";
            WidgetFactory.getInstance().createSprite(message, 1, this);
        }
        return true;
    }

    public void onIndexChanged(int index) {
        Command2 packet = (Command2) members.elementAt(listBox.getSelected());
        if (index == 0) {
            // Index 0 sends 1107 code 4 with the current page count, page size and the selected
            // member's id; index 1 sends code 16 with the id instead.
            PacketList.sendItems4(1107, new ShortValue((short) 4), new ByteValue((byte) pager.getPageCount()), new ByteValue((byte) pager.pageSize), new IntValue(packet.getInt(0)));
            return;
        }
        if (index == 1) {
            PacketList.sendShortInt(1107, (short) 16, packet.getInt(0));
            showMessage();
            WidgetFactory.getInstance().showById(318);
        }
    }

    private void removeMember(PacketList packet) {
        // Type 3 layout read here is type byte at 0, new total short at 1 and the removed player's
        // id at 2; unknown ids change nothing.
        short index = indexOfMember(packet.getIntAt(2));
        if (-1 != index) {
            members.removeElementAt(index);
            // Rows are positional, so the whole list is rebuilt from members rather than one row
            // removed.
            listBox.clearItems();
            if (members.size() != 0) {
                for (int i = 0, size = this.members.size(); i < size; ++i) {
                    Command2 cells = (Command2) members.elementAt(i);

                    String color = "*0";

                    if (cells.getInt(4) == 0) {
                        color = "*1";
                    }
                    listBox.addLine(color + cells.getString(1));
                    // The role column starts at half the header width, for example 240 * 3 / 6 =
                    // 120.
                    listBox.addItemText(color + Hero.roleName(cells.getInt(2)), headerBox.width * 3 / 6);
                    listBox.updateLastItem(color + cells.getString(3));
                }
            }
            // Runs after the rebuild because the old selected row may now lie past the end of the
            // shorter list.
            listBox.validateSelection();
            pager.total = (short) packet.getShortAt(1);
            // Removing a member lowers the loaded count, so if the pager still covers that index
            // another page is fetched to fill the gap.
            if (hasMorePages()) {
                requestPage();
            }
        }
    }

    public void onEvent(PacketList packet) {
        byte type = packet.getByteAt(0);
        switch (type) {
            case 1:
            case 4:
                int fields = 0;
                // Layout is type, total, record count, then count records of equal length; for 23
                // items and 4 records each record has (23 - 3) / 4 = 5 fields, record i starting
                // at 3 + 5 * i.
                short size = packet.getShortAt(1);
                byte num = packet.getByteAt(2);
                // Guards the division when the count is zero; the loop then adds nothing.
                if (num > 0) {
                    fields = (packet.items.size() - 3) / num;
                }
                for (int i = 0; i < num; ++i) {
                    Command2 cells = packet.getRange(fields, 3 + (i * fields));
                    // Ids already held are skipped, so a page received twice adds no duplicate
                    // rows.
                    if (-1 == indexOfMember(cells.getInt(0))) {
                        members.addElement(cells);
                        String color = "*0";
                        // Members whose field 4 is zero get the *1 prefix, the prefix
                        // MemberDetailPanel uses for offline.
                        if (cells.getInt(4) == 0) {
                            color = "*1";
                        }
                        listBox.addLine(color + cells.getString(1));
                        listBox.addItemText(color + Hero.roleName(cells.getInt(2)), headerBox.width * 3 / 6);
                        listBox.updateLastItem(color + cells.getString(3));
                    }
                }
                pager.total = (short) size;
                // Clears the busy state that requestPage set.
                GameView.setBusy(false, false);
                break;
            case 3:
                removeMember(packet);
                break;
            default:
                break;
        }
    }

    /**
     * Linear search by player id; returns the position or -1.
     */
    private short indexOfMember(int playerId) {
        int size = members.size();
        for (short i = 0; i < size; ++i) {
            Command2 cells = (Command2) members.elementAt(i);
            if (playerId == cells.getInt(0)) {
                return i;
            }
        }
        return -1;
    }

    protected void onRemove(Widget item) {
        // Only events from the member list fetch more, and only while the pager still has room
        // beyond the loaded count.
        if (this.listBox == item && hasMorePages()) {
            requestPage();
        }
    }

    private boolean hasMorePages() {
        // True when the index of the next record to load, the current member count, is still
        // inside the pager's range.
        return pager.containsIndex(members.size());
    }

    private void requestPage() {
        // Page count and page size are narrowed to bytes for the request.
        PacketList.sendFourBytes(1137, (byte) 1, (byte) pager.getPageCount(), (byte) pager.pageSize);
        GameView.setBusy(true, false);
    }

}
