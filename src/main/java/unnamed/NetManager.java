/*
 * Keeps one shared manager that owns a main and a secondary connection of the same transport,
 * chosen by legacyMode. initConnections must run before connect or any send, because both send
 * methods do nothing while their connection is null. Data from either connection arrives in
 * readFrom and is queued, and processPending later hands each queued stream to PacketDispatcher.
 * logout closes both connections and resets game, UI and cache state. The class also holds a
 * static flag mask and draws a startup splash one frame per drawSplash call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.main.MyMidlet;

public final class NetManager implements DataHandler {
   /**
    * true selects SocketClient, handshake byte 0, whole-stream reads and Config.buildHostUrl.
    * false selects HttpPoster, byte 1, batched packet reads and a plain http URL.
    */
   public static boolean legacyMode = true;
   public static byte loginState = 0;
   public static boolean paused = false;
   public static boolean gettimeout = false;
   public AbstractConnection mainConn = null;
   public AbstractConnection subConn = null;
   public AudioPlayer audio = new AudioPlayer();
   public static String backgroundMusic = "/res/music.mid";
   public static int timeoutMillis = 90000;
   public Timeout idleTimer = new Timeout();
   public boolean busy;
   public long lastTime;
   /**
    * readFrom appends to this queue and processPending removes from its front, so packets are
    * dispatched in arrival order.
    */
   private Vector pendingStreams = new Vector();
   private static NetManager instance;
   public static int JUST_REGISTERED = 2;
   public static int AUTO_LOGIN = 4;
   public static int SOCKET_OPEN_FAILED = 8;
   public static int RETRY_OVER_SOCKET = 16;
   public static int TRANSPORT_SETTLED = 32;
   public static int BIT_64 = 64;
   public static int LOGOUT_REQUESTED = 128;
   /**
    * Bit mask shared by hasFlag, setFlag and clearFlag; the constants above are the masks meant for
    * it.
    */
   private static int flags = 0;
   public static boolean mustReconnect = false;
   public static boolean showSplash = true;
   /**
    * The frame counter starts ten steps before zero, so the first calls paint a black screen.
    * endSplash puts it back to this value.
    */
   public static int splashFrame = -10;
   private static Image playerImg;
   /**
    * These layout values stay at -1 until the first splash frame computes them from the logo and
    * the screen size.
    */
   private static int gameWidth = -1;
   private static int gameHeight = -1;
   private static int offsetX = -1;
   private static int startRow = -1;
   private static int subtitleX = -1;
   private static int fontY = -1;
   private static int titleX = -1;
   private static Image[] fadeTiles;

   public static boolean hasFlag(int mask) {
      return (flags & mask) != 0;
   }

   public static void setFlag(int mask) {
      flags |= mask;
   }

   public static void clearFlag(int mask) {
      flags &= ~mask;
   }

   public static NetManager getInstance() {
      if(instance == null) {
         instance = new NetManager();
      }

      return instance;
   }

   private NetManager() {
   }

   /**
    * Both connections report to this manager, so their incoming data reaches readFrom. The method
    * always returns true.
    */
   public final boolean initConnections() {
      if(!legacyMode) {
         this.mainConn = new HttpPoster();
         this.mainConn.setListener(this);
         this.subConn = new HttpPoster();
         this.subConn.setListener(this);
      } else {
         this.mainConn = new SocketClient();
         this.mainConn.setListener(this);
         this.subConn = new SocketClient();
         this.subConn.setListener(this);
      }

      new PacketDispatcher(this);
      return true;
   }

   public final void connect() {
      // The URL is set before start so the connection opens to the configured server.
      this.mainConn.url = getServerUrl(legacyMode);
      PacketWriter writer;
      (writer = new PacketWriter()).resetWithShort(2100);
      if(legacyMode) {
         writer.writeByteValue(0);
      } else {
         writer.writeByteValue(1);
      }

      this.sendToMain(writer.buffer.toByteArray());
      this.mainConn.start();
      MainCanvas.startConnectWait(true, true);
      MainCanvas.drawOverlay = false;
   }

   /**
    * Unlike logout, this method also drops both references, so later sends do nothing until
    * initConnections runs again.
    */
   public final void disconnect() {
      if(this.mainConn != null) {
         this.mainConn.clearQueue();
         this.mainConn.onClose();
      }

      if(this.subConn != null) {
         this.subConn.clearQueue();
         this.subConn.onClose();
         this.subConn.flags = 0;
      }

      this.mainConn = null;
      this.subConn = null;
   }

   /**
    * Any exception from send is swallowed, so a failed send gives no sign to the caller.
    */
   public final void sendToMain(byte[] data) {
      if(this.mainConn != null) {
         try {
            this.mainConn.send(data);
         } catch (Exception e) {
            ;
         }

      }
   }

   public final void sendSecondary(byte[] data) {
      if(this.subConn != null) {
         try {
            this.subConn.send(data);
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * In HTTP mode the body starts with a one-byte packet count. End of stream gives -1, and the
    * loop then does not run.
    */
   public final void readFrom(DataInputStream stream) throws IOException {
      setFlag(TRANSPORT_SETTLED); // an answer ends the probing (MainCanvas.run), as a stored or chosen transport does
      if(!legacyMode) {
         int count = stream.read();

         for(int i = 0; i < count; ++i) {
            // two-byte length prefix that counts itself
            int high = stream.read();
            int low = stream.read();
            if((high | low) < 0) {
               throw new EOFException();
            }

            // For example, the prefix bytes 0x00 0x07 give a 5-byte packet. A prefix below 2
            // throws an exception.
            int length = (high << 8 | low) - 2;
            if(length < 0) {
               throw new IOException("invalid packet length " + (length + 2));
            }

            byte[] packet = new byte[length];
            HttpPoster.readFully(stream, packet);
            DataInputStream packetStream = HttpPoster.toDataInput(packet);
            this.pendingStreams.addElement(packetStream);
         }
      } else {
         // In socket mode the whole stream is queued as a single packet.
         this.pendingStreams.addElement(stream);
      }

      // Incoming data restarts a running idle timer, so it counts as activity.
      if(this.idleTimer.isStarted()) {
         this.idleTimer.startTime = System.currentTimeMillis();
      }

   }

   /**
    * Returns false when the queue is empty or when dispatching throws. After an exception, the
    * streams not yet taken stay queued for the next call.
    */
   public final boolean processPending() {
      try {
         if(this.pendingStreams.size() <= 0) {
            return false;
         }

         while(this.pendingStreams.size() != 0) {
            if(this.pendingStreams.elementAt(0) != null) {
               DataInputStream stream = (DataInputStream)this.pendingStreams.elementAt(0);
               this.pendingStreams.removeElementAt(0);
               PacketDispatcher.dispatchPacket(stream);
               stream.close();
            }
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Code 405 and all other codes both log out, each with its own message. The message for other
    * codes includes the code.
    */
   public final void onSelect(int code) {
      switch(code) {
      case 405:
         logout("您的账号再其他地方登录了。");
         break;
      default:
         logout("错误，请重新登录！代码" + code);
      }

   }

   public final void onIdle() {
   }

   public static void refreshMainScene() {
      // Component 310 is created only if it does not exist yet, then auto-login runs.
      if((HomeScreen)ComponentFactory.getInstance().getExisting(310) == null) {
         ComponentFactory.getInstance().getOrCreate(310);
      }

      HomeScreen.autoLogin();
   }

   /**
    * The character id is saved before any state is cleared. The connections are closed but kept,
    * unlike in disconnect. An empty message shows no text field.
    */
   public static void logout(String message) {
      mustReconnect = false;
      if(null != Player.getInstance()) {
         SettingsStore.saveCharacter(Player.getInstance().getId());
      }

      MainCanvas.startConnectWait(false, false);
      NetManager manager = getInstance();
      if(manager.mainConn != null) {
         manager.mainConn.clearQueue();
         manager.mainConn.onClose();
      }

      if(manager.subConn != null) {
         manager.subConn.clearQueue();
         manager.subConn.onClose();
      }

      if(null != manager.mainConn && null != manager.mainConn.connectThread) {
         manager.mainConn.connectThread = null;
      }

      if(null != manager.subConn && null != manager.subConn.connectThread) {
         manager.subConn.connectThread = null;
      }

      gettimeout = false;
      ComponentFactory.getInstance().clearAll();
      MyMidlet.initSession();
      if(message.length() > 0) {
         ComponentFactory.getInstance().createTextField(message);
      }

      GameState.reset(true);
      ChatManager.reset();
      ResetHelper.reset();
      UnitRegistry.clearAll();
      IsoMap.resetInstance();
      IsoMap.resetFlags();
      AutoState.reset();
      // A null Graphics ends the splash without touching the font.
      endSplash((Graphics)null);
      NetManager current = getInstance();
      current.busy = false;
      current.idleTimer.startTime = 0L;
      PersistentCache prefs = ImageLoader.secondaryCache;
      // reset returns the key count. Each key is read once, and entries whose data is null are
      // removed.
      int count = prefs.entries.reset();

      for(int i = 0; i < count; ++i) {
         Point2D entry;
         if((entry = (Point2D)prefs.entries.nextKey()).data == null) {
            prefs.entries.remove(entry.x);
         }
      }

      // Sprite sheets that report empty are removed from the cache in the same way.
      count = SpriteSheet.spriteCache.reset();

      for(int i = 0; i < count; ++i) {
         SpriteSheet task;
         if((task = (SpriteSheet)SpriteSheet.spriteCache.nextKey()).isEmpty()) {
            SpriteSheet.spriteCache.remove(task.getSpriteId());
         }
      }

   }

   public static void addFriend(int friendId, String friendName) {
      // Adding yourself is refused when either the id or the name matches the current player.
      if(friendId == Player.getInstance().getId() || friendName.equals(Player.getInstance().getName())) {
         ComponentFactory.getInstance().createTextField("您不可以加自己为好友");
         return;
      }

      // Sends packet 1019 with the byte 10, the friend id and the friend name.
      PacketList.sendItems3(1019, new ByteValue((byte)10), new IntValue(friendId), new StringValue(friendName));
   }

   public static String getServerUrl(boolean wrapped) {
      String host = GameConfig.serverAddress;
      return wrapped?Config.buildHostUrl(host):"http://" + host;
   }

   public static void drawSplash(Graphics g) {
      if(splashFrame < 200 && showSplash) {
         try {
            // The first drawn frame loads the logo and computes the layout. If the logo cannot be
            // loaded, the splash ends at once.
            if(playerImg == null) {
               g.setFont(Font.getFont(0, 1, 16));

               try {
                  playerImg = Image.createImage(Config.resourcePaths[0] + "company.png");
               } catch (IOException e) {
                  // a missing logo skips the splash below
               }

               if(playerImg == null) {
                  endSplash(g);
                  return;
               }

               // The logo is split into a 3x3 grid. Ten solid images, each one grid cell in size,
               // are built with a level argument from 1 to 10.
               gameWidth = playerImg.getWidth() / 3;
               gameHeight = playerImg.getHeight() / 3;
               // Centres the logo, 20 pixels above the middle, over the texts placed below it.
               offsetX = (MainCanvas.screenWidth >> 1) - (playerImg.getWidth() >> 1);
               startRow = (MainCanvas.screenHeight >> 1) - (playerImg.getHeight() >> 1) - 20;
               fadeTiles = new Image[10];

               for(int i = 0; i < fadeTiles.length; ++i) {
                  fadeTiles[i] = ImageLoader.createSolidImage(gameWidth, gameHeight, i + 1, 0);
               }

               g.getFont().getHeight();
               subtitleX = (MainCanvas.screenWidth >> 1) - (g.getFont().stringWidth("") >> 1);
               // The text line sits 5 pixels below the bottom of the logo.
               fontY = (MainCanvas.screenHeight >> 1) - (playerImg.getHeight() >> 1) - 20 + playerImg.getHeight() + 5;
               titleX = (MainCanvas.screenWidth >> 1) - (g.getFont().stringWidth("晨光工作室") >> 1);
            }

            // The frame is incremented before it is tested. Negative frames are black, 0 to 64
            // reveal the logo, 65 draws nothing, 66 to 129 type text, and later frames tile the
            // screen.
            if(++splashFrame < 0) {
               g.setColor(0);
               g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            } else if(splashFrame >= 0 && splashFrame < 65) {
               g.drawImage(playerImg, offsetX, startRow, 0);

               // each cell of the 3x3 logo grid gets a tile chosen from the frame and the cell position
               for(int cell = 0; cell < 9; ++cell) {
                  // Cells are counted from the bottom-right, and a cell stops being covered once
                  // frame/6 exceeds 9 - cell. Inside this guard step never drops below 6, so tile
                  // stays between 1 and 9. For example, cell 8 at frame 6 gives step 7 and tile 7
                  // - 2*5/3 = 4.
                  if(splashFrame / 6 <= 9 - cell) {
                     int step = 9 + 2 * (8 - cell) - splashFrame / 3;
                     int clamped = step < 0?0:step;
                     clamped = clamped > 9?9:clamped;
                     int tile = clamped == 9?9:clamped - (9 - clamped) * 5 / 3;
                     g.drawImage(fadeTiles[tile], offsetX + (8 - cell) % 3 * gameWidth, startRow + (8 - cell) / 3 * gameHeight, 0);
                  }
               }
            } else if(splashFrame != 65) {
               if(splashFrame >= 66 && splashFrame < 95) {
                  g.setColor(255, 255, 255);
                  g.drawString("".substring(0, (splashFrame - 66) / 2 > "".length()?"".length():(splashFrame - 66) / 2), subtitleX, fontY, 0);
               } else if(splashFrame >= 95 && splashFrame < 130) {
                  g.setColor(255, 255, 255);
                  // One more character appears every 3 frames, up to the full length.
                  g.drawString("晨光工作室".substring(0, (splashFrame - 95) / 3 > "晨光工作室".length()?"晨光工作室".length():(splashFrame - 95) / 3), titleX, fontY, 0);
               } else {
                  int tile = 0;
                  // From frame 130 to 169 the tile is (frame-130)/14, which gives 0 to 2. From 170
                  // to 199 it falls from 9 to 0 as 9-(frame-170)/2. Any other frame uses tile 0.
                  if(splashFrame >= 130 && splashFrame < 170) {
                     int step = (splashFrame - 130) / 14;
                     tile = step > 9?9:step;
                  } else if(splashFrame >= 170 && splashFrame < 200) {
                     int step = 9 - (splashFrame - 170) / 2;
                     tile = step < 0?0:step;
                  }

                  for(int x = 0; x < MainCanvas.screenWidth; x += gameWidth) {
                     for(int y = 0; y < MainCanvas.screenHeight; y += gameHeight) {
                        g.drawImage(fadeTiles[tile], x, y, 0);
                     }
                  }
               }
            }

            Thread.sleep(0L);
            return;
         } catch (InterruptedException e) {
            return;
         }
      }

      // Once the frame reaches 200, or when showSplash is false, the splash is ended.
      endSplash(g);
   }

   /**
    * Clears showSplash, so drawSplash draws nothing again until it is set back to true. g may be
    * null.
    */
   public static void endSplash(Graphics g) {
      splashFrame = -10;
      fadeTiles = null;
      playerImg = null;
      showSplash = false;
      if(g != null) {
         g.setFont(Config.smallFont);
      }

   }

   public final void onEntry(String text, int code) {
   }

}
