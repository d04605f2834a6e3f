/*
 * Shows and edits auto-battle settings held in the shared AutoState: one selector for slot 0 and
 * one for AutoState.ACTIVE_MODE. Each selector lists three options tied to the levels 1, 99 and 2.
 * The option equal to the stored level gets a marker tag and the others show "--". The first
 * selector adds a fourth on/off line for AutoState.isEnabled. Picking an option writes the level
 * and redraws, except the middle option, which opens skill panel 26. Any pick sets changed, so
 * leaving the page saves the character's settings.
 */
package unnamed;

public final class AttackStrategyPage extends WidgetContainer {

	private Selector attackOptions;

	private Selector skillOptions;

	private final String[] optionNames = {
	    "普通攻击", "技能", "防御"
	};
	private AutoState strategy;
	/**
	 * Set after any pick in either selector; only onBack reads it, to decide whether to save.
	 */
	private boolean changed;

	public AttackStrategyPage() {
		strategy = AutoState.getInstance();
	}

	protected final void onLoaded() {
		attackOptions = (Selector) findItem(107011);
		skillOptions = (Selector) findItem(107012);
		addFlag((byte) 1);
		onEnter();
	}

	public final void onEnter() {
		refreshAttack();
		refreshButton();
	}

	public final void onBack() {
		if (changed) {
			SettingsStore.saveCharacter(Player.getInstance().getId());
		}

		super.onBack();
	}

	protected final void onDetach(Widget m) {
		switch (m.ownerId) {
		case 107011:
			int j;
			// Indexes follow fillOptions' order: 0 is level 1, 1 is the skill option, 2 is level
			// 2, and 3 is the extra on/off line added by refreshAttack.
			if ((j = attackOptions.getSelected()) == 1) {

				// The skill option does not set level 99 here; the opened panel does that once a
				// skill is chosen.
				SkillPanel v;
				(v = (SkillPanel) ComponentFactory.getInstance()
						.getOrCreate(26)).setLevel(0);
			} else if (j == 0) {

				strategy.setLevel((byte) 0, (short) 1);
				refreshAttack();
			} else if (j == 2) {

				strategy.setLevel((byte) 0, (short) 2);
				refreshAttack();
			} else if (j == 3) {

				boolean flag = strategy.isEnabled();
				strategy.setEnabled(!flag);
				refreshAttack();
			}
			changed = true;
			break;

		case 107012:
			int k;
			if ((k = skillOptions.getSelected()) == 1) {

				SkillPanel v1;
				(v1 = (SkillPanel) ComponentFactory.getInstance()
						.getOrCreate(26)).setLevel(AutoState.ACTIVE_MODE);
			} else if (k == 0) {

				strategy.setLevel(AutoState.ACTIVE_MODE, (short) 1);
				refreshButton();
			} else if (k == 2) {

				strategy.setLevel(AutoState.ACTIVE_MODE, (short) 2);
				refreshButton();
			}
			changed = true;
			break;
		}
	}

	public final boolean acceptInput(String s) {
		return true;
	}

	public final boolean acceptSkill(int i, Skill skill) {
		return true;
	}

	private static void setFlagText(Selector v, boolean flag) {
		if (flag) {
			v.setLastItemText(TextFormat.buildRefTag(3990000, 0));
		} else {
			v.setLastItemText("--");
		}
	}

	private void fillOptions(Selector v, byte byte0) {
		v.clearItems();
		// Example: with a stored level of 2, only the third pass (as[2] == 2) gets the marker tag
		// and the first two get "--"; a stored 99 marks the skill line.
		short word0 = strategy.getLevel(byte0);
		short as[] = {
		    1, 99, 2
		};
		for (int i = 0; i < as.length; i++) {
			String s = optionNames[i];
			if (1 == i) {

				Skill skill = strategy.getTarget(byte0);
				if (skill != null) {

					s = (new StringBuffer()).append(s).append(":").append(
							TextFormat.format(0, skill.getAttribute(Skill.ICON_ID), 0,
									0)).append(skill.getAttributeText(0)).toString();
				}
			}
			v.appendLine(s);
			setFlagText(v, as[i] == word0);
		}

	}

	private void refreshAttack() {
		fillOptions(attackOptions, (byte) 0);
		attackOptions.appendLine("捕捉宝宝");
		setFlagText(attackOptions, strategy.isEnabled());
	}

	private void refreshButton() {
		fillOptions(skillOptions, AutoState.ACTIVE_MODE);
	}
}
