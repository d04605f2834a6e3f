/*
 * Shows a list of categories for this panel, fetched from the server with message 1067 and cached
 * in GameState.battleState under the key ownerId*10000 plus depth. setLevel either reuses a cached
 * Vector and fills the grid at once, or sends two requests and waits for handleEvent to parse the
 * reply, fill the grid and store the records in the cache. Tapping a grid cell sends a request
 * that carries the first value of the selected record. setLevel disables the windows with ids from
 * 340 up to this one's id, and onBack re-enables the parent and the window just below. onLoaded
 * must run first, because it captures the grid and its starting height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CategoryScreen extends WidgetContainer {
    private TileGrid categoryList;
    private Vector items = new Vector();
    private int itemOffset;
    private int gridHeight;
    private int scrollRange;
    private Sprite headerSprite = new Sprite(5580004);
    private String categoryName;

    /**
     * Records the grid's height at load time as gridHeight, and scrollRange as the panel height
     * minus that height. Both feed the frame size in paint. itemOffset is the grid's vertical
     * offset inside the panel, and the clip and background rectangles use it.
     */
    protected final void onLoaded() {
        addFlag((byte) 2);
        this.categoryList = (TileGrid) findItem(340001);
        this.categoryList.addFlags(29952);
        this.gridHeight = this.categoryList.height;
        this.scrollRange = this.height - this.gridHeight;
        this.itemOffset = ((Widget) this.categoryList).posY - ((Widget) this).posY;
        initHelpButton();
    }

    /**
     * Caps the frame at the load-time grid height, so a grid that grows in fillItems does not
     * enlarge the frame. For example, a grid loaded at 80 that grows to 120 gives 80.
     */
    private int getFrameHeight() {
        return Math.min(this.categoryList.height, this.gridHeight);
    }

    public final void setLevel(int i) {
        super.setLevel(i);
        // Cache key example: ownerId 341 at depth 2 gives 3410002.
        int i2 = (this.ownerId * 10000) + getDepth();
        if (GameState.battleState != null && GameState.battleState.containsKey(i2)) {
            // With cached records, only the byte-2 request goes out, and its reply (case 2) sets
            // categoryName alone.
            PacketList.sendByteTwoInts(1067, (byte) 2, this.ownerId, i);
            // The cached Vector itself becomes this.items; a later reply in handleEvent builds a
            // new Vector instead of changing the cached entry.
            this.items = (Vector) GameState.battleState.get(i2);
            fillItems();
        } else {
            // With no cache, asks for both the list (0) and the name (2) and shows the connect
            // wait. The grid is filled when the case-0 reply arrives.
            PacketList.sendByteTwoInts(1067, (byte) 0, this.ownerId, i);
            PacketList.sendByteTwoInts(1067, (byte) 2, this.ownerId, i);
            MainCanvas.startConnectWait(true, false);
        }
        // Disables windows with ids from 340 up to, but not including, this one. For example,
        // ownerId 342 disables 340 and 341.
        for (int i9 = 340; i9 < this.ownerId; i9++) {
            Widget widgetById = ComponentFactory.getInstance().getExisting(i9);
            if (widgetById != null) {
                widgetById.setEnabled(false);
            }
        }
    }

    public final void onBack() {
        if (super.parent != null) {
            super.parent.setEnabled(true);
        }
        // Only the window with the next lower id is re-enabled here.
        if (this.ownerId > 340) {
            Widget widgetById = ComponentFactory.getInstance().getExisting(this.ownerId - 1);
            if (widgetById != null) {
                widgetById.setEnabled(true);
            }
        }
        notifyClosed();
    }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 340001:
                int cursor = this.categoryList.cursor();
                // A cursor past the record count, such as on an empty list before any reply,
                // returns without sending anything.
                if (cursor >= this.items.size()) {
                    return;
                }
                Value[] argArr = (Value[]) this.items.elementAt(cursor);
                // Subcommand 1 carries the panel id and field 0 of the chosen record.
                PacketList.sendByteTwoInts(1067, (byte) 1, this.ownerId, argArr[0].getValue());
                MainCanvas.startConnectWait(true, false);
                return;
            default:
                return;
        }
    }

    private void fillItems() {
        int size = this.items.size();
        // An empty Vector leaves the grid untouched, so any earlier content stays on screen.
        if (size <= 0) {
            return;
        }
        this.categoryList.clearAll();
        // Lays the records out as one column per record, with the label taken from field 1 of
        // each.
        this.categoryList.setColumns(size);
        for (int i = 0; i < size; i++) {
            Value[] argArr = (Value[]) this.items.elementAt(i);
            this.categoryList.setItem(new ListItem(argArr[1].toString(), GameConfig.palette[9]), i);
        }
        if (this.categoryList.height < this.gridHeight) {
            // center the shorter grid horizontally within the panel
            this.categoryList.posX = (short) (((Widget) this).posX + ((this.width - this.categoryList.width) / 2));
        }
    }

    @Override
    public final void handleEvent(PacketList netMessage) {
        switch (netMessage.getByteAt(0)) {
            case 0:
                this.categoryName = netMessage.getStringAt(2);
                // Field 3 is the record count. A count of zero or less shows a chat notice and
                // keeps the previous items.
                byte byteAt2 = netMessage.getByteAt(3);
                if (byteAt2 <= 0) {
                    ComponentFactory.getInstance().showChat("当前无此分类");
                    return;
                }
                // The values after the first four are split evenly into records. For example, 16
                // values and a count of 3 give (16-4)/3 = 4 fields per record, starting at 4, 8
                // and 12.
                int size = (netMessage.items.size() - 4) / byteAt2;
                this.items = new Vector();
                for (int i1 = 0; i1 < byteAt2; i1++) {
                    this.items.addElement(GameUtils.sliceValues(size, 4 + (i1 * size), netMessage));
                }
                fillItems();
                // The cache is created lazily on the first reply.
                if (GameState.battleState == null) {
                    GameState.battleState = new KeyValueIterator();
                }
                // The key uses the reply's field 1 in place of this.ownerId, so setDepth finds it only
                // when the two agree.
                GameState.battleState.put((netMessage.getIntAt(1) * 10000) + getDepth(), this.items);
                return;
            case 2:
                this.categoryName = netMessage.getStringAt(2);
                return;
            default:
                return;
        }
    }

    @Override
    public final void paint(Graphics graphics, int i, int i2) {
        GameUi.getInstance();
        // The frame height is the panel height minus the load-time grid height, plus the capped
        // grid height, plus 15.
        GameUi.drawFrame(graphics, ((Widget) this).posX, ((Widget) this).posY, this.width, (this.scrollRange + getFrameHeight()) + 15);
        this.headerSprite.paint(graphics, ((Widget) this).posX + 5, ((Widget) this).posY + 5);
        super.paint(graphics, i, i2);
        Graphics graphics2 = graphics;
        CategoryScreen categoryScreen = this;
        if (categoryScreen.categoryName != null) {
            // Centres the name in a 60-by-20 box that starts 58 px right of and 10 px below the
            // panel corner. Anchor 20 is Graphics.TOP|LEFT.
            graphics2.drawString(categoryScreen.categoryName, ((Widget) categoryScreen).posX + 50 + ((60 - Config.smallFont.stringWidth(categoryScreen.categoryName)) / 2) + 3 + 5, ((Widget) categoryScreen).posY + 5 + 5 + ((20 - Config.smallFont.getHeight()) / 2), 20);
        }
    }

    @Override
    public final void paintItems(Graphics graphics, int i, int i2) {
        // The clip is the background rectangle from paintBackground (grid x-5, y-5, width+10,
        // height+10) shrunk by 3 px on each side, so items stay inside its border.
        ClipStack.pushClip(graphics, (this.categoryList.posX - 5) + 3, (((Widget) this).posY + this.itemOffset) - 5 + 3, (this.categoryList.width + 10) - 6, (getFrameHeight() + 10) - 6);
        super.paintItems(graphics, i, i2);
        ClipStack.popClip(graphics);
    }

    protected final void paintBackground(Graphics graphics) {
        ImageLoader.drawNineSlice(graphics, ImageLoader.getImage(5580013), ImageLoader.getImage(5580014), this.categoryList.posX - 5, (((Widget) this).posY + this.itemOffset) - 5, this.categoryList.width + 10, getFrameHeight() + 10);
    }

    /**
     * Left empty so that no command buttons are drawn for this panel.
     */
    protected final void paintButtons(Graphics graphics) {
    }

    @Override
    public final boolean handleBackTouch(int i, int i2) {
        // Runs onBack only when the superclass reports that a back command was pressed.
        boolean pressCommandAt = super.handleBackTouch(i, i2);
        if (pressCommandAt) {
            onBack();
        }
        return pressCommandAt;
    }
}
