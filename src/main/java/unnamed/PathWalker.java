/*
 * Moves an actor along a path of tiles and works out its screen position between tiles over time.
 * planRoute stores the start and end tiles and fills the path. Targets more than one tile away go
 * to PathFinder; a neighbouring tile is queued directly. planRoute then sets the facing and the
 * step timer. advance is called repeatedly after that. It moves curX/curY toward the first path
 * point, and once the step time has passed it removes that point and makes it the new start. reset
 * empties the path and zeroes the timer's start time.
 */
package unnamed;

import java.util.Vector;

public final class PathWalker {

    /**
     * Tiles still to visit, as Points in tile coordinates; element 0 is the next step.
     */
    private Vector path;
    private byte startX;
    private byte startY;
    private byte endX;
    private byte endY;
    /**
     * prev is the pixel position where the current step began; cur is the interpolated pixel
     * position between it and the next tile.
     */
    private short prevX;
    private short prevY;
    private short curX;
    private short curY;
    private Timeout moveTimer;

    /**
     * Step time used by updateSpeed when a step changes x and y by opposite amounts, scaled by the
     * ratio of tile width to tile height; other steps use 150.
     */
    private static final short BASE_SPEED = (short) (150 * IsoMap.tileWidth / IsoMap.tileHeight);
    private byte moveState;
    /**
     * Path index used to aim the facing: with more than 2 points queued, the facing points at
     * element 1 instead of the final tile.
     */
    private static byte LOOK_AHEAD = 2;

    public PathWalker() {
        this.path = new Vector();
        this.moveTimer = new Timeout();
    }

    public final short getCurX() {
        return this.curX;
    }

    public final short getCurY() {
        return this.curY;
    }

    public final byte getStartX() {
        return this.startX;
    }

    public final byte getStartY() {
        return this.startY;
    }

    public final byte getFrame() {
        return this.moveState;
    }

    /**
     * Chooses a facing from dx - dy between the aim tile and the start tile. Zero gives 0 when y
     * grows and 2 otherwise, negative gives 3 and positive gives 1. Example: start (5,5) and aim
     * (7,5) give dx 2, dy 0, delta 2, so the facing is 1.
     */
    private void updateMoveState() {
        short x = this.endX;
        short y = this.endY;
        if (this.path.size() > LOOK_AHEAD) {
            final Point p = (Point) this.path.elementAt(LOOK_AHEAD - 1);
            x = (short) p.x;
            y = (short) p.y;
        }
        final int dx = x - this.startX;
        final int dy = y - this.startY;
        final int delta = dx - dy;
        if (delta == 0) {
            if (y > this.startY) {
                this.moveState = 0;
            } else {
                this.moveState = 2;
            }
        } else if (delta < 0) {
            this.moveState = 3;
        } else {
            this.moveState = 1;
        }
    }

    public final void reset() {
        this.path.removeAllElements();
        this.moveTimer.startTime = 0L;
    }

    public final int getPathLength() {
        return this.path.size();
    }

    /**
     * Returns the number of queued steps, where 0 means the target equals the start or no path was
     * produced. For a neighbour such as (4,4) to (5,4) the path is just [(5,4)]. Farther targets
     * go to PathFinder with a step budget of 10000 when flag is set and 2000 otherwise, and flag
     * is passed on as well.
     */
    public final int planRoute(final int fromX, final int fromY, final int toX, final int toY, final boolean flag) {
        this.startX = (byte) fromX;
        this.startY = (byte) fromY;
        this.endX = (byte) toX;
        this.endY = (byte) toY;
        final Point from = new Point(fromX, fromY);
        final Point to = new Point(toX, toY);
        if (Math.abs(toX - fromX) > 1 || Math.abs(toY - fromY) > 1) {
            final PathFinder pf = new PathFinder();
            final int maxSteps = flag ? 10000 : 2000;
            pf.findPath(from, to, IsoMap.getInstance().width, IsoMap.getInstance().height, maxSteps, flag, this.path);
        } else {
            this.path.removeAllElements();
            if (toX != fromX || toY != fromY) {
                this.path.addElement(to);
            }
        }
        if (this.path.size() > 0) {
            this.updateMoveState();
            // When no step is running, the walker snaps to the start tile's screen point and gets
            // a fresh step time. When a step is running, it keeps its pixel position and restarts
            // the timer from the distance to the new first tile, so a route change mid-step does
            // not jump.
            if (!this.moveTimer.isStarted()) {
                this.updateSpeed();
                final Point screen = IsoMap.getInstance().tileToScreen(this.startX, this.startY);
                this.curX = (short) screen.x;
                this.curY = (short) screen.y;
            } else {
                final Point next = (Point) this.path.firstElement();
                final Point nextScreen = IsoMap.getInstance().tileToScreen(next.x, next.y);
                final int dist = Math.max(Math.abs(nextScreen.x - this.curX), Math.abs(nextScreen.y - this.curY));
                final int duration = GameUtils.scale(150, IsoMap.tileHeight, dist);
                this.moveTimer.restart(duration);
            }
            // advance interpolates from this point.
            this.prevX = this.curX;
            this.prevY = this.curY;
        }
        return this.path.size();
    }

    /**
     * Appends the reversed path and then the original order again, tripling it: [A,B] becomes
     * [A,B,B,A,A,B].
     */
    public final void mirrorPath() {
        final int size = this.path.size();
        for (int i = size - 1; i >= 0; --i) {
            this.path.addElement(this.path.elementAt(i));
        }
        for (int i = 0; i < size; ++i) {
            this.path.addElement(this.path.elementAt(i));
        }
    }

    public final boolean hasPath() {
        return !this.path.isEmpty();
    }

    private void updateSpeed() {
        final Point p = (Point) this.path.firstElement();
        // True when x and y change by opposite amounts, e.g. (3,3) to (4,2) gives 1 == -(-1).
        if (p.x - this.startX == -(p.y - this.startY)) {
            this.moveTimer.restart(PathWalker.BASE_SPEED);
        } else {
            this.moveTimer.restart(150);
        }
    }

    public final boolean advance() {
        if (this.path.size() == 0) {
            return false;
        }
        final Point next = (Point) this.path.firstElement();
        final Point nextPx = IsoMap.getInstance().tileToScreen(next.x, next.y);
        final int elapsed = (int) this.moveTimer.elapsed();
        final int duration = (int) this.moveTimer.timeout;
        // While the step time is not up, cur moves from prev toward the tile's screen point as the
        // timer runs, and false reports that the step is unfinished.
        if (elapsed < duration) {
            this.curX = (short) (GameUtils.scale(nextPx.x - this.prevX, duration, elapsed) + this.prevX);
            this.curY = (short) (GameUtils.scale(nextPx.y - this.prevY, duration, elapsed) + this.prevY);
            return false;
        }
        // Once the time is up, the walker lands exactly on the tile, which becomes the new start,
        // and true reports a finished step.
        this.startX = (byte) next.x;
        this.startY = (byte) next.y;
        this.prevX = (short) nextPx.x;
        this.prevY = (short) nextPx.y;
        this.curX = this.prevX;
        this.curY = this.prevY;
        this.path.removeElementAt(0);
        // After the last step, reset stops the timer. Otherwise the facing and step time are
        // computed again for the next tile.
        if (this.path.size() == 0) {
            this.reset();
        } else {
            this.updateMoveState();
            this.updateSpeed();
        }
        return true;
    }
}
