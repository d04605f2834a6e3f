/*
 * Holds a skill as an id plus an array of Value entries read through the slot numbers below, with
 * getAttribute giving 0 past the array's end. The status slot carries combinable flag bits that
 * hasFlag checks. The requirement slot packs an item kind in its tens digit and a must-have mark
 * in its units digit. describeRequirement turns that slot into text, and checkRequirement checks
 * it against equipped items from UnitRegistry, returning a message on failure or null.
 */
package unnamed;

public class Skill {
    public static byte SLOT_FLAGS = 0;
    public static byte idIndex = 1;
    public static byte LEVEL = 2;
    public static byte MAX_LEVEL = 3;
    public static byte ICON_ID = 4;
    public static byte HP_COST = 5;
    public static byte MP_COST = 6;
    private static byte SLOT_STATUS = 7;
    public static byte SLOT_INDEX = 8;
    public static byte SLOT_REQUIREMENT = 9;
    // No rendering gives slots 10 to 14 a value: the prerequisite ids, the target kind and the tree
    // position take the unused slots in order, the pet-skill grid cell shares slot 10 (as the two
    // slot-10 names of the original did), and READY (1 = can be raised) reads 0 past the end.
    public static byte PREREQ1 = 10;
    public static byte SKILL_ID = 10;
    public static byte PREREQ2 = 11;
    public static byte TARGET_KIND = 12;
    public static byte SLOT_NO = 13;
    public static byte READY = 14;
    
    protected Value[] attributes;
    public String title;
    public String description;
    public String hint;
    public String detail;
    private int id;
    
    /**
     * Bit values for the status slot; each is a power of two, so hasFlag can test several at once
     * and is true when any of them is set.
     */
    public static byte FLAG_USE_ALL = 1;
    public static byte BATTLE_USABLE = 2;
    public static byte FLAG_EXCLUDE_EVEN = 4;
    public static byte FLAG_EXCLUDE_ODD = 8;
    public static byte FLAG_EXCLUDE_LAST = 16;
    public static byte BATTLE_ONLY = 32;

    public Skill(final int id, final Value[] attributes) {
        this.id = id;
        this.attributes = attributes;
    }

    public boolean hasFlag(int n) {
        return (this.getAttribute(Skill.SLOT_STATUS) & n) != 0;
    }

    public final int getId() {
        return this.id;
    }

    public final void setAttributes(final Value[] attributes) {
        this.attributes = attributes;
    }

    public int getAttribute(int n) {
        // Slots at or past the end read as 0.
        if (n >= this.attributes.length) {
            return 0;
        }
        return this.attributes[n].getValue();
    }

    public final String getAttributeText(int n) {
        // Unlike getAttribute there is no end check, so n must be a slot present in the array.
        return this.attributes[n].toString();
    }

    public static int categoryOf(final int n) {
        // Groups codes into categories: 0, 1, 11 and 21 give 1; 2 and 3 give 10; 12, 23 and 24
        // give 2; 13 and 25 give 3; 14 and 26 give 4; 22 gives 5; any other code gives 1.
        switch (n) {
            case 0: case 1: case 11: case 21: {
                return 1;
            }
            case 2: case 3: {
                return 10;
            }
            case 12: case 23: case 24: {
                return 2;
            }
            case 13: case 25: {
                return 3;
            }
            case 14: case 26: {
                return 4;
            }
            case 22: {
                return 5;
            }
            default: {
                return 1;
            }
        }
    }

    public final boolean requiresSpecialWeapon(final byte b) {
        // True only for a tens digit of 4 in the requirement slot, e.g. 40 or 41.
        return 4 == this.getAttribute(Skill.SLOT_REQUIREMENT) / 10;
    }

    public final String describeRequirement() {
        // Requirement 11 gives the must-have prefix, the consume word and the first item name; 20
        // gives the consume word and the second name with no prefix; tens 3 or 4 give the sword
        // line; any other value gives an empty string.
        final int n = this.getAttribute(Skill.SLOT_REQUIREMENT) / 10;
        final boolean b = this.getAttribute(Skill.SLOT_REQUIREMENT) % 10 > 0;
        final StringBuffer sb = new StringBuffer();
        switch (n) {
            case 1: case 2: {
                if (b) {
                    sb.append("必须");
                }
                sb.append("消耗");
                if (1 == n) {
                    sb.append("红符");
                    break;
                }
                sb.append("黄符");
                break;
            }
            case 3: {
                sb.append("必须装备剑");
                break;
            }
            case 4: {
                sb.append("必须装备剑");
                break;
            }
        }
        return sb.toString();
    }

    public final String checkRequirement() {
        final boolean b = this.getAttribute(Skill.SLOT_REQUIREMENT) % 10 > 0;
        final int n = this.getAttribute(Skill.SLOT_REQUIREMENT) / 10;
        // Kinds 1 and 2 are checked only when marked must-have, against registry slots 20 and 21.
        if (b) {
            if (1 == n) {
                if (UnitRegistry.findReady((byte) 20) == null) {
                    return "该技能未装备红符不可使用";
                }
            }
            else if (2 == n && UnitRegistry.findReady((byte) 21) == null) {
                return "该技能未装备黄符不可使用";
            }
        }
        // Kinds 3 and 4 are checked whatever the units digit: the item in registry slot 10 must
        // exist and report slot index 6.
        if (3 == n || 4 == n) {
            final Equipment summonWithFlag = UnitRegistry.findReady((byte) 10);
            if (summonWithFlag == null) {
                return "该技能未装备剑不可使用";
            }
            if (6 != summonWithFlag.getSlotIndex()) {
                return "该技能未装备剑不可使用";
            }
        }
        return null;
    }

    public static byte toAttrKind(final int n) {
        // -1 maps to -1; 0 and 1 to 21; 2 to 24; 3 to 25; and 4 or any other value to 26.
        byte kind = -1;
        switch (n) {
            case -1: {
                break;
            }
            case 0: case 1: {
                kind = 21;
                break;
            }
            case 2: {
                kind = 24;
                break;
            }
            case 3: {
                kind = 25;
                break;
            }
            case 4: {
                kind = 26;
                break;
            }
            default: {
                kind = 26;
                break;
            }
        }
        return kind;
    }

    public String getName() {
        // Reads slot 0 as text, with no end check.
        return this.attributes[0].toString();
    }
}
