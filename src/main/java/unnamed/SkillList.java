package unnamed;

import java.util.Vector;

public final class SkillList {
    public Vector items;

    public SkillList() {
        this.items = new Vector(2);
    }

    /**
     * Matching uses n, not o's own id. The first entry with that id is replaced in place,
     * otherwise o is appended.
     */
    public final void putSkill(final int n, final Skill o) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (n == ((Skill)this.items.elementAt(i)).getId()) {
                this.items.setElementAt(o, i);
                return;
            }
        }
        this.items.addElement(o);
    }

    public final Skill getSkillAt(final int n) {
        // Past the end gives null. A negative index still throws from Vector.
        if (n >= this.items.size()) {
            return null;
        }
        return (Skill)this.items.elementAt(n);
    }

    public final Skill findById(final int n) {
        for (int i = 0; i < this.items.size(); ++i) {
            final Skill skill = (Skill)this.items.elementAt(i);
            if (n == skill.getId()) {
                return skill;
            }
        }
        return null;
    }
}
