/*
 * Shows a skill tree of 16 node buttons, with each skill tied to a node by its SLOT attribute:
 * slot 1..16 maps to widget ids 179001..179016 and to nodes[slot-1]. After the nodes are looked
 * up, onStart and rebuildLabels fill in icons and "level/max" labels, and paintChildren draws
 * arrows from each prerequisite's node to the skill's node. Focusing a node opens an option list
 * whose labels come back as commands in acceptInput. A timer restarted on blur and on start makes
 * onUpdate show the focused skill's info popup once per restart.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SkillTreeScreen extends BaseForm {
   /**
    * Indexed by slot minus one; each node stays disabled until rebuildLabels finds a skill for its
    * slot.
    */
   private ActionButton[] nodes;
   /**
    * Shared HudText assigned as the background of every node that gets a skill.
    */
   private HudText linePaint = new HudText(250000);
   private ImageHolder arrowLine = DrawUtil.getImage(260000);
   private ImageHolder arrowHead = DrawUtil.getImage(270000);
   /**
    * onUpdate polls this timer and clears startTime once it fires, so the info popup opens once
    * per restart.
    */
   private Timer touchTimer = new Timer();
   /**
    * Parallel to levelLabels and indexed by position in the skill list, not by slot; for each
    * placed skill at most one of the two entries is non-null.
    */
   private NumberLabel[] maxedLabels;
   private NumberLabel[] levelLabels;
   /**
    * Reused for each label's "level/max" text so no new buffer is made per skill.
    */
   private StringBuffer labelBuffer;

   public SkillTreeScreen() {
      this.maxedLabels = new NumberLabel[GameData.skills.items.size()];
      this.levelLabels = new NumberLabel[GameData.skills.items.size()];
      this.labelBuffer = new StringBuffer();
   }

   protected final void onLoaded() {
      this.nodes = new ActionButton[16];

      // skill node widgets use the ids 179001 .. 179016
      for(int i = 0; i < this.nodes.length; ++i) {
         // findItem must return an ActionButton for each of the 16 ids, or the cast fails.
         this.nodes[i] = (ActionButton)this.findItem(i + 179000 + 1);
         this.nodes[i].setEnabled(false);
      }

      // Must run after the node array is filled, because rebuildLabels indexes into it.
      this.onStart();
      int count = GameData.skills.items.size();

      // The first available skill in list order that has a slot in 1..16 gets focus. If there is
      // none, nothing is focused here.
      for(int i = 0; i < count; ++i) {
         ItemDef skill = GameData.skills.getSkillAt(i);
         if (skill.getAttribute(ItemDef.AVAILABLE) == 1 && skill.getAttribute(ItemDef.SLOT) > 0 && skill.getAttribute(ItemDef.SLOT) <= this.nodes.length) {
            // For example, a skill with slot 3 focuses nodes[2].
            this.nodes[skill.getAttribute(ItemDef.SLOT) - 1].setFocused(true);
            break;
         }
      }

      this.setLeftLabel("查看");
   }

   protected final void paintChildren(Graphics graphics, int offsetX, int offsetY) {
      super.paintChildren(graphics, offsetX, offsetY);

      // The parent's children are painted first, so the connectors and labels are drawn over them.
      for(int i = 0; i < GameData.skills.items.size(); ++i) {
         ItemDef skill = GameData.skills.getSkillAt(i);
         int slot;
         if ((slot = skill.getAttribute(ItemDef.SLOT) - 1) >= 0 && slot < this.nodes.length) {
            ActionButton node = this.nodes[slot];
            // A prerequisite value of 0 means none; a prerequisite with no node (unknown id or
            // slot outside 1..16) is skipped because nodeForSkill returns null.
            if (0 != skill.getAttribute(ItemDef.PREREQ_1)) {
               ActionButton from = this.nodeForSkill(skill.getAttribute(ItemDef.PREREQ_1));
               if (from != null) {
                  this.drawConnector(from, node, graphics);
               }
            }

            if (0 != skill.getAttribute(ItemDef.PREREQ_2)) {
               ActionButton from = this.nodeForSkill(skill.getAttribute(ItemDef.PREREQ_2));
               if (from != null) {
                  this.drawConnector(from, node, graphics);
               }
            }
         }
      }

      for(int i = 0; i < this.maxedLabels.length; ++i) {
         if (null != this.maxedLabels[i]) {
            this.maxedLabels[i].paint(graphics, offsetX, offsetY);
         }
      }

      for(int i = 0; i < this.levelLabels.length; ++i) {
         if (null != this.levelLabels[i]) {
            this.levelLabels[i].paint(graphics, offsetX, offsetY);
         }
      }

   }

   public final void showSkillInfo(ItemDef skill) {
      String[] lines;
      if (skill.hint != null) {
         // Index 0 is kept for the title line built below, so hint "a_b" yields {title, "a", "b"}.
         String[] parts = AttrParser.split(skill.hint, "_");
         lines = new String[parts.length + 1];

         for(byte i = 0; i < parts.length; ++i) {
            lines[i + 1] = parts[i];
         }
      } else {
         lines = new String[1];
      }

      StringBuffer buffer = new StringBuffer(Formatter.format(0, skill.getAttribute(ItemDef.ICON), 0, 0));
      int level = skill.getAttribute(ItemDef.LEVEL);
      int maxLevel = skill.getAttribute(ItemDef.MAX_LEVEL);
      // "*n" prefixes select the text colour
      if (level <= 0) {
         buffer.append("*1");
      } else if (level == maxLevel) {
         buffer.append("*4");
      } else if (level < maxLevel) {
         if (skill.getAttribute(ItemDef.AVAILABLE) == 1) {
            buffer.append("*3");
         } else {
            buffer.append("*2");
         }
      }

      buffer.append(skill.getAttributeText(0));
      lines[0] = buffer.toString();
      // The popup is placed at three quarters of the screen width, e.g. 180 on a 240-pixel screen.
      this.showMenuAt(lines, DialogManager.screenWidth * 3 / 4);
   }

   public final void onUpdate() {
      if (this.touchTimer.isExpired()) {
         this.touchTimer.startTime = 0L;
         // Taking the focused widget id modulo 179000 gives the slot, e.g. 179005 becomes slot 5.
         ItemDef skill = findSkillByIndex(this.getFocusedId() % 179000);
         if (skill == null) {
            return;
         }

         if (skill.hint == null) {
            // With no hint yet, message 1103 is sent with the skill id and level; the popup below
            // still opens, showing only the title line.
            NetMessage.sendByteIntByte(1103, (byte)4, skill.getId(), (byte)skill.getAttribute(ItemDef.LEVEL));
         }

         this.showSkillInfo(skill);
      }

   }

   protected final void relayout() {
      super.relayout();
      this.onStart();
   }

   protected final void onBlur(Widget widget) {
      // Losing focus restarts the delay, so the info popup follows a short pause after the focus
      // moves.
      this.touchTimer.restart(200);
   }

   protected final void onFocus(Widget widget) {
      int id;
      // Only the 16 node ids open an option list.
      if ((id = widget.id) > 179000 && id <= 179016) {
         ItemDef skill = findSkillByIndex(id % 179000);
         if (skill == null) {
            return;
         }

         int shortcut = skill.getAttribute(ItemDef.SHORTCUT);
         int level = skill.getAttribute(ItemDef.LEVEL);
         Vector options = new Vector();
         // Option order: use (learned and ACTIVE flag set), then learn at depth 1 or view at other
         // depths, then set (learned and shortcut not -1). These labels are the commands
         // acceptInput compares.
         if (level > 0 && skill.hasFlag((int)ItemDef.ACTIVE)) {
            options.addElement("使用");
         }

         if (this.getDepth() == 1) {
            options.addElement("学习");
         } else {
            options.addElement("查看");
         }

         if (level > 0 && shortcut != -1) {
            options.addElement("设置");
         }

         UiManager.getInstance().showList(options, this);
      }

   }

   public final boolean acceptInput(String command) {
      // Every path returns true, including when no skill matches the focused slot.
      ItemDef skill = findSkillByIndex(this.getFocusedId() % 179000);
      if (skill == null) {
         return true;
      } else {
         if (command.equals("设置")) {
            DialogScreen dialog = (DialogScreen)UiManager.getInstance().getOrCreate(314);
            // Skills without the ACTIVE flag check entry 1 and the others entry 0; the dialog
            // keeps the skill id for later use.
            if (!skill.hasFlag((int)ItemDef.ACTIVE)) {
               dialog.setChecked(1);
            } else {
               dialog.setChecked(0);
            }

            dialog.skillId = skill.getId();
            dialog.setTitle("设置" + skill.getDisplayName());
            dialog.refresh();
         } else if (command.equals("使用")) {
            // Message 1159 carries the skill id, and then screens 203, 380 and 381 are closed.
            NetMessage.sendByteInt(1159, (byte)0, skill.getId());
            UiManager.getInstance().closeById(203);
            UiManager.getInstance().closeById(380);
            UiManager.getInstance().closeById(381);
         } else if (command.equals("查看") || command.equals("学习")) {
            ((SkillDetailScreen)UiManager.getInstance().getOrCreate(178)).showSkill(skill, this.getDepth());
         }

         return true;
      }
   }

   private void drawConnector(ActionButton from, ActionButton to, Graphics graphics) {
      int transform = 0;
      int headX;
      int headY;
      int lineX;
      int lineY;
      int length;
      // Four cases by where the target sits: same row to the right, same row to the left, same
      // column below, same column above. Diagonal or equal positions return without drawing. The
      // head sits against the target's edge, and the line fills the gap left between the nodes.
      if (((Widget)to).x > ((Widget)from).x && ((Widget)to).y == ((Widget)from).y) {
         headX = ((Widget)to).x - this.arrowHead.image.getHeight();
         headY = ((Widget)to).y + (to.height - this.arrowHead.image.getWidth()) / 2;
         lineX = ((Widget)from).x + ((Widget)from).width;
         lineY = ((Widget)from).y + (from.height - this.arrowLine.image.getWidth()) / 2;
         transform = 6;
         // Gap minus head height: from at x=10 with width 30, to at x=80, head height 8 gives
         // 80-10-30-8=32.
         length = ((Widget)to).x - ((Widget)from).x - ((Widget)from).width - this.arrowHead.image.getHeight();
      } else if (((Widget)to).x < ((Widget)from).x && ((Widget)to).y == ((Widget)from).y) {
         headX = ((Widget)to).x + ((Widget)to).width;
         headY = ((Widget)to).y + (to.height - this.arrowHead.image.getWidth()) / 2;
         // Leftward case: the line starts just right of the head and runs right toward the source
         // node.
         lineX = ((Widget)to).x + ((Widget)to).width + this.arrowHead.image.getHeight();
         lineY = ((Widget)to).y + (to.height - this.arrowLine.image.getWidth()) / 2;
         transform = 5;
         length = ((Widget)from).x - ((Widget)to).x - ((Widget)to).width - this.arrowHead.image.getHeight();
      } else if (((Widget)to).y > ((Widget)from).y && ((Widget)to).x == ((Widget)from).x) {
         headX = ((Widget)to).x + (((Widget)to).width - this.arrowHead.image.getWidth()) / 2;
         headY = ((Widget)to).y - this.arrowHead.image.getHeight();
         lineX = ((Widget)from).x + (((Widget)from).width - this.arrowLine.image.getWidth()) / 2;
         lineY = ((Widget)from).y + from.height;
         length = ((Widget)to).y - ((Widget)from).y - from.height - this.arrowHead.image.getHeight();
      } else {
         // All that is left is a target directly above the source; any other layout draws nothing.
         if (((Widget)to).y >= ((Widget)from).y || ((Widget)to).x != ((Widget)from).x) {
            return;
         }

         headX = ((Widget)to).x + (((Widget)to).width - this.arrowHead.image.getWidth()) / 2;
         headY = ((Widget)to).y + to.height;
         lineX = ((Widget)to).x + (((Widget)to).width - this.arrowLine.image.getWidth()) / 2;
         // Upward case: the line starts under the head at the target's bottom and is tiled
         // downward toward the source.
         lineY = ((Widget)to).y + to.height + this.arrowHead.image.getHeight();
         transform = 1;
         length = ((Widget)from).y - ((Widget)to).y - to.height - this.arrowHead.image.getHeight();
      }

      // tile the line image segment by segment along the connector
      int segment = this.arrowLine.image.getHeight();

      // With segment 10 and length 32, pieces of 10, 10, 10 and 2 are drawn; a zero or negative
      // gap draws no line but still draws the head.
      while(length > 0) {
         int part = Math.min(segment, length);
         this.arrowLine.drawRegion(graphics, 0, 0, this.arrowLine.image.getWidth(), part, transform, lineX, lineY);
         length -= segment;
         // Transforms 5 and 6 are the horizontal cases and advance x; the others advance y.
         if (5 != transform && 6 != transform) {
            lineY += part;
         } else {
            lineX += part;
         }
      }

      this.arrowHead.drawFlipped(graphics, headX, headY, transform);
   }

   public final void onStart() {
      this.rebuildLabels();
      // findExisting only refreshes a detail screen 178 that is already open; it creates none.
      SkillDetailScreen detailScreen = (SkillDetailScreen)UiManager.getInstance().findExisting(178);
      if (null != detailScreen && -1 != this.getFocusedId()) {
         ItemDef skill = findSkillByIndex(this.getFocusedId() % 179000);
         if (skill != null) {
            detailScreen.showSkill(skill, this.getDepth());
         }
      }

      this.touchTimer.restart(200);
   }

   private void rebuildLabels() {
      for(int i = 0; i < GameData.skills.items.size(); ++i) {
         ItemDef skill = GameData.skills.getSkillAt(i);
         HudText icon = AttrParser.decodeDate(skill.getAttribute(ItemDef.ICON));
         if (0 == skill.getAttribute(ItemDef.LEVEL)) {
            // Unlearned skills (level 0) get an outlined icon.
            icon.outlined = true;
         }

         int slot;
         if ((slot = skill.getAttribute(ItemDef.SLOT) - 1) >= 0 && slot < this.nodes.length) {
            ActionButton node = this.nodes[slot];
            node.background = this.linePaint;
            node.setIcon(icon, (byte)0);
            node.setEnabled(true);
            NumberLabel label;
            // A skill that is neither available nor at max level gets a levelLabels entry; an
            // available or maxed skill gets a maxedLabels entry, and the other entry is cleared.
            // The two entries use different colour values.
            if (skill.getAttribute(ItemDef.AVAILABLE) != 1 && skill.getAttribute(ItemDef.LEVEL) != skill.getAttribute(ItemDef.MAX_LEVEL)) {
               label = this.levelLabels[i] = new NumberLabel(26, 8, 6560507);
               this.maxedLabels[i] = null;
            } else {
               label = this.maxedLabels[i] = new NumberLabel(26, 8, 5560507);
               this.levelLabels[i] = null;
            }

            // The label is placed at the node's right edge, 7 pixels above its bottom.
            label.setPosition(((Widget)node).x + ((Widget)node).width, node.getBottom() - 7);
            this.labelBuffer.setLength(0);
            this.labelBuffer.append(skill.getAttribute(ItemDef.LEVEL));
            this.labelBuffer.append('/');
            this.labelBuffer.append(skill.getAttribute(ItemDef.MAX_LEVEL));
            // For example, level 2 of max 5 shows "2/5".
            label.setDisplayText(this.labelBuffer.toString());
         }
      }

   }

   public final void resetLabels() {
      this.maxedLabels = null;
      this.levelLabels = null;
      // New arrays sized to the current skill count, so no label stays from an earlier skill list.
      this.maxedLabels = new NumberLabel[GameData.skills.items.size()];
      this.levelLabels = new NumberLabel[GameData.skills.items.size()];
      this.rebuildLabels();
   }

   public final void setDepth(int depth) {
      super.setDepth(depth);
      // Depth 1 places the screen at the origin and makes it fill the screen.
      if (depth == 1) {
         ((Widget)this).x = 0;
         ((Widget)this).y = 0;
         this.setSize(DialogManager.screenWidth, DialogManager.screenHeight);
      }

   }

   /**
    * Takes a 1-based slot and returns the first skill in list order whose SLOT equals it, or null.
    */
   private static ItemDef findSkillByIndex(int slot) {
      for(int i = 0; i < GameData.skills.items.size(); ++i) {
         ItemDef skill = GameData.skills.getSkillAt(i);
         if (slot == skill.getAttribute(ItemDef.SLOT)) {
            return skill;
         }
      }

      return null;
   }

   private ActionButton nodeForSkill(int skillId) {
      ItemDef skill;
      // Prerequisite attributes hold skill ids; the id is resolved to a skill and then to its node
      // through the skill's slot.
      if ((skill = GameData.skills.findById(skillId)) == null) {
         return null;
      } else {
         int slot;
         if ((slot = skill.getAttribute(ItemDef.SLOT) - 1) >= 0 && slot < this.nodes.length) {
            return this.nodes[slot];
         } else {
            return null;
         }
      }
   }
}
