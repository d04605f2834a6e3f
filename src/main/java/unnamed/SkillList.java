/*
 * Keeps skills in a Vector in insertion order: putSkill replaces the first entry whose id equals n
 * in place or else appends, get reads by position and returns null past the end, and findById
 * scans for the first match.
 */
package unnamed;

import java.util.Vector;

public final class SkillList {
    public Vector entries;

    public SkillList() {
        this.entries = new Vector(2);
    }

    public final void putSkill(final int n, final Skill o) {
        for (int i = 0; i < this.entries.size(); ++i) {
            if (n == ((Skill)this.entries.elementAt(i)).getId()) {
                this.entries.setElementAt(o, i);
                return;
            }
        }
        this.entries.addElement(o);
    }

    public final Skill get(final int n) {
        if (n >= this.entries.size()) {
            return null;
        }
        return (Skill)this.entries.elementAt(n);
    }

    public final Skill findById(final int n) {
        for (int i = 0; i < this.entries.size(); ++i) {
            final Skill skill = (Skill)this.entries.elementAt(i);
            if (n == skill.getId()) {
                return skill;
            }
        }
        return null;
    }
}
