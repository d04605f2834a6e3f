/*
 * Shows the player's own consigned goods against a capacity of 10. Loading requests the list with
 * subtype 7 and the map id. Replies of subtypes 7 and 9 append 7-field entries, and subtypes 14
 * and 15 remove one entry by id and rebuild the list, which keeps soldItems and the list rows
 * index-aligned. The count label shows used slots over capacity, adds a marker when full, and
 * passes the remaining slots to trade screen 11 if it is open. Buttons 70001 and 70006 open item
 * and pet choosers once a slot is free.
 */
package unnamed;

import java.util.Vector;

public final class ConsignedItemsPanel extends ContainerPanel
{
    private ScrollList consignedList;
    /**
     * Fixed capacity; getContentTop returns capacity minus the stored count, so 7 entries leave 3.
     */
    private byte bagCapacity = 10;
    private Vector soldItems = new Vector();
    
    protected final void onLoaded()
    {
        consignedList = (ScrollList)findItem(70003);
        consignedList.addFlag(2);
        setTitle("已寄售物品");
        updateCountLabel();
        PacketList.sendByteInt(1138, (byte)7, IsoMap.getInstance().getSelectedId());
    }

    private void updateCountLabel()
    {
        ScrollList label = (ScrollList)findItem(70005);
        StringBuffer buf = new StringBuffer();
        
        // The marker prefix appears once the count reaches capacity; for example, 10 entries read
        // as the marker followed by 10/10.
        if (soldItems.size() >= bagCapacity)
        {
            buf.append(new StringBuffer().append("*").append(GameConfig.fullMarker).toString());
        }
        buf.append(new StringBuffer().append("").append(soldItems.size()).append("/").append(bagCapacity).toString());
        label.replaceWith(buf.toString());
        
        TradeScreen tradePanel = (TradeScreen)WidgetFactory.getInstance().findPanel(11);
        // The remaining slots are forwarded only while trade panel 11 exists.
        if (tradePanel != null)
        {
            int leftItems = getContentTop();
            tradePanel.handleKeyEvent(leftItems);
        }
    }
    
    private void showItemEntry(EntryList entry)
    {
        int idx = entry.valueAt(2);
        int level = 0;
        if (1 == entry.valueAt(0)) // ITEM
        {
            level = ItemData.getSubType(idx);
        }
        // Uses the same style prefix as the listing dialog, but the name carries no star marker.
        StringBuffer sb = new StringBuffer(TextLayout.buildStyleTag(0, entry.valueAt(6), level, 0));
        sb.append(' ');
        sb.append(entry.labelAt(5));
        int count = entry.valueAt(3);
        if (count > 1)
        {
            sb.append('×');
            sb.append(count);
        }
        consignedList.addLine(sb.toString());
        // The price from field 4 fills the row's second column.
        consignedList.updateLastItem(GameUtils.intToString(entry.valueAt(4)));
    }
    
    public final void onEvent(PacketList pl)
    {
        byte subtype = pl.getByteAt(0);
        switch (subtype)
        {
            case 7:
            case 9:
            {
                int cnt = pl.getByteAt(1);
                int o;
                EntryList entry;
                for (int i = 0; i < cnt; ++i)
                {
                    // Entry i starts at 2 + 7i, so entries start at 2, 9, 16 and so on.
                    o = 2 + i * 7;
                    entry = pl.getRange(7, o);
                    soldItems.addElement(entry);
                    showItemEntry(entry);
                }
                updateCountLabel();
                break;
            }
            case 15:
            case 14:
            {
                // The removed id is read with getNestedIntAt and matched against field 1.
                int id = pl.getNestedIntAt(1);
                for (int i = 0, cnt = soldItems.size(); i < cnt; ++i)
                {
                    if (id == ((EntryList)soldItems.elementAt(i)).valueAt(1))
                    {
                        soldItems.removeElementAt(i);
                        // The list is rebuilt from soldItems after removal so that row indices
                        // still match entries.
                        consignedList.clearItems();
                        for (int j = 0, count = soldItems.size(); j < count; ++j)
                        {
                            showItemEntry((EntryList)soldItems.elementAt(j));
                        }
                        consignedList.validateSelection();
                        updateCountLabel();
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * 确定输入的值。
     * @param input 输入的值
     * @return 总是返回 true
     */
    public final boolean acceptInput(String input)
    {
        int idx = consignedList.getSelected();
        // A selection past the stored entries ignores the option.
        if (idx >= soldItems.size())
        {
            return true;
        }
        EntryList entry = (EntryList)soldItems.elementAt(idx);
        if (input.equals("下架"))
        {
            // The withdraw request, subtype 2, carries the entry id, its type as a byte and the
            // current map id.
            PacketList.sendItems4(1138,
                new ByteValue((byte)2),
                new IntValue(entry.valueAt(1)),
                new ByteValue((byte)entry.valueAt(0)),
                new IntValue(IsoMap.getInstance().getSelectedId())
            );
        }
        else if (input.equals("查看"))
        {
            if (1 == entry.valueAt(0)) // ITEM
            {
                PacketList.sendByteInt(1032, (byte)9, entry.valueAt(1));
            }
            else if (3 == entry.valueAt(0)) // COMPANION
            {
                PacketList.sendByteInt(1127, (byte)6, entry.valueAt(1));
                WidgetFactory.getInstance().createPetPanel(entry.valueAt(1));
            }
        }
        return true;
    }
    
    private int getContentTop()
    {
        // Remaining slots, which can drop to zero or below once the count reaches capacity.
        return bagCapacity - soldItems.size();
    }
    
    protected final void onFocus(Widget w)
    {
        switch (w.id)
        {
            case 70003:
                String[] options = {"下架", "查看"};
                WidgetFactory.getInstance().showOptions(options, this);
                break;
        }
    }
    
    protected final void onDetach(Widget w)
    {
        switch (w.id)
        {
            case 70001:
                int leftItems = getContentTop();
                // With no slot left, neither chooser opens.
                if (leftItems <= 0)
                {
                    WidgetFactory.getInstance().createTextField("寄售物总数已到上限");
                    return;
                }
                String[] options1 = {"寄售", "查看", "丢弃"};
                // The bag chooser is capped at the remaining slots and shows the given text when
                // the player tries to go past them.
                WidgetFactory.getInstance().createChatPanelWithList(this,
                    ItemRegistry.getBagItems(),
                    ItemRegistry.initialLevel,
                    options1,
                    0,
                    null,
                    leftItems,
                    "可放入个数已到上限"
                );
                break;
            case 70006:
                int leftPets = getContentTop();
                if (leftPets <= 0)
                {
                    WidgetFactory.getInstance().createTextField("寄售物总数已到上限");
                    return;
                }
                String[] options2 = {"寄售", "查看"};
                WidgetFactory.getInstance().createListMenuFull(GameState.ownedCompanions, options2, 0, true, false, null);
                break;
        }
    }
    
}
