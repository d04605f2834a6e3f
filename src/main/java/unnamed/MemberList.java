/*
 * Lists guild members a page at a time, keeping a Vector of member entries whose positions match
 * the rows of the list panel. requestPage asks the server for the next page and starts a wait.
 * handleEvent either appends new entries from the reply and ends the wait, or removes one entry
 * and rebuilds the rows. Picking a row opens an action list, acceptInput runs the chosen action,
 * and onIndexChanged sends requests for choices 0 and 1. An onRemove from the list panel, or a
 * removal, triggers another page request while hasMorePages holds.
 */
package unnamed;

import java.util.Vector;

public final class MemberList extends WidgetContainer {
    private Selector memberHeader;
    private Selector memberListPanel;
    /**
     * Each element is an EntryList read as: value 0 the member id, label 1 the name, value 2 the
     * role code, label 3 the third-column text, and value 4 a flag whose zero switches the row
     * prefix from *0 to *1. Row i of memberListPanel shows element i.
     */
    private Vector members = new Vector(5);
    private Scroller pageInfo;

    protected final void onLoaded() {
        this.setTitle("成员管理");

        this.memberHeader = (Selector)this.findItem(301003);
        // The three header calls lay out name, role and level columns; each row later places its
        // role text at half the header width.
        this.memberHeader.appendLine("名称");
        this.memberHeader.addTextCentered("职务");
        this.memberHeader.setLastItemText("等级");

        this.memberListPanel = (Selector)this.findItem(301002);
        this.memberListPanel.addFlags(2);
        this.pageInfo = this.memberListPanel.getScroll();

        this.requestPage();
    }

    protected final void onDetach(Widget widget) {
        if(widget.ownerId == 301002) {
            // With nothing loaded there is no entry to index, so no action list is shown.
            if(this.members.size() <= 0) {
                return;
            }

            EntryList member = (EntryList)this.members.elementAt(this.memberListPanel.getSelected());
            Vector actions;
            (actions = new Vector(1)).addElement("查看");
            // The player's own row gets only 查看. For anyone else, 加友 is left out when
            // GameState.hasSummon is true for the id, and tier 1000 also gets 开除 and 禅位.
            if(member.valueAt(0) != GameState.player.getId()) {
                if(!GameState.hasSummon(member.valueAt(0))) {
                    actions.addElement("加友");
                }

                actions.addElement("私聊");
                if(GameState.player.getTier() == 1000) {
                    actions.addElement("开除");
                    actions.addElement("禅位");
                }
            }

            ComponentFactory.getInstance().showMessageList(actions, this);
        }

    }

    public final boolean acceptInput(String option) {
        // The selection is read once before matching, so every branch acts on the same member:
        // value 0 as the id and label 1 as the name in chat and prompts.
        EntryList member = (EntryList)this.members.elementAt(this.memberListPanel.getSelected());
        if(option.equals("查看")) {
            ComponentFactory.getInstance().getOrCreate(317);
            PacketList.sendByteInt(1137, (byte)2, member.valueAt(0));
        } else if(option.equals("加友")) {
            NetManager.getInstance();
            NetManager.addFriend(member.valueAt(0), "");
        } else if(option.equals("私聊")) {
            ChatPage chat;
            (chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21)).openWith((byte)1, member.labelAt(1));
        } else if(option.equals("开除")) {
            StringBuffer message = GameUtils.appendString((StringBuffer)null, "您确定要");
            GameUtils.appendString(message, "开除");
            GameUtils.appendString(message, member.labelAt(1));
            GameUtils.appendString(message, "?");
            ComponentFactory.getInstance().createNode(message.toString(), 0, this);
        } else if(option.equals("禅位")) {
            ComponentFactory.getInstance().createNode((new StringBuffer()).append("您确定要将帮主之位禅让于*3    ").append(member.labelAt(1)).append("*0吗？").toString(), 1, this);
        }

        return true;
    }

    public final void onIndexChanged(int choice) {
        // Choice 0 sends code 1107 with short 4, the current page count and size, and the member
        // id. Choice 1 sends short 16 with the id, closes this panel and opens component 318.
        EntryList member = (EntryList)this.members.elementAt(this.memberListPanel.getSelected());
        if(choice == 0) {
            PacketList.sendItems4(1107, new ShortValue((short)4), new ByteValue((byte)this.pageInfo.getPageCount()), new ByteValue((byte)this.pageInfo.pageSize), new IntValue(member.valueAt(0)));
        } else if(choice == 1) {
            PacketList.sendShortInt(1107, (short)16, member.valueAt(0));
            this.notifyClosed();
            ComponentFactory.getInstance().getOrCreate(318);
        }

    }

    /**
     * Item 2 of the packet is the id to drop and item 1 the new limit; an unknown id leaves
     * everything unchanged. Because rows are tied to vector positions, all rows are cleared and
     * rebuilt from the vector. validateSelection then runs for the shorter list, and a page is
     * requested if hasMorePages still holds.
     */
    private void removeMember(PacketList packet) {
        short index;
        if(-1 != (index = this.findMemberIndex(packet.getIntAt(2)))) {
            this.members.removeElementAt(index);
            this.pageInfo.limit = (short)packet.getShortAt(1);
            this.memberListPanel.clearItems();
            if(this.members.size() != 0) {
                int size = this.members.size();

                for(int i = 0; i < size; ++i) {
                    EntryList member = (EntryList)this.members.elementAt(i);
                    String color = "*0";
                    if(member.valueAt(4) == 0) {
                        color = "*1";
                    }

                    this.memberListPanel.appendLine((new StringBuffer()).append(color).append(member.labelAt(1)).toString());
                    // The role text sits at x = width*3/6 of the header; a 240-wide header puts it
                    // at 120.
                    this.memberListPanel.addTextToLast((new StringBuffer()).append(color).append(Hero.roleName(member.valueAt(2))).toString(), this.memberHeader.width * 3 / 6);
                    this.memberListPanel.setLastItemText((new StringBuffer()).append(color).append(member.labelAt(3)).toString());
                }
            }

            this.memberListPanel.validateSelection();
            if(this.hasMorePages()) {
                this.requestPage();
            }
        }

    }

    public final void handleEvent(PacketList packet) {
        // Byte 0 selects the action: 1 and 4 add a page, 3 removes a member, and anything else is
        // ignored.
        switch(packet.getByteAt(0)) {
        case 1:
        case 4:
            short limit = packet.getShortAt(1);
            byte count = packet.getByteAt(2);
            int entrySize = 0;
            if(count > 0) {
                // Item 1 is the limit, item 2 the entry count, and entries start at item 3, each
                // entrySize items long. With 15 items and a count of 2, (15-3)/2 = 6, so the
                // entries start at items 3 and 9. A count of 0 or less adds nothing.
                entrySize = (packet.items.size() - 3) / count;
            }

            for(int i = 0; i < count; ++i) {
                EntryList member = packet.getRange(entrySize, 3 + i * entrySize);
                // Ids already held are skipped, so a repeated page adds no duplicate rows; the
                // limit is stored only when at least one new entry arrives.
                if(-1 == this.findMemberIndex(member.valueAt(0))) {
                    this.pageInfo.limit = (short)limit;
                    this.members.addElement(member);
                    String color = "*0";
                    if(member.valueAt(4) == 0) {
                        color = "*1";
                    }

                    this.memberListPanel.appendLine((new StringBuffer()).append(color).append(member.labelAt(1)).toString());
                    this.memberListPanel.addTextToLast((new StringBuffer()).append(color).append(Hero.roleName(member.valueAt(2))).toString(), this.memberHeader.width * 3 / 6);
                    this.memberListPanel.setLastItemText((new StringBuffer()).append(color).append(member.labelAt(3)).toString());
                }
            }

            // Ends the wait that requestPage started, whether or not anything was added.
            MainCanvas.startConnectWait(false, false);
            break;
        case 3:
            this.removeMember(packet);
            break;
        default:
            break;
        }

    }

    /**
     * Linear search by id that returns the position as a short, or -1 when the id is absent.
     */
    private short findMemberIndex(int memberId) {
        int size = this.members.size();

        for(short i = 0; i < size; ++i) {
            if(memberId == ((EntryList)this.members.elementAt(i)).valueAt(0)) {
                return i;
            }
        }

        return -1;
    }

    protected final void onRemove(Widget widget) {
        if(this.memberListPanel == widget) {
            if(this.hasMorePages()) {
                this.requestPage();
            }

        }
    }

    private boolean hasMorePages() {
        // Passes the number of loaded members, which is the position the next entry would take, to
        // pageInfo.containsIndex.
        return this.pageInfo.containsIndex(this.members.size());
    }

    private void requestPage() {
        // Sends code 1137 with byte 1, the page count and the page size, each cast to a byte, then
        // starts the wait that handleEvent ends.
        PacketList.sendThreeBytes(1137, (byte)1, (byte)this.pageInfo.getPageCount(), (byte)this.pageInfo.pageSize);
        MainCanvas.startConnectWait(true, false);
    }
}
