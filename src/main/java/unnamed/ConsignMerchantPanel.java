/*
 * Top-level consignment merchant panel with two modes chosen by depth: 2809 lists item categories
 * and 2810 lists pet categories. setDepth requests the category list as subtype 3 or 22, and
 * onEvent fills the parallel arrays and the grid from the reply. onDetach opens an "all" listing
 * or a per-category listing. For an item category flagged as subdividable, it opens panel 44 and
 * requests that category's grades.
 */
package unnamed;

/**
 * 寄售商人面板，显示可选的寄售类别。
 */
public final class ConsignMerchantPanel extends ContainerPanel
{
    CellGrid categoryList;
    
    /**
     * Parallel arrays indexed by grid cell, replaced by every non-empty reply.
     */
    int[] typeIds;
    private String[] typeNames;
    private byte[] typeFlags;
    
    protected final void onLoaded()
    {
        setTitle("寄售商人");
        categoryList = (CellGrid)findItem(71002);
        categoryList.addFlag(1288);
    }
    
    public final void setDepth(int depth)
    {
        super.setDepth(depth);
        if (depth == 2809)
        {
            PacketList.sendByte(1138, (byte)3);
        }
        else if (depth == 2810)
        {
            PacketList.sendByte(1138, (byte)22);
        }
    }

    private static void openPetSellDialog(int typeId, String typeName)
    {
        ConsignItemDialog panel = (ConsignItemDialog)WidgetFactory.getInstance().getOrCreate(73);
        // Kind 23 makes sendConsignPacket send request mode 23.
        panel.setArgs((byte)23, 0, 0);
        panel.title2 = typeName;
        panel.setDepth(typeId);
    }
    
    private static void openItemSellDialog(int typeId, String typeName)
    {
        // Item listings use typeId times 10 as the category code, ending in digit 0; for example,
        // type 4 gives 40. Pet listings pass typeId unchanged.
        final int dim = typeId * 10;
        ConsignItemDialog panel = (ConsignItemDialog)WidgetFactory.getInstance().getOrCreate(73);
        panel.setArgs((byte)1, 0, 0);
        panel.title2 = typeName;
        panel.setDepth(dim);
    }

    protected final void onDetach(Widget w)
    {
        if (w.id == 71001)
        {
            if (2809 == depth)
            {
                openItemSellDialog(0, "所有物品");
            }
            else if (2810 == depth)
            {
                openPetSellDialog(0, "所有宠物");
            }
            return;
        }
        else if (w.id == 71002)
        {
            int idx;
            // A cursor at or past the number of loaded types does nothing.
            if ((idx = categoryList.getCursor()) >= typeIds.length)
            {
                return;
            }
            if (2809 == depth)
            {
                if (typeFlags[idx] == 1)        // 该类物品可以细分
                {
                    ContainerPanel panel = WidgetFactory.getInstance().getOrCreate(44);
                    panel.setTitle(typeNames[idx]);
                    // Sends subtype 13 with the type id cast to a byte; the reply fills panel 44.
                    PacketList.sendTwoBytes(1138, (byte)13, (byte)typeIds[idx]);
                }
                else
                {
                    openItemSellDialog(typeIds[idx], typeNames[idx]);
                }
            }
            else if (2810 == depth)
            {
                openPetSellDialog(typeIds[idx], typeNames[idx]);
            }
        }
    }
    
    public final void onEvent(PacketList pl)
    {
        if (getDepth() == 2810)
        {
            // The label text changes only in pet mode.
            findItem(71006).setText("选择宠物类型：");
        }

        int cnt;
        // A count of zero or less shows a notice and keeps the previous arrays and grid.
        if ((cnt = pl.getByteAt(1)) <= 0)
        {
            WidgetFactory.getInstance().createTextField("当前无此种类型物品寄售");
            return;
        }
        typeIds = new int[cnt];
        typeNames = new String[cnt];
        typeFlags = new byte[cnt];
        categoryList.setRowCount(cnt);

        switch (pl.getByteAt(0))
        {
            case 22:
                for (int i = 0; i < cnt; ++i)
                {
                    // Pet categories use 2 fields each, id and name, starting at index 2, so entry
                    // 1 starts at 4.
                    int off = (i << 1) + 2;
                    typeIds[i] = pl.getIntAt(off);
                    typeNames[i] = pl.getStringAt(off + 1);
                    ButtonWidget block = new ButtonWidget(typeNames[i], GameConfig.palette[9]);
                    categoryList.setCell(block, i);
                }
                break;
            case 3:
                for (int i = 0; i < cnt; ++i)
                {
                    // Item categories use 3 fields each, id, name and subdivide flag, so entry 1
                    // starts at 5.
                    int off = i * 3 + 2;
                    typeIds[i] = pl.getIntAt(off);
                    typeNames[i] = pl.getStringAt(off + 1);
                    typeFlags[i] = pl.getByteAt(off + 2);
                    ButtonWidget block = new ButtonWidget(typeNames[i], GameConfig.palette[9]);
                    categoryList.setCell(block, i);
                }
                break;
        }
    }
    
}
