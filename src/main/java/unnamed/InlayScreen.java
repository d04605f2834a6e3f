package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InlayScreen extends WidgetContainer {

  /**
   * Dispatches presses on the equipment slot, the material slot, the action button
   * and, in gem removal mode, the gem slots.
   */
  protected final void onDetach(Widget sourceWidget) {
    int widgetId;
    switch (widgetId = sourceWidget.ownerId) {
      case 324006:
        if (0 == this.equipSlot.value) {
          this.openItemList();
          break;
        }
        // These option texts must match the strings compared in onOptionSelected.
        ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
        break;
      case 324010: {
        if (0 == this.equipSlot.value) {
          ComponentFactory.getInstance().createTextField("请先放入物品");
          break;
        }
        // Modes 7 and 8 are handled before the material check because setDepth disables the
        // material slot in those modes.
        if (this.depth == 7) {
          StringBuffer buffer = new StringBuffer("您确定要对");
          buffer.append(this.equipment.getDisplayName());
          buffer.append("*0");
          buffer.append("进行");
          buffer.append("分解");
          buffer.append("？");
          ComponentFactory.getInstance().createNode(buffer.toString(), 7, this);
          break;
        }
        if (this.depth == 8) {
          StringBuffer buffer = new StringBuffer("包袱中");
          int count = this.getStackCount();
          if (count > 0) {
            if (count < 2) {
              ComponentFactory.getInstance().createTextField("材料至少要有两个,当前这捆数量不足");
              break;
            }
            // The chance grows by 10 per item and caps at 100 once there are ten or more. The
            // result count is count / 10, but never below 1. For example, 7 items give 70% and 1
            // result, and 25 items give 100% and 2 results.
            int chance = count >= 10 ? 100 : count * 10;
            int resultCount = count / 10 == 0 ? 1 : count / 10;
            buffer.append(this.equipment.getDisplayName());
            buffer.append("可合成");
            buffer.append(resultCount);
            buffer.append("个");
            buffer.append("上级材料,");
            buffer.append("概率为");
            buffer.append(chance);
            buffer.append("%");
            // From 20 items, the player is asked for a count, with the computed result count as
            // the default.
            if (count >= 20) {
              ComponentFactory.getInstance().createNodeWithText(buffer.toString(), 8, this, 3, "输入物品个数", 2,
                  String.valueOf(resultCount));
              break;
            }
            ComponentFactory.getInstance().createNode(buffer.toString(), 8, this);
          }
          break;
        }
        // The material check applies only to modes 1, 2 and 3, which reach this point.
        if (this.materialSlot.isEnabled() && 0 == this.materialSlot.value) {
          ComponentFactory.getInstance().createTextField("请放入材料");
          break;
        }
        StringBuffer buffer = new StringBuffer("您确定要对");
        if (this.depth == 1) {
          buffer.append(this.equipment.getDisplayName());
          buffer.append("*0");
          buffer.append("进行");
          buffer.append("开孔");
          buffer.append("？");
          ComponentFactory.getInstance().createNode(buffer.toString(), 1, this);
          break;
        }
        if (this.depth == 2) {
          if (ItemData.isValidCode(this.equipment.code) && ((Equipment) this.equipment).hasAtLeastTwoFlags()) {
            // The wash stone's code selects the hole it applies to
            int holeIndex = this.material.code % 322251000;
            buffer.append(this.equipment.getDisplayName());
            buffer.append("*0");
            buffer.append("进行");
            buffer.append("洗孔");
            buffer.append("？");
            buffer.append("洗孔石对应");
            buffer.append("*2");
            buffer.append("第");
            holeIndex++;
            buffer.append(holeIndex);
            buffer.append("孔");
            ComponentFactory.getInstance().createNode(buffer.toString(), 2, this);
            break;
          }
          ComponentFactory.getInstance().createTextField("只有存在两个孔及以上时才能进行洗孔");
          break;
        }
        if (this.depth == 3) {
          buffer.append(this.equipment.getDisplayName());
          buffer.append("*0");
          buffer.append("进行");
          buffer.append("镶嵌");
          buffer.append("？");
          ComponentFactory.getInstance().createNode(buffer.toString(), 3, this);
        }
        break;
      }
      case 324012:
        if (0 == this.equipSlot.value) {
          ComponentFactory.getInstance().createTextField("请先放入物品");
          break;
        }
        if (0 == this.materialSlot.value) {
          this.openMaterialList();
          break;
        }
        ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
        break;
      default:
        break;
    }

    // Gem slots are widgets 324001-324005
    if (this.depth == 9 && widgetId >= 324001 && widgetId <= 324005) {
      // This is reset on every gem slot press, so a press on a hole without a gem leaves -1.
      // onOptionSelected then reports that the hole has no gem.
      this.selectedGemIndex = -1;
      if (this.equipment == null) {
        return;
      }
      // Widget ids 324001 to 324005 map to slot indexes 0 to 4, so 324003 gives index 2. This only
      // holds while the gem slot ids stay within a single decade.
      int index = widgetId % 10 - 1;
      byte slot = (byte) index;
      Equipment equip = null;
      if (this.equipment != null && ItemData.isValidCode(this.equipment.code)) {
        equip = (Equipment) this.equipment;
      }
      // A slot value of 20 or more marks a set gem, the same test as hasStrongGem.
      if (equip != null && equip.getSlotFlag(slot) >= 20) {
        this.selectedGemIndex = (byte) index;
        ComponentFactory.getInstance().showMessage(new String[]{"拆除", "查看"}, this);
      }
    }
  }

  // --- Fields ---
  private ListItem equipSlot;
  private ListItem materialSlot;
  private Selector infoPanel;
  private ItemData equipment;
  private ItemData material;
  private Sprite baseEffect = new Sprite(5820000);
  private Sprite defaultEffect = new Sprite(250000);
  private byte selectedGemIndex = -1;
  private byte pendingGemIndex = -1;
  private final String[] gemNames = {"天极", "觉醒", "元乙", "八荒", "九幽"};
  private Pet highlight = Pet.create(5890050, false);
  private ListItem highlightSlot;
  private String pendingInfo;

  // --- Methods ---

  /**
   * Help dialog - shows depth-specific help text
   * Depth 1: Equipment drilling help
   * Depth 2: (empty)
   * Depth 3: Equipment inlay help
   * Depth 9: Gem removal help
   */
  public final void onHelp() {
    switch (this.getDepth()) {
      case 1:
        // Equipment drilling help
        ComponentFactory.getInstance().showChat("*9\u3010\u88c5\u5907\u6253\u5b54\u3011_*0\u88c5\u5907\u9700\u627e\u957f\u5b89\u7684\u6d63\u4e91\u4ed9\u5b50\u5f00\u5b54\u624d\u80fd\u9576\u5d4c\u7075\u77f3\u3002_*0\u88c5\u5907\u6700\u591a\u80fd\u5f005\u4e2a\u5b54\u3002_*0\u88c5\u5907\u5f00\u5b54\u9700\u8981\u6d88\u80171\u9897\u6df7\u6c8c\u77f3\u3002_*0\u88c5\u5907\u5f00\u5b54\u6709\u6210\u529f\u7387\uff0c\u88c5\u5907\u5f00\u7b2c1\u5b54\u7684\u6210\u529f\u7387\u4e3a100%\uff0c\u4ee5\u540e\u6210\u529f\u7387\u4f9d\u6b21\u964d\u4f4e\u3002_*0\u5f00\u5b54\u5931\u8d25\u540e\uff0c\u88c5\u5907\u65e0\u635f\u5931\uff0c\u4f46\u987b\u6d88\u80171\u9897\u6df7\u6c8c\u77f3\u3002_*0\u4e0d\u540c\u7684\u88c5\u5907\u6240\u80fd\u5f00\u51fa\u7684\u5b54\u4e5f\u4e0d\u540c\u3002");
        return;
      case 2:
        return;
      case 3:
        // Equipment inlay help
        ComponentFactory.getInstance().showChat("*9\u3010\u88c5\u5907\u9576\u5d4c\u5b9d\u77f3\u3011_\u6709\u5b54\u7684\u88c5\u5907\u53ef\u4ee5\u5728\u957f\u5b89\u5929\u8863\u7ae5\u5b50\u5904\u9576\u5d4c\u66dc\u7075\u77f3\uff0c\u4ee5\u63d0\u5347\u5404\u9879\u5c5e\u6027\u3002_\u4e0d\u540c\u7684\u5b54\uff0c\u80fd\u9576\u5d4c\u7684\u66dc\u7075\u77f3\u4e5f\u4e0d\u540c\uff1a_\u7ea2\u8272\u5b54\u53ef\u9576\u5d4c\u706b\u66dc\u7075\u77f3\uff08\u63d0\u5347\u653b\u51fb\uff09\uff1b_\u84dd\u8272\u5b54\u53ef\u9576\u5d4c\u6c34\u66dc\u7075\u77f3\uff08\u63d0\u5347\u901f\u5ea6\uff09\uff1b_\u9ec4\u8272\u5b54\u53ef\u9576\u5d4c\u708e\u66dc\u7075\u77f3\uff08\u63d0\u5347\u7206\u51fb\uff09\uff1b_\u9ed1\u8272\u5b54\u53ef\u9576\u5d4c\u7384\u66dc\u7075\u77f3\uff08\u63d0\u5347\u6280\u80fd\uff09\uff1b_\u7d2b\u8272\u5b54\u53ef\u9576\u5d4c\u9b54\u66dc\u7075\u77f3\uff08\u63d0\u5347\u7a7a\u95f4\uff09\uff1b_\u9752\u8272\u5b54\u53ef\u9576\u5d4c\u6728\u66dc\u7075\u77f3\uff08\u63d0\u5347\u7269\u9632\uff09\u3001\u571f\u66dc\u7075\u77f3\uff08\u63d0\u5347\u6cd5\u9632\uff09\u3001\u4f5b\u9aa8\u820d\u5229\uff08\u63d0\u5347\u751f\u547d\uff09\uff1b_*9\u3010\u9576\u5d4c\u987a\u5e8f\u3011_\u9576\u5d4c\u5b9d\u77f3\u5fc5\u987b\u6309\u7167\u5b54\u7684\u987a\u8fdb\u884c\u9576\u5d4c\u3002\u7b2c1\u9897\u5b9d\u77f3\u4f1a\u5d4c\u5165\u6b63\u5317\u4f4d\uff08\u5929\u6781\uff09\uff0c\u7b2c2\u9897\u5b9d\u77f3\u4f1a\u5d4c\u5165\u6b63\u897f\u4f4d\uff08\u89c9\u9192\uff09\uff0c\u7b2c3\u9897\u5b9d\u77f3\u4f1a\u5d4c\u5165\u6b63\u4e1c\u4f4d\uff08\u5143\u4e59\uff09\uff0c\u7b2c4\u9897\u5b9d\u77f3\u4f1a\u5d4c\u5165\u897f\u5357\u4f4d\uff08\u516b\u8352\uff09\uff0c\u7b2c5\u9897\u5b9d\u77f3\u4f1a\u5d4c\u5165\u4e1c\u5357\u4f4d\uff08\u4e5d\u5e7d\uff09\u3002_*9\u3010\u66dc\u7075\u77f3\u8fdb\u9636\u3011_\u66dc\u7075\u77f3\u4e00\u5171\u670912\u9636\uff0c\u66dc\u7075\u77f3\u7684\u9636\u6570\u8d8a\u9ad8\uff0c\u52a0\u6210\u7684\u5c5e\u6027\u4e5f\u8d8a\u9ad8\u3002\u6bcf5\u4e2a\u524d\u4e00\u9636\u7684\u66dc\u7075\u77f3\u53ef\u4ee5\u5408\u6210\u66f4\u9ad8\u4e00\u9636\u7684\u66dc\u7075\u77f3\u3002");
        return;
      case 9:
        // Gem removal help
        ComponentFactory.getInstance().showChat("*5\u3010\u5b9d\u77f3\u62c6\u9664\u3011\u8bf4\u660e_*51.*0\u5b9d\u77f3\u53ef\u4ee5\u6458\u9664\uff0c\u6458\u9664\u9700\u8981\u6d88\u8017\u91d1\u5e01\uff0c\u5fc5\u7136\u6210\u529f\u3002_*52.*0\u6458\u9664\u540e\u83b7\u5f97\u5b9d\u77f3\u7269\u54c1\uff0c\u88c5\u5907\u4e0a\u5b54\u4fdd\u7559\u3002_*53.*0\u6d88\u8017\u7684\u91d1\u5e01=10000*(2^\u5b9d\u77f3\u9636\u6570)");
        break;
      default:
        break;
    }
  }

  /**
   * Gets child widgets by ID, sets up effect sprites, configures the info list
   */
  protected final void onLoaded() {
    // Get equipSlot widget (ID 324006), set badge effect
    this.equipSlot = (ListItem) this.findItem(324006);
    this.equipSlot.centerIcon = this.defaultEffect;

    // Get materialSlot widget (ID 324012), set badge effect
    this.materialSlot = (ListItem) this.findItem(324012);
    this.materialSlot.centerIcon = this.defaultEffect;

    // Get infoPanel scroll list (ID 324007), config
    this.infoPanel = (Selector) this.findItem(324007);
    this.infoPanel.addFlags(10);
    this.infoPanel.initTimers(2000);

    // Iterate gem slots (IDs 324001-324005), set default effects
    this.resetSlots();

    // Focus equipSlot
    this.setFocusById(324006);

    this.initHelpButton();
  }

  private void resetSlots() {
    for (byte slot = 0; slot < 5; slot++) {
      ListItem slotButton = (ListItem) this.findItem(slot + 324001);
      slotButton.centerIcon = this.defaultEffect;
    }
  }

  /**
   * Set panel depth/mode and send corresponding packet
   * @param depth Operation mode (1=drill, 2=wash, 3=inlay, 7=decomposite, 8=synthesize, 9=gem removal)
   */
  public final void setLevel(int depth) {
    super.setLevel(depth);
    // Each mode sends the same request code that refreshInfo sends for it (95, 96, 98, 140, 142
    // and 73). Keep both switches in sync.
    switch (depth) {
      case 1:
        this.setTitle("装备开孔");
        PacketList.sendShort(1009, (short) 95);
        return;
      case 2: {
        StringBuffer buffer = new StringBuffer("装备");
        buffer.append("洗孔");
        this.setTitle(buffer.toString());
        PacketList.sendShort(1009, (short) 96);
        return;
      }
      case 3:
        this.setTitle("装备镶嵌");
        PacketList.sendShort(1009, (short) 98);
        return;
      case 7:
        this.setTitle("装备分解");
        this.materialSlot.setEnabled(false);
        PacketList.sendShort(1009, (short) 140);
        return;
      case 8:
        this.setTitle("材料合成");
        this.materialSlot.setEnabled(false);
        PacketList.sendShort(1009, (short) 142);
        return;
      case 9:
        // Gem removal works only through the gem slots, so both the action button and the material
        // slot are disabled.
        this.findItem(324010).setEnabled(false);
        this.materialSlot.setEnabled(false);
        this.setTitle("宝石拆除");
        PacketList.sendShort(1009, (short) 73);
        break;
      default:
        break;
    }
  }

  /**
   * Focus change handler
   * In inlay mode, shows the gem name tooltip when a gem slot is focused,
   * otherwise clears it
   */
  protected final void onBlur(Widget targetWidget) {
    if (this.getDepth() == 3) {
      int focusedId;
      if ((focusedId = this.getFocusedId()) >= 324001 && focusedId <= 324005) {
        // The remainder of 324001 to 324005 by 324001 is 0 to 4, which matches the five entries of
        // gemNames.
        this.showMenu(new String[]{this.gemNames[focusedId % 324001]});
        return;
      }
      this.showMenu((String[]) null);
    }
  }

  /**
   * Clears the slots when the placed equipment is no longer in the bag or storage,
   * then refreshes slot effects and info
   */
  public final void onEnter() {
    ItemData placed = this.equipment;
    boolean stillOwned = false;
    if (placed != null) {
      Vector bagItems = UnitRegistry.getInventory();
      int size = bagItems.size();
      // The loop stops at the first matching serial. Storage is searched only when the bag has no
      // match.
      for (int i = 0; i < size && !stillOwned; i++) {
        ItemData item = (ItemData) bagItems.elementAt(i);
        // Items are matched by serial alone, so a non-sellable item placed in the equipment slot,
        // as in mode 8, also counts as owned.
        if (placed.serial == item.serial) {
          stillOwned = true;
        }
      }
      if (!stillOwned) {
        Vector storageItems = UnitRegistry.getStorage();
        int storageSize = storageItems.size();
        for (int i = 0; i < storageSize && !stillOwned; i++) {
          ItemData item = (ItemData) storageItems.elementAt(i);
          if (placed.serial == item.serial) {
            stillOwned = true;
          }
        }
      }
    }
    if (!stillOwned) {
      this.clearSlots();
    }
    this.refreshSlotEffects();
    this.refreshInfo();
    // hasHighlightGem sets highlightSlot as a side effect. The slot is cleared only when no hole
    // value lies in 1 to 10.
    if (this.getDepth() == 3 && !this.hasHighlightGem()) {
      this.highlightSlot = null;
    }
  }

  /**
   * Render panel with gem slot highlight overlay
   * Draws panel content via super.paint, then overlays gem highlight sprite on assigned slot
   */
  public final void paint(Graphics graphics, int x, int y) {
    super.paint(graphics, x, y);
    // The highlight is drawn only in inlay mode, over the centre of the chosen slot.
    if (this.getDepth() == 3 && this.highlightSlot != null && this.highlight != null) {
      this.highlight.draw(this.highlightSlot.getMidX(), this.highlightSlot.getMidY(), graphics);
    }
  }

  /**
   * Looks for the first gem slot whose value lies in 1..10 and marks it for highlighting
   * @return true if equipment exists and such a slot was found
   */
  private boolean hasHighlightGem() {
    if (this.equipment == null) {
      return false;
    }
    // The cast assumes the placed item is an Equipment, which holds only for sellable items placed
    // through acceptOption.
    Equipment equip = (Equipment) this.equipment;
    for (byte slot = 0; slot < 5; slot++) {
      if (equip.getSlotFlag(slot) > 0 && equip.getSlotFlag(slot) <= 10) {
        this.highlightSlot = (ListItem) this.findItem(slot + 324001);
        return true;
      }
    }
    return false;
  }

  /**
   * Apply gem slot effects to the 5 slots
   * Slots whose value has tier 0 get the base effect and a badge from the slot value;
   * other slots get icon and badge from the tier
   */
  private void refreshSlotEffects() {
    // Guard: equipSlot must have an item
    if (0 == this.equipSlot.value) {
      return;
    }
    for (byte slot = 0; slot < 5; slot++) {
      ListItem slotButton = (ListItem) this.findItem(slot + 324001);
      slotButton.clear();
      Equipment equip;
      if (ItemData.isValidCode(this.equipment.code) && (equip = (Equipment) this.equipment).getSlotFlag(slot) != 0) {
        int tier;
        // With tier 0, the badge frame comes from the raw slot value minus one. Otherwise both the
        // icon frame and the badge frame are the tier minus one.
        if ((tier = Equipment.levelToTier(equip.getSlotFlag(slot))) == 0) {
          slotButton.setIcon(this.baseEffect, (byte) 0);
          slotButton.centerIcon = new Sprite(5812222, equip.getSlotFlag(slot) - 1);
        } else {
          slotButton.setIcon(new Sprite(3661616, tier - 1), (byte) 0);
          slotButton.centerIcon = new Sprite(5812222, tier - 1);
        }
      }
    }
  }

  /**
   * Handles the choice from the option menu of the focused slot
   */
  public final boolean acceptInput(String option) {
    int focusedId;
    if ((focusedId = this.getFocusedId()) == 324006) {
      if (option.equals("查看")) {
        int serial;
        if ((serial = this.equipSlot.value) != 0) {
          PacketDispatcher.requestPartyInfo(serial);
        }
      } else if (option.equals("卸下")) {
        this.clearSlots();
        this.refreshInfo();
      } else if (option.equals("更换")) {
        this.openItemList();
      }
    } else if (focusedId == 324012) {
      if (option.equals("查看")) {
        int serial;
        if ((serial = this.materialSlot.value) != 0) {
          PacketDispatcher.requestPartyInfo(serial);
        }
      } else if (option.equals("卸下")) {
        this.materialSlot.clear();
        this.material = null;
        this.refreshInfo();
      } else if (option.equals("更换")) {
        this.openMaterialList();
      }
    } else if (focusedId >= 324001 && focusedId <= 324005 && this.depth == 9) {
      if (this.equipment == null) {
        ComponentFactory.getInstance().createTextField("请先放入物品");
        return true;
      }
      if (-1 == this.selectedGemIndex) {
        ComponentFactory.getInstance().createTextField("该孔没有镶嵌的宝石");
        return true;
      }
      if (option.equals("查看")) {
        PacketList.sendShortTwoInts(1009, (short) 108, this.equipment.serial, this.selectedGemIndex);
      } else if (option.equals("拆除")) {
        // The index is copied into pendingGemIndex before selectedGemIndex is reset below. The
        // confirmation for mode 9 arrives later in onIndexChanged and reads only pendingGemIndex.
        this.pendingGemIndex = this.selectedGemIndex;
        StringBuffer buffer = new StringBuffer();
        buffer.append("您确定要对");
        buffer.append(this.equipment.getDisplayName());
        buffer.append("*0");
        buffer.append("第");
        buffer.append(this.selectedGemIndex + 1);
        buffer.append("个孔上的宝石进行拆除?");
        ComponentFactory.getInstance().createNode(buffer.toString(), 9, this);
        this.selectedGemIndex = -1;
      }
    }
    return true;
  }

  private void refreshInfo() {
    this.infoPanel.reset();
    if (this.pendingInfo == null) {
      switch (this.getDepth()) {
        case 1:
          PacketList.sendShort(1009, (short) 95);
          return;
        case 2:
          PacketList.sendShort(1009, (short) 96);
          return;
        case 3:
          PacketList.sendShort(1009, (short) 98);
          return;
        case 7:
          PacketList.sendShort(1009, (short) 140);
          return;
        case 8:
          PacketList.sendShort(1009, (short) 142);
          return;
        case 9:
          PacketList.sendShort(1009, (short) 73);
          break;
        default:
          break;
      }
      return;
    }
    this.infoPanel.addTextSplit(this.pendingInfo);
  }

  /**
   * Both slots and both item references are reset together, so no reference to a removed item is
   * left behind.
   */
  private void clearSlots() {
    this.equipSlot.clear();
    this.equipment = null;
    this.materialSlot.clear();
    this.material = null;
    this.highlightSlot = null;
    for (byte slot = 0; slot < 5; slot++) {
      ((ListItem) this.findItem(slot + 324001)).clear();
    }
    this.resetSlots();
  }

  /**
   * Puts the chosen item into the focused slot and requests the preview for the current mode
   */
  public final boolean acceptOption(ItemData itemData) {
    if (324006 == this.getFocusedId()) {
      // Sellable items are stored as Equipment. The casts elsewhere in this class rely on every
      // sellable item being an Equipment.
      if (itemData.isSellable()) {
        this.equipment = (Equipment) itemData;
      } else {
        this.equipment = itemData;
      }
      this.equipSlot.setItem(itemData);
      if (this.depth == 3 && !this.hasHighlightGem()) {
        this.highlightSlot = null;
      }
    } else if (324012 == this.getFocusedId()) {
      this.material = itemData;
      this.materialSlot.setItem(itemData);
    }

    // The inlay preview is requested only once both slots are filled. Modes 7 and 8 request it
    // from the equipment alone.
    if (this.depth == 3 && this.equipment != null && this.material != null) {
      PacketList.sendShortTwoInts(1009, (short) 94, this.equipSlot.value, this.materialSlot.value);
      MainCanvas.getInstance();
      MainCanvas.startConnectWait(false, true);
    } else if (this.depth == 7) {
      PacketList.sendShortInt(1009, (short) 141, this.equipSlot.value);
      MainCanvas.getInstance();
      MainCanvas.startConnectWait(true, false);
    } else if (this.depth == 8) {
      PacketList.sendShortInt(1009, (short) 143, this.equipSlot.value);
      MainCanvas.getInstance();
      MainCanvas.startConnectWait(true, false);
    }

    // The defaults are restored first, so slots of a removed or replaced item do not keep old
    // icons before refreshSlotEffects redraws them.
    this.resetSlots();
    this.refreshSlotEffects();
    return true;
  }

  /**
   * Lists the storage and bag items that fit the current mode
   */
  private void openItemList() {
    Vector bagItems = UnitRegistry.getInventory();
    Vector storageItems = null;
    // In mode 7 only bag items are offered. In the other modes storage items are listed before bag
    // items.
    if (this.depth != 7) {
      storageItems = UnitRegistry.getStorage();
    }
    Vector candidates = new Vector(2);
    Vector allItems = new Vector(2);
    if (storageItems != null) {
      for (int i = 0; i < storageItems.size(); i++) {
        allItems.addElement(storageItems.elementAt(i));
      }
    }
    for (int i = 0; i < bagItems.size(); i++) {
      allItems.addElement(bagItems.elementAt(i));
    }

    int size = allItems.size();
    for (int i = 0; i < size; i++) {
      ItemData item;
      // The item already placed is skipped by reference, and material codes are never offered as
      // equipment.
      if ((item = (ItemData) allItems.elementAt(i)) != this.equipment && !ItemData.isMaterial(item.code)) {
        switch (this.depth) {
          case 1:
            // Depth 1 (drill): accept sellable
            if (!item.isSellable()) {
              continue;
            }
            break;
          case 2:
            // Depth 2 (wash): accept sellable AND hasAtLeastTwoFlags
            if (item.isSellable() && ((Equipment) item).hasAtLeastTwoFlags()) {
              break;
            }
            continue;
          case 3:
            // Depth 3 (inlay): accept sellable AND hasAnyFlag
            if (item.isSellable() && ((Equipment) item).hasAnyFlag()) {
              break;
            }
            continue;
          case 7:
            // Depth 7 (decomposite): accept sellable AND level >= 10 AND not suffix 0
            if (item.isSellable() && item.code % 10 != 0 && item.requiredLevel >= 10) {
              break;
            }
            continue;
          case 8: {
            // Depth 8 (synthesize): accept non-sellable AND code in range [322007100, 322010500]
            int code;
            // Synthesis accepts only non-sellable items with codes from 322007100 to 322010500,
            // both ends included.
            if (!item.isSellable() && (code = item.code) >= 322007100 && code <= 322010500) {
              break;
            }
            continue;
          }
          case 9:
            // Depth 9 (gem removal): accept sellable AND hasStrongGem
            if (item.isSellable() && hasStrongGem((Equipment) item)) {
              break;
            }
            continue;
          default:
            break;
        }
        candidates.addElement(item);
      }
    }
    ComponentFactory.getInstance().createChatPanel(this, candidates);
  }

  /**
   * Returns the stack count of the stackable bag item placed in the equipment slot, else 0
   */
  private int getStackCount() {
    // Only a non-sellable, stackable bag item counts. A stack that sits in storage yields 0, and
    // the action press in mode 8 then does nothing.
    if (0 == this.equipSlot.value) {
      return 0;
    }
    Vector bagItems = UnitRegistry.getInventory();
    int size = bagItems.size();
    for (int i = 0; i < size; i++) {
      ItemData item;
      if (!(item = (ItemData) bagItems.elementAt(i)).isSellable()) {
        if (item.serial == this.equipSlot.value && item.isStackable()) {
          return item.stackCount;
        }
      }
    }
    return 0;
  }

  /**
   * Check if equipment has any slot holding a gem
   * @param equip Equipment to check
   * @return true if any gem slot value >= 20
   */
  private static boolean hasStrongGem(Equipment equip) {
    for (byte slot = 0; slot < 5; slot++) {
      if (equip.getSlotFlag(slot) >= 20) {
        return true;
      }
    }
    return false;
  }

  /**
   * Open material selection panel based on current mode (1=drill, 2=wash, 3=inlay)
   */
  private void openMaterialList() {
    switch (this.depth) {
      case 1:
        this.listCandidates((byte) 1);
        return;
      case 2:
        this.listCandidates((byte) 2);
        return;
      case 3:
        this.listCandidates((byte) 3);
        break;
      default:
        break;
    }
  }

  /**
   * List non-sellable bag items matching the category filter into a chat panel
   * Filter: 1=cat one, 2=cat two, 3=known code; skips the current material
   */
  private void listCandidates(byte category) {
    Vector bagItems = UnitRegistry.getInventory();
    Vector candidates = new Vector(2);
    int size = bagItems.size();
    for (int i = 0; i < size; i++) {
      ItemData item;
      if (!(item = (ItemData) bagItems.elementAt(i)).isSellable() && item != this.material) {
        // Without placed equipment the method returns before any panel is created, so no list is
        // shown.
        if (this.equipment == null) {
          return;
        }
        // If the equipment code is not valid, every non-sellable bag item is offered. A category
        // other than 1, 2 or 3 also accepts every item.
        if (!ItemData.isValidCode(this.equipment.code)
            || (category == 1 ? Equipment.isInCategoryOne(item)
                : category == 2 ? Equipment.isInCategoryTwo(item)
                : category != 3 || Equipment.isKnownCode(item))) {
          candidates.addElement(item);
        }
      }
    }
    ComponentFactory.getInstance().createChatPanel(this, candidates);
  }

  /**
   * Handles server responses: info texts go to the info panel,
   * a failed inlay preview (94) clears the material slot
   */
  public final void handleEvent(PacketList event) {
    // Info texts are kept in pendingInfo so refreshInfo can redraw them. Once one has arrived,
    // refreshInfo no longer sends a request.
    switch (event.getShortAt(0)) {
      case 73:
      case 95:
      case 96:
      case 98:
      case 100:
      case 140:
      case 142:
        this.infoPanel.reset();
        this.pendingInfo = event.getStringAt(1).toString();
        this.infoPanel.addTextSplit(this.pendingInfo);
        return;
      case 94:
        // A zero status byte in the inlay preview reply removes the chosen material.
        if (event.getByteAt(1) == 0) {
          this.materialSlot.clear();
          this.material = null;
        }
        break;
      case 141:
      // Preview texts for modes 7 and 8 are shown but not cached in pendingInfo.
      case 143:
        this.infoPanel.reset();
        this.infoPanel.addTextSplit(event.getStringAt(1).toString());
        return;
      default:
        break;
    }
  }

  /**
   * Accept text input for the synthesize count
   * Validates the count and sends the synthesize request (131) in mode 8
   */
  public final boolean validateText(int textValue, String textInput) {
    if (0 == this.equipSlot.value) {
      return true;
    }
    int count;
    try {
      count = Integer.parseInt(textInput);
    } catch (NumberFormatException e) {
      // Treated as an invalid count below
      count = 0;
    }
    int available = this.getStackCount();
    // The count must be positive and at most a tenth of the stack. A stack of 35 allows 1 to 3.
    // Non-numeric input becomes 0 and gets the error text.
    if (count > 0 && available / 10 >= count) {
      // The request is sent only when the prompt was opened for mode 8. Any other prompt id is
      // accepted silently.
      if (8 == textValue) {
        PacketList.sendShortTwoInts(1009, (short) 131, this.equipSlot.value, count);
      }
      return true;
    }
    ComponentFactory.getInstance().createTextField("请您输入有效数量！");
    return true;
  }

  /**
   * Confirms the mode's action and sends its request packet
   * (1=drill 90, 2=wash 91, 3=inlay 93, 7=decomposite 130, 8=synthesize 131, 9=gem removal 72)
   * Clears the material slot afterwards
   */
  public final void onIndexChanged(int depth) {
    // A slot with content but a zero value stops the confirmation, so no request is sent with an
    // empty serial.
    if (this.equipSlot.isEnabled() && 0 == this.equipSlot.value) {
      return;
    }
    if (this.materialSlot.isEnabled() && 0 == this.materialSlot.value) {
      return;
    }
    switch (depth) {
      case 1:
        PacketList.sendShortTwoInts(1009, (short) 90, this.equipSlot.value, this.materialSlot.value);
        break;
      case 2:
        PacketList.sendShortTwoInts(1009, (short) 91, this.equipSlot.value, this.materialSlot.value);
        break;
      case 3:
        PacketList.sendShortTwoInts(1009, (short) 93, this.equipSlot.value, this.materialSlot.value);
        break;
      case 7:
        PacketList.sendShortInt(1009, (short) 130, this.equipSlot.value);
        break;
      case 8:
        // A confirmed synthesis without the count prompt always asks for one result.
        PacketList.sendShortTwoInts(1009, (short) 131, this.equipSlot.value, 1);
        break;
      case 9:
        // pendingGemIndex is set only by the removal option and is not reset after sending. A
        // later confirmation in mode 9 reuses the last chosen hole.
        if (this.pendingGemIndex >= 0) {
          PacketList.sendShortTwoInts(1009, (short) 72, this.equipment.serial, this.pendingGemIndex);
        }
        break;
      default:
        break;
    }
    // The material is cleared after every confirmation, so the next action needs a fresh choice.
    if (this.materialSlot.isEnabled()) {
      this.materialSlot.clear();
      this.material = null;
    }
  }
}
