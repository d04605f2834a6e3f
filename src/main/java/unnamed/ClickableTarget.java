package unnamed;

/**
 * A cell of the battle grid: the foot point where a fighter stands, and the fighter on it.
 */
public final class ClickableTarget extends Point {
    // Half the 38 pixel pitch of the slots in a row.
    private static final int HALF_WIDTH = 19;
    // The touch area reaches this far above the foot point, over the fighter's body.
    private static final int HEIGHT = 40;
    // The fighter standing on the cell, null when it is empty.
    public Fighter anchor;

    public ClickableTarget(int x, int y) {
        super(x, y);
    }

    /**
     * Touch hit-test around the cell's foot point.
     */
    public final boolean containsPoint(int px, int py) {
        return GameUtils.isInside(px, py, this.x - HALF_WIDTH, this.x + HALF_WIDTH, this.y - HEIGHT, this.y);
    }
}
