/*
 * A widget that lays out child widgets in a grid of column widths and row heights read from a
 * DataReader, with cells numbered row by row so that index = row * columns + column. The cursor
 * lives in state[0] and the cell count in state[1]. Digit-style keys, arrow keys and pointer taps
 * move the cursor, and notifyEvent(1) reports a changed selection. paint draws, in order, the
 * focus background, grid lines or tiled rows, cell markers, the children centred in their cells,
 * number badges, the focus corners and the hover panel. Flag 1024 makes empty cells unselectable,
 * and flag 2048 limits selection to focusable children carrying flag 262144.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// grid of widgets with selection state
public final class TileGrid extends Widget {
    /**
     * state[0] is the cursor index and state[1] the number of cells, columns × rows.
     */
    private int[] state;
    /**
     * One byte per cell; any positive value is drawn as a number at the cell's bottom right
     * corner.
     */
    private byte[] itemFlags;
    private Widget[] items;
    private int[] colWidths; // column widths
    private int[] rowHeights; // row heights

    static {
        // constructed only for its side effects
        new Sprite(190000);
    }

    private AnimatedSprite focusFrame;
    private Sprite indexStyle;
    private Scroller scroller;
    private Sprite cellStyle = new Sprite(222828, 0);
    private Sprite hintStyle;
    private Sprite overlayStyle;

    /**
     * Reads, in this order: a column count followed by that many unsigned widths, a row count
     * followed by that many heights, then a count of bytes that are skipped. Width and height
     * become the sums of the widths and heights.
     */
    public TileGrid(int flags, DataReader source) {
        super(10, 10);
        state = new int[3];
        load(flags, source);
        int i;
        // The counts are read as signed bytes, so they must lie in 0..127 for the arrays to be
        // created.
        int[] cols = new int[i = (byte) source.read()];
        int len1 = 0;
        for (i = 0; i < cols.length; i++) {
            cols[i] = GameUtils.toUnsigned((byte) source.read());
            len1 += cols[i];
        }
        int[] rows = new int[i = (byte) source.read()];
        int len2 = 0;
        for (i = 0; i < rows.length; i++) {
            rows[i] = GameUtils.toUnsigned((byte) source.read());
            len2 += rows[i];
        }
        final int[] dimensions = new int[2];
        dimensions[0] = len1;
        dimensions[1] = len2;
        colWidths = cols;
        rowHeights = rows;

            if (null == dimensions) {
                width = 0;
                for (i = 0; i < colWidths.length; i++)
                    width += colWidths[i];
                height = 0;
                for (i = 0; i < rowHeights.length; i++)
                    height += rowHeights[i];
            } else {
                width = dimensions[0];
                height = dimensions[1];
            }
        state[1] = colWidths.length * rowHeights.length;
        this.allocate(state[1]);
        int numValues = (byte) source.read();
        for (i = 0; i < numValues; i++) {
            // skipped, the values are not used
            source.read();
        }
        // The scroller's page size is the whole cell count, stored in a byte.
        if (hasFlag(262144)) {
            scroller = new Scroller(state[1]);
        }
    }

    public final byte getType() {
        return 12;
    }

    public final void clearAll() {
        int len = items.length;
        for (int i = 0; i < len; i++) {
            items[i] = null;
            setItemFlag(i, 0);
        }
        if (null != scroller) {
            scroller.reset();
        }
    }

    public final boolean onKeyPress(int key) {
        // Maps keys 7..18 to cells: 7 gives 9, 9 gives 10, 8 gives 11, and the rest give key - 10,
        // so 12 selects cell 2.
        if ((key >= '\007') && (key <= '\022')) {
            int index;
            if ('\007' == key) index = '\t';
            else if ('\t' == key) index = '\n';
            else if ('\b' == key) index = '\013';
            else index = key - '\n';
            // Rejects indexes past the cell count, and, under flag 1024, empty cells.
            if (index >= this.state[1]) return false;
            if ((this.hasFlag(1024)) && (this.items[index] == null)) {
                return false;
            }
            // The event fires only on a real change, but notifyChanged runs for every accepted
            // key.
            boolean notify = this.state[0] != index;
            if (notify) {
                this.state[0] = index;
                this.notifyEvent((byte) 1);
            }
            super.notifyChanged();
            return true;
        }
        return false;
    }

    /**
     * Width of the column holding the index; with 3 columns, index 7 lies in column 1 and row 2.
     */
    private int columnSpan(int index) {
        return this.colWidths[index % this.colWidths.length];
    }

    private int rowSpan(int index) {
        return this.rowHeights[index / this.colWidths.length];
    }

    public final void setItemFlag(int index, int value) {
        if (index < this.itemFlags.length) {
            this.itemFlags[index] = (byte) value;
        }
    }

    /**
     * Replaces both arrays, so every child and badge is lost.
     */
    private void allocate(int count) {
        this.items = null;
        this.items = new Widget[count];
        this.itemFlags = new byte[count];
    }

    /**
     * Indexes past the grid are ignored; placing a child clears its badge.
     */
    public final void setItem(Widget item, int index) {
        if (index >= this.itemFlags.length) return;
        this.items[index] = item;
        this.itemFlags[index] = 0;
    }

    /**
     * The new Selector is sized to fill its cell exactly.
     */
    public final Selector addItem(int index, String text) {
        Selector item;
        (item = new Selector(this.columnSpan(index), this.rowSpan(index))).setText(text);
        this.setItem(item, index);
        return item;
    }

    public final Widget currentItem() {
        return this.items[this.state[0]];
    }

    public final Widget itemAt(int index) {
        return this.items[index];
    }

    /**
     * The argument acts as a cell count, rounded up to whole rows of the current column count:
     * with 3 columns, 7 becomes 10, giving 3 rows and 9 cells. Each row takes the first row's
     * height, and all children are cleared.
     */
    public final void setColumns(int newColumns) {
        int currentColumns = this.colWidths.length;
        int value = this.rowHeights[0];
        if (newColumns % currentColumns > 0) newColumns += currentColumns;
        int[] rows;
        int numRows = (rows = new int[newColumns / currentColumns]).length;
        this.height = numRows * value;
        for (int i = 0; i < numRows; i++) rows[i] = value;
        this.rowHeights = rows;
        this.state[1] = numRows * currentColumns;
        this.allocate(this.state[1]);
    }

    public final void notifyChanged() {
        super.notifyChanged();
    }

    public final void handleCommand(int cmd) {
        if (Config.keyCodes[6] == cmd) {
            super.notifyChanged();
        } else if (Config.keyCodes[1] == cmd) {
            super.notifyChanged();
        }
    }

    /**
     * Tests cells in index order, and the first cell containing the point decides the result. The
     * cursor moves even when the grid is unfocused, but the event fires only when it is focused
     * and the cell changed.
     */
    private boolean pickAt(int x, int y) {
        boolean changed = false;
        for (int i = 0; i < state[1]; i++) {
            int col = i % colWidths.length;
            int row = i / colWidths.length;
            int cy = cellY(i, false);
            int cx = cellX(i, false);
            if (GameUtils.isInside(x, y, cx, cx + colWidths[col], cy, cy + rowHeights[row])) {
                if (hasFlag(1024) && items[i] == null) {
                    return false;
                }
                // Under flag 2048 a tap only selects a child that is focusable and carries flag
                // 262144.
                if (hasFlag(2048)) {
                    if (items[i] == null) return false;
                    if (!items[i].hasFlag(262144)) return false;
                    if(!items[i].isFocusable()) return false;
                }
                boolean focused = isFocused();
                if (focused && (i != state[0])) changed = true;
                state[0] = i;
                if (changed) notifyEvent((byte) 1);
                return true;
            }
        }
        return false;
    }

    public final boolean onPointerRelease(int x, int y) {
        // A release must first pass the base widget's check, while a press selects straight away.
        if (!super.onPointerRelease(x, y)) {
            return false;
        }
        return pickAt(x, y);
    }

    public final boolean onPointerPress(int x, int y) {
        return pickAt(x, y);
    }

    /**
     * tx and ty are the pointer position, and tx == -1 turns off the hover panel at the end. Flag
     * 4 highlights the whole focused row, flag 8 the focused cell, and flag 8192 draws a capped
     * strip across it.
     */
    public final void paint(Graphics g, int tx, int ty) {
        int i;
        // Nothing is drawn when the grid lies off screen.
        if (Widget.isOffscreen(super.posY, height)) return;
        if (isFocused()) {
            if (hasFlag(4)) {
                GameUtils.drawBevelPanel(g, super.posX, cellY(state[0], false), width, rowHeights[state[0] / colWidths.length], GameConfig.gridColor, 0xffffff, 0xffffff);
            } else if (hasFlag(8)) {
                GameUtils.drawBevelPanel(g, cellX(state[0], false), cellY(state[0], false), colWidths[state[0] % colWidths.length], rowHeights[state[0] / colWidths.length], GameConfig.gridColor, 0xffffff, 0xffffff);
            } else if (hasFlag(8192)) {
                if (overlayStyle == null) {
                    overlayStyle = new Sprite(6221427, 1);
                }
                if (hintStyle == null) {
                    hintStyle = new Sprite(6221027, 1);
                }
                int x = cellX(state[0], false);
                // Centres the strip vertically in the focused row.
                int cy = cellY(state[0], false) + (rowSpan(state[0]) - hintStyle.getHeight()) / 2;
                overlayStyle.paintFrame(g, x, cy, 0, 0);
                // The middle part spans the cell width less both end caps, so the right cap ends
                // flush with the cell edge.
                hintStyle.drawCell(x + overlayStyle.getWidth(), cy,
                        columnSpan(state[0]) - (overlayStyle.getWidth() << 1), 0, 0, g);
                overlayStyle.paintFrame(g, x + columnSpan(state[0]) - overlayStyle.getWidth(), cy, 0, 2);
            }
        }
        if (hasFlag(64)) {
            g.setColor(GameConfig.gridColor);
            int x0 = posX;
            int y0 = posY;
            g.drawLine(x0, y0, x0 + width, y0);
            g.drawLine(x0, y0, x0, y0 + height);
            for (i = 0; i < rowHeights.length; i++) {
                // Draws each row's bottom line, moving y0 down one row each time.
                g.drawLine(x0, y0 + rowHeights[i], x0 + width, y0 + rowHeights[i]);
                y0 += rowHeights[i];
            }
            x0 = posX;
            y0 = posY;
            for (i = 0; i < colWidths.length; i++) {
                g.drawLine(x0 + colWidths[i], y0, x0 + colWidths[i], y0 + height);
                x0 += colWidths[i];
            }
        } else if (hasFlag(16384)) {
            ImageSprite bmp2 = ImageLoader.getImage(3620000);
            ImageSprite bmp1 = ImageLoader.getImage(3610000);
            if (null != bmp2 && null != bmp1) {
                // Every row band is placed at the first row's height times its row number, so the
                // bands line up only when all rows share that height.
                int cellHeight = rowHeight(0);
                byte row = 0;
                while (row < rowHeights.length) {
                    ImageLoader.drawTiled(g, bmp1, bmp2, super.posX, super.posY + row * cellHeight, width, cellHeight - 1);
                    ++row;
                }
            }
        }
        // Unless flag 256 is set, a marker is centred on each cell, limited to filled cells under
        // flag 1024.
        if ((this.flags & 256) == 0) {
            g.setColor(GameConfig.cellColor);

            int y;
            int x;
            for (i = 0; i < this.rowHeights.length; i++) {
                y = this.cellY(i * this.colWidths.length, true) - (cellStyle.getHeight() >> 1);
                for (int j = 0; j < this.colWidths.length; j++) {
                    x = this.cellX(j, true) - (cellStyle.getWidth() >> 1);
                    int n = i * this.colWidths.length + j;
                    if (!this.hasFlag(1024) || this.items[n] != null)
                        cellStyle.paint(g, x, y);
                }
            }
            if (this.hasFlag(32)) {
                if (indexStyle == null)
                    indexStyle = new Sprite(6201012, 0);
                for (i = 0; i < this.rowHeights.length; i++) {
                    y = this.cellY(i * this.colWidths.length, true) - (indexStyle.getHeight() >> 1);
                    for (int j = 0; j < this.colWidths.length; j++) {
                        // The index sprite shows frame n, the cell index, drawn one sprite width
                        // in from the cell's left edge.
                        x = this.cellX(j, false) + indexStyle.getWidth();
                        int n = i * this.colWidths.length + j;
                        if (!this.hasFlag(1024) || this.items[n] != null) {
                            indexStyle.paintFrame(g, x, y, n, 0);
                        }
                    }
                }
            }
        }
        int pointerX = tx;
        int pointerY = ty;
        if (items != null) {
            int count = items.length;
            int col = colWidths.length;
            // Never paints past the cell count, even if the child array is longer.
            if (count > state[1]) {
                count = state[1];
            }
            for (int currentY = 0; currentY < count; currentY++) {
                int col1 = (int)(currentY % col);
                int row1 = (int)(currentY / col);
                Widget widget = items[currentY];
                int cy = cellY(currentY, false);
                int cx = cellX(currentY, false);
                int borderX = cx - 5;
                int borderY = cy;
                if (widget != null) {
                    // Unless flag 128 is set, a smaller child is centred in its cell: a 30-pixel
                    // child in a 40-pixel column shifts (40 - 30) >> 1 = 5 pixels, since the shift
                    // applies after the subtraction.
                    if (!hasFlag(128)) {
                        if (widget.width < colWidths[col1]) {
                            cx += colWidths[col1] - widget.width >> 1;
                        }
                        if (widget.height < rowHeights[row1]) {
                            cy += rowHeights[row1] - widget.height >> 1;
                        }
                    }
                    // Child positions are written here on every paint, so they reflect the layout
                    // only after a paint.
                    widget.posX = (short) (cx);
                    widget.posY = (short) (cy);
                    // Cells go down the screen, so the first child below it ends the loop, while
                    // children above it are positioned but not drawn.
                    if (cy > MainCanvas.screenHeight) {
                        break;
                    }
                    if (cy + widget.height < 0) {
                        continue;
                    }
                    widget.paint(g, pointerX, pointerY);
                }
                // The badge sits 5 pixels left of the cell's bottom right corner, or 10 pixels for
                // values of 10 and above.
                if (itemFlags[currentY] > 0) {
                    if (itemFlags[currentY] >= 10) {
                        borderX -= 5;
                    }
                    GameUtils.drawNumber(g, borderX + colWidths[col1],
                            borderY + rowHeights[row1], itemFlags[currentY]);
                }
            }
        }
        // The corner frame is used only when flags 4, 8 and 4096 are all clear, and it falls back
        // to fontSet when no frame was set.
        if ((flags & 4) == 0 && (flags & 8) == 0 && (flags & 4096) == 0) {
            if (this.state[0] >= 0 && this.isFocused()) {
                int col = this.state[0] % this.colWidths.length;
                int row = this.state[0] / this.colWidths.length;
                int cy = this.cellY(this.state[0], false);
                int cx = this.cellX(this.state[0], false);
                if (this.focusFrame == null) {
                    this.focusFrame = fontSet;
                }
                this.focusFrame.paintCorners(g, cx - 2, cy - 2, this.colWidths[col] + 4, this.rowHeights[row] + 4);
            }
        }
        // Under flag 4 whole rows are tested; under flag 2048 the panel appears only over
        // focusable children; otherwise over any cell. The first hit ends the search.
        if (-1 != tx && hasFlag(262144)) {
            if (hasFlag(4)) {
                for (int currentY = 0; currentY < state[1]; currentY += colWidths.length) {
                    int cy = cellY(currentY, false);
                    int row = currentY / colWidths.length;
                    if (GameUtils.isInside(tx, ty, posX, getRightEdge(), cy, cy + rowHeights[row])) {
                        ImageLoader.drawPanel(g, posX, cy, width, rowHeights[row]);
                        return;
                    }
                }
            } else {
                if (hasFlag(2048)) {
                    for (int currentY = 0; currentY < state[1]; currentY += 1) {
                        Widget widget = items[currentY];
                        int col = (int)(currentY % colWidths.length);
                        int row = (int)(currentY / colWidths.length);
                        int cx = cellX(currentY, false);
                        int cy = cellY(currentY, false);
                        if (GameUtils.isInside(tx, ty, cx, cx + colWidths[col], cy, cy + rowHeights[row])) {
                            if (widget != null && widget.isFocusable()) {
                                ImageLoader.drawPanel(g, cx, cy, colWidths[col], rowHeights[row]);
                            }
                            break;
                        }
                    }
                } else {
                    for (i = 0; i < this.state[1]; i++) {
                        int col = i % colWidths.length;
                        int row = i / colWidths.length;
                        int cx = this.cellX(i, false);
                        int cy = this.cellY(i, false);
                        if (GameUtils.isInside(tx, ty, cx, cx + colWidths[col], cy, cy + rowHeights[row])) {
                            ImageLoader.drawPanel(g, cx, cy, colWidths[col], rowHeights[row]);
                            return;
                        }
                    }
                }
            }
        }
    }

    public final void setFocusFrame(AnimatedSprite fontSet) {
        focusFrame = fontSet;
    }

    public final void setCellStyle(Sprite cellStyle) {
        this.cellStyle = cellStyle;
    }

    /**
     * An out-of-range row is ignored, but height is always recomputed from all rows.
     */
    public final void setRowHeight(int row, int value) {
        if (row < this.rowHeights.length) this.rowHeights[row] = value;
        height = 0;
        for (int i = 0; i < this.rowHeights.length; i++) height += this.rowHeights[i];
    }

    /**
     * Adds up the heights of the rows above the cell, plus half its own row when isCenter is set:
     * with rows 20 and 30, a centred cell in row 1 gives posY + 20 + 15.
     */
    public final int cellY(int index, boolean isCenter) {
        int posY2 = super.posY;
        int n = index / this.colWidths.length;
        if (n < this.colWidths.length * this.rowHeights.length) {
            for (int i = 0; i < n; i++) posY2 += this.rowHeights[i];
        }
        if (isCenter) posY2 += this.rowHeights[n] / 2;
        return posY2;
    }

    /**
     * Same as cellY but across columns, adding up the widths of the columns to the left.
     */
    public final int cellX(int index, boolean isCenter) {
        int posX2 = super.posX;
        int n = index % this.colWidths.length;
        if (n < this.colWidths.length * this.rowHeights.length) {
            for (int i = 0; i < n; i++) posX2 += this.colWidths[i];
        }
        if (isCenter) posX2 += this.colWidths[n] / 2;
        return posX2;
    }

    public final int getX() {
        return this.cellX(this.state[0], false);
    }

    public final int getY() {
        // The same sum as cellY without the centring, limited to rows inside the grid.
        int n = this.state[0] / this.colWidths.length;
        int posY2 = super.posY;
        if (n < this.rowHeights.length) {
            for (int i = 0; i < n; i++) {
                posY2 += this.rowHeights[i];
            }
        }
        return posY2;
    }

    public final int getRight() {
        return this.cellX(this.state[0], false) + this.columnSpan(this.state[0]);
    }

    public final int getBottom() {
        return this.getY() + this.rowSpan(this.state[0]);
    }

    public final int getCenterX() {
        return this.cellX(this.state[0], true);
    }

    public final int getCenterY() {
        return this.getY() + this.rowHeight(this.state[0] / this.colWidths.length) / 2;
    }

    private int currentRow() {
        return state[0] / colWidths.length;
    }

    /**
     * keyCodes 3 and 2 move right and left within the row, and keyCodes 5 and 4 move down and up a
     * row. The wrap branches run only when the row or column test passes but the target would
     * leave the cell range. Under flag 2048 a scan picks the step, and a result of 0 leaves the
     * cursor where it is.
     */
    public final boolean onSpecialKey(int key) {
        int previous = this.state[0];
        if (Config.keyCodes[3] == key) {
            if (this.state[0] % this.colWidths.length < this.colWidths.length - 1) {
                if (this.state[0] < this.state[1] - 1) {
                    if(hasFlag(2048))
                       this.state[0] += scanRight(1);
                    else
                       this.state[0]++;
                }
                else
                    this.state[0] = 0;    //jump to beginning
            }
        } else if (Config.keyCodes[2] == key) {
            if (this.state[0] % this.colWidths.length > 0) {
                if (this.state[0] > 0) {
                    if(hasFlag(2048))
                        this.state[0] -= scanLeft(1);
                    else
                        this.state[0]--;
                }
                else
                    this.state[0] = this.state[1] - 1;    //jump to end
            }
        } else if (Config.keyCodes[5] == key) {
            if (this.currentRow() < this.rowHeights.length - 1) {
                if (this.state[0] + this.colWidths.length < this.state[1]){
                    if(hasFlag(2048))
                        this.state[0] += scanDown(this.colWidths.length);
                    else
                        this.state[0] += this.colWidths.length;
                }
                else if((flags&2)!=0){
                    // Flag 2 moves the cursor from the bottom row back to the same column in the
                    // top row.
                    this.state[0] -= this.colWidths.length*(this.rowHeights.length-1);    //jump to top
                }
            }
        } else if (Config.keyCodes[4] == key && this.currentRow() > 0) {
            if (this.state[0] - this.colWidths.length >= 0){
                if(hasFlag(2048))
                    this.state[0] -= scanUp(this.colWidths.length);
                else
                    this.state[0] -= this.colWidths.length;
            }
            else if((flags&2)!=0){
                this.state[0] += this.colWidths.length*(this.rowHeights.length-1);    //jump to bottom
            }
        }
        //skip empty cells
        if(previous!=state[0] && hasFlag(1024) && items[state[0]]==null) {
            for(int i = state[0]-1; i>=0; i--) {
                if(items[i]!=null) {
                    state[0] = i;
                    break;
                }
            }
        }
        // A key on an unfocused grid is always reported as handled and fires the event, even when
        // the cursor did not move.
        boolean modifier = this.state[0] != previous || !this.isFocused();
        if (modifier) {
            this.notifyEvent((byte) 1);
        }
        return modifier;
    }

    public final int cursor() {
        return this.state[0];
    }

    public final int cursorRow() {
        return this.state[0] / this.colWidths.length;
    }

    public final void setCursorRow(int row) {
        this.state[0] = row * this.colWidths.length;
    }

    public final int rowCount() {
        return this.rowHeights.length;
    }

    public final void setCursor(int index) {
        this.state[0] = index;
    }

    /**
     * Flag 4 pulls a cursor row past the end back to the last row. Flag 1024 walks back to the
     * nearest filled cell and returns true only if the cursor moved.
     */
    public final boolean focusPreviousFilled() {
        if (hasFlag(4)) {
            if (cursorRow() >= rowHeights.length) {
                setCursorRow(rowHeights.length - 1);
                return true;
            }
        } else if (hasFlag(1024)) {
            int lastIndex = state[0];
            for(int index = lastIndex;index>=0; --index){
                if(items[index]!=null){
                    state[0] = index;
                    return lastIndex!=index;
                }
            }
        }
        return false;
    }

    public final void resetCursor() {
        this.state[0] = 0;
    }

    public final int itemCount() {
        return this.state[1];
    }

    public final int columnCount() {
        return this.colWidths.length;
    }

    public final int columnWidth(int column) {
        if (column >= 0 && column < this.colWidths.length) return this.colWidths[column];
        return 0;
    }

    public final int rowHeight(int row) {
        if (row >= 0 && row < this.rowHeights.length) return this.rowHeights[row];
        return 0;
    }

    /**
     * Moves further left one cell at a time until it finds a focusable child with flag 262144. It
     * returns 0 at an empty cell or on reaching column 0, which leaves the cursor unchanged.
     */
    private int scanLeft(int step) {
        while (true) {
            Widget w = items[state[0] - step];
            if(w==null) return 0;
            else if(w.hasFlag(262144) && w.isFocusable()) return step;
            else{
                if((state[0]-step)%colWidths.length<=0) return 0;
                else {
                    ++step;
                }
            }
        }
    }

    /**
     * Mirrors scanLeft toward the last column.
     */
    private int scanRight(int step) {
        while (true) {
            Widget w = items[state[0] + step];
            if(w==null) return 0;
            else if(w.hasFlag(262144) && w.isFocusable()) return step;
            else{
                if((state[0]+step)%colWidths.length>=colWidths.length-1) return 0;
                else {
                    ++step;
                }
            }
        }
    }

    /**
     * Starts one row up and adds one to the step on each probe, returning 0 at an empty cell or
     * when a probe reaches row 0.
     */
    private int scanUp(int step) {
        while (true) {
            Widget w = items[state[0] - step];
            if(w==null) return 0;
            else if(w.hasFlag(262144) && w.isFocusable()) return step;
            else{
                if((state[0]-step)/colWidths.length<=0) return 0;
                else {
                    step += 1;
                }
            }
        }
    }

    /**
     * Starts one row down and adds one to the step on each probe, returning 0 at an empty cell or
     * when a probe reaches the last row.
     */
    private int scanDown(int step) {
        while (true) {
            Widget w = items[state[0] + step];
            if(w==null) return 0;
            else if(w.hasFlag(262144) && w.isFocusable()) return step;
            else{
                if((state[0]+step)/colWidths.length>=rowHeights.length-1) return 0;
                else {
                    step += 1;
                }
            }
        }
    }

}
