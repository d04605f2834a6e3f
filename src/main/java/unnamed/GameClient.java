/*
 * Client-side network hub kept as one lazily created instance. init picks HTTP-poster or
 * plain-session objects for both the send and receive channels, based on useAltPipe, and passes
 * itself to a new PacketDispatcher. readFrom queues incoming streams and refreshes the heartbeat
 * start time; in HTTP mode it first splits length-prefixed chunks. processPending later drains
 * that queue oldest first through PacketDispatcher.dispatchPacket. onSelect turns any code into
 * resetSession, which closes both channels, clears game, UI, map and cache state, and ends the
 * splash; static helpers also keep a bit-flag set and animate a tiled logo splash frame by frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameClient implements DataHandler {
	// 使用备用连接
	public static boolean useAltPipe = true;

	// 当前状态
	public static byte state = 0;

	// 客户端暂停中
	public static boolean paused = false;
	// 客户端连接到服务器
	public static boolean connected = false;

	// 发送数据通道
	public Session	  sendChannel		  = null;
	// 接收数据通道
	public Session	  recvChannel		  = null;

	// 超时时间
	public static int	 timeoutMs = 90000;
	// 心跳包
	public Timeout		heartbeat	= new Timeout();
	/**
	 * Cleared to false by resetSession; nothing in this class sets it to true.
	 */
	public boolean		busy;
	public static long	lastTime;
	/**
	 * FIFO of DataInputStreams, filled by readFrom and drained by processPending oldest first.
	 */
	private Vector		pending	= new Vector();
	
	private static GameClient instance;

	public static int	retryCount = 2;
	// 每次请求长度
	public static int bufferSize = 4;
	// buff标志
	private static int flags = 0;
	//是否登入
	public static boolean loggedIn = false;
	//是否开启LOGO
	public static boolean splashEnabled = true;
	//开机框当前画面
	public static int splashFrame = -10;
	//=====开机框=================
	private static Image companyLogo;
	/**
	 * Splash layout values are computed on the first drawSplash call, and -1 means not yet
	 * computed. Tile sizes are a third of the logo's width and height, so the logo splits into a
	 * 3x3 grid.
	 */
	private static int logoTileW = -1;
	private static int logoTileH = -1;
	private static int logoX = -1;
	private static int logoY = -1;
	private static int textX = -1;
	private static int textY = -1;
	private static int textX2 = -1;
	private static Image[] frames;
	//================================
	public static boolean hasFlag(int paramInt)
  {
    // True when any bit of the mask is set; for example, flags 0b0101 with mask 0b0100 gives true.
    return ((paramInt & flags) != 0);
  }
  
  public static void setFlag(int paramInt)
  {
    flags |= paramInt;
  }
  
  public static void clearFlag(int paramInt)
  {
    // XOR with all ones inverts the mask, so only the mask's bits are dropped; for example, flags
    // 0b0111 with mask 0b0010 leaves 0b0101.
    flags &= paramInt ^ 0xFFFFFFFF;
  }
  
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static GameClient getInstance(){
		if(instance == null){
			instance = new GameClient();
		}
		return instance;
	}
	
	private GameClient(){}
	
	/**
	 * Must run before the send methods or resetSession use the channels. Both channels get the
	 * same type and this client as owner.
	 */
	public final boolean init() {
		if (!useAltPipe) { // 使用 HttpPoster 通道
			sendChannel = new HttpPoster();
			sendChannel.owner = this;

			recvChannel = new HttpPoster();
			recvChannel.owner = this;
		} else { // 使用 PlainSession 通道
			sendChannel = new PlainSession();
			sendChannel.owner = this;

			recvChannel = new PlainSession();
			recvChannel.owner = this;
		}

		// 初始化数据包分派器，传入当前处理器实例
		new PacketDispatcher(this);
		return true;
	}

	/**
	 * Drops the data silently when init has not run or the send throws, so callers never see an
	 * error.
	 */
	public final void sendPrimary(byte[] data) {
		if (sendChannel == null) {
			return;
		}
		try {
			sendChannel.send(data);
		} catch (Exception e) {
		}
	}

	/**
	 * Same as sendPrimary, but over the receive channel.
	 */
	public final void sendSecondary(byte[] data) {
		if (recvChannel == null) {
			return;
		}
		try {
			recvChannel.send(data);
		} catch (Exception e) {
		}
	}

	// 从输入流读取数据
	public final void readFrom(DataInputStream stream) throws IOException {
		// In HTTP mode the first byte is the chunk count. Each chunk has a big-endian 16-bit
		// length that includes its own two bytes, so a length of 10 yields an 8-byte payload.
		if (!useAltPipe) {
			int count = stream.read();
			for (int i = 0; i < count; i++) {
				int len1 = stream.read();
				int len2 = stream.read();
				int length = (len1 << 8) | len2;
				byte[] rawData = new byte[length - 2];
				HttpPoster.readFully(stream, rawData);
				DataInputStream chunkStream = HttpPoster.toDataInput(rawData);
				pending.addElement(chunkStream);
			}
		} else {
			// Plain-session mode queues the whole stream as a single packet.
			pending.addElement(stream);
		}
		// Received data moves the heartbeat start time forward, but only once the heartbeat has
		// been started.
		if (heartbeat.isStarted()) {
			heartbeat.startTime = System.currentTimeMillis();
		}
	}

	// 处理收到的数据
	public final boolean processPending() {
		// Returns false on an empty queue or when a dispatch throws; streams still queued behind
		// the failing one stay queued.
		try {
			if (pending.size() <= 0) {
				return false;
			}
			while (pending.size() != 0) {
				if (pending.elementAt(0) != null) {
					DataInputStream packetStream = (DataInputStream) pending.elementAt(0);
					// Removing the stream before dispatch keeps one that throws from being
					// dispatched again.
					pending.removeElementAt(0);

					// 分派当前数据包供处理
					PacketDispatcher.dispatchPacket(packetStream);

					// 关闭当前数据流
					packetStream.close();
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 处理错误码：提示并重置会话
	public final void onSelect(int code) {
		// Code 405 gets its own message; every other code shows a generic re-login message ending
		// in the code.
		switch (code) {
			case 405 : // 其他地方登录错误码
				String msg = "您的账号再其他地方登录了。";
				resetSession(msg);
				return;
			default : // 默认处理：提示登入错误
				resetSession("错误，请重新登录！代码" + code);
				return;
		}
	}

	public final void onTick() {
	}

	// 重置会话，reason 非空时显示提示
	public static void resetSession(String reason) {
		// Saves the local player's character before the global game state is reset further down.
		GameClient.loggedIn = false;

		// 保存当前角色数据
		if (null != Player.getLocal()) {
			SettingsStore.saveCharacter(Player.getLocal().getId());
		}

		GameView.setBusy(false, false);

		// 关闭发送会话
		GameClient sender = getInstance();
		// Both channels are dereferenced here, so init must have run first.
		sender.sendChannel.reset();
		sender.sendChannel.close();

		// 关闭接收会话
		GameClient receiver = getInstance();
		receiver.recvChannel.reset();
		receiver.recvChannel.close();

		// 将连接状态设为未连接
		GameClient.connected = false;

		// UI 退出处理
		WidgetFactory widgets = WidgetFactory.getInstance();
		widgets.clear();
		String message = reason;
		widgets.clear();
		widgets = WidgetFactory.getInstance();
		// Creates or fetches widget 310 after the clear, then shows the reason only when it is
		// non-empty.
		widgets.getOrCreate(310);
		if (message.length() > 0) {
			widgets = WidgetFactory.getInstance();
			widgets.showMessage(message);
		}

		// 清理全局数据
		GameState.reset(true);
		ChatManager.reset();
		BlacklistService.reset();
		ItemRegistry.clearAll();

		// Reset map
		IsoMap.resetInstance();
		IsoMap.resetFlags();

		// 状态和其他重置
		AutoState.reset();
		// Passing null ends the splash without touching any font.
		endSplash(null);

		// 再次获取客户端实例并重置状态
		GameClient client = getInstance();
		client.busy = false;
		client.heartbeat.startTime = 0L;

		// 清除次要缓存图片中的未使用项
		PersistentCache cache = ImageLoader.secondaryCache;
		// Reads the count first and calls next that many times; entries whose data is null are
		// removed by their x field.
		int entryCount = cache.entries.count();

		int i;
		Point2D entry;
		for (i = 0; i < entryCount; ++i) {
			entry = (Point2D) cache.entries.next();
			if (entry.data == null) {
				cache.entries.remove(entry.x);
			}
		}

		// 清理缓存中的精灵
		int spriteCount = SpriteSheet.spriteCache.count();

		// Sprite sheets follow the same pattern, and empty sheets are removed by their sprite id.
		for (i = 0; i < spriteCount; ++i) {
			SpriteSheet sheet = (SpriteSheet) SpriteSheet.spriteCache.next();
			if (sheet.isEmpty()) {
				SpriteSheet.spriteCache.remove(sheet.getSpriteId());
			}
		}
	}

	/**
	 * 申请添加好友，不能添加自己。
	 */
	public static void addFriend(int playerid, String playerName) {
		// Rejects the request when either the id or the name matches the local player. Otherwise
		// it sends request 1019 with subtype byte 10, the id and the name.
		if (playerid != Player.getLocal().getId()
				&& !playerName.equals(Player.getLocal().getName())) {
			PacketList.sendItems3(1019, new ByteValue((byte) 10),
					new IntValue(playerid), new StringValue(playerName));
			return;
		}
		WidgetFactory widgets = WidgetFactory.getInstance();
		widgets.showMessage("您不可以加自己为好友");
	}

	public static String getServerUrl(boolean secure) {
		String filePath = GameConfig.serverAddress;
		if (secure) {
			return Config.buildHostUrl(filePath);
		} else {
			return "http://".concat(String.valueOf(filePath));
		}
	}
	
	public static void drawSplash(Graphics g){
		// Animates while the counter is below 200 and the splash is enabled; any other call ends
		// it.
		if(splashFrame < 200 && splashEnabled){
			try{
				// The first call loads the logo and builds ten solid tile images indexed 0 to 9; a
				// missing logo ends the splash immediately.
				if(companyLogo == null){
					g.setFont(Font.getFont(0, 1, 16));
					
					try{
						companyLogo = Image.createImage(Config.resourcePaths[0] + "company.png");
					}catch(IOException err){
					}
					
					if(companyLogo == null){
						endSplash(g);
						
						return;
					}
					
					logoTileW = companyLogo.getWidth()/3;
				    logoTileH = companyLogo.getHeight()/3;
				    
				    // Centers the logo and lifts it 20 pixels; for example, a 240-pixel-wide
				    // screen and a 90-pixel logo give logoX 120 - 45 = 75.
				    logoX = (GameView.screenWidth >> 1) - (companyLogo.getWidth() >> 1);
				    logoY = (GameView.screenHeight >> 1) - (companyLogo.getHeight() >> 1) - 20;
				    
				    frames = new Image[10];
				    for (int i = 0; i < frames.length; i++) {
						frames[i] = ImageLoader.createSolidImage(logoTileW, logoTileH, i + 1, 0);
					}
				    
				    g.getFont().getHeight();
				    textX = (GameView.screenWidth >> 1) - (g.getFont().stringWidth("") >> 1);
				    // The caption line sits 5 pixels below the logo's bottom edge.
				    textY = (GameView.screenHeight >> 1) - (companyLogo.getHeight() >> 1) - 20 + companyLogo.getHeight() + 5;
				    
				    textX2 = (GameView.screenWidth >> 1) - (g.getFont().stringWidth("示例工作室") >> 1);
				}
				
				// The counter starts at -10, so the first nine calls paint the screen black before
				// frame 0.
				splashFrame++;
				if(splashFrame < 0){
					g.setColor(0);
			        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
				}else if(splashFrame >= 0 && splashFrame < 65){
					g.drawImage(companyLogo, logoX, logoY, 0);
					
					int index = 0;
					int alpha = 0;
					
					// Covers the logo's 3x3 tiles with fade images, and tile i is drawn only while
					// splashFrame/6 <= 9 - i, so higher i drops off sooner. For example, at frame
					// 30 tile i=0 (bottom-right) gets alpha 9 + 16 - 10 = 15, clamped to 9.
					for (int i = 0; i < 9; i++) {
						if(splashFrame/6 <= 9 - i){
							alpha = (9 + 2*(8 - i) - splashFrame/3);
							
							index = (alpha < 0)?0:alpha;
							index = (index > 9)?9:index;
							// Remaps 6, 7 and 8 to 1, 4 and 7 and keeps 9; the draw condition
							// keeps alpha at 6 or more.
							index = (index == 9)?9:(index - (9 - index)*5/3);
							
							g.drawImage(frames[index], logoX + (8 - i)%3*logoTileW, logoY + (8 - i)/3*logoTileH, 0);
						}
					}
				}else if(splashFrame == 65){
				}else if(splashFrame >= 66 && splashFrame < 95){
					g.setColor(255,255,255);
					// Reveals the first caption one character every two frames, capped at its
					// length.
					g.drawString(""
							.substring(0, ((splashFrame - 66)/2 > ("").length())?("").length():(splashFrame - 66)/2), textX, textY, 0);
				}else if(splashFrame >= 95 && splashFrame < 130){
					g.setColor(255,255,255);
					// The second caption grows one character every three frames, capped at its
					// length.
					g.drawString("示例工作室"
							.substring(0, ((splashFrame - 95)/3 > ("示例工作室").length())?("示例工作室".length()):(splashFrame - 95)/3), textX2, textY, 0);
				}else{
					// The closing phase tiles the whole screen with one fade image. The index
					// climbs from 0 to 2 over frames 130-169, then falls from 9 over 170-199; for
					// example, frame 150 gives 20/14 = 1 and frame 180 gives 9 - 5 = 4.
					int index = 0;
					
					if(splashFrame >= 130 && splashFrame < 170){
						index = (splashFrame - 130)/14;
						index = (index > 9)?9:index;
					}else if(splashFrame >= 170 && splashFrame < 200){
						index = 9 - (splashFrame - 170)/2;
						index = (index < 0)?0:index;
					}
					
					for (int x = 0; x < GameView.screenWidth; x += logoTileW) {
						for (int y = 0; y < GameView.screenHeight; y += logoTileH) {
							g.drawImage(frames[index], x, y, 0);
						}
					}
				}
				
				Thread.sleep(0);
			}catch(InterruptedException err){
			}
		}else{
			endSplash(g);
		}
	}
	
	public static void endSplash(Graphics g){
		// Resets the counter and disables the splash, so later drawSplash calls go straight here;
		// a non-null Graphics gets the small font back.
		splashFrame = -10;
		frames = null;
		companyLogo = null;
		splashEnabled = false;
		
		if(g != null){
			g.setFont(Config.smallFont);
		}
	}

	public final void onEntry(String msg, int userId) {
	}
}
