/*
 * Shows the hotkey slots for the mode chosen in keyList (cursor 0, 1 or 2) and binds, clears or
 * resets them by sending packet 1523 with a sub-code that depends on the mode. onEnter refills
 * infoBox from the ItemList of the current mode. onDetach handles clicks on the reset button, the
 * slot list and the mode list, and acceptInput runs the command picked from the pop-up menu. When
 * skillId is nonzero, the dialog binds that skill directly to the picked slot. Otherwise it opens
 * ShortcutSelector (widget 313), preset with the mode and slot, so the user can choose what to
 * bind.
 */
package unnamed;

public final class ShortcutDialog extends WidgetContainer
{

  // fields
  private Selector infoBox;
    // modes
    private LinkedPicker keyList;

  /**
   * Skill to bind directly to a slot; zero means none, and bindSlot then opens the selector
   * instead.
   */
  int skillId;

  protected final void onLoaded() {
    setTitle("系统快捷键设置");

    keyList = (LinkedPicker)findItem(314005);
    infoBox = (Selector)findItem(314004);
    infoBox.addFlags(3);

    // Both lookups above must have run first, since infoBox is linked to keyList here.
    infoBox.setLinkedPicker(keyList);

    keyList.addFlags(8388624);
    for(int i = 0; i < keyList.getItemCount(); i++) {
      // Adds one overlay per mode entry, with ids starting at 10.
      addOverlay(i+10, keyList);
    }
    keyList.fillMarkers();
    keyList.addFlags(524288);
  }

  // on button action
  public final void onIndexChanged(int id) {
    // Only id 0 acts, and it resets the current mode: sub-code 4 with initPrimary for cursor 0, 9
    // with initSecondary for 1, 13 with resetPet for 2, then onEnter redraws the slots; any other
    // cursor does nothing.
    if(id == 0) {
      int mode = keyList.getCursor();
      if(mode == 0) {
        PacketList.sendByte(1523, (byte)4);
        ItemList.initPrimary();
        onEnter();
      }
      else if(1 == mode) {
        PacketList.sendByte(1523, (byte)9);
        ItemList.initSecondary();
        onEnter();
      }
      else if(2 == mode) {
        PacketList.sendByte(1523, (byte)13);
        ItemList.resetPet();
        onEnter();
      }
    }
  }

  // bind hotkey with skill
  private void bindSlot() {
    // binding requested for a given skill
    if(skillId != 0) {
      Skill skill;

      // Returns silently when the skill is not found in GameState.tradeState.
      if((skill = GameState.tradeState.findById(skillId)) == null) {
        return;
      }

      // check authorization
      if(0 == keyList.getCursor() && skill.hasFlag((int)Skill.BATTLE_USABLE)) {
        // bind to the selected key
        PacketList.sendByteIntByte(1523, (byte)3, 2000000000 + skillId, (byte)infoBox.getSelected());
        // The bind request sends 2000000000 plus skillId, so skill 15 goes out as 2000000015, with
        // the selected slot index as the last byte; mode 0 needs BATTLE_USABLE, mode 1 needs the
        // skill to lack BATTLE_ONLY.
        notifyClosed();
      }
      // check authorization
      else if(1 == keyList.getCursor() && !skill.hasFlag((int)Skill.BATTLE_ONLY)) {
        // bind to the selected key
        PacketList.sendByteIntByte(1523, (byte)7, 2000000000 + skillId, (byte)infoBox.getSelected());
        notifyClosed();
      }
      else {
        // Also reached for mode 2 and for any skill that fails its mode's flag check; the dialog
        // stays open.
        ComponentFactory.getInstance().createTextField("该技能只能设置为战斗外快捷键");
        return;
      }
    }
    else {
      // create binder dialog here
      ShortcutSelector panel = (ShortcutSelector)ComponentFactory.getInstance().getOrCreate(313);

      // reset setting
      panel.category = (byte)keyList.getCursor();
      // The slot index also indexes GameText.keypadLabels just below, so it must fall inside that
      // array.
      panel.petIndex = (byte)infoBox.getSelected();

      // dialog title
      String title = GameText.keypadLabels[panel.petIndex];
      // Category 0, 1 or 2 picks the title prefix; any other value leaves the title unchanged.
      if(panel.category == 1) {
        panel.setTitle("战斗内 " + title);
      }
      else if(panel.category == 0) {
        panel.setTitle("战斗外 " + title);
      }
      else if(panel.category == 2) {
        panel.setTitle("宠物设置 " + title);
      }

      // bind with tab group
      String[] modes = {"技能", "物品", "功能"};

      // initialize linked selector
      panel.itemList5.setLinkedPicker(panel.mode);

      // define options
      panel.mode.setItems(modes);

      LinkedPicker picker;

      // compute item size
      int flags = (picker = panel.mode).height > Config.lineHeight ? picker.height : Config.lineHeight;

      // The width is split evenly over the three entries, e.g. a width of 240 gives cells 80 wide.
      panel.mode.setCellSize((picker = panel.mode).width / modes.length, flags);
      panel.mode.fillMarkers();
      // create overlay components
      for(int i = 0; i < panel.mode.getItemCount(); i++) {
        panel.addOverlay(10+i, panel.mode);
      }

      // Fills the panel's list for the mode picker's current cursor.
      panel.refreshList();
    }
  }

  // on command entered
  public final boolean acceptInput(String cmdName) {
    // The first command binds; the second clears the slot by sending id 0 with the same sub-codes
    // used for binding.
    if(cmdName.equals("设置")) {
      bindSlot();
    }
    else if(cmdName.equals("清空")) {
      // The default 3 also covers mode 0 and any cursor other than 1 and 2.
      int index = 3;
      int mode = keyList.getCursor();
      if(mode == 1) {
        index = 7;
      }
      else if(mode == 2) {
        index = 11;
      }
      // clear hotkey
      PacketList.sendByteIntByte(1523, (byte)index, 0, (byte)infoBox.getSelected());
    }
    return true;
  }

  // on ui action
  protected final void onDetach(Widget item) {
    switch (item.ownerId) {
    // Reset button: builds a confirmation message naming the current mode, with this dialog as the
    // owner.
    case 314003: {
        StringBuffer buffer = new StringBuffer();
        buffer.append("恢复后所有按钮为默认值，是否恢复");
        buffer.append("【");
        int mode = keyList.getCursor();
        if(mode == 1) {
          buffer.append("战斗内");
        }
        else if(mode == 0) {
          buffer.append("战斗外");
        }
        else if(mode == 2) {
          buffer.append("宠物");
        }

        buffer.append("】");
        buffer.append("快捷键");
        buffer.append("?");

        ComponentFactory.getInstance().createNode(buffer.toString(), 0, this);
      }
      break;
    case 314004: { // key data list
        ItemList book;
        ItemRef ref;
        // Returns when the selected row has no entry in the current mode's book.
        if((ref = (book = getKeyBook()).getItem(infoBox.getSelected())) == null) {
          return;
        }

        // empty slot was clicked
        if(ref.id == 0) {
          // bind context
          bindSlot();
          return;
        } // additional check when binding a hotkey for a given skill
        else if(skillId != 0) {
          // Only mode 0 is checked here; modes 1 and 2 are checked in bindSlot.
          if(0 == keyList.getCursor()) {
            Skill skill;

            if((skill = GameState.tradeState.findById(skillId)) == null || !skill.hasFlag((int)Skill.BATTLE_USABLE)) {
              ComponentFactory.getInstance().createTextField("该技能只能设置为战斗内快捷键");

              return;
            }
          }
        }
        // pending option list
        final String options[] = { "设置", "清空" };

        // invoke context menu
        ComponentFactory.getInstance().showMessage(options, this);
      }
      break;
    case 314005: // key mode list
      // Picking another mode redraws the slot rows for that mode.
      onEnter();
      break;
    }
  }

  private ItemList getKeyBook() {
    // The mode cursor doubles as the ItemList table index, so cursors 0, 1 and 2 choose the three
    // slot books.
    return ItemList.getInstance((byte)keyList.getCursor());
  }

  // select the key mode tab
  public final void processKey(int keyId) {
    // Moves the mode picker only; the rows are refreshed when the mode list raises its event.
    keyList.setSelectedIndex(keyId);
  }

  // @override onEntry
  public final void onEnter() {
    infoBox.clearItems();
    ItemList book = getKeyBook();
    // Row count is the smaller of the label count and the book size; row i pairs label i with book
    // entry i, so infoBox.getSelected() indexes both.
    for(int i = 0; i < GameText.keypadLabels.length && i < book.items.size(); i++) {
      ItemRef ref = (ItemRef)book.items.elementAt(i);
      infoBox.appendLine("*9" + GameText.keypadLabels[i]);
      infoBox.addOrSetLast(ref.getValue(), 60);
      infoBox.setLastItemText(ref.name);
    }
  }
}
