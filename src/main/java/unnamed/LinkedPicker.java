/*
 * Shows a list of string labels as a grid of fixed-size cells that scrolls by whole rows, and
 * tracks one selected index. The constructor reads the labels and the cell size from a DataReader.
 * setItems then fills the Vector and derives columns and visibleRows from the widget size, and
 * setItemCount derives rowCount. cursor, cursorRow and firstRow are shared by the key, pointer and
 * move methods. columnX and rowY turn an index into screen coordinates relative to firstRow, so
 * paint, hit tests and getX/getY all follow the same scroll window.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LinkedPicker extends Widget {

    /**
     * Index of the selected item, counted row by row, so its row is cursor / columns and its
     * column is cursor % columns.
     */
    private int cursor;
    /**
     * Cached cursor / columns; the move methods keep it in step with cursor.
     */
    private int cursorRow;
    /**
     * Cells per row: width / cellWidth, at least 1, and lowered to itemCount by setItemCount when
     * that is smaller.
     */
    private int columns;
    /**
     * Rows needed for itemCount, with a partly filled last row counted as a full row.
     */
    private int rowCount;
    private int visibleRows;
    /**
     * Topmost row shown; rowY subtracts it, so rows scrolled above the window get offsets above
     * posY.
     */
    private int firstRow;
    private int cellWidth;
    private int cellHeight;
    private Vector items;
    private int maxLabelWidth;
    /**
     * Shared by every picker; paint draws frame markers[i] of it beside each label.
     */
    private static final Sprite markerIcon = new Sprite(5880912, 0);
    /**
     * Per-item frame numbers. When null, no marker is drawn and the 2-pixel label padding is
     * dropped; an entry of 0 skips that item's marker.
     */
    private byte[] markers;
    private Sprite scrollArrow;   // scroll direction indicator (up/down)
    /**
     * Per-index text colors that replace color; when set, the array needs an entry for every
     * painted index.
     */
    private int[] itemColors;
    /**
     * Restarted for 250 ms when keyCodes[6] or keyCodes[1] is released; while it runs, paint draws
     * the selected cell as pressed.
     */
    private Timeout touchTracker;
    /**
     * Set separately from items.size() through the public setItemCount; navigation, hit tests and
     * the paint range are bounded by it.
     */
    private int itemCount;

    /**
     * Reserves icon width in the layout only when markers exist.
     */
    private int markerWidth() {
        if (markers == null) {
            return 0;
        }
        return markerIcon.getWidth();
    }

    public final byte getType() {
        return 4;
    }

    public final void setItemColors(final int[] colors) {
        itemColors = colors;
    }

    // Cache the widest label width so text can be centered in each cell
    private void updateMaxLabelWidth() {
        // The widths are only needed when flag 0x800000 is set; otherwise maxLabelWidth keeps its
        // previous value.
        if ((flags & 0x800000) == 0) {
            return;
        }
        maxLabelWidth = 0;
        final int size = items.size();
        int w = 0;
        for (int i = 0; i < size; i++) {
            w = Config.smallFont.stringWidth((String) items.elementAt(i));
            if (w > maxLabelWidth) {
                maxLabelWidth = w;
            }
        }
    }

    // Populate the grid from a string array of item labels; auto-calculates columns and visible rows from cellWidth/cellHeight vs widget dimensions
    public final void setItems(final String[] values) {
        if (values == null) {
            return;
        }
        // Old labels are replaced, not appended to.
        items.removeAllElements();
        for (int i = 0; i < values.length; i++) {
            items.addElement(values[i]);
        }
        // Integer division, e.g. width 100 and cellWidth 30 give 3 columns; cellWidth and
        // cellHeight must be nonzero here.
        columns = width / cellWidth;
        visibleRows = height / cellHeight;
        // A widget narrower or shorter than one cell gives 0, which is raised to 1 so later
        // divisions by columns and the window size stay valid.
        if (columns == 0) {
            columns = 1;
        }
        if (visibleRows == 0) {
            visibleRows = 1;
        }
        // Must follow the columns computation, because setItemCount clamps columns and derives
        // rowCount from it.
        setItemCount(items.size());
        updateMaxLabelWidth();
    }

    public final void clearItems() {
        items.removeAllElements();
    }

    // Create a grid from serialized layout data: a '_' separated label list followed by the cell width and height
    public LinkedPicker(final int uiId, final DataReader reader) {
        super(0, 0);
        items = new Vector();
        touchTracker = new Timeout();
        // Defaults keep the sizes, columns and visibleRows nonzero before the serialized values
        // arrive.
        cellWidth = 20;
        cellHeight = 20;
        columns = 1;
        visibleRows = 1;
        load(uiId, reader);
        // The value read here is not used; the call only advances the reader.
        reader.read();
        final String labels = reader.readString();
        // The count is cast to byte, so a count above 127 becomes negative and array creation
        // throws; each size is then read as unsigned, from 0 to 255.
        final int[] sizes = new int[(byte) reader.read()];
        for (int i = 0; i < sizes.length; ++i) {
            sizes[i] = GameUtils.toUnsigned((byte) reader.read());
        }
        // Read and discarded to move past this value.
        reader.readInt();
        // Needs at least two size entries: the first is the cell width and the second the cell
        // height. It runs before setItems, which divides by them.
        setCellSize(sizes[0], sizes[1]);
        // An empty label string leaves the grid empty, with itemCount 0.
        if (labels.length() > 0) {
            setItems(GameUtils.split(labels, "_"));
        }
        updateMaxLabelWidth();
    }

    // Move cursor to the given index, updating row/view; returns false if out of range
    public final boolean setSelectedIndex(final int index) {
        // The bound is itemCount, not items.size().
        if (index < 0 || index >= itemCount) {
            return false;
        }
        // Puts the selected row at the top of the window and then clamps the window so the last
        // page stays full. Example: rowCount 10, visibleRows 4, index in row 8 gives firstRow 8,
        // clamped to 6.
        firstRow = (cursorRow = (cursor = index) / columns);
        if (rowCount < visibleRows) {
            firstRow = 0;
        } else if (firstRow > rowCount - visibleRows) {
            firstRow = rowCount - visibleRows;
        }
        return true;
    }

    public final void reset() {
        // Also zeroes the touch timer's start time.
        cursor = (firstRow = (cursorRow = 0));
        touchTracker.startTime = 0L;
    }

    /**
     * Screen position of the selected cell, already shifted by the scroll window.
     */
    public final int getX() {
        return columnX(cursor);
    }

    public final int getY() {
        return rowY(cursor);
    }

    public final int getCenterX() {
        return getX() + cellWidth / 2;
    }

    public final int getCenterY() {
        return getY() + cellHeight / 2;
    }

    public final int getRight() {
        return getX() + cellWidth;
    }

    public final int getBottom() {
        return getY() + cellHeight;
    }

    /**
     * Example: 3 columns and index 7 give column 1, so the result is posX + cellWidth.
     */
    private int columnX(final int index) {
        return super.posX + index % columns * cellWidth;
    }

    /**
     * Example: 3 columns and index 7 give row 2; with firstRow 1 the result is posY + cellHeight.
     */
    private int rowY(final int index) {
        return super.posY + index / columns * cellHeight - firstRow * cellHeight;
    }

    /**
     * Unlike handleCommand, each move is checked first so it never wraps. keyCodes[2] and
     * keyCodes[3] step one item only when they stay inside the row. keyCodes[5] moves down only
     * when both a row and the item directly below exist.
     */
    public final boolean onSpecialKey(final int key) {
        boolean moved = false;
        if (key == Config.keyCodes[2]) {
            if (cursor % columns > 0) {
                moved = this.moveUp();
            }
        } else if (key == Config.keyCodes[3]) {
            if (cursor % columns < columns - 1) {
                moved = this.moveDown();
            }
        } else if (key == Config.keyCodes[4]) {
            if (cursorRow > 0) {
                moved = this.moveLeft();
            }
        } else if (key == Config.keyCodes[5] && cursorRow + 1 < rowCount && cursor + columns < itemCount) {
            moved = this.moveRight();
        }
        // Returns whether the cursor moved, so the caller knows whether the key was used.
        if (moved) {
            this.notifyEvent((byte) 1);
        }
        return moved;
    }

    public final void handleCommand(final int key) {
        // With cursor at -1, moves are skipped, but the keys below still reach notifyChanged.
        if (cursor != -1) {
            boolean moved = false;
            // Here moves go through the move methods unchecked, so they wrap around at the grid
            // edges.
            if (key == Config.keyCodes[5]) {
                moved = this.moveRight();
            } else if (key == Config.keyCodes[4]) {
                moved = this.moveLeft();
            } else if (key == Config.keyCodes[2]) {
                moved = this.moveUp();
            } else if (key == Config.keyCodes[3]) {
                moved = this.moveDown();
            }
            if (moved) {
                this.notifyEvent((byte) 1);
            }
        }
        if (key == Config.keyCodes[6] || key == Config.keyCodes[1]) {
            this.notifyChanged();
        }
    }

    public final boolean handleKeyRelease(final int key) {
        if (key == Config.keyCodes[6] || key == Config.keyCodes[1]) {
            touchTracker.restart(250);
        }
        return super.handleKeyRelease(key);
    }

    public final boolean onPointerPress(final int x, final int y) {
        // Only visible cells are tested. Example: firstRow 2, 3 columns, visibleRows 2, itemCount
        // 10 give indices 6 to 9, because min(12, 10) is 10.
        final int end = Math.min((firstRow + visibleRows) * columns, itemCount);
        final int start = firstRow * columns;
        int cellX = 0;
        int cellY = 0;
        for (int i = start; i < end; ++i) {
            cellX = this.columnX(i);
            cellY = this.rowY(i);
            if (GameUtils.isInside(x, y, cellX, cellX + cellWidth, cellY, cellY + cellHeight)) {
                // A tap on an unfocused picker still moves the cursor but sends no event. Any hit
                // returns true.
                final boolean changed = isFocused() && this.cursor != i;
                this.cursor = i;
                // firstRow stays unchanged because the tapped cell is already visible.
                this.cursorRow = this.cursor / columns;
                if (changed) {
                    this.notifyEvent((byte) 1);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Steps back one item and wraps from index 0 to the last item; cursorRow is then recomputed
     * from the new cursor.
     */
    private boolean moveUp() {
        --cursor;
        cursorRow = cursor / columns;
        if (cursor < 0) {
            cursor = itemCount - 1;
            cursorRow = rowCount - 1;
            cursorRow = cursor / columns;
        }
        // Moving above the top visible row scrolls up by one row.
        if (firstRow == cursorRow + 1) {
            --firstRow;
        }
        if (firstRow < 0) {
            firstRow = itemCount - 1;
        }
        // While the cursor is on the last row, the window is pinned to the last page, unless all
        // rows fit.
        if (cursorRow == rowCount - 1) {
            if (rowCount < visibleRows) {
                return true;
            }
            firstRow = rowCount - visibleRows;
        }
        return true;
    }

    /**
     * Steps forward one item and wraps from the last item to index 0.
     */
    private boolean moveDown() {
        ++cursor;
        cursorRow = cursor / columns;
        if (cursor >= itemCount) {
            // This local shadows the field, and both cursor and cursorRow are set from it to 0.
            final int cursor = 0;
            cursorRow = cursor;
            this.cursor = cursor;
            cursorRow = cursor / columns;
        }
        int limit;
        if (rowCount < visibleRows) {
            limit = rowCount;
        } else {
            limit = visibleRows;
        }
        // limit is the number of rows in the window. Example: visibleRows 3 and firstRow 0;
        // reaching row 3 makes firstRow 1.
        if (cursorRow - firstRow == limit) {
            ++firstRow;
        }
        // Wrapping back to row 0 scrolls the window back to the top.
        if (cursorRow == 0) {
            firstRow = 0;
        }
        return true;
    }

    /**
     * Moves down one row in the same column. With flag 64 it stops at the last row; otherwise
     * going past the last row calls reset and returns to item 0.
     */
    private boolean moveRight() {
        if (cursorRow == rowCount - 1 && this.hasFlag(64)) {
            return false;
        }
        ++cursorRow;
        if (cursorRow >= rowCount) {
            this.reset();
            return true;
        }
        if (cursor < itemCount - 1) {
            cursor += columns;
            // When the next row is shorter, the cursor goes to the last item.
            // Example: 3 columns, 7 items, cursor 5 gives 8, then 6.
            if (cursor >= itemCount) {
                cursor = itemCount - 1;
            }
        }
        if (firstRow + visibleRows < rowCount && cursor / columns >= visibleRows) {
            ++firstRow;
        }
        return true;
    }

    /**
     * Moves up one row in the same column. With flag 64 it stops at row 0; otherwise it wraps to
     * the last item through setSelectedIndex, which also scrolls to the last page.
     */
    private boolean moveLeft() {
        if (cursorRow == 0 && this.hasFlag(64)) {
            return false;
        }
        --cursorRow;
        if (cursorRow < 0) {
            this.setSelectedIndex(itemCount - 1);
            cursorRow = cursor / columns;
            return true;
        }
        cursor -= columns;
        if (cursor < 0) {
            cursor = 0;
        }
        // Moving above the top visible row scrolls up by one row.
        if (firstRow == cursorRow + 1) {
            --firstRow;
        }
        if (firstRow < 0) {
            firstRow = itemCount - 1;
        }
        return true;
    }

    /**
     * Key codes 10 to 18 select index 0 to 8 directly, e.g. 13 selects 3, and fail when that index
     * is not below itemCount. Codes 2 and 3 step back and forward without wrapping.
     * setSelectedIndex checks the range and scrolls.
     */
    public final boolean onKeyPress(final int key) {
        boolean handled = false;
        int cursor = this.cursor;
        if (key >= 10 && key <= 18) {
            cursor = key - 10;
        } else if (2 == key && cursor > 0) {
            --cursor;
        } else if (3 == key && cursor < itemCount - 1) {
            ++cursor;
        }
        final boolean changed = this.cursor != cursor;
        if (this.setSelectedIndex(cursor)) {
            if (changed) {
                this.notifyEvent((byte) 1);
            }
            // Direct picks report a change even when the same item is picked again; codes 2 and 3
            // report only a real move. Any other key keeps the index and, when the cursor is
            // valid, also reaches notifyChanged and returns true.
            if (changed || (2 != key && 3 != key)) {
                this.notifyChanged();
                handled = true;
            }
        }
        return handled;
    }

    public final void setItemCount(final int itemCount) {
        this.itemCount = itemCount;
        // With columns 0, rowCount keeps its old value.
        if (columns == 0) {
            return;
        }
        // Columns never exceed the item count, and rowCount rounds up. Example: 7 items in 3
        // columns give 3 rows. With zero items rowCount is 0 and columns is kept, so the
        // divisions by columns stay valid.
        if (this.itemCount == 0) {
            rowCount = 0;
            return;
        }
        // columns only shrinks here, e.g. 2 items with 5 columns give 2; setItems computes it
        // again from the width.
        columns = Math.min(this.itemCount, columns);
        rowCount = this.itemCount / columns;
        if (this.itemCount % columns != 0) {
            ++rowCount;
        }
    }

    // Render the grid: applies scroll window (visible rows only), draws cell borders/backgrounds for selected and focused states, renders item labels (centered or plain), draws optional per-item markers, and shows scroll arrows when content overflows
    public final void paint(final Graphics graphics, final int pointerX, final int pointerY) {
        // Nothing is drawn when the widget's vertical span is off screen.
        if (Widget.isOffscreen(super.posY, height)) {
            return;
        }
        int column = 0;
        int cellX = super.posX;
        int cellY = super.posY + 1;
        final int rowStartX = cellX;
        // The frame is drawn unless flag 32 or flag 16 is set, and before the empty check, so an
        // empty picker still shows it.
        if (!hasFlag(32) && !this.hasFlag(16)) {
            ImageLoader.drawFramedImage(graphics, 320000, 330000, 340000, super.posX - 5, super.posY - 5, width + 10, height + 10);
        }
        if (items.size() <= 0) {
            return;
        }
        // Only indices in the scroll window are drawn, ending at itemCount.
        final int first = firstRow * columns;
        int last = (firstRow + visibleRows) * columns;
        if (last > itemCount) {
            last = itemCount;
        }
        for (int i = first; i < last; ++i) {
            int textOffset = 0;
            int markerPad = 0;
            if (markers != null) {
                markerPad = 2;
            }
            // At the end of a row, drawing moves to the next row; --i together with continue
            // redraws the same index there. The loop stops once a row starts below the screen.
            if (column >= columns) {
                column = 0;
                cellX = rowStartX;
                cellY += cellHeight;
                --i;
                if (cellY > MainCanvas.screenHeight) {
                    break;
                }
                continue;
            } else {
                final String s = (String) items.elementAt(i);
                // Flag 0x800000 centers the label. With flag 2 as well, every cell uses the widest
                // label, clamped at 0, so labels line up; otherwise each label is centered on its
                // own width. Example: cellWidth 60, maxLabelWidth 30, no markers give offset 15.
                if ((0x800000 & flags) != 0x0) {
                    final int iconWidth = this.markerWidth();
                    if ((flags & 0x2) != 0x0) {
                        textOffset = (cellWidth - maxLabelWidth - iconWidth - markerPad) / 2;
                        if (textOffset < 0) {
                            textOffset = 0;
                        }
                    } else {
                        textOffset = (cellWidth - Config.smallFont.stringWidth(s) - iconWidth - markerPad) / 2;
                    }
                } else if ((flags & 0x2) != 0x0) {
                    // Without centering, flag 2 gives a fixed indent of 6 pixels.
                    textOffset = 6;
                }
                if (s != null) {
                    boolean pressed = false;
                    // Sprite backgrounds use state 2 while the touch timer runs on the cursor or
                    // the pointer is over the cell, state 1 for the cursor when focused, 2 when
                    // not focused, and 0 otherwise; every state except 0 also lowers the text.
                    if (hasFlag(16)) {
                        int state = 0;
                        if (touchTracker.isStarted() && !touchTracker.isExpired() && cursor == i) {
                            pressed = true;
                            state = 2;
                        } else if (pointerX != -1 && GameUtils.isInside(pointerX, pointerY, cellX, cellX + cellWidth, cellY, cellY + cellHeight)) {
                            pressed = true;
                            state = 2;
                        } else if (i == cursor) {
                            pressed = true;
                            state = (isFocused() ? 1 : 2);
                        }
                        // Cell background: left edge, repeated middle, right edge
                        final int innerWidth = cellWidth - 2;
                        final int top = cellY + 1;
                        final int left = cellX + 1;
                        final Sprite edge = new Sprite(301321, state);
                        final Sprite middle = new Sprite(311721, state);
                        edge.paintAt(graphics, left, top, 0);
                        middle.paintStretched(left + edge.getWidth(), top, innerWidth - (edge.getWidth() << 1), 0, graphics);
                        edge.paintAt(graphics, left + innerWidth - edge.getWidth(), top, 2);
                    } else {
                        // In bar style the cursor gets state 1 only when the picker is focused,
                        // and its text is not lowered.
                        int state = 0;
                        if (touchTracker.isStarted() && !touchTracker.isExpired() && cursor == i) {
                            pressed = true;
                            state = 2;
                        } else if (pointerX != -1 && GameUtils.isInside(pointerX, pointerY, cellX, cellX + cellWidth, cellY, cellY + cellHeight)) {
                            pressed = true;
                            state = 2;
                        } else if (i == cursor && isFocused()) {
                            state = 1;
                        }
                        // Flag 512 sizes the bar to the label width plus 6, starting near the
                        // marker; otherwise the bar spans the whole cell.
                        if (hasFlag(512)) {
                            GameUtils.drawBar(graphics, cellX + this.markerWidth() - 4, cellY, Config.smallFont.stringWidth(s) + 6, (byte) state);
                        } else {
                            GameUtils.drawBar(graphics, cellX, cellY, cellWidth, (byte) state);
                        }
                    }
                    int textColor = super.color;
                    if (itemColors != null) {
                        textColor = itemColors[i];
                    }
                    // Centers the font in the cell below a 2-pixel top margin, adding
                    // GameUtils.mode before halving. Example: cellHeight 20, font height 12, mode
                    // 0 give cellY + 5.
                    final int baseTextY = cellY + 2 + ((cellHeight - 2 - Config.smallFont.getHeight()) + GameUtils.mode >> 1);
                    int textY = baseTextY;
                    if (pressed) {
                        textY = baseTextY + 2;
                    }
                    // Text starts after the offset, the marker width and the padding, so the
                    // marker sits to the left of the label.
                    GameUtils.drawShadowedString(graphics, s, cellX + textOffset + this.markerWidth() + markerPad, textY, textColor);
                }
                if (markers != null && markers[i] != 0) {
                    markerIcon.paintFrame(graphics, cellX + textOffset, cellY + (cellHeight - markerIcon.getHeight() >> 1) + 1, markers[i], 0);
                }
                cellX += cellWidth;
                ++column;
                continue;
            }
        }
        // Arrows appear only when rows exceed the window: up unless the cursor is on row 0, down
        // unless it is on the last row. The sprite is created when first needed and drawn from the
        // next paint on.
        if (visibleRows < rowCount) {
            if (cursorRow != 0) {
                if (scrollArrow == null) {
                    scrollArrow = new Sprite(5710509, 0);
                } else {
                    scrollArrow.paintAt(graphics, super.posX + (width >> 1), super.posY, 5);
                }
            }
            if (cursorRow != rowCount - 1) {
                if (scrollArrow == null) {
                    scrollArrow = new Sprite(5710509, 0);
                    return;
                }
                scrollArrow.paintAt(graphics, super.posX + (width >> 1), super.posY + height - 6, 6);
            }
        }
    }

    /**
     * cursor must be a valid index into items.
     */
    public final String getSelectedItem() {
        return (String) items.elementAt(cursor);
    }

    public final int getCursor() {
        return this.cursor;
    }

    /**
     * Only the index changes; unlike setSelectedIndex, cursorRow and firstRow are left as they
     * are.
     */
    public final void setCursor(final int cursor) {
        this.cursor = cursor;
    }

    /**
     * No checks are made; both sizes must be nonzero before setItems divides by them.
     */
    public final void setCellSize(final int cellWidth, final int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public final int getItemCount() {
        return itemCount;
    }

    /**
     * Gives item i frame i + 1, so every item shows a marker; values above 127 wrap to negative
     * bytes.
     */
    public final void fillMarkers() {
        final int count = itemCount;
        markers = new byte[count];
        for (int i = 0; i < count; ++i) {
            markers[i] = (byte) (i + 1);
        }
    }

    public final void setMarkers(final byte[] markers) {
        this.markers = markers;
    }
}
