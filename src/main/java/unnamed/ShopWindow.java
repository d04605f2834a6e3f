/*
 * Runs a points shop. It pages in entries from the server, lists them with their prices, shows
 * details for the highlighted entry, and checks and sends purchases. Each entry is a Value[]
 * sliced from a type-8 packet: index 1 is used as the item id, 2 as the price, 3 as the name, and
 * higher indices for flags, requirements and description text. refreshDetails builds the detail
 * panel and requests a missing description, and the type-9 reply fills it in and redraws. Buying
 * goes through acceptInput, then either a confirm dialog or a quantity dialog; validateText checks
 * the entered quantity against bag space and attribute 81 before sending.
 */
package unnamed;

import java.util.Vector;

public final class ShopWindow extends WidgetContainer {

    private Selector titleView;
    private Selector descView;
    private Selector countView;
    /**
     * Holds the entries in the same order as the lines of descView, so the selected line index is
     * also the entry index.
     */
    private Vector entries = new Vector();
    /**
     * Restarted with 1 after a page arrives and with 200 on blur; onBeforeShow redraws the details
     * once it expires.
     */
    private Timeout cooldown = new Timeout();
    private Scroller pager;

    protected final void onLoaded() {
        this.titleView = (Selector) findItem(356002);
        this.descView = (Selector) findItem(356003);
        this.countView = (Selector) findItem(356004);
        this.descView.addFlags(2);
        this.countView.addFlags(10);
        this.countView.initTimers(2000);
        this.pager = this.descView.getScroll();
    }

    protected final void onRemove(Widget widget) {
        // Requests the next page when descView is removed and either nothing is loaded yet or
        // pager.containsIndex(entry count) is true.
        if (widget.ownerId == 356003 && (this.entries.size() == 0 || this.pager.containsIndex(this.entries.size()))) {
            sendBuyRequest();
        }
    }

    private Value[] getSelectedItem() {
        int index = this.descView.getSelected();
        // A selected line with no matching entry yields null.
        if (index >= this.entries.size()) {
            return null;
        }
        return (Value[]) this.entries.elementAt(index);
    }

    public final boolean acceptInput(String label) {
        final Value[] ss = getSelectedItem();
        if (label.equals("查看")) {
            // getDepth() / 1000 * 1000 drops the last three digits, so 12345 becomes 12000.
            PacketList.sendItems3(1033, new IntValue(getDepth() / 1000 * 1000), new ByteValue((byte) 11), new IntValue(ss[1].getValue()));
            MainCanvas.startConnectWait(true, false);
        } else if (label.equals("购买")) {
            int price = ss[2].getValue();
            int money = Player.getInstance().getAttribute((byte) 81);
            // The price is checked against attribute 81 before bag space, so a player short of
            // both only sees the points message.
            if (price > money) {
                StringBuffer c = new StringBuffer();
                c.append("斗胜值");
                c.append("不足");
                ComponentFactory.getInstance().createTextField(c.toString());
                return true;
            }
            if (UnitRegistry.getCount() >= Player.getInstance().getDisplayBagLimit()) {
                ComponentFactory.getInstance().createTextField("背包已满");
                return true;
            }
            if (allowsQuantity(ss[5].getValue())) {
                // The dialog default is capped at 20, but the last argument is the uncapped money
                // / price. With money 1000 and price 20, the default is 20 and the last argument
                // is 50.
                int maxQuantity = Math.min(money / price, 20);
                StringBuffer c = new StringBuffer("购买");
                c.append("*");
                c.append(GameConfig.highlightCode);
                c.append(ss[3].toString());
                c.append("*0");
                c.append("数量");
                ComponentFactory.getInstance().createNodeWithValue(c.toString(), 0, this, 3, "输入物品个数", 2, maxQuantity + "", money / price);
            } else {
                StringBuffer c = new StringBuffer();
                c.append("购买");
                c.append("*");
                c.append(GameConfig.highlightCode);
                c.append(ss[3].toString());
                c.append("*0");
                // A value of 1 at index 9 adds a bracketed, colored tag to the confirmation text.
                if (ss[9].getValue() == 1) {
                    c.append('[');
                    c.append("*6");
                    c.append("绑定状态");
                    c.append("*0");
                    c.append(']');
                }
                c.append("，");
                c.append("确认");
                c.append("购买");
                c.append("？");
                ComponentFactory.getInstance().createNode(c.toString(), 1, this);
            }

        }
        return true;
    }

    /**
     * True only when bit 0x40 is set: 0x41 gives true and 0x01 gives false.
     */
    private static boolean allowsQuantity(int flags) {
        if ((flags & 0x40) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Linear search on the id at index 1; returns -1 when no entry has that id.
     */
    private int findItemIndex(int itemId) {
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            Value[] ss = (Value[]) this.entries.elementAt(i);
            if (itemId == ss[1].getValue()) {
                return i;
            }
        }
        return -1;
    }

    private void updateItemSlot(PacketList packet) {
        int itemId = packet.getIntAt(1);
        int index = findItemIndex(itemId);
        if (-1 != index) {
            Value[] ss = (Value[]) this.entries.elementAt(index);
            // Replaces the description value. The panel is redrawn only when the new text is
            // non-empty, which also keeps refreshDetails from requesting the same description
            // again.
            ss[10] = packet.getValueAt(2);
            if (ss[10].toString().length() > 0) {
                refreshDetails();
            }
        }
    }

    @Override
    public final void handleEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 8: {
                int roleId = packet.getIntAt(1);
                if (IsoMap.getInstance().getSelectedId() != roleId) {
                    IsoMap.getInstance().setSelectedId(roleId);
                }
                int total = packet.getShortAt(2);
                int size = packet.getShortAt(3);
                // A page is ignored when it reports zero total or zero size, or when the full
                // total is already loaded.
                if (total == 0 || size == 0 || this.entries.size() >= total) {
                    break;
                }
                // The values after the four header fields are split evenly among the entries. For
                // example, 37 values with size 3 gives 11 values each, and entry j starts at 4 + j
                // * 11.
                int entryLength = (packet.items.size() - 4) / size;
                this.pager.limit = (short) total;
                for (int j = 0; j < size; j++) {
                    Value[] ss = GameUtils.sliceValues(entryLength, 4 + j * entryLength, packet);
                    // Ids that are already present are skipped, so a page received twice does not
                    // add duplicate lines and entries stays aligned with descView.
                    if (-1 != findItemIndex(ss[1].getValue())) {
                        continue;
                    }
                    this.entries.addElement(ss);
                    this.descView.appendLine(TextFormat.format(0, ss[7].getValue(), ItemData.getSubType(ss[1].getValue()), 0) + ' ' + ss[3].toString());
                    this.descView.setLastItemText(String.valueOf(ss[2].getValue()));
                }
                // Restarts the timer with 1 so onBeforeShow shows the details soon after the page
                // arrives.
                this.cooldown.restart(1);
                return;
            }
            case 9: {
                updateItemSlot(packet);
                return;
            }
            case 10: {
                onEnter();
                break;
            }
        }
    }

    private void sendBuyRequest() {
        // Sends the depth rounded down to thousands, byte 8, the page count, the page size and
        // depth % 100. With depth 12345, these depth values are 12000 and 45.
        PacketList.sendItems5(1033, new IntValue(getDepth() / 1000 * 1000), new ByteValue((byte) 8), new ShortValue((short) this.pager.getPageCount()), new ShortValue((short) this.pager.pageSize), new ByteValue((byte) (getDepth() % 100)));
        MainCanvas.startConnectWait(true, false);
    }

    public final void onEnter() {
        this.titleView.reset();
        StringBuffer sb = new StringBuffer();
        sb.append("*9");
        sb.append("斗胜值");
        sb.append(":*0");
        sb.append(GameState.player.getAttribute((byte) 81));
        this.titleView.appendLine(sb.toString());
        ((Selector) findItem(356001)).replaceWithText(Player.getBagCountText());
    }

    /**
     * Refreshes the header, runs the base setLevel, titles the window after the prop found at
     * level rounded down to thousands, then requests the first page.
     */
    public final void setLevel(int level) {
        onEnter();
        super.setLevel(level);
        Tower entity = IsoMap.getInstance().getPropById(level / 1000 * 1000);
        if (entity != null) {
            StringBuffer localized = new StringBuffer(entity.getName());
            localized.append('(');
            localized.append("荣誉店铺");
            localized.append(')');
            setTitle(localized.toString());
        }
        sendBuyRequest();
    }

    protected final void onItemSelect(Widget widget) {
        if (this.descView == widget && getSelectedItem() != null) {
            String[] options = {"购买", "查看"};
            ComponentFactory.getInstance().showMessage(options, this);
        }
    }

    public final void onBeforeShow() {
        if (this.cooldown.isExpired()) {
            this.cooldown.startTime = 0;
            refreshDetails();
        }
    }

    /**
     * Leaving the list clears the detail panel and restarts the timer with 200, which delays the
     * redraw.
     */
    protected final void onBlur(Widget widget) {
        if (this.descView == widget) {
            this.countView.reset();
            this.cooldown.restart(200);
        }
    }

    private void refreshDetails() {
        Value[] ss = getSelectedItem();
        this.countView.reset();
        if (ss == null) {
            return;
        }
        int itemId = ss[1].getValue();

        StringBuffer linkText = null;
        int gender;
        int levelReq = 0;
        int playerLevel = 0;
        StringBuffer buffer = new StringBuffer();

        StringBuffer titleLine = new StringBuffer();
        titleLine.append(TextFormat.format(0, ss[7].getValue(), ItemData.getSubType(ss[1].getValue()), 0));
        titleLine.append(' ');
        titleLine.append(ss[3].toString());
        titleLine.append(' ');
        titleLine.append("*");
        int genderReq = ss[8].getValue();
        // The name is highlighted when requirement 1 meets an active player or requirement 2 meets
        // an inactive one; otherwise the normal color is used.
        if ((genderReq == 1 && Player.getInstance().isActive()) || (genderReq == 2 && !Player.getInstance().isActive())) {
            titleLine.append(GameConfig.highlightCode);
        } else {
            titleLine.append(GameConfig.normalColor);
        }
        int nodeType = ss[1].getValue();

        {
            String which = null;
            // The category label comes from digits of the id. For example, with id 12345678, the
            // weapon table index is 12345678 / 100000 % 100 = 23, and the slot table index is
            // 12345678 / 10000000 % 100 = 1.
            if (ItemData.matchesCategory((byte) 10, nodeType)) {
                which = GameText.weaponTypes[nodeType / 100000 % 100];
            } else if (ItemData.isValidCode(nodeType)) {
                which = GameText.equipmentSlots[nodeType / 10000000 % 100];
            } else {
                which = "物品";
            }
            titleLine.append(which);
        }
        this.countView.appendLine(titleLine.toString());

        {
            int grade;
            int itemType;
            String[] gradeTable;
            // The grade line appears only for a sub type above 0. The beast table is used when the
            // item is a material whose id digits (id / 100000 % 100) equal 4. The index is
            // clamped, so grade 9 with a six-entry table uses index 5.
            if ((grade = ItemData.getSubType(itemId)) > 0) {
                buffer.setLength(0);
                String label = "品质:";
                buffer.append(label);
                itemType = itemId;
                grade = ItemData.getSubType(itemId);
                if (ItemData.isMaterial(itemType) && itemType / 100000 % 100 == 4) {
                    gradeTable = GameText.beastGrades;
                } else {
                    gradeTable = GameText.itemGrades;
                }
                int gradeIndex = Math.min(gradeTable.length - 1, grade);
                buffer.append(Equipment.prefixWithLevel(gradeIndex, gradeTable[gradeIndex]));
                this.countView.appendLine(buffer.toString());
            }

            gender = genderReq;
            StringBuffer genderReqSb = null;
            // The buffer is created for any positive requirement, but only 1 and 2 produce a line.
            if (gender > 0) {
                genderReqSb = new StringBuffer();
            }
            if (gender == 1) {
                genderReqSb.append("性别需求:");
                if (Player.getInstance().isActive()) {
                    genderReqSb.append("*");
                    genderReqSb.append(GameConfig.highlightCode);
                }
                genderReqSb.append("男");
                this.countView.appendLine(genderReqSb.toString());
            } else if (gender == 2) {
                genderReqSb.append("性别需求:");
                if (!Player.getInstance().isActive()) {
                    genderReqSb.append("*");
                    genderReqSb.append(GameConfig.highlightCode);
                }
                genderReqSb.append("女");
                this.countView.appendLine(genderReqSb.toString());
            }
        }

        levelReq = ss[4].getValue();
        playerLevel = Player.getInstance().getLevel();
        StringBuffer sb;
        if (levelReq > 0) {
            sb = new StringBuffer();
            sb.append("等级需要:");
            // The level line is highlighted when the requirement is above the player's level, for
            // example 40 against level 35.
            if (levelReq > playerLevel) {
                sb.append("*");
                sb.append(GameConfig.highlightCode);
            }
            linkText = sb;
            sb.append(levelReq);
        }
        if (linkText != null) {
            // The level line is centered only when a grade line was shown above it.
            if (ItemData.getSubType(itemId) > 0) {
                this.countView.addTextCentered(linkText.toString());
            } else {
                this.countView.appendLine(linkText.toString());
            }
        }
        // With no description text yet, the panel requests it with byte 9 and stops. The type-9
        // reply stores the text through updateItemSlot and redraws the panel.
        if ("".equals(ss[10]) || ss[10].toString().length() == 0) {
            PacketList.sendItems3(1033, new IntValue(getDepth() / 1000 * 1000), new ByteValue((byte) 9), new IntValue(ss[1].getValue()));
            return;
        }
        this.countView.addTextSplit(ss[10].toString());
    }

    public final void onIndexChanged(int action) {
        // Action 1 buys one unit of the selected entry straight away.
        if (1 == action) {
            Value[] ss = getSelectedItem();
            if (ss != null) {
                PacketDispatcher.sendItemOp((byte) 1, IsoMap.getInstance().getSelectedId(), ss[1].getValue(), (short) 1);
            }
        }
    }

    public final boolean validateText(int mode, String value) {
        if (mode == 0) {
            Value[] ss = getSelectedItem();
            int quantity;
            try {
                quantity = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                quantity = 0;
            }
            // Non-numeric input is treated as 0 and rejected the same way as any value at or below
            // zero.
            if (quantity <= 0) {
                ComponentFactory.getInstance().createTextField("请您输入有效数量！");
                return false;
            }
            int slotCount = quantity;
            // For quantity-enabled entries, the slots needed are the quantity divided by the value
            // at index 6, rounded up: 25 with 10 needs 3 slots and 20 with 10 needs 2. Other
            // entries need one slot per unit.
            if (allowsQuantity(ss[5].getValue())) {
                if (quantity % ss[6].getValue() != 0) {
                    slotCount = quantity / ss[6].getValue() + 1;
                } else {
                    slotCount = quantity / ss[6].getValue();
                }
            }
            if (UnitRegistry.getCount() + slotCount > Player.getInstance().getDisplayBagLimit()) {
                ComponentFactory.getInstance().createTextField("背包空间不足，请重新输入");
                return false;
            } else {
                int price = ss[2].getValue();
                int money = Player.getInstance().getAttribute((byte) 81);
                // The message shows how many can be afforded. With price 20, money 130 and
                // quantity 7, the total of 140 is too much and the message reports 6.
                if (price * quantity > money) {
                    StringBuffer c = new StringBuffer();
                    c.append("斗胜值");
                    c.append("不足,最多只可购买");
                    c.append(money / ss[2].getValue());
                    c.append("个");
                    ComponentFactory.getInstance().createTextField(c.toString());
                    return false;
                }
                PacketDispatcher.sendItemOp((byte) 1, IsoMap.getInstance().getSelectedId(), ss[1].getValue(), (short) quantity);
            }
        }
        return true;
    }
}
