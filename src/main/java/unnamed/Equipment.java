/*
 * Extends ItemData with per-item stat arrays and the rules for naming an equipment item, showing
 * it, and deciding whether it is usable, equipped or upgradable. Five base values and five bonus
 * values are summed per index by getTotalValue, and the upgrade checks compare that total with 99.
 * Display text takes a star marker from GameText.starMarkers, chosen by the code's subtype and
 * clamped to the last marker. isEquipped reads the Player singleton's active state, camp state and
 * attribute 63 bitmask, and both getDescription2 and getActions depend on it.
 */
package unnamed;

import java.util.Vector;

public class Equipment extends ItemData {
	public static byte kind = 2;
	/**
	 * Indexed 0..4, and getTotalValue adds the bonusValues entry at the same index, so both arrays
	 * must keep the same length.
	 */
	private byte[] baseValues = new byte[5];
	private byte[] bonusValues = new byte[5];
	/**
	 * Four entries, so setSlotLevel and getSlotLevel accept slots 0..3 only; any other slot throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private short[] slotLevels = new short[4];
	/**
	 * Five entries scanned by hasAnyFlag and hasAtLeastTwoFlags, where a flag counts as set when
	 * it is nonzero.
	 */
	private short[] slotFlags = new short[5];

	public Equipment(int code, int qty) {
		super(code, qty);
	}

	/**
	 * Uses beast grades for collectible materials and item grades otherwise, clamping the subtype
	 * to the table's last index; with a 5-entry table, subtype 9 gives grades[4], and
	 * prefixWithLevel clamps the star marker on its own.
	 */
	public final String getDescription() {
		int lvl = ItemData.getSubType(code);
		String[] grades;
		if (ItemData.isMaterial(code) && this.isCollectible())
			grades = GameText.beastGrades;
		else
			grades = GameText.itemGrades;
		return prefixWithLevel(Math.min(grades.length - 1, lvl), grades[Math.min(grades.length - 1, lvl)]);
	}

	/**
	 * The marker byte is widened to int, so it is appended as a decimal number: subtype 0 yields
	 * "*0", and subtypes above 4 reuse markerFour.
	 */
	public static String getRankSymbol(int code) {
		StringBuffer str = new StringBuffer();
		str.append("*");
		byte marker;
		switch (ItemData.getSubType(code)) {
		case 0:
			marker = 0;
			break;
		case 1:
			marker = GameConfig.markerOne;
			break;
		case 2:
			marker = GameConfig.markerTwo;
			break;
		case 3:
			marker = GameConfig.markerThree;
			break;
		case 4:
			marker = GameConfig.markerFour;
			break;
		default:
			marker = GameConfig.markerFour;
		}

		str.append(marker);
		return str.toString();
	}

	/**
	 * Same result as prefixWithLevel with the level taken from the code's subtype; getTitle uses
	 * it.
	 */
	public static String prefixWithRank(int code, String title) {
		int lvl = ItemData.getSubType(code);
		int index = Math.min(GameText.starMarkers.length - 1, lvl);
		return (new StringBuffer()).append(GameText.starMarkers[index]).append(title).toString();
	}

	/**
	 * Only the upper end is clamped, so a negative lvl indexes below zero and throws.
	 */
	public static String prefixWithLevel(int lvl, String title) {
		int index = Math.min(GameText.starMarkers.length - 1, lvl);
		return (new StringBuffer()).append(GameText.starMarkers[index]).append(title).toString();
	}

	public final boolean isSellable() {
		return true;
	}

	public final boolean isUsable() {
		byte category;
		// True only for categories 1 through 10; the assignment inside the condition reads the
		// category once.
		return (category = ItemData.getCategory(this.code)) > 0 && category < 11;
	}

	public final String getTitle() {
		return prefixWithRank(this.code, this.title);
	}

	public final void setSlotLevel(byte slot, short level) {
		this.slotLevels[slot] = level;
	}

	public final int getSlotLevel(byte slot) {
		return this.slotLevels[slot];
	}

	public final void setBaseValue(byte index, byte value) {
		this.baseValues[index] = value;
	}

	public final int getBaseValue(byte index) {
		return this.baseValues[index];
	}

	public final void setBonusValue(byte index, byte value) {
		this.bonusValues[index] = value;
	}

	public final int getBonusValue(byte index) {
		return this.bonusValues[index];
	}

	public final int getTotalValue(byte index) {
		// Two bytes are widened before adding, so the sum ranges from -256 to 254 without
		// wrapping.
		return this.baseValues[index] + this.bonusValues[index];
	}

	public final void setSlotFlag(byte slot, short flag) {
		this.slotFlags[slot] = flag;
	}

	public final short getSlotFlag(byte slot) {
		return this.slotFlags[slot];
	}

	// Maps level / 10 to a tier; values not listed are returned unchanged
	public static int levelToTier(int level) {
		int tier;
		// Levels below 10 return 0 early. For example, 57 gives 5 and maps to tier 2, 105 gives 10
		// and maps to 6, and 200 gives 20, which is unlisted and so returned as 20.
		if ((tier = level / 10) == 0) {
			return tier;
		}
		switch (tier) {
		case 2:
		case 3:
		case 4:
		case 11:
		case 12:
		case 13:
			tier = 1;
			break;
		case 5:
		case 14:
			tier = 2;
			break;
		case 6:
		case 15:
			tier = 3;
			break;
		case 7:
		case 16:
			tier = 4;
			break;
		case 8:
		case 17:
			tier = 5;
			break;
		case 9:
		case 18:
			tier = 7;
			break;
		case 10:
		case 19:
			tier = 6;
			break;
		default:
			break;
		}
		return tier;
	}

	public final boolean isFullyUpgraded() {
		// Returns false for items that canBeEquipped excludes, and as soon as any stat total
		// reaches 99.
		if (!this.canBeEquipped()) {
			return false;
		} else {
			for (byte index = 0; index < this.bonusValues.length; ++index) {
				if (this.getTotalValue(index) >= 99) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Three families of five codes each map to stat indexes 0..4 and allow the upgrade only while
	 * that total is under 99. The ten codes 322270000 through 322279000 always allow it, and any
	 * other code returns false.
	 */
	public final boolean isUpgradable(ItemData other) {
		boolean upgradable = false;
		switch (other.code) {
		case 322220000:
			upgradable = this.getTotalValue((byte) 0) < 99;
			break;
		case 322221000:
			upgradable = this.getTotalValue((byte) 1) < 99;
			break;
		case 322222000:
			upgradable = this.getTotalValue((byte) 2) < 99;
			break;
		case 322223000:
			upgradable = this.getTotalValue((byte) 3) < 99;
			break;
		case 322224000:
			upgradable = this.getTotalValue((byte) 4) < 99;
			break;
		case 322230000:
			upgradable = this.getTotalValue((byte) 0) < 99;
			break;
		case 322231000:
			upgradable = this.getTotalValue((byte) 1) < 99;
			break;
		case 322232000:
			upgradable = this.getTotalValue((byte) 2) < 99;
			break;
		case 322233000:
			upgradable = this.getTotalValue((byte) 3) < 99;
			break;
		case 322234000:
			upgradable = this.getTotalValue((byte) 4) < 99;
			break;
		case 322240000:
			upgradable = this.getTotalValue((byte) 0) < 99;
			break;
		case 322241000:
			upgradable = this.getTotalValue((byte) 1) < 99;
			break;
		case 322242000:
			upgradable = this.getTotalValue((byte) 2) < 99;
			break;
		case 322243000:
			upgradable = this.getTotalValue((byte) 3) < 99;
			break;
		case 322244000:
			upgradable = this.getTotalValue((byte) 4) < 99;
			break;
		case 322270000:
		case 322271000:
		case 322272000:
		case 322273000:
		case 322274000:
		case 322275000:
		case 322276000:
		case 322277000:
		case 322278000:
		case 322279000:
			upgradable = true;
			break;
		default:
			break;
		}

		return upgradable;
	}

	public static boolean isInCategoryOne(ItemData item) {
		// The range checks here and below are inclusive at both ends; isInCategoryThree spans 1003
		// codes.
		return item.code >= 322250000 && item.code <= 322250003;
	}

	public static boolean isInCategoryTwo(ItemData item) {
		return item.code >= 322251001 && item.code <= 322251004;
	}

	public static boolean isInCategoryThree(ItemData item) {
		return item.code >= 322260000 && item.code <= 322261002;
	}

	public static boolean isKnownCode(ItemData item) {
		int code;
		// Nine inclusive ranges of twelve codes each, ending in 00..11 within their block.
		return (code = item.code) >= 322000000 && code <= 322000011 || code >= 322000100 && code <= 322000111
				|| code >= 322000200 && code <= 322000211 || code >= 322001000 && code <= 322001011
				|| code >= 322002000 && code <= 322002011 || code >= 322003000 && code <= 322003011
				|| code >= 322004000 && code <= 322004011 || code >= 322005000 && code <= 322005011
				|| code >= 322006000 && code <= 322006011;
	}

	public final boolean hasAnyFlag() {
		for (byte slot = 0; slot < 5; ++slot) {
			if (this.slotFlags[slot] != 0) {
				return true;
			}
		}

		return false;
	}

	public final boolean hasAtLeastTwoFlags() {
		byte count = 0;

		for (byte slot = 0; slot < 5; ++slot) {
			// Because of short-circuiting, count grows only for nonzero flags, and the method
			// returns on the second one found.
			if (this.slotFlags[slot] != 0 && ++count >= 2) {
				return true;
			}
		}

		return false;
	}

	public final int getBonus() {
		return ItemData.getSubType(this.code);
	}

	private boolean canBeEquipped() {
		// Excludes categories 16, 17, 18, 20 and 21; isFullyUpgraded and isBasicEquippable both
		// depend on this check.
		return !this.isCategory((byte) 16) && !this.isCategory((byte) 17) && !this.isCategory((byte) 18)
				&& !this.isCategory((byte) 20) && !this.isCategory((byte) 21);
	}

	public final boolean isBasicEquippable() {
		if (!this.canBeEquipped()) {
			return false;
		} else {
			// Besides passing canBeEquipped, the subtype must be below 4.
			return ItemData.getSubType(this.code) < 4;
		}
	}

	public final boolean isEquipped() {
		// Categories 20 and 21 depend only on camp state. For other items, status 512 blocks while
		// the player is active and status 1024 blocks while inactive.
		if (!this.isCategory((byte) 20) && !this.isCategory((byte) 21)) {
			if (this.hasStatus(512) && Player.getInstance().isActive()) {
				return false;
			} else if (this.hasStatus(1024) && !Player.getInstance().isActive()) {
				return false;
			} else {
				int slotIndex;
				// Items outside category 10 have slot index -1 and count as equipped. Category-10
				// items need their bit in attribute 63; for example, slot 3 tests mask bit value
				// 8.
				if (-1 == (slotIndex = this.getSlotIndex())) {
					return true;
				} else {
					int equippedMask;
					return ((equippedMask = Player.getInstance().getAttribute((byte) 63)) & 1 << slotIndex) != 0;
				}
			}
		} else {
			return Player.getInstance().isCamp();
		}
	}

	/**
	 * Builds the display name, a space, "*" and a color marker chosen by isEquipped, then a label.
	 * Category 10 uses weaponTypes indexed by slot, so the slot index must fit that table; other
	 * items use equipmentSlots indexed by category.
	 */
	public final String getDescription2() {
		StringBuffer buffer;
		(buffer = new StringBuffer(this.getDisplayName())).append(' ');
		buffer.append("*");
		if (this.isEquipped()) {
			buffer.append(GameConfig.colorOn);
		} else {
			buffer.append(GameConfig.colorOff);
		}

		String label;
		if (isCategory((byte) 10)) {
			label = GameText.weaponTypes[this.getSlotIndex()];
		} else {
			String[] slots = GameText.equipmentSlots;
			label = slots[ItemData.getCategory(((ItemData) this).code)];
		}

		buffer.append(label);
		return buffer.toString();
	}

	public final int getSlotIndex() {
		// Takes the two decimal digits above the lowest five; for example, code 1234567 gives 12 %
		// 100 = 12.
		return this.isCategory((byte) 10) ? this.code / 100000 % 100 : -1;
	}

	public final Vector getActions() {
		// The Vector returned by super.getActions() is changed directly, with an extra action put
		// first when isEquipped is true.
		Vector actions = super.getActions();
		if (this.isEquipped()) {
			actions.insertElementAt("装备", 0);
		}

		return actions;
	}
}
