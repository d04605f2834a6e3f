/*
 * Shows one skill's details in two passes. showDetail fills the header and any locally known text
 * at once, and asks the server for the rest with request 1103, sub-code 2. handleEvent takes the
 * matching reply, keeps its values in requirements and appends requirement and effect lines to
 * detailText, marking with "*2" each requirement the player falls short of. In mode 1, hasMore
 * runs the same checks against the player and shows the first unmet one. Only when all pass does
 * it create a confirmation node targeting this screen; onIndexChanged with index 0 then sends
 * sub-code 3 for the skill.
 */
package unnamed;

import java.util.Vector;

public final class SkillDetailScreen extends WidgetContainer
{
    /**
     * Item 9003; receives every cost, requirement and effect line, and is cleared by each
     * showDetail.
     */
    private Selector         detailText;
    /**
     * Item 9002; holds the single header line with icon, state marker, name and level.
     */
    private Selector         headerText;
    /**
     * Server values for the current skill, where entry k is packet value k+3. Entries 0-2 are
     * compared with the player's level, money and attribute 31, entries 3-4 with the prerequisite
     * levels, 5-7 are texts, and 8-10 the required item id, name and count. Stays null until the
     * first matching reply.
     */
    private EntryList requirements;
    private Skill            skill;
    /**
     * Copied from showDetail; 1 enables the left soft-key label and the checks in hasMore, and any
     * other value makes the screen view-only.
     */
    private int              mode;
    
    /**
     * Looks up the two text widgets; showDetail and handleEvent dereference them, so this has to
     * run before either is called.
     */
    @Override
    protected final void onLoaded() {
        this.detailText = (Selector)this.findItem(9003);
        this.headerText = (Selector)this.findItem(9002);
        this.setTitle("\u6280\u80fd\u4fe1\u606f");
    }
    
    /**
     * Handles the reply to showDetail's request. A reply for another skill or level closes the
     * screen instead. Otherwise lines are appended in a fixed order: fetched texts, condition
     * heading, level, money and attribute 31 rows, item row, prerequisite rows, effect heading,
     * then text entry 5.
     */
    @Override
    public final void handleEvent(final PacketList packet) {
        // Level is compared with the value sent in showDetail, so a reply to a request made at
        // another level is not taken.
        if (packet.getIntAt(1) == this.skill.getId() && packet.getIntAt(2) == this.skill.getAttribute(Skill.LEVEL)) {
            final int size = packet.items.size();
            // Example: a reply of 14 items yields 11 entries, with entry 0 taken from packet value
            // 3.
            this.requirements = new EntryList(size - 3);
            for (int i = 0; i < size - 3; ++i) {
                this.requirements.entries[i] = packet.getValueAt(i + 3);
            }
            final String effect;
            // Non-empty texts are cached on the skill, so a later showDetail sends 0 for that flag
            // and shows the cached text itself.
            if ((effect = this.requirements.labelAt(6)).length() > 0) {
                this.skill.title = effect;
                this.detailText.appendLine(effect);
            }
            final String upgrade;
            if ((upgrade = this.requirements.labelAt(7)).length() > 0) {
                this.skill.description = upgrade;
                this.detailText.appendLine(upgrade);
            }
            final int level = this.skill.getAttribute(Skill.LEVEL);
            final int maxLevel = this.skill.getAttribute(Skill.MAX_LEVEL);
            final StringBuffer stringBuffer = new StringBuffer();
            // Level 0 and levels below the maximum get different condition headings; a skill at
            // its maximum gets none and also skips the requirement rows below.
            if (level == 0) {
                stringBuffer.append("\u5b66\u4e60");
                stringBuffer.append("\u6761\u4ef6\uff1a");
                this.detailText.appendLine(stringBuffer.toString());
                stringBuffer.setLength(0);
            }
            else if (level < maxLevel) {
                stringBuffer.append("\u5347\u7ea7");
                stringBuffer.append("\u6761\u4ef6\uff1a");
                this.detailText.appendLine(stringBuffer.toString());
                stringBuffer.setLength(0);
            }
            if (level < maxLevel && this.requirements != null) {
                this.appendCompare(this.requirements.valueAt(0), GameState.player.getAttribute((byte)11), "\u7b49\u7ea7");
                this.appendCompare(this.requirements.valueAt(1), GameState.player.getMoney(), "\u94f6\u4e24");
                this.appendCompare(this.requirements.valueAt(2), GameState.player.getAttribute((byte)31), "\u7ecf\u9a8c");
                this.appendItemRequirement();
                // A prerequisite line appears only when its id is non-zero and findById finds the
                // skill. The required level comes from entry 3 for the first and entry 4 for the
                // second, marked "*2" while the owned skill's level is lower, e.g. entry 3 = 4
                // with the skill at level 2.
                final int prereq1 = this.skill.getAttribute(Skill.PREREQ1);
                final int prereq2 = this.skill.getAttribute(Skill.PREREQ2);
                Skill prereqSkill = null;
                Skill prereqSkill2 = null;
                if (prereq1 != 0 || prereq2 != 0) {
                    final StringBuffer stringBuffer2 = new StringBuffer();
                    if (prereq1 != 0) {
                        prereqSkill = GameState.tradeState.findById(prereq1);
                        if (prereqSkill != null) {
                            if (this.requirements.valueAt(3) > prereqSkill.getAttribute(Skill.LEVEL)) {
                                stringBuffer2.append("*2");
                            }
                            stringBuffer2.append("\u9700\u8981");
                            stringBuffer2.append("\u6280\u80fd");
                            stringBuffer2.append("\uff1a");
                            stringBuffer2.append(prereqSkill.getAttributeText(0));
                            stringBuffer2.append(' ');
                            stringBuffer2.append(this.requirements.valueAt(3));
                            this.detailText.appendLine(stringBuffer2.toString());
                            stringBuffer2.setLength(0);
                        }
                    }
                    if (prereq2 != 0) {
                        prereqSkill2 = GameState.tradeState.findById(prereq2);
                        if (prereqSkill2 != null) {
                            if (this.requirements.valueAt(4) > prereqSkill2.getAttribute(Skill.LEVEL)) {
                                stringBuffer2.append("*2");
                            }
                            stringBuffer2.append("\u9700\u8981");
                            stringBuffer2.append("\u6280\u80fd");
                            stringBuffer2.append("\uff1a");
                            stringBuffer2.append(prereqSkill2.getAttributeText(0));
                            stringBuffer2.append(' ');
                            stringBuffer2.append(this.requirements.valueAt(4));
                            this.detailText.appendLine(stringBuffer2.toString());
                            stringBuffer2.setLength(0);
                        }
                    }
                }
            }
            // The effect heading follows the same level split as the condition heading, but entry
            // 5 is appended in every case, including at the maximum level.
            if (level == 0) {
                this.detailText.appendLine("\u6280\u80fd\u6548\u679c\uff1a");
            }
            else if (level != maxLevel) {
                this.detailText.appendLine("\u5347\u7ea7\u6548\u679c\uff1a");
            }
            this.detailText.appendLine(this.requirements.labelAt(5));
            // Layout is recomputed once, after all lines are in.
            this.detailText.updateLayout();
            return;
        }
        this.notifyClosed();
    }
    
    /**
     * Resets both text widgets and redraws them from the skill's local data, leaving the server
     * part to handleEvent. The request carries sub-code 2, the id, the level as one byte and two
     * flags asking for the texts that handleEvent stores in title and description. At level 0 both
     * flags are 0 and no cost or text lines are drawn here.
     */
    protected final void showDetail(final Skill skill, final int mode) {
        this.mode = mode;
        this.skill = skill;
        final int level = this.skill.getAttribute(Skill.LEVEL);
        // flags for the effect and upgrade texts that are still missing
        final int needEffect = (level > 0 && skill.title == null) ? 1 : 0;
        final int needUpgrade = (level > 0 && skill.description == null) ? 1 : 0;
        PacketList.sendItems5(1103, new ByteValue((byte)2), new IntValue(skill.getId()), new ByteValue((byte)skill.getAttribute(Skill.LEVEL)), new ByteValue((byte)needEffect), new ByteValue((byte)needUpgrade));
        MainCanvas.startConnectWait(true, false);
        this.headerText.reset();
        this.detailText.reset();
        final StringBuffer stringBuffer = new StringBuffer(TextFormat.format(0, this.skill.getAttribute(Skill.ICON_ID), 0, 0));
        stringBuffer.append(' ');
        final int maxLevel = this.skill.getAttribute(Skill.MAX_LEVEL);
        // The marker is "*1" at level 0 or below and "*4" at the maximum. In between it is "*3"
        // when READY is 1, else "*2"; a level above the maximum gets none.
        if (level <= 0) {
            stringBuffer.append("*1");
        }
        else if (level == maxLevel) {
            stringBuffer.append("*4");
        }
        else if (level < maxLevel) {
            if (this.skill.getAttribute(Skill.READY) == 1) {
                stringBuffer.append("*3");
            }
            else {
                stringBuffer.append("*2");
            }
        }
        stringBuffer.append(this.skill.getAttributeText(0));
        if (level > 0) {
            stringBuffer.append(' ');
            stringBuffer.append("\u7b49\u7ea7");
            stringBuffer.append(level);
        }
        this.headerText.appendLine(stringBuffer.toString());
        stringBuffer.setLength(0);
        if (level > 0) {
            // Costs are listed only when positive, so a skill with neither cost adds no lines.
            if (skill.getAttribute(Skill.MP_COST) > 0) {
                stringBuffer.append("\u6d88\u8017");
                stringBuffer.append("\u6cd5\u529b:");
                stringBuffer.append(skill.getAttribute(Skill.MP_COST));
                this.detailText.appendLine(stringBuffer.toString());
                stringBuffer.setLength(0);
            }
            if (skill.getAttribute(Skill.HP_COST) > 0) {
                stringBuffer.append("\u6d88\u8017");
                stringBuffer.append("\u751f\u547d:");
                stringBuffer.append(skill.getAttribute(Skill.HP_COST));
                this.detailText.appendLine(stringBuffer.toString());
                stringBuffer.setLength(0);
            }
            final String description;
            // The skill's own requirement text comes first, then the texts cached by an earlier
            // handleEvent.
            if ((description = this.skill.describeRequirement()).length() > 0) {
                this.detailText.appendLine(description);
            }
            if (this.skill.title != null) {
                this.detailText.appendLine(this.skill.title);
            }
            if (this.skill.description != null) {
                this.detailText.appendLine(this.skill.description);
            }
        }
        // The left label is set only in mode 1 below the maximum level, with one text for level 0
        // and another for higher levels; all other cases clear it.
        if (mode == 1) {
            if (level < maxLevel) {
                if (level == 0) {
                    this.setLeftLabel("\u5b66\u4e60");
                }
                else {
                    this.setLeftLabel("\u5347\u7ea7");
                }
            }
            else {
                this.setLeftLabel("");
            }
        }
        else {
            this.setLeftLabel("");
        }
    }
    
    /**
     * Appends one row showing label s and required value n, marked "*2" when n exceeds the
     * player's value n2. Example: n = 30, n2 = 25 gives a marked row showing 30; with n = 20 it is
     * unmarked. n2 itself is never shown.
     */
    private void appendCompare(final int n, final int n2, final String s) {
        final StringBuffer stringBuffer = new StringBuffer();
        if (n > n2) {
            stringBuffer.append("*2");
        }
        stringBuffer.append(s);
        stringBuffer.append("\uff1a");
        stringBuffer.append(n);
        this.detailText.appendLine(stringBuffer.toString());
    }
    
    /**
     * Adds the item row only when entry 8 holds a non-zero item id; entry 10 is the required count
     * and entry 9 the name shown.
     */
    private void appendItemRequirement() {
        final int itemId;
        if ((itemId = this.requirements.valueAt(8)) == 0) {
            return;
        }
        final int required = this.requirements.valueAt(10);
        int owned = 0;
        final Vector inventory;
        // Counts matching inventory entries by serial: a stackable entry adds its stackCount, any
        // other adds 1, and the scan stops once the count reaches the requirement.
        final int size = (inventory = UnitRegistry.getInventory()).size();
        for (int i = 0; i < size; ++i) {
            final ItemData equipment = (ItemData)inventory.elementAt(i);
            if (equipment.serial == itemId) {
                if (equipment.isStackable()) {
                    owned += equipment.stackCount;
                }
                else {
                    ++owned;
                }
                if (owned >= required) {
                    break;
                }
            }
        }
        final StringBuffer stringBuffer = new StringBuffer();
        // A shortfall is marked and shows the real count; otherwise the count is clamped to the
        // requirement. Example: required 5 with stacks of 3 and 4 stops at 7 and prints (5/5),
        // while a single stack of 2 prints a marked (2/5).
        if (owned < required) {
            stringBuffer.append("*2");
        }
        else {
            owned = required;
        }
        stringBuffer.append("\u7269\u54c1");
        stringBuffer.append("\uff1a");
        stringBuffer.append(this.requirements.labelAt(9));
        stringBuffer.append("(");
        stringBuffer.append(owned);
        stringBuffer.append("/");
        stringBuffer.append(required);
        stringBuffer.append(")");
        this.detailText.appendLine(stringBuffer.toString());
    }
    
    /**
     * Returns true in mode 1 and false otherwise. The checks run only in mode 1, once a reply has
     * filled requirements and the skill is not at its maximum level. They stop at the first
     * failure and show one message: Player.getInstance() level below entry 0, money below entry 1,
     * attribute 31 below entry 2, then each prerequisite. Only when all pass is a confirmation
     * node created with this screen as target.
     */
    @Override
    public final boolean hasMore() {
        if (this.mode == 1) {
            if (this.requirements != null) {
                final int level;
                final int maxLevel;
                if ((level = this.skill.getAttribute(Skill.LEVEL)) != (maxLevel = this.skill.getAttribute(Skill.MAX_LEVEL))) {
                    final Player player;
                    if ((player = Player.getInstance()).getLevel() < this.requirements.valueAt(0)) {
                        ComponentFactory.getInstance().createTextField("\u60a8\u7684\u7b49\u7ea7\u4e0d\u8db3,\u65e0\u6cd5\u5b66\u4e60");
                    }
                    else {
                        final StringBuffer stringBuffer = new StringBuffer();
                        final int money;
                        if (player.getMoney() < (money = this.requirements.valueAt(1))) {
                            stringBuffer.append("*2");
                            stringBuffer.append("\u7f3a\u5c11");
                            // The message gives the shortfall, e.g. entry 1 = 500 with 320 money
                            // shows 180.
                            stringBuffer.append(money - player.getMoney());
                            stringBuffer.append("\u94f6\u4e24");
                            ComponentFactory.getInstance().createTextField(stringBuffer.toString());
                            stringBuffer.setLength(0);
                        }
                        else {
                            final int exp;
                            final int requiredExp;
                            if ((exp = player.getAttribute((byte)31)) < (requiredExp = this.requirements.valueAt(2))) {
                                stringBuffer.append("*2");
                                stringBuffer.append("\u7f3a\u5c11");
                                stringBuffer.append(requiredExp - exp);
                                stringBuffer.append("\u7ecf\u9a8c");
                                ComponentFactory.getInstance().createTextField(stringBuffer.toString());
                                stringBuffer.setLength(0);
                            }
                            else {
                                final Skill prereq = GameState.tradeState.findById(this.skill.getAttribute(Skill.PREREQ1));
                                final Skill prereq2 = GameState.tradeState.findById(this.skill.getAttribute(Skill.PREREQ2));
                                // && stops after the first failing prerequisite, so at most one
                                // prerequisite message appears.
                                if (checkPrerequisite(prereq, this.requirements.valueAt(3)) && checkPrerequisite(prereq2, this.requirements.valueAt(4))) {
                                    stringBuffer.append("\u60a8\u786e\u5b9a\u8981");
                                    if (level == 0) {
                                        stringBuffer.append("\u5b66\u4e60");
                                    }
                                    else if (level > 0 && level < maxLevel) {
                                        stringBuffer.append("\u5347\u7ea7");
                                    }
                                    stringBuffer.append(this.skill.getAttributeText(0));
                                    stringBuffer.append("\uff1f");
                                    ComponentFactory.getInstance().createNode(stringBuffer.toString(), 0, this);
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Index 0 sends 1103 with sub-code 3, told apart from showDetail's sub-code 2 request by that
     * leading byte.
     */
    @Override
    public final void onIndexChanged(final int n) {
        if (n == 0) {
            PacketList.sendByteInt(1103, (byte)3, this.skill.getId());
        }
    }
    
    /**
     * A null skill counts as met. Otherwise a level below n shows a message naming the skill and
     * returns false. Example: n = 3 fails at level 2 and passes at level 3.
     */
    private static boolean checkPrerequisite(final Skill skill, final int n) {
        if (skill == null) {
            return true;
        }
        if (skill.getAttribute(Skill.LEVEL) < n) {
            final StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("\u524d\u7f6e");
            stringBuffer.append("\u6280\u80fd");
            stringBuffer.append("<");
            stringBuffer.append(skill.getAttributeText(0));
            stringBuffer.append(">");
            stringBuffer.append("\u7b49\u7ea7");
            stringBuffer.append("\u4e0d\u8db3");
            ComponentFactory.getInstance().createTextField(stringBuffer.toString());
            return false;
        }
        return true;
    }
}
