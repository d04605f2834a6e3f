/*
 * Shows items with a remaining count, received in events of kind 34, and requests details for the
 * one the user selects. Entries whose id is already held are skipped, so repeated packets do not
 * add duplicate rows. Each kept entry is appended to items and to itemList together, keeping the
 * two in step for acceptInput.
 */
package unnamed;

import java.util.Vector;

public final class ObtainableItemsPanel extends ContainerPanel
{
    private ScrollList itemList;

    /**
     * Holds Value[] entries in the same order as the itemList rows: value 0 is the id, 1 the name,
     * 2 a style value and 3 the remaining count.
     */
    private Vector items;

    public ObtainableItemsPanel()
    {
        this.items = new Vector();
    }

    protected final void onLoaded()
    {
        ScrollList header = (ScrollList)this.findItem(301003);
        this.itemList = (ScrollList)this.findItem(301002);
        this.itemList.addFlag(0x2 | 0x1);
        this.setTitle("\u53ef\u83b7\u5f97\u7684\u7269\u54c1");
        header.addLine("\u7269\u54c1\u5217\u8868");
        header.updateLastItem("\u5269\u4f59");
        return;
    }

    protected final void onDetach(Widget widget)
    {
        if(301002 == widget.id)
        {
            // A selection past the last item, as on an empty list, opens no menu.
            if(this.itemList.getSelected() >= this.items.size())
            {
                return;
            }
            WidgetFactory.getInstance().showOptions(new String[] {
                "\u67e5\u770b"
            }
            , this);
        }
    }

    public final boolean acceptInput(String option)
    {
        int selected;
        if((selected = this.itemList.getSelected()) >= this.items.size())
        {
            return true;
        }
        if(option.equals("\u67e5\u770b"))
        {
            Value[] entry = (Value[])this.items.elementAt(selected);
            // The detail request sends code 2 with the entry's id.
            PacketList.getInstance();PacketList.sendByteInt(1032, ((byte)2), entry[0].getValue());
        }

        return true;
    }

    public final void onEvent(PacketList packetList)
    {
        // Only kind 34 is handled; any other kind is ignored.
        switch(packetList.getByteAt(0))
        {
            case 34:
                {
                    int entrySize = 0;
                    byte count = packetList.getByteAt(1);
                    if(count > 0)
                    {
                       // Entries split the items after the first two evenly; 18 items with count 4
                       // give entrySize 4, so entries start at 2, 6, 10 and 14. A count of zero or
                       // less skips the loop.
                       entrySize = (packetList.items.size() - 2) / count;
                    }

                    int i = 0;
                    while(i < count)
                    {
                        Value[] entry = GameUtils.toSpriteArray(entrySize, 2 + i * entrySize, packetList);
                        int id = entry[0].getValue();
                        int j = 0;
                        int found;
                        // Linear search by id; found stays 0 only when no held entry matches.
                        while(true)
                        {
                            if(j >= this.items.size())
                            {
                                found = 0;
                                break;
                            }
                            else
                            {
                                if(id == ((Value[])this.items.elementAt(j))[0].getValue())
                                {
                                    found = 1;
                                    break;
                                }
                                ++j;
                            }
                        }
                        if(found == 0)
                        {
                            this.items.addElement(entry);
                            StringBuffer line;
                            (line = new StringBuffer(TextLayout.buildStyleTag(0, entry[2].getValue(), ItemData.getSubType(entry[0].getValue()), 0))).append(' ');
                            line.append(Equipment.prefixWithRank(entry[0].getValue(), entry[1].toString()));
                            this.itemList.addLine(line.toString());
                            // The right-hand text is value 3, shown under the header's second
                            // label.
                            this.itemList.updateLastItem(entry[3].toString());
                        }
                        ++i;
                    }

                    break;
                }
            default:
                break;
        }
    }
}
