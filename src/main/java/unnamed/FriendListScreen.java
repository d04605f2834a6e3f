/*
 * Shows GameState.summonList as a two-column list of name and level, and offers actions on the
 * selected entry. Each record holds an id in field 0, a name in field 1, a status in field 2 and a
 * level in field 3. Only rows with status 1 show the level, and they get the typeNone marker,
 * while other rows use typeOne. Tapping a row opens an option menu whose choice reaches
 * acceptInput. The removal option opens a confirmation, whose answer arrives in onIndexChanged.
 */
package unnamed;

import java.util.Vector;

public final class FriendListScreen extends WidgetContainer {
    private Selector friendList;

    protected final void onLoaded() {
        Selector header = (Selector) findItem(301003);
        header.appendLine("名称");
        header.setLastItemText("等级");
        this.friendList = (Selector) findItem(301002);
        Scroller scrollState = this.friendList.getScroll();
        // Adds flag 8 when a single page holds every entry.
        if (scrollState.pageSize >= GameState.summonList.size()) {
            this.friendList.addFlags(8);
        }
        this.friendList.addFlags(2);
        setTitle("好友列表");
        refreshFriends();
    }

    public final void refreshFriends() {
        // The list is rebuilt from scratch each time, and an empty summonList leaves it cleared.
        this.friendList.clearItems();
        int size = GameState.summonList.size();
        if (size <= 0) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            Value[] argArr = (Value[]) GameState.summonList.elementAt(i);
            stringBuffer.append("*");
            if (argArr[2].getValue() == 1) {
                stringBuffer.append(GameConfig.typeNone);
            } else {
                stringBuffer.append(GameConfig.typeOne);
            }
            stringBuffer.append(argArr[1].toString());
            this.friendList.appendLine(stringBuffer.toString());
            // One buffer is reused for both columns, so it is emptied after each one.
            stringBuffer.setLength(0);
            if (argArr[2].getValue() == 1) {
                stringBuffer.append("*");
                stringBuffer.append(GameConfig.typeNone);
                stringBuffer.append(argArr[3].getValue());
            }
            this.friendList.setLastItemText(stringBuffer.toString());
            stringBuffer.setLength(0);
        }
    }

    @Override
    public final boolean acceptInput(String str) {
        Value[] argArr = (Value[]) GameState.summonList.elementAt(this.friendList.getSelected());
        if (argArr != null) {
            String stringBuffer = argArr[1].toString();
            if (str.equals("邀请")) {
                ResetHelper.requestJoin(argArr[0].getValue());
            } else if (str.equals("查看")) {
                PacketDispatcher.sendRequestE(argArr[0].getValue());
            } else if (str.equals("私聊")) {
                ((ChatPage) ComponentFactory.getInstance().getOrCreate(21)).openWith((byte) 1, stringBuffer);
            } else if (str.equals("断交")) {
                StringBuffer stringBuffer2 = new StringBuffer();
                stringBuffer2.append("您确定要删除");
                stringBuffer2.append(stringBuffer);
                stringBuffer2.append("这位好友？");
                // The confirmation reports back to this screen through onIndexChanged.
                ComponentFactory.getInstance().createNode(stringBuffer2.toString(), 2, this);
            }
        }
        return true;
    }

    @Override
    public final void onIndexChanged(int i) {
        Value[] argArr = (Value[]) GameState.summonList.elementAt(this.friendList.getSelected());
        if (argArr == null) {
            return;
        }
        // Only index 2 acts: it sends message 1019, subcommand 14, with the entry's id and name.
        switch (i) {
            case 2:
                PacketList.sendItems3(1019, new ByteValue((byte) 14), new IntValue(argArr[0].getValue()), new StringValue(argArr[1].toString()));
                return;
            default:
                return;
        }
    }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 301002:
                // Ignores taps when the list is missing or the selection is past its end.
                if (GameState.summonList == null || this.friendList.getSelected() >= GameState.summonList.size()) {
                    return;
                }
                Vector vector = new Vector();
                vector.addElement("查看");
                vector.addElement("私聊");
                vector.addElement("断交");
                // The invite option is offered only when the player isMarked.
                if (Player.getInstance().isMarked()) {
                    vector.addElement("邀请");
                }
                ComponentFactory.getInstance().showMessageList(vector, this);
                return;
            default:
                return;
        }
    }
}
