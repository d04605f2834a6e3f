/*
 * Builds the recharge menu and routes choices. onLoaded fills the card list according to
 * GameConfig.defaultFlag and requests text 283 for feedbackInput. Selecting the list (420015)
 * shows a one-entry 帐号充值 menu, and acceptInput then maps the selected label to a card type code
 * passed to CardRechargePage, fetched as window 400. The wap bank entry opens a confirmation
 * instead, and onIndexChanged with 1 opens the payment page and exits. The feedback entry collects
 * text that validateText sends to the server.
 */
package unnamed;

import work.main.MyMidlet;

public final class RechargeMenuPage
 extends WidgetContainer
{
  private Selector rechargeMenu;
  private Selector feedbackInput;
  
  protected final void onLoaded()
  {
    rechargeMenu = ((Selector)findItem(420015));
    rechargeMenu.addFlags(3);
    feedbackInput = ((Selector)findItem(420019));
    feedbackInput.addFlags(2);
    feedbackInput.initTimers(2000);
    
    // 61 gets six entries, 70 to 119 get ten, and every other value gets twelve, the only set with
    // the wap bank entry and the card for type code 5.
    if (GameConfig.defaultFlag == 61)
    {
      rechargeMenu.appendLine("神州付（推荐）");
      rechargeMenu.appendLine("神州行充值卡（推荐）");
      rechargeMenu.appendLine("电信充值卡（推荐）");
      rechargeMenu.appendLine("联通充值卡（推荐）");
      // The trailing spaces are part of the label and must match the string acceptInput compares
      // against.
      rechargeMenu.appendLine("骏网一卡通  ");
      rechargeMenu.appendLine("盛大卡");
    }
    else if ((GameConfig.defaultFlag >= 70) && (GameConfig.defaultFlag <= 119))
    {
      rechargeMenu.appendLine("神州行充值卡（推荐）");
      rechargeMenu.appendLine("电信充值卡（推荐）");
      rechargeMenu.appendLine("联通充值卡（推荐）");
      rechargeMenu.appendLine("骏网一卡通  ");
      rechargeMenu.appendLine("盛大卡");
      rechargeMenu.appendLine("征途卡");
      rechargeMenu.appendLine("久游卡");
      rechargeMenu.appendLine("网易卡");
      rechargeMenu.appendLine("完美卡");
      rechargeMenu.appendLine("搜狐卡");
    }
    else
    {
      rechargeMenu.appendLine("神州行充值卡（推荐）");
      rechargeMenu.appendLine("电信充值卡（推荐）");
      rechargeMenu.appendLine("联通充值卡（推荐）");
      rechargeMenu.appendLine("wap银行卡支付");
      rechargeMenu.appendLine("骏网一卡通  ");
      rechargeMenu.appendLine("盛大卡");
      rechargeMenu.appendLine("征途卡");
      rechargeMenu.appendLine("Q币卡");
      rechargeMenu.appendLine("久游卡");
      rechargeMenu.appendLine("网易卡");
      rechargeMenu.appendLine("完美卡");
      rechargeMenu.appendLine("搜狐卡");
    }
    findItem(420007).setText("充值查询");
    findItem(420017).setText("问题反馈");
    findItem(420018).setText("充值总额");
    setTitle("帐号充值");
    setFocusById(420015);
    
    // The reply is handled in handleEvent as type 283.
    PacketDispatcher.sendSkillRequest((short)283, 0);
    
    initHelpButton();
  }
  
  public final void onHelp()
  {
    ComponentFactory.getInstance().showChat("*9温馨提示：_*91、充值*31元*9立获*330仙晶*9，参与充值优惠活动，更可获仙晶返利。_*92、目前电信仅支持*3全国卡（卡号第四位为1），Q币卡须8位*9或*39位全数字账号*9，否则有可能造成充值不成功。_*93、充值如有疑问，请及时联系游戏客服帮助解决。");
  }

  /**
   * Only type 283 is handled; feedbackInput is reset before the new text is added, so replies
   * replace rather than stack.
   */
  public final void handleEvent(PacketList items)
  {
    switch (items.getShortAt(0))
    {
    case 283: 
      feedbackInput.reset();
      feedbackInput.addTextSplit(items.getStringAt(1));
    }
  }

  /**
   * Acts only on 帐号充值 and returns false if no list item or text is selected; each label maps to
   * the code selectCardType expects, for example the third entry of the twelve-entry list gives 2.
   */
  public final boolean acceptInput(String input)
  {
    if (input.equals("帐号充值"))
    {
      TextFormat selected = rechargeMenu.getSelectedItem();
      if (selected == null) return false;
      String label = selected.getSelectedText();
      if (label == null) return false;
      if (label.equals("神州行充值卡（推荐）"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)0);

      }
      else if (label.equals("电信充值卡（推荐）"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)1);

      }
      else if (label.equals("联通充值卡（推荐）"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)2);

      }
      else if (label.equals("wap银行卡支付"))
      {
        // This entry opens no card page, only a confirmation with this page as listener.
        ComponentFactory.getInstance().createNode("打开充值网站将会自动关闭游戏, 是否打开充值网站？", (byte)1, this);

      }
      else if (label.equals("盛大卡"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)3);

      }
      else if (label.equals("征途卡"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)4);

      }
      else if (label.equals("Q币卡"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)5);

      }
      else if (label.equals("久游卡"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)6);

      }
      else if (label.equals("网易卡"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)7);

      }
      else if (label.equals("完美卡"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)8);

      }
      else if (label.equals("搜狐卡"))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)9);

      }
      else if (label.equals("骏网一卡通  "))
      {
        CardRechargePage page;
        (
          page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)13);

      }
      else if (label.equals("神州付（推荐）"))
      {
        CardRechargePage page;
        (page = (CardRechargePage)ComponentFactory.getInstance().getOrCreate(400)).selectCardType((byte)15); }
    }
    // Any other input and any unmatched label still return true.
    return true;
  }
  
  /**
   * Routes by widget id: the list opens the action menu, 420007 and 420018 send requests 103 and
   * 104, and 420017 opens a text prompt.
   */
  protected final void onDetach(Widget w)
  {
    switch (w.ownerId)
    {
    case 420015: 
      ComponentFactory.getInstance().showMessage(new String[] { "帐号充值" }, this);
      break;
    case 420007: 
      PacketDispatcher.sendSkillRequest((short)103, 0);
      break;
    case 420018: 
      PacketDispatcher.sendSkillRequest((short)104, 0);
      break;
    case 420017: 
      // Created with type 2, the value validateText requires before it sends anything.
      ComponentFactory.getInstance().createNodeWithText("*3欢迎您给我们提充值建议！", (byte)2, this, (byte)-1, "", 0, ""); }
  }
  
  /**
   * Sends non-empty type 2 text as request 2011 with the player name, then confirms to the user;
   * other types or empty text do nothing, and true is returned in every case.
   */
  public final boolean validateText(int whatyousay, String content) {
    if ((whatyousay == 2) && 
      (content.length() > 0))
    {
      PacketDispatcher.sendLoginRequest((short)2011, new StringBuffer(content), "", GameState.player.getName());

      ComponentFactory.getInstance().createTextField("*2您的建议已经提交到GM,如果您的建议被采纳您将会得到丰厚的奖励。");
    }
    return true;
  }
  
  public final void onIndexChanged(int whatyousay) {
    switch (whatyousay)
    {
    case 1: 
      // The current defaultFlag is sent as the channel and 0 as the client type, then the game is
      // shut down and the MIDlet exits.
      MyMidlet.midlet.openUrl("http://wap.recharge.example/pay/wappay.php?channel=" + GameConfig.defaultFlag + "&clientType=" + 0);
      MainScreen.getInstance();
      MainScreen.exitGame();
      MyMidlet.midlet.exit(true);
    }
  }
}
