package unnamed;

/**
 * Skill picker for the player (level 0), pet or partner. In mode 0 the pick sets the strategy or
 * goes to the battle panel; other modes pass it to the parent panel.
 */
public final class SkillPanel extends WidgetContainer {

	private Selector skillView;

	private Selector descView;

	private SkillList skills;

	private Timeout cooldown;

	private byte mode;

	private static byte defaultMode = 0;

	public static byte currentMode = 1;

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

	public final void setMode(byte byte0) {
		mode = byte0;
	}

	protected final void onItemSelect(Widget m) {
		switch (m.ownerId) {
		case 26003:
			WidgetContainer n = ComponentFactory.getInstance().getExisting(107);
			WidgetContainer n1 = ComponentFactory.getInstance().getExisting(511);
			if (mode == 0) {

				Skill skill;
				if ((skill = getSelectedSkill()) != null) {
					if (getDepth() == 0) {
						// The skill id is stored first, then the strategy switches to code 99, the
						// skill row on the strategy page.
						AutoState.getInstance().setId((byte) 0,
								skill.getId());
						AutoState.getInstance().setLevel((byte) 0, (short) 99);
					} else if (getDepth() == AutoState.ACTIVE_MODE) {
						AutoState.getInstance().setId(AutoState.ACTIVE_MODE,
								skill.getId());
						AutoState.getInstance().setLevel(AutoState.ACTIVE_MODE,
								(short) 99);
					}
				}
				// With a strategy page (107 or 511) open, it is redrawn and this panel closes
				// below.
				if (n != null) {
					n.onEnter();
				} else if (n1 != null) {
					n1.onEnter();
				} else {
					// In the battle path the panel stays open, because each break skips closePanel
					// below; only a missing battle panel closes it here.
					BattleScreen l = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
					if (l != null) {
						Skill skill1 = getSelectedSkill();
						if (skill1 == null) {
							break;
						}
						l.useSkill(skill1);
						int j = skill1.getId();
						BattleScreen l1 = l;
						if (l1.activeUnit == null) {

							break;
						}
						if (l1.playerUnit != l1.activeUnit) {

							if (l1.petUnit == l1.activeUnit) {

								l1.petAnchor = j;
							}
							break;
						}
						l1.playerAnchor = j;
					} else {
						notifyClosed();
					}
					break;
				}
			} else {

				// Other modes act only when currentMode matches and a strategy page is open.
				if (currentMode != mode
						|| !(n != null || n1 != null)) {

					break;
				}

				Skill skill2;
				if ((skill2 = getSelectedSkill()) == null) {
					break;
				}

				if (super.parent != null) {
					super.parent.acceptSkill(getDepth(), skill2);
				}
			}
			notifyClosed();
			break;
		}
	}

	public final void onBeforeShow() {
		// Runs once per timer start. Resetting elapsed stops repeats until onChildFocus or
		// fillSkills start the timer again.
		if (cooldown.isExpired()) {

			cooldown.startTime = 0L;
			SkillPanel l = this;

			Skill skill;
			if ((skill = l.getSelectedSkill()) == null) {

				l.descView.clearItems();
				return;
			}
			StringBuffer stringbuffer = null;

			if (skill.getAttribute(Skill.MP_COST) > 0) {
				// Mana is short below the cost, but life is short already at the cost, the same
				// rule fillSkills uses to mark rows.
				if (l.mana < skill.getAttribute(Skill.MP_COST)) {
					stringbuffer = GameUtils.appendString(stringbuffer, "*2");
				}
				StringBuffer stringbuffer2;
				GameUtils.appendString(stringbuffer2 = GameUtils.appendString(
						stringbuffer, "消耗"), "法力:");
				GameUtils.appendNumber(stringbuffer2, skill.getAttribute(Skill.MP_COST));
				l.descView.appendLine(stringbuffer2.toString());
				stringbuffer = null;
			}
			if (skill.getAttribute(Skill.HP_COST) > 0) {
				if (l.life <= skill.getAttribute(Skill.HP_COST)) {
					stringbuffer = GameUtils.appendString(stringbuffer, "*2");
				}
				StringBuffer stringbuffer1;
				GameUtils.appendString(stringbuffer1 = GameUtils.appendString(stringbuffer,
						"消耗"), "生命:");
				GameUtils.appendNumber(stringbuffer1, skill.getAttribute(Skill.HP_COST));
				l.descView.appendLine(stringbuffer1.toString());
			}
			// A missing detail is requested, and onSkillUpdated appends it on arrival if the skill
			// is still selected.
			if (skill.title == null) {
				PacketList.sendByteIntByte(1103, (byte) 1, skill.getId(),
						(byte) skill.getAttribute(Skill.LEVEL));
			} else {
				l.descView.appendLine(skill.title);
			}
		}
	}

	protected final void onBlur(Widget m) {
		if (skillView == m) {
			descView.clearItems();
			// The description is rebuilt 200 after focus moves, not on every step.
			cooldown.restart(200);
		}
	}

	private Skill getSelectedSkill() {
		int i;
		// Null when the selection is past the end, e.g. in an empty list.
		if ((i = skillView.getSelected()) >= skills.entries.size()) {
			return null;
		}
		return skills.get(i);
	}

	public final void setLevel(int i) {
		super.setLevel(i);
		refreshSkills(i, (int[]) null);
	}

	public final void refreshSkills(int i, int ai[]) {
		if (i == 0) {
			life = GameState.player.getLevel();
			mana = GameState.player.getMana();
			fillSkills(GameState.tradeState, i, ai);
			return;
		}
		if (AutoState.ACTIVE_MODE == i) {
			// Without a pet or its skills, the previous list stays as it is.
			if (GameState.pet == null || GameState.pet.skills == null) {
				return;
			}
			life = GameState.pet.getAttribute((byte) 38);
			mana = GameState.pet.getAttribute((byte) 40);
			fillSkills(GameState.pet.skills, i, ai);
		} else if (AutoState.TYPE_ITEM == i) {
			if (GameState.partner == null || GameState.partner.skills == null) {
				return;
			}
			life = GameState.partner.getAttribute((byte) 38);
			mana = GameState.partner.getAttribute((byte) 40);
			fillSkills(GameState.partner.skills, i, ai);
		}
	}

	private void fillSkills(SkillList l, int i, int ai[]) {
		skills.entries.removeAllElements();
		int j = l.entries.size();
		for (int k = 0; k < j; k++) {
			Skill skill = l.get(k);

			// Skills are left out when HEALTH is -1, COOLDOWN is 0 or HIDDEN is set.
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
			if (ai != null) {
				int id = skill.getAttribute(Skill.idIndex);
				boolean listed = false;
				for (int i1 = 0; i1 < ai.length; i1++) {
					if (id == ai[i1]) {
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
		ItemList k3 = ItemList.getInstance((byte) 1);
		for (int j1 = 0; j1 < count; j1++) {
			Skill skill2 = skills.get(j1);

			StringBuffer b = new StringBuffer();

			// Only the player's own list shows a hotkey number, counted from 1, e.g. slot 0 shows
			// as 1.
			if (i == 0) {
				int k1;
				if (-1 != (k1 = k3.indexOfId(skill2.getId()))) {
					b.append(TextFormat.buildRefTag(5880912, k1 + 1));
				}
			}

			b.append(TextFormat.format(0, skill2.getAttribute(Skill.ICON_ID), 0, 0));

			if (mana < skill2.getAttribute(Skill.MP_COST)
					|| life <= skill2.getAttribute(Skill.HP_COST)) {
				b.append("*2");
			}

			b.append(skill2.getAttributeText(0));
			skillView.appendLine(b.toString());
		}

		BattleScreen l5;
		if ((l5 = (BattleScreen) ComponentFactory.getInstance().getExisting(20)) != null) {
			// The battle panel may return an index to preselect; -1 leaves the selection alone.
			int l1 = l5.findItemIndex(skills);
			if (-1 != l1) {
				skillView.setSelectedAndScroll(l1);
			}
		}

		cooldown.restart(200);
	}

	public final void onSkillUpdated(Skill skill) {
		if (skill == getSelectedSkill()) {
			descView.appendLine(skill.title);
		}
	}
}
