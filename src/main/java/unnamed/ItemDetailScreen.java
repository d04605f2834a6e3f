/*
 * Shows a paged list of entries fetched from the server, with two modes chosen by level: level 1
 * uses packet family 1079 and level 2 uses 1068. setLevel and onRemove request pages through
 * refresh3, and handleEvent merges each reply into details and appends a label line to infoBox, so
 * both grow in step. Choosing the "详情内容" option on a selected line sends that entry's id, and the
 * detail replies are shown in a text panel through showDetail.
 */
package unnamed;

import java.util.Vector;

public final class ItemDetailScreen extends WidgetContainer
{
    private Selector infoBox;
    private Scroller scroll;

    private Vector details;
    private String[] partnerInfo;

    public ItemDetailScreen()
    {
        details = new Vector();
    }

    protected final void onLoaded()
    {
         infoBox = (Selector)findItem(301002);
        infoBox.addFlags(2);
        scroll = infoBox.getScroll();
    }
    
    public final void setLevel(int i)
    {
        super.setLevel(i);
        // The page request goes out first, then the level-specific header request; for any level
        // other than 1 or 2 only the connect wait inside refresh3 starts.
        refresh3();
        if(1 == i)
        {
            PacketList.sendByte(1079, (byte)1);
            return;
        } 
        if(2 == i)
        {
            PacketList.sendByte(1068, (byte)11);
            return;
        }
    }

    protected final void onDetach(Widget widget)
    {
        if(infoBox == widget)
        {
            ComponentFactory.getInstance().showMessage(new String[]{"详情内容"}, this);
        }
    }
    
    public final boolean acceptInput(String s)
    {
        int index;
        // The selected line index is used straight as a details index, because lines are appended
        // to infoBox only together with a new details entry; a selection past the loaded entries
        // does nothing.
        if((index = infoBox.getSelected()) < details.size()) {
            EntryList entry = (EntryList)details.elementAt(index);
            if(s.equals("详情内容")) {
                if(1 == getDepth()) {
                    PacketList.sendByteInt(1079, (byte)2, entry.valueAt(0));
                } else if(2 == getDepth()) {
                    PacketList.sendByteInt(1068, (byte)12, entry.valueAt(0));
                }
            }
        }
        return(true);
    }

    public final void handleEvent(PacketList msg)
    {
        switch(msg.getByteAt(0))
        {
        case 0:
        case 10: {
            // Reply layout: slot 1 is the total entry count and slot 2 the count in this page;
            // entries follow from slot 3.
            int total = msg.getNumberAt(1);
            int count = msg.getNumberAt(2);
            if(count == total)
            {
                infoBox.addFlags(8);
            }
            int stride = 0;
            if(count > 0)
            {
                // Entries share the remaining slots equally, by integer division: with 11 items
                // and count 2, the stride is (11 - 3) / 2 = 4, so the entries start at slots 3 and
                // 7.
                stride = ((msg.items.size() - 3) / count);
            }
            for(int i1 = 0; i1 < count; i1++)
            {
                EntryList entry = msg.getRange(stride, 3 + (i1 * stride));
                int id = entry.valueAt(0);
                int size = details.size();
                boolean found = false;
                // Entries are matched on their first value, so a page that arrives twice adds no
                // duplicate lines.
                for(int i2 = 0; i2 < size; i2++)
                {
                    if(id == ((EntryList)details.elementAt(i2)).valueAt(0))
                    {
                        found = true;
                        break;
                    }
                }
                if(!found)
                {
                    details.addElement(entry);
                    infoBox.appendLine(entry.labelAt(1));
                }
            }
            scroll.limit=(short)total;
            return;
        }

        case 1:
        case 11:
        {
            setTitle(msg.getStringAt(1));
            Selector mq = (Selector)findItem(301003);
            mq.reset();
            mq.appendLine(msg.getStringAt(2));
            return;
        }
        
        case 2:
        {
            // Reply 2 fills slots 0 to 2 and reply 3 fills slot 3 and shows all four, so 2 must
            // come first; a 3 on its own shows whatever an earlier 2 left, or nulls on first use.
            if(partnerInfo==null)
            {
                partnerInfo=new String[4];
            }
            partnerInfo[0] = msg.getStringAt(1);
            partnerInfo[1] = msg.getStringAt(2);
            partnerInfo[2] = msg.getStringAt(3);
            MainCanvas.startConnectWait(true, false);
            return;
        }
        
        case 3:
        {
            if(partnerInfo==null)
            {
                partnerInfo=new String[4];
            }
            partnerInfo[3] = msg.getStringAt(1);
            showDetail(partnerInfo);
            return;
        }
        
        case 12:
        {
            showDetail(new String[]{msg.getStringAt(1)});
            return;
        }
        }
    }

    private static void showDetail(String[] ss)
    {
        TextPanel box = (TextPanel)ComponentFactory.getInstance().getOrCreate(9);
        if(box != null)
        {
            box.setTitle("详情内容");
            box.setTextLines(ss);
        }
    }

    protected final void onRemove(Widget widget)
    {
        // When the scroller reaches the number of loaded entries, the next page is requested.
        if(infoBox == widget && scroll.containsIndex(details.size()))
        {
            refresh3();
        }
    }

    private void refresh3()
    {
        if(getDepth() == 1)
        {
            // Page count and page size are narrowed to a byte each, so only values from 0 to 127
            // pass unchanged.
            PacketList.sendThreeBytes(1079, (byte)0, (byte)scroll.getPageCount(), (byte)scroll.pageSize);
        }
        else if(getDepth() == 2)
        {
            PacketList.sendThreeBytes(1068, (byte)10, (byte)scroll.getPageCount(), (byte)scroll.pageSize);
        }
        MainCanvas.startConnectWait(true, false);
    }
}
