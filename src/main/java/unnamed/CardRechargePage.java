/*
 * Drives a card recharge form. onLoaded binds the form widgets and requests text 284 from the
 * server, and selectCardType sets the title and prompts for one card type. In onDetach, widget
 * 400007 lists face values for the current type, whose labels acceptInput turns into amount, and
 * widget 400009 checks account, password and amount before showing a confirmation summary.
 * onIndexChanged with index 2 sends the recharge packet and closes windows 400 and 420. cardType
 * and amount are the shared state; selectCardType clears amount, so a value has to be picked after
 * the type.
 */
package unnamed;

public final class CardRechargePage
 extends WidgetContainer
{
  private Selector nameLabel;
  private Selector serialInput;
  private Selector passwordInput;
  private Selector amountInput;
  /**
   * Face value in yuan set by acceptInput; 0 means nothing chosen and blocks the summary in
   * onDetach.
   */
  private int amount = 0;
  /**
   * Card type code set by selectCardType; it indexes amountTable and is the first field of packet
   * 1511.
   */
  private byte cardType = 0;
  /**
   * Face value lists per card type, shown with a 元 suffix; only their position in amountTable
   * decides which card type uses them.
   */
  private String[] shenzhouAmounts = { "10", "20", "30", "50", "100", "200", "300", "500" };
  private String[] telecomAmounts = { "10", "20", "30", "50", "100", "200", "300" };
  private String[] unicomAmounts = { "10", "20", "30", "50", "100", "200", "300" };
  private String[] amountsType3 = { "5", "6", "10", "15", "30", "45", "50", "100" };
  private String[] amountsType4 = { "5", "10", "15", "18", "20", "25", "30", "50", "60", "68", "100", "300", "468", "500" };
  private String[] amountsType5 = { "5", "10", "15", "20", "30", "50", "60", "100" };
  private String[] amountsType6 = { "10", "30", "50", "100" };
  private String[] amountsType7 = { "3", "5", "6", "10", "15", "20", "30", "50" };
  private String[] amountsType8 = { "15", "30", "50", "100" };
  private String[] amountsType9 = { "5", "10", "15", "30", "40" };
  private String[] amountsType13 = { "5", "6", "10", "15", "30", "50", "100" };
  private String[] amountsType15 = { "10", "20", "30", "50", "100", "300", "500" };
  /**
   * Indexed directly by cardType; slots 10, 11, 12 and 14 are null, so those codes offer no value
   * list.
   */
  private String[][] amountTable;
  
  protected final void onLoaded()
  {
    this.nameLabel = ((Selector)findItem(400011));
    this.nameLabel.appendLine("*3" + GameState.player.getName());
    this.serialInput = ((Selector)findItem(400012));
    this.passwordInput = ((Selector)findItem(400013));
    this.amountInput = ((Selector)findItem(400014));
    this.amountInput.addFlags(2);
    this.amountInput.initTimers(2000);
    findItem(400008).setText(this.amount + "元");
    // Built on load, so onDetach checks it for null before reading a slot.
    this.amountTable = new String[][] { this.shenzhouAmounts, this.telecomAmounts, this.unicomAmounts, this.amountsType3, this.amountsType4, this.amountsType5, this.amountsType6, this.amountsType7, this.amountsType8, this.amountsType9, null, null, null, this.amountsType13, null, this.amountsType15 };
    
    // The reply arrives in handleEvent as type 284 and fills amountInput.
    PacketDispatcher.sendSkillRequest((short)284, 0);
    
    initHelpButton();
  }
  
  public final void onHelp()
  {
    ComponentFactory.getInstance().showChat("*9温馨提示：_*91、充值前请确认该卡面额，选择后方可输入账号和密码。_*9_2、核准无误后，确认提交即可在游戏内获得所购仙晶。*9_3、充值如有疑问，请及时联系游戏客服帮助解决。");
  }

  /**
   * Resets amount and appends a title and prompts for the given code; codes 10 to 12, 14 and any
   * code without a case only store cardType and clear amount.
   */
  public final void selectCardType(byte type)
  {
    this.cardType = type;
    // A value picked for the previous type may not exist in the new type's list, so the choice is
    // cleared.
    amount = 0;
    switch (this.cardType)
    {
    case 0: 
      setTitle("神州行卡充值");
      serialInput.appendLine("请输入神州行卡序列号：");
      passwordInput.appendLine("请输入神州行卡密码：");
      break;
    case 1: 
      setTitle("电信卡充值");
      serialInput.appendLine("请输入电信卡序列号：");
      passwordInput.appendLine("请输入电信卡密码：");
      break;
    case 2: 
      setTitle("联通卡充值");
      serialInput.appendLine("请输入联通卡序列号：");
      passwordInput.appendLine("请输入联通卡卡密码：");
      break;
    case 3: 
      setTitle("盛大卡充值");
      serialInput.appendLine("请输入盛大卡序列号：");
      passwordInput.appendLine("请输入盛大卡密码：");
      break;
    case 4: 
      setTitle("征途卡充值");
      serialInput.appendLine("请输入征途卡序列号：");
      passwordInput.appendLine("请输入征途卡密码：");
      break;
    case 5: 
      setTitle("Q币充值");
      serialInput.appendLine("请输入Q币卡序列号：");
      passwordInput.appendLine("请输入Q币卡密码：");
      break;
    case 6: 
      setTitle("久游卡充值");
      serialInput.appendLine("请输入久游卡序列号：");
      passwordInput.appendLine("请输入久游卡密码：");
      break;
    case 7: 
      setTitle("网易卡充值");
      serialInput.appendLine("请输入网易卡序列号：");
      passwordInput.appendLine("请输入网易卡密码：");
      break;
    case 8: 
      setTitle("完美卡充值");
      serialInput.appendLine("请输入完美卡序列号：");
      passwordInput.appendLine("请输入完美卡密码：");
      break;
    case 9: 
      setTitle("搜狐卡充值");
      serialInput.appendLine("请输入搜狐卡序列号：");
      passwordInput.appendLine("请输入搜狐卡密码：");
      break;
    case 13: 
      setTitle("骏网一卡通充值");
      serialInput.appendLine("请输入骏网卡序列号：");
      passwordInput.appendLine("请输入骏网卡密码：");
      break;
    case 15: 
      setTitle("神州付充值");
      serialInput.appendLine("请输入卡序列号：");
      passwordInput.appendLine("请输入卡密码：");
    }
  }
  
  protected final void onDetach(Widget widget)
  {
    switch (widget.ownerId)
    {
    case 400007: 
      // Shows the list only when the current type has a non-empty entry; for example cardType 6
      // shows 10元, 30元, 50元 and 100元.
      if ((amountTable != null) && (null != amountTable[cardType]) && (amountTable[cardType].length > 0))
      {
        String[] group = amountTable[cardType];
        String[] value = new String[group.length];
        // A byte counter is enough because the longest list has 14 entries.
        for (byte i = 0; i < group.length; i = (byte)(i + 1)) {
          value[i] = (group[i] + "元");
        }
        ComponentFactory.getInstance().showMessage(value, this);
      }
      break;
    case 400009: 
      // Each failed check overwrites text, so with several failures the message shown is the last:
      // amount wins over password, which wins over account.
      String text = null;
      String account = ((TextEditor)findItem(400004)).getBuffer().toString();
      if ((account == null) || (account.equals("")))
      {
        text = "账号不能为空！";
      }
      String password = ((TextEditor)findItem(400006)).getBuffer().toString();
      if ((password == null) || (password.equals("")))
      {
        text = "密码不能为空！";
      }
      if (amount <= 0)
      {
        text = "金额不能为空！";
      }
      if (text != null)
      {
        ComponentFactory.getInstance().createTextField(text);
      }
      else
      {
        // Reached only when all three fields pass; the summary names the role, card type and face
        // value, and submission itself happens later in onIndexChanged.
        StringBuffer buffer = GameUtils.appendString(null, "您充值的角色：");
        GameUtils.appendString(buffer, GameState.player.getName());
        GameUtils.appendString(buffer, "_充值类型：");
        if (cardType == 0) {
          GameUtils.appendString(buffer, "神州行充值卡");
        } else if (cardType == 2) {
          GameUtils.appendString(buffer, "联通卡充值");
        } else if (cardType == 1) {
          GameUtils.appendString(buffer, "电信卡充值");
        } else if (cardType == 3) {
          GameUtils.appendString(buffer, "盛大卡充值");
        } else if (cardType == 4) {
          GameUtils.appendString(buffer, "征途卡充值");
        } else if (cardType == 5) {
          GameUtils.appendString(buffer, "Q币充值");
        } else if (cardType == 6) {
          GameUtils.appendString(buffer, "久游卡充值");
        } else if (cardType == 7) {
          GameUtils.appendString(buffer, "网易卡充值");
        } else if (cardType == 8) {
          GameUtils.appendString(buffer, "完美卡充值");
        } else if (cardType == 9) {
          GameUtils.appendString(buffer, "搜狐卡充值");
        } else if (cardType == 13) {
          GameUtils.appendString(buffer, "骏网一卡通充值");
        } else if (cardType == 15) {
          GameUtils.appendString(buffer, "神州付充值");
        }
        GameUtils.appendString(buffer, "_充值卡面额：");
        // amount is written as a number followed by 元, for example 50 gives 50元.
        GameUtils.appendNumber(buffer, amount);
        GameUtils.appendString(buffer, "元_*2选择卡面额要和购买的卡金额一致，否则导致卡作废或充值失败，您确定充值？");
        ComponentFactory.getInstance().createNode(buffer.toString(), (byte)2, this);
      }
      break;
    }
  }
  
  public final void onIndexChanged(int index)
  {
    switch (index)
    {
    case 2: 
      // channel group derived from the distribution channel
      int channelGroup = 0;
      
      // For example defaultFlag 65 gives group 1, 61 gives 2, 100 gives 3, and 60 or 120 keep 0.
      if ((GameConfig.defaultFlag >= 62) && (GameConfig.defaultFlag <= 69))
      {
        channelGroup = 1;
      }
      else if (GameConfig.defaultFlag == 61)
      {
        channelGroup = 2;
      }
      else if ((GameConfig.defaultFlag >= 70) && (GameConfig.defaultFlag <= 119))
      {
        channelGroup = 3;
      }
      
      // Packet 1511 fields in order: card type byte, amount, account text from 400004, password
      // text from 400006, channel group byte and a trailing int 0.
      PacketList.sendItems6(1511, new ByteValue(cardType), new IntValue(amount), new StringValue(((TextEditor)findItem(400004)).getBuffer().toString()), new StringValue(((TextEditor)findItem(400006)).getBuffer().toString()), new ByteValue((byte)channelGroup), new IntValue(0));

      // Starts a connect wait, then closes window 400, the id RechargeMenuPage fetches this page
      // under, and window 420.
      MainCanvas.startConnectWait(true, false);
      ComponentFactory.getInstance().closeWindow(400);
      ComponentFactory.getInstance().closeWindow(420);
    }
    
  }
  
  /**
   * Maps a label such as 50元 to amount 50; empty input or 0元 sets 0, and every path echoes the raw
   * input into 400008 and returns true.
   */
  public final boolean acceptInput(String input)
  {
    if (input.equals("") || input.equals("0元"))
    {
      amount = 0;

    }
    else if (input.equals("5元"))
    {
      amount = 5;

    }
    else if (input.equals("10元"))
    {
      amount = 10;

    }
    else if (input.equals("15元"))
    {
      amount = 15;

    }
    else if (input.equals("18元"))
    {
      amount = 18;

    }
    else if (input.equals("20元"))
    {
      amount = 20;

    }
    else if (input.equals("30元"))
    {
      amount = 30;

    }
    else if (input.equals("45元"))
    {
      amount = 45;

    }
    else if (input.equals("50元"))
    {
      amount = 50;

    }
    else if (input.equals("60元"))
    {
      amount = 60;

    }
    else if (input.equals("68元"))
    {
      amount = 68;

    }
    else if (input.equals("100元"))
    {
      amount = 100;

    }
    else if (input.equals("200元"))
    {
      amount = 200;

    }
    else if (input.equals("300元"))
    {
      amount = 300;

    }
    else if (input.equals("400元"))
    {
      amount = 400;

    }
    else if (input.equals("500元"))
    {
      amount = 500;

    }
    findItem(400008).setText(String.valueOf(input));
    return true;
  }

  /**
   * Only type 284, the reply to the request sent on load, is handled; amountInput is reset first
   * so a repeated reply replaces its text instead of adding to it.
   */
  public final void handleEvent(PacketList items)
  {
    switch (items.getShortAt(0))
    {
    case 284: 
      amountInput.reset();
      amountInput.addTextSplit(items.getStringAt(1));
    }
  }
}
