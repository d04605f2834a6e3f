/*
 * Holds one fighter in a battle view: its stats come from the Hero base, and it adds queued
 * movement, per-frame drawing and HP/MP bookkeeping. Moves are queued by queueMove and its
 * wrappers, released one at a time by isReadyToAct once their due time passes, and started by
 * startAction, which sets the target and the move timeout. drawAndCheckDone, called each frame,
 * places the fighter between anchor and target from that timeout, then draws the sprite, bars,
 * badges, label, text bubbles and number popups, dropping expired ones. applyHpChange and
 * applyMpChange clamp the stored values, spawn a number popup and copy the result to Player,
 * GameState.pet or a ResetHelper entry. enableFlag and disableFlag swap the sprite appearance when
 * bit 4 changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Fighter extends Hero {
    private boolean enabled;
    /**
     * Offset applied by getSlotPoint: subtracted for side 0, added for side 1, not applied for
     * side 2.
     */
    private static final Point OFFSET_A = new Point(18, 15);
    /**
     * Same scheme as OFFSET_A, used by getBodyPoint.
     */
    private static final Point OFFSET_B = new Point(18, 5);
    /**
     * Start point of the current move; drawAndCheckDone interpolates from here, and isReadyToAct
     * snaps it to target once the move timeout expires.
     */
    private Point anchor = new Point(0, 0);
    /**
     * End point of the current move, set by startAction.
     */
    private Point target = new Point(0, 0);
    /**
     * Runs for the duration of the current move; while started and not expired the fighter is not
     * ready to act.
     */
    private Timeout moveTimeout = new Timeout();
    /**
     * Only stored by changeState and read by getActionState; no other method here reads it.
     */
    private byte anchorMode;
    /**
     * Set by markRemoved; isReadyToAct then reports ready at once, and drawAndCheckDone returns
     * true once the last move has expired.
     */
    private boolean removed;
    /**
     * Added to the attribute 11 maximum when clamping attribute 3 and drawing the first bar;
     * accumulates through addBonusA.
     */
    private int bonusA;
    /**
     * Added to the attribute 12 maximum when clamping attribute 10 and drawing the second bar.
     */
    private int bonusB;
    /**
     * Current state passed to setCategory; 99 swaps in a separate Pet sprite and hides the bars.
     */
    private byte stateCode;
    /**
     * Pending moves, each an EntryList of flag, target x, target y, duration, due time in
     * milliseconds and optional text, consumed front first by isReadyToAct.
     */
    private Vector moveQueue = new Vector();
    /**
     * NumberField popups from showNumberLabel, removed once their blink finishes.
     */
    private Vector floatingLabels = new Vector();
    /**
     * ScrollView bubbles from addFloatingText, removed once their metrics timeout expires.
     */
    private Vector floatingText = new Vector();
    public static Timeout blinkTimer = new Timeout(1000);
    /**
     * Shared by all fighters; drawAndCheckDone draws badges only while it is true.
     */
    public static boolean blinkOn;
    /**
     * Badge frame ids, created on the first addBadge; null means none were ever added.
     */
    private Vector badges;
    private static Sprite badgeSprite = new Sprite(9101010, 0);
    /**
     * Bits set by enableFlag and cleared by disableFlag; bit 2 makes the sprite blink and bit 8
     * selects drawBattle while stateCode is 1.
     */
    private int flagBits;

    public Fighter(int typeId, byte category, int side, int mode) {
        super(typeId, category, side, mode, false);
    }

    /**
     * True only when every bit of mask is set in attribute 1; e.g. attribute 1 = 6 matches mask 2
     * but not mask 3.
     */
    public final boolean matchesSide(int mask) {
        int attr;
        if (((attr = getAttribute((byte) 1)) & mask) == mask) return true;
        return false;
    }

    public final int getMode() {
        return getAttribute((byte) 7);
    }

    /**
     * Mode 1 units are player roles (Hero sprite layout, see setScreenX); mode 2 are pets.
     */
    public final boolean isPlayer() {
        return 1 == getMode();
    }

    public final void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getLevel() {
        return getAttribute((byte) 4);
    }

    /**
     * Any value of attribute 3 at or below zero counts as dead.
     */
    public final boolean isDead() {
        if (getAttribute((byte) 3) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps attribute 5 against the battle manager's side: when that side is 3, raw 2, 1 and 3 give
     * 0, 1 and 2; otherwise equality gives 0 and anything else 1, e.g. manager side 1 and raw 2
     * gives 1. In side 3 mode other raw values fall through to the equality test and give 1.
     */
    public final int getSide() {
        int side = getAttribute((byte) 5);
        if (3 == BattleManager.getInstance().side) {
            if (2 == side) {
                return 0;
            }
            if (1 == side) {
                return 1;
            }
            if (3 == side) {
                return 2;
            }
        }
        if (side == BattleManager.getInstance().side) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Checks in a fixed order: removed fighters (which also send log packet 1999) and sprite-less
     * ones are ready; an unready sprite, a running move, any queued move or any effect left in
     * mainCache or altCache make it not ready.
     */
    public final boolean isReadyToAct() {
        if (this.removed) {
            PacketList.sendItem(1999, new StringValue("[2]Fighter: process : 已经被设置为要最后删除的对象还在被处理"));
            return true;
        }
        if (this.sprite == null) {
            return true;
        }
        if (!this.sprite.isReady()) {
            return false;
        }
        if (this.moveTimeout.isStarted()) {
            if (!this.moveTimeout.isExpired()) {
                return false;
            }
            // Finishes the move so the next interpolation starts from the reached target; the
            // timeout stays started, so this repeats on later calls with the same result.
            this.anchor.setXY(this.target.x, this.target.y);
        }
        // At most one queued move starts per call, and only when its due time has passed; the
        // method still returns false so the started move is checked on the next call.
        if (this.moveQueue.size() > 0) {
            EntryList first = (EntryList) this.moveQueue.firstElement();
            if (System.currentTimeMillis() > ((LongValue) first.entries[4]).value) {
                startAction(first.valueAt(0), first.valueAt(1), first.valueAt(2), first.valueAt(3));
                // Entry 5 is null when the move was queued without text.
                if (first.entries[5] != null) {
                    addFloatingText(first.labelAt(5));
                }
                this.moveQueue.removeElementAt(0);
            }
            return false;
        }
        if (this.mainCache != null) {
            if (this.mainCache.effects.size() > 0) {
                return false;
            }
        }
        if (this.altCache != null) {
            if (this.altCache.effects.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Screen point shifted by OFFSET_A according to the side; side 2 gets the unshifted point.
     */
    public final Point getSlotPoint() {
        Point pos = new Point(this.screenX, this.screenY);
        if (0 == getSide()) {
            pos.translate(-OFFSET_A.x, -OFFSET_A.y);
        } else {
            if (1 == getSide()) {
                pos.translate(OFFSET_A.x, OFFSET_A.y);
            }
        }
        return pos;
    }

    public final Point getBodyPoint() {
        Point pos = new Point(screenX, screenY);
        if (0 == getSide()) {
            pos.translate(-OFFSET_B.x, -OFFSET_B.y);
        } else {
            if (1 == getSide()) {
                pos.translate(OFFSET_B.x, OFFSET_B.y);
            }
        }
        return pos;
    }

    public final void markRemoved() {
        this.removed = true;
    }

    public final boolean isPendingRemoval() {
        return this.removed;
    }

    public final void changeState(byte mode) {
        anchorMode = mode;
    }

    public final byte getActionState() {
        return anchorMode;
    }

    /**
     * Moves from the current anchor to the target over duration; the anchor is left as is and only
     * reaches the target in isReadyToAct.
     */
    public final void startAction(int animationId, int targetX, int targetY, int duration) {
        setCategory((byte) animationId);
        this.target.setXY(targetX, targetY);
        this.moveTimeout.restart(duration);
    }

    public final void setAnchor(int x, int y) {
        anchor.setXY(x, y);
    }

    /**
     * Picks a popup start point just past a screen edge. For side 1 it is left of the screen when
     * target x exceeds target y, else above at two thirds width; for side 0 it is right of the
     * screen when target y is at or past the screen height, else below. Side 2 gets (0, 0).
     */
    public final Point getPopupPosA() {
        Point pos = new Point(0, 0);
        if (1 == getSide()) {
            if (target.x > target.y) {
                pos.setXY(-20, GameUtils.nextRandom(MainCanvas.screenHeight / 2));
            } else {
                pos.setXY((MainCanvas.screenWidth << 1) / 3, -20);
            }
        } else if (0 == getSide()) {
            if (target.y >= MainCanvas.screenHeight) {
                pos.setXY(MainCanvas.screenWidth + 20, GameUtils.randomRange(MainCanvas.screenHeight / 2, MainCanvas.screenHeight));
            } else {
                pos.setXY(GameUtils.randomRange(MainCanvas.screenWidth / 3, MainCanvas.screenWidth), MainCanvas.screenHeight + 20);
            }
        }
        return pos;
    }

    /**
     * Like getPopupPosA but picks one of two placements by a coin flip from nextRandom(2) instead
     * of the target position; side 2 gets (0, 0).
     */
    public final Point getPopupPosB() {
        int random = GameUtils.nextRandom(2);
        Point pos = new Point(0, 0);
        if (1 == getSide()) {
            if (1 == random) {
                pos.setXY(IsoMap.halfTileWidth, GameUtils.nextRandom(MainCanvas.screenHeight / 2));
            } else {
                pos.setXY((MainCanvas.screenWidth << 1) / 3, getSpriteHeight());
            }
        } else if (0 == getSide()) {
            if (1 == random) {
                pos.setXY(MainCanvas.screenWidth, GameUtils.randomRange(MainCanvas.screenHeight / 2, MainCanvas.screenHeight - IsoMap.halfTileWidth));
            } else {
                pos.setXY(GameUtils.randomRange(MainCanvas.screenWidth / 3, MainCanvas.screenWidth), MainCanvas.screenHeight);
            }
        }
        return pos;
    }

    /**
     * With SettingsStore.soundOn false, the label is drawn only for the local player, for fighters
     * whose attribute 1 has bit 2, or whose attribute 5 is 3; it is drawn 8 pixels higher than
     * asked.
     */
    public final void drawLabel(Graphics graphics, int x, int y) {
        if (!SettingsStore.soundOn) {
            if (getId() != Player.getInstance().getId()) {
                if (!matchesSide(2)) {
                    int attr;
                    if (3 != (attr = getAttribute((byte) 5))) {
                        return;
                    }
                }
            }
        }
        super.drawLabel(graphics, x, y - 8);
    }

    /**
     * Per-frame draw at the interpolated position plus the given offset, in order: sprite, bars,
     * badges, label, text bubbles, main cache, number popups. Returns true only for a removed
     * fighter whose move timeout has expired; a fighter that never started a move returns false.
     */
    public final boolean drawAndCheckDone(Graphics graphics, int offsetX, int offsetY) {
        boolean moving = false;
        int drawX;
        int drawY;
        if (moveTimeout.isStarted()) {
            int duration = moveTimeout.timeout;
            // Capping elapsed at duration keeps the fighter on the target after the move time
            // passes instead of overshooting.
            int elapsed = Math.min(moveTimeout.elapsed(), duration);

            // Axis offsets come from GameUtils.scale with the full anchor-to-target distance, the
            // duration and the elapsed time.
            int progressX = GameUtils.scale(target.x - anchor.x, duration, elapsed);
            int progressY = GameUtils.scale(target.y - anchor.y, duration, elapsed);
            drawX = anchor.x + progressX + offsetX;
            drawY = anchor.y + progressY + offsetY;
            moving = removed && moveTimeout.isExpired();
        } else {
            drawX = anchor.x + offsetX;
            drawY = anchor.y + offsetY;
        }

        if (sprite != null) {
            if (hasFlagBit(2) && 1 == stateCode) {
                // Bit 2 in state 1 draws the sprite only in alternating 700 ms windows of the
                // clock.
                if ((int) System.currentTimeMillis() / 700 % 2 == 0) {
                    if (hasFlagBit(8) && 1 == stateCode) {
                        sprite.drawBattle(drawX, drawY, graphics, 0);
                    } else {
                        sprite.draw(drawX, drawY, graphics);
                    }
                }
            } else if (hasFlagBit(8) && 1 == stateCode) {
                sprite.drawBattle(drawX, drawY, graphics, 0);
            } else {
                sprite.draw(drawX, drawY, graphics);
            }
        }

        // Bars are skipped in state 99. The first bar sits 12 pixels above the sprite top, 20 wide
        // and 6 high; the second, 4 high, sits right under it and is drawn only when the attribute
        // 12 maximum is positive.
        if (99 != stateCode) {
            int barY = drawY - getSpriteHeight() - 12;
            int barX = drawX - 10;
            GameUtils.drawProgressBar(graphics, barX, barY, 20, 6,
                    getAttribute((byte) 3), getAttribute((byte) 11) + bonusA, GameConfig.colorRed, 4079166, true);
            int manaMax = getAttribute((byte) 12);
            if (manaMax > 0) {
                GameUtils.drawProgressBar(graphics, barX, barY + 6, 20, 4,
                        getAttribute((byte) 10), manaMax + bonusB, GameConfig.colorGray, 4079166, true);
            }
        }

        if (Fighter.blinkOn && badges != null) {
            int badgeW = badgeSprite.getWidth();
            int badgeH = badgeSprite.getHeight();
            // Badges stack upward in two columns above the small-font line: each even index starts
            // a new row one badge height higher, left of drawX, and the next odd index fills the
            // right of that row. E.g. three badges put the first two at y minus one height and the
            // third at y minus two heights.
            int y = drawY - getSpriteHeight() - Config.smallFont.getHeight() - 8;
            int dx = 0;
            int size = badges.size();
            for (int i = 0; i < size; i++) {
                Integer id = (Integer) badges.elementAt(i);
                if (i % 2 == 0) {
                    dx += badgeH;
                    badgeSprite.paintFrame(graphics, drawX - badgeW, y - dx, id.intValue(), 0);
                } else {
                    badgeSprite.paintFrame(graphics, drawX, y - dx, id.intValue(), 0);
                }
            }
        }

        drawLabel(graphics, drawX, drawY);

        int center = drawY - getSpriteHeight() / 2;
        // Iterates backward so removing an expired bubble does not skip the next one; each is
        // centred on drawX at half sprite height.
        for (int i = floatingText.size() - 1; i >= 0; i--) {
            ScrollView content = (ScrollView) floatingText.elementAt(i);
            int lineWidth = content.getTextWidth();
            content.paint(graphics, drawX - (lineWidth >> 1), center, false);
            if (content.metrics.isExpired()) {
                floatingText.removeElementAt(i);
            }
        }

        drawMainCache(graphics, drawX, drawY);

        int floatY = drawY - getSpriteHeight() / 2;
        int floatX = drawX - 10;
        int size = floatingLabels.size();
        // Also backward for the same reason; each popup is moved to the current position before
        // painting, so it follows the fighter.
        for (int i = size - 1; i >= 0; i--) {
            NumberField label = (NumberField) floatingLabels.elementAt(i);
            label.posX = (short) floatX;
            label.posY = (short) floatY;
            label.paint(graphics, -1, -1);
            if (label.isBlinkDone()) {
                floatingLabels.removeElementAt(i);
            }
        }
        return moving;
    }

    public final void addBonusA(int n) {
        bonusA += n;
    }

    public final int getHpBonus() {
        return bonusA;
    }

    public final void addBonusB(int n) {
        bonusB += n;
    }

    public final int getMpBonus() {
        return bonusB;
    }

    /**
     * Mode 1 fighters pass the value to setFaction. Others add it to the value in sprite part 0,
     * only when that is nonzero, so repeated calls add up; e.g. part 0 at 5 and newX 3 gives 8.
     */
    public final void setScreenX(int newX) {
        if (sprite == null) return;
        if (1 == getAttribute((byte) 7)) {
            super.setFaction(newX);
            return;
        }
        int existing = sprite.getSkillAt(0);
        if (existing != 0) {
            sprite.setPart(0, existing + newX);
        }
    }

    /**
     * Mode 1 fighters pass the value to applyAppearance; others set it as the sprite's pending
     * level. Nothing happens without a sprite.
     */
    public final void setScreenY(int y) {
        if (sprite == null) return;
        if (1 == getAttribute((byte) 7)) {
            super.applyAppearance(y);
            return;
        }
        sprite.setPendingLevel(y);
    }

    /**
     * Appends a fixed suffix to the attribute 6 text when attribute 1 has bit 2.
     */
    public final String getName() {
        if (matchesSide(2))
            return getAttributeText((byte) 6) + "(宝宝)";
        return getAttributeText((byte) 6);
    }

    /**
     * Maps classOf(tier) to the value enableFlag hands to loadSprite: class 11 gives 120000, 12 or
     * 17 gives 130000, 13 to 16 or 18 gives 140000, and anything else 110000.
     */
    public static int tierValue(int tier) {
        int index = 1;
        switch (classOf(tier)) {
            case 11:
                index = 2;
                break;
            case 17:
            case 12:
                index = 3;
                break;
            case 18:
            case 16:
            case 15:
            case 14:
            case 13:
                index = 4;
                break;
        }
        return 100000 + index * 10000;
    }

    public final boolean isOdd() {
        if (1 == parityOf(getAttribute((byte) 21))) return true;
        return false;
    }

    /**
     * Pushes attributes 13 and 2 through setScreenX and setScreenY, and for mode 1 fighters also
     * attributes 21 and 14 to 20 into the side, status icon and equipment setters.
     */
    public final void reloadAttributes() {
        setScreenX(getAttribute((byte) 13));
        setScreenY(getAttribute((byte) 2));
        if (1 == getAttribute((byte) 7)) {
            setSide(getAttribute((byte) 21));
            setStatusIcon(getAttribute((byte) 21));
            setStance(getAttribute((byte) 14));
            setWeapon(getAttribute((byte) 15));
            setArmor(getAttribute((byte) 16));
            setHelm(getAttribute((byte) 17));
            setBoots(getAttribute((byte) 18));
            setRing(getAttribute((byte) 19));
            setAmulet(getAttribute((byte) 20));
        }
    }

    /**
     * Entering state 99 from another state replaces the sprite with a Pet sprite; leaving 99
     * rebuilds the normal sprite and reapplies attributes. stateCode is compared before it is
     * overwritten, so calling again with the same state does neither. Then the sprite's skill slot
     * for the state and direction2 is selected, if one exists.
     */
    public final void setCategory(byte state) {
        if (99 == state) {
            if (99 != stateCode) {
                sprite = Pet.create(2040000, false);
            }
        } else if (99 == stateCode) {
            initSprite();
            reloadAttributes();
        }
        stateCode = state;
        if (sprite != null) {
            int index = sprite.findSkillSlot(state, direction2);
            if (-1 != index) {
                sprite.setLevel(index);
            }
        }
    }

    /**
     * Duration is twice the larger axis distance from the anchor, truncated to a short; e.g.
     * anchor (100, 50) to (130, 90) gives max(30, 40) * 2 = 80. The due time is the current clock
     * plus delay.
     */
    public final void queueMove(byte flag, short targetX, short targetY, int delay, String text) {
        EntryList batch = new EntryList(6);
        batch.entries[0] = new ByteValue(flag);
        batch.entries[1] = new ShortValue(targetX);
        batch.entries[2] = new ShortValue(targetY);
        int dist = Math.max(Math.abs(targetX - this.anchor.x), Math.abs(targetY - this.anchor.y));
        batch.entries[3] = new ShortValue((short) (dist << 1));
        batch.entries[4] = new LongValue(System.currentTimeMillis() + delay);
        if (text != null) {
            batch.entries[5] = new StringValue(text);
        }
        this.moveQueue.addElement(batch);
    }

    /**
     * Queues a move to the current screen position, due at once, with no text.
     */
    public final void queueSimpleMove(byte flag) {
        queueMove(flag, this.screenX, this.screenY, 0, null);
    }

    public final void queueText(byte flag, String text) {
        queueMove(flag, this.screenX, this.screenY, 0, text);
    }

    public final void clearMoveQueue() {
        this.moveQueue.removeAllElements();
    }

    /**
     * Skips queuing when the last queued entry already has this flag, so repeated requests for the
     * same animation collapse into one.
     */
    public final void queueMoveIfNew(byte flag) {
        if (this.moveQueue.size() > 0) {
            EntryList last = (EntryList) this.moveQueue.lastElement();
            if (flag == last.valueAt(0)) {
                return;
            }
        }
        queueSimpleMove(flag);
    }

    /**
     * Sends packet 1041 with the action, delay cut to a byte, this fighter's id and attribute 7,
     * and the four target values.
     */
    public final void applyAction(int action, int delay, int targetType, int targetId, int param, int itemRef) {
        int typeId = getAttribute((byte) 7);
        PacketList.sendItems8(1041, new IntValue(action), new ByteValue((byte) delay), new IntValue(getId()), new IntValue(typeId), new IntValue(targetType), new IntValue(targetId), new IntValue(param), new IntValue(itemRef));
    }

    /**
     * Sends packet 1041 with action code 10, the delay and the user id, and zeros in the remaining
     * fields.
     */
    public static void applyEffect(int action, int delay, int userId) {
        PacketList.sendItems8(1041, new IntValue(10), new ByteValue((byte) delay), new IntValue(userId), new IntValue(0), new IntValue(0), new IntValue(0), new IntValue(0), new IntValue(0));
    }

    /**
     * Queues a signed number popup started with startBlink(1000, 60); drawAndCheckDone removes it
     * once the blink is done.
     */
    private void showNumberLabel(int value, int color) {
        NumberField label = new NumberField(100, 10, color);
        label.addFlags(0x800000 | NumberField.signFlag);
        label.setValue(value);
        label.startBlink(1000, 60);
        this.floatingLabels.addElement(label);
    }

    /**
     * Shows delta as a popup coloured by sign, with isHeal only picking the colour when delta is
     * not positive, then clamps attribute 3 into 0 to attribute 11 plus bonusA; e.g. 30 with a -50
     * delta gives 0, and 90 with +50 against a 100 max and bonus 20 gives 120.
     */
    public final void applyHpChange(int delta, boolean isHeal) {
        int color;
        if (delta > 0) {
            color = 5570909;
        } else if (isHeal) {
            color = 5901212;
        } else {
            color = 5910909;
        }
        showNumberLabel(delta, color);

        int value = Math.min(Math.max(0, getAttribute((byte) 3) + delta), getAttribute((byte) 11) + bonusA);
        setAttribute((byte) 3, value);

        // synchronize player's or companion's HP
        if (getId() == Player.getInstance().getId()) {
            Player.getInstance().setAttribute((byte) 40, value);
        } else if (GameState.pet != null &&
                getId() == GameState.pet.getId()) {
            GameState.pet.setAttribute((byte) 38, value);
        }

        // Own-side mode 1 fighters, outside side 3 mode, also write the value into entry 3 of
        // their ResetHelper record when one exists.
        if (3 != BattleManager.getInstance().side &&
                getAttribute((byte) 5) == BattleManager.getInstance().side) {
            if (1 == getAttribute((byte) 7)) {
                Value[] entries = ResetHelper.findEntry(getId());
                if (entries != null) {
                    entries[3].setValue(value);
                }
            }
        }
    }

    /**
     * Same flow as applyHpChange for attribute 10 against attribute 12 plus bonusB, synced to
     * Player attribute 42, pet attribute 40 and ResetHelper entry 6.
     */
    public final void applyMpChange(int delta) {
        showNumberLabel(delta, 5920909);
        int newMp = Math.min(Math.max(0, getAttribute((byte) 10) + delta), getAttribute((byte) 12) + bonusB);
        setAttribute((byte) 10, newMp);
        if (getId() == Player.getInstance().getId()) {
            Player.getInstance().setAttribute((byte) 42, newMp);
        } else if (GameState.pet != null &&
                getId() == GameState.pet.getId()) {
            GameState.pet.setAttribute((byte) 40, newMp);
        }

        if (3 != BattleManager.getInstance().side &&
                getAttribute((byte) 5) == BattleManager.getInstance().side) {
            if (1 == getAttribute((byte) 7)) {
                Value[] entries = ResetHelper.findEntry(getId());
                if (entries != null) {
                    entries[6].setValue(newMp);
                }
            }
        }
    }

    /**
     * Tests one permission bit picked by mode, side and identity: mode 4 needs 256, or 4096 with
     * attribute 1 bit 1; mode 1 on side 0 needs 4 for the local player and 16 for others, on side
     * 1 needs 64; mode 2 on side 0 needs 8 for the own pet and 32 for others, on side 1 needs 128.
     * Any other case is false.
     */
    public final boolean canUseSkill(int flags) {
        int mode = getAttribute((byte) 7);
        switch (mode) {
            case 4:
                if ((flags & 256) != 0) return true;
                if ((flags & 4096) != 0 && matchesSide(1)) return true;
                break;
            case 1:
                if (0 == getSide()) {
                    if (getId() == Player.getInstance().getId()) {
                        return (flags & 4) != 0;
                    }
                    return (flags & 16) != 0;
                }
                if (1 == getSide()) {
                    return (flags & 64) != 0;
                }
                break;
            case 2:
                if (0 == getSide()) {
                    return (GameState.pet != null
                            && GameState.pet.getId() == getId())
                        ? (flags & 8) != 0
                        : (flags & 32) != 0;
                }
                if (1 == getSide()) {
                    return (flags & 128) != 0;
                }
                break;
        }
        return false;
    }

    /**
     * Splits value into its hundreds and remainder; e.g. 1234 loads 1200 with 34.
     */
    public final void showDamage(int value) {
        loadCachedSprite(value / 100 * 100, value % 100, false);
    }

    // appends a short-lived text bubble above this fighter
    public final void addFloatingText(String text) {
        // Empty text adds nothing; null is not accepted, since length() would throw.
        if (text.length() == 0) return;
        ScrollView content = new ScrollView();
        content.layoutText(text, 80, 0, 0, 0);
        // Offset 20 for side 0 and -20 for other sides; the bubble lasts 1500 on its metrics
        // timeout.
        int sideOffset = 0 == getSide() ? 20 : -20;
        int size = getSpriteHeight() / 2;
        content.offsetX = (short) sideOffset;
        content.offsetY = 0;
        content.size = (short) size;
        content.metrics.restart(1500);
        this.floatingText.addElement(content);
    }

    /**
     * Duplicates are kept, and each copy is drawn.
     */
    public final void addBadge(int id) {
        if (this.badges == null) {
            this.badges = new Vector(1);
        }
        this.badges.addElement(new Integer(id));
    }

    public final void removeBadge(int id) {
        if (this.badges == null) {
            return;
        }
        // Removes only the first matching id, found by Integer equality.
        this.badges.removeElement(new Integer(id));
    }

    /**
     * Only bit 4 changes appearance, and only when attribute 2 is nonzero: mode 1 fighters load
     * the tierValue(0) sprite, then the pending level is set to 0 and the current state reapplied
     * so its animation is picked on the new sprite.
     */
    public final void enableFlag(int flags) {
        this.flagBits |= flags;
        if ((flags & 4) == 0) {
            return;
        }
        if (getAttribute((byte) 2) == 0) {
            return;
        }
        if (1 == getAttribute((byte) 7)) {
            loadSprite(tierValue(0));
            reloadAttributes();
        }
        setScreenY(0);
        setCategory(this.stateCode);
    }

    public final void disableFlag(int flags) {
        // flags ^ -1 is the bitwise complement, so only the given bits are cleared.
        this.flagBits &= flags ^ -1;
        if ((flags & 4) == 0) {
            return;
        }
        // Bit 4 undoes enableFlag: mode 1 fighters rebuild their normal sprite, and attribute 2 is
        // restored as the pending level before the state is reapplied.
        int attr = getAttribute((byte) 2);
        if (attr == 0) {
            return;
        }
        if (1 == getAttribute((byte) 7)) {
            initSprite();
            reloadAttributes();
        }
        setScreenY(attr);
        setCategory(this.stateCode);
    }

    /**
     * True when any bit of flag is set, not all of them.
     */
    public final boolean hasFlagBit(int flag) {
        if ((flag & this.flagBits) != 0) return true;
        return false;
    }
}
