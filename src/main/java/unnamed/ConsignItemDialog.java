/*
 * Lists consigned goods of one category a page at a time, and lets the player buy them, inspect
 * them or contact the seller. A caller sets kind and source with setArgs and sets title2, then
 * calls setLevel or sendConsignPacket, and either one sends request 1138. Replies of subtype 1
 * append entries not yet present; subtypes 12 and 16 remove one entry by id. The items vector and
 * the selector rows share indices, so every removal rebuilds the selector from items.
 * quantity.limit holds the total shown in the label and, through hasFreeSlot, decides when another
 * page is requested.
 */
package unnamed;

import java.util.Vector;

/**
 * panel を使用して出品したアイテム/ペットのリストを表示する。
 * 出品物の購入やアイテム/ペットの情報を確認できる。
 */
public final class ConsignItemDialog extends WidgetContainer
{
    private Selector itemList;
    /**
     * Entries in display order, so selector row i is element i; field 0 is the entry type, 1 the
     * id, 4 the price and 7 the seller.
     */
    private Vector items = new Vector();
    private Scroller quantity;
    /**
     * Prefix of the count label, set by the opening panel before the first reply arrives.
     */
    String title2 = "";
    
    private byte kind;
    /**
     * A nonzero sourceId switches sendConsignPacket to its six-field request form.
     */
    private int sourceId;
    private int sourceIndex;
    
    protected final void onLoaded()
    {
        itemList = (Selector)findItem(301002);
        itemList.addFlags(2);
        quantity = itemList.getScroll();
        setTitle("寄售购买");
    }

    /**
     * Rebuilds the header as the title, a colon and the total count, followed by the price column
     * heading.
     */
    private void updateLabel()
    {
        Selector label = (Selector)findItem(301003);
        label.reset();
        StringBuffer sb = new StringBuffer(title2);
        sb.append(":");
        sb.append(quantity.limit);
        sb.append("个");
        label.appendLine(sb.toString());
        sb.setLength(0);
        label.setLastItemText("价格");
    }
    
    /**
     * 自身に関連するパケットを処理する。
     * @param pl 処理するパケット
     */
    public final void handleEvent(PacketList pl)
    {
        switch (pl.getByteAt(0))
        {
            case 16:
            case 12: // 按 id 移除条目并刷新列表
                // The id at packet index 1 is matched against field 1 of each stored entry.
                int id = pl.getNumberAt(1);
                for (int i = 0, cnt = items.size(); i < cnt; ++i)
                {
                    if (id == ((EntryList)items.elementAt(i)).valueAt(1))
                    {
                        // The total is saved before removal so that it drops by exactly one; for
                        // example, 12 becomes 11.
                        short total = quantity.limit;
                        items.removeElementAt(i);
                        // The whole selector is rebuilt, because removing one row in place would
                        // break the index link with items.
                        itemList.clearItems();
                        for (int j = 0, count = items.size(); j < count; ++j)
                        {
                            addItemEntry((EntryList)items.elementAt(j));
                        }
                        itemList.validateSelection();
                        quantity.limit = (short)(total - 1);
                        updateLabel();
                        // If the scroller still contains index items.size(), the list is short of
                        // what paging covers, so another page is requested to refill it.
                        if (hasFreeSlot())
                        {
                            sendConsignPacket();
                        }
                        // Stops at the first match, so at most one entry is removed for each
                        // packet.
                        break;
                    }
                }
                break;
            case 1: // 显示道具和宠物列表
            {
                // Layout: number 1 is the total, number 3 the entry count, and entries of 8 fields
                // start at index 4; entry i starts at 4 + 8i, so the third entry starts at 20.
                int cnt = pl.getNumberAt(3);
                int o;
                EntryList entry;
                for (int i = 0; i < cnt; ++i)
                {
                    o = 4 + (i << 3);
                    entry = pl.getRange(8, o);
                    id = entry.valueAt(1);
                    // Entries already held by id are skipped, so a page that arrives twice adds no
                    // duplicate rows.
                    boolean exists = false;
                    for (int j = 0, size = items.size(); j < size; ++j)
                    {
                        if (id == ((EntryList)items.elementAt(j)).valueAt(1))
                        {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists)
                    {
                        items.addElement(entry);
                        addItemEntry(entry);
                    }
                }
                // The total comes from the packet and replaces the old limit after the new rows
                // are appended.
                quantity.limit = (short)pl.getNumberAt(1);
                updateLabel();
                break;
            }
        } // switch
    }
    
    /**
     * Builds row text: a style prefix from field 6 and, for type-1 entries, the subtype level;
     * then the name in field 5, with a star marker when the code is valid; then ×count when the
     * count exceeds 1.
     */
    private String describeItem(EntryList entry)
    {
        int idx = entry.valueAt(2);
        int level = 0;
        if (1 == entry.valueAt(0))
        {
            level = ItemData.getSubType(idx);
        }
        StringBuffer sb = new StringBuffer(TextFormat.format(0, entry.valueAt(6), level, 0));
        sb.append(' ');
        if (ItemData.isValidCode(idx))
        {
            String name = entry.labelAt(5);
            int level2 = ItemData.getSubType(idx);
            // The level is clamped to the last marker so that large subtypes still index the
            // table; for example, subtype 9 with 5 markers uses index 4.
            int level1 = Math.min(GameText.starMarkers.length - 1, level2);
            sb.append(GameText.starMarkers[level1] + name);
        }
        else
        {
            sb.append(entry.labelAt(5));
        }
        int count = entry.valueAt(3);
        if (count > 1)
        {
            sb.append('×');
            sb.append(count);
        }
        return sb.toString();
    }
    
    private void addItemEntry(EntryList entry)
    {
        itemList.appendLine(describeItem(entry));
        StringBuffer sb = new StringBuffer();
        int price = entry.valueAt(4);
        Player owner = Player.getInstance();
        // The price gets style code *2 when it exceeds the player's money and *0 otherwise.
        if (price > owner.getMoney())
        {
            sb.append("*2");
        }
        else
        {
            sb.append("*0");
        }
        sb.append(GameUtils.intToString(price));
        itemList.setLastItemText(sb.toString());
    }
    
    public final void setLevel(int depth)
    {
        super.setLevel(depth);
        // The request uses the depth just set, so setArgs and title2 must already be in place.
        sendConsignPacket();
    }
    
    public final void setArgs(byte kind, int sourceId, int sourceIndex)
    {
        this.kind = kind;
        this.sourceId = sourceId;
        this.sourceIndex = sourceIndex;
    }
    
    public final void sendConsignPacket()
    {
        // The six-field form sends kind, page count, page size, selected map id, source id and
        // source index; the five-field form sends mode, map id, depth as the category code, page
        // count and page size.
        if (sourceId != 0)
        {
            PacketList.sendItems6(1138,
                new ByteValue(kind),
                new ShortValue((short)quantity.getPageCount()),
                new ByteValue((byte)quantity.pageSize),
                new IntValue(IsoMap.getInstance().getSelectedId()),
                new IntValue(sourceId),
                new IntValue(sourceIndex)
            );
        }
        else
        {
            byte mode = 0;
            // Only kinds 23 and 1 pass through as the mode; any other kind sends 0.
            if (this.kind == 23)
            {
                mode = 23;
            }
            else if (this.kind == 1)
            {
                mode = 1;
            }
            PacketList.sendItems5(1138,
                new ByteValue(mode),
                new IntValue(IsoMap.getInstance().getSelectedId()),
                new IntValue(getDepth()),
                new ShortValue((short)quantity.getPageCount()),
                new ByteValue((byte)quantity.pageSize)
            );
        }
        MainCanvas.startConnectWait(true, false);
    }
    
    private boolean hasFreeSlot()
    {
        // Asks the scroller whether the next index past the loaded entries falls within its range.
        return quantity.containsIndex(items.size());
    }
    
    protected final void onRemove(Widget w)
    {
        // Scrolling the list past the loaded entries fetches the next page.
        if (itemList == w)
        {
            if (hasFreeSlot())
            {
                sendConsignPacket();
            }
        }
    }
    
    private EntryList getSelectedEntry()
    {
        int idx = itemList.getSelected();
        // Returns null when the selection lies past the loaded entries, for example on an empty
        // list.
        if (idx < items.size())
        {
            return (EntryList)items.elementAt(idx);
        }
        return null;
    }
    
    public final void onIndexChanged(int itemIndex)
    {
        // Option index 0 sends a detail request, subtype 4, for the selected entry id and the
        // current map id.
        if (itemIndex == 0)
        {
            EntryList entry = getSelectedEntry();
            if (entry != null)
            {
                PacketList.sendByteTwoInts(1138, (byte)4, entry.valueAt(1), IsoMap.getInstance().getSelectedId());
            }
        }
    }
    
    /**
     * 确定输入的值。
     * @param input 输入的值
     * @return 总是返回 true
     */
    public final boolean acceptInput(String input)
    {
        EntryList entry = getSelectedEntry();
        if (entry == null)
        {
            return true;
        }
        // Checks run in order: money, then bag space for type 1, then pet space for type 3. Only
        // when all pass is a confirmation built from the price, the action and the row text.
        if (input.equals("购买物品") || input.equals("购买宠物"))
        {
            int price = entry.valueAt(4);
            Player owner = Player.getInstance();
            if (price > owner.getMoney())
            {
                ComponentFactory.getInstance().createTextField("银两不足");
            }
            else if (1 == entry.valueAt(0) && UnitRegistry.getCount() >= owner.getDisplayBagLimit())
            {
                ComponentFactory.getInstance().createTextField("背包已满");
            }
            else if (3 == entry.valueAt(0) && GameState.countPets() >= owner.getCarryLimit())
            {
                ComponentFactory.getInstance().createTextField("宠物背包已满");
            }
            else
            {
                StringBuffer buf = new StringBuffer("确定花");
                buf.append("*3");
                buf.append(price);
                buf.append("*0");
                buf.append("银两");
                buf.append(input);
                buf.append('_');
                buf.append(describeItem(entry));
                ComponentFactory.getInstance().createNode(buf.toString(), 0, this);
            }
        }
        else if (input.equals("查看物品"))
        {
            PacketList.sendByteInt(1032, (byte)9, entry.valueAt(1));
        }
        else if (input.equals("查看宠物"))
        {
            PacketList.sendByteInt(1127, (byte)6, entry.valueAt(1));
            ComponentFactory.getInstance().createPetPanel(entry.valueAt(1));
        }
        else if (input.equals("查看对方"))
        {
            // The seller value at entry slot 7 is sent as it is, without conversion.
            PacketList.sendItems3(1303,
                new ByteValue((byte)2),
                new IntValue(0),
                entry.entries[7]
            );
        }
        else if (input.equals("加为好友"))
        {
            NetManager.addFriend(0, entry.labelAt(7));
        }
        else if (input.equals("联系卖家"))
        {
            ChatPage privateChat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21);
            privateChat.openWith((byte)1, entry.labelAt(7));
        }
        return true;
    }
    
    protected final void onItemSelect(Widget w)
    {
        if (itemList == w)
        {
            Vector opt = new Vector(5);
            EntryList entry = getSelectedEntry();
            if (entry == null)
            {
                return;
            }
            // The view option follows the entry type: 1 for items, 3 for pets.
            if (1 == entry.valueAt(0))
            {
                opt.addElement("查看物品");
            }
            else if (3 == entry.valueAt(0))
            {
                opt.addElement("查看宠物");
            }
            // The buy option appears only when the seller name in field 7 differs from the
            // player's own name.
            if (!Player.getInstance().getName().equals(entry.labelAt(7)))
            {
                if (1 == entry.valueAt(0))
                {
                    opt.addElement("购买物品");
                }
                else if (3 == entry.valueAt(0))
                {
                    opt.addElement("购买宠物");
                }
            }
            if (entry != null && !entry.labelAt(7).equals(Player.getInstance().getName()))
            {
                opt.addElement("查看对方");
                opt.addElement("加为好友");
                opt.addElement("联系卖家");
            }
            ComponentFactory.getInstance().showMessageList(opt, this);
        }
    }
    
}
