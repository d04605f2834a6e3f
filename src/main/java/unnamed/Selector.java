/*
 * Keeps a vertical list of laid-out text rows (TextFormat items), tracks one selected row and a
 * scroll window (Scroller), and paints them with an optional frame, scroll bar, arrows and
 * counter. Every add path lays the text out, stores it in items and goes through addItemInternal,
 * which trims to maxItems, keeps totalHeight in step and refreshes the scroll limit and
 * visibleStart. Key and pointer handlers move selected and scroll.position together, shift the
 * ScrollBar by the pixel height crossed, then report through notifyEvent codes 1, 7 and 8. paint
 * draws rows from scroll.position inside a pushed clip, optionally sliding overflowing text up on
 * a cycle run by hideTimer and scrollTimer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Behaviour is picked by bits of the inherited flags: 2 adds the 3 px and 8 px frame insets,
 * 262144 enables the Scroller, 8 removes the scroll bar, and 4 hands arrow keys to the selected
 * item.
 */
public final class Selector extends Widget {
    /**
     * Sum of item heights in pixels; updateScrollFromItems may pad it with extra rows up to
     * scroll.limit.
     */
    private int totalHeight;
    /**
     * One TextFormat per row; index 0 is the top row and the first one trimItems drops.
     */
    private Vector items = new Vector(1);
    /**
     * IntValue text lengths, added only by appendLine and trimmed from the front separately from
     * items, so indexes can differ from items.
     */
    private Vector itemLengths = new Vector(1);
    /**
     * Row cap; trimItems drops rows from the front, while insertItem drops the last row instead.
     */
    private short maxItems = 9999;
    /**
     * Prefixes read by the DataReader constructor; appendSegment uses them one per call, in order.
     */
    private String[] segments;
    private byte segmentIndex;
    /**
     * Copy of scroll.position as it was after the last row move, so the page methods can sum the
     * heights of the rows crossed.
     */
    private int firstVisible;
    /**
     * First index of the longest run of trailing rows whose heights fit inside height; 0 when
     * every row fits.
     */
    private int visibleStart;
    private short selected;
    private Scroller scroll;
    private ScrollBar scrollBar;
    private Timeout blink;

    /**
     * Arrow sprite shared by all instances; its width is taken from the content width whenever the
     * list is scrollable.
     */
    private static final Sprite arrowIcon = new Sprite(740509, 0);
    private LinkedPicker linkedPicker;
    private Pet popup;
    private byte frame;
    /**
     * x of the last row painted, written on every pass of the paint loop.
     */
    private int itemLeft = 0;
    /**
     * x offset for the next appendTextAlternating call, toggling between 0 and half the width.
     */
    private short alternate;
    /**
     * When false, keyCodes[2] and keyCodes[3] neither page nor jump; nothing in this class sets it
     * back to true.
     */
    private boolean navigationEnabled = true;
    /**
     * Countdown before overflowing text starts to slide; created by initTimers and restarted by
     * reset.
     */
    private Timeout hideTimer;
    private Timeout scrollTimer;
    /**
     * Reused so painting the counter does not allocate a new buffer each frame.
     */
    private StringBuffer counterText;
    /**
     * Subtracted from number key codes in onKeyPress; with 10, codes 10 to 18 select rows 0 to 8.
     */
    private byte spacing = 10;

    public Selector(int i, int j) {
        super(i, j);
        // Makes a Scroller only if the scroll flag is already set.
        updateScrollModel();
    }

    /**
     * Fills the widget from the stream, then reads an underscore-separated string; each piece gets
     * the prefix "*9", is kept in segments and is also appended as its own line. A null, empty or
     * "null" string leaves segments null.
     */
    public Selector(int i, DataReader ds) {
        super(0, 0);
        load(i, ds);

        // Run after load because the page size depends on flags and height.
        updateScrollModel();
        String s; // splits underscores
        if ((s = ds.readString()) != null && s.length() > 0
                && !s.equalsIgnoreCase("null")) {
            segments = GameUtils.split(s, "_");
            for (int j = 0; j < segments.length; j++) {
                segments[j] = new StringBuffer().append("*9").append(segments[j])
                        .toString();
                appendLine(segments[j]);
            }
        }
        // Only a scrollable list (scroll flag set, flag 8 clear) gets a bar and the blink timer
        // that drives the arrow flashes.
        if (isScrollable()) {
            scrollBar = new ScrollBar(this);
            blink = new Timeout();
        }
    }

    public final void setSize(int w, int h) {
        // The page size comes from the height, so any resize rebuilds the Scroller.
        super.setSize(w, h);
        updateScrollModel();
    }

    public final void setHeight(int i) {
        super.setHeight(i);
        updateScrollModel();
    }

    /**
     * With lineHeight 12 and a framed height of 66, content height is 60, so 5 lines fit, and the
     * Scroller gets 6, one extra for a partly shown row. Without the scroll flag the old Scroller,
     * or null, is kept.
     */
    private void updateScrollModel() {
        if ((262144 & flags) == 0) {
            return;
        }

        int linesVisible = getContentHeight() / Config.lineHeight;
        linesVisible++;
        scroll = new Scroller(linesVisible);
    }

    public final void addFlags(int i) {
        super.addFlags(i);
        // Flag 2 changes the vertical insets, and 262144 turns scrolling on, so either one needs a
        // fresh page size.
        if ((2 & i) != 0 || (262144 & i) != 0) {
            updateScrollModel();
        }
        // Flag 8 always wins: the bar and blink timer are dropped even when scrolling is on.
        if ((8 & i) != 0) {
            scrollBar = null;
            blink = null;
        } else if ((262144 & flags) != 0) {
            if (scrollBar == null) {
                scrollBar = new ScrollBar(this);
            }
            if (blink == null) {
                blink = new Timeout();
            }
        }
    }

    /**
     * Only flag 2 rebuilds the Scroller; clearing 262144 leaves the existing one in place.
     */
    public final void clearFlags(int i) {
        super.clearFlags(i);
        if ((2 & i) != 0) {
            updateScrollModel();
        }
    }

    public final void setLinkedPicker(LinkedPicker lp) {
        linkedPicker = lp;
    }

    public final void setPopup(Pet b) {
        popup = b;
    }

    public final void advanceFrame() {
        // The pre-increment runs before the modulo, so frame counts 0 up to Equipment.kind - 1 and
        // wraps to 0.
        frame = (byte) (++frame % Equipment.kind);
    }

    public final int getFrame() {
        return frame;
    }

    public final void setFrame(int i) {
        frame = (byte) i;
    }

    public final Scroller getScroll() {
        return scroll;
    }

    /**
     * Needs scroll and scrollBar to be present. The first loop scrolls back until the selection is
     * at least one row below the top or position reaches 0; the second scrolls forward while it
     * sits in the last two rows of the page. With pageSize 6, position 2 and selection 10, the
     * second loop stops at position 7, where 10 - 7 = 3. Each step moves the bar one line.
     */
    public final void setSelectedAndScroll(int i) {
        selected = (short) i;
        while (selected - scroll.position <= 0) {
            boolean moved;
            if (scroll.position == 0) {
                moved = false;
            } else {
                scroll.position--;
                moved = true;
            }
            if (!moved) {
                break;
            }
            scrollBar.scrollBy(-Config.lineHeight);
        }

        int pageSize = scroll.pageSize;
        while (selected - scroll.position >= pageSize - 2) {
            boolean moved;
            if (scroll.position > scroll.limit - scroll.pageSize) {
                moved = false;
            } else {
                scroll.position++;
                moved = true;
            }
            if (!moved) {
                break;
            }
            scrollBar.scrollBy(Config.lineHeight);
        }
    }

    /**
     * The selection snaps to the top visible row unless it lies past windowEnd() - 2, which pulls
     * it back to that row. With position 4 and windowEnd 10, selection 6 becomes 4 and selection 9
     * becomes 8.
     */
    public void clampSelection() {
        if (selected < scroll.position || selected <= scroll.windowEnd() - 2) {
            selected = (short) scroll.position;
        } else {
            selected = (short) (scroll.windowEnd() - 2);
        }
    }

    /**
     * Pages back two rows when the Scroller reports it is scrolled, clamping at 0. It then sums
     * the heights of the rows between the new position and the old firstVisible and scrolls the
     * bar up by that amount. For example, going from 5 to 3 adds up the heights of rows 3 and 4.
     */
    public final boolean canScroll() {
        if (scroll == null) {
            return false;
        }
        boolean moved = scroll.isScrolled();
        if (moved) {
            scroll.position -= 2;
            scroll.position = (short) Math.max(scroll.position, 0);
        }
        if (moved) {
            // Despite the name, this holds the position after the move, which is now the top of
            // the revealed range.
            int oldPosition = scroll.position;
            int oldFirst = firstVisible;
            firstVisible = scroll.position;
            int hiddenHeight = 0;
            for (int i = oldPosition; i < oldFirst; i++) {
                hiddenHeight += ((TextFormat) items.elementAt(i)).getHeight();
            }
            if (scrollBar != null) {
                scrollBar.scrollBy(-hiddenHeight);
            }
            clampSelection();
            return true;
        }
        return false;
    }

    /**
     * Pages forward two rows while limit is above position and the Scroller has room for a page,
     * capping at limit - 1. The bar moves down by the heights of the rows from the old
     * firstVisible to the new position.
     */
    public final boolean isEditable() {
        if (scroll == null) {
            return false;
        }
        boolean moved = false;
        if (scroll.limit > scroll.position && scroll.hasRoomFor(scroll.pageSize)) {
            scroll.position += 2;
            if (scroll.position >= scroll.limit) {
                scroll.position = (short) (scroll.limit - 1);
            }
            moved = true;
        }
        if (moved) {
            int oldPosition = scroll.position;
            int oldFirst = firstVisible;
            firstVisible = scroll.position;
            int revealedHeight = 0;
            for (int i = oldFirst; i < oldPosition; i++) {
                revealedHeight += ((TextFormat) items.elementAt(i)).getHeight();
            }
            if (scrollBar != null) {
                scrollBar.scrollBy(revealedHeight);
            }
            clampSelection();
            // Event 7 is sent only after forward moves, here and in isCheckable and hitTest.
            notifyEvent((byte) 7);
            return true;
        }
        return false;
    }

    /**
     * Steps back one row while position is above 0 and no more than visibleStart + 1. The bar
     * moves up by the height of the row that comes back in at the top. It reads scroll without a
     * null check.
     */
    public final boolean isPressed() {
        int available;
        int row;
        boolean moved = false;
        row = visibleStart;
        available = scroll.position;
        if (available > 0 && available <= row + 1) {
            scroll.position--;
            moved = true;
        }
        if (moved) {
            firstVisible = scroll.position;
            TextFormat itemInfo = (TextFormat) items.elementAt(firstVisible);
            if (scrollBar != null) {
                scrollBar.scrollBy(-itemInfo.getHeight());
            }
            clampSelection();
            return true;
        }
        return false;
    }

    /**
     * Steps forward one row unless the window is already at or past visibleStart and past limit -
     * pageSize. The row now above the top is at firstVisible - 1, which is at least 0 after the
     * increment. Its height moves the bar only while visibleStart is at or past that row.
     */
    public final boolean isCheckable() {
        if (scroll == null) {
            return false;
        }
        int row = visibleStart;
        boolean moved;
        if (scroll.position >= row && scroll.position > scroll.limit - scroll.pageSize) {
            moved = false;
        } else {
            scroll.position++;
            moved = true;
        }
        if (moved) {
            // When at least a full page count of rows lies beyond the window, listeners get event
            // 7 inside a startConnectWait(true) … startConnectWait(false) pair, so their work runs
            // in that wait state.
            if (scroll.limit >= scroll.position + scroll.getPageCount()) {
                MainCanvas.startConnectWait(true, false);
                notifyEvent((byte) 7);
                MainCanvas.startConnectWait(false, false);
            }
            firstVisible = scroll.position;
            TextFormat itemInfo = (TextFormat) items.elementAt(firstVisible - 1);
            if (visibleStart >= firstVisible - 1) {
                if (scrollBar != null) {
                    scrollBar.scrollBy(itemInfo.getHeight());
                }
                clampSelection();
            }
            return true;
        }
        return false;
    }

    public final int getSelected() {
        return selected;
    }

    /**
     * Clamps the selection to the last row, or to 0 when the list is empty. If the Scroller
     * reports no next page, it steps back one row through isPressed, so scroll must be present.
     */
    public final void validateSelection() {
        if (items.size() == 0) {
            selected = 0;
        } else if (selected >= items.size()) {
            selected = (short) (items.size() - 1);
        }
        if (!scroll.hasNextPage()) {
            isPressed();
        }
    }

    /**
     * While prefixes remain, the line becomes prefix + "*" + alignment + text; prefix "*9ab",
     * alignment 2 and text "5" give "*9ab*25". Once they run out, text goes in unchanged.
     */
    private void appendSegment(String s, byte alignment) {
        if (segments != null && segmentIndex < segments.length) {
            StringBuffer sb = new StringBuffer(segments[segmentIndex]);
            sb.append("*");
            sb.append(Integer.toString(alignment));
            sb.append(s);
            s = sb.toString();
            segmentIndex++;
        }
        appendLine(s);
    }

    public final void addNumber(int i, byte align) {
        appendSegment(Integer.toString(i), align);
    }

    public final void addText(String s) {
        appendSegment(s, (byte) 0);
    }

    public final void addInt(int i) {
        appendSegment(Integer.toString(i), (byte) 0);
    }

    /**
     * reset rewinds segmentIndex only when rows exist, so on an empty list the next unused prefix
     * is taken.
     */
    public final void addIntAfterClear(int i) {
        reset();
        appendSegment(Integer.toString(i), (byte) 0);
    }

    public final void replaceWithText(String s) {
        reset();
        appendSegment(s, (byte) 0);
    }

    /**
     * Goes straight to appendLine, so no segment prefix is used.
     */
    public final void setText(String s) {
        reset();
        appendLine(s);
    }

    public final byte getType() {
        return 11;
    }

    /**
     * Leaves the selection, scroll state and segmentIndex as they are; reset handles those.
     */
    public final void clearItems() {
        items.removeAllElements();
        itemLengths.removeAllElements();
        totalHeight = 0;
        alternate = 0;
    }

    /**
     * The scroll, selection, prefix and bar state are cleared only when rows existed. The popup is
     * always dropped, and the auto-scroll cycle restarts if initTimers has run, which creates both
     * timers.
     */
    public final void reset() {
        if (items.size() > 0) {
            clearItems();
            segmentIndex = 0;
            selected = 0;
            if (scroll != null) {
                scroll.reset();
            }
            if (scrollBar != null) {
                scrollBar.barY = 0;
                scrollBar.barHeight = 0;
                scrollBar.scrollAnim.startTime = 0L;
                scrollBar.thumbY = 0;
                scrollBar.thumbHeight = 0;
                scrollBar.offset = 0;
            }
        }
        popup = null;
        if (hideTimer != null) {
            hideTimer.startTime = System.currentTimeMillis();
            scrollTimer.startTime = 0L;
            itemLeft = 0;
        }
    }

    /**
     * Calls alternate between a new line at x 0 and the right half of that same line. With width
     * 200, "A" starts a line and sets alternate to 100; "B" is then laid into that line at x 100
     * and alternate goes back to 0. The second call goes through the last item, not
     * addItemInternal.
     */
    public final void appendTextAlternating(String s) {
        int halfWidth = width / 2;
        if (alternate == 0 || items.size() == 0) {
            appendLine(s);
        } else {
            TextFormat itemInfo = (TextFormat) items.lastElement();
            itemInfo.layoutText(s, getContentWidth(), alternate, itemInfo.getWidth(), itemInfo.getTextTop());
        }
        alternate = alternate == 0 ? (short) halfWidth : (short) 0;
    }

    public final void addTextCentered(String s) {
        addTextToLast(s, width / 2);
    }

    /**
     * A row holding only image i at x 0; it gets no entry in itemLengths.
     */
    public final void addRow(int i) {
        TextFormat itemInfo = new TextFormat();
        itemInfo.addImage(i, 0);
        items.addElement(itemInfo);
        addItemInternal(itemInfo);
    }

    /**
     * On an empty list a new image row is made; otherwise image i joins the last row at x 60.
     */
    public final void addOrSetLast(int i, int align) {
        if (items.size() == 0) {
            addRow(i);
        } else {
            TextFormat itemInfo = (TextFormat) items.lastElement();
            itemInfo.addImage(i, 60);
        }
    }

    /**
     * Text joins the last row at x = i, unless the existing text already reaches i, in which case
     * it starts 2 px after it: existing width 120 and i 100 give 122. An empty list gets a new
     * line.
     */
    public final void addTextToLast(String text, int i) {
        if (items.size() == 0) {
            appendLine(text);
            return;
        }

        TextFormat itemInfo = (TextFormat) items.lastElement();
        int measuredWidth = itemInfo.getTextWidth();
        int targetWidth = i;
        if (measuredWidth >= targetWidth) {
            targetWidth = itemInfo.getTextWidth() + 2;
        }
        itemInfo.layoutText(text, getContentWidth(), targetWidth, itemInfo.getWidth(), itemInfo.getTextTop());
    }

    public final void setLastItemText(String text) {
        if (items.size() == 0) {
            return;
        }
        TextFormat itemInfo = (TextFormat) items.lastElement();
        itemInfo.alignNewItems(text, getContentWidth(), getContentWidth(), itemInfo.getWidth(), itemInfo.getTextTop());
    }

    /**
     * Lays the text into the selected row with 16 px less width than the content; a selection past
     * the end does nothing.
     */
    public final void setCurrentItemText(String text, int i) {
        TextFormat itemInfo = getSelectedItem();
        if (itemInfo == null) {
            return;
        }
        int contentWidth = getContentWidth();
        int measureWidth = contentWidth - 16;
        itemInfo.layoutText(text, contentWidth, measureWidth, itemInfo.getWidth(), itemInfo.getTextTop());
    }

    /**
     * Returns the left x where row text starts, not a width: posX, plus 8 for the frame, plus 45
     * for the popup column, matching the offsets paint uses.
     */
    private int getItemWidth() {
        int width = super.posX;
        if ((2 & flags) != 0) {
            width += 8;
        }
        if (popup != null) {
            width += 45;
        }
        return width;
    }

    /**
     * Framed, with a popup and not scrollable, a width of 240 gives 240 - 16 - 45 = 179.
     */
    private int getContentWidth() {
        int width = this.width;
        if (isScrollable()) {
            width -= ScrollBar.barWidth;
            width -= arrowIcon.getWidth();
        }
        if ((2 & flags) != 0) {
            width -= 16;
        } else {
            width -= 6;
        }
        if (popup != null) {
            width -= 45;
        }
        return width;
    }

    /**
     * 6 px covers the 3 px top and bottom insets used by getContentTop, updateLayout, onPointerPress and
     * paint.
     */
    private int getContentHeight() {
        int h = this.height;
        if ((2 & flags) != 0) {
            h -= 6;
        }
        return h;
    }

    /**
     * New rows stack under the existing ones: posY plus the total height so far, plus the 3 px top
     * inset when framed.
     */
    private int getContentTop() {
        int top = totalHeight;
        if ((2 & flags) != 0) {
            top += 3;
        }
        return posY + top;
    }

    /**
     * Laid out with alignNewItems and not recorded in itemLengths.
     */
    public final void addLabel(String text) {
        int contentWidth = getContentWidth();
        TextFormat itemInfo = new TextFormat();
        itemInfo.alignNewItems(text, contentWidth, contentWidth, getItemWidth(), getContentTop());
        items.addElement(itemInfo);
        addItemInternal(itemInfo);
    }

    /**
     * Returns true when the laid-out text is taller than one line, meaning it wrapped.
     */
    public final boolean appendLine(String text) {
        TextFormat itemInfo = new TextFormat();
        Point measure = itemInfo.layoutText(text, getContentWidth(), 0, getItemWidth(), getContentTop());
        items.addElement(itemInfo);
        itemLengths.addElement(new IntValue(text.length()));
        addItemInternal(itemInfo);
        return measure.y > Config.lineHeight;
    }

    /**
     * Sets the width, not the height: the widest row text plus 16 px when framed or 6 px
     * otherwise, so a widest row of 100 gives 116 framed.
     */
    public final void computeHeight() {
        int maxWidth = 0;
        int textWidth;
        for (int i = 0; i < items.size(); i++) {
            TextFormat itemInfo = (TextFormat) items.elementAt(i);
            if ((textWidth = itemInfo.getTextWidth()) > maxWidth) {
                maxWidth = textWidth;
            }
        }
        int padding;
        if ((2 & flags) != 0) {
            padding = 16;
        } else {
            padding = 6;
        }
        width = maxWidth + padding;
    }

    /**
     * Sizes the widget to fit every row plus both 3 px insets when framed, then rebuilds the page
     * size for that height.
     */
    public final void updateLayout() {
        int contentHeight = totalHeight;
        if ((2 & flags) != 0) {
            contentHeight += 3;
            contentHeight += 3;
        }
        setHeight(contentHeight);
        updateScrollModel();
        if (items.size() > 0) {
            updateScrollFromItems();
        } else if (scroll != null && items.size() > scroll.limit) {
            scroll.limit = (short) items.size();
        }
    }

    /**
     * The new row is laid out at y 0 and goes on top. When the list is full the last row is
     * evicted first; the selection index is raised so the same row stays selected. itemLengths is
     * not touched.
     */
    public final void insertItem(String text) {
        int contentWidth = getContentWidth();
        TextFormat itemInfo = new TextFormat();
        itemInfo.layoutText(text, contentWidth, 0, getItemWidth(), 0);
        if (items.size() >= maxItems && items.size() > 0) {
            totalHeight -= ((TextFormat) items.lastElement()).getHeight();
            items.removeElementAt(items.size() - 1);
        }
        items.insertElementAt(itemInfo, 0);
        addItemInternal(itemInfo);
        selected++;
    }

    /**
     * Returns 0 for an index past the end; otherwise the x the item reports for that text.
     */
    public final int measureItemText(int index, String text) {
        if (index >= items.size()) {
            return 0;
        }
        TextFormat textFormat = (TextFormat) items.elementAt(index);
        return textFormat.findXByText(text);
    }

    public final int getTotalHeight() {
        return totalHeight;
    }

    /**
     * Plain sum of row heights, without the padding rows updateScrollFromItems may add.
     */
    public void recomputeTotalHeight() {
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            TextFormat itemInfo = (TextFormat) items.elementAt(i);
            total += itemInfo.getHeight();
        }
        totalHeight = total;
    }

    /**
     * This and the next three getters report the selected row's geometry and fall back to the
     * widget's own when the selection is past the end, such as on an empty list.
     */
    public final int getX() {
        if (selected >= items.size()) {
            return super.getX();
        }
        TextFormat itemInfo = (TextFormat) items.elementAt(selected);
        return itemInfo.getSelectedX();
    }

    public final int getY() {
        if (selected >= items.size()) {
            return super.getY();
        }
        TextFormat itemInfo = (TextFormat) items.elementAt(selected);
        return itemInfo.getSelectedY();
    }

    public final int getCenterY() {
        if (selected >= items.size()) {
            return super.getCenterY();
        }
        TextFormat itemInfo = (TextFormat) items.elementAt(selected);
        return itemInfo.getTextTop();
    }

    public final int getBottom() {
        if (selected >= items.size()) {
            return super.getBottom();
        }
        TextFormat itemInfo = (TextFormat) items.elementAt(selected);
        return itemInfo.getTextTop() + itemInfo.getHeight();
    }

    /**
     * With flags 4 and 512 set, the widget can take focus only when the selected row has a
     * positive span; in every other case it can.
     */
    public final boolean isFocusable() {
        if ((4 & flags) != 0 && (512 & flags) != 0
                && selected < items.size()) {
            int span = ((TextFormat) items.elementAt(selected)).getSpan();
            if (span > 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final void disableNavigation(boolean flag) {
        navigationEnabled = false;
    }

    /**
     * keyCodes[4] and [5] move one row up or down, scrolling near the window edges. keyCodes[2]
     * and [3] page by two rows or jump to the first or last row. With flag 4 the selected item
     * handles the keys itself whenever the row cannot move.
     */
    public final boolean onSpecialKey(int keyCode) {
        boolean isHandled;
        isHandled = false;
        // Kept so that event 1 goes out exactly once if any branch changed the selection.
        int selectionCopy = selected;
        if (Config.keyCodes[4] == keyCode) {
            if (selected > 0) {
                selected--;
                isHandled = true;
                // Once the selection is within one row of the top, the window steps back so the
                // row above stays visible.
                if (scroll != null && selected - scroll.position <= 1) {
                    isPressed();
                }
            } else if ((4 & flags) != 0 && selected < items.size()) {
                isHandled = ((TextFormat) items.elementAt(selected)).selectPrevious();
            }
        } else if (Config.keyCodes[2] == keyCode) {
            if ((4 & flags) == 0) {
                // An enabled linked picker takes the key before the list can page.
                if (linkedPicker != null && linkedPicker.isEnabled()) {
                    if (isHandled = linkedPicker.onKeyPress(2)) {
                        if (blink != null) {
                            // Timer id 200 matches isTriggered(200) in paint, which flashes the
                            // left or up arrow; 201 flashes the other arrow.
                            blink.restart(200);
                        }
                    }
                } else if (navigationEnabled) {
                    if (isHandled = canScroll()) {
                        if (blink != null) {
                            blink.restart(200);
                        }
                    } else if (selected > 0) {
                        isHandled = true;
                        selected = 0;
                    }
                }
            } else if (selected < items.size()) {
                isHandled = ((TextFormat) items.elementAt(selected)).selectPrevious();
            }
        } else if (Config.keyCodes[5] == keyCode) {
            if (selected < items.size() - 1) {
                selected++;
                isHandled = true;
                // In row mode, every step down also tries to scroll the window forward one row.
                if ((4 & flags) == 0) {
                    isCheckable();
                }
            } else if ((4 & flags) != 0 && selected < items.size()) {
                isHandled = ((TextFormat) items.elementAt(selected)).selectNext();
            }
        } else if (Config.keyCodes[3] == keyCode) {
            if ((4 & flags) == 0) {
                if (linkedPicker != null && linkedPicker.isEnabled()) {
                    if (isHandled = linkedPicker.onKeyPress(3)) {
                        if (blink != null) {
                            blink.restart(201);
                        }
                    }
                } else if (navigationEnabled) {
                    if (isHandled = isEditable()) {
                        if (blink != null) {
                            blink.restart(201);
                        }
                    } else if (selected < items.size() - 1) {
                        isHandled = true;
                        selected = (short) (items.size() - 1);
                    }
                }
            } else if (selected < items.size()) {
                isHandled = ((TextFormat) items.elementAt(selected)).selectNext();
            }
        }
        if (selectionCopy != selected) {
            notifyEvent((byte) 1);
        }
        return isHandled;
    }

    public final boolean handleDrag(int x, int y) {
        if (scrollBar != null && scrollBar.handlePointer(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * top and bottom bound the content area inside the 3 px insets. With 524288 the press is
     * consumed and nothing else happens. With flag 4 each row's hitTest either returns HIT_RESULT
     * or that row's height, which moves top down. Otherwise rows are tested by vertical band from
     * scroll.position, and this branch reads scroll without a null check.
     */
    public final boolean onPointerPress(int x, int y) {
        boolean isHandled = false;
        int top;
        if ((2 & flags) != 0) {
            top = super.posY + 3;
        } else {
            top = (int) super.posY;
        }
        int bottom;
        if ((2 & flags) != 0) {
            bottom = super.posY + height - 3;
        } else {
            bottom = super.posY + height;
        }
        if ((524288 & flags) != 0) {
            isHandled = true;
        } else if ((flags & 4) != 0) {
            for (int i = 0; i < items.size(); i++) {
                TextFormat itemInfo = (TextFormat) items.elementAt(i);
                int oldSpan = itemInfo.getSpan();
                int itemHeight = itemInfo.hitTest(x, y);
                if (TextFormat.HIT_RESULT == itemHeight) {
                    if (selected != i) {
                        selected = (short) i;
                        notifyEvent((byte) 1);
                    } else if (isFocused() && itemInfo.getSpan() == oldSpan) {
                        notifyEvent((byte) 8);
                    }
                    isHandled = true;
                    break;
                }
                top += itemHeight;
                if (top > bottom) {
                    break;
                }
            }
        } else {
            for (int i = scroll.position; i < items.size(); i++) {
                TextFormat itemInfo = (TextFormat) items.elementAt(i);
                if (y > top && y < top + itemInfo.getHeight()) {
                    if (i != selected) {
                        selected = (short) i;
                        notifyEvent((byte) 1);
                    } else if (isFocused()) {
                        notifyEvent((byte) 8);
                    }
                    isHandled = true;
                    // A row cut off by the bottom edge scrolls the window forward one row so the
                    // row comes into view.
                    if (top + itemInfo.getHeight() > bottom) {
                        isCheckable();
                    }
                    break;
                }
                top += itemInfo.getHeight();
                if (top > bottom) {
                    break;
                }
            }
        }
        return isHandled;
    }

    /**
     * Change notices are sent only when the selection is a real row, or when 524288 is set.
     */
    public final void notifyChanged() {
        if (selected < items.size() || (524288 & flags) != 0) {
            super.notifyChanged();
        }
    }

    public final void handleCommand(int command) {
        // Either command code counts as confirm: a change notice followed by event 8.
        if (command == Config.keyCodes[6] || command == Config.keyCodes[1]) {
            if (selected < items.size() || (524288 & flags) != 0) {
                super.notifyChanged();
                notifyEvent((byte) 8);
            }
        }
    }

    private boolean isScrollable() {
        return (262144 & flags) != 0 && (8 & flags) == 0;
    }

    /**
     * The argument is not read. hideTimer always runs for 2000; scrollTimer is only created,
     * without a length.
     */
    public final void initTimers(int i) {
        if (hideTimer == null) {
            hideTimer = new Timeout(2000);
        } else {
            hideTimer.restart(2000);
        }
        if (scrollTimer == null) {
            scrollTimer = new Timeout();
        }
    }

    /**
     * The length is the full slide distance times i; totalHeight 100, height 50 and i 20 give
     * 3000.
     */
    public final void setTimerLength(int i) {
        int contentHeight = totalHeight + height;
        if (scrollTimer == null) {
            scrollTimer = new Timeout(contentHeight * i);
        } else {
            scrollTimer.restart(contentHeight * i);
        }
    }

    public final void paint(Graphics g, int cursorX, int cursorY) {
        // Nothing is drawn when the widget's vertical span is off screen.
        if (!isOffscreen(posY, height)) {
            // ci is the left x for row content, moved right by each inset and column drawn below.
            int ci = posX;
            int clipTop = posY;
            int contentWidth = getContentWidth();
            int contentHeight = height;
            // Arrows beside an enabled linked picker use mode 1 while their blink id is triggered,
            // mode 2 at that end of the picker's range, and 0 otherwise.
            if (linkedPicker != null && linkedPicker.isEnabled() && isFocused()) {
                int arrowY = linkedPicker.getCenterY() - arrowIcon.getHeight() / 2;
                short mode = 0;
                if (blink.isTriggered(200)) {
                    mode = 1;
                } else if (linkedPicker.getCursor() == 0) {
                    mode = 2;
                }
                arrowIcon.paintFrame(g, (int) linkedPicker.posX - arrowIcon.getWidth(), arrowY, mode, 0);
                mode = (short) (blink.isTriggered(201) ? 1 : linkedPicker.getCursor() == linkedPicker.getItemCount() - 1 ? 2 : 0);
                arrowIcon.paintFrame(g, (int) linkedPicker.posX + linkedPicker.width, arrowY, mode, 2);
            }
            // The frame takes 8 px on the left, 3 px top and bottom, and the popup a 45 px column
            // drawn at its vertical middle.
            if ((2 & flags) != 0) {
                ImageLoader.drawFramedImage(g, 700000, 710000, 720000, posX, posY, width, height);
                ci += 8;
                clipTop += 3;
                contentHeight -= 6;
                if (popup != null) {
                    popup.draw(ci + 22, clipTop + height / 2, g);
                    ci += 45;
                }
            } else if ((256 & flags) != 0 && totalHeight > 0) {
                ImageLoader.drawPanel(g, posX, posY - 2, width, height + 4);
                ci += 3;
            } else {
                ci += 3;
            }
            int clipBottom;
            // This local replaces the field for painting and starts at the Scroller's top row, or
            // 0 without one.
            int firstVisible = scroll != null ? scroll.position : 0;
            int contentHeightLimit = getContentHeight();
            int index = items.size();
            if (scrollBar != null && (4 & flags) == 0) {
                // pageSize includes the extra partly shown row added in updateScrollModel, so one
                // row is removed to get the visible pixels.
                int scrbTotal = (scroll.pageSize - 1) * Config.lineHeight;
                if (scrollBar.paintBar(g, posY + 3, contentHeight, scrbTotal, totalHeight)) {
                    int drawTop = clipTop;
                    // shift the items along with the running scroll animation
                    int animOffset = 0;
                    int progress;
                    // While the bar animation runs, rows are drawn shifted so the old view slides
                    // into the new one. With lastDelta 24, half the time remaining and lineHeight
                    // 12, animated is 12 and the offset is -12, and drawing starts two rows
                    // earlier. At the start the offset is 0 over those earlier rows, which shows
                    // the old view. A negative delta shifts the rows instead of changing the start
                    // row.
                    if (scrollBar.scrollAnim.isStarted() && (progress = scrollBar.scrollAnim.remaining()) > 0) {
                        int animated = scrollBar.lastDelta * progress / scrollBar.scrollAnim.timeout;
                        if (scrollBar.lastDelta > 0) {
                            animOffset = animated - scrollBar.lastDelta;
                        } else {
                            animOffset = animated;
                        }
                    }
                    clipTop = drawTop + animOffset;
                    short pendingDelta = scrollBar.scrollAnim.isStarted() && !scrollBar.scrollAnim.isExpired() ? scrollBar.lastDelta : (short) 0;
                    if (pendingDelta > 0) {
                        firstVisible -= pendingDelta / Config.lineHeight;
                    }
                    if (firstVisible < 0) {
                        firstVisible = 0;
                    }
                    // Scroll arrows appear only when focused and no linked picker owns them; mode
                    // 2 marks a direction that cannot scroll further.
                    if ((linkedPicker == null || !linkedPicker.isEnabled()) && isFocused()) {
                        int arrowMode = 0;
                        if (blink.isTriggered(200)) {
                            arrowMode = 1;
                        } else if (!scroll.isScrolled()) {
                            arrowMode = 2;
                        }
                        int arrowY = getCenterY();
                        arrowIcon.paintFrame(g, posX + 3, arrowY, arrowMode, 0);
                        arrowMode = (byte) (blink.isTriggered(201) ? 1 : !scroll.hasNextPage() ? 2 : 0);
                        arrowIcon.paintFrame(g, posX + width - ScrollBar.barWidth - 3 - arrowIcon.getWidth(), arrowY, arrowMode, 0 | 2);
                    }
                }
            }
            // Shows a counter above the top right edge, such as "3/7" for selection 2 and limit 7,
            // when focused, framed, flag 1 is clear and the list is non-empty.
            if (scroll != null && isFocused() && (2 & flags) != 0 && (1 & flags) == 0 && index > 0) {
                int counterValue = selected + 1;
                if (counterText == null) {
                    counterText = new StringBuffer();
                }
                counterText.setLength(0);
                counterText.append(counterValue);
                counterText.append("/");
                counterText.append(scroll.limit);
                GameUtils.drawWhiteText(g, counterText.toString(), posX + width - Config.smallFont.stringWidth(counterText.toString()), posY - Config.lineHeight);
            }
            clipBottom = posY;
            if ((2 & flags) != 0) {
                clipBottom += 3;
            }
            // The clip is the content area intersected with the current clip; widths and heights
            // stay at 0 or more so pushClip never gets a negative size.
            int clipLeft = Math.max(g.getClipX(), posX - 3);
            int clipTopV = Math.max(g.getClipY(), clipBottom);
            int clipRight = Math.min(g.getClipX() + g.getClipWidth(), (int) (getRightEdge()));
            int clipBottomV = Math.min(g.getClipY() + g.getClipHeight(), clipBottom + contentHeightLimit);
            ClipStack.pushClip(g, clipLeft, clipTopV, Math.max(clipRight - clipLeft, 0), Math.max(clipBottomV - clipTopV, 0));
            // An empty focused list still shows the highlight bar, centred on the widget.
            if (index == 0) {
                if (isFocused()) {
                    int yPos = getCenterY() - Config.lineHeight / 2;
                    ImageSprite bitmap = ImageLoader.getImage(730000);
                    bitmap.drawStretched(g, ci, yPos, getContentWidth(), Config.lineHeight);
                }
            } else if ((16 & flags) == 0) {
                // After hideTimer expires, text taller than the content area slides up over a time
                // of overflow × 70. The offset comes from GameUtils.scale, with elapsed capped at
                // the timeout. Once the slide is finished and a further hideTimer.timeout has
                // passed, hideTimer restarts and scrollTimer stops, so the text returns to the top
                // and the cycle repeats.
                if ((64 & flags) == 0 && hideTimer != null) {
                    // once the hide timer expires, scroll overflowing text upwards
                    int overflow = totalHeight - getContentHeight();
                    int scrolledTop = clipTop;

                    int elapsed;
                    if (hideTimer.isExpired()) {
                        hideTimer.startTime = 0L;
                        if (overflow > 0) {
                            if (scrollTimer == null) {
                                scrollTimer = new Timeout(overflow * 70);
                            } else {
                                scrollTimer.restart(overflow * 70);
                            }
                        }
                    }

                    if (scrollTimer != null && scrollTimer.isStarted()) {
                        elapsed = GameUtils.scale(overflow, scrollTimer.timeout, Math.min(scrollTimer.elapsed(), scrollTimer.timeout));
                        scrolledTop -= elapsed;
                        if (scrollTimer.elapsed() - scrollTimer.timeout > hideTimer.timeout) {
                            hideTimer.startTime = System.currentTimeMillis();
                            scrollTimer.startTime = 0L;
                        }
                    }
                    clipTop = scrolledTop;
                }

                // Draws from the first visible row and stops once drawing passes the content
                // height or the bottom of the screen.
                for (int i = firstVisible; i < index; i++) {
                    TextFormat itemInfo = (TextFormat) items.elementAt(i);
                    // With flag 8388608 rows are centred: width 200 and text width 120 put the row
                    // at ci + 40.
                    itemLeft = (flags & 8388608) != 0 ? ci + (width - itemInfo.getTextWidth()) / 2 : ci;
                    int itemHeight;
                    if (isFocused()) {
                        boolean isSelected = selected == i;
                        int xOffsetForFrame = 0;
                        // The selected row gets the highlight unless flag 512 is set; with flag 32
                        // it covers only the text, otherwise the full content width starting 3 px
                        // left.
                        if (isSelected && (512 & flags) == 0) {
                            ImageSprite bitmap;
                            bitmap = ImageLoader.getImage(730000);
                            if ((32 & flags) != 0) {
                                bitmap.drawStretched(g, ci, clipTop, itemInfo.getTextWidth(), itemInfo.getHeight());
                            } else {
                                xOffsetForFrame = -3;
                                bitmap.drawStretched(g, ci - 3, clipTop, contentWidth, itemInfo.getHeight());
                            }
                        }
                        itemHeight = itemInfo.paint(g, itemLeft + xOffsetForFrame, clipTop, isSelected);
                    } else {
                        itemHeight = itemInfo.paint(g, itemLeft, clipTop, false);
                    }
                    // In plain scrolling row mode, a row under the cursor gets a hover panel.
                    if (cursorX != -1 && (262144 & flags) != 0 && (4 & flags) == 0 && (524288 & flags) == 0 && cursorX >= posX && cursorX < getRightEdge() && cursorY >= clipTop && cursorY < clipTop + itemHeight) {
                        ImageLoader.drawPanel(g, itemLeft, clipTop, contentWidth, itemHeight);
                    }
                    clipTop += itemHeight;
                    if (clipTop - clipBottom > contentHeight || clipTop >= MainCanvas.screenHeight) {
                        break;
                    }
                }
            } else {
                // With flag 16 every row scrolls up from below the widget, moving by up to
                // totalHeight + height over the scrollTimer set by setTimerLength.
                int yOffset = totalHeight + height;
                int elapsed = GameUtils.scale(yOffset,
                        scrollTimer.timeout, scrollTimer.elapsed());
                for (int i = 0; i < items.size(); i++) {
                    TextFormat itemInfo = (TextFormat) items.elementAt(i);
                    int itemX = (flags & 8388608) != 0 ? ci
                            + (width - itemInfo.getTextWidth()) / 2 : ci;
                    clipTop += itemInfo.paint(g, itemX, clipTop
                            + height - elapsed, false);
                }
                scrollTimer.fireIfExpired();
            }
            // Pops the clip pushed above, so the clip stack stays balanced.
            ClipStack.popClip(g);
        }
    }

    /**
     * Each underscore-separated piece becomes its own line; the result is true if any of them
     * wrapped.
     */
    public final boolean addTextSplit(String s) {
        if (-1 == s.indexOf('_')) {
            return appendLine(s);
        }
        boolean multiline = false;
        String[] s1 = GameUtils.split(s, "_");
        for (int i = 0; i < s1.length; i++) {
            if (appendLine(s1[i])) {
                multiline = true;
            }
        }
        return multiline;
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Trimming runs at once, and the total height is rebuilt only when rows were dropped.
     */
    public final void setMaxItems(int max) {
        maxItems = (short) max;
        if (trimItems()) {
            recomputeTotalHeight();
        }
    }

    /**
     * Only items and totalHeight change; itemLengths and the scroll limit stay as they are.
     */
    public final boolean removeFirst(int cutoff) {
        if (0 < items.size()) {
            TextFormat itemInfo = (TextFormat) items.elementAt(0);
            totalHeight -= itemInfo.getHeight();
            items.removeElementAt(0);
            return true;
        }
        return false;
    }

    /**
     * Needs at least one row. When scroll.limit is above the row count, each missing row is
     * counted at the last row's height: 3 rows of 12 with limit 5 give 36 + 24 = 60. Otherwise the
     * limit grows to the row count. Walking back from the end with height 30 and rows of 12, the
     * sums are 12, 24 and 36; 36 first exceeds 30, so visibleStart is the index after that row.
     */
    private void updateScrollFromItems() {
        TextFormat last = (TextFormat) items.elementAt(items.size() - 1);
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += ((TextFormat) items.elementAt(i)).getHeight();
        }
        if (scroll != null) {
            if (items.size() < scroll.limit) {
                total += last.getHeight() * (scroll.limit - items.size());
            } else {
                scroll.limit = (short) items.size();
            }
        }
        totalHeight = total;

        int remaining = 0;
        int start = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            TextFormat itemInfo = (TextFormat) items.elementAt(i);
            remaining += itemInfo.getHeight();
            if (height < remaining) {
                start = i + 1;
                break;
            }
        }
        visibleStart = start;
    }

    private void addItemInternal(TextFormat item) {
        // After trimming, the removed heights are not known here, so the total is summed again
        // from scratch.
        if (trimItems()) {
            recomputeTotalHeight();
        } else {
            totalHeight += item.getHeight();
        }
        updateScrollFromItems();
    }

    /**
     * Returns true only when rows were removed; itemLengths is trimmed on its own even then.
     */
    private boolean trimItems() {
        boolean trimmed = false;
        if (items.size() > maxItems) {
            trimmed = true;
            while (items.size() - maxItems > 0) {
                items.removeElementAt(0);
            }
        }
        while (itemLengths.size() > maxItems) {
            itemLengths.removeElementAt(0);
        }
        return trimmed;
    }

    public final TextFormat getSelectedItem() {
        if (selected >= items.size()) {
            return null;
        }
        return (TextFormat) items.elementAt(selected);
    }

    public final int getSelectedFlags() {
        TextFormat item = getSelectedItem();
        if (item == null) {
            return 0;
        }
        return item.getSpan();
    }

    public final int getSelectedAttr() {
        TextFormat item = getSelectedItem();
        if (item == null) {
            return 0;
        }
        return item.getSelectedLinkTarget();
    }

    public final boolean isSelectedToggle() {
        TextFormat item = getSelectedItem();
        if (item == null) {
            return false;
        }
        return item.isTextSelected();
    }

    public final void activateSelected() {
        TextFormat item = getSelectedItem();
        if (item == null) {
            return;
        }
        item.removeLast();
    }

    public final void setSpacing(int spacing) {
        this.spacing = (byte) spacing;
    }

    /**
     * Number keys 10 to 18 pick row code - spacing; with spacing 10, key 13 picks row 3. Event 1
     * is sent if the row changed, then event 8 and a change notice. Every other key just sends the
     * notice and counts as handled.
     */
    public final boolean onKeyPress(int keyCode) {
        if (keyCode >= 10 && keyCode <= 18) {
            int index = keyCode - spacing;
            if (index < items.size()) {
                if (index != selected) {
                    selected = (short) index;
                    notifyEvent((byte) 1);
                }

                notifyEvent((byte) 8);
                notifyChanged();
                return true;
            }
            return false;
        }

        notifyChanged();
        return true;
    }

    /**
     * Scrolls by whole rows, as many as (screenH - y) / lineHeight: with lineHeight 12, screenH
     * 100 and y 64 that is 3 rows forward, capped at limit - pageSize + 1. A negative count
     * scrolls back and stops at 0. Event 7 is sent only for forward moves.
     */
    public final boolean hitTest(int x, int y, int screenW, int screenH, int mode) {
        if ((524288 & flags) != 0) {
            return false;
        }
        if (scroll == null) {
            return false;
        }
        if (scrollBar == null || !scrollBar.visible) {
            return false;
        }
        int delta = (screenH - y) / Config.lineHeight;
        if (delta > 0) {
            int oldPosition = scroll.position;
            scroll.position = (short) Math.min(scroll.limit - scroll.pageSize + 1, scroll.position + delta);
            int moved = scroll.position - oldPosition;
            if (moved > 0) {
                scrollBar.scrollBy(moved * Config.lineHeight);
                clampSelection();
                notifyEvent((byte) 7);
                return true;
            }
            return false;
        }
        if (delta < 0) {
            int oldPosition = scroll.position;
            scroll.position = (short) Math.max(0, scroll.position + delta);
            int moved = oldPosition - scroll.position;
            if (moved > 0) {
                scrollBar.scrollBy(-moved * Config.lineHeight);
                clampSelection();
                return true;
            }
            return false;
        }
        return false;
    }
}
