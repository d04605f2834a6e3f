/*
 * Edits the auto-battle behaviour of two rows, the normal-attack row (owner 0) and the skill row
 * (AutoState.SKILL_ROW), through the shared AutoState singleton. Each row lists 普通攻击, 技能 and 防御
 * with the current mode marked, and the attack row adds a 捕捉宝宝 toggle. Picking 技能 opens screen 26
 * to choose a skill, while the other choices change the setting and redraw the row. Any pick sets
 * changed, so goBack saves the settings for the player's type id.
 */
package unnamed;

/**
 * <p>
 * 自动战斗设置对话框，包含普通攻击行与技能行的选项
 * </p>
 */
public final class PetSettingPanel extends ContainerPanel {

    private ScrollList attackOption;
    private ScrollList skillOption;

    /** 行为选项名称 */
    private final String[] modeNames = { "普通攻击", "技能", "防御" };

    /** 自动战斗设置 */
    private AutoState settings = AutoState.getInstance();

    /**
     * Set by any pick in either row, including opening the skill screen. goBack saves only when it
     * is true.
     */
    private boolean changed;

    /**
     * <p>
     * 分别刷新攻击/技能选项列表
     * </p>
     */
    protected final void onLoaded() {
        attackOption = (ScrollList) findItem(107011);
        skillOption = (ScrollList) findItem(107012);
        addFlags((byte) 1);
        onStart();
    }

    /**
     * <p>
     * 刷新对话框
     * </p>
     */
    public final void onStart() {
        refreshAttackRow();
        refreshSkillRow();
    }

    /**
     * <p>
     * 对话框退出
     * <p>
     * 设置有改动时按角色保存
     * </p>
     */
    protected final void goBack() {
        if (changed) {
            SettingsStore.saveCharacter(Player.getInstance()
                    .getTypeId());
        }
        super.goBack();
    }

    /**
     * <p>
     * 处理选项的选择
     * </p>
     * @param from Widget
     */
    protected final void onDetach(Widget from) {
        switch (from.id) {

            /** 普通攻击行：普通攻击/技能/防御/捕捉宝宝 */
            case 107011:
                PetSettingPanel self = this;
                int index2;
                // Index 1 opens screen 26 at depth 0, the attack row, and leaves the mode
                // unchanged.
                if ((index2 = attackOption.getSelected()) == 1) {
                    ItemInfoScreen refPanel;
                    (refPanel = (ItemInfoScreen) WidgetFactory.getInstance()
                            .getOrCreate(26))
                            .setDepth(0);
                } else if (index2 == 0) {
                    // Index 0 stores mode 1 and index 2 stores mode 2, the same values fillModeRow
                    // marks; index 3 flips the catch toggle.
                    self.settings.setMode((byte) 0, (short) 1);
                    self.refreshAttackRow();
                } else if (index2 == 2) {
                    self.settings.setMode((byte) 0, (short) 2);
                    self.refreshAttackRow();
                } else if (index2 == 3) {
                    boolean isCatching = self.settings.isEnabled();
                    self.settings.setEnabled(!isCatching);
                    self.refreshAttackRow();
                }
                // Set for any selected index, even one that matched no branch.
                changed = true;
                return;

            /** 技能行：普通攻击/技能/防御 */
            case 107012:
                PetSettingPanel panel = this;
                int index1;
                if ((index1 = skillOption.getSelected()) == 1) {
                    ItemInfoScreen refPanel2;
                    (refPanel2 = (ItemInfoScreen) WidgetFactory.getInstance()
                            .getOrCreate(26))
                            .setDepth(AutoState.SKILL_ROW);
                } else if (index1 == 0) {
                    panel.settings.setMode(AutoState.SKILL_ROW, (short) 1);
                    panel.refreshSkillRow();
                } else if (index1 == 2) {
                    panel.settings.setMode(AutoState.SKILL_ROW, (short) 2);
                    panel.refreshSkillRow();
                }
                changed = true;
                break;
            default:
                break;
        }
    }

    /** 设置最后一行的选中标记
     * @param row ScrollList
     * @param selected boolean
     */
    private static void setCheckText(ScrollList row, boolean selected) {
        // Marks the most recently added line: selected lines get the formatted mark and the others
        // get "--".
        if (selected) {
            row.updateLastItem(Formatter.formatNumber(3990000, 0));
        } else {
            row.updateLastItem("--");
        }
    }

    /** 填充一行的行为选项并标出当前模式 */
    private void fillModeRow(ScrollList row, byte owner) {
        row.clearItems();

        short mode = settings.getMode(owner);
        short[] switchIds = { 1, 99, 2 };
        for (int i = 0; i < switchIds.length; i++) {
            String label = modeNames[i];
            if (1 == i) {
                Skill bound;
                // With a skill bound, the 技能 label gains ":" plus the formatted cost attribute and
                // the skill's attribute text 0.
                if ((bound = settings.getSkill(owner)) != null) {
                    label = label
                            + ":"
                            + Formatter.format(0,
                                    bound
                                            .getAttribute(Skill.SLOT_COST),
                                    0, 0) + bound.getAttributeText(0);
                }
            }
            row.addLine(label);
            setCheckText(row, switchIds[i] == mode);
        }
    }

    /** 刷新普通攻击行，并附加捕捉宝宝选项 */
    private void refreshAttackRow() {
        // The catch line comes after the three mode lines, so it is index 3, which is the index
        // onDetach toggles.
        fillModeRow(attackOption, (byte) 0);
        attackOption.addLine("捕捉宝宝");
        setCheckText(attackOption, settings.isEnabled());
    }

    /** 刷新技能行 */
    private void refreshSkillRow() {
        fillModeRow(skillOption, AutoState.SKILL_ROW);
    }

}
