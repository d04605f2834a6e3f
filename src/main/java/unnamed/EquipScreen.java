/*
 * Shows a hero's equipment slots, profile text, action tab bar and skill grid, for either the
 * local player or another role. Data arrives through setRole, or through handleEvent and
 * readSkills from server packets. Each path stores the role, equipment and skills in fields and
 * then calls onEnter, which rebuilds the description, the slot icons, the layout and the grid. The
 * slot widgets use ids 18101 to 18121, and an equipment's slot number is its widget id minus
 * 18100. Slot menus, list picks and tab actions become outgoing packets through PacketList and
 * PacketDispatcher.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EquipScreen extends WidgetContainer {
   private Selector infoBox;
   private Selector descBox;
   private LinkedPicker tabBar;
   private Hero selectedRole;
   private Vector equipList;
   private Vector skillList;
   private ListItem avatar;
   private TileGrid grid;
   /**
    * Reused by paint to draw each skill cell's count; its value and position are reset for every
    * cell.
    */
   private NumberField cursor = new NumberField(30, 8, 5560710);
   /**
    * Restarted for three seconds whenever onBlur shows a skill's menu.
    */
   private Timeout timer = new Timeout();

   /**
    * Looks up the child widgets by id and caches them. The tab bar and skill grid start disabled:
    * the tab bar is enabled only by handleEvent and the grid only once skills are known, and
    * onEnter uses both flags to choose the layout.
    */
   protected final void onLoaded() {
      this.infoBox = (Selector)this.findItem(18032);
      this.infoBox.addFlags(524298);
      this.infoBox.initTimers(2000);
      this.tabBar = (LinkedPicker)this.findItem(18005);
      this.tabBar.setEnabled(false);
      this.tabBar.addFlags(8388640);
      this.descBox = (Selector)this.findItem(18001);
      this.descBox.initTimers(2000);
      this.attachWidget(7, 18032);
      this.avatar = (ListItem)this.findItem(18009);
      this.grid = (TileGrid)this.findItem(18122);
      this.grid.setEnabled(false);
      this.avatar.setEnabled(false);
      // Starts focus on the first equipment slot, id 18101, which is slot 1.
      this.setFocusById(18101);
   }

   /**
    * equips must be non-null, because refreshSlots calls size on it during onEnter.
    */
   public final void setRole(Hero role, Vector equips) {
      this.selectedRole = role;
      this.equipList = equips;
      this.onEnter();
   }

   /**
    * Compares by reference, so only the exact Player instance counts as the local role.
    */
   private boolean isSelfRole() {
      return this.selectedRole == Player.getInstance();
   }

   // Lists the usable inventory equipment that fits the focused slot.
   private void processKey(int preselectId) {
      Vector inventory = UnitRegistry.getInventory();
      Vector candidates = new Vector(2);
      int size = inventory.size();
      int part = this.getFocusedId() % 100;

      for(int i = 0; i < size; ++i) {
         ItemData item;
         // The cast to Equipment happens only after isSellable, so every item passing that test is
         // assumed to be an Equipment.
         if ((item = (ItemData)inventory.elementAt(i)).isSellable()) {
            Equipment equip = (Equipment)item;
            if (ItemData.getCategory(equip.code) == part && equip.isEquipped()) {
               candidates.addElement(equip);
            }
         }
      }

      Equipment current = this.currentEquip();
      Equipment worn = null;
      // The equipment in the slot is passed to the list as the worn item only when it is usable;
      // otherwise the list gets null.
      if (current != null && current.isUsable()) {
         worn = current;
      }

      ComponentFactory.getInstance().createListViewFull(this, candidates, (byte)0, (String[])null, preselectId, worn, 1, false);
   }

   protected final void onItemSelect(Widget widget) {
      // Only slot widgets, ids 18101 to 18121, open a menu. Selecting the grid or the tab bar does
      // nothing here.
      if (widget.ownerId > 18100 && widget.ownerId <= 18121) {
         Equipment equip = this.currentEquip();
         // For the local role, a filled slot gets a menu with the optional flag 64 and flag 32
         // entries around the three fixed ones, and an empty slot goes straight to the replacement
         // list. For another role, only the single view option is offered, and only when the slot
         // is filled.
         if (this.isSelfRole()) {
            if (equip != null) {
               Vector options = new Vector();
               if (equip.hasFlag(64)) {
                  options.addElement("传送");
               }

               options.addElement("查看");
               options.addElement("更换");
               options.addElement("卸下");
               if (equip.hasFlag(32)) {
                  options.addElement("解封");
               }

               ComponentFactory.getInstance().showMessageList(options, this);
               return;
            }

            this.processKey(0);
            return;
         }

         if (equip != null) {
            String[] options = new String[]{"查看"};
            ComponentFactory.getInstance().showMessage(options, this);
         }
      }

   }

   public final void onDetach(Widget widget) {
      switch(widget.ownerId) {
      case 18005:
         // Each tab index sends a request or opens a panel for the selected role. Indexes outside
         // 0 to 7 do nothing.
         switch(this.tabBar.getCursor()) {
         case 0:
            PacketList.sendByteInt(1127, (byte)12, this.selectedRole.getId());
            ComponentFactory.getInstance();
            ComponentFactory.createPetPanel(0);
            return;
         case 1:
            ComponentFactory.getInstance();
            ComponentFactory.showOptions(UnitRegistry.getInventory(), this.selectedRole.getName(), this);
            return;
         case 2:
            ResetHelper.requestJoin(this.selectedRole.getId());
            return;
         case 3:
            NetManager.addFriend(this.selectedRole.getId(), this.selectedRole.getName());
            return;
         case 4:
            // Adds the name to GameState's chat list only when it is not already there, and shows
            // an error text otherwise.
            if (GameState.containsChat(this.selectedRole.getName())) {
               ComponentFactory.getInstance().createTextField("添加失败！对方已在黑名单中，黑名单数量不超过二十个");
               return;
            }

            GameState.addChat(this.selectedRole.getName());
            return;
         case 5:
            ChatPage chat;
            (chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21)).openWith((byte)1, this.selectedRole.getName());
            return;
         case 6:
            // Sizes the shared power window to the full screen. Its power and damage labels sit 30
            // pixels down, and the detail label starts 4 pixels below the power label and leaves a
            // 35-pixel margin plus 5 at the bottom.
            PowerInfoWindow window = (PowerInfoWindow)ComponentFactory.getInstance().getOrCreate(358);
            window.target = this.selectedRole;
            window.posX = (short)0;
            window.posY = (short)0;
            window.setSize(MainCanvas.screenWidth, MainCanvas.screenHeight);
            window.powerLabel.posY = (short)30;
            window.damageLabel.width = window.damageLabel.width - 35;
            window.damageLabel.posY = (short)30;
            window.detailLabel.posY = (short)(window.powerLabel.getBottomEdge() + 4);
            window.detailLabel.setSize(window.detailLabel.width - 35, MainCanvas.screenHeight - window.detailLabel.posY - 35 - 5);
            window.initHelpButton();
            PacketList.sendByteInt(1039, (byte)2, this.selectedRole.getId());
            return;
         case 7:
            PacketList.sendByteInt(1087, (byte)1, this.selectedRole.getId());
            return;
         default:
            return;
         }
      // Activating the info box re-shows the focused slot's equipment there, which may be null
      // when the slot is empty.
      case 18032:
         Equipment equip = this.currentEquip();
         ItemDetail.showItem(this.infoBox, equip);
      default:
      }
   }

   public final void onBlur(Widget widget) {
      // Every focus change rebuilds the slot caption and clears the menu. A skill menu is shown
      // again only when the grid is focused on an existing row.
      this.refreshTitle();
      this.showMenu((String[])null);
      if (widget.ownerId == 18122 && this.grid.cursor() < this.skillList.size()) {
         Value[] slots;
         // A row's second value gates the menu at zero or above. Its third value is split on
         // underscores into the menu entries.
         if ((slots = (Value[])this.skillList.elementAt(this.grid.cursor()))[1].getValue() >= 0) {
            this.timer.restart(3000);
            this.showMenu(GameUtils.split(slots[2].toString(), "_"));
         }
      }

   }

   // Each equipment entry occupies six packet fields after the count.
   private int readEquipList(PacketList packet, int offset) {
      int count = packet.getIntAt(offset);
      int start = offset + 1;
      this.equipList = new Vector();
      if (count > 0) {
         for(int i = 0; i < count; ++i) {
            int base = start + i * 6;
            Equipment equip;
            (equip = new Equipment(packet.getIntAt(base + 4), packet.getIntAt(base))).slotIndex = packet.getByteAt(base + 1);
            equip.title = packet.getStringAt(base + 2);
            equip.requiredLevel = (byte)packet.getIntAt(base + 3);
            equip.iconId = packet.getShortAt(base + 5);
            this.equipList.addElement(equip);
         }
      }

      return start + count * 6;
   }

   /**
    * Field 2 holds the row count and rows start at field 3, each with an equal share of the
    * remaining fields. With 15 fields and 4 rows, rowSize is 3 and the rows start at 3, 6, 9 and
    * 12. New rows are appended to any rows already in skillList, and a count of zero or less adds
    * none.
    */
   public final void readSkills(PacketList packet) {
      if (this.skillList == null) {
         this.skillList = new Vector();
      }

      this.grid.setEnabled(true);
      byte count = packet.getByteAt(2);
      int rowSize = 0;
      if (count > 0) {
         rowSize = (packet.items.size() - 3) / count;
      }

      for(int i = 0; i < count; ++i) {
         Value[] slots = GameUtils.sliceValues(rowSize, 3 + i * rowSize, packet);
         this.skillList.addElement(slots);
      }

      this.onEnter();
   }

   public final void handleEvent(PacketList packet) {
      // Field 0 selects the layout. In type 1 the role already exists on the map, and in types 2
      // and 3 the role is built from fields 1 to 19. Every type, including unknown ones, then runs
      // the shared tail that enables the tab bar and re-renders.
      switch(packet.getByteAt(0)) {
      case 1:
         this.selectedRole = IsoMap.getInstance().getObjectById(packet.getIntAt(1));
         // If the map has no object with that id, the screen closes and the render step is
         // skipped.
         if (this.selectedRole == null) {
            this.notifyClosed();
            return;
         }

         this.selectedRole.setAttribute((byte)54, packet.getValueAt(2));
         this.selectedRole.setAttribute((byte)75, packet.getValueAt(3));
         // The two fields after the equipment list depend on its length, so they are read from the
         // index readEquipList returns.
         int index = this.readEquipList(packet, 4);
         this.selectedRole.setAttribute((byte)79, packet.getValueAt(index++));
         this.selectedRole.setAttribute((byte)84, packet.getValueAt(index));
         break;
      case 2:
      case 3:
         int level = packet.getIntAt(2);
         int color = Hero.modeFromId(packet.getIntAt(17));
         this.selectedRole = new Hero(packet.getIntAt(1), (byte)0, color, level, false);
         this.selectedRole.setAttribute((byte)1, packet.getValueAt(1));
         this.selectedRole.setAttribute((byte)6, level);
         this.selectedRole.setAttribute((byte)7, packet.getValueAt(3));
         this.selectedRole.setAttribute((byte)3, packet.getValueAt(4));
         this.selectedRole.setAttribute((byte)2, packet.getValueAt(5));
         this.selectedRole.setAttribute((byte)10, packet.getValueAt(6));
         this.selectedRole.setAttribute((byte)11, packet.getValueAt(7));
         this.selectedRole.setAttribute((byte)12, packet.getValueAt(8));
         this.selectedRole.setAttribute((byte)14, packet.getValueAt(9));
         this.selectedRole.setAttribute((byte)15, packet.getValueAt(10));
         this.selectedRole.setAttribute((byte)16, packet.getValueAt(11));
         this.selectedRole.setAttribute((byte)17, packet.getValueAt(12));
         this.selectedRole.setAttribute((byte)18, packet.getValueAt(13));
         this.selectedRole.setAttribute((byte)19, packet.getValueAt(14));
         this.selectedRole.setAttribute((byte)20, packet.getValueAt(15));
         this.selectedRole.setAttribute((byte)21, packet.getValueAt(16));
         this.selectedRole.setAttribute((byte)22, packet.getValueAt(17));
         this.selectedRole.setAttribute((byte)54, packet.getValueAt(18));
         this.selectedRole.setAttribute((byte)75, packet.getValueAt(19));
         // The mode is applied from attribute 22, which was just set from field 17. The same field
         // also supplied the color passed to the constructor.
         this.selectedRole.setMode(this.selectedRole.getAttribute((byte)22));
         this.selectedRole.syncAttributes();
         int next = this.readEquipList(packet, 20);
         this.selectedRole.setAttribute((byte)79, packet.getValueAt(next++));
         this.selectedRole.setAttribute((byte)84, packet.getValueAt(next));
         break;
      default:
         break;
      }

      // Gives the info box room for two text lines, each of line height plus 3 pixels.
      this.infoBox.setHeight(2 * (Config.lineHeight + 3));
      this.tabBar.setEnabled(true);
      this.infoBox.setFocusable(false);
      this.onEnter();
   }

   /**
    * Needs selectedRole and equipList to be set. The local role gets seven raw attribute integers,
    * and any other role gets formatted profile lines, where the guild, the attribute-24 line and
    * the master line are optional.
    */
   public final void onEnter() {
      StringBuffer buffer = new StringBuffer();
      this.setText(this.selectedRole.getName());
      buffer.setLength(0);
      this.avatar.badge = this.selectedRole.createSprite();
      this.descBox.reset();
      Hero role = this.selectedRole;
      if (this.isSelfRole()) {
         this.descBox.addInt(role.getAttribute((byte)41));
         this.descBox.addInt(role.getAttribute((byte)43));
         this.descBox.addInt(role.getAttribute((byte)44));
         this.descBox.addInt(role.getAttribute((byte)45));
         this.descBox.addInt(role.getAttribute((byte)46));
         this.descBox.addInt(role.getAttribute((byte)47));
         this.descBox.addInt(role.getAttribute((byte)48));
      } else {
         buffer.append('*').append('9');
         buffer.append("斗法：");
         int rank;
         // A rank attribute of zero takes the unranked text. Any other value is written as a
         // position, so 3 becomes the third-place text.
         if ((rank = role.getAttribute((byte)84)) == 0) {
            buffer.append("未上榜");
         } else {
            buffer.append("第");
            buffer.append((new StringBuffer()).append(rank).append("名").toString());
         }

         this.descBox.appendLine(buffer.toString());
         buffer.setLength(0);
         buffer.append("*9等级：");
         buffer.append(role.getLevel());
         this.descBox.appendLine(buffer.toString());
         buffer.setLength(0);
         buffer.append("*9配偶：");
         buffer.append(role.getAttributeText((byte)54));
         this.descBox.appendLine(buffer.toString());
         buffer.setLength(0);
         buffer.append("*9门派：");
         buffer.append(role.getKindName());
         this.descBox.appendLine(buffer.toString());
         buffer.setLength(0);
         String guild;
         if ((guild = role.getGroup()).length() > 0) {
            buffer.append("*9帮派：");
            buffer.append(guild);
            this.descBox.appendLine(buffer.toString());
            buffer.setLength(0);
         }

         if (role.getAttribute((byte)24) > 0) {
            buffer.append('*').append('9');
            buffer.append("福缘");
            buffer.append('：');
            // The reference tag is built from attribute 24 minus one, so an attribute of 1 refers
            // to entry 0.
            buffer.append(TextFormat.buildRefTag(5751112, role.getAttribute((byte)24) - 1));
            this.descBox.appendLine(buffer.toString());
            buffer.setLength(0);
         }

         buffer.append("*9人气：");
         buffer.append(role.getMood());
         this.descBox.appendLine(buffer.toString());
         buffer.setLength(0);
         String master;
         // The master line is skipped when the text is empty or equals the fixed placeholder
         // string.
         if ((master = role.getAttributeText((byte)79)).length() > 0 && !master.equals("无")) {
            buffer.append("*9师傅：");
            buffer.append(master);
            this.descBox.appendLine(buffer.toString());
            buffer.setLength(0);
         }
      }

      this.refreshSlots();
      // Positioning happens only after handleEvent has enabled the tab bar. The info box goes
      // below the lower of the description and the slot 18121 widget. The gap is 65 pixels when
      // the skill grid is shown and 3 otherwise, and the tab bar is placed directly under the info
      // box.
      if (this.tabBar.isEnabled()) {
         this.descBox.updateLayout();
         int bottom = Math.max(this.descBox.getBottomEdge(), this.findItem(18121).getBottomEdge());
         if (this.grid.isEnabled()) {
            this.infoBox.posY = (short)(bottom + 65);
            this.tabBar.posY = (short)this.infoBox.getBottomEdge();
         } else {
            this.infoBox.posY = (short)(bottom + 3);
            this.tabBar.posY = (short)this.infoBox.getBottomEdge();
         }
      }

      this.grid.clearAll();
      this.layoutSkills();
   }

   /**
    * Called with the item picked from the replacement list. For the local role it returns true
    * only when the level check passes and the equip request is sent. For another role it sends a
    * request that includes the role id and returns false.
    */
   public final boolean acceptOption(ItemData equip) {
      if (this.isSelfRole()) {
         if (equip.requiredLevel > this.selectedRole.getLevel()) {
            ComponentFactory.getInstance().createTextField("等级不足，无法装备。");
            return false;
         } else {
            PacketList.sendShortInt(1009, (short)5, equip.serial);
            return true;
         }
      } else {
         PacketList.sendShortTwoInts(1009, (short)81, equip.serial, this.selectedRole.getId());
         return false;
      }
   }

   /**
    * Handles the option strings built in onItemSelect. The remove and unseal options act only on a
    * filled slot. Every option, recognized or not, returns true.
    */
   public final boolean acceptInput(String option) {
      Equipment equip;
      if (option.equals("查看")) {
         if ((equip = this.currentEquip()) != null) {
            if (this.isSelfRole()) {
               PacketDispatcher.requestPartyInfo(equip.serial);
            } else {
               PacketDispatcher.requestItemInfo(equip.serial, this.selectedRole.getId());
            }
         }
      } else if (option.equals("卸下")) {
         if ((equip = this.currentEquip()) != null) {
            PacketList.sendShortInt(1009, (short)6, equip.serial);
         }
      } else if (option.equals("更换")) {
         this.processKey(0);
      } else if (option.equals("解封")) {
         if ((equip = this.currentEquip()) != null) {
            PacketList.sendShortInt(1009, (short)76, equip.serial);
         }
      } else if (option.equals("传送")) {
         PacketList.sendShort(1009, (short)65);
      }

      return true;
   }

   /**
    * Returns the first equipment whose slotIndex matches, or null when none matches or equipList
    * is unset.
    */
   private Equipment findEquipBySlot(int slot) {
      if (this.equipList != null) {
         int size = this.equipList.size();

         for(int i = 0; i < size; ++i) {
            Equipment equip;
            if ((equip = (Equipment)this.equipList.elementAt(i)).slotIndex == slot) {
               return equip;
            }
         }
      }

      return null;
   }

   /**
    * Every slot is first reset to its placeholder icon, and the equipment is placed afterwards so
    * it overwrites the placeholders. Slots 1 to 11 use icon indexes 0 to 10, slots 16 and 17 use 2
    * and 14, and slots 20 and 21 use 11 and 12.
    */
   private void refreshSlots() {
      for(int i = 0; i < 11; ++i) {
         ListItem item = (ListItem)this.findItem(i + 18101);
         item.clear();
         Sprite icon = new Sprite(5802424, i);
         item.setIcon(icon, (byte)0);
      }

      ListItem item = (ListItem)this.findItem(18116);
      item.clear();
      Sprite icon = new Sprite(5802424, 2);
      item.setIcon(icon, (byte)0);
      item = (ListItem)this.findItem(18117);
      item.clear();
      icon = new Sprite(5802424, 14);
      item.setIcon(icon, (byte)0);
      // Slots 20 and 21 are enabled and drawn only when isCamp is true; otherwise they are cleared
      // and disabled.
      if (this.selectedRole.isCamp()) {
         this.findItem(18120).setEnabled(true);
         this.findItem(18121).setEnabled(true);

         for(int i = 0; i < 2; ++i) {
            item = (ListItem)this.findItem(i + 18120);
            item.clear();
            icon = new Sprite(5802424, i + 11);
            item.setIcon(icon, (byte)0);
         }
      } else {
         ((ListItem)this.findItem(18120)).clear();
         ((ListItem)this.findItem(18121)).clear();
         this.findItem(18120).setEnabled(false);
         this.findItem(18121).setEnabled(false);
      }

      int size = this.equipList.size();

      for(int i = 0; i < size; ++i) {
         Equipment equip;
         // An equipment's widget id is its slotIndex plus 18100, so slotIndex 9 goes to 18109. An
         // entry whose id matches no widget is skipped.
         if ((item = (ListItem)this.findItem((equip = (Equipment)this.equipList.elementAt(i)).slotIndex + 18100)) != null) {
            item.setItem(equip);
         }
      }

      this.refreshTitle();
   }

   private void refreshTitle() {
      this.infoBox.reset();
      this.setCaption("");
      // For a focused slot id, the slot is the id modulo 18100, so 18103 gives slot 3. An empty
      // slot shows a name label: slots 1 to 11 index the names array at slot minus one, so slot 3
      // uses entry 2. Slots 16, 17, 20 and 21 have their own labels, and slots 12 to 15, 18 and 19
      // show nothing.
      if (this.focused != null && this.focused.ownerId > 18100 && this.focused.ownerId <= 18121) {
         int slot = this.focused.ownerId % 18100;
         Equipment equip;
         if ((equip = this.findEquipBySlot(slot)) == null) {
            String label = null;
            String[] slotNames = new String[]{"头盔", "肩甲", "铠甲", "腰带", "腿甲", "项链", "披风", "护腕", "鞋子", "武器", "戒指"};
            if (this.focused.ownerId <= 18111) {
               label = slotNames[slot - 1];
            } else if (18116 == this.focused.ownerId) {
               label = "外套";
            } else if (18117 == this.focused.ownerId) {
               label = "坐骑";
            } else if (18120 == this.focused.ownerId) {
               label = "红符";
            } else if (18121 == this.focused.ownerId) {
               label = "黄符";
            }

            if (label != null) {
               this.infoBox.appendLine(label);
            }

         } else {
            // The local role gets the full item detail. Another role gets only the display name
            // plus a level-requirement line when one is returned for the local player's level.
            if (this.isSelfRole()) {
               ItemDetail.showItem(this.infoBox, equip, this);
            } else {
               this.infoBox.appendLine(equip.getDisplayName());
               String effect;
               if ((effect = equip.getLevelRequirement(Player.getInstance().getLevel())) != null) {
                  this.infoBox.appendLine(effect);
               }

            }
         }
      }
   }

   /**
    * Returns null when the focus is outside the slot range, and the slot's equipment otherwise.
    */
   private Equipment currentEquip() {
      return this.focused.ownerId > 18100 && this.focused.ownerId <= 18121 ? this.findEquipBySlot(this.focused.ownerId % 18100) : null;
   }

   /**
    * Moves focus to the slot matching the item's category, so processKey reads that part, then
    * opens the list with the item's serial preselected.
    */
   public final void equipItem(ItemData equip) {
      this.setFocusById(ItemData.getCategory(equip.code) + 18100);
      this.processKey(equip.serial);
   }

   /**
    * The avatar is drawn over the container's children. Each skill cell's count is then drawn over
    * the grid.
    */
   public final void paint(Graphics graphics, int x, int y) {
      super.paint(graphics, x, y);
      this.avatar.paint(graphics, x, y);
      if (this.skillList != null) {
         for(int i = 0; i < this.skillList.size(); ++i) {
            Value[] slots = (Value[])this.skillList.elementAt(i);
            // the count is drawn at the bottom right corner of the cell
            int left = this.grid.cellX(i, false) + this.grid.columnWidth(i) - this.cursor.getTextWidth();
            // Every cell uses the height of row 0.
            int top = this.grid.cellY(i, false) + this.grid.rowHeight(0) - this.cursor.getTextHeight();
            this.cursor.setValue(slots[1].getValue());
            this.cursor.setPosition(left, top);
            this.cursor.paint(graphics, -1, -1);
         }

      }
   }

   /**
    * Rebuilds the grid from skillList. A second value above zero picks the first icon set and any
    * other value the second, and the first value is the icon index.
    */
   private void layoutSkills() {
      if (this.skillList != null) {
         this.grid.setEnabled(true);
         this.grid.clearAll();
         this.grid.addFlags(256);

         for(int i = 0; i < this.skillList.size(); ++i) {
            Value[] slots = (Value[])this.skillList.elementAt(i);
            ListItem item = new ListItem("", 0, 0);
            int iconSet;
            if (slots[1].getValue() > 0) {
               iconSet = 3711616;
            } else {
               iconSet = 3721616;
            }

            Sprite icon = new Sprite(iconSet, slots[0].getValue());
            item.setIcon(icon, (byte)0);
            this.grid.setItem(item, i);
         }

      }
   }
}
