/*
 * Lists the skills of the player, the pet or the partner, chosen by the level given to setLevel,
 * and shows the selected skill's costs and description below. fillSkills filters the source list
 * into skills and draws one line each, marking skills the unit cannot afford and, for the player,
 * their hotkey slot. In mode 0 a picked skill becomes an AutoState target, or it is used on the
 * battle screen when no strategy page is open. In other modes it is handed to the parent through
 * acceptSkill. The description is rebuilt once cooldown expires after each refresh or focus
 * change; a missing one is requested with message 1103 and appended by onSkillUpdated.
 */
package unnamed;

public final class SkillPanel extends WidgetContainer {

	private Selector skillView;

	private Selector descView;

	private SkillList skills;

	private Timeout cooldown;

	/**
	 * 0 means a pick sets a strategy target or is used in battle; any other value passes the skill
	 * to the parent, and only when it equals currentMode.
	 */
	private byte mode;

	private static byte defaultMode = 0;

	public static byte currentMode = 1;

	/**
	 * life and mana hold the shown unit's values and are compared with each skill's costs, both in
	 * list lines and in the description.
	 */
	private int life;

	private int mana;

	public SkillPanel() {
		skills = new SkillList();
		cooldown = new Timeout();
		mode = 0;
	}

	protected final void onLoaded() {
		skillView = (Selector) findItem(26003);
		descView = (Selector) findItem(26004);
		skillView.addFlags(2);
		descView.addFlags(2);
		descView.setTimerLength(2000);
		addFlag((byte) 8);
	}

	public final void setMode(byte newMode) {
		mode = newMode;
	}

	protected final void onItemSelect(Widget widget) {
		switch (widget.ownerId) {
		case 26003:
			WidgetContainer strategyPage = ComponentFactory.getInstance().getExisting(107);
			WidgetContainer altStrategyPage = ComponentFactory.getInstance().getExisting(511);
			if (mode == 0) {

				Skill skill;
				if ((skill = getSelectedSkill()) != null) {
					if (getDepth() == 0) {
						AutoState.getInstance().setId((byte) 0,
								skill.getId());
						// 99 is the level AttackStrategyPage shows as its skill option, so the
						// chosen skill becomes that slot's target.
						AutoState.getInstance().setLevel((byte) 0, (short) 99);
					} else if (getDepth() == AutoState.ACTIVE_MODE) {
						AutoState.getInstance().setId(AutoState.ACTIVE_MODE,
								skill.getId());
						AutoState.getInstance().setLevel(AutoState.ACTIVE_MODE,
								(short) 99);
					}
				}
				// An open strategy page redraws to show the new target; the battle screen is used
				// only when neither page is open.
				if (strategyPage != null) {
					strategyPage.onEnter();
				} else if (altStrategyPage != null) {
					altStrategyPage.onEnter();
				} else {
					BattleScreen battle = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
					if (battle != null) {
						Skill picked = getSelectedSkill();
						if (picked == null) {
							break;
						}
						battle.useSkill(picked);
						int skillId = picked.getId();
						// The skill id is stored as the default for the acting unit, player or
						// pet; with no acting unit, or another unit acting, no anchor changes and
						// the panel stays open.
						if (battle.activeUnit == null) {

							break;
						}
						if (battle.playerUnit != battle.activeUnit) {

							if (battle.petUnit == battle.activeUnit) {

								battle.petAnchor = skillId;
							}
							break;
						}
						battle.playerAnchor = skillId;
					} else {
						notifyClosed();
					}
					break;
				}
			} else {

				// Outside mode 0 the pick is ignored unless the mode equals currentMode and a
				// strategy page is open; the panel then closes only after the skill is passed on.
				if (currentMode != mode
						|| !(strategyPage != null || altStrategyPage != null)) {

					break;
				}

				Skill picked;
				if ((picked = getSelectedSkill()) == null) {
					break;
				}

				if (super.parent != null) {
					super.parent.acceptSkill(getDepth(), picked);
				}
			}
			notifyClosed();
			break;
		}
	}

	public final void onBeforeShow() {
		if (cooldown.isExpired()) {

			cooldown.startTime = 0L;

			Skill skill;
			if ((skill = getSelectedSkill()) == null) {

				descView.clearItems();
				return;
			}
			StringBuffer prefix = null;

			if (skill.getAttribute(Skill.MP_COST) > 0) {
				// Mana below the MP cost adds the "*2" prefix; for HP, life equal to the cost also
				// gets it.
				if (mana < skill.getAttribute(Skill.MP_COST)) {
					prefix = GameUtils.appendString(prefix, "*2");
				}
				StringBuffer line;
				GameUtils.appendString(line = GameUtils.appendString(
						prefix, "消耗"), "法力:");
				GameUtils.appendNumber(line, skill.getAttribute(Skill.MP_COST));
				descView.appendLine(line.toString());
				// Clearing prefix keeps the MP line's markup off the HP line.
				prefix = null;
			}
			if (skill.getAttribute(Skill.HP_COST) > 0) {
				if (life <= skill.getAttribute(Skill.HP_COST)) {
					prefix = GameUtils.appendString(prefix, "*2");
				}
				StringBuffer line;
				GameUtils.appendString(line = GameUtils.appendString(prefix,
						"消耗"), "生命:");
				GameUtils.appendNumber(line, skill.getAttribute(Skill.HP_COST));
				descView.appendLine(line.toString());
			}
			if (skill.title == null) {
				// Without a cached title the description is requested; onSkillUpdated appends it
				// if that skill is still selected.
				PacketList.sendByteIntByte(1103, (byte) 1, skill.getId(),
						(byte) skill.getAttribute(Skill.LEVEL));
			} else {
				descView.appendLine(skill.title);
			}
		}
	}

	protected final void onBlur(Widget widget) {
		if (skillView == widget) {
			descView.clearItems();
			// Restarting the cooldown lets onBeforeShow rebuild the description for the new
			// selection once it expires.
			cooldown.restart(200);
		}
	}

	private Skill getSelectedSkill() {
		int selected;
		if ((selected = skillView.getSelected()) >= skills.entries.size()) {
			return null;
		}
		return skills.get(selected);
	}

	public final void setLevel(int level) {
		super.setLevel(level);
		refreshSkills(level, (int[]) null);
	}

	public final void refreshSkills(int level, int excludedIds[]) {
		// Level 0 reads the player, AutoState.ACTIVE_MODE the pet and AutoState.TYPE_ITEM the
		// partner. A missing pet or partner, or any other level, leaves the current list
		// unchanged.
		if (level == 0) {
			life = GameState.player.getLevel();
			mana = GameState.player.getMana();
			fillSkills(GameState.tradeState, level, excludedIds);
			return;
		}
		if (AutoState.ACTIVE_MODE == level) {
			if (GameState.pet == null || GameState.pet.skills == null) {
				return;
			}
			life = GameState.pet.getAttribute((byte) 38);
			mana = GameState.pet.getAttribute((byte) 40);
			fillSkills(GameState.pet.skills, level, excludedIds);
		} else if (AutoState.TYPE_ITEM == level) {
			if (GameState.partner == null || GameState.partner.skills == null) {
				return;
			}
			life = GameState.partner.getAttribute((byte) 38);
			mana = GameState.partner.getAttribute((byte) 40);
			fillSkills(GameState.partner.skills, level, excludedIds);
		}
	}

	private void fillSkills(SkillList list, int level, int excludedIds[]) {
		skills.entries.removeAllElements();
		int size = list.entries.size();
		for (int k = 0; k < size; k++) {
			Skill skill = list.get(k);

			// Skills with slot index -1, level 0 or the battle-only flag are skipped.
			if (-1 == skill.getAttribute(Skill.SLOT_INDEX)) {
				continue;
			}
			if (0 == skill.getAttribute(Skill.LEVEL)) {
				continue;
			}
			if (skill.hasFlag((int) Skill.BATTLE_ONLY)) {
				continue;
			}
			// skills whose id is in the given list are left out
			if (excludedIds != null) {
				int id = skill.getAttribute(Skill.idIndex);
				boolean listed = false;
				for (int n = 0; n < excludedIds.length; n++) {
					if (id == excludedIds[n]) {
						listed = true;
						break;
					}
				}
				if (listed) {
					continue;
				}
			}
			skills.entries.addElement(skill);
		}

		skillView.clearItems();
		int count;
		if ((count = skills.entries.size()) <= 0) {
			return;
		}
		ItemList hotkeys = ItemList.getInstance((byte) 1);
		for (int k = 0; k < count; k++) {
			Skill skill = skills.get(k);

			StringBuffer line = new StringBuffer();

			if (level == 0) {
				int slot;
				// Player skills bound to a hotkey get a tag showing the slot counted from 1, so
				// slot 0 shows 1.
				if (-1 != (slot = hotkeys.indexOfId(skill.getId()))) {
					line.append(TextFormat.buildRefTag(5880912, slot + 1));
				}
			}

			line.append(TextFormat.format(0, skill.getAttribute(Skill.ICON_ID), 0, 0));

			// Same rule as the description: mana below the MP cost, or life at or below the HP
			// cost, marks the line "*2".
			if (mana < skill.getAttribute(Skill.MP_COST)
					|| life <= skill.getAttribute(Skill.HP_COST)) {
				line.append("*2");
			}

			line.append(skill.getAttributeText(0));
			skillView.appendLine(line.toString());
		}

		BattleScreen battle;
		if ((battle = (BattleScreen) ComponentFactory.getInstance().getExisting(20)) != null) {
			// When the battle screen is open, the selection moves to the index it reports for this
			// list.
			int index = battle.findItemIndex(skills);
			if (-1 != index) {
				skillView.setSelectedAndScroll(index);
			}
		}

		// Schedules the description for the newly filled list.
		cooldown.restart(200);
	}

	public final void onSkillUpdated(Skill skill) {
		if (skill == getSelectedSkill()) {
			descView.appendLine(skill.title);
		}
	}
}
