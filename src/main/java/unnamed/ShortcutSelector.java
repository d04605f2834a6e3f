/*
 * Lets the user pick what to bind to one hotkey slot, given the slot's mode (category) and slot
 * index (petIndex), which ShortcutDialog sets before calling refreshList. The mode picker selects
 * one of three lists: skills, inventory items or fixed moves. Each list is built on first view,
 * filtered by category, and kept afterwards. acceptInput turns the selected entry into an id with
 * a per-list offset, sends the bind request on packet 1523 and closes. A second command on the
 * item list sends packet 1032 for the selected item.
 */
package unnamed;

import java.util.Vector;

// selecting hotkey item dialog
public final class ShortcutSelector extends WidgetContainer {

  // inline controls
  LinkedPicker mode;
  /**
   * Its selected row indexes skills, equipments or moves.items, depending on the mode cursor.
   */
  Selector itemList5;
  // local data
  byte category;

  // attributes
  private Vector skills;
  /**
   * Null until the item list is first shown.
   */
  private Vector equipments;
  private ItemList moves;

  /**
   * Slot index, sent as the last byte of the bind request.
   */
  byte petIndex;

  protected final void onLoaded() {
    mode = (LinkedPicker)findItem(313001);
    int value = 8912912;
    mode.addFlags(value);
    itemList5 = (Selector)findItem(313002);
    itemList5.addFlags(3);
  }

  // check loaded equipments when loading equipment list
  private boolean scrollBy(int uid) {
    // check if specified equipment has already loaded
    for(int i = 0; i < equipments.size(); i++) {
      ItemData equip;

      // True when an item with the same code is already listed, so each code is added once and the
      // first match wins.
      if((equip = (ItemData)equipments.elementAt(i)).code == uid) {
        return true;
      }
    }

    return false;
  }

  // load equipment list
  private void loadEquipments() {
    // init
    equipments = new Vector();
    Vector avatarSlots = UnitRegistry.getInventory();
    // load data from inventory avatarSlots
    if(category == 0) {
      // Category 0 keeps items with flag 2; categories 1 and 2 keep items with flag 1; any other
      // category leaves the list empty.
      for(int i = 0; i < avatarSlots.size(); i++) {
        ItemData ref;

        // append items with flag 2 not listed yet
        if((ref = (ItemData)avatarSlots.elementAt(i)).hasFlag(2) && !scrollBy(ref.code)) {
          equipments.addElement(ref);
        }
      }
    }
    else if(1 == category || 2 == category) {
      for(int i = 0; i < avatarSlots.size(); i++) {
        ItemData ref;

        // append items with flag 1 not listed yet
        if((ref = (ItemData)avatarSlots.elementAt(i)).hasFlag(1) && !scrollBy(ref.code)) {
          equipments.addElement(ref);
        }
      }
    }
  }

  // load move list
  private void loadMoves() {
    // init
    moves = new ItemList();

    // Categories 0, 1 and 2 produce 18, 12 and 5 entries, numbered from 1; only category 0 uses
    // encodeItemId.
    if(category == 0) {
      for(int i = 1; i <= 18; i++) {
        ItemRef key;

        // decode index position
        (key = new ItemRef()).table = category;
        key.decode(i, ItemList.encodeItemId(i));

        // default value
        moves.items.addElement(key);
      }
    }
    else if(1 == category) {
      for(int i = 1; i <= 12; i++) {
        ItemRef key;

        // decode index position
        (key = new ItemRef()).table = category;
        key.decode(i, ItemList.decodeItemId(i));

        // default value
        moves.items.addElement(key);
      }
    }
    else if(2 == category) {
      for(int i = 1; i <= 5; i++) {
        ItemRef track;

        // decode index position
        (track = new ItemRef()).table = category;
        track.decode(i, ItemList.decodeItemId(i));

        // default value
        moves.items.addElement(track);
      }
    }
  }

  // on ui action
  protected final void onDetach(Widget item) {
    // tab group
    if(mode == item) {
      // A mode change rebuilds itemList5 for the new cursor.
      refreshList();
    }
    else if(itemList5 == item) {
      // Skills and moves offer only the set command; items also offer the view command.
      if(mode.getCursor() == 0 || mode.getCursor() == 2){
        String[] options = { "设置" };
        ComponentFactory.getInstance().showMessage(options, this);
      }
      else if(mode.getCursor() == 1/* equipment */){
        String[] options = { "设置", "查看"};
        ComponentFactory.getInstance().showMessage(options, this);
      }
    }
  }
  // on custom command
  public final boolean acceptInput(String cmdName) {
    if(cmdName.equals("设置")) {
      // Stays 0 when the list is null or the index is out of range, and then nothing is sent.
      int skillId = 0;
      int selectedIndex = itemList5.getSelected();
      switch (mode.getCursor()) {
        case 0: {
          if(skills != null && selectedIndex < skills.size()){
            skillId = ((Skill)skills.elementAt(selectedIndex)).getId();
          }
          break;
        }

        case 1: {
          // load selected item id
          if(equipments != null && selectedIndex < equipments.size()){
            skillId = ((ItemData)equipments.elementAt(selectedIndex)).code;
          }
          break;
        }

        case 2: {
          if(moves != null && selectedIndex < moves.items.size()){
            skillId = ((ItemRef)moves.items.elementAt(selectedIndex)).id;
          }
          break;
        }
      }

      // binding operation skill
      if(skillId != 0) {

        int offsets[] = {2, 1, 0};
        // Offsets are 2000000000 for skills, 1000000000 for items and 0 for moves, e.g. item code
        // 42 becomes 1000000042 and move id 3 stays 3.
        skillId += offsets[mode.getCursor()] * 1000000000;

        // request for update shortcuts
        int subcode = 3;
        // Sub-code 3, 7 or 11 for category 0, 1 or 2, matching ShortcutDialog.
        if(category == 1) {
          subcode = 7;
        }
        else if(category == 2) {
          subcode = 11;
        }

        PacketList.sendByteIntByte(1523, (byte)subcode, skillId, (byte)petIndex);

        // Closes only after a send, so an empty selection leaves the dialog open.
        notifyClosed();
      }
    }
    else if(cmdName.equals("查看")) {
      // check selected mode
      if(0 != mode.getCursor() && 1 == mode.getCursor()) {
        // Reached only with cursor 1; sends the selected item's code with sub-code 2.
        ItemData ref = (ItemData)equipments.elementAt(itemList5.getSelected());
        PacketList.sendByteInt(1032, (byte)2, ref.code);
      }
    }

    // Every command is reported as handled.
    return true;
  }

  // refresh component data
  void refreshList() {
    // clear current content
    itemList5.reset();

    // skill list
    if(0 == mode.getCursor()) {
      // first time
      if(skills == null) {
        // initialize
        skills = new Vector();
        // enumerate on outside skills
        if(this.category == 0) {
          // Outside-battle list: learned skills (level above 0) that have BATTLE_USABLE.
          for(int i = 0; i < GameState.tradeState.entries.size(); i++) {
            Skill skill;

            if((skill = GameState.tradeState.get(i)).getAttribute(Skill.LEVEL) > 0 && skill.hasFlag((int)Skill.BATTLE_USABLE)) {
              skills.addElement(skill);
            }
          }
        }
        // inner skills
        else if(1 == this.category) {
          // In-battle list: learned skills with a slot index other than -1 and without
          // BATTLE_ONLY.
          for(int i = 0; i < GameState.tradeState.entries.size(); i++) {
            Skill skill;
            if((skill = GameState.tradeState.get(i)).getAttribute(Skill.LEVEL) > 0 && skill.getAttribute(Skill.SLOT_INDEX) != -1 && !skill.hasFlag((int)Skill.BATTLE_ONLY)) {
              skills.addElement(skill);
            }
          }
        }
        else if(2 == this.category) {
          // With no active pet the message appears, but skills stays empty and non-null, so later
          // refreshes skip this block and show nothing.
          if(GameState.pet == null) {
            ComponentFactory.getInstance().createTextField("当前没有出战的宠物");
          }
          else {
            if(null != GameState.pet.skills) {
              SkillList list = GameState.pet.skills;
              for(int i = 0; i < list.entries.size(); i++) {
                Skill skill;
                if((skill = list.get(i)).getAttribute(Skill.LEVEL) > 0 && skill.getAttribute(Skill.SLOT_INDEX) != -1) {
                  skills.addElement(skill);
                }
              }
            }
          }
        }
      }

      // enumerate
      for(int i = 0; i < skills.size(); i++) {
        Skill skill;
        skill = (Skill)skills.elementAt(i);
        // The row icon comes from the skill's ICON_ID through encodeSpriteKey.
        int decode = GameUtils.encodeSpriteKey(skill.getAttribute(Skill.ICON_ID));
        itemList5.addRow(decode);
        itemList5.addTextToLast(skill.getName(), 25);
      }
    }
    else if(1 == mode.getCursor()) {
      // lazy load
      if(equipments == null) {
        // Built on first view and reused after that.
        loadEquipments();
      }

      ItemData equip;
      // enumerate
      for(int i = 0, size = equipments.size(); i < size; i++) {
        equip = (ItemData)equipments.elementAt(i);
        int decode = GameUtils.encodeSpriteKey(equip.iconId);
        itemList5.addRow(decode);
        itemList5.addTextToLast(equip.title, 25);
      }
    }
    else if(2 == mode.getCursor()) {
      // lazy load
      if(moves == null) {
        // Built on first view and reused after that.
        loadMoves();
      }

      ItemRef ref;
      // enumerate
      for(int i = 0, size = moves.items.size(); i < size; i++) {
        ref = (ItemRef)moves.items.elementAt(i);
        // Move rows use ref.count directly as the row value, without encodeSpriteKey.
        itemList5.addRow(ref.count);
        itemList5.addTextToLast(ref.name, 25);
      }
    }
  }
}
