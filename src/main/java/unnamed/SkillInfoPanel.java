/*
 * Fills a skill info panel from a server reply. handleEvent accepts only subtype 12 and checks
 * that it belongs to the shown skill and level. It copies the remaining values into requirements,
 * then writes the title, description, requirement lines and effect text to nameLabel. skill must
 * be set before the reply arrives, since it is read for every subtype-12 packet.
 */
package unnamed;

public final class SkillInfoPanel extends WidgetContainer {
	// the data: skill and pet
	Skill skill;
	Banner pet;
	
	Selector nameLabel;
	Selector detailLabel;
	
	private EntryList requirements;
	
	protected final void onLoaded() {
		nameLabel = (Selector) findItem(9003);
		detailLabel = (Selector) findItem(9002);
		setTitle("技能信息");
	}

	public final void handleEvent(PacketList p) {
		final SkillInfoPanel parent = this;
		switch (p.getByteAt(0)) {	
		case 12:
			// check skill id
			if (p.getIntAt(1) != skill.getId() || p.getIntAt(2) != skill.getAttribute(Skill.LEVEL)) {
				// A reply for another skill id or level closes the panel and shows nothing.
				parent.notifyClosed();
			} else {
				Selector cr = parent.nameLabel;
		
				// Values after the first three positions become requirement entries, so a 9-item
				// packet yields 6 entries.
				final int count = p.items.size() - 3;
				parent.requirements = new EntryList(count);
				for (int i = 0; i < count; i++) {
					parent.requirements.entries[i] = p.getValueAt(i + 3);					
				}	
				
				// The labels of entries 4 and 5, when non-empty, replace the skill's title and
				// description and are also shown.
				String s = parent.requirements.labelAt(4);
				if (s.length() > 0) {
					parent.skill.title = s;
					cr.appendLine(s);
				}				
				s = parent.requirements.labelAt(5);
				if (s.length() > 0) {
					parent.skill.description = s;
					cr.appendLine(s);
				}				
				final int level = parent.skill.getAttribute(Skill.LEVEL);
				final int maxLevel = parent.skill.getAttribute(Skill.MAX_LEVEL);
				// Requirement lines appear only below max level with a pet set. Entry 0 is the
				// player level needed, 1 a type label, and 2 the grade checked against pet
				// attribute 6; unmet ones get a "*2" prefix.
				if (level < maxLevel && null != parent.requirements && null != parent.pet) {
					StringBuffer buff = new StringBuffer();
					buff.append("需要").append("等级：");
					if(parent.requirements.valueAt(0) > Player.getInstance().getLevel()) {
						buff.append("*2");
					}
					buff.append(parent.requirements.valueAt(0));
					cr.appendLine(buff.toString());
					buff.setLength(0);
					buff.append("需要").append("类型").append("：").
						append(parent.requirements.labelAt(1));
					cr.appendLine(buff.toString());
					buff.setLength(0);
					buff.append("需要").append("品阶").append("：");
					if(parent.requirements.valueAt(2) > parent.pet.getAttribute((byte) 6)) {
						buff.append("*2");
					}
					buff.append(parent.requirements.valueAt(2));
					cr.appendLine(buff.toString());
					buff.setLength(0);					
				}

				// Level 0 gets one heading, levels between 1 and max another, and max level none.
				// Entry 3's label follows in every case.
				if (level == 0) {
					cr.appendLine("技能效果：");
				} else if (level != maxLevel) {
					cr.appendLine("升级效果：");
				}
				cr.appendLine(parent.requirements.labelAt(3));
				cr.updateLayout();				
			}
			break;
		}
	}
}
