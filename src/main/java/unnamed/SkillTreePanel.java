/*
 * Lays the skills from GameState.tradeState onto a fixed grid of 16 slot items by each skill's
 * SLOT_NO. Each occupied slot gets a level/max label, and connectors run from each prerequisite's
 * slot to the dependent skill's slot. Focus changes restart a timer; once it expires, onBeforeShow
 * shows a tooltip for the focused slot and fetches the hint text when it is missing. Selecting a
 * slot opens a menu whose chosen text returns through acceptInput. That opens the shortcut dialog,
 * sends a use request, or opens SkillDetailScreen with this panel's depth as its mode. Slot ids
 * run 179001-179016, so a focused id modulo 179000 gives the slot number used to find the skill.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SkillTreePanel extends WidgetContainer
{
    /**
     * Indexed by slot number minus one; filled in onLoaded, which every slot lookup relies on.
     */
    private ListItem[]     slots;
    /**
     * Sprite 250000, set as centerIcon on every occupied slot.
     */
    private Sprite           tileCache;
    /**
     * The image tiled along a connector's gap, clipped to length for the last piece.
     */
    private ImageSprite         arrowImage;
    /**
     * The end piece drawn once beside the target slot, rotated by the same transform as the tiled
     * segment.
     */
    private ImageSprite         lineImage;
    /**
     * Indexed by the skill's position in tradeState, not by slot; for each skill at most one of
     * levelLabels and costLabels holds a label. Sized to the skill count when created and in
     * reloadData.
     */
    private NumberField[]  levelLabels;
    private NumberField[]  costLabels;
    /**
     * Restarted with 200 on blur and on enter; onBeforeShow shows the tooltip once it has expired.
     */
    private Timeout          timer;
    /**
     * Reused by rebuildSlotLabels for every label text.
     */
    private StringBuffer   labelBuffer;
    
    public SkillTreePanel() {
        this.tileCache = new Sprite(250000);
        this.arrowImage = ImageLoader.getImage(260000);
        this.lineImage = ImageLoader.getImage(270000);
        this.timer = new Timeout();
        this.levelLabels = new NumberField[GameState.tradeState.entries.size()];
        this.costLabels = new NumberField[GameState.tradeState.entries.size()];
        this.labelBuffer = new StringBuffer();
    }
    
    @Override
    protected final void onLoaded() {
        // Every slot starts disabled; the onEnter call below enables only slots that hold a skill.
        this.slots = new ListItem[16];
        for (int i = 0; i < 16; ++i) {
            (this.slots[i] = (ListItem)this.findItem(179000 + i + 1)).setEnabled(false);
        }
        this.onEnter();
        // Initial focus goes to the first skill in list order with READY 1 and a slot in 1-16; if
        // none qualifies, focus is left as it was.
        for (int j = 0, n = GameState.tradeState.entries.size(); j < n; ++j) {
            final Skill skill = GameState.tradeState.get(j);
            final int slot = skill.getAttribute(Skill.SLOT_NO);
            if (skill.getAttribute(Skill.READY) == 1 && slot > 0 && slot <= 16) {
                final ListItem item = this.slots[slot - 1];
                this.setFocusById(item.ownerId);
                break;
            }
        }
        this.setLeftLabel("\u67e5\u770b");
    }
    
    /**
     * Connectors are painted over the base items, and labels last so they stay above the lines. A
     * skill outside slots 1-16, or a prerequisite that is unknown or has no slot, draws no
     * connector.
     */
    @Override
    public final void paintItems(final Graphics g, final int x, final int y) {
        super.paintItems(g, x, y);
        for (int i = 0, j = GameState.tradeState.entries.size(); i < j; ++i) {
            final Skill skill = GameState.tradeState.get(i);
            final int idx = skill.getAttribute(Skill.SLOT_NO) - 1;
            if (idx >= 0 && idx < this.slots.length) {
                final ListItem slot = this.slots[idx];
                final int id1 = skill.getAttribute(Skill.PREREQ1);
                if (0 != id1) {
                    final ListItem prereqSlot = this.findSlotForSkill(id1);
                    if (prereqSlot != null) {
                        this.drawConnector(prereqSlot, slot, g);
                    }
                }
                final int id2 = skill.getAttribute(Skill.PREREQ2);
                if (0 != id2) {
                    final ListItem prereqSlot2 = this.findSlotForSkill(id2);
                    if (prereqSlot2 != null) {
                        this.drawConnector(prereqSlot2, slot, g);
                    }
                }
            }
        }
        for (int i = 0; i < this.levelLabels.length; ++i) {
            if (null != this.levelLabels[i]) {
                this.levelLabels[i].paint(g, x, y);
            }
        }
        for (int i = 0; i < this.costLabels.length; ++i) {
            if (null != this.costLabels[i]) {
                this.costLabels[i].paint(g, x, y);
            }
        }
    }
    
    public final void showSkillTooltip(final Skill skill) {
        String[] lines = null;
        if (skill.hint != null) {
            final String[] tokens = GameUtils.split(skill.hint, "_");
            lines = new String[tokens.length + 1];
            for (byte n = 0; n < tokens.length; ++n) {
                lines[(n + 1)] = tokens[n];
            }
        }
        else {
            lines = new String[1];
        }
        final StringBuffer stringBuffer = new StringBuffer(TextFormat.format(0, skill.getAttribute(Skill.ICON_ID), 0, 0));
        final int level = skill.getAttribute(Skill.LEVEL);
        final int maxLevel = skill.getAttribute(Skill.MAX_LEVEL);
        if (level <= 0) {
            stringBuffer.append("*1");
        }
        else if (level == maxLevel) {
            stringBuffer.append("*4");
        }
        else if (level < maxLevel) {
            if (skill.getAttribute(Skill.READY) == 1) {
                stringBuffer.append("*3");
            }
            else {
                stringBuffer.append("*2");
            }
        }
        stringBuffer.append(skill.getAttributeText(0));
        lines[0] = stringBuffer.toString();
        this.showMenuAt(lines, MainCanvas.screenWidth * 3 / 4);
    }
    
    @Override
    public final void onBeforeShow() {
        if (this.timer.isExpired()) {
            this.timer.startTime = 0L;
            // A focused id of 179005 maps to slot 5; an empty slot shows nothing.
            final Skill skill = findSkillBySlot(this.getFocusedId() % 179000);
            if (skill == null) {
                return;
            }
            // A missing hint is requested with sub-code 4 and the level, but the tooltip is still
            // shown right away with only the header.
            if (skill.hint == null) {
                PacketList.sendByteIntByte(1103, (byte)4, skill.getId(), (byte)skill.getAttribute(Skill.LEVEL));
            }
            this.showSkillTooltip(skill);
        }
    }
    
    @Override
    public final void center() {
        this.onEnter();
    }
    
    /**
     * Each focus change restarts the delay, so moving quickly across slots pushes the tooltip
     * back.
     */
    @Override
    protected final void onBlur(final Widget widget) {
        this.timer.restart(200);
    }
    
    /**
     * The use entry needs a level above 0 and BATTLE_USABLE, the second entry depends on whether
     * depth is 1, and the set entry needs a level above 0 and a SLOT_INDEX other than -1. The
     * literals must match those acceptInput compares against.
     */
    @Override
    protected final void onItemSelect(final Widget widget) {
        final int ownerId = widget.ownerId;
        // only the 16 skill slots (179001..179016) open a menu
        if (ownerId <= 179000 || ownerId > 179016) {
            return;
        }
        final Skill skill = findSkillBySlot(ownerId % 179000);
        if (skill == null) {
            return;
        }
        final int bindSlot = skill.getAttribute(Skill.SLOT_INDEX);
        final int level = skill.getAttribute(Skill.LEVEL);
        final Vector<String> vector = new Vector<String>();
        if (level > 0 && skill.hasFlag(Skill.BATTLE_USABLE)) {
            vector.addElement("使用");
        }
        if (this.getDepth() == 1) {
            vector.addElement("学习");
        }
        else {
            vector.addElement("查看");
        }
        if (level > 0 && bindSlot != -1) {
            vector.addElement("设置");
        }
        ComponentFactory.getInstance().showMessageList(vector, this);
    }
    
    /**
     * Acts on the chosen menu text for the focused slot; it returns true on every path, including
     * when the slot is empty.
     */
    @Override
    public final boolean acceptInput(final String s) {
        final int ownerId = this.getFocusedId();
        final Skill skill = findSkillBySlot(ownerId % 179000);
        if (skill == null) {
            return true;
        }
        if (s.equals("设置")) {
            // Dialog 314 gets key 0 for battle-usable skills and 1 otherwise, and needs skillId
            // and its title set before onEnter.
            final ShortcutDialog dialog = (ShortcutDialog)ComponentFactory.getInstance().getOrCreate(314);
            if (skill.hasFlag(Skill.BATTLE_USABLE)) {
                dialog.processKey(0);
            }
            else {
                dialog.processKey(0x1);
            }
            dialog.skillId = skill.getId();
            dialog.setTitle(new StringBuffer().append("\u8bbe\u7f6e").append(skill.getName()).toString());
            dialog.onEnter();
        }
        else if (s.equals("使用")) {
            PacketList.sendByteInt(1159, (byte)0, skill.getId());
            ComponentFactory.getInstance().closeWindow(203);
            ComponentFactory.getInstance().closeWindow(380);
            ComponentFactory.getInstance().closeWindow(381);
        }
        else if (s.equals("查看") || s.equals("学习")) {
            ((SkillDetailScreen)ComponentFactory.getInstance().getOrCreate(178)).showDetail(skill, this.getDepth());
        }
        return true;
    }
    
    /**
     * Handles only slots sharing a row or a column: target to the right uses transform 6, to the
     * left 5, below 0 and above 1, while diagonal or coincident slots draw nothing. The tiled
     * segment covers the gap between the slots minus the end piece, which sits against the
     * target's facing edge, centred across it. In the horizontal cases the end piece is rotated,
     * so its height is its length along x.
     */
    private void drawConnector(final ListItem from, final ListItem to, final Graphics graphics) {
        int headX = 0;
        int headY = 0;
        int lineX = 0;
        int lineY = 0;
        int transform = 0;
        int lineLength;
        // Example: source at x 10 with width 20, target at x 60, end-piece height 8; the segment
        // starts at 30, the gap is 60-10-20-8 = 22 and the end piece sits at 52.
        if (to.posX > from.posX && to.posY == from.posY) {
            headX = to.posX - this.lineImage.image.getHeight();
            headY = to.posY + (to.height - this.lineImage.image.getWidth()) / 2;
            lineX = from.posX + from.width;
            lineY = from.posY + (from.height - this.arrowImage.image.getWidth()) / 2;
            transform = 6;
            lineLength = to.posX - from.posX - from.width - this.lineImage.image.getHeight();
        }
        else if (to.posX < from.posX && to.posY == from.posY) {
            // For left and upward targets the segment starts just past the end piece, next to the
            // target, and runs back toward the source.
            headX = to.posX + to.width;
            headY = to.posY + (to.height - this.lineImage.image.getWidth()) / 2;
            lineX = to.posX + to.width + this.lineImage.image.getHeight();
            lineY = to.posY + (to.height - this.arrowImage.image.getWidth()) / 2;
            transform = 5;
            lineLength = from.posX - to.posX - to.width - this.lineImage.image.getHeight();
        }
        else if (to.posY > from.posY && to.posX == from.posX) {
            headX = to.posX + (to.width - this.lineImage.image.getWidth()) / 2;
            headY = to.posY - this.lineImage.image.getHeight();
            lineX = from.posX + (from.width - this.arrowImage.image.getWidth()) / 2;
            lineY = from.posY + from.height;
            lineLength = to.posY - from.posY - from.height - this.lineImage.image.getHeight();
        }
        else {
            if (to.posY >= from.posY || to.posX != from.posX) {
                return;
            }
            headX = to.posX + (to.width - this.lineImage.image.getWidth()) / 2;
            headY = to.posY + to.height;
            lineX = to.posX + (to.width - this.arrowImage.image.getWidth()) / 2;
            lineY = to.posY + to.height + this.lineImage.image.getHeight();
            transform = 1;
            lineLength = from.posY - to.posY - to.height - this.lineImage.image.getHeight();
        }
        // repeat the segment image along the gap, then draw the end piece
        final int height = this.arrowImage.image.getHeight();
        int drawX = lineX;
        int drawY = lineY;
        // With a tile height of 10, a 22-pixel gap is drawn as pieces of 10, 10 and 2, the last
        // clipped by min.
        while (lineLength > 0) {
            final int min = Math.min(height, lineLength);
            this.arrowImage.drawClipped(graphics, 0, 0, this.arrowImage.image.getWidth(), min, transform, drawX, drawY);
            lineLength -= height;
            if (5 != transform && 6 != transform) {
                drawY += min;
            }
            else {
                drawX += min;
            }
        }
        this.lineImage.drawFlipped(graphics, headX, headY, transform);
    }
    
    /**
     * Refreshes every slot label, then updates the detail screen only if it already exists and a
     * slot has focus, so entering never creates it; finally restarts the tooltip delay.
     */
    @Override
    public final void onEnter() {
        this.rebuildSlotLabels();
        final SkillDetailScreen detailScreen = (SkillDetailScreen)ComponentFactory.getInstance().getExisting(178);
        if (null != detailScreen && -1 != this.getFocusedId()) {
            final Skill skill = findSkillBySlot(this.getFocusedId() % 179000);
            if (skill != null) {
                detailScreen.showDetail(skill, this.getDepth());
            }
        }
        this.timer.restart(200);
    }
    
    /**
     * Level 0 skills get an outlined icon. A skill that is neither READY nor at its maximum gets a
     * costLabels entry and the others a levelLabels entry, with the other array's entry cleared.
     * The text is level/max, e.g. 2/5, placed right of the slot and 7 above its bottom edge.
     */
    private void rebuildSlotLabels() {
        for (int i = 0; i < GameState.tradeState.entries.size(); ++i) {
            final Skill skill = GameState.tradeState.get(i);
            final Sprite icon = GameUtils.decodeDate(skill.getAttribute(Skill.ICON_ID));
            if (0 == skill.getAttribute(Skill.LEVEL)) {
                icon.outlined = true;
            }
            final int idx = skill.getAttribute(Skill.SLOT_NO) - 1;
            if (idx >= 0 && idx < this.slots.length) {
                final ListItem item = this.slots[idx];
                item.centerIcon = this.tileCache;
                item.setIcon(icon, (byte)0);
                item.setEnabled(true);
                NumberField numberField;
                if (skill.getAttribute(Skill.READY) != 1 && skill.getAttribute(Skill.LEVEL) != skill.getAttribute(Skill.MAX_LEVEL)) {
                    numberField = this.costLabels[i] = new NumberField(26, 8, 6560710);
                    this.levelLabels[i] = null;
                }
                else {
                    numberField = this.levelLabels[i] = new NumberField(26, 8, 5560710);
                    this.costLabels[i] = null;
                }
                numberField.setPosition(((Widget)item).posX + item.width, item.getBottomEdge() - 7);
                this.labelBuffer.setLength(0);
                this.labelBuffer.append(skill.getAttribute(Skill.LEVEL));
                this.labelBuffer.append('/');
                this.labelBuffer.append(skill.getAttribute(Skill.MAX_LEVEL));
                numberField.setDisplayText(this.labelBuffer.toString());
            }
        }
    }
    
    /**
     * Reallocates both label arrays to the current skill count before rebuilding, which also drops
     * labels left from the previous list.
     */
    public final void reloadData() {
        this.levelLabels = null;
        this.costLabels = null;
        this.levelLabels = new NumberField[GameState.tradeState.entries.size()];
        this.costLabels = new NumberField[GameState.tradeState.entries.size()];
        this.rebuildSlotLabels();
    }
    
    /**
     * At level 1 the panel moves to the origin and fills the screen; other levels keep its
     * position and size.
     */
    @Override
    public final void setLevel(final int level) {
        super.setLevel(level);
        if (level == 1) {
            ((Widget)(this)).posX = (short)(this.posY = 0);
            this.setSize(MainCanvas.screenWidth, MainCanvas.screenHeight);
        }
    }
    
    /**
     * Linear scan returning the first skill whose SLOT_NO equals n, or null when none does.
     */
    private static Skill findSkillBySlot(final int n) {
        for (int i = 0; i < GameState.tradeState.entries.size(); ++i) {
            final Skill skill = GameState.tradeState.get(i);
            if (n == skill.getAttribute(Skill.SLOT_NO)) {
                return skill;
            }
        }
        return null;
    }
    
    /**
     * Maps a skill id to its slot item; null when findById finds nothing or the slot number is
     * outside 1-16.
     */
    private ListItem findSlotForSkill(final int n) {
        final Skill skill = GameState.tradeState.findById(n);
        if (skill == null) {
            return null;
        }
        final int idx = skill.getAttribute(Skill.SLOT_NO) - 1;
        if (idx >= 0 && idx < this.slots.length) {
            return this.slots[idx];
        }
        return null;
    }
}
