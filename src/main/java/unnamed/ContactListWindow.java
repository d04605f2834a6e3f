/*
 * Shows the entries of GameState.chatLog under the title 仇人列表 and offers actions on the selected
 * one. Selecting a row opens a menu whose options depend on Player.isMarked. acceptInput opens a
 * profile, a private chat or a blacklist confirmation, or sends a delete request. The confirmation
 * returns through onIndexChanged, where option 1 adds the name to the local blacklist.
 */
package unnamed;

import java.util.Vector;

/**
 * List of names and levels from GameState.chatLog; each row is id, name, flag and level.
 */
public final class ContactListWindow extends WidgetContainer {
    private Selector list;


    protected final void onLoaded() {
        final Selector header = (Selector) findItem(301003);
        header.appendLine("人物名称");
        header.setLastItemText("等级");

        list = (Selector) findItem(301002);
        list.addFlags(2);

        this.setTitle("仇人列表");
        this.refresh2();
    }

    public final void refresh2() {
        this.list.clearItems();
        if (GameState.chatLog == null) {
            return;
        }

        Value[] data = null;
        StringBuffer buff = new StringBuffer();
        for (byte b = 0; b < GameState.chatLog.size(); b++) {
            data = (Value[]) GameState.chatLog.elementAt(b);
            buff.append("*");
            // Flag 1 picks the indexRed marker for the name; any other flag picks typeOne.
            if (data[2].getValue() == 1) {
                buff.append(GameConfig.indexRed);
            } else {
                buff.append(GameConfig.typeOne);
            }
            buff.append(data[1].toString());
            list.appendLine(buff.toString());

            buff.setLength(0);
            // The level column is filled only for flag 1; other rows get an empty last text. The
            // buffer is reset after each use so one instance serves every row.
            if (data[2].getValue() == 1) {
                buff.append("*").append(GameConfig.indexRed).append(data[3].getValue());
            }
            list.setLastItemText(buff.toString());
            buff.setLength(0);
        }
    }

    public final void onIndexChanged(int d) {
        final Value[] data = (Value[]) GameState.chatLog.elementAt(list.getSelected());
        final String name = data[1].toString();
        switch (d) {
            case 1: {
                // A false result from addChat shows the failure message, which names an existing
                // entry or the twenty-entry cap as causes.
                if (!GameState.addChat(((Value) data[1]).toString())) {
                    ComponentFactory.getInstance().createTextField(
                            "添加失败！对方已在黑名单中，黑名单数量不超过二十个");
                } else {
                    ComponentFactory.getInstance().createTextField("已将对方拉入黑名单");
                }
                break;
            }
            case 2: {
                // Sends subtype 14 on message 1019 with the row's id and name.
                PacketList.sendItems3(1019, new ByteValue((byte) 14), new IntValue(((IntValue) data[0]).value),
                        new StringValue(name));
                break;
            }
            default:
                break;
        }

    }

    public final boolean acceptInput(final String operation) {
        final Value[] data = (Value[]) GameState.chatLog.elementAt(list.getSelected());
        if (data != null) {
            final String name = ((Value) data[1]).toString();
            if (operation.equals("查看")) {
                PacketDispatcher.sendRequestE(data[0].getValue());
            } else if (operation.equals("私聊")) {
                final ChatPage chat = (ChatPage) ComponentFactory.getInstance().getOrCreate(21);
                chat.openWith((byte) 1, name);
            } else if (operation.equals("拉黑")) {
                // An already listed name gets the failure message at once; otherwise confirmation
                // index 1 leads to case 1 of onIndexChanged.
                if (GameState.containsChat(((Value) data[1]).toString())) {
                    ComponentFactory.getInstance().createTextField("添加失败！对方已在黑名单中，黑名单数量不超过二十个");
                } else {
                    final StringBuffer buff = new StringBuffer();
                    buff.append("您确定要将");
                    buff.append(name);
                    buff.append("拉入黑名单？");
                    ComponentFactory.getInstance().createNode(buff.toString(), 1, this);
                }
            } else if (operation.equals("删除")) {
                // Sends subtype 18 on message 1019 with the row's id and name.
                PacketList.sendItems3(1019, new ByteValue((byte) 18), new IntValue(data[0].getValue()),
                        new StringValue(name));
            }
        }
        return true;
    }

    protected final void onDetach(final Widget m) {
        switch (m.ownerId) {
            case 301002: {
                if (GameState.chatLog == null) {
                    return;
                }
                // Selections past the end of the log open no menu.
                if (list.getSelected() >= GameState.chatLog.size()) {
                    return;
                }
                final Vector vec = new Vector();
                vec.addElement("查看");
                vec.addElement("私聊");
                // Marked players get 断交, 拉黑 and 邀请; others get 删除 instead.
                if (Player.getInstance().isMarked()) {
                    vec.addElement("断交");
                    vec.addElement("拉黑");
                    vec.addElement("邀请");
                } else {
                    vec.addElement("删除");
                }
                ComponentFactory.getInstance().showMessageList(vec, this);
            }
            default:
                break;
        }
    }
}
