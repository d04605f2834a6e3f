/*
 * Holds the display state of one pet figure and draws it from a SpriteSheet looked up by pet id
 * and owner flag. The sheet may not be loaded yet. In that case draw and drawBattle register a
 * placeholder in SpriteSheet.spriteCache, send request 1502 with the id and skip painting, while
 * findSkillSlot and setPendingLevel store their input in pendingSkillKey and pendingLevel. Once
 * the sheet exists, the next draw call applies those stored values before painting, so they take
 * effect one frame late. The skillIds vector holds per-slot values passed to drawShape, and draw
 * advances animFrame and raises the ready flag each time the animation wraps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Pet {

    /**
     * Passed unchanged as the last argument of drawShape in both draw methods.
     */
    private byte variant;
    private int petId;
    /**
     * Zero doubles as "not yet computed"; see getStatValue.
     */
    private short cachedStatValue;
    /**
     * Zero means nothing is waiting. findSkillSlot sets it when the sheet is missing, and the next
     * draw consumes it.
     */
    private int pendingSkillKey;
    /**
     * -1 means nothing is waiting. Any other value is spread over the skill slots on the next
     * draw.
     */
    private int pendingLevel;
    private boolean playerOwned;
    /**
     * Shape index handed to drawShape and getShapeCount. setLevel changes it and also restarts the
     * animation.
     */
    public int level;
    /**
     * Frame within the current shape. Only draw advances it; drawBattle always paints frame 0.
     */
    private byte animFrame;
    /**
     * One value per sprite group, indexed by slot. It may contain null entries after setPart pads
     * it.
     */
    private Vector skillIds;
    private static byte FLAG_READY;
    private static byte FLAG_LOCKED;
    /**
     * Bit set built from FLAG_READY and FLAG_LOCKED.
     */
    private byte flags;
    private short offsetX;
    public static byte DEFAULT_VARIANT;
    private static byte FIRST_SKILL_INDEX;
    private static short MIN_SKILL_ID;
    private static short MAX_SKILL_ID;
    public short growthStep;
    public short baseRate;

    public final void setVariant(byte value) {
        this.variant = value;
    }

    public final int getPetId() {
        return this.petId;
    }

    public final void setOffsetX(int offset) {
        this.offsetX = (short)offset;
    }

    /**
     * The vertical draw offset set by setOffsetX, so a new sprite can take over the old one's.
     */
    public final int getSpriteIndex() {
        return this.offsetX;
    }

    /**
     * Starts with no stored level (-1). If the sheet is already loaded, each group's entry value
     * is copied into skillIds, so slot i begins as sheet entry i. Otherwise skillIds starts empty
     * and grows through setPart.
     */
    private Pet(int petId, boolean isPlayerOwned, Vector skills) {
        this.pendingLevel = -1;
        this.petId = petId;
        this.playerOwned = isPlayerOwned;
        SpriteSheet sprite = SpriteSheet.getSprite(this.petId, this.playerOwned);
        if(sprite != null) {
            if(this.skillIds == null) {
                int shapeCount = sprite.getGroupCount();
                this.skillIds = new Vector<Integer>(shapeCount);

                for(int i = 0; i < shapeCount; ++i) {
                    this.skillIds.addElement(new Integer(sprite.getEntryValue(i)));
                }

            }
        } else {
            this.skillIds = new Vector<Integer>();
        }

    }

    public final Vector getSkills() {
        return this.skillIds;
    }

    /**
     * Applies a level to each skill slot from index 1 upward whose sheet value lies in
     * 22000..29999. Slots in the same thousand as level get level; the others get 0. Example:
     * level 23010 sets a slot holding 23005 to 23010 and a slot holding 24001 to 0. Without a
     * sheet the level is stored for draw.
     */
    public final void setPendingLevel(int level) {
        SpriteSheet sprite = SpriteSheet.getSprite(this.petId, this.playerOwned);
        if(sprite == null) {
            this.pendingLevel = level;
            return;
        }

        // Clears any stored level, since this call supersedes it.
        this.pendingLevel = -1;
        int groupCount = sprite.getGroupCount();

        for(int slotIndex = FIRST_SKILL_INDEX; slotIndex < groupCount; ++slotIndex) {
            int shapeValue;
            if((shapeValue = sprite.getEntryValue(slotIndex)) >= MIN_SKILL_ID && shapeValue <= MAX_SKILL_ID) {
                if(shapeValue / 1000 == level / 1000) {
                    this.setPart(slotIndex, level);
                } else {
                    this.setPart(slotIndex, 0);
                }
            }
        }

    }

    /**
     * Reads the sheet's stored value, not the per-pet skillIds entry. Returns 0 while the sheet is
     * not loaded.
     */
    public final int getSkillAt(int index) {
        SpriteSheet sprite = SpriteSheet.getSprite(this.petId, this.playerOwned);
        return sprite != null ? sprite.getEntryValue(index) : 0;
    }

    public final void setSkills(Vector skills) {
        this.skillIds = skills;
    }

    public final boolean isReady() {
        if((this.flags & FLAG_READY) != 0) {
            return true;
        }

        return false;
    }

    public final void setLocked(boolean locked) {
        if(locked) {
            this.flags |= FLAG_LOCKED;
        } else {
            this.flags &= ~FLAG_LOCKED;
        }

    }

    public final boolean isLocked() {
        if((this.flags & FLAG_LOCKED) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Restarts the animation at frame 0 and clears the ready flag, so isReady stays false until
     * draw wraps the new shape.
     */
    public final void setLevel(int level) {
        this.level = level;
        this.animFrame = 0;
        this.flags &= ~FLAG_READY;
    }

    /**
     * Same pending-state handling as draw, but it always paints frame 0 and never advances the
     * animation or touches the ready flag.
     */
    public final void drawBattle(int x, int y, Graphics gc, int level) {
        SpriteSheet sprite = SpriteSheet.getSprite(this.petId, this.playerOwned);
        if(sprite == null) {
            SpriteSheet sprite2;
            // Only the first miss for an id creates the placeholder and sends the request. Later
            // misses find the cached entry and just return.
            if((sprite2 = (SpriteSheet)SpriteSheet.spriteCache.get(this.petId)) == null) {
                sprite2 = new SpriteSheet(this.petId, (byte[])null, this.playerOwned, 600000);
                SpriteSheet.spriteCache.put(this.petId, sprite2);
                PacketList.sendByteArray(1502, (byte)1, new int[]{this.petId});
            }

            return;
        }

        // A stored key is dropped even when lookupIndex reports -1, so each key is tried only
        // once.
        if(this.pendingSkillKey != 0) {
            int frameIndex = sprite.lookupIndex(this.pendingSkillKey);
            if(-1 != frameIndex) {
                this.setLevel(frameIndex);
            }

            this.pendingSkillKey = 0;
        }

        if(this.pendingLevel != -1) {
            int groupCount = sprite.getGroupCount();

            for(int slotIndex = FIRST_SKILL_INDEX; slotIndex < groupCount; ++slotIndex) {
                int shapeValue;
                if((shapeValue = sprite.getEntryValue(slotIndex)) >= MIN_SKILL_ID && shapeValue <= MAX_SKILL_ID) {
                    if(shapeValue / 1000 == this.pendingLevel / 1000) {
                        this.setPart(slotIndex, this.pendingLevel);
                    } else {
                        this.setPart(slotIndex, 0);
                    }
                }
            }

            this.pendingLevel = -1;
        }

        sprite.drawShape(x, y + this.offsetX, gc, this.level, 0, this.skillIds, this.variant);
    }

    public final void draw(int x, int y, Graphics gc) {
        SpriteSheet sprite = SpriteSheet.getSprite(this.petId, this.playerOwned);
        if(sprite == null) {
            // Marks the pet ready while its sheet is missing, so callers waiting on isReady are
            // not held until the load finishes.
            this.flags |= FLAG_READY;
            SpriteSheet sprite2;
            if((sprite2 = (SpriteSheet)SpriteSheet.spriteCache.get(this.petId)) == null) {
                sprite2 = new SpriteSheet(this.petId, (byte[])null, this.playerOwned, 600000);
                SpriteSheet.spriteCache.put(this.petId, sprite2);
                PacketList.sendByteArray(1502, (byte)1, new int[]{this.petId});
            }

            return;
        }

        int groupCount;
        if(this.pendingSkillKey != 0) {
            groupCount = sprite.lookupIndex(this.pendingSkillKey);
            if(-1 != groupCount) {
                this.setLevel(groupCount);
            }

            this.pendingSkillKey = 0;
        }

        if(this.pendingLevel != -1) {
            groupCount = sprite.getGroupCount();

            for(int slotIndex = FIRST_SKILL_INDEX; slotIndex < groupCount; ++slotIndex) {
                int shapeValue;
                if((shapeValue = sprite.getEntryValue(slotIndex)) >= MIN_SKILL_ID && shapeValue <= MAX_SKILL_ID) {
                    if(shapeValue / 1000 == this.pendingLevel / 1000) {
                        this.setPart(slotIndex, this.pendingLevel);
                    } else {
                        this.setPart(slotIndex, 0);
                    }
                }
            }

            this.pendingLevel = -1;
        }

        sprite.drawShape(x, y + this.offsetX, gc, this.level, this.animFrame, this.skillIds, this.variant);
        int totalFrames;
        // A shape with no frames resets level to 0 and leaves animFrame unchanged.
        if ((totalFrames = sprite.getShapeCount(this.level)) == 0) {
            this.level = 0;
            return;
        }

        int nextFrame;
        // Advances by ImageLoader.spriteCount frames; on wrap the remainder is kept and the ready
        // flag is set. Example: 6 frames, animFrame 4 and step 3 give 7, so animFrame becomes 1
        // and the pet is ready.
        if ((nextFrame = this.animFrame + ImageLoader.spriteCount) >= totalFrames) {
            this.animFrame = (byte)(nextFrame % totalFrames);
            this.flags |= FLAG_READY;
            return;
        }

        this.animFrame = (byte)nextFrame;
    }

    /**
     * Writes value at slotIndex and appends null padding when the index lies past the end.
     * Example: with 2 entries and slotIndex 5, nulls fill indices 2 to 4 and the value lands at 5.
     * Negative indices are ignored.
     */
    public final void setPart(int slotIndex, int value) {
        if(slotIndex < 0) {
            return;
        }

        int currentCount = this.skillIds.size();
        if(slotIndex > currentCount) {
            for (int missing = slotIndex - currentCount, k = 0; k < missing; ++k) {
                this.skillIds.addElement(null);
            }

            this.skillIds.addElement(new Integer(value));
        } else if(slotIndex == currentCount) {
            this.skillIds.addElement(new Integer(value));
        } else {
            this.skillIds.setElementAt(new Integer(value), slotIndex);
        }

    }

    /**
     * Combines group and offset into the key group*10+offset (group 3, offset 2 gives 32) and
     * returns the sheet's index for it, or -1 if none is found. Without a sheet the key is stored
     * and -1 is returned; the next draw then calls setLevel with the found index. With a sheet,
     * the caller gets the index and must apply it itself.
     */
    public final int findSkillSlot(int group, int offset) {
        int key = group * 10 + offset;
        SpriteSheet sprite = SpriteSheet.getSprite(this.petId, this.playerOwned);
        if(sprite == null) {
            this.pendingSkillKey = key;
            return -1;
        } else {
            this.pendingSkillKey = 0;
            return sprite.lookupIndex(key);
        }
    }

    public static Pet create(int petId, boolean isPlayerOwned) {
        return new Pet(petId, isPlayerOwned, null);
    }

    /**
     * True for ids 40000 through 49999.
     */
    public static boolean isWildPetId(int id) {
        if(40000 <= id && id < 50000) {
            return true;
        }

        return false;
    }

    /**
     * Reads the sheet's left extent for the current level and caches it. A result of 0, or a
     * missing sheet, leaves the cache at 0, so the lookup repeats on later calls. Once filled,
     * later setLevel calls do not clear it.
     */
    public final int getStatValue() {
        if(this.cachedStatValue != 0) {
            return this.cachedStatValue;
        } else {
            SpriteSheet sprite;
            if((sprite = SpriteSheet.getSprite(this.petId, this.playerOwned)) != null) {
                this.cachedStatValue = (short)sprite.getLeftExtent(this.level);
                if(this.cachedStatValue == 0) {
                    return 0;
                }

                // Ids from 100000 to 199999 get 20 subtracted. Example: 123456 / 100000 is 1, and
                // 1 * 100000 equals 100000.
                if(this.petId / 100000 * 100000 == 100000) {
                    this.cachedStatValue = (short)(this.cachedStatValue - 20);
                }
            }

            return this.cachedStatValue;
        }
    }

    static {
        FLAG_READY = 1;
        FLAG_LOCKED = 2;
        DEFAULT_VARIANT = 0;
        FIRST_SKILL_INDEX = 1;
        MIN_SKILL_ID = 22000;
        MAX_SKILL_ID = 29999;
    }
}
