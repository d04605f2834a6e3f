/*
 * Runs a paged shop screen: a currency code (the depth) chooses between a map-selected shop and
 * two currency shops, and each page of goods arrives as a packet. setLevel clears the lists, sets
 * the caption and asks for the first page; handleEvent type 7 appends the page, and onRemove asks
 * for more once the list is empty or scrolled to its end. Buying runs from onItemSelected's menu
 * into acceptInput. From there, validateText handles a typed quantity and onIndexChanged a single
 * confirmation, and both check money and bag space before sending the purchase packet.
 * getCurrencyType and getCurrencyAmount are shared by every check and label.
 */
package unnamed;

import java.util.Vector;

public final class ItemShopScreen extends ItemDetail {
    private Selector infoLabel;

    protected final void onLoaded() {
        // Sets up the list pair, then hangs the two tab widgets under ids 7005 and 7006, which
        // onDetach later opens as the inventory and equipment screens.
        setupLists(7002, 7003, 0);
        infoLabel = (Selector) findItem(7007);
        attachWidget(9, 7005);
        ListItem tab = (ListItem) findItem(7005);
        tab.trailingIcon = new Sprite(5880912, 0);
        attachWidget(8, 7006);
        tab = (ListItem) findItem(7006);
        tab.trailingIcon = new Sprite(5880912, 12);
    }

    protected final void onRemove(Widget widget) {
        // Fetches another page when nothing is loaded yet or when the scroll window reaches the
        // slot just past the last loaded item, so scrolling to the end pulls in the next page.
        if ((currentItems().size() == 0 || scrollWindow.containsIndex(currentItems().size())))
            sendItemRequest();
    }

    private int getCurrencyAmount() {
        int amount = 0;
        // The player attribute read depends on the currency type; an unknown type leaves the
        // amount at 0.
        int currencyType = getCurrencyType(getDepth());
        if (currencyType == 0)
            amount = GameState.player.getAttribute((byte) 50);
        else if (currencyType == 2)
            amount = GameState.player.getAttribute((byte) 49);
        else if (currencyType == 1)
            amount = GameState.player.getAttribute((byte) 52);
        return amount;
    }

    public final void onIndexChanged(int i) {
        // Index 1 is the id of the confirmation node that acceptInput builds for non-stackable
        // items, so confirming buys exactly one.
        if (1 == i) {
            ItemData selected = getSelectedItem();
            PacketDispatcher.sendItemOp((byte) 1, IsoMap.getInstance().getSelectedId(), selected.serial, (short) 1);
        }
    }

    public final boolean validateText(int i, String s) {
        // Id 0 is the quantity box that acceptInput opens for stackable items.
        if (i == 0) {
            ItemData selected = getSelectedItem();
            int num = Integer.parseInt(s);
            if (num <= 0) {
                ComponentFactory.getInstance().createTextField("请您输入有效数量！");
                return false;
            }
            // Bag slots needed are the quantity divided by the stack size, rounded up: 25 units
            // with a stack of 10 give 25 % 10 = 5, so 25 / 10 + 1 = 3 slots.
            int slotsNeeded = num;
            if (selected.isStackable())
                if (num % selected.stackCount != 0)
                    slotsNeeded = num / selected.stackCount + 1;
                else
                    slotsNeeded = num / selected.stackCount;
            // The purchase is refused when the slots in use plus the new slots would pass the bag
            // limit.
            if (UnitRegistry.getCount() + slotsNeeded > Player.getInstance().getDisplayBagLimit()) {
                ComponentFactory.getInstance().createTextField("背包空间不足，请重新输入");
                return false;
            }
            int money = getCurrencyAmount();
            if (selected.price * num > money) {
                // The shortfall message reports how many units the money covers: 100 money at a
                // price of 30 gives 3.
                int maxBuy = money / selected.price;
                int currencyType = getCurrencyType(getDepth());
                StringBuffer sb = new StringBuffer();
                if (currencyType == 0)
                    sb.append("银两");
                else if (currencyType == 2)
                    sb.append("仙石");
                else if (currencyType == 1)
                    sb.append("仙晶");
                sb.append("不足,最多只可购买");
                sb.append(maxBuy);
                sb.append("个");
                ComponentFactory.getInstance().createTextField(sb.toString());
                return false;
            }
            // The purchase packet is sent only after both checks pass, with the typed quantity as
            // the count.
            PacketDispatcher.sendItemOp((byte) 1, IsoMap.getInstance().getSelectedId(), selected.serial, (short) num);
        }
        return true;
    }

    public final boolean acceptInput(String s) {
        ItemData selected = getSelectedItem();
        if (s.equals("查看")) {
            PacketList.getInstance();
            PacketList.sendByteInt(1032, (byte) 2, selected.serial);
        } else if (s.equals("购买")) {
            // The affordability check covers one unit only; the quantity path checks again against
            // the total in validateText.
            if (selected.price > getCurrencyAmount()) {
                StringBuffer sb = new StringBuffer();
                int currencyType = getCurrencyType(getDepth());
                if (currencyType == 0)
                    sb.append("银两");
                else if (currencyType == 2)
                    sb.append("仙石");
                else if (currencyType == 1)
                    sb.append("仙晶");
                sb.append("不足");
                ComponentFactory.getInstance().createTextField(sb.toString());
                return true;
            }
            // A bag at its limit blocks even a single purchase, so neither dialog opens.
            if (UnitRegistry.getCount() >= Player.getInstance().getDisplayBagLimit()) {
                ComponentFactory.getInstance().createTextField("背包已满");
                return true;
            }
            if (selected.isStackable()) {
                int maxAfford = getCurrencyAmount();
                StringBuffer sb = new StringBuffer("购买");
                sb.append("*").append(GameConfig.highlightCode);
                sb.append(selected.title).append("*0");
                sb.append("数量");
                // The quantity dialog defaults to "1", and its maximum is what the current money
                // buys at this price.
                ComponentFactory.getInstance().createNodeWithValue(sb.toString(), 0, this, 3, "输入物品个数", 2, "" + 1,
                        maxAfford / selected.price);
            } else {
                StringBuffer sb = new StringBuffer("确定");
                sb.append("购买");
                sb.append("*").append(GameConfig.highlightCode);
                sb.append(selected.title).append("*0");
                sb.append("？");
                // Id 1 here routes the confirmation back to onIndexChanged.
                ComponentFactory.getInstance().createNode(sb.toString(), 1, this);
            }
        }
        return true;
    }

    protected final void onDetach(Widget widget) {
        super.onDetach(widget);
        switch (widget.ownerId) {
        case 7005:
            // The inventory list is opened with three action labels for the tab at 7005.
            String[] ss = { "卖出", "查看", "丢弃" };
            ComponentFactory.getInstance().createListViewFull(this, UnitRegistry.getInventory(), UnitRegistry.initialLevel, ss, 0,
                    null, 0, true);
            break;
        case 7006:
            EquipScreen w = (EquipScreen) ComponentFactory.getInstance().getOrCreate(18);
            w.setRole(Player.getInstance(), UnitRegistry.getEquipped());
            break;
        }
    }

    protected final void onItemSelected(ItemData equipment) {
        ComponentFactory.getInstance().showMessage(new String[] { "购买", "查看" }, this);
    }

    public final void handleEvent(PacketList packet) {
        // Byte 0 selects the packet kind: 1 and 2 refresh the currency label, 2 also refreshes the
        // trade window if it is open, and 7 carries one page of goods.
        switch (packet.getByteAt(0)) {
        case 1:
            updateInfo();
            break;
        case 2:
            updateInfo();
            BagWindow statusBar = (TradeScreen) ComponentFactory.getInstance().getExisting(11);
            if (statusBar != null)
                statusBar.onEnter();
            break;
        case 7:
            // Item records start at index 7, after a header of server id, item count, page, total
            // and currency byte.
            int offset = 7;
            int serverId = packet.getIntAt(1);
            if (IsoMap.getInstance().getSelectedId() != serverId)
                IsoMap.getInstance().setSelectedId(serverId);
            int itemCount = packet.getIntAt(2);
            int page = packet.getIntAt(3);
            Vector items = itemLists[0];
            // A page priced in a different currency from this screen's closes the screen instead
            // of being merged.
            if (packet.getByteAt(6) != getCurrencyType(getDepth())) {
                notifyClosed();
                break;
            }
            int totalItems = packet.getIntAt(4);
            // Pages already loaded are ignored: with a page size of 10, a reply for page 1 is
            // skipped once 20 items are held.
            if (items.size() >= totalItems || items.size() >= scrollWindow.pageSize * (page + 1))
                break;
            scrollWindow.limit = (short) totalItems;
            for (short n = 0; n < itemCount; n++) {
                ItemData equipment = UnitRegistry.createUnit(packet.getIntAt(offset), packet.getIntAt(offset++));
                equipment.price = packet.getIntAt(offset++);
                equipment.title = packet.getStringAt(offset++);
                equipment.grade = (short) packet.getIntAt(offset++);
                equipment.stackCount = (short) packet.getIntAt(offset++);
                equipment.durability = (short) packet.getIntAt(offset++);
                equipment.maxDurability = (short) packet.getIntAt(offset++);
                // Usable items carry four extra slot-level values, which must be read to keep the
                // offset aligned for the next record.
                if (equipment.isUsable()) {
                    Equipment withValues = (Equipment) equipment;
                    for (byte valueIdx = 0; valueIdx < 4; valueIdx++)
                        withValues.setSlotLevel(valueIdx, (short) packet.getIntAt(offset++));
                }
                items.addElement(equipment);
                listView.appendLine(equipment.getDisplayName());
                listView.setLastItemText(String.valueOf(equipment.price));
            }
            // The caption string follows the last item record.
            setCaption(packet.getStringAt(offset));
            reloadItems();
            break;
        }
    }

    protected final void fillPrimaryList() {
        Vector entries = currentItems();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ItemData current = (ItemData) entries.elementAt(i);
            listView.appendLine(current.getDisplayName());
            listView.setLastItemText(String.valueOf(current.price));
        }
    }

    private void sendItemRequest() {
        // A depth of 0 addresses the object selected on the map; otherwise the request uses the
        // depth rounded down to thousands, and its last two digits go out as a separate byte, so
        // 2345 sends 2000 and 45.
        int currencyCode = getDepth();
        int categoryParam;
        if (currencyCode == 0)
            categoryParam = IsoMap.getInstance().getSelectedId();
        else
            categoryParam = currencyCode / 1000 * 1000;
        PacketList.sendItems5(1033, new IntValue(categoryParam), new ByteValue((byte) 7),
                new ShortValue((short) scrollWindow.getPageCount()), new ShortValue((short) scrollWindow.pageSize),
                new ByteValue((byte) (getDepth() % 100)));
        // The screen then waits for the reply, which comes back through handleEvent.
        MainCanvas.startConnectWait(true, false);
    }

    public final void updateInfo() {
        infoLabel.reset();
        // Builds a highlighted currency name followed by the player's current amount; 7008
        // separately shows the player level.
        StringBuffer sb = new StringBuffer("*9");
        int type = getCurrencyType(getDepth());
        if (type == 0)
            sb.append("银");
        else if (type == 2)
            sb.append("仙石");
        else if (type == 1)
            sb.append("仙晶");
        sb.append(":*0");
        sb.append(getCurrencyAmount());
        infoLabel.addText(sb.toString());
        ((Selector) findItem(7008)).addIntAfterClear(Player.getInstance().getLevel());
    }

    // 0 for code 0, otherwise 1 when the thousands part is odd and 2 when it is even
    private static int getCurrencyType(int i) {
        if (i == 0)
            return 0;
        // 3005 gives m = 3, which is odd, so it returns 1; 2005 gives m = 2, so it returns 2.
        int m = i / 1000;
        return m % 2 != 0 ? 1 : 2;
    }

    public final void setLevel(int i) {
        super.setLevel(i);
        // Every item list is replaced before the new request, so handleEvent's duplicate-page
        // check starts counting from zero.
        Vector[] entries = itemLists;
        for (int loop = 0; loop < entries.length; loop++)
            entries[loop] = new Vector();
        updateInfo();
        if (i == 0) {
            // The map-selected shop takes its caption from the selected object and keeps its tabs;
            // both currency shops drop the tabs.
            Tower serverItem = IsoMap.getInstance().getSelectedObject();
            if (serverItem != null)
                setCaption(serverItem.getName());
        } else if (2 == getCurrencyType(i)) {
            setCaption("仙石商店");
            setupShopTabs();
        } else if (1 == getCurrencyType(i)) {
            setCaption("仙晶商店");
            setupShopTabs();
        }
        // The first page is requested only after the lists are cleared and the layout is settled.
        sendItemRequest();
    }

    private void setupShopTabs() {
        infoLabel.initTimers(2000);
        // Currency shops disable both tabs and move the two labels up into the tab row, and the
        // list grows by the tab height to fill the space they leave.
        findItem(7005).setEnabled(false);
        findItem(7006).setEnabled(false);
        findItem(7007).posY = (findItem(7005)).posY;
        findItem(7008).posY = (findItem(7005)).posY;
        listView.posY = (short) findItem(7007).getBottomEdge();
        listView.setHeight(listView.height + (findItem(7005)).height);
        secondaryList.posY = (short) (listView.getBottomEdge() + 2);
        // The scroll window is fetched again after the list is resized and moved.
        scrollWindow = listView.getScroll();
    }
}
