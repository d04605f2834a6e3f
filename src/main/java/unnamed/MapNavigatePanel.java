/*
 * Lets the player move a map cursor and walk toward it, while a text log shows the player's and
 * the cursor's coordinates. The player position is read from Player's layer and direction fields
 * and cached in lastPos. Before each show it is compared so the overlay and log refresh only when
 * it changed. Key presses and pointer drags move the cursor through UnitMover. hasMore, tryScroll,
 * or a pointer move that shifts the cursor each trigger navigateToCursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Map navigation panel — shows cursor for navigating to map coordinates.
 * Displays current player position and cursor position text info.
 *
 *   Widget map:
 *   46004 - textList: scrolling text display of coordinates
 */
public final class MapNavigatePanel extends WidgetContainer {
    private Sprite avatar;
    private Selector textLog;
    private final Point playerPos;
    private UnitMover cursor;
    private Point lastPos;

    public MapNavigatePanel() {
        avatar = new Sprite(6040000);
        playerPos = new Point(0, 20);
        // The cursor spans the full screen and is anchored on playerPos, which is final.
        cursor = new UnitMover(320, playerPos, MainCanvas.screenWidth, MainCanvas.screenHeight, true);
    }

    protected final void onLoaded() {
        textLog = (Selector) findItem(46004);
        textLog.addFlags(8388608);
        addFlag((byte) 8);
        onEnter();
    }

    public final void onEnter() {
        lastPos = new Point(
                ((DrawableObject) Player.getInstance()).layer,
                Player.getInstance().direction);
        // Cursor state is rebuilt on each enter, before the log is written.
        cursor.rebuild();
        cursor.rebuildEntries();
        MapNavigatePanel self = this;
        self.logPositions();
    }

    protected final void onBeforeShow() {
        Point cur = lastPos;
        byte px = ((DrawableObject) Player.getInstance()).layer;
        byte py = Player.getInstance().direction;
        if (!(cur.x == px && cur.y == py)) {
            lastPos.setXY(
                    ((DrawableObject) Player.getInstance()).layer,
                    Player.getInstance().direction);
            cursor.updateOverlay();
            logPositions();
        }
    }

    public final boolean hasMore() {
        navigateToCursor();
        return true;
    }

    protected final boolean tryScroll() {
        navigateToCursor();
        return true;
    }

    protected final boolean isKeyConsumed(int keyCode) {
        boolean moved = false;
        // keyCodes 4 and 5 call tryMove with steps 0 and 6, and keyCodes 2 and 3 with 6 and 0,
        // passing the key code through. The result is true only when the cursor moved, so keys
        // that move nothing stay unconsumed.
        if (keyCode == Config.keyCodes[4]) {
            if (this.cursor.tryMove(keyCode, true, 0, 6)) {
                moved = true;
            }
        } else if (keyCode == Config.keyCodes[5]) {
            if (this.cursor.tryMove(keyCode, true, 0, 6)) {
                moved = true;
            }
        } else if (keyCode == Config.keyCodes[2]) {
            if (this.cursor.tryMove(keyCode, true, 6, 0)) {
                moved = true;
            }
        } else if (keyCode == Config.keyCodes[3]) {
            if (this.cursor.tryMove(keyCode, true, 6, 0)) {
                moved = true;
            }
        }
        if (moved) {
            MapNavigatePanel self = this;
            self.logPositions();
        }
        return moved;
    }

    public final void onPointerMove(int x, int y) {
        MapNavigatePanel self = this;
        if (cursor.moveBy(x, y)) {
            MapNavigatePanel self2 = self;
            self2.logPositions();
            // A pointer move navigates at once, unlike key moves, which wait for hasMore or
            // tryScroll.
            self2.navigateToCursor();
        }
    }

    private void logPositions() {
        textLog.reset();
        StringBuffer buf = new StringBuffer();
        buf.append("*9人物坐标");
        buf.append("(");
        buf.append(((DrawableObject) GameState.player).layer);
        buf.append(",");
        buf.append(GameState.player.direction);
        buf.append(")");
        textLog.appendLine(buf.toString());
        buf.setLength(0);
        Point center = cursor.getCenter();
        buf.append("*9光标坐标");
        buf.append("(");
        buf.append(center.x);
        buf.append(",");
        buf.append(center.y);
        buf.append(")");
        textLog.appendLine(buf.toString());
    }

    private void navigateToCursor() {
        // While canMove reports true, a message is shown and no route starts.
        if (Player.getInstance().canMove()) {
            ComponentFactory.getInstance().createTextField("跟随状态下不可使用自动寻路。");
            return;
        }
        Point pos = this.cursor.getCenter();
        // If a unit sits at the cursor, the route targets the unit's point; otherwise the player
        // moves toward the raw cursor point.
        Point unit = UnitMover.findUnitAt(pos.x, pos.y);
        if (unit != null) {
            Player.getInstance().startRoute(unit.x, unit.y, true);
        } else {
            GameUi.getInstance().moveToward(pos.x, pos.y, true);
        }
    }

    public final void paintItems(Graphics g, int cx, int cy) {
        // The cursor and avatar are drawn before the child widgets, so the log text paints over
        // them. The avatar is always centred on screen.
        cursor.paint(g);
        avatar.paint(g, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1);
        super.paintItems(g, cx, cy);
        // The progress bar shows only while auto-walking, with the animation ready and canMove
        // false, and uses the path length and the move target.
        if (Player.getInstance().autoWalking
                && Player.getInstance().isAnimationReady()
                && !Player.getInstance().canMove())
        {
            GameUi.getInstance().drawProgressBar(
                    g, "导航中...",
                    Player.getInstance().getPathLength(),
                    Player.getInstance().getMoveTarget());
        }
    }
}
