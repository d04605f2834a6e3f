/*
 * Shows a grade filter for the consignment market, with one row for all grades and one row for
 * each grade that pairs a star marker with a grade name. A packet fills the count column of each
 * row and records the row's stock in stockCounts. Clicking a row that has stock opens dialog 73
 * with a category code built from the merchant panel's selected type and the row. onLoaded must
 * run before handleEvent or onDetach, because both read categoryList and stockCounts.
 */
package unnamed;

/**
 * 显示寄售物品的类别和数量。
 */
public final class ConsignCategoryPanel extends WidgetContainer
{
    private TileGrid categoryList;
    private short[] stockCounts;
    
    /**
     * 面板加载时初始化品质类别列表。
     */
    protected final void onLoaded()
    {
        byte flags = 2;
        
        addFlag((byte)flags);
        categoryList = (TileGrid)findItem(44001);
        categoryList.addFlags(260);
        categoryList.addItem(0, "*9全部品质");
        for (int i = 0; i < GameText.itemGrades.length && i < GameText.starMarkers.length; ++i)
        {
            // Grade i takes row i+1, because row 0 is the all-grades row, so its first cell is
            // (i+1) times the column count; with 2 columns, grade 0 starts at cell 2.
            int idx = (i + 1) * categoryList.columnCount();
            String name = new StringBuffer().append(GameText.starMarkers[i]).append(GameText.itemGrades[i]).toString();
            categoryList.addItem(idx, name);
        }
        // Sized after every row is added, so each row has one counter, and index 0 is the
        // all-grades row.
        stockCounts = new short[categoryList.rowCount()];
    }
    
    /**
     * 点击品质类别时打开对应的寄售物品列表。
     * @param w 处理事件的 Widget
     */
    protected final void onDetach(Widget w)
    {
        if (w.ownerId == 44001)
        {
            int cat;
            ConsignMerchant consignMerchant = (ConsignMerchant)ComponentFactory.getInstance().getExisting(71);
            int subcat = categoryList.cursorRow();
            // A row whose count is zero or was never filled shows a notice instead of opening an
            // empty list.
            if (stockCounts[subcat] <= 0)
            {
                ComponentFactory.getInstance().createTextField("当前无此种类型物品寄售");
                return;
            }
            // The code is the merchant's selected type id times 10 plus one digit: 9 for all
            // grades, otherwise row minus 1. For example, type 5 at row 3 gives 52.
            cat = consignMerchant.itemIds[consignMerchant.sellList.cursor()] * 10 + (subcat == 0 ? 9 : subcat - 1); 
            ConsignItemDialog panel = (ConsignItemDialog)ComponentFactory.getInstance().getOrCreate(73);
            StringBuffer buf = new StringBuffer();
            if (subcat > 0)
            {
                buf.append(new StringBuffer().append(GameText.starMarkers[subcat - 1]).append(GameText.itemGrades[subcat - 1]).toString());
                buf.append("*0");
            }
            buf.append(getTitle());
            panel.title2 = buf.toString();
            // setArgs must come before setLevel, because setLevel sends the request at once using
            // kind 1.
            panel.setArgs((byte)1, 0, 0);
            panel.setLevel(cat);
        }
    }
    
    /**
     * 根据数据包更新各品质的寄售数量。
     * @param pl 数据包
     */
    public final void handleEvent(PacketList pl)
    {
        for (int cat = 0, cnt = pl.getByteAt(1); cat < cnt; ++cat)
        {
            // The count goes in cell 1 of each row, and the numbers start at packet index 2, so
            // with 2 columns entry 1 fills cell 3 from number 3.
            int idx = cat * categoryList.columnCount() + 1;
            int count = pl.getNumberAt(cat + 2);
            String text = new StringBuffer().append("").append(count).append("个").toString();
            stockCounts[cat] = (short)count;
            categoryList.addItem(idx, text);
        }
    }
    
}
