/*
 * Lists usable entries from GameState.bagContainer and shows details for the selected one in a
 * second panel. setDepth(0) snapshots life and mana, filters the bag into items and builds one row
 * per entry. Leaving a row (onBlur) clears the panel and restarts refreshTimer; onUpdate waits for
 * it to expire, then writes cost lines and the title, or asks the server for the title. Choosing a
 * row (onFocus) stores the skill in AutoState, then hands control to screen 107 or to battle
 * screen 20 if either exists.
 */
package unnamed;

public final class ItemInfoScreen extends ContainerPanel {
	private ScrollList itemList;

	public ScrollList infoPanel;

	private SkillList items = new SkillList();

	private Timeout refreshTimer = new Timeout();

	private int currentLife;

	private int currentMana;

	protected final void onLoaded() {
		this.itemList = (ScrollList)findItem(26003);
		this.infoPanel = (ScrollList)findItem(26004);
		this.itemList.addFlag(2);
		this.infoPanel.addFlag(2);
		this.infoPanel.setTimerLength(2000);
		addFlags((byte)8);
	}

	protected final void onFocus(Widget m) {
		switch (m.id) {
			case 26003:
				Skill skill;
				ContainerPanel screen;
				if ((skill = getSelectedItem()) != null)
					if ((screen = this).getDepth() == 0) {
						AutoState.getInstance().setSkill((byte)0,
								skill.getId());
						AutoState.getInstance().setTarget((byte)0, (short)99);
					} else if (screen.getDepth() == AutoState.mode) {
						AutoState.getInstance().setSkill(AutoState.mode,
								skill.getId());
						AutoState.getInstance().setTarget(AutoState.mode,
								(short)99);
					}
				// Screen 107 takes priority over the battle screen: it is restarted and
				// showMessage is called, as goBack does elsewhere.
				if ((screen = WidgetFactory.getInstance().findScreen(107)) != null) {
					screen.onStart();
					showMessage();
					return;
				}
				BattleScreen battle;
				if ((battle = (BattleScreen)WidgetFactory
						.getInstance().findScreen(20)) != null) {
					Skill skill2 = getSelectedItem();
					if (skill2 == null)
						return;
					battle.useSkill(skill2);
					int id = skill2.getId();
					BattleScreen battle2;
					// The skill id is kept as the anchor of whichever unit is active, player or
					// pet; with no active unit, or another unit, nothing is stored.
					if ((battle2 = battle).activeUnit != null)
						if (battle2.playerUnit == battle2.activeUnit) {
							battle2.playerAnchor = id;
						} else if (battle2.petUnit == battle2.activeUnit) {
							battle2.petAnchor = id;
						}
					return;
				}
				showMessage();
				return;
		}
	}

	public final void onUpdate() {
		if (this.refreshTimer.isExpired()) {
			// Zeroing startTime comes before the rebuild; onBlur and setDepth re-arm the timer
			// with restart(200).
			this.refreshTimer.startTime = 0L;
			ItemInfoScreen self = this;
			Skill skill = getSelectedItem();
			if (skill == null) {
				self.infoPanel.reset();
				return;
			}
			StringBuffer buffer = null;
			if (skill.getAttribute(Skill.SLOT_SPEED) > 0) {
				// Mana is short when strictly below the cost: mana 30 with cost 30 is not marked,
				// mana 29 gets the "*2" marker.
				if (self.currentMana < skill
						.getAttribute(Skill.SLOT_SPEED))
					buffer = GameUtils.appendString(null, "*2");
				StringBuffer buffer1;
				GameUtils.appendString(buffer1 = GameUtils.appendString(buffer, "消耗"),
						"法力:");
				GameUtils.appendLong(buffer1, skill
						.getAttribute(Skill.SLOT_SPEED));
				self.infoPanel.addLine(buffer1.toString());
				// Resetting buffer stops the life line from starting with the mana line's text or
				// marker.
				buffer = null;
			}
			if (skill.getAttribute(Skill.SLOT_POWER) > 0) {
				// Life uses <=, so life 50 against a cost of 50 is already marked.
				if (self.currentLife <= skill
						.getAttribute(Skill.SLOT_POWER))
					buffer = GameUtils.appendString(null, "*2");
				StringBuffer buffer1;
				GameUtils.appendString(buffer1 = GameUtils.appendString(buffer, "消耗"),
						"生命:");
				GameUtils.appendLong(buffer1, skill
						.getAttribute(Skill.SLOT_POWER));
				self.infoPanel.addLine(buffer1.toString());
			}
			// Without a title, packet 1103 asks for it using the id and count, and nothing more is
			// added on this pass.
			if (skill.title == null) {
				PacketList.sendByteIntByte(1103, (byte)1, skill.getId(),
						(byte)skill.getAttribute(Skill.SLOT_COUNT));
				return;
			}
			self.infoPanel.addLine(skill.title);
		}
	}

	protected final void onBlur(Widget m) {
		if (this.itemList == m) {
			this.infoPanel.reset();
			this.refreshTimer.restart(200);
		}
	}

	public Skill getSelectedItem() {
		int m;
		SkillList list;
		// Returns null when the selection is at or past the entry count, including an empty list.
		if ((m = this.itemList.getSelected()) >= (list = this.items).items
				.size())
			return null;
		return this.items.getSkillAt(m);
	}

	public final void setDepth(int mode) {
		super.setDepth(mode);
		// Only depth 0 rebuilds the list and the life and mana snapshot; other depths keep the
		// previous contents.
		if (mode == 0) {
			this.currentLife = GameState.gameContext.getLife();
			this.currentMana = GameState.gameContext.getMana();
			SkillList bag = GameState.bagContainer;
			int modeCopy = mode;
			SkillList source = bag;
			ItemInfoScreen self = this;
			SkillList skills;
			(skills = this.items).items.removeAllElements();
			SkillList copy = source;
			int size = source.items.size();
			for (int index = 0; index < size; index++) {
				Skill skill = source.getSkillAt(index);
				// An entry is kept only if its type is not -1, its count is not 0 and it lacks
				// FLAG_SPECIAL.
				if (-1 != skill.getAttribute(Skill.SLOT_TYPE)
						&& 0 != skill.getAttribute(Skill.SLOT_COUNT)
						&& !skill.hasFlag(Skill.FLAG_SPECIAL)) {
					SkillList list = self.items;
					Skill skill2 = skill;
					SkillList listCopy = list;
					list.items.addElement(skill2);
				}
			}
			self.itemList.reset();
			SkillList list;
			int size1;
			if ((size1 = (list = self.items).items.size()) > 0) {
				ItemList k = ItemList.getInstance((byte)1);
				Object o = null;
				for (int index = 0; index < size1; index++) {
					Skill skill = self.items
							.getSkillAt(index);
					StringBuffer buffer = new StringBuffer();
					if (modeCopy == 0) {
						int slot = k
								.indexOfId(skill.getId());
						// An entry found in ItemList 1 gets a reference tag with its one-based
						// position: slot 0 is shown as 1.
						if (-1 != slot)
							buffer
									.append(TextLayout.buildRefTag(5880912,
											slot + 1));
					}
					buffer
							.append(TextLayout.buildStyleTag(0, skill
									.getAttribute(Skill.SLOT_COST), 0, 0));
					// The row uses the same rules as the detail lines: mana strictly below the
					// cost, or life at or below it.
					if (self.currentMana < skill
							.getAttribute(Skill.SLOT_SPEED)
							|| self.currentLife <= skill
									.getAttribute(Skill.SLOT_POWER))
						buffer.append("*2");
					buffer.append(skill.getAttributeText(0));
					self.itemList.addLine(buffer
							.toString());
				}
				BattleScreen battle;
				if ((battle = (BattleScreen)WidgetFactory
						.getInstance().findScreen(20)) != null) {
					int idx = battle
							.findItemIndex(self.items);
					// With battle screen 20 open, the list scrolls to the index it reports; -1
					// leaves the scroll position alone.
					if (-1 != idx)
						self.itemList.scrollTo(idx);
				}
				// The timer is armed only when at least one entry was listed.
				self.refreshTimer.restart(200);
			}
		}
	}
}
