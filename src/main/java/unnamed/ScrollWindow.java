/*
 * Tracks a window of pageSize items starting at offset within total items. It reports whether
 * items lie before or after the window and moves the window one item at a time. total is a public
 * field set by callers, while offset changes only through the scroll methods here.
 */
package unnamed;

public final class ScrollWindow {
    public short total;
    short offset;
    public byte pageSize;

    public ScrollWindow(int n) {
        this.pageSize = (byte)n;
    }

    /**
     * Rounds offset / pageSize up; for example offset 7 with pageSize 3 gives 3. A zero pageSize
     * yields 0.
     */
    public final int getPageCount() {
        if (this.pageSize == 0) {
            return 0;
        }
        int n = this.offset / this.pageSize;
        if (this.offset % this.pageSize > 0) {
            ++n;
        }
        return n;
    }

    public final int getEnd() {
        return this.offset + this.pageSize;
    }

    public final boolean hasMore() {
        return this.hasRoomFor(this.pageSize - 2);
    }

    public final boolean hasRoomFor(int n) {
        boolean flag = false;
        if (this.offset + n < this.total) {
            flag = true;
        }
        return flag;
    }

    public final boolean hasBefore() {
        boolean flag = false;
        if (this.offset > 0) {
            flag = true;
        }
        return flag;
    }

    public final boolean scrollBack() {
        if (this.offset == 0) {
            return false;
        }
        --this.offset;
        return true;
    }

    /**
     * Refuses to move once offset has passed total - pageSize.
     */
    public final boolean scrollForward() {
        if (this.offset > this.total - this.pageSize) {
            return false;
        }
        ++this.offset;
        return true;
    }

    /**
     * Checks only the upper end of the window, so indexes before offset also count as inside.
     */
    public final boolean containsIndex(int n) {
        boolean flag = false;
        if (this.total == 0) {
            return false;
        }
        if (n >= this.total) {
            return false;
        }
        if (this.offset + this.pageSize > n) {
            flag = true;
        }
        return flag;
    }
}
