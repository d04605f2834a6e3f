/*
 * Builds and draws a character whose sprite is assembled from numbered parts, each written into a
 * fixed sprite slot from one of its attribute values. syncAttributes reads the attributes and
 * calls the per-slot setters, and initSprite rebuilds the sprite and runs it again. setMode
 * switches between the base layout, the 101000 layout and layouts from 102000 up, which change how
 * idle and moving frames are chosen and whether charge parts apply. draw paints the sprite between
 * two cache layers and stacks the name, role label, level marker and flag-driven boxes above it. A
 * second object, linkedEntity, can be tied to the hero so that updateAnimation moves it one step
 * behind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Hero extends GameObject {
    /**
     * Created on the first drawBadge call and kept for later frames.
     */
    protected AnimatedSprite badge;
    public static Sprite stylePlain = new Sprite(5581903, 0);
    public static Sprite styleHighlight = new Sprite(5581903, 1);
    public static Sprite styleAlert = new Sprite(5581903, 2);
    /**
     * Placed beside the hero by stepTowardTarget and reset with it in placeAt; releasePath clears
     * its sprite and drops it, and linkToCommands makes it the linked entity.
     */
    public Banner commands;
    /**
     * Colour of the role label, written by setCursor from layoutSlots and passed to the
     * shadowed-text call in draw. The constructor's cast to DrawableObject writes the superclass
     * field of the same name, not this one, because Java resolves fields by the static type.
     */
    public int state = GameConfig.colorCyan;
    private int labelOffset;
    public boolean visible;
    /**
     * Read once per instance from the small font; this height spaces every label row drawn above
     * the sprite.
     */
    private final int labelHeight = Config.smallFont.getHeight();
    /**
     * Reused across frames; draw empties it with setLength(0) before building each role label.
     */
    private StringBuffer labelBuffer;
    private Sprite levelStyle;
    /**
     * One static marker sprite per level, shared by all heroes; drawLevelBadge rebuilds one with
     * frame level minus one if it is null.
     */
    private static Sprite levelStyleOne = new Sprite(5751112, 0);
    private static Sprite levelStyleTwo = new Sprite(5751112, 1);
    private static Sprite levelStyleThree = new Sprite(5751112, 2);
    private int badgeLevel = 0;
    /**
     * Thirteen codes; index k maps to sprite slot 19 + k in applyAppearance, which is why that
     * method clears exactly slots 19 to 31.
     */
    private static short[] levelCodes = { (short) 241, (short) 220, (short) 290, (short) 231, (short) 280, (short) 250, (short) 270, (short) 271,
            (short) 242, (short) 240, (short) 260, (short) 221, (short) 230 };
    /**
     * Width cache for measureLabel: lastWidth is reused while the same text is measured again.
     */
    private String lastText;
    private int lastWidth;
    /**
     * Width cache for the role label, recomputed only when the built string changes.
     */
    private String cachedLabel;
    private int labelWidth;
    /**
     * Animated alongside the hero by updateAnimation and advanceAnimation; set by setLinked or
     * linkToCommands.
     */
    private GameObject linkedEntity;
    /**
     * 100000 is the base layout (modeFromId(0)); setMode switches it.
     */
    private int mode = 100000;

    public Hero(int typeId, byte direction2, int code, int side, boolean hasAnimator) {
        super(typeId, code, true, hasAnimator);
        this.direction2 = direction2;
        // Only codes whose hundred-thousands part is 1 (100000 to 199999 for positive codes) get a
        // side and stance part here. An odd side picks stance part 15001 and an even side 15000;
        // Java's signed remainder makes a negative odd side count as even, e.g. side -3 gives
        // parity -1.
        if (1 == code / 100000) {
            setSide(side);
            byte parity;
            parity = (byte) (side % 2);
            if (sprite != null) {
                if (1 == parity) {
                    sprite.setPart(4, 15001);
                } else {
                    sprite.setPart(4, 15000);
                }
            }
        }
        textColor = GameConfig.palette[0];
        super.textAnchor = 0;
        ((DrawableObject) this).state = 1;
    }

    /**
     * Frame rule for the 101000 layout: direction2 of 2 selects level 1 and any other value level
     * 0, setLevel is called only when the level really changes, and direction2 of 1 or 3 picks
     * variant 2 or 0 while other directions keep the current variant.
     */
    private void applyFollowMode() {
        if (sprite != null) {
            int level;
            level = 2 == direction2 ? 1 : 0;
            if (sprite.level != level) {
                sprite.setLevel(level);
            }
            if (1 == direction2) {
                sprite.setVariant((byte) 2);
            } else if (3 == direction2) {
                sprite.setVariant((byte) 0);
            }
        }
    }

    @Override
    public final void setIdleFrame() {
        switch (mode) {
        // The base layout defers wholly to GameObject and returns before animating is touched.
        case 100000:
            super.setIdleFrame();
            return;
        case 101000:
            applyFollowMode();
            break;
        default:
            // Any other mode below 102000 leaves the frame and the animating flag unchanged.
            if (mode < 102000) {
                return;
            }
            // From 102000 up the idle frame is level 0 and the variants are the reverse of the
            // 101000 rule: direction2 of 3 gives 2 and 1 gives 0.
            sprite.setLevel(0);
            if (3 == direction2) {
                sprite.setVariant((byte) 2);
            } else if (1 == direction2) {
                sprite.setVariant((byte) 0);
            }
            break;
        }
        animating = false;
    }

    @Override
    public final void setMovingFrame() {
        switch (mode) {
        case 100000:
            super.setMovingFrame();
            return;
        case 101000:
            applyFollowMode();
            break;
        default:
            if (mode < 102000) {
                return;
            }
            // Same as the idle rule but with level 1.
            sprite.setLevel(1);
            if (3 == direction2) {
                sprite.setVariant((byte) 2);
            } else if (1 == direction2) {
                sprite.setVariant((byte) 0);
            }
            break;
        }
        animating = true;
    }

    /**
     * Colours the name and role label by group: attribute 9 of 0, or one that differs from the
     * player's, gives palette 0 text with a palette 6 label, and a shared nonzero group gives
     * palette 6 text with a palette 3 label. The player always shares its own group unless that
     * group is 0.
     */
    public final void layoutSlots() {
        int group = this.getAttribute((byte) 9);
        if (group == 0 || group != Player.getInstance().getAttribute((byte) 9)) {
            this.setTextColor(GameConfig.palette[0], 0);
            this.setCursor(GameConfig.palette[6], 0);
            return;
        }
        this.setTextColor(GameConfig.palette[6], 0);
        this.setCursor(GameConfig.palette[3], 0);
    }

    /**
     * Picks the name colour from attribute 23 by thresholds: below 700 gives 0, 700 to 799 the
     * fixed value 10027008, 800 to 899 red and 900 or more white. Example: 750 fails the first
     * test and passes the second, so it gives 10027008.
     */
    public void updateTint() {
        int tint = this.getAttribute((byte) 23);
        if (tint < 700) {
            textColor = 0;
            return;
        }
        if (tint < 800) {
            textColor = 10027008;
            return;
        }
        if (tint < 900) {
            textColor = GameConfig.colorRed;
            return;
        }
        textColor = GameConfig.colorWhite;
    }

    public final void draw(Graphics g, IsoMap mapRef) {
        // The alternate cache layer is drawn before the sprite and the main cache layer last, so
        // they sit under and over everything drawn here.
        drawAltCache(g, screenX, screenY);
        super.draw(g, mapRef);
        // Baseline of the first label row, one labelHeight above the top of the sprite; the role
        // label and the flag-8 box go one further labelHeight up.
        final int labelY = screenY - getSpriteHeight() - labelHeight;
        // Labels of other heroes are hidden while bit 0 of MainScreen.initialMode is set; the
        // player's own labels always show.
        if ((MainScreen.initialMode & 1) == 0 || this == Player.getInstance()) {
            drawLabel(g, screenX, screenY);
            drawLevelBadge(g, screenX, labelY);
            String label = roleName(this.getAttribute((byte) 21));
            // An empty role name, for any tier other than 200 or 1000, means no role label is
            // drawn.
            if (!label.equals("")) {
                if (labelBuffer == null) {
                    labelBuffer = new StringBuffer();
                }
                // Builds "[group]role" from attribute 10 and the role name, e.g. group A with tier
                // 200 gives "[A]" followed by that tier's name.
                labelBuffer.setLength(0);
                labelBuffer.append("[");
                labelBuffer.append(this.getAttributeText((byte) 10));
                labelBuffer.append("]");
                labelBuffer.append(label);
                label = labelBuffer.toString();
                if (!label.equals(cachedLabel)) {
                    cachedLabel = label;
                    labelWidth = Config.smallFont.stringWidth(label);
                }
                // Centred on screenX using the cached width, so half the width lies on each side.
                GameUtils.drawFontShadowedString(g, label, screenX - labelWidth / 2, labelY - labelHeight, Config.smallFont, state,
                        labelOffset);
            }
        }
        // With flag 8 set in attribute 0, attribute 13 is drawn as white text in a panel padded
        // one pixel left and right and outlined in GameConfig.clientId, on the same row as the
        // role label.
        if (isExcludedFlag(8)) {
            String attributeText = getAttributeText((byte) 13);
            int stringWidth = Config.smallFont.stringWidth(attributeText);
            int boxX = screenX - stringWidth / 2;
            int top = labelY - labelHeight;
            ImageLoader.drawPanel(g, boxX - 1, top, stringWidth + 2, labelHeight + 1);
            g.setColor(GameConfig.clientId);
            g.drawRect(boxX - 1, top, stringWidth + 2, labelHeight + 1);
            GameUtils.drawWhiteText(g, attributeText, boxX, top);
        }
        if (isExcludedFlag(64)) {
            // The flag-64 badge is right-aligned one pixel left of the centred name, whose left
            // edge is screenX minus half the name width.
            drawBadge(g, screenX - (measureLabel(this.getName()) >> 1) - 1, labelY);
        }
        drawMainCache(g, screenX, screenY);
    }

    // Draws the level marker to the right of the name label, for levels 1 to 3.
    private void drawLevelBadge(Graphics g, int x, int y) {
        // Read on every draw, so a level change shows on the next frame; a level of 0 or below
        // draws nothing.
        badgeLevel = this.getAttribute((byte) 24);
        if (badgeLevel > 0) {
            if (badgeLevel == 1) {
                if (levelStyleOne == null) {
                    levelStyleOne = new Sprite(5751112, badgeLevel - 1);
                }
                levelStyle = levelStyleOne;
            } else if (badgeLevel == 2) {
                if (levelStyleTwo == null) {
                    levelStyleTwo = new Sprite(5751112, badgeLevel - 1);
                }
                levelStyle = levelStyleTwo;
            } else if (badgeLevel == 3) {
                if (levelStyleThree == null) {
                    levelStyleThree = new Sprite(5751112, badgeLevel - 1);
                }
                levelStyle = levelStyleThree;
            }
            if (levelStyle != null) {
                // Places the marker four pixels past the right edge of the centred name, e.g. a
                // 40-pixel name at x 100 puts it at 124.
                int badgeX = x + measureLabel(this.getName()) / 2 + 4;
                levelStyle.paint(g, badgeX, y);
            }
        }
    }

    public String getName() {
        return this.getAttributeText((byte) 3);
    }

    public final String getDescription() {
        return titleOf(this.getAttribute((byte) 39));
    }

    /**
     * An index at or past the end of the title table gives an empty string.
     */
    public static String titleOf(int index) {
        if (index >= GameText.strs_2_15.length) {
            return "";
        }
        return GameText.strs_2_15[index];
    }

    public final String getGroup() {
        return this.getAttributeText((byte) 10);
    }

    public int getLevel() {
        return this.getAttribute((byte) 11);
    }

    public final int getKind() {
        return this.getAttribute((byte) 12);
    }

    public final String getKindName() {
        return kindNameOf(this.getAttribute((byte) 12));
    }

    /**
     * A kind at or past the end of the name table gives an empty string.
     */
    public static String kindNameOf(int kind) {
        if (kind >= GameText.mapNames.length) {
            return "";
        }
        return GameText.mapNames[kind];
    }

    public final int getMood() {
        return this.getAttribute((byte) 75);
    }

    public final int getTier() {
        return this.getAttribute((byte) 21);
    }

    public int getHealth() {
        return this.getAttribute((byte) 40);
    }

    public final int getMaxHealth() {
        return this.getAttribute((byte) 41);
    }

    public int getMana() {
        return this.getAttribute((byte) 42);
    }

    public final int getMaxMana() {
        return this.getAttribute((byte) 43);
    }

    /**
     * Only tiers 200 and 1000 have a role name; every other tier gives "", which draw treats as no
     * role label.
     */
    public static String roleName(int tier) {
        switch (tier) {
        case 200:
            return "帮众";
        case 1000:
            return "帮主";
        default:
            return "";
        }
    }

    /**
     * Reads attribute 11, the same value getLevel returns.
     */
    public int getOffsetX() {
        return this.getAttribute((byte) 11);
    }

    public boolean isActive() {
        // True when attribute 6 is odd and positive; parityOf keeps Java's signed remainder, so -3
        // gives -1 and counts as not active.
        return 1 == parityOf(this.getAttribute((byte) 6));
    }

    public static byte parityOf(final int value) {
        return (byte) (value % 2);
    }

    /**
     * True only when every bit of flags is set in attribute 0, so flags 0 is always true.
     */
    public boolean isExcludedFlag(final int flags) {
        return (this.getAttribute((byte) 0) & flags) == flags;
    }

    /**
     * Flag 8388608 of attribute 0; a riding hero shows mount effect 40000 (as a scene object with
     * the same flag does).
     */
    public final boolean isRiding() {
        return isExcludedFlag(8388608);
    }

    /**
     * Stores color for the role label and resets labelOffset to 0.
     */
    private void setCursor(final int color, final int offset) {
        state = color;
        labelOffset = 0;
    }

    protected void drawBadge(final Graphics graphics, final int right, final int y) {
        if (badge == null) {
            badge = new AnimatedSprite(5641616);
        }
        // The right edge sits at right, and the badge is centred in the label row: a shift binds
        // looser than a minus, so the offset is (labelHeight - height) / 2, e.g. 12 and 8 give y +
        // 2.
        badge.paintAnimated(graphics, right - badge.getWidth(), y + (labelHeight - badge.getHeight() >> 1));
    }

    public void setFaction(int faction) {
        if (sprite == null) {
            return;
        }
        // An active hero with faction 0 is shown as faction 1, so part 14001 instead of 14000;
        // otherwise the part is 14000 + faction in slot 3.
        if (faction == 0 && isActive()) {
            faction = 1;
        }
        sprite.setPart(3, faction + 14000);
    }

    public final void setSide(final int side) {
        if (sprite == null) {
            return;
        }
        // The slot 0 part is 11000 + side.
        sprite.setPart(0, side + 11000);
    }

    public final void setStance(int stance) {
        if (sprite == null) {
            return;
        }
        // Same zero-to-one rule as setFaction for active heroes, writing 15000 + stance into slot
        // 4, the slot the constructor sets from side parity.
        if (stance == 0 && isActive()) {
            stance = 1;
        }
        sprite.setPart(4, stance + 15000);
    }

    public final void setWeapon(int value) {
        if (sprite == null) {
            return;
        }
        // Value 0 empties slot 5 with part 0; any other value becomes 16000 + value, e.g. 7 gives
        // 16007. The next five setters follow this pattern for slots 6 to 10 with bases 17000 to
        // 21000.
        if (value == 0) {
            value = 0;
        } else {
            value += 16000;
        }
        sprite.setPart(5, value);
    }

    public final void setArmor(int value) {
        if (sprite == null) {
            return;
        }
        if (value == 0) {
            value = 0;
        } else {
            value += 17000;
        }
        sprite.setPart(6, value);
    }

    public final void setHelm(int value) {
        if (sprite == null) {
            return;
        }
        if (value == 0) {
            value = 0;
        } else {
            value += 18000;
        }
        sprite.setPart(7, value);
    }

    public final void setBoots(int value) {
        if (sprite == null) {
            return;
        }
        if (value == 0) {
            value = 0;
        } else {
            value += 19000;
        }
        sprite.setPart(8, value);
    }

    public final void setRing(int value) {
        if (sprite == null) {
            return;
        }
        if (value == 0) {
            value = 0;
        } else {
            value += 20000;
        }
        sprite.setPart(9, value);
    }

    public final void setAmulet(int value) {
        if (sprite == null) {
            return;
        }
        if (value == 0) {
            value = 0;
        } else {
            value += 21000;
        }
        sprite.setPart(10, value);
    }

    /**
     * This has no effect in base mode. Slot = hundreds digit + 32, plus one from mode 102000 up,
     * and part = 40000 + the last four digits. Example: id 1234 gives slot 34 (35 in the alternate
     * layout) and part 41234.
     */
    public final void applyCharge(final int id) {
        if (100000 == mode) {
            return;
        }
        if (sprite == null) {
            return;
        }
        // Only the 101000 layout clears slots 32 to 34 first, so an earlier charge part cannot
        // stay visible beside the new one; id 0 then leaves them empty.
        if (101000 == mode) {
            for (int i = 0; i < 3; ++i) {
                sprite.setPart(i + 32, 0);
            }
        }
        if (id == 0) {
            return;
        }
        int slot = iconOf(id);
        if (mode >= 102000) {
            ++slot;
        }
        sprite.setPart(slot, 40000 + id % 10000);
    }

    public static int modeFromId(final int id) {
        if (id == 0) {
            return 100000;
        }
        // The thousands digit of id % 10000, plus one, counted in thousands above 100000: id 1234
        // gives (1 + 1) * 1000 + 100000 = 102000 and id 234 gives 101000, so ids below 1000 pick
        // the 101000 layout.
        return (id % 10000 / 1000 + 1) * 1000 + 100000;
    }

    public final void initSprite() {
        // Rebuilds the sprite, then reapplies every attribute part and the idle frame, both of
        // which depend on the current mode, so this must follow any mode change.
        super.initSprite();
        if (sprite == null) {
            return;
        }
        syncAttributes();
        setIdleFrame();
    }

    public final void setMode(final int id) {
        if (id != 0) {
            final int newMode = modeFromId(id);
            // Same layout: only the charge part changes, with no sprite rebuild.
            if (newMode == mode) {
                applyCharge(id);
            } else {
                // New layout: it is stored before initSprite so the rebuild uses it; the charge
                // applied there comes from attribute 22, not from id.
                mode = newMode;
                initSprite();
            }
            return;
        }
        // id 0 returns to the base layout, rebuilding only when it was not already base.
        if (100000 != mode) {
            mode = 100000;
            initSprite();
        }
    }

    public final void setTitleId(final int part) {
        // A zero part leaves slot 32 unchanged; otherwise part + 40000 goes there, e.g. 5 gives
        // 40005.
        if (part == 0) {
            return;
        }
        if (sprite == null) {
            return;
        }
        sprite.setPart(32, part + 40000);
    }

    protected static int classOf(final int id) {
        // Thousands of id minus 11, e.g. 25001 gives 14.
        return id / 1000 - 11;
    }

    public static int iconOf(final int id) {
        // Hundreds digit plus 32, e.g. 1234 gives 34.
        return id % 1000 / 100 + 32;
    }

    /**
     * The last digit of appearance is a variant and the remaining digits are the part id.
     * Example: appearance 250013 gives part 25001 in slot 14 with level 3. Variant 3 matches code
     * 250 at index 5, which gives slot 24 and part 30503.
     */
    public void applyAppearance(int appearance) {
        if (sprite == null) {
            return;
        }
        int partId = appearance / 10;
        // Clears class slots 11 to 18 so only the part chosen below remains.
        for (int i = 0; i < 8; ++i) {
            sprite.setPart(i + 11, 0);
        }
        if (partId == 0) {
            // An appearance below 10 has no part id and resets the level to 0.
            setLevel((byte) 0);
        } else {
            final int partSlot = classOf(partId);
            sprite.setPart(partSlot, partId);
            int level = 0;
            // Level by class: 14 and 16 give 3; 11, 13, 15 and 18 give 1; 17 gives 2; 12 gives 4;
            // and any other class gives 0.
            switch (classOf(partId)) {
            case 14:
            case 16: {
                level = 3;
                break;
            }
            case 11:
            case 13:
            case 15:
            case 18: {
                level = 1;
                break;
            }
            case 17: {
                level = 2;
                break;
            }
            case 12: {
                level = 4;
                break;
            }
            }
            setLevel((byte) level);
        }
        for (int j = 0; j < 13; ++j) {
            this.sprite.setPart(j + 19, 0);
        }
        // From here appearance holds only the variant digit, and a variant of 0 leaves slots 19 to
        // 31 empty.
        if ((appearance %= 10) != 0) {
            // The level code is partId without its last two digits, e.g. 25001 gives 250.
            final int code = partId / 100;
            // Part slot is 19 plus the index of the matching level code, 0 when none matches.
            int slot = 0;
            for (int k = 0; k < levelCodes.length; ++k) {
                if (code == levelCodes[k]) {
                    slot = k + 19;
                    break;
                }
            }
            if (slot != 0) {
                this.sprite.setPart(slot, 30000 + (slot - 19) * 100 + appearance);
            }
        }
        // Refreshes the shown frame once, after every slot has been written.
        refreshFrame();
    }

    /**
     * Marks the map dirty so the removed object is redrawn away; nothing happens when there is no
     * commands object.
     */
    public final void releasePath() {
        if (commands != null) {
            commands.clearSprite();
            commands = null;
            IsoMap.getInstance().markDirty();
        }
    }

    public final Pet createSprite() {
        final Pet pet = super.createSprite();
        if (sprite != null) {
            // The pet takes the sprite index as its x offset; the base frame is copied only in the
            // base layout.
            pet.setOffsetX(sprite.getSpriteIndex());
            if (100000 == mode) {
                pet.setLevel(this.getBaseFrame());
            }
        }
        return pet;
    }

    public final boolean isFlagged() {
        final int attribute = this.getAttribute((byte) 0);
        // True when either the 0x200000 bit (isHighlighted) or the 0x40 bit (isMarked) of
        // attribute 0 is set.
        return (attribute & 0x200000) != 0x0 || (attribute & 0x40) != 0x0;
    }

    public final boolean isMarked() {
        return (this.getAttribute((byte) 0) & 0x40) != 0x0;
    }
    public final boolean isHighlighted() {
        return (this.getAttribute((byte) 0) & 0x200000) != 0x0;
    }

    public final boolean canMove() {
        // Movement needs the 0x40 bit clear and ResetHelper's flag for this id clear.
        return !this.isMarked() && ResetHelper.isFlagClear(getId());
    }

    public final void setStatusIcon(final int value) {
        if (sprite == null) {
            return;
        }

        int status = 13000;

        // Odd values pick 13001 and all others 13000 in slot 2; as with parityOf, a negative odd
        // value gives -1 and keeps 13000.
        if (1 == (byte) (value % 2)) {
            status++;
        }
        sprite.setPart(2, status);
    }

    public void syncAttributes() {
        // Attribute 6 drives the status and side parts and, through isActive, the faction and
        // stance fallbacks.
        setStatusIcon(getAttribute((byte) 6));
        setSide(getAttribute((byte) 6));
        setFaction(getAttribute((byte) 2));
        setStance(getAttribute((byte) 14));
        setWeapon(getAttribute((byte) 15));
        setArmor(getAttribute((byte) 16));
        setHelm(getAttribute((byte) 17));
        setBoots(getAttribute((byte) 18));
        setRing(getAttribute((byte) 19));
        setAmulet(getAttribute((byte) 20));
        applyAppearance(getAttribute((byte) 7));
        // Appearance runs before the charge and the title after it, so a nonzero title overwrites
        // slot 32 when a charge part landed there.
        applyCharge(getAttribute((byte) 22));
        setTitleId(getAttribute((byte) 26));
    }

    public final boolean isCamp() {
        final int attribute = this.getAttribute((byte) 12);
        // Kinds 2 and 6 count as camps.
        return 2 == attribute || 6 == attribute;
    }

    public final void setLinked(final GameObject entity) {
        linkedEntity = entity;
    }

    public final void linkToCommands() {
        linkedEntity = commands;
    }

    public final boolean canAnimate() {
        // True when either the linked object or the hero itself can still animate.
        return (linkedEntity != null && linkedEntity.canAnimate()) || super.canAnimate();
    }

    public boolean updateAnimation() {
        // The position is saved before super.updateAnimation may move the hero, so the linked
        // object can be sent to the tile the hero just left.
        final byte layer = super.layer;
        final byte direction = this.direction;
        boolean animated = false;
        if (linkedEntity != null) {
            animated = linkedEntity.updateAnimation();
        }
        final boolean updated = super.updateAnimation();
        // After a hero step, the linked object is first put on the hero's previous tile if it is
        // not already there, then advanced toward the hero's new tile, so it trails one step
        // behind.
        if (linkedEntity != null && updated && isAnimationReady()) {
            if (linkedEntity.layer != layer || linkedEntity.direction != direction) {
                linkedEntity.setPosition(layer, direction);
            }
            linkedEntity.advanceAnimation(super.layer, this.direction, false);
        }
        // animated is true only when a linked object exists, so this never reaches a null
        // linkedEntity; a linked object that updated but is not ready goes back to its idle frame.
        if (animated && !linkedEntity.isAnimationReady()) {
            linkedEntity.setIdleFrame();
        }
        // Only the hero's own update result is returned.
        return updated;
    }

    public final int advanceAnimation(final int targetX, final int targetY, final boolean flag) {
        // The linked object is started toward the hero's current tile before the hero starts
        // toward the target.
        if (linkedEntity != null && !linkedEntity.isAnimationReady()) {
            linkedEntity.advanceAnimation(super.layer, this.direction, flag);
        }
        return super.advanceAnimation(targetX, targetY, flag);
    }

    public void placeAt(final int tileX, final int tileY) {
        setPosition(tileX, tileY);
        // Both animations are reset so neither resumes a walk from the old tile.
        resetAnimation();
        if (commands != null) {
            commands.resetAnimation();
        }
    }

    public final void stepTowardTarget() {
        if (commands == null) {
            return;
        }
        IsoMap.getInstance().markDirty();
        // Tries the diagonal neighbours (-1,-1), (-1,+1), (+1,-1) and (+1,+1) relative to layer
        // and direction, placing commands on the first one that isPassable reports as false, and
        // on the hero's own cell when none is.
        if (!IsoMap.getInstance().isPassable(super.layer - 1, this.direction - 1)) {
            commands.setPosition(super.layer - 1, this.direction - 1);
        } else if (!IsoMap.getInstance().isPassable(super.layer - 1, this.direction + 1)) {
            commands.setPosition(super.layer - 1, this.direction + 1);
        } else if (!IsoMap.getInstance().isPassable(super.layer + 1, this.direction - 1)) {
            commands.setPosition(super.layer + 1, this.direction - 1);
        } else if (!IsoMap.getInstance().isPassable(super.layer + 1, this.direction + 1)) {
            commands.setPosition(super.layer + 1, this.direction + 1);
        } else {
            commands.setPosition(super.layer, this.direction);
        }
    }

    public final boolean isGameMaster() {
        // True when the name in attribute 3 contains the literal tag [GM] anywhere.
        return -1 != this.getAttributeText((byte) 3).indexOf("[GM]");
    }

    private int measureLabel(final String text) {
        // Measured only when the text differs from the last call; draw can ask for the name twice
        // per frame, so the second call reuses the width.
        if (!text.equals(this.lastText)) {
            this.lastText = text;
            this.lastWidth = Config.smallFont.stringWidth(text);
        }
        return this.lastWidth;
    }
}
