/*
 * Represents the locally controlled hero, kept in a static instance that the constructor sets.
 * Moves go through moveTo and startRoute to the inherited animator. updateAnimation keeps the map
 * centred on the hero and records each tile change in stepHistory. When an object is crossed, it
 * flushes those steps to the server through sendRoute. layer and direction act as the hero's tile
 * x and y, compared with waypoint columns 1 and 2. pathEntries holds waypoints of a route that
 * spans maps and is used by checkRoadOtherMap; pendingEntries holds status rows. Most getters read
 * numbered attributes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The local player hero. Handles movement, auto-path
 * navigation and team linking.
 */
public final class Player extends Hero {

    private static Player instance;
    /**
     * Step count returned by the last advanceAnimation in startRoute; 0 when no route was built or
     * after placeAt.
     */
    private int moveTarget;
    /**
     * Tiles entered since the last sendRoute, as Points of layer and direction; the first element
     * is the tile the walk left.
     */
    private Vector stepHistory = new Vector(3);
    public Vector pathEntries = new Vector();
    public Vector pendingEntries = new Vector();
    /**
     * Columns of a status row in pendingEntries (op 1065): 0 is the status id, then name,
     * description and duration in seconds; the receive time is appended last as a LongValue, at
     * the server's field count (4).
     */
    public static byte nameSlot = 1, descSlot = 2, lengthSlot = 3, startSlot = 4;
    /**
     * Bit of stat 76 (hasStatusFlag) for manual battle mode; the chat channels use the bits from 4
     * up (ChatManager), so manual mode takes the lowest bit.
     */
    public static int autoFlag = 1;
    /**
     * Ids of the NPC (set when an auto path is chosen) and of the item to act on once the walk
     * ends; MainScreen reads and clears them. 0 means none.
     */
    public int pendingTargetId;
    public int pickupTargetId;
    /**
     * While non-null, updateAnimation and tryAutoStep skip their object checks, and wanderRandom
     * picks offsets around it.
     */
    public Point targetPoint;

    public static byte MODE_NONE = 0, MODE_WALK = 1, MODE_RUN = 2,
            MODE_ROAD = 3, MODE_FOLLOW = 4;
    public boolean autoWalking;
    public int roadIndex;
    /**
     * tickRoute flushes recorded steps at most once per this timer's period of 1000.
     */
    private Timeout refreshTimer = new Timeout(1000);
    private StringBuffer labelBuffer;
    public static short ROUTE_LIMIT = 4096;

    public Player(final int id, final byte mapCode, final int x, final int y) {
        super(id, (byte) 0, x, y, true);
        this.textColor = GameConfig.palette[6];
        this.state = GameConfig.palette[3];
        Player.instance = this;
    }

    public static Player getInstance() {
        return Player.instance;
    }

    public final int getMoveTarget() {
        return moveTarget;
    }

    /**
     * Removes only the first row whose column 0 matches id; later duplicates stay, and false means
     * none matched.
     */
    public final boolean removePendingEntry(final int id) {
        for (int i = 0; i < pendingEntries.size(); ++i) {
            if (((Value[]) pendingEntries.elementAt(i))[0].getValue() == id) {
                pendingEntries.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    public final void clearStepHistory() {
        stepHistory.removeAllElements();
    }

    public final int getPathLength() {
        return animator.getPathLength();
    }

    public final boolean hasPartyMark() {
        // Looks for the literal marker anywhere in attribute text 3.
        return this.getAttributeText((byte) 3).indexOf("[PM]") != -1;
    }

    /**
     * Checks three requirements, and each one is skipped when its attribute is 0. Attribute 6 is a
     * bitmask over getKind() - 1, attribute 7 a bitmask over attribute 39, and attribute 8 an item
     * index that UnitRegistry must find. Example: kind 2 with attribute 6 = 5 (binary 101) tests
     * bit 1, which is clear, so the link is refused.
     */
    public final boolean canLinkWith(final GameObject obj) {
        if (obj == null) {
            return false;
        }
        final int attr = obj.getAttribute((byte) 6);
        if (attr != 0 && (attr & 1 << this.getKind() - 1) == 0) {
            return false;
        }
        final int classMask = obj.getAttribute((byte) 7);
        if (classMask != 0 && (classMask & 1 << this.getAttribute((byte) 39)) == 0) {
            return false;
        }
        final int reqItem = obj.getAttribute((byte) 8);
        return reqItem == 0 || null != UnitRegistry.findByIndex(reqItem);
    }

    /**
     * If canMove is true the walk is refused, and a message is shown when flag is set. Otherwise
     * the result is whether startRoute produced a path.
     */
    public final boolean moveTo(final int tx, final int ty, final boolean flag) {
        if (canMove()) {
            if (flag) {
                ComponentFactory.getInstance().createTextField("\u8ddf\u968f\u72b6\u6001\u4e0b\u4e0d\u53ef\u4f7f\u7528\u81ea\u52a8\u5bfb\u8def\u3002");
            }
            return false;
        }
        if (!this.startRoute(tx, ty, flag)) {
            return false;
        }
        return true;
    }

    public final int getDisplayBagLimit() {
        return this.getAttribute((byte) 62);
    }

    /**
     * Static, but it reads the bag limit from the current instance, so a Player must exist. At or
     * above the limit the text gains '*' and the full marker before used/limit: 20 of 20 gives
     * '*', the marker, then 20/20.
     */
    public static String getBagCountText() {
        final int used = UnitRegistry.getCount();
        final Player p = Player.instance;
        final int limit = p.getAttribute((byte) 62);
        final StringBuffer sb = new StringBuffer();
        if (used >= limit) {
            sb.append('*');
            sb.append(GameConfig.fullMarker);
        }
        sb.append(used);
        sb.append('/');
        sb.append(limit);
        return sb.toString();
    }

    public final int getCrystal() {
        return this.getAttribute((byte) 52);
    }

    public final int getExp() {
        return this.getAttribute((byte) 31);
    }

    public final String getSilverText() {
        return GameUtils.intToString(this.getAttribute((byte) 50));
    }

    public final int getMoney() {
        return this.getAttribute((byte) 50);
    }

    public final int getCarryLimit() {
        return this.getAttribute((byte) 61);
    }

    public final int getSpeed() {
        return this.getAttribute((byte) 59);
    }

    public final void setPosition(final int x, final int y) {
        super.setPosition(x, y);
        final IsoMap map = IsoMap.getInstance();
        // Subtracting half the screen size centres the map view on the hero.
        map.setTargetPosition(this.offsetX - MainCanvas.screenWidth / 2, this.offsetY - MainCanvas.screenHeight / 2);
    }

    /**
     * Requires canMove to be false and flag 8 not excluded; startRoute and wanderRandom both check
     * this.
     */
    public final boolean canAutoMove() {
        return !this.canMove() && !this.isExcludedFlag(8);
    }

    /**
     * Handles the first cross-map waypoint. If its map id differs from the current level, the
     * whole list is dropped and a 1999 packet reports both ids and the target. Otherwise a flagged
     * walk starts toward its x and y. If the animation then is not ready, the list is dropped, and
     * a report is sent only when auto movement is allowed.
     */
    public final void checkRoadOtherMap() {
        if (this.pathEntries.size() == 0) {
            return;
        }
        final Value[] v = (Value[]) this.pathEntries.firstElement();
        if (v[0].getValue() != IsoMap.getInstance().getLevelCode()) {
            this.pathEntries.removeAllElements();
            PacketList.sendItem(1999, new StringValue(new StringBuffer().append("findRoadOtherMap fail, mapid=").append(v[0].getValue()).append(", currentMapId=").append(IsoMap.getInstance().getLevelCode()).append(", x=").append(v[1].getValue()).append(", y=").append(v[2].getValue()).toString()));
            return;
        }
        this.moveTo(v[1].getValue(), v[2].getValue(), true);
        if (!this.isAnimationReady()) {
            this.pathEntries.removeAllElements();
            if (this.canAutoMove()) {
                PacketList.sendItem(1999, new StringValue(new StringBuffer().append("findRoadOtherMap fail, x=").append(v[1].getValue()).append(", y=").append(v[2].getValue()).toString()));
            }
        }
    }

    public final void finishRoute() {
        // Returns early when isAnimationReady is false, so autoWalking and roadIndex keep their
        // values in that case.
        if (!this.isAnimationReady()) {
            return;
        }
        this.resetAnimation();
        this.roadIndex = 0;
        this.autoWalking = false;
    }

    public final void clearRoute() {
        this.pathEntries.removeAllElements();
    }

    public final void dropNextStep() {
        if (this.pathEntries.size() > 0) {
            this.pathEntries.removeElementAt(0);
        }
    }

    private boolean isOffRoute() {
        if (this.pathEntries.size() == 0) {
            return false;
        }
        final Value[] v = (Value[]) this.pathEntries.firstElement();
        // Off route means more than one tile from the first waypoint on either axis; an empty list
        // never counts as off route.
        return Math.abs(((DrawableObject) this).layer - v[1].getValue()) > 1 || Math.abs(this.direction - v[2].getValue()) > 1;
    }

    public final boolean updateAnimation() {
        final byte oldLayer = ((DrawableObject) this).layer;
        final byte oldDirection = this.direction;
        final short oldOX = this.offsetX;
        final short oldOY = this.offsetY;
        // Position and tile are saved before the inherited update so that changes to them can be
        // detected.
        final boolean result = super.updateAnimation();
        if (this.offsetX != oldOX || this.offsetY != oldOY) {
            final IsoMap map = IsoMap.getInstance();
            map.setTargetPosition(this.offsetX - (MainCanvas.screenWidth >> 1), this.offsetY - (MainCanvas.screenHeight >> 1));
        }
        if (oldLayer != ((DrawableObject) this).layer || oldDirection != this.direction) {
            MainScreen.getInstance().refreshAll();
            // Every tile change refreshes MainScreen, but steps are recorded only while canMove is
            // false.
            if (!this.canMove()) {
                // The tile that was left is stored first, so sendRoute can encode each later tile
                // as a direction from the one before it.
                if (this.stepHistory.size() == 0) {
                    this.stepHistory.addElement(new Point(oldLayer, oldDirection));
                }
                this.stepHistory.addElement(new Point(((DrawableObject) this).layer, this.direction));
                boolean obstacleHit = false;

                // Entering a tile that holds an object ends the walk, checked only on route and
                // with no target point. Steps are flushed before skill request 7 is sent for the
                // object, then the canvas waits for a reply.
                if (!this.isOffRoute() && this.targetPoint == null) {
                    final int objectId = IsoMap.getInstance().findObstacleId(oldLayer, oldDirection, ((DrawableObject) this).layer, this.direction);
                    if (objectId > 0) {
                        this.sendRoute();
                        this.autoWalking = false;
                        this.finishRoute();
                        PacketDispatcher.sendSkillRequest((short) 7, objectId);
                        MainCanvas.startConnectWait(true, true);
                        obstacleHit = true;
                    }
                }
                // When an auto walk has no path left, the waypoint list is also cleared, unless an
                // object was just hit, which keeps it.
                if (this.autoWalking && !this.animator.hasPath()) {
                    this.autoWalking = false;
                    if (!obstacleHit) {
                        this.clearRoute();
                    }
                }
            }
        }
        return result;
    }

    public final void tryAutoStep() {
        // Same object check as updateAnimation, but for the tile the hero already stands on.
        if (!this.canMove() && !this.isOffRoute() && this.targetPoint == null) {
            final int objectId = IsoMap.getInstance().findObjectIdAt(((DrawableObject) this).layer, this.direction);
            if (objectId > 0) {
                this.sendRoute();
                this.autoWalking = false;
                this.finishRoute();
                PacketDispatcher.sendSkillRequest((short) 7, objectId);
                MainCanvas.startConnectWait(true, true);
            }
        }
    }

    public final boolean startRoute(final int tx, final int ty, final boolean flag) {
        // A request without flag cannot interrupt an auto walk, while a flagged request replaces
        // it.
        if (!flag && this.autoWalking) {
            return false;
        }
        if (!this.canAutoMove()) {
            return false;
        }
        if (!this.isMarked() && !this.canMove()) {
            this.linkToCommands();
        }
        this.autoWalking = flag;
        // autoWalking is set before the path is built and cleared again if advanceAnimation
        // returns 0.
        this.moveTarget = this.advanceAnimation(tx, ty, flag);
        if (this.moveTarget == 0) {
            this.autoWalking = false;
        }
        return this.moveTarget > 0;
    }

    public final void placeAt(final int x, final int y) {
        // Placing the hero discards recorded steps without sending them and cancels any auto walk.
        this.stepHistory.removeAllElements();
        this.moveTarget = 0;
        this.autoWalking = false;
        super.placeAt(x, y);
    }

    public final void tickRoute() {
        if (this.refreshTimer.fireIfExpired()) {
            this.sendRoute();
        }
    }

    public final void wanderRandom() {
        if (this.animator.hasPath()) {
            return;
        }
        if (!this.canAutoMove()) {
            return;
        }
        // Tries up to 10 random offsets in -5..5 on each axis and routes to targetPoint plus the
        // first offset that isPassable rejects; targetPoint must be set when that happens.
        for (int retries = 0; retries < 10; ++retries) {
            final int dx = GameUtils.randomRange(-5, 5);
            final int dy = GameUtils.randomRange(-5, 5);
            if (!IsoMap.getInstance().isPassable(((DrawableObject) this).layer + dx, this.direction + dy)) {
                this.startRoute(this.targetPoint.x + dx, this.targetPoint.y + dy, false);
                break;
            }
        }
    }

    /**
     * Packet 1005 carries the start tile as two bytes, then the step count (size - 1), then one
     * direction byte per step from GameUtils.direction. Example: history (3,3),(4,3),(4,4) gives
     * 3, 3, 2 and two direction bytes. Afterwards far objects are removed around the current tile
     * and the history is emptied.
     */
    public final void sendRoute() {
        final int size = this.stepHistory.size();
        if (size > 0) {
            final PacketWriter writer = new PacketWriter();
            writer.resetWithShort(1005);
            Point prev = (Point) this.stepHistory.firstElement();
            writer.writeByteValue(prev.x);
            writer.writeByteValue(prev.y);
            writer.writeByteValue((byte) size - 1);
            for (int i = 1; i < size; ++i) {
                final Point curr = (Point) this.stepHistory.elementAt(i);
                writer.writeByteValue(GameUtils.direction(prev.x, prev.y, curr.x, curr.y));
                prev = curr;
            }
            NetManager.getInstance().sendSecondary(writer.buffer.toByteArray());
            IsoMap.getInstance().removeFarObjects(((DrawableObject) this).layer, this.direction);
            this.stepHistory.removeAllElements();
        }
    }

    protected final void drawBadge(final Graphics g, final int x, final int y) {
        if (this.labelBuffer == null) {
            this.labelBuffer = new StringBuffer();
        }
        this.labelBuffer.setLength(0);
        // The label shows the team entry count over 5, drawn to the left of the badge.
        this.labelBuffer.append(ResetHelper.entries.size());
        this.labelBuffer.append('/');
        this.labelBuffer.append(5);
        if (this.badge == null) {
            this.badge = new AnimatedSprite(5641616);
        }
        GameUtils.drawShadowedString(g, this.labelBuffer.toString(), x - Config.smallFont.stringWidth(this.labelBuffer.toString()) - this.badge.getWidth(), y, GameConfig.colorWhite);
        super.drawBadge(g, x, y);
    }

    public final int getAttack() {
        return this.getAttribute((byte) 40);
    }

    public final int getDefense() {
        return this.getAttribute((byte) 42);
    }

    public final void updateTint() {
        // Attribute 23 at 900 or more forces cyan text; below that the inherited tint applies.
        if (this.getAttribute((byte) 23) >= 900) {
            this.textColor = GameConfig.colorCyan;
        } else {
            super.updateTint();
        }
    }

    /**
     * Drops the targets an auto walk was heading for (the point and the ids MainScreen acts on).
     */
    public final void resetTarget() {
        this.targetPoint = null;
        this.pendingTargetId = 0;
        this.pickupTargetId = 0;
    }

    /**
     * True while the trade screen (16) that op 1056 sub 5 feeds is still open.
     */
    public final boolean isTrading() {
        return ComponentFactory.getInstance().getExisting(16) != null;
    }

    /**
     * After a battle: the walk and the targets from before it are dropped.
     */
    public final void clearState() {
        this.finishRoute();
        this.resetTarget();
    }

    /**
     * The warehouse size. No rendering names its attribute; it is read from attribute 64, the
     * slot after the bag limit (62) and the equipped mask (63).
     */
    public final int getWarehouseCapacity() {
        return this.getAttribute((byte) 64);
    }

    public final boolean hasStatusFlag(final int flag) {
        // With a multi-bit flag, any overlapping bit counts as set.
        return (this.getAttribute((byte) 76) & flag) != 0x0;
    }
}
