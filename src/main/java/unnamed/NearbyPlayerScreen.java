/*
 * Lists nearby players under name, sect and level headers and runs the chosen menu command against
 * the selected player. nearbyPlayers and menuItems are public and nothing here adds to them.
 * Picking a row shows menuItems. acceptInput stores the target in GameState.map and sends the
 * matching request. Commands that need a second step come back through onIndexChanged, for the
 * blacklist confirmation, and acceptOption, for the gift pick.
 */
package unnamed;

import java.util.Vector;

public final class NearbyPlayerScreen extends WidgetContainer {

    public Selector playerList;
    public Selector headerLabel;
    /**
     * Holds Hero objects in the same order as the list rows. The selected list index is used
     * directly as an index here.
     */
    public Vector nearbyPlayers;
    public Vector menuItems;

    public NearbyPlayerScreen() {
    	nearbyPlayers = new Vector();
        menuItems = new Vector();
    }

    protected final void onLoaded() {
        setTitle("周围玩家");
        playerList = (Selector) findItem(301002);
        playerList.addFlags(2);
        (this.headerLabel = (Selector) findItem(301003)).appendLine("名称");
        this.headerLabel.addTextToLast("门派", ((Widget) this.headerLabel).width * 3 / 6);
        this.headerLabel.setLastItemText("等级");
    }

    protected final void onDetach(Widget widget) {
    	Widget alias = (Widget) widget;
        if (widget.ownerId == 301002) {
        	// An out-of-range selection, which includes an empty list, shows a notice for 1000
        	// instead of the menu.
        	if(playerList.getSelected() >= nearbyPlayers.size()) {
        		ComponentFactory.getInstance().createTextFieldWithLimit("您周围没有玩家！", 1000);
                return;
            }
        	ComponentFactory.getInstance().showMessageList(menuItems, this);
        }
    }

    /**
     * Called with the code given to createNode in the 拉黑 branch. Only code 1, the blacklist
     * confirmation, is handled. GameState.addChat returning false is reported as already listed or
     * over the twenty-entry cap.
     */
    public final void onIndexChanged(int action) {
    	Hero target;
    	if((target = (Hero)nearbyPlayers.elementAt(playerList.getSelected())) == null) return;
        switch (action) {
        case 1: {
        	if(GameState.addChat(target.getName()) == true) {
        		ComponentFactory.getInstance().createTextField("已将对方拉入黑名单");
        		return;
        	}
            ComponentFactory.getInstance().createTextField("添加失败！对方已在黑名单中，黑名单数量不超过二十个");
            break;
        }
        }
    }

    public final boolean acceptInput(String command) {
    	String cmd = command;
    	NearbyPlayerScreen screen = this;
    	Hero target;
        if(playerList.getSelected() < screen.nearbyPlayers.size()) {
        	if((target = (Hero)screen.nearbyPlayers.elementAt(screen.playerList.getSelected())) == null) return true;
            // Stored before the command is read, because the 切磋 and PK requests and the later
            // acceptOption callback read the target from GameState.map.
            GameState.map = target;
            if (cmd != null) {
                if (cmd.equals("邀请加入")) {
                	ResetHelper.requestJoin(target.getId());
                } else if (cmd.equals("玩家详情")) {
                	PacketDispatcher.sendRequestE(target.getId());
                } else if (cmd.equals("加为好友")) {
                	// Rejects a target already on the friend list, checked by id, and returns
                	// before notifyClosed, so the screen stays open.
                	if(GameState.hasSummon(target.getId()) == true) {
                		ComponentFactory.getInstance().createTextField("对方已在你的好友名单中");
                        return true;
                	}
                	NetManager.addFriend(target.getId(), target.getName());
                } else if (cmd.equals("拉黑")) {
                	if(GameState.containsChat(target.getName()) == true) {
                		ComponentFactory.getInstance().createTextField("添加失败！对方已在黑名单中，黑名单数量不超过二十个");
                		return true;
                	}
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append("您确定要将");
                    buffer.append(target.getName());
                    buffer.append("拉入黑名单？");
                    // Does not blacklist yet; it asks for confirmation, and the answer arrives in
                    // onIndexChanged with code 1.
                    ComponentFactory.getInstance().createNode(buffer.toString(), 1, screen);
                } else if (cmd.equals("物品交易")) {
                	// Item and pet trades send the same request.
                	PacketDispatcher.requestTrade(target.getId());
                } else if (cmd.equals("宠物交易")) {
                	PacketDispatcher.requestTrade(target.getId());
                } else if (cmd.equals("私        聊")) {
                	ChatPage chat;
                	(chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21)).openWith((byte) 1, target.getName());
                } else if(cmd.equals("邀请入帮")) {
                	PacketList.sendShortInt(1107, (short) 29, target.getId());
                } else if (cmd.equals("切磋") || cmd.equals("切        磋")) {
                	PacketList.sendByteTwoInts(1157, (byte) 2, GameState.player.getId(), GameState.map.getId());
                } else if (cmd.equals("PK")) {
                	// Refuses PK against a player that ResetHelper lists, and keeps the screen
                	// open.
                	if(ResetHelper.hasEntry(GameState.map.getId()) == true) {
                		ComponentFactory.getInstance().createTextFieldWithLimit("不可以选择队友PK!", 2000);
                        return true;
                	}
                	PacketList.sendByteTwoInts(1158, (byte) 2, GameState.player.getId(), GameState.map.getId());
                } else if(cmd.equals("增送礼物")) {
                	ComponentFactory.getInstance();
					ComponentFactory.showOptions(UnitRegistry.getInventory(), target.getName(), screen);
                }
                // Reached by every recognised or unrecognised non-null command except the three
                // early returns above.
                screen.notifyClosed();
            }
        }
        return true;
    }

    public final boolean acceptOption(ItemData equipment) {
        // Sends the chosen item's serial and the target saved in GameState.map by acceptInput, so
        // it relies on that call having run first.
        PacketList.sendShortTwoInts(1009, (short) 81, equipment.serial, GameState.map.getId());
        return false;
    }
}
