/*
 * Shows one boss's details and a list of related entries, and lets the user travel to the boss or
 * act on a listed entry. onEvent reads a packet into the info list: name, level and location text.
 * It also stores the map id and coordinates in mapId, posX and posY, then hands the rest of the
 * packet to loadTargets, which splits it into one Value array per entry and draws them through
 * onStart. The travel button uses the stored coordinates. Picking a row opens an options menu, and
 * the chosen label comes back through acceptInput.
 */
package unnamed;

import java.util.Vector;

public final class BossLocationPage extends ContainerPanel {
    private ScrollList headerLabel;
    private ScrollList infoList;
    private ScrollList targetList;
    /**
     * Each element is a Value array built by loadTargets; element i matches row i of targetList
     * because onStart adds one row per element in the same order.
     */
    private Vector targets = new Vector();

    /**
     * mapId, posX and posY are written only by onEvent, so travel before any packet arrives uses
     * zeros.
     */
    private int mapId;

    private int posX;

    private int posY;

    @Override // unnamed.ContainerPanel
    protected final void onLoaded() {
        setTitle("BOSS信息");
        // The header row's three captions line up with the three values onStart writes for each
        // target row: name, level and the map name.
        this.headerLabel = (ScrollList) findItem(333003);
        this.headerLabel.addLine("封魔英雄");
        this.headerLabel.appendHalfLine("等级");
        this.headerLabel.updateLastItem("门派");
        this.targetList = (ScrollList) findItem(333004);
        this.targetList.addFlag(2);
        this.infoList = (ScrollList) findItem(333002);
        this.infoList.addFlag(2);
        this.infoList.removeFlag(262144);
        this.infoList.initTimers(2000);
        focusById(333001);
    }

    public final boolean acceptInput(String arg) {
        // The selection can lie past the end of targets, for example when the list is empty; the
        // input is then ignored but still reported as handled.
        int index = this.targetList.getSelected();
        if (index >= this.targets.size()) {
            return true;
        }
        Value[] attrs = (Value[]) this.targets.elementAt(index);
        // These labels must match the option strings offered in onDetach; any other label falls
        // through and is swallowed.
        if (arg.equals("查看")) {
            PacketDispatcher.requestTradeInfo(attrs[0].getValue());
            return true;
        } else if (arg.equals("加友")) {
            GameClient.getInstance().addFriend(0, attrs[1].toString());
            return true;
        } else if (!arg.equals("私聊")) {
            return true;
        } else {
            ChatPage chatPage = (ChatPage) WidgetFactory.getInstance().getOrCreate(21);
            chatPage.openPrivateChat((byte) 1, attrs[1].toString());
            return true;
        }
    }

    @Override // unnamed.IInputPanel, unnamed.Widget
    protected final void onDetach(Widget widget) {
        switch (widget.id) {
            case 333001:
                // When the player cannot move, a system message is shown and the panel stays open.
                if (!Player.getInstance().canMove()) {
                    WidgetFactory.getInstance().showSystemMessage("当前状态下不可移动。");
                    return;
                }
                showMessage();
                WidgetFactory.getInstance().closePanel(332);
                // On the current map the player walks there locally; otherwise request 1145 is
                // sent and the view is marked busy. The coordinates are narrowed to bytes, so a
                // value such as 200 is sent as -56.
                if (this.mapId == IsoMap.getInstance().getLevelCode()) {
                    Player.getInstance().moveTo(this.posX, this.posY, true);
                    return;
                }
                GameView.setBusy(true, false);
                PacketList.sendByteIntBytes(1145, (byte) 0, this.mapId, (byte) this.posX, (byte) this.posY);
                return;
            case 333004:
                if (this.targetList.getSelected() < this.targets.size()) {
                    Value[] attrs = (Value[]) this.targets.elementAt(this.targetList.getSelected());
                    // Rows whose first value equals the player's own id get no menu.
                    if (attrs[0].getValue() != Player.getInstance().getId()) {
                        WidgetFactory.getInstance().showOptions(new String[]{"查看", "加友", "私聊"}, this);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void onEvent(PacketList arg) {
        GameView.setBusy(false, false);
        PacketList pk = arg;
        BossLocationPage page = this;
        StringBuffer buffer = new StringBuffer();
        buffer.append("名称：");
        buffer.append(pk.getStringAt(2));
        page.infoList.addLine(buffer.toString());
        buffer.setLength(0);
        buffer.append("等级：");
        buffer.append(pk.getShortAt(3));
        page.infoList.addLine(buffer.toString());
        buffer.setLength(0);
        // Packet layout used here: item 2 is the name, 3 the level, 5 the place name, 6 to 8 the
        // map and x,y, 9 the entry count, and entries start at 10; the location line reads like
        // "Place(12,34)".
        page.mapId = pk.getIntAt(6);
        page.posX = pk.getIntAt(7);
        page.posY = pk.getIntAt(8);
        page.infoList.addLine("出没地点：");
        buffer.append(pk.getStringAt(5));
        buffer.append('(');
        buffer.append(page.posX);
        buffer.append(',');
        buffer.append(page.posY);
        buffer.append(')');
        page.infoList.addLine(buffer.toString());
        loadTargets(arg);
    }

    @Override // unnamed.ContainerPanel
    public final void onStart() {
        for (int i = 0; i < this.targets.size(); i++) {
            Value[] attrs = (Value[]) this.targets.elementAt(i);
            this.targetList.addLine(attrs[1].toString());
            this.targetList.appendHalfLine(attrs[2].toString());
            // The fourth value indexes GameTables.mapNames, so it has to be a valid index into
            // that table.
            this.targetList.updateLastItem(GameTables.mapNames[attrs[3].getValue()]);
        }
    }

    private void loadTargets(PacketList pl) {
        byte count = pl.getByteAt(9);
        // A count of zero or less leaves targets empty and skips the division below.
        if (count <= 0) {
            return;
        }
        // Each entry gets an equal share of the items after index 10. For example, 22 items and 3
        // entries give 4 values each, read from 10, 14 and 18; integer division drops any leftover
        // items.
        int labelCount = (pl.items.size() - 10) / count;
        for (int i = 0; i < count; i++) {
            Value[] arr = GameUtils.toSpriteArray(labelCount, (i * labelCount) + 10, pl);
            this.targets.addElement(arr);
        }
        onStart();
    }
}
