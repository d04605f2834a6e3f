/*
 * A Skill whose hasFlag tests slot 2 instead of the status slot, with a public tier field and slot
 * number 6 for it.
 */
package unnamed;

public final class SkillEntry extends Skill {
    public int tier;
    public static byte SLOT_TIER = 6;

    public final boolean hasFlag(final int n) {
        return (this.getAttribute(2) & n) != 0;
    }

    public SkillEntry(int id, final Value[] array) {
        super(id, array);
    }

    public final int getAttribute(final int n) {
        if (n >= this.attributes.length) {
            return 0;
        }
        return this.attributes[n].getValue();
    }
}
