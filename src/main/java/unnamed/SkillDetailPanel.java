package unnamed;

import java.util.Vector;

/**
 * Icon grid with detail text. Level 1 lists weapon types, level 2 lists guild skills. Detail is
 * drawn on a delay after each selection.
 */
public final class SkillDetailPanel extends WidgetContainer {

  // icon list, detail
  public TileGrid list;

  // skill detail
  public Selector detailBox;

  // learned skills
  private Vector skills;

  // detail refresh delay
  private Timeout timer = new Timeout();

  protected final void onLoaded() {
    // styles
    this.skills = new Vector();
    list = (TileGrid)findItem(204002);
    // detail box
    detailBox = ((Selector)findItem(204003));
    detailBox.addFlags(2);

    findItem(204001).addFlags(2);
    // formatting, config
    detailBox.initTimers(2000);

    // collect learned skills
    for(byte index = 0; index < GameState.tradeState.entries.size(); index++) {
      Skill skill;

      if((skill = GameState.tradeState.get(index)).getAttribute(Skill.LEVEL) > 0) {
        this.skills.addElement(skill);
      }
    }
  }

  // @override onUi event
  protected final void onDetach(Widget item) {
    switch (item.ownerId) {
    case 204002: {
        SkillDetailPanel panel = this;

        switch (panel.getDepth()) {
          case 2: {
            SkillList guild;

            // querying attributes
            if(GameState.guildState != null && panel.list.cursorRow() < (guild = GameState.guildState).entries.size()) {
              // Attributes are requested only for skills without flag 4 and with rank above 0.
              PetSkill skill = (PetSkill)GameState.guildState.get(panel.list.cursorRow());

              // check proficiency rank
              if(skill != null && !skill.hasFlag(4) && skill.getSecondaryValue() > 0) {
                // query skill attributes
                PacketList.sendByteInt(1132, (byte)1, skill.getId());
              }
            }
          }
        }
      }
      break;
    }
  }

  // @override action
  protected final void onBlur(Widget item) {
    // clear detail box
    this.detailBox.reset();
    switch (item.ownerId) {
    case 204002: {
        // Each selection change clears the detail and restarts the 200 delay, so detail is built
        // only after the selection rests.
        this.timer.restart(200);
      }
      break;
    }
  }

  // @override paint
  protected final void onBeforeShow() {
    SkillDetailPanel panel = this;
    // Detail is built only once the delay started in onItemChange or onEnter is ready.
    if(this.timer.isExpired()) {
      // element in list has focus
      if(panel.list.isFocused()) {
        int current = panel.list.cursorRow();

        // skip empty cells
        if(null != panel.list.itemAt(current)) {
          // switch in accord to switch value
          switch (panel.getDepth()) {
          case 1 : {
              // The weapon type text needs the index in range. The skill lookup still runs either
              // way.
              if(current < GameText.weaponTypes.length) {
                panel.detailBox.addText(GameText.weaponTypes[current]);
              }

              // correctly abstract item index position
              byte index = GameState.indexInSkills(current);

              // unknown skill, request it
              if(-1 == index) {
                // -1 means the skill is not held locally. It is requested, and detail shows on a
                // later pass.
                PacketList.sendTwoBytes(1025, (byte)0, (byte)current);
              }
              else { // take skill
                final Value[] buffer = (Value[])GameState.skillList.elementAt(index);

                panel.detailBox.appendLine(buffer[1].toString());
              }
            }
            break;

          case 2 : {
              // check if init
              if(GameState.guildState == null) {
                break;
              }

              // take item abstraction
              PetSkill skill = (PetSkill)GameState.guildState.get(current);
              if(skill == null) {
                break;
              }

              // component
              StringBuffer buffer = new StringBuffer();

              // Colour prefix: *6 when attr 2 equals attr 3, *1 when attr 2 is 0, otherwise *3.
              // When both are 0, the *6 branch wins.
              if(skill.getAttribute(2) == skill.getAttribute(3)) {
                buffer.append("*6").append(skill.getAttributeText(0)).append(' ').append("等级").append(skill.getAttribute(2));
                panel.detailBox.appendLine(buffer.toString());
              }
              else if(skill.getAttribute(2) == 0) {
                buffer.append("*1").append(skill.getAttributeText(0)).append(' ').append("未学");
                panel.detailBox.appendLine(buffer.toString());
              }
              else {
                buffer.append("*3").append(skill.getAttributeText(0)).append(' ').append("等级").append(skill.getAttribute(2));
                panel.detailBox.appendLine(buffer.toString());
              }

              // reset buffer
              buffer.setLength(0);

              // recipe rank
              if(skill.getAttribute(2) > 0 && skill.hasFlag(1) && skill.getAttribute(5) > 0) {
                // Shown only if attr 2 > 0, flag 1 is set and attr 5 > 0. For example, attrs 4=30
                // and 5=100 give "30/100".
                buffer.append("*9熟练度：").append(skill.getAttribute(4)).append("/").append(skill.getAttribute(5));
                panel.detailBox.appendLine(buffer.toString());
              }

              // reset buffer
              buffer.setLength(0);

              // detail content
              if(skill.description == null) {
                // retrieve skill description from remote
                PacketList.sendByteIntByte(1132, (byte)3, skill.getId(), (byte)skill.getSecondaryValue());
                // A missing description is requested and this pass stops. The text appears on a
                // later pass.
                break;
              }

              // detail box
              panel.detailBox.appendLine(skill.description);
            }
            break;
          }
        }
      }

      // reset timer
      this.timer.startTime = 0;
    }
  }

  // @override refresh
  public final void setLevel(int currentMode) {
    // A level change rebuilds the grid for the new level.
    super.setLevel(currentMode);

    // additional transition
    onEnter();
  }

  // @override window switch
  public final void onEnter() {
    switch (getDepth()) {
    case 1 : {
        SkillDetailPanel parent = this;

        // clear component
        this.list.clearAll();

        // bit mask of unlocked entries
        int limit = GameState.player.getAttribute((byte)63);
        for(int i = 0; i < GameText.weaponTypes.length; i++) {
          Sprite icon = new Sprite(3812424, i);

          // lock entries whose bit is not set
          if((1 << i & limit) == 0) {
            icon.outlined = true;
          }

          // initiate cell
          ListItem item = new ListItem("", -1, -1);
          item.setIcon(icon, (byte)0);

          // append new cell
          parent.list.setItem(item, i);
        }
      }
      break;

    case 2 : {
        SkillList discover;
        SkillDetailPanel parent = this;
        // clear component
        this.list.clearAll();

        // invalid
        if(GameState.guildState == null) {
          break;
        }

        // Guild skills with attr 2 equal to 0 are drawn locked.
        for(int i = 0; i < (discover = GameState.guildState).entries.size(); i++) {
          PetSkill skill = (PetSkill)GameState.guildState.get(i);

          // attributes and icons
          ListItem item = new ListItem("", 0, 0);
          Sprite icon = GameUtils.decodeDate(skill.getAttribute(7));

          // have not learned it
          if(0 == skill.getAttribute(2)) {
            icon.outlined = true;
          }
          item.setIcon(icon, (byte)0);

          parent.list.setItem(item, i);
        }
      }
      break;
    }

    // clean detail box
    this.detailBox.reset();
    // update timer
    this.timer.restart(200);
  }
}
