/*
 * Lists nearby players and turns the chosen menu option into a request about the selected one.
 * onDetach on the list shows menuItems, or a notice when the selection is past the last player.
 * acceptInput stores the selected Hero in GameState.sceneManager and then acts on the option
 * string. The PK request and acceptOption read that stored Hero later, so acceptOption relies on
 * an earlier acceptInput. onIndexChanged handles option 1 by adding the selected player to the
 * block list. Nothing in this class adds to players or menuItems.
 */
package unnamed;

import java.util.Vector;

public final class NearbyPlayersPanel extends ContainerPanel
{
    public ScrollList playerList;

    public ScrollList infoList;

    /**
     * Holds Hero objects in the same order as the rows of playerList.
     */
    public Vector players;

    public Vector menuItems;

    public NearbyPlayersPanel()
    {
        this.players = new Vector();
        this.menuItems = new Vector();
    }

    protected final void onLoaded()
    {
        this.setTitle("\u5468\u56f4\u73a9\u5bb6");
        this.playerList = (ScrollList)this.findItem(301002);
        this.playerList.addFlag(2);
        this.infoList = (ScrollList)this.findItem(301003);
        this.infoList.addLine("\u540d\u79f0");
        this.infoList.addItemText("\u95e8\u6d3e", this.infoList.width * 3 / 6);
        this.infoList.updateLastItem("\u7b49\u7ea7");
        return;
    }

    protected final void onDetach(Widget widget)
    {
        if(widget.id == 301002)
        {
            if(this.playerList.getSelected() >= this.players.size())
            {
                // The notice is created with limit 1000.
                WidgetFactory.getInstance().createTextFieldWithLimit("\u60a8\u5468\u56f4\u6ca1\u6709\u73a9\u5bb6\uff01", 1000);
                return;
            }
            WidgetFactory.getInstance().showList(this.menuItems, this);
        }
    }

    public final void onIndexChanged(int option)
    {
        Hero player;
        // Unlike acceptInput, this does not check the range before elementAt, so the selection
        // must lie within players.
        if((player = (Hero)this.players.elementAt(this.playerList.getSelected())) == null)
        {
            return;
        }
        switch(option)
        {
            // Only option 1 acts: when addBlocked returns false a failure text is shown, and when
            // it returns true a success text is shown.
            case 1:
                {
                    if(!GameState.addBlocked(player.getLabel()))
                    {
                        WidgetFactory.getInstance().createTextField("\u6dfb\u52a0\u5931\u8d25\uff01\u5bf9\u65b9\u5df2\u5728\u9ed1\u540d\u5355\u4e2d\uff0c\u9ed1\u540d\u5355\u6570\u91cf\u4e0d\u8d85\u8fc7\u4e8c\u5341\u4e2a");
                        return;
                    }
                    WidgetFactory.getInstance().createTextField("\u5df2\u5c06\u5bf9\u65b9\u62c9\u5165\u9ed1\u540d\u5355");
                    return;
                }
            default:
                {
                    return;
                }
        }
    }

    public final boolean acceptInput(String option)
    {
        Hero player;
        if(this.playerList.getSelected() < this.players.size() && (player = (Hero)this.players.elementAt(this.playerList.getSelected())) != null)
        {
        	// Set before the option is handled so that the PK branch and acceptOption use this
        	// player.
        	GameState.sceneManager = player;
            if(option != null)
            {
                if(option.equals("\u9080\u8bf7\u52a0\u5165"))
                {
                    BlacklistService.inviteMember(player.getTypeId());
                }
                else if(option.equals("\u73a9\u5bb6\u8be6\u60c5"))
                {
                    PacketDispatcher.requestTradeInfo(player.getTypeId());
                }
                else if(option.equals("\u52a0\u4e3a\u597d\u53cb"))
                {
                    // When hasBattleGroup is true for the player's id, a message is shown and the
                    // method returns without the showMessage call at the end.
                    if(GameState.hasBattleGroup(player.getTypeId()))
                    {
                        WidgetFactory.getInstance().createTextField("\u5bf9\u65b9\u5df2\u5728\u4f60\u7684\u597d\u53cb\u540d\u5355\u4e2d");
                        return true;
                    }
                    GameClient.addFriend(player.getTypeId(), player.getLabel());
                }
                else if(option.equals("\u62c9\u9ed1"))
                {
                    // This branch only adds a player not already blocked after a confirmation
                    // prompt created with code 1; the add itself happens in onIndexChanged.
                    if(GameState.containsBlocked(player.getLabel()))
                    {
                        WidgetFactory.getInstance().createTextField("\u6dfb\u52a0\u5931\u8d25\uff01\u5bf9\u65b9\u5df2\u5728\u9ed1\u540d\u5355\u4e2d\uff0c\u9ed1\u540d\u5355\u6570\u91cf\u4e0d\u8d85\u8fc7\u4e8c\u5341\u4e2a");
                        return true;
                    }
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("\u60a8\u786e\u5b9a\u8981\u5c06");
                    buffer.append(player.getLabel());
                    buffer.append("\u62c9\u5165\u9ed1\u540d\u5355\uff1f");
                    WidgetFactory.getInstance().createSprite(buffer.toString(), 1, this);
                }
                else if(option.equals("\u7269\u54c1\u4ea4\u6613"))
                {
                    // Both trade options send the same request.
                    PacketDispatcher.requestTrade(player.getTypeId());
                }
                else if(option.equals("\u5ba0\u7269\u4ea4\u6613"))
                {
                    PacketDispatcher.requestTrade(player.getTypeId());
                }
                else if(option.equals("\u79c1        \u804a"))
                {
                    ChatPage chat;
                    (chat = (ChatPage)WidgetFactory.getInstance().getOrCreate(21)).openPrivateChat(((byte)1), player.getLabel());
                }
                else if(option.equals("\u9080\u8bf7\u5165\u5e2e"))
                {
                    PacketList.sendShortInt(1107, (short)29, player.getTypeId());
                }
                else if((!option.equals("\u5207\u78cb")) && (!option.equals("\u5207        \u78cb")))
                {
                    if(option.equals("PK"))
                    {
                        // PK against a team member is refused with a notice of limit 2000 and no
                        // request.
                        if(BlacklistService.isTeamMember(GameState.sceneManager.getTypeId()))
                        {
                            WidgetFactory.getInstance().createTextFieldWithLimit("\u4e0d\u53ef\u4ee5\u9009\u62e9\u961f\u53cbPK!", 2000);
                            return true;
                        }
                        // PK sends request 1158 with code 2, with the same two ids as sparring.
                        PacketList.sendByteTwoInts(1158, (byte)2, GameState.gameContext.getTypeId(), GameState.sceneManager.getTypeId());
                    }
                    else if(option.equals("\u589e\u9001\u793c\u7269"))
                    {
                        WidgetFactory.getInstance();
                        WidgetFactory.showGiftMenu(ItemRegistry.getBagItems(), player.getLabel(), this);
                    }
                }
                else
                {
                    PacketList.sendByteTwoInts(1157, (byte)2, GameState.gameContext.getTypeId(), GameState.sceneManager.getTypeId());
                }
                // Runs after every branch that does not return early, including options that match
                // nothing.
                this.showMessage();
            }
        }
        return true;
    }

    public final boolean acceptOption(ItemData item)
    {
        // Sends the chosen item's serial and the stored player's id, then returns false.
        PacketList.sendShortTwoInts(1009, (short)81, item.serial, GameState.sceneManager.getTypeId());
        return false;
    }
}
