/*
 * Fills the skill info list from a type 12 message for the skill in skillData, which must be set
 * before any message arrives. The reply must match the skill's id and current slot count, or
 * showMessage runs instead. From item 3 the fields give, by index, the required level, type label,
 * required rank, effect text, name and description. Name and description are also stored back into
 * skillData. Requirement lines appear only below the skill's range and when player is set.
 */
package unnamed;

public final class SkillWindow extends ContainerPanel {

    private ScrollList infoList;
    private ScrollList actionButton;
    Skill skillData;
    private EntryList skillInfo;
    Banner player;

    protected final void onLoaded() {
        this.infoList = (ScrollList) findItem(9003);
        this.actionButton = (ScrollList) findItem(9002);
        this.setTitle("技能信息");
    }

    public final void onEvent(final NetMessage message) {
        switch (message.getByteAt(0)) {
            case 12: {
                if (message.getNestedIntAt(1) != skillData.getId()
                        || message.getNestedIntAt(2) != skillData.getAttribute(Skill.SLOT_COUNT)) {
                    this.showMessage();
                    return;
                }

                // Fields start at item 3: a message of 9 items yields 6 fields, indices 0 to 5.
                int count = message.items.size() - 3;
                skillInfo = new EntryList(count);
                for (int i = 0; i < count; ++i) {
                    skillInfo.entries[i] = message.getItemAt(i + 3);
                }
                String name;
                // An empty name or description leaves skillData's value and the list unchanged.
                if ((name = skillInfo.labelAt(4)).length() > 0) {
                    this.skillData.title = name;
                    this.infoList.addLine(name);
                }
                final String desc;
                if ((desc = skillInfo.labelAt(5)).length() > 0) {
                    this.skillData.description = desc;
                    this.infoList.addLine(desc);
                }
                int current = this.skillData.getAttribute(Skill.SLOT_COUNT);
                int max = this.skillData.getAttribute(Skill.SLOT_RANGE);
                if (current < max && skillInfo != null && player != null) {
                    final StringBuffer buffer = new StringBuffer();
                    buffer.append("需要");
                    buffer.append("等级：");
                    // The *2 marker is added only when the requirement exceeds the player's level;
                    // the rank is compared with player attribute 6 the same way.
                    if (skillInfo.valueAt(0) > Player.getInstance().getLevel()) {
                        buffer.append("*2");
                    }
                    buffer.append(skillInfo.valueAt(0));
                    infoList.addLine(buffer.toString());

                    buffer.setLength(0);
                    buffer.append("需要");
                    buffer.append("类型");
                    buffer.append("：");
                    buffer.append(skillInfo.labelAt(1));
                    infoList.addLine(buffer.toString());

                    buffer.setLength(0);
                    buffer.append("需要");
                    buffer.append("品阶");
                    buffer.append("：");
                    if (skillInfo.valueAt(2) > player.getAttribute((byte) 6)) {
                        buffer.append("*2");
                    }
                    buffer.append(skillInfo.valueAt(2));
                    infoList.addLine(buffer.toString());

                    buffer.setLength(0);
                }
                // Level 0 labels the text as the skill's effect and levels in between as the
                // upgrade effect; at the maximum no heading is added, but the text still is.
                if (current == 0) {
                    infoList.addLine("技能效果：");
                } else if (current != max) {
                    infoList.addLine("升级效果：");
                }
                infoList.addLine(skillInfo.labelAt(3));
                infoList.refreshScroll();
            }
        }
    }

}
