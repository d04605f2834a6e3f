/*
 * Pet skill view over the Skill attribute array: the name is attribute 0, a secondary number is
 * attribute 2, and flags are tested against attribute 6.
 */
package unnamed;

public final class PetSkill extends Skill {
    public String label;

    public PetSkill(int id, final Value[] array) {
        super(id, array);
    }

    /**
     * Passive flags are read from attribute 6 rather than SLOT_STATUS.
     */
    public final boolean hasFlag(final int n) {
        return (this.getAttribute(6) & n) != 0;
    }

    public final String getName() {
        return this.attributes[0].toString();
    }

    public final int getSecondaryValue() {
        return this.attributes[2].getValue();
    }
}
