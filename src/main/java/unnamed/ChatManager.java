/*
 * Routes numbered server chat and notice commands, keeps the chat history, and sends the player's
 * own chat. dispatchCommand passes chat commands to addMessage, which maps each command to a
 * channel index and builds a coloured line with buildHeader. storeMessage then records that line,
 * newest first, and pushes it to whichever chat, main and battle screens are open. Outgoing text
 * goes from sendChat to formatMessage, which rewrites tags, stores a local echo and sends it with
 * the channel's protocol code. Short popups use messageBox and displayTimer, which paint must be
 * called each frame to draw and clear.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatManager {

   private static ChatManager instance; //单例模式
   /**
    * Holds Message objects, capped at 200 by storeMessage, so index 0 is always the newest line.
    */
   private Vector history = new Vector(5);   //历史消息列表
   /**
    * A startTime of 0 means nothing is showing; show, command 2018 and the systemMsg command
    * restart it, and paint or hide set it back to 0.
    */
   private Timeout displayTimer = new Timeout();
   /**
    * Its width is the screen width minus 30 and it is centred horizontally once here; its vertical
    * position is recomputed each time text is added.
    */
   private Selector messageBox;
   /**
    * Channel index used by sendChat and formatMessage to pick the header colour, tag and
    * protocolCodes entry; it must stay within protocolCodes, which has 8 entries.
    */
   public byte chatMode = 2;
   /**
    * Set by sendChat only when sending on channel 1 with a non-empty target.
    */
   public String whisperTarget = "";
   /**
    * Last recipient of a channel 1 or 5 message sent from sendChat.
    */
   public String chatTarget = "";
   /**
    * Up to 10 distinct names, most recently added first, filled by addRecent.
    */
   public Vector recentChats = new Vector(5);
   /**
    * Filled by loadChannels from the saved "KEY_LOADCHAT" string or from GameText.greetings.
    */
   public Vector chatChannels = new Vector();
   /**
    * Time of the last rate-limited send on channels 0 and 6; sendChat compares against it.
    */
   private long lastSentTime = 0L;
   /**
    * Set when a command 2001 message is stored; nothing in this class clears it.
    */
   public boolean whispered = false;
   // 各频道行首的颜色代码，下标为频道
   public static byte[] msgTypeCodes = new byte[]{
      GameConfig.indexYellow, GameConfig.indexPink, GameConfig.typeNone, GameConfig.indexGreen, GameConfig.indexCyan, GameConfig.indexLightGreen, GameConfig.indexOrange, GameConfig.indexCyan, GameConfig.indexLightGreen, GameConfig.typeOne
   };
   // 各频道发送时使用的指令号，下标为频道
   private static short[] protocolCodes = new short[]{
      2021, 2001, 2000, 2004, 2003, 2009, 2007, 2029
   };

   private ChatManager() {
      this.messageBox = new Selector(MainCanvas.screenWidth - 30, 30);
      this.messageBox.posX = (short)((MainCanvas.screenWidth - this.messageBox.width) / 2);
      this.messageBox.addFlags(8388864);
      // Runs last, so the channel strings are reloaded every time a new instance is built.
      this.loadChannels();
   }

   public static ChatManager getInstance() {
      if (instance == null) {
         instance = new ChatManager();
      }

      return instance;
   }

   /**
    * Drops the instance so the next getInstance builds a fresh one, losing history and recent
    * names and reloading channel strings.
    */
   public static void reset() {
      instance = null;
   }

   /**
    * Commands not listed below are ignored; text and sender must be non-null for the branches that
    * use them.
    */
   public static void dispatchCommand(short cmd, String text, String sender, String targetName) {

      switch (cmd) {
         case 2000:
         case 2001:
         case 2003:
         case 2004:
         case 2007:
         case 2009:
         // Ordinary chat is stored with 1 as the number inside the header brackets; the system
         // lines below use 0.
         case 2021: // 显示普通消息
            getInstance().addMessage(sender, 1, text, cmd, targetName);
            break;

         // These map to channels 8 and 9 in addMessage, whose header leaves out the sender and
         // "说：".
         case 2014:
         case 2028:
            MainCanvas.startConnectWait(false, false);
            getInstance().addMessage(sender, 0, text, cmd, targetName);
            break;

         case 2005: // 显示公告文本
            MainCanvas.startConnectWait(false, false);
            ComponentFactory textField = ComponentFactory.getInstance();
            textField.createTextFieldWithLimit(text, 20000);
            break;

         case 2018: // 温馨提示，显示短时间弹出的文本消息
            MainCanvas.startConnectWait(false, false);
            ChatManager manager = getInstance();
            // Text is added without resetting the box, so a second 2018 before the timer expires
            // stacks onto the first.
            manager.messageBox.addTextSplit(text);
            manager.messageBox.updateLayout();
            // updateLayout must run first so getTotalHeight reflects the new text; the box is then
            // centred vertically.
            manager.messageBox.posY = (short)((MainCanvas.screenHeight - manager.messageBox.getTotalHeight()) / 2);
            // restart takes milliseconds, as show passes its millis straight through, so the popup
            // lasts 4 seconds.
            manager.displayTimer.restart(4000);
            break;

         case 2019: // 顶部消息
        	TextFormat layout = new TextFormat();
            layout.layoutText(text, 9999, 0, 0, 0);
            GameState.monsterList.addElement(layout);
            break;

         case 2020: {
        	 MainCanvas.startConnectWait(false, false);
            ComponentFactory widgetFactory = ComponentFactory.getInstance();
            // Window 9 is closed before the chat text is shown.
            widgetFactory.closeWindow(9);
            widgetFactory.showChat(text);
            break;
         }

         // Laid out like command 2019 but queued on GameState.equipmentList, the same list that
         // addMessage uses for channel 0 lines from "[GM]" or "[PM]" names.
         case 2026:
        	 TextFormat layout2 = new TextFormat();
             layout2.layoutText(text, 9999, 0, 0, 0);
             GameState.equipmentList.addElement(layout2);
        	break;

         case 2029: { // 喇叭消息
            TextFormat layout3 = new TextFormat();
            // "*4" and "*3" are colour codes of the form *N that formatMessage strips; sender "a"
            // and text "hi" give "*4a：*3hi".
            StringBuffer buffer = new StringBuffer("*4");
            buffer.append(sender);
            buffer.append("：");
            buffer.append("*3");
            buffer.append(text);
            layout3.layoutText(buffer.toString(), 9999, 0, 0, 0);
            GameState.buffList.addElement(layout3);
            MainCanvas.startConnectWait(false, false);
            // Stored on channel 7, which storeMessage keeps out of the main and battle screens.
            getInstance().addMessage(sender, 0, text, cmd, targetName);
            break;
         }

         case 2101:
        	 MainCanvas.startConnectWait(false, false);
              // Only sender "SYSTEM" with text "NEW_ROLE" reopens window 354; any other 2101 logs
              // out, passing text to NetManager.logout.
              if(sender.compareTo("SYSTEM") == 0 && text.compareTo("NEW_ROLE") == 0){
                  ComponentFactory.getInstance().closeWindow(354);
                  ComponentFactory.getInstance().getOrCreate(354);
               }else{
                  NetManager.logout(text);
               }
      }

   }

   /**
    * Shows text in the centred message box for millis, as command 2018 does, but starting from an
    * empty box.
    */
   public final void show(String text, int millis) {
      // Resetting first drops any stacked text, so only this text is shown.
      this.messageBox.reset();
      this.messageBox.addTextSplit(text);
      this.messageBox.updateLayout();
      this.messageBox.posY = (short)((MainCanvas.screenHeight - this.messageBox.getTotalHeight()) / 2);
      this.displayTimer.restart(millis);
   }

   /**
    * Stops the message box at once and empties it, as paint does on expiry.
    */
   public final void hide() {
      this.displayTimer.startTime = 0L;
      this.messageBox.reset();
   }

   /**
    * Call each frame: an empty box stops the timer at once, and after expiry one last frame is
    * drawn before the box is emptied.
    */
   public final void paint(Graphics graphics) {
      if (this.displayTimer.isStarted()) {
         if (this.messageBox.getTotalHeight() == 0) {
            this.displayTimer.startTime = 0L;
         } else {
            this.messageBox.paint(graphics, -1, -1);
            if (this.displayTimer.isExpired()) {
               this.displayTimer.startTime = 0L;
               this.messageBox.reset();
            }
         }

      }
   }

   /**
    * Builds "*<code>#(<tag>.<suffix>)<sender>[对<target>]说："; for example mode 1, suffix 1, sender
    * "a" and target "你" give "*" + msgTypeCodes[1] + "#(" + chatChannelTags[1] + ".1)a对你说：".
    */
   private static StringBuffer buildHeader(int chatMode, int suffix, String sender, String target) {
      StringBuffer buffer = new StringBuffer();
      // Modes past msgTypeCodes fall back to code 0.
      byte msgType = chatMode < msgTypeCodes.length ? msgTypeCodes[chatMode] : 0;
      buffer.append("*");
      buffer.append(msgType);
      buffer.append("#(");
      // Modes past the tag table reuse its last tag.
      int tagIndex = Math.min(chatMode, GameText.chatChannelTags.length - 1);
      buffer.append(GameText.chatChannelTags[tagIndex]);
      buffer.append(".");
      buffer.append(suffix);
      buffer.append(")");
      // Channels 8 and 9 carry only the bracketed tag, so the message text follows it directly.
      if (8 != chatMode && 9 != chatMode) {
         buffer.append(sender);
         // A sender named "系统" never shows a target, even when one is given.
         if (!sender.equals("系统") && target.length() > 0) {
            buffer.append("对");
            buffer.append(target);
         }

         buffer.append("说：");
      }

      return buffer;
   }

   /**
    * The three getters below return null for indexes at or past the size; index 0 is the newest
    * entry.
    */
   public final int getHistoryCount() {
      return this.history.size();
   }

   public final String getHistoryText(int index) {
      if (index < this.history.size()) {
         Message msg = (Message)this.history.elementAt(index);
         return msg.body;
      } else
         return null;
   }

   public final StringBuffer getHistoryBuffer(int index) {
      if (index < this.history.size()) {
         Message msg = (Message)this.history.elementAt(index);
         return msg.builder;
      } else
         return null;
   }

   public final String getHistoryName(int index) {
      if (index < this.history.size()) {
         Message msg = (Message)this.history.elementAt(index);
         return msg.title;
      } else
         return null;
   }

   /**
    * 接收一条聊天消息：按指令号确定频道，生成整行文字并存入历史记录。
    * prefix 发送者名字，channelId 行首括号内的编号，text 聊天文字，cmd 指令号，dest 对象名字
    */
   private void addMessage(String prefix, int channelId, String text, int cmd, String dest) {
	   // Commands missing from the switch stay on channel 0.
	   int msgType = 0;
	   switch (cmd) {
	   case 2021:
	         // These lines are also queued on GameState.equipmentList but are still stored below
	         // like other channel 0 chat.
	         if (prefix.endsWith("[GM]") || prefix.endsWith("[PM]")) {
	            TextFormat layout2 = new TextFormat();
	            layout2.layoutText(text, 9999, 0, 0, 0);
	            GameState.equipmentList.addElement(layout2);
	         }
		  msgType = 0;
		  break;
	   case 2000:
		  msgType = 2;
		  break;
	   case 2001:
		  msgType = 1;
		  this.whispered = true;
		  break;
	   case 2003:
		  msgType = 4;
		  break;
	   case 2004:
		  msgType = 3;
		  break;
	   case 2007:
		  msgType = 6;
		  break;
	   case 2009:
		  msgType = 5;
		  break;
	   case 2014:
		  msgType = 8;
		  break;
	   case 2028:
		  msgType = 9;
		 break;
	   case 2029:
		  msgType = 7;
		 break;
	   }

	   // The status bit checked is channel + 2, so channel 1 tests 1 << 3 = 8. If that bit is set,
	   // or the sender is on the list handleContextAction blocks, nothing is stored and the sender
	   // is not added to recentChats.
	   if (!Player.getInstance().hasStatusFlag(1 << msgType + 2) && !GameState.containsChat(prefix)) {
	      StringBuffer line;
	      // A message addressed to the player's own name shows "你" as the target instead.
	      if (dest.length() > 0 && dest.equals(Player.getInstance().getName())) {
	         line = buildHeader(msgType, channelId, prefix, "你");
	      } else {
	         line = buildHeader(msgType, channelId, prefix, dest);
	      }

	      line.append(text);
	      this.storeMessage((byte)msgType, prefix, text, line);

	      // A whisper from the partner of an open trade screen (window 16) is also shown there.
	      if (1 == msgType) {
	         PlayerTradeScreen page = (PlayerTradeScreen)ComponentFactory.getInstance().getExisting(16);
	         if (page != null && prefix.equals(page.partnerName)) {
	            page.showInfo(line);
	         }
	      }

	      // Empty sender names are never added to recentChats.
	      if (prefix.length() > 0) {
	         this.addRecent(prefix);
	      }

	   }
	}

   /**
    * A name that is already listed returns early, so it is not moved to the front.
    */
   private void addRecent(String name) {
      int count = this.recentChats.size();

      for(int i = 0; i < count; ++i) {
         String existing;
         if ((existing = (String)this.recentChats.elementAt(i)).equals(name)) {
            return;
         }
      }

      this.recentChats.insertElementAt(name, 0);
      // The list holds at most 10 names; the 11th pushes out the oldest at the end.
      if (this.recentChats.size() > 10) {
         this.recentChats.removeElementAt(this.recentChats.size() - 1);
      }

   }

   // 非管理员去掉颜色代码 *N，并把 {I编号}、{P编号} 换成物品、同伴的标签
   public final StringBuffer formatMessage(StringBuffer text, byte channelId, String target) {
      StringBuffer line = null;
      boolean stripColors = !Player.getInstance().isGameMaster();
      int pos = 0;

      // Branches that delete or insert use continue so pos is not advanced past unscanned
      // characters.
      while (pos < text.length()) {
         char ch = text.charAt(pos);
         if ('*' == ch) {
            // For non-GMs, "*" plus one digit is removed, so "*3hi" becomes "hi"; a "*" at the end
            // or before a non-digit is kept.
            if (stripColors && pos + 1 < text.length()) {
               char next = text.charAt(pos + 1);
               if ('0' <= next && next <= '9') {
                  text.delete(pos, pos + 2);
                  continue;
               }
            }
         } else if ('{' == ch && pos + 1 < text.length()) {
            char kind = text.charAt(pos + 1);
            if ('I' == kind || 'P' == kind) {
               boolean closed = false;
               int end = pos + 2;
               StringBuffer digits = new StringBuffer();

               // Collects digits up to "}"; any other character or the end of text stops the scan,
               // and the tag is left as typed.
               for (; end < text.length(); ++end) {
                  char c = text.charAt(end);
                  if ('}' == c) {
                     closed = true;
                     break;
                  }

                  if ('0' > c || c > '9') {
                     break;
                  }

                  digits.append(c);
               }

               // An empty tag such as "{I}" is left alone.
               if (closed && digits.length() > 0) {
                  int id = Integer.parseInt(digits.toString());
                  digits.delete(0, digits.length());
                  if ('I' == kind) {
                     ItemData item;
                     // An unknown item id leaves the tag as typed, and the scan resumes at the
                     // next character.
                     if ((item = UnitRegistry.findById(id)) != null) {
                        // The whole tag, braces included, is replaced by the label, and pos skips
                        // past the label so it is not rescanned.
                        text.delete(pos, end + 1);
                        digits.append(TextFormat.format(item.serial, item.iconId, item.getBonus(), GameState.player.getLevel()));
                        if (item.hasUseFlags()) {
                           digits.append(TextFormat.buildRefTag(570909, 0));
                        }

                        if (item.hasExtraFlag(32)) {
                           digits.append(TextFormat.buildRefTag(580000, 0));
                        }

                        text.insert(pos, (Object)digits);
                        pos += digits.length();
                        continue;
                     }
                  } else {
                     // Pet tags work the same way, using GameState.findPetById and the pet's
                     // attribute 8.
                     GameObject obj = GameState.findPetById(id);
                     if (obj != null) {
                        text.delete(pos, end + 1);
                        String tag = TextFormat.format(obj.getId(), obj.getAttribute((byte)8), 0, 0);
                        text.insert(pos, tag);
                        pos += tag.length();
                        continue;
                     }
                  }
               }
            }
         }

         ++pos;
      }

      if (channelId != 7) {
         // The echo header uses "我" as the sender and the player's level as the bracket number.
         line = buildHeader(channelId, GameState.player.getLevel(), "我", target);
         line.append(text);
         this.storeMessage(channelId, target, text.toString(), line);
      }

      // Nothing is sent until the player has a name, but the local echo above is still stored.
      if (null != GameState.player.getName()) {
         PacketDispatcher.sendLoginRequest(protocolCodes[channelId], text, target, GameState.player.getName());
      }

      return line;
   }

   //chatMode 参数在指定发到哪个频道
   public final boolean sendChat(String target, StringBuffer text) {
      boolean handled = false;
      String recipient = "";
      // 管理员以 / 开头的调试指令
      if (Player.getInstance().isGameMaster() && text.length() > 0 && '/' == text.charAt(0)) {
         String commandLine = text.toString().substring(1);
         String[] args;
         // The command line is split on spaces and args[0] is the command name; a bad number makes
         // parseInt throw out of sendChat.
         String command = (args = GameUtils.split(commandLine, " "))[0];
         int value;
         TextFormat layout;

         if (command.equalsIgnoreCase("setMount")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               Player.getInstance().setMode(value);
            }
         } else if (command.equalsIgnoreCase("testText")) {
        	String message = "1#~12342222222222222222222222222222222256#~2223#~12345635#~";
        	ComponentFactory.getInstance().createStyledNode(message, 0, null, "OK1", "OK2", true);
         } else if (command.equalsIgnoreCase("setArmet")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               Player.getInstance().setHelm(value);
            }
         } else if (command.equalsIgnoreCase("ShowCell")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               IsoMap.getInstance();
               IsoMap.showGrid = value != 0;
            } else {
               IsoMap.getInstance();
               IsoMap.showGrid = true;
            }
         } else if (command.equalsIgnoreCase("ShowSurface")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               IsoMap.getInstance();
               IsoMap.drawBackground = value != 0;
            } else {
               IsoMap.getInstance();
               IsoMap.drawBackground = false;
            }
         } else if (command.equalsIgnoreCase("open")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               ComponentFactory.getInstance().getOrCreate(value);
               if (args.length > 2) {
                  ComponentFactory.setNodeState(value, Integer.parseInt(args[2]));
               }
            }
         } else if (command.equalsIgnoreCase("HornMsg")) {
            if (args.length > 1) {
            	 layout = new TextFormat();
               layout.layoutText(args[1], 9999, 0, 0, 0);
               GameState.buffList.addElement(layout);
            }
         } else if (command.equalsIgnoreCase("UpMsg")) {
            if (args.length > 1) {
            	 layout = new TextFormat();
               layout.layoutText(args[1], 9999, 0, 0, 0);
               GameState.monsterList.addElement(layout);
            }
         } else if (command.equalsIgnoreCase("setLook")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               Player.getInstance().sprite = Pet.create(value, true);
            }
         } else if (command.equalsIgnoreCase("setAction")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               Player.getInstance().setSpriteFrame(value);
            }
         } else if (command.equalsIgnoreCase("addDatEffect")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               Player.getInstance().loadCachedSprite(value, 0, false);
            }
         } else if (command.equalsIgnoreCase("addEffect")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               boolean flag = args.length > 2;
               Player.getInstance().addBuff(value, flag);
            }
         } else if (command.equalsIgnoreCase("delEffect")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               Player.getInstance().releaseSprite(value);
            }
         } else if (command.equalsIgnoreCase("SetAttr")) {
            if (args.length > 2) {
               byte attribute = Byte.parseByte(args[1]);
               value = Integer.parseInt(args[2]);
               GameState.player.setAttribute(attribute, value);
            }
         } else if (command.equalsIgnoreCase("setData")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               // The argument indexes GameConfig.keyCodes2, whose value indexes Config.keyCodes,
               // and that key is fed to the main screen.
               MainScreen.getInstance().handleNumericKey(Config.keyCodes[GameConfig.keyCodes2[value]]);
            }
         } else if (command.equalsIgnoreCase("systemMsg")) {
            if (args.length > 1) {
               // Works like command 2018, then also opens a text field holding the same text.
               this.messageBox.addTextSplit(args[1]);
               this.messageBox.updateLayout();
               this.messageBox.posY = (short)((MainCanvas.screenHeight - this.messageBox.getTotalHeight()) / 2);
               this.displayTimer.restart(4000);
               ComponentFactory.getInstance().createTextFieldWithLimit(args[1], 30000);
            }
         } else if (command.equalsIgnoreCase("ShowObj")) {
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               IsoMap.getInstance();
               IsoMap.useIsoRendering = value > 0;
            }
         } else if (command.equalsIgnoreCase("ShowFrame")) {
            // With no argument the frame counter is shown; an argument of 0 hides it.
            MainCanvas.getInstance().showFps = true;
            if (args.length > 1) {
               value = Integer.parseInt(args[1]);
               MainCanvas.getInstance().showFps = value != 0;
            }
         }

         // A GM command still falls through to be formatted and sent below; handled only exempts
         // it from the rate limit.
         handled = true;
      }

      // Channel 1 needs a target, records it as whisperTarget and falls into case 5, which records
      // chatTarget and a recent name; other channels send with an empty recipient.
      switch(this.chatMode) {
         case 1:
            if (target.length() == 0) {
               ComponentFactory.getInstance().createTextField("请输入私聊玩家名字！");
               return false;
            }

            this.whisperTarget = target;
         case 5:
            recipient = target;
            this.chatTarget = recipient;
            this.addRecent(recipient);
            break;
         default:
            break;
      }

      // 频道 0 和 6 限制普通玩家的发言间隔
      if ((0 == this.chatMode || 6 == this.chatMode) && !handled && !Player.getInstance().isGameMaster()) {
         // The comparison is <=, so a send at 0 ms blocks retries up to 10000 ms and allows one at
         // 10001 ms; lastSentTime moves only when the send is allowed.
         if (System.currentTimeMillis() - this.lastSentTime <= 10000L) {
        	 ComponentFactory.getInstance().createTextFieldWithLimit("您说话频率太快了。", 2000);
            return false;
         }

         this.lastSentTime = System.currentTimeMillis();
      }

      this.formatMessage(text, this.chatMode, recipient);
      return true;
   }

   /**
    * "查看" sends packet 1303 with the name, "加友" adds a friend, and "拉黑" and "去黑" add to or remove
    * from the block list that addMessage checks; other actions do nothing.
    */
   public static void handleContextAction(String name, String action) {
      if (action.equals("查看")) {
         PacketList.sendItems3(1303, new ByteValue((byte)2), new IntValue(0), new StringValue(name));
      } else if (action.equals("加友")) {
         NetManager.getInstance();
         NetManager.addFriend(0, name);
      } else {
         boolean done;
         if (action.equals("拉黑")) {
            done = GameState.addChat(name);
            if (done) {
               ComponentFactory.getInstance().createTextField("已将对方拉入黑名单");
            } else {
               ComponentFactory.getInstance().createTextField("添加失败！对方已在黑名单中，黑名单数量不超过二十个");
            }
         } else if (action.equals("去黑")) {
            done = GameState.removeChat(name);
            if (done) {
               ComponentFactory.getInstance().createTextField("已将对方从黑名单中解除");
            } else {
               ComponentFactory.getInstance().createTextField("对方不在您的黑名单中");
            }
         }

      }
   }

   /**
    * Out-of-range channels are ignored. Enabled sends 0 and disabled sends 1, so channel 3 enabled
    * sends (1010, 51, 2004, 0).
    */
   public static void sendCommand(int channel, boolean enabled) {
      if (channel >= 0 && channel < protocolCodes.length) {

         int flag;
         if (enabled) {
            flag = 0;
         } else {
            flag = 1;
         }
         PacketList.sendShortTwoInts(1010, (short)51, protocolCodes[channel], flag);
      }
   }

   private void storeMessage(byte channelId, String sender, String text, StringBuffer line) { // (频道, 发送者, 聊天文字, 整行文字)

	   Message msg = new Message();
      msg.title = sender;
      msg.body = text;
      msg.builder = line;
      //历史记录中前面保存的是新的数据，最后面的是旧数据。
      this.history.insertElementAt(msg, 0);
      // The history is capped at 200 entries, so the oldest one at the end is dropped.
      if (this.history.size() > 200) {
         this.history.removeElementAt(this.history.size() - 1);
      }
      ChatPage page;
      // The chat page (window 21), if open, gets every stored line, including channel 7.
      if ((page = (ChatPage)ComponentFactory.getInstance().getExisting(21)) != null) {
 	      page.messageList.insertItem(line.toString());
 	      page.messageList.updateLayout();
      }

      // Channel 7 lines stop here, so they never reach the main screen or battle screen.
      if (channelId == 7) {
         return;
      }

      MainScreen.getInstance().appendMessage(line);
      BattleScreen screen = (BattleScreen)ComponentFactory.getInstance().getExisting(20);
      if (screen != null) {
	      screen.menuBar.appendLine(line.toString());
	      // Restarts the battle screen's timer from now, so the new line shows for its full
	      // period.
	      screen.autoTimer.startTime = System.currentTimeMillis();
	      screen.refreshLayout();
      }
   }

   private void loadChannels() {
      // Clearing first keeps a reload from duplicating entries.
      this.chatChannels.removeAllElements();
      try {
         String saved = PersistentCache.readString("KEY_LOADCHAT");
         String[] entries;
         if (saved != null) {
            // The saved string is split on "|"; with no saved value the built-in greetings are
            // used.
            entries = GameUtils.split(saved, "|");
         } else {
            entries = GameText.greetings;
         }

         for(byte i = 0; i < entries.length; ++i) {
            this.chatChannels.addElement(entries[i]);
         }
      } catch (Exception e) {
         for(byte i = 0; i < GameText.greetings.length; ++i) {
            this.chatChannels.addElement(GameText.greetings[i]);
         }

      }
   }
}
