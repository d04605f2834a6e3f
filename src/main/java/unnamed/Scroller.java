/*
 * Holds a paging window over a count: position is the window start, pageSize its length and limit
 * the total count. The methods only answer questions about these three values, such as page count,
 * room left and whether an index falls inside the window.
 */
package unnamed;

public final class Scroller {
    public short limit;
    public byte pageSize;
    short position;

    public Scroller(int pageSize) {
        this.pageSize = (byte) pageSize;
    }

    public final void reset() {
        position = 0;
        limit = 0;
    }

    /**
     * Rounds up, so position 7 with pageSize 3 gives 3. A zero pageSize returns 0 before the
     * division.
     */
    public final int getPageCount() {
        if (pageSize == 0) {
            return 0;
        }
        int nPages = position / pageSize;
        if (position % pageSize > 0) {
            nPages++;
        }
        return nPages;
    }

    public final int windowEnd() {
        return position + pageSize;
    }

    public final boolean hasNextPage() {
        // Needs room for pageSize - 2 more entries, not a full page.
        return hasRoomFor(pageSize - 2);
    }

    public final boolean hasRoomFor(int n) {
        if(position+n<limit){
            return true;
        }
        return false;
    }

    public final boolean isScrolled() {
        if(position>0){
            return true;
        }
        return false;
    }

    /**
     * Rejects everything when limit is 0 and any value at or past limit; only the window's end is
     * tested, not its start.
     */
    public final boolean containsIndex(int value) {
        if (limit == 0) {
            return false;
        }
        if (value >= limit) {
            return false;
        }
        if (position + pageSize > value) {
            return true;
        }
        return false;
    }
}
