/*
 * Lays out strings as a grid in a list widget and places it near the parent's focused widget, or
 * over the parent's centre when nothing else has focus, kept within the screen. A choice made by
 * click or by input goes to the parent's acceptInput. In multi-select mode the menu closes before
 * the choice is forwarded. In single-select mode it closes only when the parent accepts the
 * choice. The centered flag set by show decides whether onBack also clears the map's focus object.
 * show needs onLoaded to have assigned the list, and it does nothing when there is no parent.
 */
package unnamed;

/**
 * 弹出菜单
 * 用于显示上下文菜单，支持单选和多选模式
 */
public final class PopupMenu extends WidgetContainer
{
    /** 动作列表 */
    LinkedPicker list;
    
    /** 是否为多选模式 */
    private boolean multiSelect;
    
    /** 是否居中显示 */
    private boolean centered;

    /**
     * 初始化
     */
    protected final void onLoaded()
    {
        this.list = (LinkedPicker)this.findItem(28001);
        this.list.addFlags(8388608 | 0x20 | 0x2);
    }

    /**
     * 返回上一级
     */
    public final void onBack()
    {
        this.notifyClosed();
        if (this.centered)
        {
            // The menu was only centred when it had no focused widget to anchor to, so closing it
            // also drops the map's focus object.
            IsoMap.getInstance().setFocusObject((GameObject)null);
        }
        
        if (this.parent != null)
        {
            // Closing changes what the parent shows, so it lays itself out again.
            this.parent.onResize();
        }
    }

    /**
     * 选中菜单项时处理
     * @param widget 被点击的控件
     */
    protected final void onDetach(Widget widget)
{
        if (this.multiSelect)
        {
            this.notifyClosed();
        }
        
        // With no parent the selection goes nowhere. In single-select mode a refused selection
        // keeps the menu open.
        if (this.parent != null && this.parent.acceptInput(this.list.getSelectedItem()) && !this.multiSelect)
        {
            this.notifyClosed();
        }
    }

    /**
     * 接收输入
     * @param s 输入字符串
     * @return true表示处理成功
     */
    public final boolean acceptInput(String s)
    {
        if (this.multiSelect)
        {
            this.notifyClosed();
        }
        
        // The result defaults to accepted when there is no parent to ask.
        boolean acceptInput = true;
        if (this.parent != null)
        {
            acceptInput = this.parent.acceptInput(s);
            if (!this.multiSelect && acceptInput)
            {
                this.notifyClosed();
            }
        }
        
        return acceptInput;
    }

    public final void center()
    {
    }

    /**
     * 显示弹出菜单（核心方法）
     * @param items 菜单项字符串数组
     * @param itemsPerRow 列数
     * @param multiSelect 是否多选
     * @param alignLeft 是否左对齐
     * @param itemIds 菜单项ID数组
     * @param fontColors 字体颜色数组
     */
    public final void show(String[] items, int itemsPerRow, boolean multiSelect, boolean alignLeft, byte[] itemIds, int[] fontColors)
    {
        if (this.parent == null)
        {
            return;
        }
        
        this.multiSelect = multiSelect;
        if (alignLeft)
        {
            this.addFlag((byte)1);
        }
        else
        {
            this.addFlag((byte)8);
        }
        
        // This is ceiling division, so itemsPerRow must be positive. For example, 7 items at 3 per
        // row give 2 rows, plus 1 for the remainder, making 3.
        int rows = items.length / itemsPerRow;
        if (items.length % itemsPerRow > 0)
        {
            ++rows;
        }
        
        int maxWidth = 0;
        for (int i = 0; i < items.length; ++i)
        {
            // Each column is as wide as the widest string plus 20 px of padding: string widths 40
            // and 55 give 75.
            if (maxWidth - 20 < Config.smallFont.stringWidth(items[i]))
            {
                maxWidth = Config.smallFont.stringWidth(items[i]) + 20;
            }
        }
        
        this.list.reset();
        this.list.width = itemsPerRow * maxWidth;
        // Rows are at least 21 px tall, even when the font is shorter.
        final int cellHeight = Math.max(21, Config.smallFont.getHeight());
        this.list.height = rows * cellHeight;
        this.list.setCellSize(maxWidth, cellHeight);
        this.list.setItems(items);
        this.list.setItemColors(fontColors);
        // Given ids become the markers. Without them, generated markers are used, and one
        // attachWidget call is made per item with index + 10.
        if (itemIds != null)
        {
            this.list.setMarkers(itemIds);
        }
        else
        {
            this.list.fillMarkers();
            int itemCount = this.list.getItemCount();
            for (int index = 0; index < itemCount; ++index)
            {
                this.attachWidget(index + 10, 28001);
            }
        }

        int centerX;
        int centerY;
        Widget focused = this.parent.focused;
        // The menu is anchored at the focused widget's centre, unless the focused widget is this
        // menu itself.
        if (focused != null && focused != this)
        {
            this.centered = false;
            centerX = focused.getCenterX();
            centerY = focused.getCenterY();
        }
        else
        {
            this.centered = true;
            centerX = this.parent.posX + (this.parent.width - this.list.width) / 2;
            centerY = this.parent.posY + (this.parent.height - this.list.height) / 2;
        }
        
        // On right overflow the menu flips to the left of the anchor. With a screen width of 240,
        // a list width of 100 and x 180, x becomes 80. If flipping goes negative, the menu is
        // centred on the screen instead.
        if (centerX + this.list.width > MainCanvas.screenWidth)
        {
            centerX -= this.list.width;
            if (centerX < 0)
            { 
                centerX = MainCanvas.screenWidth / 2 - this.list.width / 2;
            }
        }
        
        // The bottom limit is 23 px above the screen bottom, and the menu moves up by exactly its
        // overflow. With a screen height of 320 (limit 297), height 63 and y 260, the overflow is
        // 26, so y becomes 234.
        if (centerY + this.list.height > MainCanvas.screenHeight - 23)
        {
            centerY -= centerY + this.list.height - (MainCanvas.screenHeight - 23);
            if (centerY < 0)
            {
                centerY = (MainCanvas.screenHeight >> 1) - (this.list.height >> 1);
            }
        }
        
        this.list.setPosition(centerX, centerY);
        // The container adds a 5 px margin on every side of the list, so its size is the list size
        // plus 10.
        this.setPosition(centerX - 5, centerY - 5);
        this.width = this.list.width + 10;
        this.setHeight(this.list.height + 10);
    }
}
