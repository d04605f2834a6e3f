/*
 * Character creation screen. Three arrow-driven rows pick a group, a sub-choice and an item from
 * the nested code table, and each change runs refresh2, which resolves the code, takes its index
 * (code % 11100) and pushes per-index values from seven byte tables into a preview Hero. While one
 * of the rows has focus, keyCodes[2] and [3] step that row, and paintItems draws a bevel behind
 * the focused row. Confirming checks the name against forbidden markers and sends a type 1080
 * request. A second button asks for name suggestions, and a kind-4 reply fills optionNames, which
 * then follow the sub-choice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends WidgetContainer {
   /**
    * Preview figure; refresh2 rewrites its side, status icon, the seven table values and its
    * appearance on every selection change.
    */
   private Hero player = new Hero(0, (byte)1, 100000, 0, false);
   /**
    * groupIndex, subIndex and itemIndex address levelTable[group][sub][item]; the sub row starts
    * on its second entry.
    */
   private int groupIndex = 0;
   private int subIndex = 1;
   private int itemIndex = 0;
   private int currentCode;
   /**
    * Checked in onBeforeShow to turn the preview one step each time it has expired.
    */
   private Timeout tickTimer = new Timeout(1000);
   private ListItem groupLabel;
   private ListItem subLabel;
   private ListItem codeLabel;
   private TextEditor nameField;
   /**
    * These seven tables are read with the same index (code % 11100) and each holds 24 entries,
    * covering 11100..11123; code 11119 gives index 19, so setFaction gets powerTable[19] = 16.
    */
   private byte[] powerTable = {2, 16, 7, 28, 7, 18, 3, 15, 2, 15, 7, 14, 8, 15, 3, 11, 17, 28, 2, 16, 7, 28, 7, 18};
   private byte[] weightTable = {7, 7, 3, 25, 3, 25, 4, 22, 2, 22, 3, 23, 2, 22, 4, 1, 5, 25, 7, 7, 3, 25, 3, 25};
   private byte[] rangeTable = {16, 14, 17, 41, 2, 9, 4, 13, 17, 7, 17, 9, 5, 13, 4, 9, 6, 41, 16, 14, 17, 41, 2, 9};
   private byte[] delayTable = {3, 0, 10, 49, 4, 6, 8, 10, 9, 4, 10, 0, 5, 10, 8, 0, 6, 49, 3, 0, 10, 49, 4, 6};
   private byte[] coolTable = {3, 6, 4, 16, 7, 5, 0, 4, 9, 7, 4, 1, 9, 4, 9, 6, 1, 16, 3, 6, 4, 16, 7, 5};
   private byte[] heatTable = {4, 21, 1, 46, 1, 9, 7, 1, 27, 1, 1, 5, 4, 1, 7, 22, 8, 46, 4, 21, 1, 46, 1, 9};
   private byte[] massTable = {2, 1, 7, 3, 5, 3, 4, 7, 9, 5, 7, 6, 6, 7, 4, 9, 3, 3, 2, 1, 7, 3, 5, 3};
   /**
    * Indexed by groupIndex and passed to applyAppearance, one entry per group.
    */
   private final int[] slotCodes = {240004, 260004, 250004};
   /**
    * One suggested name per sub-choice of the current group; null until a kind-4 reply arrives and
    * again after onChange.
    */
   private String[] optionNames;
   /**
    * Groups, then sub-choices, then item codes; group 0's second sub-choice holds five codes and
    * every other list holds three, so refresh2 must clamp itemIndex when the sub-choice changes.
    */
   private int[][][] levelTable = {{{11100, 11102, 11104}, {11119, 11123, 11101, 11103, 11105}},
         {{11106, 11108, 11110}, {11107, 11109, 11111}}, {{11112, 11114, 11116}, {11113, 11115, 11117}}};

   protected final void onLoaded() {
      this.setTitle("\u521b\u5efa\u89d2\u8272");
      this.setCaption("OK\u952e/\u5de6\u952e\u9009\u62e9\u89d2\u8272");

      // Each row has a left arrow at 354004 + row*3 and a right arrow one id higher, giving
      // 354004/354005, 354007/354008 and 354010/354011, the same ids onDetach maps to the step
      // methods.
      for(byte row = 0; row < 3; ++row) {
         ListItem leftArrow = (ListItem)this.findItem(354004 + row * 3);
         leftArrow.setIcon(new Sprite(762835, 0), (byte)0);
         leftArrow.addFlags(524288);
         ListItem rightArrow = (ListItem)this.findItem(354005 + row * 3);
         rightArrow.addFlags(524288);
         rightArrow.setIcon(new Sprite(762835, 0), (byte)2);
      }

      this.nameField = (TextEditor)this.findItem(354015);
      this.nameField.constraints[0] = 5;
      this.groupLabel = (ListItem)this.findItem(354006);
      this.groupLabel.setIcon(new Sprite(823225, this.groupIndex), (byte)0);
      this.groupLabel.addFlags(2048);
      this.subLabel = (ListItem)this.findItem(354009);
      this.subLabel.setIcon(new Sprite(753325, this.subIndex), (byte)0);
      this.subLabel.addFlags(2048);
      this.codeLabel = (ListItem)this.findItem(354012);
      this.codeLabel.addFlags(2048);
      ((ListItem)this.findItem(354018)).setEmptyIcon(new Sprite(6053535, 0), (byte)0);
      ((ListItem)this.findItem(354013)).badge = this.player.createSprite();
      // Runs only after the labels are looked up, because it sets codeLabel's icon and the preview
      // from the starting indexes.
      this.refresh2();
      this.setFocusById(354016);
   }

   public final void paintItems(Graphics graphics, int x, int y) {
      // the highlight box always takes its size from the first row's right arrow
      Widget anchor = this.findItem(354005);
      // The box reaches 5 pixels above and below the arrow; rows two and three reuse this height
      // but take their top from items 354002 and 354003.
      int top = anchor.posY - 5;
      int height = anchor.height + 10;
      int right = anchor.getRightEdge();
      if(this.getFocusedId() == 354006) {
         GameUtils.drawBevelPanel(graphics, 5, top, right, height, GameConfig.frame, 16777215, 16777215);
      } else if(this.getFocusedId() == 354009) {
         GameUtils.drawBevelPanel(graphics, 5, this.findItem(354002).posY - 5, right, height, GameConfig.frame, 16777215, 16777215);
      } else if(this.getFocusedId() == 354012) {
         GameUtils.drawBevelPanel(graphics, 5, this.findItem(354003).posY - 5, right, height, GameConfig.frame, 16777215, 16777215);
      }

      // The bevel is drawn first so the row widgets paint on top of it.
      super.paintItems(graphics, x, y);
   }

   protected final void onBeforeShow() {
      if(this.tickTimer.isExpired()) {
         // Cycles through four directions, so direction 3 wraps to 0.
         int phase = (this.player.direction2 + 1) % 4;
         this.player.setDirection(phase);
         this.player.setIdleFrame();
      }
   }

   /**
    * Substring test; on a hit it shows a message naming the marker and returns false, and because
    * callers chain the checks with &&, only the first marker found is reported.
    */
   private static boolean checkNoForbidden(String name, String forbidden) {
      if(name.indexOf(forbidden) != -1) {
         ComponentFactory.getInstance().createTextField("\u540d\u5b57\u4e0d\u80fd\u542b " + forbidden);
         return false;
      } else {
         return true;
      }
   }

   public final void onBack() {
      if(super.parent instanceof HomeScreen) {
         // With a HomeScreen parent, back leaves the game: the login state is cleared, the calling
         // thread waits one second, then logout runs.
         NetManager.loginState = 0;

         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
         }

         NetManager.logout("");
      } else {
         super.onBack();
      }
   }

   protected final void onDetach(Widget widget) {
      switch(widget.ownerId) {
      case 354004:
         this.prevGroup();
         return;
      case 354005:
         this.nextGroup();
         return;
      case 354007:
         this.prevSub();
         return;
      case 354008:
         this.nextSub();
         return;
      case 354010:
         this.prevItem();
         return;
      case 354011:
         this.nextItem();
         return;
      case 354016:
         String name;
         // The name is read from the editor buffer; an empty one skips every check and shows the
         // prompt at the end of this case.
         if((name = this.nameField.getBuffer().toString()).length() > 0) {
            if(checkNoForbidden(name, "[PM]") && checkNoForbidden(name, "[GM]") && checkNoForbidden(name, "|") && checkNoForbidden(name, "*") && checkNoForbidden(name, "#")) {
               RoleSelectScreen roleScreen = (RoleSelectScreen)ComponentFactory.getInstance().getExisting(14);
               if(roleScreen != null) {
                  // The slot byte comes from the role screen. Without that screen, slot 0 is used
                  // and the request goes out only while JUST_REGISTERED is set.
                  byte slot = roleScreen.findLastVisible();
                  // Payload: short 2, the name, the code index (always 0..23, so it fits a byte),
                  // the role screen's slot, 0, 2, short 1309 and the default flag.
                  PacketList.sendItems8(1080, new ShortValue((short)2), new StringValue(name), new ByteValue((byte)(this.currentCode % 11100)), new ByteValue(slot), new ByteValue((byte)0), new ByteValue((byte)2), new ShortValue((short)1309), new ShortValue(GameConfig.defaultFlag));
                  MainCanvas.startConnectWait(false, true);
                  break;
               }

               if(NetManager.hasFlag(NetManager.JUST_REGISTERED)) {
                  PacketList.sendItems8(1080, new ShortValue((short)2), new StringValue(name), new ByteValue((byte)(this.currentCode % 11100)), new ByteValue((byte)0), new ByteValue((byte)0), new ByteValue((byte)2), new ShortValue((short)1309), new ShortValue(GameConfig.defaultFlag));
                  MainCanvas.startConnectWait(false, true);
                  NetManager.clearFlag(NetManager.JUST_REGISTERED);
               }

               return;
            }

            return;
         }

         ComponentFactory.getInstance().createTextField("\u8bf7\u8f93\u5165\u6635\u79f0\uff1a");
         return;
      case 354018:
         // Asks for name suggestions; the reply comes back through handleEvent as kind 4.
         PacketList.sendShort(1080, (short)4);
         MainCanvas.startConnectWait(true, false);
         break;
      default:
         break;
      }
   }

   protected final void onChange() {
      this.optionNames = null;
   }

   /**
    * Only the three selector rows take keys: keyCodes[2] steps the focused row back, keyCodes[3]
    * steps it forward, and true stops the key from being handled further; any other focus or key
    * returns false.
    */
   protected final boolean isKeyConsumed(int keyCode) {
      int focusedId;
      if((focusedId = this.getFocusedId()) == 354006 || focusedId == 354009 || focusedId == 354012) {
         if(Config.keyCodes[2] == keyCode) {
            if(focusedId == 354006) {
               this.prevGroup();
            } else if(focusedId == 354009) {
               this.prevSub();
            } else if(focusedId == 354012) {
               this.prevItem();
            }

            return true;
         }

         if(Config.keyCodes[3] == keyCode) {
            if(focusedId == 354006) {
               this.nextGroup();
            } else if(focusedId == 354009) {
               this.nextSub();
            } else if(focusedId == 354012) {
               this.nextItem();
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Stepping back from 0 wraps to the last group (0 becomes 2); the modulo leaves in-range values
    * unchanged, and the item resets to the first code of the new group.
    */
   private void prevGroup() {
      int length = this.levelTable.length;
      if(--this.groupIndex < 0) {
         this.groupIndex = length - 1;
      }

      this.groupIndex %= length;
      this.itemIndex = 0;
      this.groupLabel.setIcon(new Sprite(823225, this.groupIndex), (byte)0);
      this.refresh2();
   }

   private void prevSub() {
      int length = this.levelTable[this.groupIndex].length;
      if(--this.subIndex < 0) {
         this.subIndex = length - 1;
      }

      this.subIndex %= length;
      this.subLabel.setIcon(new Sprite(753325, this.subIndex), (byte)0);
      this.refresh2();
   }

   private void prevItem() {
      // For group 0's second sub-choice the length is 5, so stepping back from item 0 lands on
      // item 4.
      int length = this.levelTable[this.groupIndex][this.subIndex].length;
      if(--this.itemIndex < 0) {
         this.itemIndex = length - 1;
      }

      this.itemIndex %= length;
      this.refresh2();
   }

   private void nextGroup() {
      int length = this.levelTable.length;
      // Forward wrap: from the last group (2) back to 0, with the item reset as in prevGroup.
      if(++this.groupIndex >= length) {
         this.groupIndex = 0;
      }

      this.itemIndex = 0;
      this.groupLabel.setIcon(new Sprite(823225, this.groupIndex), (byte)0);
      this.refresh2();
   }

   private void nextSub() {
      int length = this.levelTable[this.groupIndex].length;
      if(++this.subIndex >= length) {
         this.subIndex = 0;
      }

      this.subLabel.setIcon(new Sprite(753325, this.subIndex), (byte)0);
      this.refresh2();
   }

   private void nextItem() {
      int length = this.levelTable[this.groupIndex][this.subIndex].length;
      if(++this.itemIndex >= length) {
         this.itemIndex = 0;
      }

      this.refresh2();
   }

   /**
    * Clamps itemIndex to the current list, then applies the code. Example: on group 0, sub 1, item
    * 4, stepping to sub 0 (three codes) clamps the item to 2, giving code 11104 and index 4.
    */
   private void refresh2() {
      int length;
      if((length = this.levelTable[this.groupIndex][this.subIndex].length) <= this.itemIndex) {
         this.itemIndex = length - 1;
      }

      this.currentCode = this.levelTable[this.groupIndex][this.subIndex][this.itemIndex];
      int typeIndex = this.currentCode % 11100;
      // Since every code lies between 11100 and 11123, typeIndex + 11100 is the current code
      // itself.
      this.codeLabel.setIcon(new Sprite(typeIndex + 11100), (byte)0);
      this.player.setSide(typeIndex);
      this.player.setStatusIcon(typeIndex);
      this.player.setFaction(this.powerTable[typeIndex]);
      this.player.setStance(this.weightTable[typeIndex]);
      this.player.setWeapon(this.rangeTable[typeIndex]);
      this.player.setArmor(this.delayTable[typeIndex]);
      this.player.setHelm(this.coolTable[typeIndex]);
      this.player.setBoots(this.heatTable[typeIndex]);
      this.player.setRing(this.massTable[typeIndex]);
      // Both the appearance and the rank text are skipped for a group with no rankStr entry.
      if(this.groupIndex < GameText.rankStr.length) {
         this.player.applyAppearance(this.slotCodes[this.groupIndex]);
      }

      if(this.groupIndex < GameText.rankStr.length) {
         this.findItem(354017).setText(GameText.rankStr[this.groupIndex]);
      }

      // Once suggestions are loaded, the name field shows the one for the current sub-choice.
      if(this.optionNames != null) {
         this.nameField.setText(this.optionNames[this.subIndex]);
      }

   }

   public final void handleEvent(PacketList packet) {
      // The array is rebuilt for every packet, sized to the current group's sub-choice count,
      // before the kind is checked; only kind 4 fills it, reading one string per sub-choice from
      // item 1 onward.
      int length = this.levelTable[this.groupIndex].length;
      this.optionNames = new String[length];
      switch(packet.getShortAt(0)) {
      case 4:
         int field = 1;

         for(byte option = 0; option < length; ++option) {
            this.optionNames[option] = packet.getStringAt(field++);
         }

         this.nameField.setText(this.optionNames[this.subIndex]);
         break;
      default:
         break;
      }
   }
}
