/*
 * Runs a pet panel with three modes chosen by depth: fusing a sub pet into a main pet (0),
 * refining one pet (1) and refining a main and sub pet together (2). Player actions arrive through
 * onBlur, keyed by the activated widget's ownerId, which opens pickers, option menus or
 * confirmation nodes. Picks come back through acceptSelection, acceptOption and acceptInput, and a
 * confirmed choice comes back through onIndexChanged, which sends the request with PacketList. The
 * mainPet, subPet, pendingItem and previewing fields are the shared state; onEnter rebuilds the
 * info box from them and runs again after changes. Preview results arrive in handleEvent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PetFusionPanel extends WidgetContainer {
   /**
    * Copy of the pet placed in the main slot, made with copy() in acceptSelection; null while the
    * slot is empty. The action checks in onBlur and the sends in onIndexChanged read its id.
    */
   public Banner mainPet;
   /**
    * Copy of the pet in the sub slot. It is cleared together with mainPet when the main pet is
    * removed, because its species was checked against the main pet.
    */
   public Banner subPet;
   /**
    * Bag item placed in the item slot by acceptOption; its serial is sent with a fusion, and 0 is
    * sent when this is null.
    */
   private ItemData pendingItem;
   private ListItem mainSlot;
   private ListItem subSlot;
   private ListItem itemSlot;
   private Selector mainInfoText;
   private Selector fusionInfoBox;
   private Selector previewBox;
   private ListItem actionButton;
   /**
    * True while the preview box shows ranges from the server; paint and onEnter then skip the
    * focused pet's own stats. Widget 105018 toggles it, and every pick or removal of a pet resets
    * it.
    */
   private boolean previewing = false;
   // species id of rare pets: they cannot be refined and may be used as sub pet of any species
   private int catalystSpeciesId = 99900;
   /**
    * Minimum main-pet level per tier from getQualityTier, shown in onEnter. Both tables have 11
    * entries, covering tiers 0 through 10; a tier of 4 reads 20 here and 10 in the sub table.
    */
   private short[] mainLevelRequirements = new short[]{10, 10, 10, 10, 20, 30, 40, 50, 60, 70, 70};
   private short[] subLevelRequirements = new short[]{10, 10, 10, 10, 10, 10, 20, 30, 30, 30, 30};

    /**
     * Looks up the slot widgets by id once after loading, and every other method relies on these
     * fields being set. mainInfoText is placed 2 pixels under fusionInfoBox so the six aptitude
     * labels sit below the info lines, and it starts hidden until fillStatsText enables it.
     */
    protected final void onLoaded() {
      this.mainSlot = (ListItem)this.findItem(105003);
      this.itemSlot = (ListItem)this.findItem(105016);
      this.itemSlot.centerIcon = new Sprite(250000);
      this.subSlot = (ListItem)this.findItem(105004);
      this.mainSlot.addFlags(2);
      this.subSlot.addFlags(2);
      this.fusionInfoBox = (Selector)this.findItem(105013);
      this.fusionInfoBox.addFlags(2);
      this.mainInfoText = (Selector)this.findItem(105015);
      this.mainInfoText.posY = (short)(this.fusionInfoBox.getBottomEdge() + 2);
      this.mainInfoText.setEnabled(false);
      this.previewBox = (Selector)this.findItem(105014);
      this.previewBox.initTimers(2000);
      this.actionButton = (ListItem)this.findItem(105008);
      this.initHelpButton();
   }

    /**
     * Shows the help text for the current mode; depth 2 matches no case, so it shows nothing.
     */
    public final void onHelp() {
      switch(this.getDepth()) {
      case 0:
         ComponentFactory.getInstance().showChat("*9【宠物资质合成】_*0找长安的沐灵风进行*5宠物资质合成*0，以提高主宠的资质。_*0用于资质合成的副宠需符合一定条件。_*0每次合成，主宠会有随机1-3项资质成长，资质种类为副宠资质最高的1-3项。_*0合成时，如放入宠物精华，则有可能突破主宠的资质上限，品质越高，效果越明显。_*0未顿悟状态的主宠无法进行合成。_*0每次合成后，宠物属性显示“合成”次数+1。");
         return;
      case 1:
         ComponentFactory.getInstance().showChat("*9【宠物精华炼化】_*0找长安的沐灵风进行*5宠物精华炼化*0以获得宠物精华。_*0不同资质的的宠物，炼化所获得的宠物精华也不同，资质越高，精华品质越高。_*0炼化有一定几率失败，无论成功与否，用于炼化的宠物都会消失。");
      default:
      }
   }

    /**
     * Rearranges the widgets for a mode. Depth 1 keeps only the main slot and the action button,
     * centring both horizontally and moving the button 10 pixels below the slot; depth 2 hides
     * only the item slot. Ends with onEnter so the info box matches the new layout.
     */
    public final void setLevel(int depth) {
      super.setLevel(depth);
      PetFusionPanel panel = this;
      switch(this.getDepth()) {
      case 0:
         panel.setTitle("宠物合成");
         panel.findItem(105012).addFlags(2);
         panel.findItem(105018).setEnabled(true);
         panel.actionButton.setText("合成");
         break;
      case 1:
    	  panel.setTitle("宠物精华");
    	  ListItem buttonMain = (ListItem)panel.findItem(105001);
    	  buttonMain.setText("宠物");
    	  buttonMain.posX = (short) ((MainCanvas.screenWidth - buttonMain.width) / 2);
    	  
    	  // This local holds mainSlot, not the action button; the button itself is placed below.
    	  ListItem actionButton = panel.mainSlot;
    	  actionButton.posX = (short) ((MainCanvas.screenWidth - actionButton.width) / 2);
    	  panel.findItem(105002).setEnabled(false);
    	  panel.findItem(105017).setEnabled(false);
    	  panel.itemSlot.setEnabled(false);
    	  panel.subSlot.setEnabled(false);
    	  panel.findItem(105012).setEnabled(false);
    	  panel.fusionInfoBox.setEnabled(false);
    	  panel.actionButton.posX = (short)((MainCanvas.screenWidth - panel.actionButton.width) / 2);
    	  panel.actionButton.posY = (short)(panel.mainSlot.getBottomEdge() + 10);
    	  panel.actionButton.setText("炼化");
    	  break;
      case 2:
         panel.setTitle("宠物炼化");
         panel.findItem(105012).addFlags(2);
         panel.actionButton.setText("炼化");
         panel.itemSlot.setEnabled(false);
      }

      this.onEnter();
   }

    /**
     * Lists every pet in GameState.petList except those already in the main or sub slot, compared
     * by id, so one pet cannot fill both slots. The result feeds the put-in menu.
     */
    private Vector collectCandidatePets() {
      Vector candidates = new Vector(2);
      int size = GameState.petList.size();

      for(int index = 0; index < size; ++index) {
         GameObject pet = (Banner)GameState.petList.elementAt(index);
         if ((this.mainPet == null || this.mainPet.getId() != pet.getId()) && (this.subPet == null || this.subPet.getId() != pet.getId())) {
            candidates.addElement(pet);
         }
      }

      return candidates;
   }

    /**
     * Builds the choice list for the item slot from the bag: each item that is not the one already
     * placed, is not sellable and is in group 4. A chat panel is then opened over that list.
     */
    private void openPetPicker() {
      Vector bagItems = UnitRegistry.getInventory();
      Vector candidates = new Vector(2);
      int size = bagItems.size();

      for(int index = 0; index < size; ++index) {
         ItemData item;
         if ((item = (ItemData)bagItems.elementAt(index)) != this.pendingItem && !item.isSellable() && item.isInGroup((byte)4)) {
            candidates.addElement(item);
         }
      }

      ComponentFactory.getInstance().createChatPanel(this, candidates);
   }

    /**
     * Stores the chosen item only when the item slot (105016) has focus; otherwise the pick is
     * dropped. Always returns true.
     */
    public final boolean acceptOption(ItemData item) {
      if (105016 == this.getFocusedId()) {
         this.pendingItem = item;
         this.itemSlot.setItem(item);
      }

      return true;
   }

    /**
     * Checks a pet picked for the focused slot; when it passes, stores a copy and a badge sprite
     * and sends opcode 1134 with the pet id. Returning false rejects the pick with a message.
     * Depth 1 applies no level or species check.
     */
    public final boolean acceptSelection(GameObject info) {
      Banner pet = (Banner)info;
      if (this.getDepth() == 2) {
         // Depth 2 needs attribute 7, the value shown under the level label in onEnter, to be at
         // least 30; depth 0 below needs at least 10.
         if (pet.getAttribute((byte)7) < 30) {
            ComponentFactory.getInstance().createTextField("炼化的宠物等级至少需要30级！");
            return false;
         }
      } else if (this.getDepth() == 0) {
         if (pet.getAttribute((byte)7) < 10) {
            ComponentFactory.getInstance().createTextField("宠物等级需要大于10级");
            return false;
         }

         // Species, attribute 10, must match the pet already in the other slot; a pet of
         // catalystSpeciesId is exempt only when it is picked for the sub slot.
         if (this.mainSlot.isFocused()) {
            if (null != this.subSlot.badge && this.subPet.getAttribute((byte)10) != pet.getAttribute((byte)10)) {
               ComponentFactory.getInstance().createTextField("种类不同的宠物不能进行合成，请重新选择");
               return false;
            }
         } else if (this.subSlot.isFocused() && null != this.mainSlot.badge && this.catalystSpeciesId != pet.getAttribute((byte)10) && this.mainPet.getAttribute((byte)10) != pet.getAttribute((byte)10)) {
            ComponentFactory.getInstance().createTextField("种类不同的宠物不能进行合成，请重新选择");
            return false;
         }

         // Any new pick makes an open preview out of date, so the toggle text and the preview box
         // are reset.
         this.previewing = false;
         this.findItem(105018).setText("预览");
         this.previewBox.setEnabled(false);
      }

      // This check runs in every mode. A catalyst-species pet is refused for the main slot with
      // true rather than false, so nothing is stored and no request is sent.
      if (this.mainSlot.isFocused()) {
         if (pet.getAttribute((byte)10) == this.catalystSpeciesId) {
            ComponentFactory.getInstance().createTextField("珍宠无法炼化精华！");
            return true;
         }

         this.mainPet = pet.copy();
         this.mainSlot.badge = pet.createSprite();
      } else if (this.subSlot.isFocused()) {
         this.subPet = pet.copy();
         this.subSlot.badge = pet.createSprite();
      }

      PacketList.getInstance();
      PacketList.sendByteInt(1134, (byte)1, pet.getId());
      return true;
   }

    // highest of the six aptitude attributes, in thousands
    private static int getQualityTier(Banner pet) {
      // Reads attributes 47, 49 … 57 and divides the largest by 1000 with integer division, so a
      // best value of 4999 gives 4. If every value is 0 or below, the result is 0.
      int highest = 0;

      for(byte index = 0; index < 6; ++index) {
         int value = pet.getAttribute((byte)(47 + index * 2));
         if (highest < value) {
            highest = value;
         }
      }

      return highest / 1000;
   }

    /**
     * Rebuilds the info box whenever a child widget detaches.
     */
    protected final void onDetach(Widget widget) {
      this.onEnter();
   }

    /**
     * After the normal paint, draws the focused slot's pet attributes 15 pixels right of and just
     * below fusionInfoBox. pet is null when neither pet slot has focus, and nothing is drawn while
     * previewing.
     */
    public final void paint(Graphics graphics, int x, int y) {
      super.paint(graphics, x, y);
      Banner pet = null;
      if (this.mainSlot != null && this.mainSlot.isFocused()) {
         pet = this.mainPet;
      } else if (this.subSlot != null && this.subSlot.isFocused()) {
         pet = this.subPet;
      }

      if (!this.previewing) {
         GameUi.getInstance().drawAttributes(graphics, this.fusionInfoBox.posX + 15, this.fusionInfoBox.getBottomEdge() + 2, pet);
      }

   }

    /**
     * Rebuilds fusionInfoBox from the slot state. It shows the focused pet; with no focused pet it
     * shows either the level requirements (main slot only) or the main pet (both slots filled).
     * The name, level and tier lines follow for whichever pet was chosen; with no pet the box
     * stays reset.
     */
    public final void onEnter() {
      Banner pet = null;
      this.fusionInfoBox.reset();
      StringBuffer buffer = new StringBuffer();
      if (this.mainPet != null && this.mainSlot.isFocused()) {
         pet = this.mainPet;
         buffer.append("主宠：");
         // fillStatsText also fills the six aptitude labels under the box, but not while a preview
         // is shown.
         if (!this.previewing) {
            this.fillStatsText(this.mainPet);
         }
      } else if (this.subPet != null && this.subSlot.isFocused()) {
         pet = this.subPet;
         buffer.append("副宠：");
         if (!this.previewing) {
            this.fillStatsText(this.subPet);
         }
      } else {
         // Neither focused slot holds a pet, so the aptitude labels are hidden.
         this.mainInfoText.setEnabled(false);
         if (this.mainPet != null) {
            // Only the main pet is placed; a main pet at tier 6 gives requirements of 40 and 20.
            if (this.mainPet != null && this.subPet == null) {
               // level requirements of both slots depend on the main pet's quality tier
               StringBuffer requirement = new StringBuffer();
               requirement.append("主宠：").append("需要").append("等级").append(" >= ").append(this.mainLevelRequirements[getQualityTier(this.mainPet)]);
               this.fusionInfoBox.appendLine(requirement.toString());
               requirement.setLength(0);
               requirement.append("副宠：").append("需要").append("等级").append(" >= ").append(this.subLevelRequirements[getQualityTier(this.mainPet)]);
               this.fusionInfoBox.appendLine(requirement.toString());
            } else {
               // Both pets are placed but neither slot has focus, so the main pet is shown.
               pet = this.mainPet;
               buffer.append("主宠：");
            }
         }
      }

      if (pet == null) {
         return;
      }

      buffer.append(pet.getAttributeText((byte)3));
      this.fusionInfoBox.appendLine(buffer.toString());
      buffer.setLength(0);
      buffer.append("*9").append("等级：").append("*0").append(pet.getAttribute((byte)7));
      this.fusionInfoBox.appendLine(buffer.toString());
      buffer.setLength(0);
      buffer.append("*9").append("品阶").append("：").append(getQualityTier(pet));
      this.fusionInfoBox.setLastItemText(buffer.toString());
      buffer.setLength(0);
   }

    /**
     * Fills mainInfoText with the six aptitude values, attributes 47 to 57 in steps of 2, each
     * divided by 100 so that a raw 1234 becomes 12.34 before formatting. A null pet empties and
     * hides the labels, which is how removal clears them.
     */
    private void fillStatsText(Banner pet) {
      this.mainInfoText.clearItems();
      if (pet == null) {
         this.mainInfoText.setEnabled(false);
      } else {
         this.mainInfoText.setEnabled(true);
         StringBuffer buffer = new StringBuffer();
         buffer.append("*9").append(GameUtils.formatFloat((float)pet.getAttributeFloat((byte)47) / 100.0F));
         this.mainInfoText.addLabel(buffer.toString());
         buffer.setLength(0);
         buffer.append("*9").append(GameUtils.formatFloat((float)pet.getAttributeFloat((byte)49) / 100.0F));
         this.mainInfoText.addLabel(buffer.toString());
         buffer.setLength(0);
         buffer.append("*9").append(GameUtils.formatFloat((float)pet.getAttributeFloat((byte)51) / 100.0F));
         this.mainInfoText.addLabel(buffer.toString());
         buffer.setLength(0);
         buffer.append("*9").append(GameUtils.formatFloat((float)pet.getAttributeFloat((byte)53) / 100.0F));
         this.mainInfoText.addLabel(buffer.toString());
         buffer.setLength(0);
         buffer.append("*9").append(GameUtils.formatFloat((float)pet.getAttributeFloat((byte)55) / 100.0F));
         this.mainInfoText.addLabel(buffer.toString());
         buffer.setLength(0);
         buffer.append("*9").append(GameUtils.formatFloat((float)pet.getAttributeFloat((byte)57) / 100.0F));
         this.mainInfoText.addLabel(buffer.toString());
         buffer.setLength(0);
      }

   }

    /**
     * Handles activation of a child widget by its ownerId. An empty slot opens a put-in menu and a
     * filled one opens a view/replace/remove menu. The action button checks the current mode's
     * inputs and opens a confirmation whose index equals the depth, and 105018 toggles the
     * preview.
     */
    protected final void onBlur(Widget widget) {
      switch(widget.ownerId) {
      case 105003:
         if (null == this.mainSlot.badge) {
            String[] putOptions = new String[]{"放入", "查看"};
            ComponentFactory.getInstance().createSelectMenu(this.collectCandidatePets(), putOptions, this);
            return;
         }

         String[] mainOptions = new String[]{"查看", "更换", "卸下"};
         ComponentFactory.getInstance().showMessage(mainOptions, this);
         return;
      case 105004:
         // The sub slot cannot be filled first, because the sub checks in acceptSelection compare
         // against mainPet.
         if (this.mainPet == null) {
            ComponentFactory.getInstance().createTextField("请在主宠栏中放入宠物");
            return;
         }

         if (null == this.subSlot.badge) {
            String[] putOptions = new String[]{"放入", "查看"};
            ComponentFactory.getInstance().createSelectMenu(this.collectCandidatePets(), putOptions, this);
            return;
         }

         String[] subOptions = new String[]{"查看", "更换", "卸下"};
         ComponentFactory.getInstance().showMessage(subOptions, this);
         return;
      case 105008:
         int depth;
         // Depth 1 needs only the main pet; depths 2 and 0 need both pets, each with attribute 59
         // above 10.
         if ((depth = this.getDepth()) == 1) {
            if (this.mainPet == null) {
               ComponentFactory.getInstance().createTextField("请把宠物放入宠物栏中");
               return;
            }

            ComponentFactory.getInstance().createNode("炼化后宠物将消失，是否确认炼化？", 1, this);
            return;
         }

         if (depth == 2) {
            if (this.mainPet == null || this.subPet == null) {
               ComponentFactory.getInstance().createTextField("请把宠物放入宠物栏中");
               return;
            }

            if (this.mainPet.getAttribute((byte)59) <= 10 || this.subPet.getAttribute((byte)59) <= 10) {
               ComponentFactory.getInstance().createTextField("对不起，放入的主副宠寿命都必须大于10");
               return;
            }

            ComponentFactory.getInstance().createNode("是否确认炼化？", 2, this);
            return;
         }

         if (depth == 0) {
            if (this.mainPet == null || this.subPet == null) {
               ComponentFactory.getInstance().createTextField("请把宠物放入宠物栏中");
               return;
            }

            if (this.mainPet.getAttribute((byte)59) <= 10 || this.subPet.getAttribute((byte)59) <= 10) {
               ComponentFactory.getInstance().createTextField("对不起，放入的主副宠寿命都必须大于10");
               return;
            }

            // Repeats the species rule from acceptSelection before committing, with the same
            // catalyst exemption for the sub pet.
            if (this.subPet.getAttribute((byte)10) != this.catalystSpeciesId && this.mainPet.getAttribute((byte)10) != this.subPet.getAttribute((byte)10)) {
               ComponentFactory.getInstance().createTextField("*2宠物种类不一致，请重新放入！");
               return;
            }

            ComponentFactory.getInstance().createNode("是否确认合成？", 0, this);
            return;
         }
         break;
      case 105016:
         // An itemSlot value of 0 marks the slot as empty.
         if (0 == this.itemSlot.value) {
            this.openPetPicker();
            return;
         }

         String[] itemOptions = new String[]{"更换", "查看", "卸下"};
         ComponentFactory.getInstance().showMessage(itemOptions, this);
         return;
      case 105018:
         // Preview needs both slots filled. Turning it off returns focus to the main slot.
         if (this.mainPet != null && this.mainPet != null && null != this.mainSlot.badge && null != this.subSlot.badge) {
            this.previewing = !this.previewing;
            if (this.previewing) {
               this.previewBox.setEnabled(true);
               this.findItem(105018).setText("取消");
               // The request carries 0 where a fusion sends the item serial; the ranges come back
               // in handleEvent, which draws them only while previewBox is enabled.
               PacketList.sendByteThreeInts(1506, (byte)6, this.mainPet.getId(), this.subPet.getId(), 0);
            } else {
               this.setFocusById(105003);
               this.findItem(105018).setText("预览");
               this.previewBox.setEnabled(false);
            }
         } else {
            ComponentFactory.getInstance().createTextField("请把宠物放入宠物栏中");
         }
      }

   }

    /**
     * Indexes 0, 1 and 2 are the values onBlur passes to createNode. Index 0 sends sub-byte 5 with
     * both ids and the item serial, or 0 when no item is placed; index 1 sends sub-byte 3 with the
     * main id and empties the main slot; index 2 sends sub-byte 4 with both ids. Indexes 0 and 2
     * close this panel and pass mainPet to panel 139 if it exists. Every index starts the
     * connection wait, even an unmatched one.
     */
    public final void onIndexChanged(int index) {
      if (index == 0) {
         int serial = 0;
         if (this.pendingItem != null) {
            serial = this.pendingItem.serial;
         }

         PacketList.sendByteThreeInts(1506, (byte)5, this.mainPet.getId(), this.subPet.getId(), serial);
         this.notifyClosed();
         RefineResultPanel compareScreen;
         if ((compareScreen = (RefineResultPanel)ComponentFactory.getInstance().getOrCreate(139)) != null) {
            compareScreen.setPet(this.mainPet);
         }
      } else if (1 == index) {
         PacketList.sendByteInt(1506, (byte)3, this.mainPet.getId());
         this.mainPet = null;
         this.mainSlot.clear();
      } else if (2 == index) {
         PacketList.sendByteTwoInts(1506, (byte)4, this.mainPet.getId(), this.subPet.getId());
         this.notifyClosed();
         RefineResultPanel compareScreen;
         if ((compareScreen = (RefineResultPanel)ComponentFactory.getInstance().getOrCreate(139)) != null) {
            compareScreen.setPet(this.mainPet);
         }
      }

      MainCanvas.startConnectWait(true, false);
   }

    /**
     * Applies a menu option to the focused slot. View links the pet or requests info for the item
     * value, replace reopens the matching picker, and remove empties the slot.
     */
    public final boolean acceptInput(String option) {
      if (option.equals("查看")) {
         if (this.mainSlot.isFocused()) {
            Point.linkItem(this.mainPet);
         } else if (this.subSlot.isFocused()) {
            Point.linkItem(this.subPet);
         } else {
            int value;
            if (this.itemSlot.isFocused() && (value = this.itemSlot.value) != 0) {
               PacketDispatcher.requestPartyInfo(value);
            }
         }
      } else if (option.equals("更换")) {
         if (!this.mainSlot.isFocused() && !this.subSlot.isFocused()) {
            if (this.itemSlot.isFocused()) {
               this.openPetPicker();
            }
         } else {
            String[] putOptions = new String[]{"放入", "查看"};
            ComponentFactory.getInstance().createSelectMenu(this.collectCandidatePets(), putOptions, this);
         }
      } else if (option.equals("卸下")) {
         // Removing the main pet also removes the sub pet, whose species was checked against it,
         // and closes any open preview.
         if (this.mainSlot.isFocused()) {
            this.mainSlot.clear();
            this.mainPet = null;
            this.subSlot.clear();
            this.subPet = null;
            this.previewing = false;
            this.findItem(105018).setText("预览");
            if (this.previewBox.isEnabled()) {
               this.previewBox.reset();
               this.previewBox.setEnabled(false);
            }

            // mainPet is null at this point, so this call hides the aptitude labels.
            this.fillStatsText(this.mainPet);
            this.fusionInfoBox.clearItems();
         } else if (this.subSlot.isFocused()) {
            this.subSlot.clear();
            this.subPet = null;
            this.previewing = false;
            this.findItem(105018).setText("预览");
            if (this.previewBox.isEnabled()) {
               this.previewBox.reset();
               this.previewBox.setEnabled(false);
            }

            this.fillStatsText(this.subPet);
         } else if (this.itemSlot.isFocused()) {
            this.itemSlot.clear();
            this.pendingItem = null;
         }
      }

      return true;
   }

    /**
     * Handles only messages whose first byte is 6, the preview results. They are ignored unless
     * the preview box is open and a main pet is set.
     */
    public final void handleEvent(PacketList message) {
      switch(message.getByteAt(0)) {
      case 6:
         if (!this.previewBox.isEnabled()) {
            break;
         }

         if (this.mainPet == null) {
            return;
         }

         // preview of the aptitude ranges after fusion: current -> min~max
         this.previewBox.reset();
         // Integers 1 to 12 are six min/max pairs in hundredths, in attribute order 49, 47, 55,
         // 53, 51, 57. Each pair is labelled with qualityAttributeNames at index (attribute − 47)
         // / 2. A current 1200 with a pair of 1250 and 1400 formats 12, 12.5 and 14, with the
         // range in colour code *2.
         StringBuffer buffer = new StringBuffer();
         buffer.append(GameText.qualityAttributeNames[1]).append(":").append(GameUtils.formatFloat((float)this.mainPet.getAttributeFloat((byte)49) / 100.0F)).append(" -> ").append("*2").append(GameUtils.formatFloat((float)message.getIntAt(1) / 100.0F)).append("~").append(GameUtils.formatFloat((float)message.getIntAt(2) / 100.0F));
         this.previewBox.appendLine(buffer.toString());
         buffer.setLength(0);
         buffer.append(GameText.qualityAttributeNames[0]).append(":").append(GameUtils.formatFloat((float)this.mainPet.getAttributeFloat((byte)47) / 100.0F)).append(" -> ").append("*2").append(GameUtils.formatFloat((float)message.getIntAt(3) / 100.0F)).append("~").append(GameUtils.formatFloat((float)message.getIntAt(4) / 100.0F));
         this.previewBox.appendLine(buffer.toString());
         buffer.setLength(0);
         buffer.append(GameText.qualityAttributeNames[4]).append(":").append(GameUtils.formatFloat((float)this.mainPet.getAttributeFloat((byte)55) / 100.0F)).append(" -> ").append("*2").append(GameUtils.formatFloat((float)message.getIntAt(5) / 100.0F)).append("~").append(GameUtils.formatFloat((float)message.getIntAt(6) / 100.0F));
         this.previewBox.appendLine(buffer.toString());
         buffer.setLength(0);
         buffer.append(GameText.qualityAttributeNames[3]).append(":").append(GameUtils.formatFloat((float)this.mainPet.getAttributeFloat((byte)53) / 100.0F)).append(" -> ").append("*2").append(GameUtils.formatFloat((float)message.getIntAt(7) / 100.0F)).append("~").append(GameUtils.formatFloat((float)message.getIntAt(8) / 100.0F));
         this.previewBox.appendLine(buffer.toString());
         buffer.setLength(0);
         buffer.append(GameText.qualityAttributeNames[2]).append(":").append(GameUtils.formatFloat((float)this.mainPet.getAttributeFloat((byte)51) / 100.0F)).append(" -> ").append("*2").append(GameUtils.formatFloat((float)message.getIntAt(9) / 100.0F)).append("~").append(GameUtils.formatFloat((float)message.getIntAt(10) / 100.0F));
         this.previewBox.appendLine(buffer.toString());
         buffer.setLength(0);
         buffer.append(GameText.qualityAttributeNames[5]).append(":").append(GameUtils.formatFloat((float)this.mainPet.getAttributeFloat((byte)57) / 100.0F)).append(" -> ").append("*2").append(GameUtils.formatFloat((float)message.getIntAt(11) / 100.0F)).append("~").append(GameUtils.formatFloat((float)message.getIntAt(12) / 100.0F));
         this.previewBox.appendLine(buffer.toString());
         buffer.setLength(0);
      }

   }
   }
