/*
 * Shows the player's master and apprentices in two lists and sends relation actions for them, all
 * as packet 1082 with a leading sub-command byte. onLoaded lays out the widgets and sends
 * sub-command 0. handleEvent fills the master array and the apprentices Vector from replies that
 * add, update or remove records. onDetach opens a command menu for the focused list or a relation
 * button. acceptInput either acts at once or asks for confirmation, and onIndexChanged then sends
 * the confirmed action with the target's id. Apprentice rows must stay in the same order as the
 * apprentices Vector, because the list's selected index is used directly as the Vector index.
 */
package unnamed;

import java.util.Vector;

public final class DiscipleScreen
  extends WidgetContainer
{
  private Selector masterTitle;
  private Selector masterList;
  private Selector apprenticeTitle;
  private Selector apprenticeList;
  private ListItem masterRelationButton;
  private ListItem apprenticeRelationButton;
  /**
   * Record of the current master, or null when there is none: [0] id sent in requests, [1] name,
   * [2] level, [3] status index into statusNames, [4] relation type.
   */
  private Value[] master;
  /**
   * Value[] records shaped like master, in the same order as the rows of apprenticeList.
   */
  private Vector apprentices = new Vector();
  
  private String[] statusNames = { "离线", "在线" };
  
  /**
   * Codes passed to createNode with the confirmation text; onIndexChanged compares its index
   * against these to pick the sub-command.
   */
  private byte actionDismiss = 0;
  private byte actionLeaveMaster = 1;
  private byte actionExpel = 2;
  private byte actionBanish = 3;
  
  protected final void onLoaded()
  {
    setTitle("师徒");
    
    this.masterList = ((Selector)findItem(333002));
    this.masterList.addFlags(262144);
    
    this.apprenticeList = ((Selector)findItem(333004));
    this.apprenticeList.addFlags(2);
    
    this.masterTitle = ((Selector)findItem(333005));
    this.masterTitle.setEnabled(true);
    this.masterTitle.appendLine("我的师傅");
    this.masterTitle.addTextCentered("等级");
    this.masterTitle.setLastItemText("状态");
    
    this.apprenticeTitle = ((Selector)findItem(333003));
    this.apprenticeTitle.appendLine("我的徒弟");
    this.apprenticeTitle.addTextCentered("等级");
    this.apprenticeTitle.setLastItemText("状态");
    
    this.masterRelationButton = ((ListItem)findItem(333001));
    this.masterRelationButton.setText("为师关系");
    this.masterRelationButton.setEnabled(true);
    this.masterRelationButton.setFocusable(true);
    
    this.apprenticeRelationButton = ((ListItem)findItem(333006));
    this.apprenticeRelationButton.setText("为徒关系");
    this.apprenticeRelationButton.setEnabled(true);
    this.apprenticeRelationButton.setFocusable(true);
    

    // The master list sits 2 pixels under its title and is one line tall plus 5. The apprentice
    // list takes what is left above a 33-pixel bottom margin, e.g. screenHeight 320 and posY 100
    // give 187.
    this.masterList.posY = ((short)(this.masterTitle.getBottomEdge() + 2));
    this.masterList.setHeight(Config.lineHeight + 5);
    
    this.apprenticeTitle.posY = ((short)(this.masterList.getBottomEdge() + 2));
    this.apprenticeList.posY = ((short)(this.apprenticeTitle.getBottomEdge() + 2));
    this.apprenticeList.setHeight(MainCanvas.screenHeight - this.apprenticeList.posY - 23 - 10);
    

    initHelpButton();
    





    // Sub-command 0 is sent after the layout is done, so incoming records have lists to fill.
    PacketList.sendByte(1082, (byte)0);
  }
  
  public final void onHelp() {
    ComponentFactory.getInstance().showChat("*7【师徒基本信息】_*5我的师傅：_*9显示师傅的信息，点击师傅后，可以进行【查看】，【私聊】，【出师】，【离师】等操作。_*4出师:*9只有等级大于*330级*9后才可以出师。_*4离师:*9对师傅不满的徒弟，可以选择离师来强制解除师徒关系，执行此操作后，在*372小时*9内无法再次拜师。_*5我的徒弟：_*9显示徒弟的信息，点击徒弟后，可以进行【查看】，【私聊】，【传功】，【逐徒】等操作。_*4传功:*9师傅可以选择一个徒弟，进行传功，增加徒弟个经验，加快徒弟成长。传送后需要休息一阵才可继续传功，师傅的等级越高，休息的时间越短。_*4逐徒:*9对师傅对徒弟不满，可以选择逐徒来强制解除师徒关系，执行此操作后，在*372小时*9内无法再次收徒。_*5为师关系：_*9只有身为师傅的玩家点击后才可以进入导师界面。进而查看自己作为师傅的等级，也可以*3查寻*9或*3领取*9出师奖励。(为师的出师奖励需要*3手动*9点击“为师奖励”来领取)_*5为徒关系：_*9只有身为师傅的玩家点击后才可以进入为徒界面。*3查寻*9出师奖励。(为徒的出师奖励只要出师后*3自动获得*9。)");
  }



  public final boolean acceptInput(String command)
  {
    // "查看" and "私聊" come from both menus, so the focused list id decides whether the master or the
    // selected apprentice is the target.
    if (command.equals("查看")) {
      if (getFocusedId() == 333002) {
        PacketDispatcher.sendRequestE(this.master[0].getValue());
      }
      else if (getFocusedId() == 333004) {
        Value[] apprentice = (Value[])this.apprentices.elementAt(this.apprenticeList.getSelected());
        
        PacketDispatcher.sendRequestE(apprentice[0].getValue());
      }
    }
    else if (command.equals("私聊")) {
      ChatPage chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21);
      
      if (getFocusedId() == 333002) {
        chat.openWith((byte)1, this.master[1].toString());
      }
      else if (getFocusedId() == 333004) {
        Value[] apprentice = (Value[])this.apprentices.elementAt(this.apprenticeList.getSelected());
        
        chat.openWith((byte)1, apprentice[1].toString());
      }
    }
    else if (command.equals("传功")) {
      int selectedIndex = this.apprenticeList.getSelected();
      
      Value[] apprentice = (Value[])this.apprentices.elementAt(selectedIndex);
      


      StringBuffer msg = new StringBuffer("你确定要传功与");
      msg.append("*2");
      msg.append(apprentice[1].toString());
      msg.append("*0");
      msg.append("？");
      
      // This confirmation carries actionBanish, which onIndexChanged turns into sub-command 8 for
      // the selected apprentice.
      ComponentFactory.getInstance().createNode(msg.toString(), this.actionBanish, this);
    }
    else if (command.equals("逐徒"))
    {
      Value[] apprentice = (Value[])this.apprentices.elementAt(this.apprenticeList.getSelected());
      


      StringBuffer msg = new StringBuffer("您确定要将");
      msg.append("*2");
      msg.append(apprentice[1].toString());
      msg.append("*0");
      msg.append("逐出师门吗？");
      
      ComponentFactory.getInstance().createNode(msg.toString(), this.actionExpel, this);
    }
    else if (command.equals("出师"))
    {
      StringBuffer msg = new StringBuffer("你确定要出师并与");
      msg.append("*2");
      msg.append(this.master[1].toString());
      msg.append("*0");
      msg.append("脱离师徒关系？");
      
      ComponentFactory.getInstance().createNode(msg.toString(), this.actionLeaveMaster, this);
    }
    else if (command.equals("离师"))
    {
      StringBuffer msg = new StringBuffer("师恩深似海，你确定要脱离");
      msg.append("*2");
      msg.append(this.master[1].toString());
      msg.append("*0");
      msg.append("的门墙？");
      
      ComponentFactory.getInstance().createNode(msg.toString(), this.actionDismiss, this);
    }
    
    return true;
  }
  
  public final void onIndexChanged(int index)
  {
    // The apprentice is looked up again by the list selection at confirmation time, not when the
    // dialog was opened.
    if (index == this.actionDismiss) {
      PacketList.sendByteInt(1082, (byte)6, this.master[0].getValue());
      
    } else if (index == this.actionLeaveMaster) {
      PacketList.sendByteInt(1082, (byte)7, this.master[0].getValue());
      
    } else if (index == this.actionExpel) {
      Value[] apprentice = (Value[])this.apprentices.elementAt(this.apprenticeList.getSelected());
      
      PacketList.sendByteInt(1082, (byte)5, apprentice[0].getValue());
    }
    else if (index == this.actionBanish) {
      Value[] apprentice = (Value[])this.apprentices.elementAt(this.apprenticeList.getSelected());
      
      PacketList.sendByteInt(1082, (byte)8, apprentice[0].getValue());
    }
  }
  



  protected final void onDetach(Widget choice)
  {
    switch (choice.ownerId)
    {
    // The apprentice-relation button only acts when a master record exists. It opens component 337
    // and sends sub-command 11.
    case 333006: 
      if ((this.master != null) && (this.master.length > 0)) {
        ComponentFactory.getInstance().getOrCreate(337);
        

        PacketList.sendByte(1082, (byte)11);
      }
      break;
    





    // The master-relation button acts when there is at least one apprentice or the player is level
    // 30 or higher, then sends sub-command 10.
    case 333001: 
      if ((this.apprentices.size() > 0) || (Player.getInstance().getLevel() >= 30))
      {


        ComponentFactory.getInstance().getOrCreate(337);
        

        PacketList.sendByte(1082, (byte)10);
      }
      break;
    
    case 333004: 
      // A selection past the stored records, for example on an empty list, opens no menu.
      if (this.apprenticeList.getSelected() >= this.apprentices.size()) {
        break;
      }
      
      ComponentFactory.getInstance().showMessage(new String[] { "查看", "私聊", "传功", "逐徒" }, this);
      break;
    


    case 333002: 
      // The master menu only opens when a master exists and the selection is at index 0 or below.
      if ((this.master != null) && (this.masterList.getSelected() <= 0)) {
        ComponentFactory.getInstance().showMessage(new String[] { "查看", "私聊", "出师", "离师" }, this);
      }
      
      break;
    }
    
  }
  






  public final void handleEvent(PacketList p)
  {
    byte i = p.getByteAt(0);
    
    switch (i)
    {






    case 0: 
      // The remaining items are split evenly into count records, e.g. 12 items and count 2 give
      // records of 5 starting at items 2 and 7. A count of 0 or less leaves the switch; the busy
      // state is still cleared.
      int count = p.getByteAt(1);
      
      if (count <= 0) {
        break;
      }
      // Each record is then taken from the packet at item 2 plus i times size. Field [4] decides
      // its role: 1 replaces the master, 2 adds an apprentice unless that id is already listed,
      // and any other value is skipped.
      int size = (p.items.size() - 2) / count;
      
      for (i = 0; i < count; i++)
      {
        Value[] memberInfo = GameUtils.sliceValues(size, 2 + i * size, p);
        

        if (memberInfo[4].getValue() == 1) {
          this.master = memberInfo;
          refreshMaster();
        }
        else if (memberInfo[4].getValue() == 2) {
          if (-1 == indexOfApprentice(memberInfo[0].getValue())) {
            fillRow(memberInfo, this.apprenticeList);
            this.apprentices.addElement(memberInfo);
          }
        }
      }
      
      break;
    





    case 1: 
      // Sub-type 1 carries one record from item 2 onward. It replaces the apprentice or the master
      // with the same id; if neither matches, the record is ignored.
      Value[] memberInfo = new Value[p.items.size() - 2];
      
      for (int j = 0; j < p.items.size() - 2; j++) {
        memberInfo[j] = ((Value)p.items.elementAt(j + 2));
      }
      
      i = indexOfApprentice(memberInfo[0].getValue());
      
      if (-1 != i) {
        this.apprentices.setElementAt(memberInfo, i);
        
        // Rows can't be edited in place, so the list is cleared and all apprentices are redrawn in
        // Vector order.
        this.apprenticeList.clearItems();
        refreshApprentices();
      }
      else if ((this.master != null) && 
        (memberInfo[0].getValue() == this.master[0].getValue())) {
        this.master = memberInfo;
        refreshMaster();
      }
      break;
    






    case 2: 
      // Sub-type 2 removes the player whose id is at item 1, whether an apprentice or the master.
      int playerId = p.getIntAt(1);
      


      i = indexOfApprentice(playerId);
      
      if (-1 != i) {
        this.apprentices.removeElementAt(i);
        
        this.apprenticeList.clearItems();
        refreshApprentices();
        
        // After a removal the old selection may point past the last row.
        this.apprenticeList.validateSelection();
      }
      else if ((this.master != null) && 
        (this.master[0].getValue() == playerId)) {
        this.master = null;
        refreshMaster();
      }
      

      break;
    }
    
    MainCanvas.startConnectWait(false, false);
  }
  
  /**
   * Linear search by record id [0]; returns the Vector index, or -1 when no apprentice has that
   * id.
   */
  private byte indexOfApprentice(int apprenticeId) {
    int size = this.apprentices.size();
    
    for (byte i = 0; i < size; i = (byte)(i + 1)) {
      if (apprenticeId == ((Value[])this.apprentices.elementAt(i))[0].getValue()) {
        return i;
      }
    }
    
    return -1;
  }
  
  private void refreshMaster() {
    // The master row is always cleared first, so a null or empty master leaves the list blank.
    this.masterList.reset();
    
    if ((this.master == null) || (this.master.length == 0)) {
      return;
    }
    fillRow(this.master, this.masterList);
  }
  
  private void refreshApprentices() {
    StringBuffer line = new StringBuffer();
    
    for (int i = 0; i < this.apprentices.size(); i++) {
      line.setLength(0);
      
      fillRow((Value[])this.apprentices.elementAt(i), this.apprenticeList);
    }
  }
  
  /**
   * Adds one row of three cells, name, level and status, each prefixed with a colour code. Status
   * 1 gives code 0 and any other value gives 1, e.g. name A online gives "*0A". dude[3] must be 0
   * or 1 because it indexes statusNames.
   */
  private void fillRow(Value[] dude, Selector list) {
    StringBuffer line = new StringBuffer();
    line.setLength(0);
    
    int rowColor = 0;
    
    if (dude[3].getValue() != 1) {
      rowColor = 1;
    }
    
    line.append("*");
    line.append(rowColor);
    line.append(dude[1].toString());
    list.appendLine(line.toString());
    
    line.setLength(0);
    line.append("*");
    line.append(rowColor);
    line.append(dude[2].getValue());
    list.addTextCentered(line.toString());
    
    line.setLength(0);
    line.append("*");
    line.append(rowColor);
    line.append(this.statusNames[dude[3].getValue()]);
    list.setLastItemText(line.toString());
  }
}
