/*
 * Keeps a vertical list of TextLayout rows that a widget scrolls, selects from and paints. Rows
 * are stacked top to bottom, each laid out to the current text width at the y given by the running
 * totalHeight. Every add path ends in addItemInternal, which applies the maxItems cap and keeps
 * totalHeight and the ScrollWindow total in step. Key, pointer and gesture handlers move the
 * ScrollWindow offset, animate the Scrollbar by the same pixel distance, clamp the selection into
 * the window and raise events 1 (selection changed), 7 (scrolled forward) and 8 (confirm).
 * rebuildScroll must rerun after size or frame-flag changes because the page size comes from the
 * height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList
        extends Widget {

    /**
     * Sum of getTotalHeight over all rows, in pixels; addLine and addHeaderItem also use it as the
     * y at which the next row starts.
     */
    private int totalHeight;
    /**
     * TextLayout rows with index 0 at the top; selected and the ScrollWindow offset both index
     * into this vector.
     */
    private Vector items;
    /**
     * Row cap: trimItems drops rows from the front when it is exceeded, and insertItem drops the
     * last row instead.
     */
    private short maxItems = 9999;
    /**
     * Template fragments read by the data constructor, each already prefixed with "*9"; appendPart
     * consumes them in order through partIndex.
     */
    private String[] parts;
    private byte partIndex;
    /**
     * Row index of the selection; it can be at or past items.size(), for example 0 on an empty
     * list, so most readers check it against the size first.
     */
    private short selected;
    /**
     * Stays null unless flag 262144 was set when rebuildScroll last ran; several scroll methods
     * dereference it without a check.
     */
    private ScrollWindow scrollState;
    /**
     * Created only by the data constructor when hasScrollBar holds; adding flag 8 drops it.
     */
    private Scrollbar scrollIndicator;
    /**
     * Restarted with 200 or 201 so that paint can flash the back or forward arrow with frame 1 for
     * that key press.
     */
    private Timeout flashTimer;
    /**
     * Shared arrow sprite; paint uses frame 0 for idle, 1 while the matching flash is running and
     * 2 when no further move is possible.
     */
    private static final Sprite arrows = new Sprite(740509, 0);
    /**
     * When set and active, the paging keys go to this grid, and the arrows are drawn beside it
     * rather than beside the list.
     */
    private ItemGridView scrollBar;
    /**
     * Drawn at the left of a framed list, and reserves 45 px of width in itemWidth and textWidth.
     */
    private Pet icon;
    private byte phase;
    /**
     * X position of the row painted last, recomputed for each row in paint.
     */
    private int itemX = 0;
    /**
     * Either 0 or half the width; appendAlternating flips it to choose between starting a new row
     * and filling the right half of the last one.
     */
    private short toggle;
    /**
     * Pause before overflowing text starts to auto-scroll; created only by initTimers, which also
     * guarantees scrollTimer.
     */
    private Timeout holdTimer;
    /**
     * Drives both the auto-scroll of overflowing text and the credits mode used under flag 16.
     */
    private Timeout scrollTimer;
    /**
     * Reused buffer for the "position/total" counter so paint does not build a new one each frame.
     */
    private StringBuffer counterText;
    /**
     * Subtracted from key codes 10 to 18 in handleKeyPress; with the default 10, key 10 selects
     * row 0.
     */
    private byte selectionOffset = 10;

    public ScrollList(int width, int height) {
        // scrollState stays null here unless flag 262144 is already set, because rebuildScroll
        // does nothing without it.
        super(width, height);
        items = new Vector(1);
        rebuildScroll();
    }

    public ScrollList(int id, DataReader reader) {
        super(0, 0);
        items = new Vector(1);
        // Reading the widget properties first lets rebuildScroll and hasScrollBar see the flags
        // and size that were loaded.
        super.readFrom(id, reader);
        rebuildScroll();
        String text = reader.readString();
        // An empty string or the literal word "null" means the list has no template parts.
        if(text != null && text.length() > 0 && !text.equalsIgnoreCase("null")) {
            // Each underscore-separated fragment gets the "*9" prefix, is kept in parts for
            // appendPart, and is also shown at once as its own row.
            parts = GameUtils.split(text, "_");
            for(int index = 0; index < parts.length; ++index) {
                parts[index] = "*9" + parts[index];
                addLine(parts[index]);
            }
        }

        if(this.hasScrollBar()) {
            scrollIndicator = new Scrollbar(this);
            flashTimer = new Timeout();
        }
    }

    /**
     * Resizing changes itemHeight and so the page size, which is why the window is rebuilt.
     */
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        rebuildScroll();
    }

    public final void setHeight(int height) {
        super.setHeight(height);
        rebuildScroll();
    }

    /**
     * Page size is one more than the number of whole lines that fit: for example, a framed list
     * 100 px high gives itemHeight 94, and with lineHeight 15 that is 6 + 1 = 7 lines. A new
     * window object replaces the old one each time, and refreshScroll sets its total again
     * afterwards.
     */
    private void rebuildScroll() {
        if(!this.hasFlag(262144)) {
            return;
        }

        int visibleHeight = this.itemHeight();
        int lines = visibleHeight / Config.lineHeight;
        ++lines;
        scrollState = new ScrollWindow(lines);
    }

    /**
     * Flag 2 (frame) changes the inner height and flag 262144 turns scrolling on, so either one
     * rebuilds the window; flag 8 turns the scrollbar off, so the indicator and its flash timer
     * are dropped.
     */
    public final void addFlag(int flag) {
        super.addFlag(flag);
        if((flag & 2) != 0
                || (flag & 262144) != 0) {
            this.rebuildScroll();
        }

        if((flag & 8) != 0) {
            this.scrollIndicator = null;
            this.flashTimer = null;
        }
    }

    /**
     * Only the frame flag needs a rebuild; removing 262144 leaves the existing window in place.
     */
    public final void removeFlag(int flag) {
        super.removeFlag(flag);
        if((flag & 2) != 0) {
            this.rebuildScroll();
        }
    }

    public final void setScrollBar(ItemGridView scrollBar) {
        this.scrollBar = scrollBar;
    }

    public final void setIcon(Pet icon) {
        this.icon = icon;
    }

    public final void advancePhase() {
        // Wraps around modulo Equipment.kind, so the phase stays within 0 to kind - 1.
        this.phase = ((byte)((this.phase + 1) % Equipment.kind));
    }

    public final int getPhase() {
        return this.phase;
    }

    public final void setPhase(int phase) {
        this.phase = ((byte)phase);
    }

    public final ScrollWindow getScrollState() {
        return this.scrollState;
    }

    /**
     * First scrolls back one line at a time until the selection sits below the top row, then
     * forward until it is at least two rows above the page end, animating the indicator one line
     * per step. Example: pageSize 7, offset 0, index 10 gives forward steps while 10 - offset >=
     * 5, stopping at offset 6. Both scrollState and scrollIndicator must be set.
     */
    public final void scrollTo(int index) {
        this.selected = ((short)index);
        while(true) {
            if(this.selected - this.scrollState.offset > 0) {
                break;
            }
            else if(!this.scrollState.scrollBack()) {
                break;
            }

            this.scrollIndicator.scrollBy(-Config.lineHeight);
        }

        byte pageSize = this.scrollState.pageSize;
        while(true) {
            if(this.selected - this.scrollState.offset < pageSize - 2) {
                break;
            }
            else if(!this.scrollState.scrollForward()) {
                break;
            }

            this.scrollIndicator.scrollBy(Config.lineHeight);
        }
    }

    /**
     * Keeps the selection inside the window, between offset and getEnd() - 2, after any scroll has
     * moved the offset.
     */
    private void clampSelection() {
        if(this.selected < this.scrollState.offset) {
            this.selected = this.scrollState.offset;
        }
        else if(this.selected > this.scrollState.getEnd() - 2) {
            this.selected = ((short)(this.scrollState.getEnd() - 2));
        }
    }

    /**
     * Pages back by pageSize - 2 lines, never below offset 0, and scrolls the indicator by the
     * same pixel distance. Example: pageSize 7 and offset 8 go to offset 3 (-5 lines), while
     * offset 3 goes to 0 (-3 lines). Returns false when the window has nothing before it.
     */
    public final boolean isSelectable() {
        if(this.scrollState == null) {
            return false;
        }

        short oldOffset = this.scrollState.offset;
        int step = this.scrollState.pageSize - 2;
        boolean moved = this.scrollState.hasBefore();
        if(moved) {
            this.scrollState.offset -= step;
            ScrollWindow window = this.scrollState;
            window.offset = ((short)Math.max(window.offset, 0));
        }

        if(moved) {
            if(this.scrollIndicator != null) {
                this.scrollIndicator.scrollBy(Config.lineHeight * (this.scrollState.offset - oldOffset));
            }

            this.clampSelection();
            return true;
        }

        return false;
    }

    /**
     * Pages forward by pageSize - 2 lines, capped at total - pageSize + 1. Example: total 20,
     * pageSize 7, offset 10 gives 15, which the cap cuts to 14. Unlike paging back, it also raises
     * event 7.
     */
    public final boolean isDraggable() {
        if(this.scrollState == null) {
            return false;
        }

        short oldOffset = this.scrollState.offset;
        boolean moved = this.scrollState.hasRoomFor(this.scrollState.pageSize);
        if(moved) {
            this.scrollState.offset += this.scrollState.pageSize - 2;
            ScrollWindow window = this.scrollState;
            window.offset = ((short)Math.min(window.offset, window.total - window.pageSize + 1));
        }

        if(moved) {
            if(this.scrollIndicator != null) {
                this.scrollIndicator.scrollBy(Config.lineHeight * (this.scrollState.offset - oldOffset));
            }

            this.clampSelection();
            this.notifyEvent(((byte)7));
            return true;
        }

        return false;
    }

    /**
     * Moves one line back when scrollBack allows it; scrollState must not be null.
     */
    public final boolean isLocked() {
        if(this.scrollState.scrollBack()) {
            if(this.scrollIndicator != null) {
                this.scrollIndicator.scrollBy(-Config.lineHeight);
            }

            this.clampSelection();
            return true;
        }

        return false;
    }

    /**
     * Moves one line forward and raises event 7, mirroring isLocked; scrollState must not be null.
     */
    public final boolean isEditable() {
        if(this.scrollState.scrollForward()) {
            if(this.scrollIndicator != null) {
                this.scrollIndicator.scrollBy(Config.lineHeight);
            }

            this.clampSelection();
            this.notifyEvent(((byte)7));
            return true;
        }

        return false;
    }

    public final int getSelected() {
        return this.selected;
    }

    /**
     * Pulls an out-of-range selection back to the last row, or to 0 when the list is empty.
     */
    public final void validateSelection() {
        if(items.size() == 0) {
            this.selected = 0;
        }
        else if(this.selected >= items.size()) {
            this.selected = ((short)(items.size() - 1));
        }

        // When the window reports nothing more below, it steps one line back through isLocked;
        // this needs a non-null scrollState.
        if(!this.scrollState.hasMore()) {
            this.isLocked();
        }
    }

    // Prefixes the text with the next template part, if one is left.
    private void appendPart(String text, byte kind) {
        // The result is the next part, then "*" plus the kind number, then the text; once parts
        // run out, the text is added unchanged.
        if(this.parts != null && this.partIndex < this.parts.length) {
            String marker = "*" + Integer.toString(kind);
            text = this.parts[this.partIndex] + marker + text;
            ++this.partIndex;
        }

        this.addLine(text);
    }

    public final void addText(String text) {
        this.appendPart(text, ((byte)0));
    }

    public final void addNumber(int number) {
        this.appendPart(Integer.toString(number), ((byte)0));
    }

    /**
     * The clear happens first, so the first template part can be used again, but reset only
     * rewinds partIndex when the list had rows.
     */
    public final void addNumberAfterClear(int number) {
        this.reset();
        this.appendPart(Integer.toString(number), ((byte)0));
    }

    public final void replaceWith(String text) {
        this.reset();
        this.appendPart(text, ((byte)0));
    }

    /**
     * Unlike replaceWith, this skips the template parts and adds the text as it is.
     */
    public final void setText(String text) {
        this.reset();
        this.addLine(text);
    }

    public final byte getKind() {
        return 11;
    }

    /**
     * Leaves the selection and the window alone; reset clears those as well.
     */
    public final void clearItems() {
        items.removeAllElements();
        totalHeight = 0;
        toggle = 0;
    }

    /**
     * Rows, selection, window and indicator are only cleared when the list had rows, but the icon
     * is always dropped. If the timers exist, the hold period is restarted and auto-scroll is
     * stopped so the text shows from the top again.
     */
    public final void reset() {
        if(items.size() > 0) {
            this.clearItems();
            this.partIndex = 0;
            this.selected = 0;
            if(this.scrollState != null) {
                this.scrollState.offset = 0;
                this.scrollState.total = 0;
            }

            if(this.scrollIndicator != null) {
                this.scrollIndicator.trackTop = 0;
                this.scrollIndicator.trackHeight = 0;
                this.scrollIndicator.thumbTop = 0;
                this.scrollIndicator.thumbHeight = 0;
                this.scrollIndicator.scrollOffset = 0;
                // Zeroing the indicator's timer start stops any scroll animation that is still
                // running.
                this.scrollIndicator.scrollTimer.startTime = 0;
            }
        }

        this.icon = null;
        if(this.holdTimer != null) {
            this.holdTimer.startTime = System.currentTimeMillis();
            this.scrollTimer.startTime = 0;
            this.itemX = 0;
        }
    }

    /**
     * Alternates between a new row at column 0 and the right half of the last row. Example: width
     * 200, where the first call adds a row and sets toggle to 100, and the second lays the text
     * onto that row at x offset 100 and sets toggle back to 0.
     */
    public final void appendAlternating(String text) {
        int half = super.width / 2;
        if(this.toggle == 0 || items.size() == 0) {
            this.addLine(text);
        }
        else {
            // Text added to an existing row does not change totalHeight.
            TextLayout last = (TextLayout) items.lastElement();
            last.layoutText(text, this.textWidth(), this.toggle, last.getOriginX(), last.getOriginY());
        }

        this.toggle = this.toggle == 0 ? ((short)half) : ((short)0);
    }

    public final void appendHalfLine(String text) {
        this.addItemText(text, super.width / 2);
    }

    /**
     * Builds a row holding only an image at offset 0; no text layout and no origin are set for it.
     */
    public final void addItemNumber(int image) {
        TextLayout layout = new TextLayout();
        layout.addImage(image, 0);
        items.addElement(layout);
        this.addItemInternal(layout);
    }

    /**
     * Adds the image to the last row at offset 60, or starts an image-only row when the list is
     * empty.
     */
    public final void setLastItem(int image, int unused) {
        if(this.items.size() == 0) {
            this.addItemNumber(image);
            return;
        }

        ((TextLayout) items.lastElement()).addImage(image, 60);
    }

    /**
     * Lays the text onto the last row at offsetX, keeping that row's origin; totalHeight is not
     * updated.
     */
    public final void addItemText(String text, int offsetX) {
        if(this.items.size() == 0) {
            this.addLine(text);
            return;
        }

        TextLayout last = (TextLayout) items.lastElement();
        last.layoutText(text, this.textWidth(), offsetX, last.getOriginX(), last.getOriginY());
    }

    /**
     * Passes textWidth as both width arguments of alignNewItems on the last row; does nothing when
     * the list is empty.
     */
    public final void updateLastItem(String text) {
        if(this.items.size() == 0) {
            return;
        }

        TextLayout last = (TextLayout) items.lastElement();
        int width = this.textWidth();
        last.alignNewItems(text, this.textWidth(), width, last.getOriginX(), last.getOriginY());
    }

    /**
     * Lays the text onto the selected row 16 px short of the text width; for example, a width of
     * 150 gives offset 134. Does nothing when no row is selected.
     */
    public final void addItemAt(String text, int unused) {
        TextLayout item = this.getSelectedItem();
        if(item == null) {
            return;
        }

        int width = this.textWidth();
        int offsetX = width - 16;
        item.layoutText(text, width, offsetX, item.getOriginX(), item.getOriginY());
    }

    /**
     * Returns the left x of row text, not a width: x, plus 8 inside a frame, plus 45 with an icon.
     * Example: x 10, framed, with an icon gives 63.
     */
    private int itemWidth() {
        int left = super.x;
        if((this.flags & 2) != 0) {
            left += 8;
        }

        if(this.icon != null) {
            left += 45;
        }

        return left;
    }

    /**
     * Width available for wrapping: scrollbar and arrow widths come off when the bar is shown,
     * then 16 px if framed or 6 px if not, then 45 px for an icon.
     */
    private int textWidth() {
        int width = super.width;
        if(this.hasScrollBar()) {
            width -= Scrollbar.barWidth;
            width -= arrows.getWidth();
        }

        if((this.flags & 2) != 0) {
            width -= 16;
        }
        else {
            width -= 6;
        }

        if(this.icon != null) {
            width -= 45;
        }

        return width;
    }

    /**
     * A frame takes 3 px at the top and 3 px at the bottom.
     */
    private int itemHeight() {
        int height = this.height;
        if((this.flags & 2) != 0) {
            height -= 6;
        }

        return height;
    }

    /**
     * Y at which the next row starts, so new rows stack under the existing ones; inside a frame it
     * is 3 px lower.
     */
    private int itemTop() {
        int top = this.totalHeight;
        if((this.flags & 2) != 0) {
            top += 3;
        }

        return super.y + top;
    }

    public final void addHeaderItem(String text) {
        int width = this.textWidth();
        int lineWidth = this.textWidth();
        TextLayout layout = new TextLayout();
        layout.alignNewItems(text, lineWidth, width, this.itemWidth(), this.itemTop());
        items.addElement(layout);
        this.addItemInternal(layout);
    }

    /**
     * The row is laid out at itemTop before addItemInternal adds its height, so it starts where
     * the previous row ended. Returns true when the text wrapped to more than one line height.
     */
    public final boolean addLine(String text) {
        TextLayout layout = new TextLayout();
        Point size = layout.layoutText(text, this.textWidth(), 0, this.itemWidth(), this.itemTop());
        items.addElement(layout);
        this.addItemInternal(layout);
        return size.y > Config.lineHeight;
    }

    /**
     * Sets the widget width to the widest row, which is 0 for an empty list.
     */
    public final void recomputeWidth() {
        int maxWidth = 0;
        int index = 0;
        while(index < items.size()) {
            TextLayout item = (TextLayout) items.elementAt(index);
            int width = item.getMaxWidth();
            if(width > maxWidth) {
                maxWidth = width;
            }

            ++index;
        }

        super.width = maxWidth;
    }

    /**
     * Sizes the widget to fit the content plus 6 px of frame padding, then sets the total on the
     * new window so it counts every row.
     */
    public final void refreshScroll() {
        int height = this.totalHeight;
        if((this.flags & 2) != 0) {
            height += 6;
        }

        this.setHeight(height);
        this.rebuildScroll();
        if(this.scrollState != null) {
            this.scrollState.total = ((short)items.size());
        }
    }

    /**
     * Prepends a row laid out at y 0. When the cap is reached, the last row and its height are
     * removed first, so the trim inside addItemInternal finds nothing to drop.
     */
    public final void insertItem(String text) {
        int width = this.textWidth();
        TextLayout layout = new TextLayout();
        layout.layoutText(text, width, 0, this.itemWidth(), 0);
        if(items.size() >= this.maxItems && items.size() > 0) {
            this.totalHeight -= ((TextLayout) items.lastElement()).getTotalHeight();
            items.removeElementAt(items.size() - 1);
        }

        items.insertElementAt(layout, 0);
        this.addItemInternal(layout);
    }

    /**
     * Returns 0 for an index past the end; otherwise asks the row for the x of the given text.
     */
    public final int matchItem(int index, String text) {
        if(index >= items.size()) {
            return 0;
        }

        TextLayout item = (TextLayout) items.elementAt(index);
        return item.findXByText(text);
    }

    public final int getTotalHeight() {
        return this.totalHeight;
    }

    /**
     * Rebuilds the sum from scratch; used after a trim, because the heights of the removed rows
     * are no longer known.
     */
    private void recomputeHeight() {
        this.totalHeight = 0;
        int index = 0;
        while(index < items.size()) {
            this.totalHeight += ((TextLayout) items.elementAt(index)).getTotalHeight();
            ++index;
        }
    }

    /**
     * The four position queries report the selected row, and fall back to the widget itself when
     * the selection is past the end, for example on an empty list.
     */
    public final int getCenterX() {
        if(this.selected >= items.size()) {
            return super.getCenterX();
        }

        return ((TextLayout) items.elementAt(this.selected)).getSelectedX();
    }

    public final int getCenterY() {
        if(this.selected >= items.size()) {
            return super.getCenterY();
        }

        return ((TextLayout) items.elementAt(this.selected)).getSelectedY();
    }

    public final int getY() {
        if(this.selected >= items.size()) {
            return super.getY();
        }

        return ((TextLayout) items.elementAt(this.selected)).getOriginY();
    }

    public final int getBottom() {
        if(this.selected >= items.size()) {
            return super.getBottom();
        }

        TextLayout item = (TextLayout) items.elementAt(this.selected);
        return item.getOriginY() + item.getTotalHeight();
    }

    /**
     * In link mode with flag 512, the list counts as visible only when the selected row has a link
     * id above 0.
     */
    public final boolean isVisible() {
        if(this.hasFlag(4) && this.hasFlag(512) && this.selected < items.size()) {
            return ((TextLayout) items.elementAt(this.selected)).getSelectedLinkId() > 0;
        }

        return true;
    }

    /**
     * keyCodes[4] and [5] move the selection by one row, keyCodes[2] and [3] page back and
     * forward. Under flag 4 the keys instead move between links inside the selected row.
     */
    public final boolean handleAction(int key) {
        boolean handled = false;
        short oldSelected = this.selected;
        if(Config.keyCodes[4] == key) {
            if(this.selected > 0) {
                --this.selected;
                handled = true;
                // Keeps one row of context above: when the selection comes within 1 of the window
                // top, the window steps back one line. Example: offset 5 with selection moving to
                // 6 gives offset 4.
                if(this.scrollState != null && this.selected - this.scrollState.offset <= 1) {
                    this.isLocked();
                }
            }
            else if(this.hasFlag(4) && this.selected < items.size()) {
                handled = ((TextLayout) items.elementAt(this.selected)).selectPrevious();
            }
        }
        else if(Config.keyCodes[2] == key) {
            if(this.hasFlag(4)) {
                if(this.selected < items.size()) {
                    handled = ((TextLayout) items.elementAt(this.selected)).selectPrevious();
                }
            }
            else if(this.scrollBar != null && this.scrollBar.isActive()) {
                // While the grid is active, paging keys drive its cursor, and a handled press
                // flashes the matching arrow.
                handled = this.scrollBar.handleKeyPress(2);
                if(handled) {
                    if(this.flashTimer != null) {
                        this.flashTimer.restart(200);
                    }
                }
            }
            else {
                handled = this.isSelectable();
                if(handled) {
                    if(this.flashTimer != null) {
                        this.flashTimer.restart(200);
                    }
                }
                else if(this.selected > 0) {
                    this.selected = 0;
                    handled = true;
                }
            }
        }
        else if(Config.keyCodes[5] == key) {
            if(this.selected < items.size() - 1) {
                ++this.selected;
                handled = true;
                if(!this.hasFlag(4) && this.scrollState != null) {
                    byte pageSize = this.scrollState.pageSize;
                    // Scrolls one line once the selection reaches pageSize - 2 rows below the top.
                    // Example: pageSize 7 and offset 0, where selection 5 moves the offset to 1.
                    if(this.selected - this.scrollState.offset >= pageSize - 2) {
                        this.isEditable();
                    }
                }
            }
            else if(this.hasFlag(4) && this.selected < items.size()) {
                handled = ((TextLayout) items.elementAt(this.selected)).selectNext();
            }
        }
        else if(Config.keyCodes[3] == key) {
            if(this.hasFlag(4)) {
                if(this.selected < items.size()) {
                    handled = ((TextLayout) items.elementAt(this.selected)).selectNext();
                }
            }
            else if(this.scrollBar != null && this.scrollBar.isActive()) {
                handled = this.scrollBar.handleKeyPress(3);
                if(handled) {
                    if(this.flashTimer != null) {
                        this.flashTimer.restart(201);
                    }
                }
            }
            else {
                handled = this.isDraggable();
                if(handled) {
                    if(this.flashTimer != null) {
                        this.flashTimer.restart(201);
                    }
                }
                else if(this.selected < items.size() - 1) {
                    this.selected = ((short)(items.size() - 1));
                    handled = true;
                }
            }
        }

        // Event 1 fires for every change of selection, including the jumps to the first or last
        // row.
        if(oldSelected != this.selected) {
            this.notifyEvent(((byte)1));
        }

        return handled;
    }

    /**
     * Pointer drags only reach the scroll indicator; without one, nothing is handled.
     */
    public final boolean handleDrag(int pointerX, int pointerY) {
        boolean handled = false;
        if(scrollIndicator == null || !this.scrollIndicator.handlePress(pointerX, pointerY)) {
            return handled;
        }

        return true;
    }

    public final boolean handlePointerPress(int pointerX, int pointerY) {
        boolean handled = false;
        // The hit band runs from the widget top to its bottom, with 3 px off each end inside a
        // frame.
        int rowTop = this.hasFlag(2) ? super.y + 3 : ((int)super.y);
        int bottom = this.hasFlag(2) ? super.y + this.height - 3 : super.y + this.height;
        // Under flag 524288 every press counts as handled without changing the selection.
        if(!this.hasFlag(524288)) {
            if(this.hasFlag(4)) {
                for(int index = 0; index < items.size(); ++index) {
                    TextLayout item = (TextLayout) items.elementAt(index);
                    int linkBefore = item.getSelectedLinkId();
                    // hitTest returns HIT_RESULT on a hit; any other value is treated as that
                    // row's height and moves the band down.
                    int hit = item.hitTest(pointerX, pointerY);
                    if(TextLayout.HIT_RESULT == hit) {
                        if(this.selected != index) {
                            this.selected = ((short)index);
                            this.notifyEvent(((byte)1));
                        }
                        else if(this.isFocused() && item.getSelectedLinkId() == linkBefore) {
                            this.notifyEvent(((byte)8));
                        }

                        return true;
                    }

                    rowTop += hit;
                    if(rowTop > bottom) {
                        return handled;
                    }
                }

                return handled;
            }

            // Plain rows are walked from the window offset, and a press counts only when it is
            // strictly inside a row's band.
            for(int index = this.scrollState.offset; index < items.size(); ++index) {
                TextLayout item = (TextLayout) items.elementAt(index);
                if(pointerY > rowTop && pointerY < rowTop + item.getTotalHeight()) {
                    if(index != this.selected) {
                        this.selected = ((short)index);
                        this.notifyEvent(((byte)1));
                    }
                    else if(this.isFocused()) {
                        this.notifyEvent(((byte)8));
                    }

                    // If the tapped row reaches past the bottom edge, the window scrolls one line
                    // so that more of it shows.
                    if(rowTop + item.getTotalHeight() > bottom) {
                        this.isEditable();
                    }

                    return true;
                }

                rowTop += item.getTotalHeight();
                if(rowTop > bottom) {
                    return handled;
                }
            }

            return handled;
        }

        handled = true;
        return handled;
    }

    /**
     * Listeners are told only when a row is actually selected, unless flag 524288 is set.
     */
    public final void notifyListener() {
        if(this.selected < items.size() || this.hasFlag(524288)) {
            super.notifyListener();
        }
    }

    public final void handleKeyRelease(int key) {
        // keyCodes[6] or [1] on release notifies the listener and then raises confirm event 8,
        // under the same selection rule as notifyListener.
        if(key == Config.keyCodes[6] || key == Config.keyCodes[1]) {
            if(this.selected < items.size() || this.hasFlag(524288)) {
                super.notifyListener();
                this.notifyEvent(((byte)8));
            }
        }

    }

    /**
     * True only when scrolling is on (262144) and the scrollbar is not turned off (8).
     */
    private boolean hasScrollBar() {
        if(this.hasFlag(262144) && !this.hasFlag(8)) {
            return true;
        }

        return false;
    }

    /**
     * Starts a 2000 ms hold before auto-scroll and makes sure a scroll timer exists for paint to
     * use.
     */
    public final void initTimers(int unused) {
        if(this.holdTimer == null) {
            this.holdTimer = new Timeout(2000);
        }
        else {
            this.holdTimer.restart(2000);
        }

        if(this.scrollTimer == null) {
            this.scrollTimer = new Timeout();
        }
    }

    /**
     * Duration for credits mode: the content plus the widget height times factor. Example:
     * totalHeight 300, height 100 and factor 20 give 8000 ms.
     */
    public final void setTimerLength(int factor) {
        int distance = this.totalHeight + this.height;
        if(this.scrollTimer == null) {
            this.scrollTimer = new Timeout(distance * factor);
            return;
        }

        this.scrollTimer.restart(distance * factor);
    }

    /**
     * A pointerX of -1 means there is no pointer, so no hover panel is drawn.
     */
    public final void paint(Graphics g, int pointerX, int pointerY) {
        if(Widget.isOffScreen(super.y, this.height)) {
            return;
        }

        int left = super.x;
        int top = super.y;
        int lineWidth = this.textWidth();
        int innerHeight = this.height;
        // Grid arrows flash with frame 1 while their key timeout runs, and show frame 2 at the
        // first or last cursor.
        if(this.scrollBar != null && this.scrollBar.isActive() && this.isFocused()) {
            int arrowY = this.scrollBar.getArrowY() - arrows.getHeight() / 2;
            int leftFrame = 0;
            if(this.flashTimer.matchesTimeout(200)) {
                leftFrame = 1;
            }
            else if(this.scrollBar.getCursor() == 0) {
                leftFrame = 2;
            }

            arrows.paintFrame(g, this.scrollBar.x - arrows.getWidth(), arrowY, leftFrame, 0);
            int rightFrame = 0;
            if(this.flashTimer.matchesTimeout(201)) {
                rightFrame = 1;
            }
            else if(this.scrollBar.getCursor() == this.scrollBar.getItemCount() - 1) {
                rightFrame = 2;
            }

            arrows.paintFrame(g, this.scrollBar.x + this.scrollBar.width, arrowY, rightFrame, 2);
        }

        // A framed list insets its content by 8 px left and 3 px top and bottom; the icon is
        // centred 22 px in and takes 45 px.
        if(this.hasFlag(2)) {
            ImageLoader.drawFramedImage(g, 700000, 710000, 720000, this.x, this.y, this.width, this.height);
            left += 8;
            top += 3;
            innerHeight -= 6;
            if(this.icon != null) {
                this.icon.draw(left + 22, top + this.height / 2, g);
                left += 45;
            }
        }
        else {
            // Unframed lists draw a background panel under flag 256, and only when they have
            // content.
            if(this.hasFlag(256) && this.totalHeight > 0) {
                ImageLoader.drawPanel(g, super.x, super.y - 2, super.width, this.height + 4);
            }

            left += 3;
        }

        int startY = top;
        int firstIndex = 0;
        if(this.scrollState != null) {
            firstIndex = this.scrollState.offset;
        }

        int viewHeight = this.itemHeight();
        int count = items.size();
        if(this.scrollIndicator != null && !this.hasFlag(4)) {
            // The indicator gets the visible span, (pageSize - 1) lines, and the full span of
            // total lines. Example: pageSize 7 and lineHeight 15 give 90 px.
            int visibleHeight = (this.scrollState.pageSize - 1) * Config.lineHeight;
            if(this.scrollIndicator.paint(g, super.y + 3, innerHeight, visibleHeight, this.scrollState.total * Config.lineHeight)) {
                // Offset of the running scroll animation.
                Scrollbar indicator = this.scrollIndicator;
                int shift = 0;
                int remaining;
                if(indicator.scrollTimer.isStarted() && (remaining = indicator.scrollTimer.remaining()) > 0) {
                    // The step shrinks linearly as time runs out: scrollStep 15, timeout 300 and
                    // remaining 100 give step 5. A forward step then shifts by -10, sliding from 0
                    // to -15; a backward step starts 15 px up and slides back to 0.
                    int step = indicator.scrollStep * remaining / indicator.scrollTimer.timeout;
                    if(indicator.scrollStep > 0) {
                        shift = step - indicator.scrollStep;
                    }
                    else {
                        shift = step;
                    }
                }

                top += shift;
                // While a forward step animates, one earlier row is drawn as well, so the row
                // leaving the top stays visible until the slide ends.
                int pending = this.scrollIndicator.scrollTimer.isStarted() && !this.scrollIndicator.scrollTimer.isExpired() ? this.scrollIndicator.scrollStep : 0;
                if(pending > 0) {
                    firstIndex -= pending / Config.lineHeight;
                }

                // List arrows are drawn only when no grid is active; frame 2 shows that the window
                // cannot move further that way.
                if((this.scrollBar == null || !this.scrollBar.isActive()) && this.isFocused()) {
                    int upFrame = 0;
                    if(this.flashTimer.matchesTimeout(200)) {
                        upFrame = 1;
                    }
                    else if(!this.scrollState.hasBefore()) {
                        upFrame = 2;
                    }

                    int midY = this.getMidY();
                    arrows.paintFrame(g, super.x + 3, midY, upFrame, 0);
                    int downFrame = 0;
                    if(this.flashTimer.matchesTimeout(201)) {
                        downFrame = 1;
                    }
                    else if(!this.scrollState.hasMore()) {
                        downFrame = 2;
                    }

                    arrows.paintFrame(g, super.x + super.width - Scrollbar.barWidth - 3 - arrows.getWidth(), midY, downFrame, 2);
                }
            }
        }

        // Focused framed lists without flag 1 show a right-aligned counter one line above the
        // widget. Example: selection 2 of total 10 reads "3/10".
        if(this.scrollState != null && this.isFocused() && this.hasFlag(2) && !this.hasFlag(1) && count > 0) {
            int position = this.selected + 1;
            if(this.counterText == null) {
                this.counterText = new StringBuffer();
            }

            this.counterText.setLength(0);
            this.counterText.append(position);
            this.counterText.append("/");
            this.counterText.append(this.scrollState.total);
            GameUtils.drawString(g, this.counterText.toString(), super.x + super.width - Config.smallFont.stringWidth(this.counterText.toString()), super.y - Config.lineHeight);
        }

        int clipTop = super.y;
        if((this.flags & 2) != 0) {
            clipTop += 3;
        }

        // The clip is the content area intersected with the current clip, and its width and height
        // never go below 0; popClip at the end restores it.
        int clipX = Math.max(g.getClipX(), super.x - 3);
        int clipY = Math.max(g.getClipY(), clipTop);
        int clipRight = Math.min(g.getClipX() + g.getClipWidth(), this.getRightEdge());
        int clipBottom = Math.min(g.getClipY() + g.getClipHeight(), clipTop + viewHeight);
        ClipStack.pushClip(g, clipX, clipY, Math.max(clipRight - clipX, 0), Math.max(clipBottom - clipY, 0));
        // An empty focused list still draws a one-line highlight centred on the widget.
        if(count == 0) {
            if(this.isFocused()) {
                int highlightY = this.getMidY() - Config.lineHeight / 2;
                ImageSprite highlight = ImageLoader.getImage(730000);
                highlight.drawStretched(g, left, highlightY, this.textWidth(), Config.lineHeight);
            }
        }
        else if(!this.hasFlag(16)) {
            // Auto-scrolls overflowing text once the hold time has passed.
            if(!this.hasFlag(64) && this.holdTimer != null) {
                // overflow is how far the content runs past the view. Once the hold expires, a
                // scroll of 70 ms per pixel starts, for example 2800 ms for 40 px.
                int overflow = this.totalHeight - this.itemHeight();
                int scrolledTop = top;
                if(this.holdTimer.isExpired()) {
                    // Setting the start time to 0 marks the hold as stopped, so the scroll is
                    // started only once for each hold.
                    this.holdTimer.startTime = 0;
                    if(overflow > 0) {
                        if(this.scrollTimer == null) {
                            this.scrollTimer = new Timeout(overflow * 70);
                        }
                        else {
                            this.scrollTimer.restart(overflow * 70);
                        }
                    }
                }

                if(this.scrollTimer != null && this.scrollTimer.isStarted()) {
                    // Capping elapsed at the timeout holds the text at its last position until the
                    // restart below.
                    int elapsed = Math.min(this.scrollTimer.elapsed(), this.scrollTimer.timeout);
                    scrolledTop -= GameUtils.scaledDivide(overflow, this.scrollTimer.timeout, elapsed);
                    // After a further hold-length past the end of the scroll, the hold restarts
                    // and the text jumps back to the top.
                    if(this.scrollTimer.elapsed() - this.scrollTimer.timeout > this.holdTimer.timeout) {
                        this.holdTimer.startTime = System.currentTimeMillis();
                        this.scrollTimer.startTime = 0;
                    }
                }

                top = scrolledTop;
            }

            for(int index = firstIndex; index < count; ++index) {
                TextLayout item = (TextLayout) items.elementAt(index);
                // Under flag 8388608 each row is centred within the widget width.
                this.itemX = this.hasFlag(8388608) ? left + (super.width - item.getMaxWidth()) / 2 : left;
                int rowHeight;
                if(this.isFocused()) {
                    boolean isSelected = this.selected == index;
                    int offsetX = 0;
                    // Flag 512 suppresses the highlight; flag 32 fits it to the row, otherwise it
                    // spans the line width and row and highlight both shift 3 px left.
                    if(isSelected && !this.hasFlag(512)) {
                        ImageSprite highlight = ImageLoader.getImage(730000);
                        if(this.hasFlag(32)) {
                            highlight.drawStretched(g, left, top, item.getMaxWidth(), item.getTotalHeight());
                        }
                        else {
                            offsetX = -3;
                            highlight.drawStretched(g, left - 3, top, lineWidth, item.getTotalHeight());
                        }
                    }

                    rowHeight = item.paint(g, this.itemX + offsetX, top, isSelected);
                }
                else {
                    rowHeight = item.paint(g, this.itemX, top, false);
                }

                // Plain scrolling lists show a hover panel under a pointer that is over this row.
                if(pointerX != -1 && this.hasFlag(262144) && !this.hasFlag(4) && !this.hasFlag(524288)
                        && pointerX >= super.x && pointerX < this.getRightEdge()
                        && pointerY >= top && pointerY < top + rowHeight) {
                    ImageLoader.drawPanel(g, this.itemX, top, lineWidth, rowHeight);
                }

                top += rowHeight;
                // Drawing stops once the rows pass the inner height or the bottom of the screen.
                if(top - startY > innerHeight || top >= GameView.screenHeight) {
                    break;
                }
            }
        }
        else {
            // Credits-style scrolling of all items driven by the scroll timer.
            int scrolled = GameUtils.scaledDivide(this.totalHeight + this.height, this.scrollTimer.timeout, this.scrollTimer.elapsed());
            for(int index = 0; index < items.size(); ++index) {
                TextLayout item = (TextLayout) items.elementAt(index);
                top += item.paint(g, this.hasFlag(8388608) ? left + (super.width - item.getMaxWidth()) / 2 : left, top + this.height - scrolled, false);
            }

            // Lets the timer fire its expiry once the run is over.
            this.scrollTimer.fireIfExpired();
        }

        ClipStack.popClip(g);
    }

    /**
     * Character 95 is the underscore; each fragment becomes its own row, and the result is true if
     * any of them wrapped.
     */
    public final boolean addTextSplit(String text) {
        if(-1 == text.indexOf(95)) {
            return this.addLine(text);
        }

        boolean wrapped = false;
        String[] lines = GameUtils.split(text, "_");
        int index = 0;
        while(index < lines.length) {
            if(this.addLine(lines[index])) {
                wrapped = true;
            }

            ++index;
        }

        return wrapped;
    }

    public final int size() {
        return items.size();
    }

    /**
     * Trims the oldest rows at once, and recomputes the height only if any were dropped.
     */
    public final void setMaxItems(int maxItems) {
        this.maxItems = ((short)maxItems);
        if(this.trimItems()) {
            this.recomputeHeight();
        }
    }

    /**
     * Removes the top row and its height, but leaves the window total and the selection as they
     * are.
     */
    public final boolean removeFirst(int unused) {
        if(0 < items.size()) {
            TextLayout first = (TextLayout) items.elementAt(0);
            this.totalHeight -= first.getTotalHeight();
            items.removeElementAt(0);
            return true;
        }

        return false;
    }

    /**
     * After a trim the height is summed again; otherwise only the new row's height is added. The
     * window total always follows the row count.
     */
    private void addItemInternal(TextLayout item) {
        if(this.trimItems()) {
            this.recomputeHeight();
        }
        else {
            this.totalHeight += item.getTotalHeight();
        }

        if(this.scrollState != null) {
            this.scrollState.total = ((short)items.size());
        }
    }

    /**
     * Drops rows from the front until the count equals maxItems.
     */
    private boolean trimItems() {
        boolean trimmed = false;
        if(items.size() > this.maxItems) {
            trimmed = true;
            while(items.size() - this.maxItems > 0) {
                items.removeElementAt(0);
            }
        }

        return trimmed;
    }

    /**
     * Returns null when the selection is past the end, which is the check that the selected-value
     * getters below rely on.
     */
    public final TextLayout getSelectedItem() {
        if(this.selected >= items.size()) {
            return null;
        }

        return (TextLayout) items.elementAt(this.selected);
    }

    public final int getSelectedValue() {
        TextLayout item = this.getSelectedItem();
        if(item == null) {
            return 0;
        }

        return item.getSelectedLinkId();
    }

    public final int getSelectedTag() {
        TextLayout item = this.getSelectedItem();
        if(item == null) {
            return 0;
        }

        return item.getSelectedLinkTarget();
    }

    public final boolean isSelectedFlag() {
        TextLayout item = this.getSelectedItem();
        if(item == null) {
            return false;
        }

        return item.isTextSelected();
    }

    /**
     * Calls removeLast on the selected row; does nothing when no row is selected.
     */
    public final void activateSelected() {
        TextLayout item = this.getSelectedItem();
        if(item == null) {
            return;
        }

        item.removeLast();
    }

    public final void setSeparator(int offset) {
        this.selectionOffset = ((byte)offset);
    }

    public final boolean handleKeyPress(int key) {
        // Keys 10 to 18 pick row key - selectionOffset; with offset 10, key 13 selects row 3 and
        // then confirms. Any other key just notifies the listener.
        if(key >= 10 && key <= 18) {
            int index = key - this.selectionOffset;
            if(index < items.size()) {
                if(index != this.selected) {
                    this.selected = ((short)index);
                    this.notifyEvent(((byte)1));
                }

                this.notifyEvent(((byte)8));
                this.notifyListener();
                return true;
            }

            return false;
        }

        this.notifyListener();
        return true;
    }

    /**
     * Scrolls by the vertical distance in whole lines, truncated toward zero. Example: lineHeight
     * 15 and a drag from y 100 to 160 gives 4 lines forward, capped at total - pageSize + 1. Only
     * forward moves raise event 7.
     */
    public final boolean handleGesture(int x1, int y1, int x2, int y2, int unused) {
        if(this.hasFlag(524288)) {
            return false;
        }

        if(this.scrollState == null) {
            return false;
        }

        if(this.scrollIndicator != null && this.scrollIndicator.visible) {
            int lines = (y2 - y1) / Config.lineHeight;
            if(lines > 0) {
                ScrollWindow window = this.scrollState;
                short oldOffset = window.offset;
                window.offset = ((short)Math.min(window.total - window.pageSize + 1, window.offset + lines));
                int moved = window.offset - oldOffset;
                if(moved > 0) {
                    this.scrollIndicator.scrollBy(Config.lineHeight * moved);
                    this.clampSelection();
                    this.notifyEvent(((byte)7));
                    return true;
                }
            }
            else if(lines < 0) {
                ScrollWindow window = this.scrollState;
                int back = -lines;
                short oldOffset = window.offset;
                // A backward gesture never takes the offset below 0, and only a real move animates
                // and clamps.
                window.offset = ((short)Math.max(0, window.offset - back));
                int moved = oldOffset - window.offset;
                if(moved > 0) {
                    this.scrollIndicator.scrollBy(-Config.lineHeight * moved);
                    this.clampSelection();
                    return true;
                }
            }
        }

        return false;
    }
}
