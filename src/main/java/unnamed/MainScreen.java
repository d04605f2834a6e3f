/*
 * Runs the main in-game screen as a lazily created singleton. onLoaded looks up the child widgets,
 * and onBeforeShow then advances the HUD on every tick: the map countdown, the message panel's
 * slide animation, player movement and the ageing of the message list. paint draws the portrait
 * bars, team list, clock, wait bar and slot bar. Menus opened from onBack, hasMore,
 * openContextMenu and onPointerMove all pass this screen as the callback, so every chosen label
 * returns to acceptInput. acceptInput then falls through to handleMainMenu and handleSubMenu,
 * which send packets or open panels by id. dialogState and pendingArgs carry values from a
 * dialog's creation to its answer in onIndexChanged, commitValue or validateText.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainScreen extends WidgetContainer {
   /**
    * Index of the slot set by dispatchKey or onItemFocus, with -1 meaning none. paint passes it to
    * drawSlotBar and then sets it back to -1, so a chosen slot is highlighted for a single frame.
    */
   private byte pendingAction;
   private Selector selector;
   /**
    * Holds timerField in cell 0. It stays disabled until startCountdown runs and is disabled again
    * by onBeforeShow once the countdown is over or the map has changed.
    */
   private TileGrid countdownGrid;
   private TileGrid barGrid;
   private ListItem titleLabel;
   private ListItem coordLabel;
   /**
    * Holds the mapId argument of startCountdown, not a number of seconds. onBeforeShow compares it
    * with IsoMap's level code and zeroes it when the countdown ends.
    */
   private int countdownSeconds;
   private static MainScreen instance;
   /**
    * Read only by onIndexChanged and commitValue for dialog id 2. Element 0 is parsed as an int id
    * and element 1 is sent as a name, so both must be filled before that dialog is answered;
    * otherwise the parse or the array access throws.
    */
   public static String[] pendingArgs;
   /**
    * Shared blink clock for paint and paintLabels. Both draw only while more than 400 ms have
    * passed since it was set, and both reset it after 800 ms, giving an 800 ms cycle that is
    * hidden for the first half and shown for the second.
    */
   private static long blinkBase;
   private Timeout countdown;
   /**
    * Maximum number of selector lines applied by refreshList. The static block starts it at 1, and
    * appendMessage raises the selector to 2 lines while it is 1.
    */
   public static int lineCount;
   public static int initialMode;
   private Sprite badgeIcon;
   private NumberField goldField;
   private NumberField petField;
   private NumberField clockField;
   private NumberField timerField;
   /**
    * Time of the last clock text update. It starts at 0, so the first autoPlay frame refreshes the
    * text, and later frames refresh it at most once every 60 seconds.
    */
   private long lastClockUpdate;
   private Sprite clockIcon;
   private MessageBatcher messagePanel;
   /**
    * Item list 0. Slot indices from dispatchKey and onItemFocus are passed to its useItem.
    */
   private ItemList keyMapper;
   private DialogState dialogState;
   /**
    * Set by handleKeyHook. The next onBeforeShow then skips its idle handleKeyAction(0) call and
    * clears the flag, so a frame that already handled a key does not advance the player a second
    * time.
    */
   private boolean keyPressed;
   /**
    * Objects found under the last tap. When there are several, acceptInput treats the next choice
    * as one of their names before any other menu handling, then empties the vector.
    */
   private Vector pendingPicks;
   private Sprite goldIcon;
   private Sprite silverIcon;
   private AnimatedSprite arrowIcon;
   private AnimatedSprite trackIcon;
   private StringBuffer timeBuffer;
   /**
    * Width of the glyph drawn as the two markers in paint. One marker sits at screenWidth minus
    * twice this width and the other at screenWidth minus once this width, so the two stand side by
    * side at the right edge.
    */
   private final int doubleWidth;
   private static final Point origin;
   private UnitMover particles;
   private Sprite expBar;
   private Sprite jobBar;
   private StringBuffer coordBuffer;
   /**
    * Start of the current message-list ageing period. appendMessage and the 8-second trim in
    * onBeforeShow reset it.
    */
   private long lastRefreshTime;
   /**
    * Null when no wait is running. startWait creates or reuses it; paint draws its progress and
    * calls stopWait once it expires, which sets it back to null.
    */
   private Timeout waitTimer;
   /**
    * Value given to startWait. It is kept until stopWait clears it to 0 and can be read through
    * getWaitTarget.
    */
   private int waitTarget;

   /**
    * The kind and the four values are stored in dialogState and outlive this call. Modes 0 and 1
    * register dialog id 99 and mode 2 registers id 100, so the answer arrives in onIndexChanged,
    * commitValue or validateText, which send packet 1509 with these stored values plus a flag
    * byte. Any other mode stores the values but shows nothing. okText and backText must be
    * non-null because their length is read.
    */
   public final void showDialog(byte kind, int mode, int value0, int value1, int value2, int value3, String text, String okText, String backText) {
      // One DialogState is created lazily and reused. A second showDialog before the first is
      // answered overwrites kind and values, and the answer then sends the newer values.
      if(this.dialogState == null) {
         this.dialogState = new DialogState(this);
      }

      this.dialogState.kind = kind;
      this.dialogState.values[0] = value0;
      this.dialogState.values[1] = value1;
      this.dialogState.values[2] = value2;
      this.dialogState.values[3] = value3;
      // An empty caption falls back to the built-in label, so callers may pass "" to get the
      // default.
      if(okText.length() <= 0) {
         okText = "\u786e\u5b9a";
      }

      if(backText.length() <= 0) {
         backText = "\u8fd4\u56de";
      }

      switch(mode) {
      case 0:
         // Modes 0 and 1 differ only in the factory method used; both pass id 99 and this screen
         // as the listener.
         ComponentFactory.getInstance().createNamedNode(text, 99, getInstance(), okText, backText);
         break;
      case 1:
         ComponentFactory.getInstance().createStyledNode(text, 99, getInstance(), okText, backText, true);
         break;
      case 2: {
         ComponentFactory factory = ComponentFactory.getInstance();
         MainScreen screen = getInstance();
         // Mode 2 opens an input dialog with id 100 and an input limit argument of 20. The result
         // is cast to QuantityDialog and checked for null before its captions are set.
         QuantityDialog dialog = (QuantityDialog)factory.createNodeWithText(text, 100, screen, 20, "\u8bf7\u8f93\u5165\u6570\u636e\uff1a", 0, "");
         if(dialog != null) {
            dialog.setTexts(okText, backText);
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Private, so instances come only from getInstance. Only fields that need no loaded layout are
    * set here; the widget lookups wait for onLoaded.
    */
   private MainScreen() {
      this.pendingAction = -1;
      // The 900 ms value is replaced by startCountdown's restart before the countdown is shown.
      this.countdown = new Timeout(900);
      this.goldField = new NumberField(30, 8, 5560710);
      this.petField = new NumberField(30, 8, 5560710);
      this.clockField = new NumberField(30, 8, 5560710);
      this.clockIcon = new Sprite(5870000);
      this.keyMapper = ItemList.getInstance((byte)0);
      this.pendingPicks = new Vector();
      this.goldIcon = new Sprite(5583105, 0);
      this.silverIcon = new Sprite(5583105, 1);
      this.timeBuffer = new StringBuffer();
      this.doubleWidth = Config.smallFont.stringWidth("\u53cc");
      // Uses the static origin point, which the static initializer creates before any instance can
      // exist.
      this.particles = new UnitMover(256, origin, (short)64, (short)64, false);
      this.expBar = new Sprite(538005, 0);
      this.jobBar = new Sprite(538005, 1);
      this.coordBuffer = new StringBuffer();
      // Starts the message-list ageing period at construction, so the 3- and 8-second checks in
      // onBeforeShow count from creation until the first message arrives.
      this.lastRefreshTime = System.currentTimeMillis();
   }

   /**
    * On first use it builds the screen and registers it with ComponentFactory as node type 3.
    * After clearInstance, the next call builds and registers a new screen.
    */
   public static MainScreen getInstance() {
      if(instance == null) {
         instance = new MainScreen();
         ComponentFactory.getInstance().mapNodeType(3, instance);
      }

      return instance;
   }

   public static void clearInstance() {
      instance = null;
   }

   /**
    * Called once the layout has been loaded. It fetches children by ids 3011, 3008, 3005, 3010 and
    * 3009 and casts them, so a layout with other types at those ids throws here. onBeforeShow,
    * paint and the refresh methods dereference these fields, so they rely on this method having
    * run first.
    */
   protected final void onLoaded() {
      this.countdownGrid = (TileGrid)this.findItem(3011);
      this.countdownGrid.setEnabled(false);
      this.countdownGrid.addFlags(256);
      this.setLeftLabel("\u83dc\u5355");
      this.setRightLabel("\u64cd\u4f5c");
      this.selector = (Selector)this.findItem(3008);
      this.selector.addFlags(256);
      // The selector is made 10 px narrower than the screen and keeps its current height;
      // layoutSelector later sets its vertical position.
      this.selector.setSize(MainCanvas.screenWidth - 10, ((Widget)this.selector).height);
      // Must come after selector is assigned above, because refreshList dereferences it.
      this.refreshList();
      this.addFlag((byte)8);
      ImageSprite frame = ImageLoader.getImage(5580000);
      // The badge sprite id is player attribute 6 plus 11100; for example, an attribute value of 3
      // gives sprite 11103.
      int attr = GameState.player.getAttribute((byte)6);
      this.badgeIcon = new Sprite(attr + 11100);
      // If the frame image is missing, both number fields keep their default positions instead of
      // being placed relative to the frame's bottom-right corner.
      if(frame != null) {
         this.goldField.setPosition(frame.image.getWidth() - 59, frame.image.getHeight() - 14);
         this.petField.setPosition(frame.image.getWidth() - 40, frame.image.getHeight() - 12);
      }

      this.barGrid = (TileGrid)this.findItem(3005);
      this.barGrid.addFlags(1572864);
      this.titleLabel = (ListItem)this.findItem(3010);
      this.titleLabel.addFlags(8388608);
      ((Widget)this.titleLabel).color = GameConfig.colorWhite;
      // Minus binds tighter than shift, so this is (screenWidth - width) / 2. A 240 px screen and
      // a 100 px label give posX 70.
      int titleX = MainCanvas.screenWidth - ((Widget)this.titleLabel).width >> 1;
      ((Widget)this.titleLabel).posX = (short)titleX;
      this.coordLabel = (ListItem)this.findItem(3009);
      this.coordLabel.addFlags(8388608);
      int coordX = MainCanvas.screenWidth - ((Widget)this.coordLabel).width >> 1;
      ((Widget)this.coordLabel).posX = (short)coordX;
      this.clockField.setPosition(MainCanvas.screenWidth - 35, 3);
      // The clock gets its first text only when autoPlay is on. Because lastClockUpdate starts at
      // 0, paint also refreshes the text on its first autoPlay frame.
      if(SettingsStore.autoPlay) {
         this.clockField.setDisplayText(this.currentTimeText());
      }

      ComponentFactory.getInstance();
      // The message panel is built from type 309, loses focus, is added as a child and stays
      // disabled until showResult enables it.
      this.messagePanel = (MessageBatcher)ComponentFactory.createByType(309);
      this.messagePanel.loadUi(309);
      this.messagePanel.setFocusById(-1);
      this.messagePanel.addFlag((byte)1);
      this.addItem(this.messagePanel);
      this.messagePanel.setEnabled(false);
   }

   /**
    * mapId is stored so the countdown is shown only while the player stays on that map. timerField
    * is created on the first call and reused afterwards. The number shows whole seconds, so 90500
    * ms displays 90.
    */
   public final void startCountdown(int millis, int mapId) {
      this.countdownSeconds = mapId;
      this.countdown.restart(millis);
      if(this.timerField == null) {
         this.timerField = new NumberField(16, 15, 5561630);
      }

      this.countdownGrid.setEnabled(true);
      this.timerField.setValue(millis / 1000);
      this.countdownGrid.setItem(this.timerField, 0);
   }

   public final Selector getSelector() {
      return this.selector;
   }

   /**
    * Per-tick update. The countdown block runs only after startCountdown has created timerField.
    * While the countdown is started, unexpired and on the same map, it redraws the remaining
    * seconds; in every other case it clears the start time, hides the grid and forgets the map id.
    */
   protected final void onBeforeShow() {
      if(this.timerField != null) {
         if(this.countdown.isStarted() && !this.countdown.isExpired() && IsoMap.getInstance().getLevelCode() == this.countdownSeconds) {
            int seconds = this.countdown.remaining() / 1000;
            // With less than one second left the integer division gives 0, so the previous number
            // stays on screen until the expiry branch hides the grid.
            if(seconds > 0) {
               this.countdownGrid.clearAll();
               this.timerField.addFlags(4194304);
               this.timerField.setValue(seconds);
               this.countdownGrid.setItem(this.timerField, 0);
            }
         } else {
            this.countdown.startTime = 0L;
            this.countdownGrid.setEnabled(false);
            this.countdownSeconds = 0;
         }
      }

      // Slide the message lines in, hold them, then slide them out again.
      if(this.messagePanel.isEnabled()) {
         MessageBatcher panel = this.messagePanel;
         // Scroll-in phase. showResult leaves the lines just above the panel, and each tick moves
         // them down by step while step grows by 1, capped at maxStep - 1. Starting at posY -30
         // with step 1, the positions run -29, -27, -24 and so on. Once the next position would be
         // above 0, the lines snap to y 1 and a 3-second hold starts.
         if(panel.scrollingIn) {
            if(panel.step >= panel.maxStep) {
               panel.step = panel.maxStep - 1;
            }

            int lineY = ((Widget)panel.lines).posY + panel.step;
            if(lineY > 0) {
               panel.scrollingIn = false;
               panel.holdTimer.startTime = 0L;
               ((Widget)panel.lines).posY = (short)1;
               panel.holdTimer.restart(3000);
            } else {
               ((Widget)panel.lines).posY = (short)lineY;
               ++panel.step;
            }
         }

         // Scroll-out phase after the hold. step is clamped into the range 1 to maxStep; the lines
         // rise by step each tick while step shrinks, and the clamp keeps it at 1 at the slowest.
         // When the bottom edge reaches 0, the panel resets itself and is disabled.
         if(panel.holdTimer.isExpired()) {
            if(panel.step >= panel.maxStep) {
               panel.step = panel.maxStep;
            } else if(panel.step <= 1) {
               panel.step = 1;
            }

            if(panel.lines.getBottomEdge() <= 0) {
               panel.holdTimer.startTime = 0L;
               panel.step = 1;
               ((Widget)panel.lines).posY = (short)(-((Widget)panel.lines).height);
               panel.setEnabled(false);
            } else {
               ((Widget)panel.lines).posY = (short)(((Widget)panel.lines).posY - panel.step);
               --panel.step;
            }
         }
      }

      Player player = Player.getInstance();
      // Movement and map object updates run only when a player exists and the map is not in focus
      // mode 2.
      if(player != null && !IsoMap.isFocusMode((byte)2)) {
         // While an auto-target point is set, each tick calls wanderRandom on the player.
         if(player.targetPoint != null) {
            player.wanderRandom();
         }

         IsoMap.getInstance().updateObjects();
         IsoMap.getInstance().wakeNpcs();
         // handleKeyHook already ran handleKeyAction with the real key this frame. Otherwise the
         // idle call with key 0 still advances the player's animation and route, because
         // tryMoveByKey returns false at once for key 0.
         if(!this.keyPressed) {
            this.handleKeyAction(0);
         } else {
            this.keyPressed = false;
         }

         player.tickRoute();
      }

      // Auto-join refresh runs every tick while the option is on and the player is not flagged.
      if(ResetHelper.autoJoin && !GameState.player.isFlagged()) {
         ResetHelper.refreshCooldown();
      }

      // Auto-invite refresh runs only for a marked player whose team list has fewer than 5
      // entries.
      if(Player.getInstance().isMarked() && ResetHelper.autoInvite && ResetHelper.entries.size() < 5) {
         ResetHelper.refreshPending();
      }

      // Ages the message list. After more than 8 s in one period, the oldest line is removed, the
      // layout is redone if a line was removed, and a new period starts even when nothing was
      // removed. Between 3 and 8 s, refreshList runs every tick and undoes the extra line that
      // appendMessage adds. So with one message at t = 0, the list shrinks back to lineCount after
      // 3 s and loses a line at about 8 s.
      long elapsed = System.currentTimeMillis() - this.lastRefreshTime;
      if(elapsed > 8000L) {
         this.lastRefreshTime = System.currentTimeMillis();
         if(this.selector.removeFirst(0)) {
            this.layoutSelector();
         }
      } else if(elapsed > 3000L) {
         this.refreshList();
      }

      IsoMap.getInstance().updateScroll();
   }

   /**
    * Fills the message panel and starts the slide-in that onBeforeShow animates. Type 1 lists
    * stats from fixed slot indices 3 to 11. Type 2 lists non-zero values, which the four labels
    * limit to slots of length 5 with slot 4 holding the item text. Type 3 shows slot 0's text
    * split into lines. Any other type still enables the panel, with the lines already cleared.
    */
   public final void showResult(Value[] slots, byte type) {
      MessageBatcher panel = this.messagePanel;
      panel.lines.reset();
      if(type == 1) {
         StringBuffer buffer;
         (buffer = new StringBuffer()).append("*3");
         buffer.append("\u606d\u559c\u5347\u7ea7");
         buffer.append(":  ");
         buffer.append("*0");
         // appendStat returns the row for the next call and accumulates text in buffer. The first
         // call, with an empty label and 0 at row 1, only opens the buffer. Whatever is still
         // buffered after the last stat is added as a final line.
         int row = panel.appendStat("", 0, 1, buffer);
         row = panel.appendStat("\u7269\u653b:", slots[5].getValue(), row, buffer);
         row = panel.appendStat("\u7269\u9632:", slots[6].getValue(), row, buffer);
         row = panel.appendStat("\u6cd5\u653b:", slots[10].getValue(), row, buffer);
         row = panel.appendStat("\u6cd5\u9632:", slots[11].getValue(), row, buffer);
         row = panel.appendStat("\u751f\u547d:", slots[3].getValue(), row, buffer);
         row = panel.appendStat("\u6cd5\u529b:", slots[4].getValue(), row, buffer);
         row = panel.appendStat("\u901f\u5ea6:", slots[7].getValue(), row, buffer);
         row = panel.appendStat("\u8eb2\u907f:", slots[8].getValue(), row, buffer);
         panel.appendStat("\u547d\u4e2d:", slots[9].getValue(), row, buffer);
         if(buffer.length() > 0) {
            panel.lines.appendLine(buffer.toString());
         }
      } else if(type == 2) {
         String[] labels = new String[]{"\u7ecf\u9a8c+", "\u5ba0\u7269\u7ecf\u9a8c+", "\u94f6\u4e24+", "\u4fee\u4e3a+"};

         // Only the first slots.length - 1 slots are read as numbers; the last slot is shown as
         // text below. A value of 0 is skipped, so a reward of 0 does not appear.
         for(int i = 0; i < slots.length - 1; ++i) {
            if(slots[i].getValue() != 0) {
               panel.lines.appendLine((new StringBuffer()).append(labels[i]).append(slots[i].getValue()).toString());
            }
         }

         // The text slot is shown only when its string is non-empty.
         if(0 != slots[4].toString().length()) {
            panel.lines.appendLine((new StringBuffer()).append("\u83b7\u5f97  ").append(slots[4].toString()).toString());
         }
      } else if(type == 3 && slots[0].toString().length() > 0) {
         panel.lines.addTextSplit(slots[0].toString());
      }

      panel.lines.updateLayout();
      ((Widget)panel.lines).posY = (short)(((Widget)panel).posY - ((Widget)panel.lines).height);
      // scrollingIn must be set together with enabling the panel; onBeforeShow only animates an
      // enabled panel that is scrolling in.
      panel.scrollingIn = true;
      this.messagePanel.setEnabled(true);
   }

   /**
    * Declines every special key, leaving it to the caller's default handling.
    */
   public final boolean onSpecialKey(int key) {
      return false;
   }

   protected final boolean focusNext() {
      return false;
   }

   /**
    * Only the bar grid (owner 3005) reacts. The tapped cell's index is used at once through
    * keyMapper and kept in pendingAction so paint highlights that slot for one frame.
    */
   protected final void onItemFocus(Widget item) {
      switch(item.ownerId) {
      case 3005:
         this.pendingAction = (byte)((TileGrid)item).cursor();
         this.keyMapper.useItem(this.pendingAction);
         break;
      default:
      }
   }

   /**
    * Back acts through a priority chain. First it cancels an auto-target walk, then it stops a
    * running route when the player cannot move but the animation is ready, then it opens the
    * context menu for a focused map object. Only when none of these apply does it build the system
    * list. Every entry string must match exactly one branch in acceptInput, handleMainMenu or
    * handleSubMenu.
    */
   public final void onBack() {
      if(Player.getInstance().targetPoint != null) {
         Player.getInstance().targetPoint = null;
         Player.getInstance().clearRoute();
         Player.getInstance().pickupTargetId = 0;
      } else if(!GameState.player.canMove() && GameState.player.isAnimationReady()) {
         Player.getInstance().clearRoute();
         Player.getInstance().stopAnimation();
         Player.getInstance().pickupTargetId = 0;
      } else if(IsoMap.getInstance().getFocusObject() != null) {
         this.openContextMenu();
      } else {
         ComponentFactory factory = ComponentFactory.getInstance();
         Vector entries = new Vector();
         if(Player.getInstance().isGameMaster()) {
            // The isReady and debugMode entries appear only while those flags are set. The
            // branches that handle these entries clear the flags, so each entry is removed after
            // one use.
            if(MainCanvas.isReady) {
               entries.addElement("\u9886\u6210\u5c31\u5956");
            }

            if(MainCanvas.debugMode) {
               entries.addElement("\u67e5\u770b\u90ae\u7bb1");
            }

            // The two entries tied to flag 8 appear only while the player has that flag.
            if(GameState.player.isExcludedFlag(8)) {
               entries.addElement("\u67e5\u770b\u644a\u4f4d");
               entries.addElement("\u5173\u95ed\u644a\u4f4d");
            }

            entries.addElement("\u81ea\u52a8\u6302\u673a");
            entries.addElement("\u5468\u56f4NPC");
            entries.addElement("\u5468\u56f4\u73a9\u5bb6");
            entries.addElement("\u81ea\u52a8\u8865\u836f");
            entries.addElement("\u798f\u7f18\u7cfb\u7edf");
            entries.addElement("\u8fd4\u56de");
            // Game masters get five extra plain-text entries. handleMainMenu answers them by
            // sending slash commands.
            entries.addElement("BattleTest");
            entries.addElement("awardEudemon");
            entries.addElement("ReloadAction");
            entries.addElement("ReloadScript");
            entries.addElement("ReloadQuest");
         } else {
            if(MainCanvas.isReady) {
               entries.addElement("\u9886\u6210\u5c31\u5956");
            }

            if(MainCanvas.debugMode) {
               entries.addElement("\u67e5\u770b\u90ae\u7bb1");
            }

            if(GameState.player.isExcludedFlag(8)) {
               entries.addElement("\u67e5\u770b\u644a\u4f4d");
               entries.addElement("\u5173\u95ed\u644a\u4f4d");
            }

            entries.addElement("\u81ea\u52a8\u6302\u673a");
            entries.addElement("\u5468\u56f4NPC");
            entries.addElement("\u5468\u56f4\u73a9\u5bb6");
            entries.addElement("\u81ea\u52a8\u8865\u836f");
            entries.addElement("\u798f\u7f18\u7cfb\u7edf");
            entries.addElement("\u8fd4\u56de");
         }

         // The list calls this screen back with the chosen string, which reaches acceptInput.
         factory.showMessageList(entries, this);
      }
   }

   /**
    * Acts only while the player's canMove() returns false. When the animation is ready and
    * updateAnimation reports a step, a key move was not started and the animation is no longer
    * ready, the route is finished. The stored target is then acted on: pendingTargetId first,
    * otherwise pickupTargetId.
    */
   private void handleKeyAction(int key) {
      Player player;
      if(!(player = Player.getInstance()).canMove()) {
         if(player.isAnimationReady()) {
            if(player.updateAnimation() && !tryMoveByKey(key) && !player.isAnimationReady()) {
               player.finishRoute();
               // pendingTargetId is cleared whether or not the prop was found. pickupTargetId is
               // cleared only after its prop is found and triggered.
               if(player.pendingTargetId != 0) {
                  Tower target;
                  if((target = IsoMap.getInstance().getPropById(player.pendingTargetId)) != null) {
                     IsoMap.getInstance().setSelectedId(player.pendingTargetId);
                     triggerAction(target);
                  }

                  player.pendingTargetId = 0;
               } else if(player.pickupTargetId != 0) {
                  Tower target;
                  if((target = IsoMap.getInstance().getPropById(player.pickupTargetId)) != null) {
                     IsoMap.getInstance().setSelectedId(player.pickupTargetId);
                     triggerAction(target);
                     player.pickupTargetId = 0;
                  }
               }
            }
         } else {
            // When the animation is not ready, a key move takes the place of the animation step;
            // without a move, the animation advances.
            if(!tryMoveByKey(key)) {
               player.updateAnimation();
            }

         }
      }
   }

   // Tries the diagonal tile for the key first, then its two neighbouring tiles.
   private static boolean tryMoveByKey(int key) {
      // Key 0, which onBeforeShow passes on idle ticks, never starts a move.
      if(key == 0) {
         return false;
      } else {
         // The current tile comes from the player's layer and direction fields, used as the x and
         // y that isPassable and moveTo take.
         byte x = ((DrawableObject)Player.getInstance()).layer;
         byte y = Player.getInstance().direction;
         int targetX = -1;
         int targetY = -1;
         // Each of the four keys has three candidate tiles, checked in order. For example, key 5
         // tries (x+1, y+1), then (x+1, y), then (x, y+1). The first candidate for which
         // isPassable returns false becomes the target.
         if(Config.keyCodes[4] == key) {
            if(!IsoMap.getInstance().isPassable(x - 1, y - 1)) {
               targetX = x - 1;
               targetY = y - 1;
            } else if(!IsoMap.getInstance().isPassable(x, y - 1)) {
               targetX = x;
               targetY = y - 1;
            } else if(!IsoMap.getInstance().isPassable(x - 1, y)) {
               targetX = x - 1;
               targetY = y;
            }
         } else if(Config.keyCodes[5] == key) {
            if(!IsoMap.getInstance().isPassable(x + 1, y + 1)) {
               targetX = x + 1;
               targetY = y + 1;
            } else if(!IsoMap.getInstance().isPassable(x + 1, y)) {
               targetX = x + 1;
               targetY = y;
            } else if(!IsoMap.getInstance().isPassable(x, y + 1)) {
               targetX = x;
               targetY = y + 1;
            }
         } else if(Config.keyCodes[3] == key) {
            if(!IsoMap.getInstance().isPassable(x + 1, y - 1)) {
               targetX = x + 1;
               targetY = y - 1;
            } else if(!IsoMap.getInstance().isPassable(x, y - 1)) {
               targetX = x;
               targetY = y - 1;
            } else if(!IsoMap.getInstance().isPassable(x + 1, y)) {
               targetX = x + 1;
               targetY = y;
            }
         } else if(Config.keyCodes[2] == key) {
            if(!IsoMap.getInstance().isPassable(x - 1, y + 1)) {
               targetX = x - 1;
               targetY = y + 1;
            } else if(!IsoMap.getInstance().isPassable(x - 1, y)) {
               targetX = x - 1;
               targetY = y;
            } else if(!IsoMap.getInstance().isPassable(x, y + 1)) {
               targetX = x;
               targetY = y + 1;
            }
         }

         // targetX of -1 marks that no candidate was chosen. The method returns the result of
         // moveTo, or false.
         if(-1 != targetX) {
            return Player.getInstance().moveTo(targetX, targetY, false);
         } else {
            return false;
         }
      }
   }

   /**
    * The key is first applied to movement. The four direction keys then clear the canvas gesture
    * timer's start time. keyPressed tells the next onBeforeShow to skip its idle step, and
    * handleNumericKey's result is returned to the caller.
    */
   protected final boolean handleKeyHook(int key) {
      this.handleKeyAction(key);
      if(Config.keyCodes[4] == key || Config.keyCodes[5] == key || Config.keyCodes[2] == key || Config.keyCodes[3] == key) {
         MainCanvas.gestureTimer.startTime = 0L;
      }

      this.keyPressed = true;
      return this.handleNumericKey(key);
   }

   /**
    * Taps are ignored while an auto-target point is set. With one object under the tap, that
    * object is focused and its context menu opens. With several, a name list opens and acceptInput
    * resolves the choice by name. With none, the player walks toward the tapped tile.
    */
   public final void onPointerMove(int x, int y) {
      if(Player.getInstance().targetPoint == null) {
         // The picks are kept in the field because acceptInput later needs them to turn a chosen
         // name back into an object.
         this.pendingPicks = IsoMap.getInstance().pickAt(x, y);
         if(this.pendingPicks.size() == 1) {
            IsoMap.getInstance().setFocusObject((GameObject)this.pendingPicks.elementAt(0));
            this.openContextMenu();
         } else if(this.pendingPicks.size() > 1) {
            Vector names = new Vector();

            for(byte i = 0; i < this.pendingPicks.size(); ++i) {
               names.addElement(((GameObject)this.pendingPicks.elementAt(i)).getName());
            }

            ComponentFactory.getInstance().showMessageListEx(names, this, 1, true, true, null);
         } else {
            Point tile = IsoMap.getInstance().screenToTileLocal(x, y);
            this.theme.moveToward(tile.x, tile.y, false);
         }
      }

   }

   /**
    * Builds the local time as HH:mm in 24-hour form from Calendar fields 11 (HOUR_OF_DAY) and 12
    * (MINUTE), adding a leading zero when a value has a single digit; 9:05 gives "09:05". The
    * shared timeBuffer is cleared first, and a new String is returned each time.
    */
   private String currentTimeText() {
      this.timeBuffer.setLength(0);
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      if(String.valueOf(calendar.get(11)).length() < 2) {
         this.timeBuffer.append('0');
      }

      this.timeBuffer.append(calendar.get(11));
      this.timeBuffer.append(':');
      if(String.valueOf(calendar.get(12)).length() < 2) {
         this.timeBuffer.append('0');
      }

      this.timeBuffer.append(calendar.get(12));
      return this.timeBuffer.toString();
   }

   /**
    * Sets the title to the current map name, then updates the coordinate label and rebuilds the
    * particle mover.
    */
   public final void refreshStatus() {
      this.titleLabel.setText(IsoMap.getInstance().getMapName());
      this.refreshCoords();
      this.restartParticles();
   }

   /**
    * Delegates to the mover's updateOverlay.
    */
   public final void pauseParticles() {
      this.particles.updateOverlay();
   }

   /**
    * Calls rebuild before rebuildEntries on the particle mover; both refreshStatus and refreshAll
    * use this order.
    */
   private void restartParticles() {
      this.particles.rebuild();
      this.particles.rebuildEntries();
   }

   /**
    * Delegates to the mover's updatePosition.
    */
   public final void stopParticles() {
      this.particles.updatePosition();
   }

   /**
    * Draws nothing itself; all HUD drawing is done in paint.
    */
   protected final void paintContent(Graphics g) {
   }

   /**
    * After the base labels are drawn, and only while debugMode or isReady is set, a caption on a
    * bar blinks in the right soft-key area. It is shown in the second half of each 800 ms
    * blinkBase cycle. Because the menu entries that clear those flags also end the blinking, the
    * blink stays until the matching entry in onBack's list is used.
    */
   public final void paintLabels(Graphics g, int x, int y) {
      super.paintLabels(g, x, y);
      if(MainCanvas.debugMode || MainCanvas.isReady) {
         int top = MainCanvas.screenHeight - 35;
         if(System.currentTimeMillis() - blinkBase > 400L) {
            // The caption starts 7 px left of where the back label's width ends at the right edge;
            // the bar behind it is 10 px wider, starting 5 px further left.
            int left = MainCanvas.screenWidth - WidgetContainer.backLabelWidth - 8 + 1;
            GameUtils.drawBar(g, left - 5, top, WidgetContainer.backLabelWidth + 10, (byte)1);
            // Centres the text vertically in the 35 px bottom strip; with a 15 px line height it
            // is drawn 10 px below top.
            GameUtils.drawShadowedString(g, "\u64cd\u4f5c", left, top + (35 - Config.lineHeight) / 2, 16316576);
         }

         if(System.currentTimeMillis() - blinkBase > 800L) {
            blinkBase = System.currentTimeMillis();
         }

      }
   }

   /**
    * Draws the HUD under the child widgets, then super.paint, then the bar grid on top. Any
    * exception thrown anywhere in the block is caught below and ends the frame early, which also
    * skips the pendingAction reset for that frame.
    */
   public final void paint(Graphics g, int x, int y) {
      try {
         // The top-right markers show only in the visible half of the blink cycle. They start at y
         // 55, or 65 when autoPlay leaves room for the clock, and move down 14 px below the notice
         // icon when it is drawn.
         if(GameState.player != null && System.currentTimeMillis() - blinkBase > 400L) {
            short iconY = 55;
            if(SettingsStore.autoPlay) {
               iconY = 65;
            }

            if(ChatManager.getInstance().whispered) {
               ImageSprite notice;
               if((notice = ImageLoader.getImage(5850000)) != null) {
                  notice.drawAt(g, MainCanvas.screenWidth - 20, iconY);
               }

               iconY += 14;
            }

            if(System.currentTimeMillis() - blinkBase > 800L) {
               blinkBase = System.currentTimeMillis();
            }

            // Each of the two player flags draws one marker, in its own colour, side by side at
            // the right edge.
            if(GameState.player.isExcludedFlag(67108864)) {
               GameUtils.drawFontShadowedString(g, "\u53cc", MainCanvas.screenWidth - (this.doubleWidth << 1), iconY, Config.smallFont, GameConfig.outlineColor, GameConfig.doubleExpColor);
            }

            if(GameState.player.isExcludedFlag(134217728)) {
               GameUtils.drawFontShadowedString(g, "\u53cc", MainCanvas.screenWidth - this.doubleWidth, iconY, Config.smallFont, GameConfig.outlineColor, GameConfig.doubleDropColor);
            }
         }

         Player player = GameState.player;
         if(player != null) {
            // The portrait frame is drawn at 0,0. The two bars and the badge are placed from the
            // frame's width and height, so they move with the frame image size. The health and
            // mana bars are drawn at most 32 px wide.
            this.goldField.setValue(player.getAttribute((byte)11));
            ImageSprite frame;
            (frame = ImageLoader.getImage(5580000)).drawFlipped(g, 0, 0, 0);
            int barX = frame.image.getWidth() - 38;
            this.goldIcon.paintStretched(barX, frame.image.getHeight() - 41, GameUtils.scale(32, player.getAttribute((byte)41), player.getHealth()), 0, g);
            this.silverIcon.paintStretched(barX, frame.image.getHeight() - 33, GameUtils.scale(32, player.getAttribute((byte)43), player.getMana()), 0, g);
            if(this.badgeIcon != null) {
               this.badgeIcon.paintAt(g, frame.image.getWidth() - 66, frame.image.getHeight() - 40, 0);
            }

            this.goldField.paint(g, -1, -1);
            // The animated arrow appears only while player attribute 38 is positive. It is created
            // on first need and then reused.
            if(player.getAttribute((byte)38) > 0) {
               if(this.arrowIcon == null) {
                  this.arrowIcon = new AnimatedSprite(5860606);
               }

               this.arrowIcon.paintAnimated(g, frame.image.getWidth() - 66, this.badgeIcon.getHeight());
            }

            // Pet bars are 18 px wide. The third bar is filled fully when attribute 30 has reached
            // attribute 31, so it never overflows; otherwise it is scaled against attribute 31.
            if(GameState.pet != null) {
               int petX = frame.image.getWidth() - 25;
               Hero.stylePlain.paintStretched(petX, frame.image.getHeight() - 25, GameUtils.scale(18, GameState.pet.getAttribute((byte)39), GameState.pet.getAttribute((byte)38)), 0, g);
               Hero.styleHighlight.paintStretched(petX, frame.image.getHeight() - 20, GameUtils.scale(18, GameState.pet.getAttribute((byte)41), GameState.pet.getAttribute((byte)40)), 0, g);
               int petExp = GameState.pet.getAttribute((byte)30);
               int petExpNext = GameState.pet.getAttribute((byte)31);
               int expWidth;
               if(petExp >= petExpNext) {
                  expWidth = 18;
               } else {
                  expWidth = GameUtils.scale(18, petExpNext, petExp);
               }

               Hero.styleAlert.paintStretched(petX, frame.image.getHeight() - 15, expWidth, 0, g);
               this.petField.setValue(GameState.pet.getAttribute((byte)7));
               this.petField.paint(g, -1, -1);
               if(GameState.pet.getAttribute((byte)37) > 0) {
                  if(this.trackIcon == null) {
                     this.trackIcon = new AnimatedSprite(5860606);
                  }

                  this.trackIcon.paintAnimated(g, 30, 25);
               }
            }
         }

         // The clock is drawn only with autoPlay on. Its text is refreshed at most once a minute,
         // and the icon is placed directly left of the field.
         if(SettingsStore.autoPlay) {
            if(System.currentTimeMillis() - this.lastClockUpdate > 60000L) {
               this.clockField.setDisplayText(this.currentTimeText());
               this.lastClockUpdate = System.currentTimeMillis();
            }

            this.clockIcon.paintAt(g, ((Widget)this.clockField).posX - this.clockIcon.getWidth(), 1, 0);
            this.clockField.paint(g, -1, -1);
         }

         // When the wait timer expires, stopWait nulls it, so the bar disappears and this block is
         // skipped on later frames.
         if(this.waitTimer != null) {
            if(this.waitTimer.isExpired()) {
               this.stopWait();
            } else {
               // The bar is 100 px wide and centred, so a 240 px screen puts it at x 70, 60 px
               // above the bottom. It shows elapsed time against the timer's timeout.
               GameUtils.drawProgressBar(g, MainCanvas.screenWidth - 100 >> 1, MainCanvas.screenHeight - 60, 100, 20, this.waitTimer.elapsed(), this.waitTimer.timeout, 16056167, GameConfig.palette[10], true);
            }
         }

         int size;
         // The team list is drawn only with two or more entries. The leader gets a fixed line at y
         // 60, and the others fill rows below. With a 16 px font and an 8 px digit sprite,
         // barHeight is 3, leaderBarY is 72, nameY is 78, rowBarY is 90 and rowHeight is 18, so
         // member row r has its name at 78 + 18r.
         if((size = ResetHelper.entries.size()) > 1) {
            Font font = Config.smallFont;
            int barX = 2 + GameUtils.digitSprite.getWidth() * 3;
            int leaderBarY = 60 + font.getHeight() - 4;
            int barHeight = GameUtils.digitSprite.getHeight() / 2 > 3 ? 3 : GameUtils.digitSprite.getHeight() / 2;
            int nameY;
            int rowBarY = (nameY = leaderBarY + (barHeight << 1)) + font.getHeight() - 4;
            int rowHeight = font.getHeight() + (barHeight << 1) - 4;
            int leaderId = ResetHelper.getFirstTargetId();
            int row = 0;

            for(int i = 0; i < size; ++i) {
               Value[] member;
               // Each entry is a Value array: 0 the name, 2 max HP, 3 HP, 5 level, 6 MP and 7 max
               // MP. Elements 0 and 5 are cast to StringValue and ShortValue.
               int memberId = ResetHelper.idOf(member = (Value[])ResetHelper.entries.elementAt(i));
               String name = ((StringValue)member[0]).getText();
               int hp = member[3].getValue();
               int maxHp = member[2].getValue();
               // HP is capped at max HP so the bar never draws past full.
               if(hp > maxHp) {
                  hp = maxHp;
               }

               short level = ((ShortValue)member[5]).value;
               int mp = member[6].getValue();
               int maxMp = member[7].getValue();
               if(memberId == leaderId) {
                  g.setColor(GameConfig.palette[3]);
                  g.drawString(GameUtils.abbreviate(name, 5), 2, 60, 20);
                  NumberField levelField;
                  (levelField = new NumberField(30, 8, 5560710)).setValue(level);
                  levelField.setPosition(2, leaderBarY);
                  levelField.paint(g, -1, -1);
                  GameUtils.drawProgressBar(g, barX, leaderBarY, 25, barHeight, hp, maxHp, GameConfig.palette[2], 4079166, true);
                  GameUtils.drawProgressBar(g, barX, leaderBarY + barHeight, 25, barHeight, mp, maxMp, GameConfig.palette[8], 4079166, true);
               } else {
                  g.setColor(GameConfig.palette[0]);
                  g.drawString(GameUtils.abbreviate(name, 5), 2, nameY + rowHeight * row, 20);
                  NumberField levelField;
                  (levelField = new NumberField(30, 8, 5560710)).setValue(level);
                  levelField.setPosition(2, rowBarY + rowHeight * row);
                  levelField.paint(g, -1, -1);
                  GameUtils.drawProgressBar(g, barX, rowBarY + rowHeight * row, 25, barHeight, hp, maxHp, GameConfig.palette[2], 4079166, true);
                  GameUtils.drawProgressBar(g, barX, rowBarY + rowHeight * row + barHeight, 25, barHeight, mp, maxMp, GameConfig.palette[8], 4079166, true);
                  // row counts only non-leader members, so the leader's position in the list does
                  // not leave a gap.
                  ++row;
               }
            }
         }

         // While auto-walking and moving, a caption with the path length and move target is shown.
         // Otherwise an active auto-target point shows a different caption with zero progress.
         if(Player.getInstance().autoWalking) {
            if(Player.getInstance().isAnimationReady() && !Player.getInstance().canMove()) {
               this.theme.drawProgressBar(g, "\u5bfc\u822a\u4e2d...", Player.getInstance().getPathLength(), Player.getInstance().getMoveTarget());
            }
         } else if(Player.getInstance().targetPoint != null) {
            this.theme.drawProgressBar(g, "\u5bfb\u602a\u4e2d...", 0, 0);
         }

         super.paint(g, x, y);
         // The slot bar is drawn after the children, over them, and only while effects are on and
         // the grid is enabled.
         if(SettingsStore.effectOn && this.barGrid.isEnabled()) {
            if(GameState.player != null) {
               int value = GameState.player.getAttribute((byte)31);
               int max = GameState.player.getAttribute((byte)32);
               int fill;
               // A value at or above the maximum fills the full width. This also covers a maximum
               // of 0 with a non-negative value, so the division below is not reached then.
               // Otherwise the product is taken in long to avoid int overflow; value 500000, max
               // 1000000 and width 200 give a fill of 100.
               if(value >= max) {
                  fill = ((Widget)this.barGrid).width;
               } else {
                  long scaled = (long)value * ((Widget)this.barGrid).width;
                  fill = (int)(scaled / max);
               }

               // The first sprite is stretched across the full grid width as the background, and
               // the second is clipped to fill on top, both ending 1 px below the grid's top.
               this.expBar.paintStretched(((Widget)this.barGrid).posX, ((Widget)this.barGrid).posY + 1 - this.expBar.getHeight(), ((Widget)this.barGrid).width, 0, g);
               this.jobBar.paintStretched(((Widget)this.barGrid).posX, ((Widget)this.barGrid).posY + 1 - this.jobBar.getHeight(), fill, 0, g);
            }

            GameUi.drawSlotBar(g, this.barGrid, this.pendingAction);
         }

         // Ends the one-frame slot highlight set by dispatchKey or onItemFocus.
         this.pendingAction = -1;
      } catch (Exception ex) {
      }
   }

   /**
    * Maps a key to a slot and uses it. Keys 10 and above give key - 10, so 13 gives slot 3; 7, 9
    * and 8 give slots 9, 10 and 11. Keys 0 to 6 leave -1 and return false without using an item.
    */
   public final boolean dispatchKey(int key) {
      this.pendingAction = -1;
      if(key >= 10) {
         this.pendingAction = (byte)(key - 10);
      } else if(7 == key) {
         this.pendingAction = 9;
      } else if(9 == key) {
         this.pendingAction = 10;
      } else if(8 == key) {
         this.pendingAction = 11;
      }

      if(-1 != this.pendingAction) {
         return this.keyMapper.useItem(this.pendingAction);
      } else {
         return false;
      }
   }

   /**
    * Handles the top-level and system menu labels. Labels that open a submenu fill labels, icons
    * and title, which are shown as a grid with this screen as the callback, so the submenu choice
    * returns through acceptInput. Everything else is passed on to handleSubMenu. The method
    * returns true only for a few entries.
    */
   private boolean handleMainMenu(String choice) {
      String[] labels = null;
      int[] icons = null;
      Sprite title = null;
      // Game-master entries send fixed slash commands through the chat path on channel 2.
      if(choice.equals("BattleTest")) {
         ChatManager.getInstance().formatMessage(new StringBuffer("/battle2 11400 10"), (byte)2, "");
      } else if(choice.equals("awardEudemon")) {
         ChatManager.getInstance().formatMessage(new StringBuffer("/awardEudemon 90100"), (byte)2, "");
      } else if(choice.equals("ReloadAction")) {
         ChatManager.getInstance().formatMessage(new StringBuffer("/reloadaction 0"), (byte)2, "");
      } else if(choice.equals("ReloadScript")) {
         ChatManager.getInstance().formatMessage(new StringBuffer("/reloadscript"), (byte)2, "");
      } else if(choice.equals("ReloadQuest")) {
         ChatManager.getInstance().formatMessage(new StringBuffer("/reloadquest"), (byte)2, "");
      } else if(choice.equals("\u89d2\u8272\u4fe1\u606f")) {
         labels = new String[]{"\u6210\u5c31", "\u4eba\u7269\u88c5\u5907", "\u4fee\u771f", "\u4eba\u7269\u6280\u80fd", "\u4eba\u7269\u5c5e\u6027", "\u5750\u9a91", "\u58f0\u671b"};
         icons = new int[]{0, 1, 2, 3, 4, 5, 6};
         title = new Sprite(6215815, 4);
      } else if(choice.equals("\u7269\u54c1\u80cc\u5305")) {
         ComponentFactory.getInstance().getOrCreate(5);
      } else if(!choice.equals("\u90ae\u7bb1") && !choice.equals("\u67e5\u770b\u90ae\u7bb1")) {
         if(choice.equals("\u5f53\u524d\u4efb\u52a1")) {
            labels = new String[]{"\u4efb\u52a1", "\u526f\u672c", "\u795e\u70bc\u503c", "\u98d8\u6e3a\u52a9\u624b", "\u6f14\u5175\u699c"};
            icons = new int[]{50, 51, 52, 53, 55};
            title = new Sprite(6215815, 18);
         } else if(choice.equals("\u670d\u52a1")) {
            labels = new String[]{"\u4ed3\u5e93", "\u798f\u7f18", "\u5ba0\u7269\u4ed3\u5e93", "\u968f\u8eab\u4fee\u70bc", "\u516c\u544a", "\u5ba0\u7269\u5408\u6210", "\u4e94\u884c\u953b\u9020", "\u8054\u7cfbGM", "\u5ba0\u7269\u70bc\u5316", "\u6253\u9020\u88c5\u5907", "\u6e38\u620f\u5e2e\u52a9"};
            icons = new int[]{10, 8, 12, 13, 11, 7, 15, 14, 48, 9, 16};
            title = new Sprite(6215815, 5);
         } else if(choice.equals("\u961f\u4f0d")) {
            // The team submenu has three variants. A marked player gets one set. A highlighted
            // player gets one of two sets depending on canMove. Anyone else gets the creation set.
            if(Player.getInstance().isMarked()) {
               labels = new String[]{"\u961f\u4f0d\u4fe1\u606f", "\u9080\u8bf7\u52a0\u5165", "\u7533\u8bf7\u5217\u8868", "\u81ea\u52a8\u9080\u8bf7", "\u79bb\u5f00\u961f\u4f0d"};
               icons = new int[]{42, 43, 44, 45, 46};
            } else if(GameState.player.isHighlighted()) {
               if(GameState.player.canMove()) {
                  labels = new String[]{"\u961f\u4f0d\u4fe1\u606f", "\u6682\u79bb\u961f\u4f0d", "\u79bb\u5f00\u961f\u4f0d"};
                  icons = new int[]{42, 40, 46};
               } else {
                  labels = new String[]{"\u961f\u4f0d\u4fe1\u606f", "\u5f52\u961f", "\u79bb\u5f00\u961f\u4f0d"};
                  icons = new int[]{42, 41, 46};
               }
            } else {
               labels = new String[]{"\u521b\u5efa\u961f\u4f0d", "\u7533\u8bf7\u52a0\u5165", "\u81ea\u52a8\u52a0\u5165", "\u81ea\u52a8\u62d2\u7edd"};
               icons = new int[]{18, 17, 19, 20};
            }

            title = new Sprite(6215815, 6);
         } else if(choice.equals("\u4ed9\u6676\u5546\u5e97")) {
            labels = new String[]{"\u4ed9\u77f3\u5546\u5e97", "\u5546\u5e97\u4ed9\u6676", "\u8d26\u53f7\u5145\u503c", "\u9886\u4ed9\u6676", "\u8d26\u53f7\u793c\u5305", "\u9886\u5956", "\u7d2f\u8ba1\u793c\u5305"};
            icons = new int[]{21, 23, 25, 24, 49, 22, 54};
            title = new Sprite(6215815, 7);
         } else if(choice.equals("\u804a\u5929")) {
            ComponentFactory.getInstance().getOrCreate(21);
         } else if(choice.equals("\u7cfb\u7edf\u8bbe\u7f6e")) {
            labels = new String[]{"\u8bbe\u7f6e", "\u9000\u51fa\u6e38\u620f"};
            icons = new int[]{27, 26};
            title = new Sprite(6215815, 8);
         } else if(choice.equals("\u5ba0\u7269\u5217\u8868")) {
            ComponentFactory.getInstance().createSelectMenuEx(GameState.petList, (String[])null, 0, true, true, (WidgetContainer)null);
         } else if(choice.equals("\u5730\u56fe\u5bfb\u8def")) {
            labels = new String[]{"\u81ea\u52a8\u5bfb\u8def", "\u5f53\u524d\u5730\u56fe", "\u4e16\u754c\u5730\u56fe"};
            icons = new int[]{36, 47, 37};
            title = new Sprite(6215815, 9);
         } else if(choice.equals("\u793e\u4ea4\u5173\u7cfb")) {
            labels = new String[]{"\u6dfb\u52a0\u597d\u53cb", "\u597d\u53cb\u5217\u8868", "\u4ec7\u4eba\u5217\u8868", "\u5e08\u5f92", "\u6392\u884c\u699c", "\u73a9\u5bb6\u4ea4\u6613", "\u9ed1\u540d\u5355", "\u5e2e\u6d3e"};
            icons = new int[]{33, 32, 31, 29, 35, 30, 34, 28};
            title = new Sprite(6215815, 10);
         } else if(choice.equals("\u67e5\u770b\u644a\u4f4d")) {
            ComponentFactory.getInstance().getOrCreate(205);
         } else if(choice.equals("\u5173\u95ed\u644a\u4f4d")) {
            PacketList.sendByte(1731, (byte)7);
            return true;
         } else if(choice.equals("\u644a\u4f4d")) {
            // Only the two listed labels for flag 8 send or return here; the stall view opens
            // panel 205.
            ComponentFactory.getInstance().getOrCreate(210);
         } else if(choice.equals("\u8fd4\u56de")) {
            return true;
         } else if(choice.equals("\u4e45\u6e38")) {
            // nothing to do for this entry
         } else if(choice.equals("\u6218\u6597")) {
            // Uses the selected id that openContextMenu stored for a Structure, sending packet
            // 2029.
            PacketList.getInstance();
            PacketList.sendByteInt(2029, (byte)1, IsoMap.getInstance().getSelectedId());
         } else {
            // Entries built from a LabelObject's attribute text 9 come here. The selected hero's
            // text must equal the choice before the route is finished and packet 2027 is sent for
            // the selected id.
            GameObject selected;
            if((selected = IsoMap.getInstance().getSelectedHero()) != null) {
               LabelObject npc = (LabelObject)selected;
               if(choice.equals(selected.getAttributeText((byte)9))) {
                  Player.getInstance().finishRoute();
                  PacketList.getInstance();
                  PacketList.sendByteInt(2027, (byte)1, IsoMap.getInstance().getSelectedId());
               }
            }
         }
      } else {
         MainCanvas.debugMode = false;
         ComponentFactory.getInstance().getOrCreate(406);
      }

      // icons and labels are parallel arrays and must have the same length. Each icon is a frame
      // of sprite sheet 6206018.
      if(labels != null) {
         Sprite[] paints = new Sprite[icons.length];

         for(int i = 0; i < icons.length; ++i) {
            paints[i] = new Sprite(6206018, icons[i]);
         }

         ComponentFactory.getInstance().showTradeDialog(labels, paints, 5600000, this, title);
         return false;
      } else {
         // Labels that matched nothing above, and labels that acted without building a submenu,
         // reach handleSubMenu. A label that matches nothing there returns false.
         return this.handleSubMenu(choice);
      }
   }

   /**
    * Handles leaf entries: most open a panel by factory id, some send a packet, and a few toggle a
    * ResetHelper flag and report the new state. Panel 340 is shared by several entries and told
    * apart by the level passed to setLevel (1000, 2000, 2100, 2200 or 2400). Returns true only for
    * the team, exit and auto-setting entries that return explicitly.
    */
   private boolean handleSubMenu(String choice) {
      if(choice.equals("\u4efb\u52a1")) {
         ComponentFactory.getInstance().getOrCreate(399);
      } else if(choice.equals("\u526f\u672c")) {
         ComponentFactory.getInstance().getOrCreate(396);
      } else if(choice.equals("\u795e\u70bc\u503c")) {
         ComponentFactory.getInstance().getOrCreate(408);
      } else if(choice.equals("\u98d8\u6e3a\u52a9\u624b")) {
         SkillListPage assistant;
         (assistant = (SkillListPage)ComponentFactory.getInstance().getOrCreate(501)).setLevel(0);
      } else if(choice.equals("\u6f14\u5175\u699c")) {
         ComponentFactory.getInstance().getOrCreate(411);
      } else if(choice.equals("\u6d3b\u52a8")) {
         WidgetContainer panel;
         (panel = ComponentFactory.getInstance().getOrCreate(322)).setLevel(4);
      } else if(choice.equals("\u6307\u5f15")) {
         WidgetContainer panel;
         (panel = ComponentFactory.getInstance().getOrCreate(322)).setLevel(5);
      } else if(choice.equals("\u6210\u5c31")) {
         ComponentFactory.getInstance().getOrCreate(334);
      } else if(choice.equals("\u9886\u6210\u5c31\u5956")) {
         // Clearing isReady removes this entry from onBack's list and, unless debugMode is set,
         // stops the paintLabels blink. The achievements panel is opened on type 1 with its
         // refresh timer restarted at 200 ms.
         MainCanvas.isReady = false;
         AchievementPanel achievements = (AchievementPanel)ComponentFactory.getInstance().getOrCreate(334);
         achievements.achievementTypeList.setCursor(1);
         achievements.refreshBoard();
         achievements.updateTitle();
         achievements.refreshTimer.restart(200);
      } else if(choice.equals("\u4eba\u7269\u88c5\u5907")) {
         EquipScreen equip;
         (equip = (EquipScreen)ComponentFactory.getInstance().getOrCreate(18)).setRole(Player.getInstance(), UnitRegistry.getStorage());
      } else if(choice.equals("\u4fee\u771f")) {
         ComponentFactory.getInstance().getOrCreate(331);
      } else if(choice.equals("\u4eba\u7269\u5c5e\u6027")) {
         ComponentFactory.getInstance();
         ComponentFactory.createCharacterPanel();
      } else if(choice.equals("\u4eba\u7269\u6280\u80fd")) {
         ComponentFactory.getInstance().getOrCreate(203);
      } else if(choice.equals("\u5750\u9a91")) {
         ComponentFactory.getInstance().getOrCreate(352);
      } else if(choice.equals("\u58f0\u671b")) {
         WidgetContainer panel;
         (panel = ComponentFactory.getInstance().getOrCreate(322)).setLevel(1);
      } else if(choice.equals("\u798f\u7f18") || choice.equals("\u798f\u7f18\u7cfb\u7edf")) {
         ComponentFactory.getInstance().getOrCreate(338);
      } else if(choice.equals("\u5468\u56f4\u73a9\u5bb6")) {
         ComponentFactory.getInstance().refreshPlayerList(12);
      } else if(choice.equals("\u6253\u9020\u88c5\u5907")) {
         WidgetContainer panel;
         (panel = ComponentFactory.getInstance().getOrCreate(340)).setLevel(2200);
         attachPanel(panel);
      } else if(choice.equals("\u4ed3\u5e93")) {
         PacketList.getInstance();
         PacketList.sendByte(1085, (byte)2);
      } else if(choice.equals("\u516c\u544a")) {
         WidgetContainer panel;
         (panel = ComponentFactory.getInstance().getOrCreate(385)).setLevel(2400);
         attachPanel(panel);
      } else if(choice.equals("\u5ba0\u7269\u5408\u6210")) {
         PetFusionPanel compose;
         (compose = (PetFusionPanel)ComponentFactory.getInstance().getOrCreate(105)).setLevel(0);
      } else if(choice.equals("\u5ba0\u7269\u4ed3\u5e93")) {
         WidgetContainer panel;
         (panel = ComponentFactory.getInstance().getOrCreate(340)).setLevel(2400);
         attachPanel(panel);
      } else if(choice.equals("\u968f\u8eab\u4fee\u70bc")) {
         PacketList.getInstance();
         PacketList.sendByte(1085, (byte)1);
      } else if(choice.equals("\u8054\u7cfbGM")) {
         ComponentFactory.getInstance().createNodeWithText("*3\u5411GM\u7559\u8a00\uff08\u6b21\u65e5\u5904\u7406\u53cd\u9988\uff09", 1, this, 255, "", 0, "");
      } else if(choice.equals("\u5ba0\u7269\u70bc\u5316")) {
         PetFusionPanel compose;
         (compose = (PetFusionPanel)ComponentFactory.getInstance().getOrCreate(105)).setLevel(1);
      } else if(choice.equals("\u4e94\u884c\u953b\u9020")) {
         EquipUpgradePanel craft;
         (craft = (EquipUpgradePanel)ComponentFactory.getInstance().getOrCreate(103)).setLevel(1);
      } else if(choice.equals("\u6e38\u620f\u5e2e\u52a9")) {
         ComponentFactory.getInstance().getOrCreate(12);
      } else if(choice.equals("\u521b\u5efa\u961f\u4f0d")) {
         ResetHelper.requestSelfState();
         return true;
      } else if(choice.equals("\u7533\u8bf7\u52a0\u5165")) {
         // Both team-join actions are skipped while the player is flagged.
         if(!GameState.player.isFlagged()) {
            PacketList.sendShortInt(1023, (short)50, GameState.player.getId());
            ComponentFactory.getInstance().getOrCreate(305);
         }
      } else if(choice.equals("\u81ea\u52a8\u52a0\u5165")) {
         if(!GameState.player.isFlagged()) {
            // The assignment flips autoJoin, and the new value picks the message and the sub-code:
            // 15 when turned on, 16 when turned off.
            if(ResetHelper.autoJoin = !ResetHelper.autoJoin) {
               ComponentFactory.getInstance().createTextFieldWithLimit("\u60a8\u5df2\u5f00\u542f\u4e86\u961f\u4f0d\u7684\u81ea\u52a8\u52a0\u5165\u529f\u80fd\uff01", 1000);
               PacketList.sendShort(1023, (short)15);
            } else {
               ComponentFactory.getInstance().createTextFieldWithLimit("\u60a8\u5df2\u5173\u95ed\u4e86\u961f\u4f0d\u7684\u81ea\u52a8\u52a0\u5165\u529f\u80fd\uff01", 1000);
               PacketList.sendShort(1023, (short)16);
            }
         }
      } else if(choice.equals("\u81ea\u52a8\u62d2\u7edd")) {
         ResetHelper.autoRefuse = !ResetHelper.autoRefuse;
         ComponentFactory.getInstance().createTextFieldWithLimit(ResetHelper.autoRefuse?"\u60a8\u5df2\u5f00\u542f\u4e86\u961f\u4f0d\u7684\u62d2\u7ec4\u529f\u80fd":"\u60a8\u5df2\u5173\u95ed\u4e86\u961f\u4f0d\u7684\u62d2\u7ec4\u529f\u80fd", 1000);
      } else if(choice.equals("\u7533\u8bf7\u5217\u8868")) {
         ComponentFactory.getInstance().getOrCreate(81);
      } else if(choice.equals("\u961f\u4f0d\u4fe1\u606f")) {
         ComponentFactory.getInstance().getOrCreate(80);
      } else if(choice.equals("\u9080\u8bf7\u52a0\u5165")) {
         ComponentFactory.getInstance().refreshPlayerList(1);
      } else if(choice.equals("\u81ea\u52a8\u9080\u8bf7")) {
         ResetHelper.autoInvite = !ResetHelper.autoInvite;
         ComponentFactory.getInstance().createTextFieldWithLimit(ResetHelper.autoInvite?"\u60a8\u5df2\u5f00\u542f\u4e86\u961f\u4f0d\u7684\u81ea\u52a8\u9080\u8bf7\u529f\u80fd\uff01":"\u60a8\u5df2\u5173\u95ed\u4e86\u961f\u4f0d\u7684\u81ea\u52a8\u9080\u8bf7\u529f\u80fd\uff01", 1000);
      } else if(choice.equals("\u6682\u79bb\u961f\u4f0d")) {
         PacketList.sendShort(1023, (short)18);
         return true;
      } else if(choice.equals("\u5f52\u961f")) {
         PacketList.sendShort(1023, (short)17);
         return true;
      } else if(choice.equals("\u79bb\u5f00\u961f\u4f0d")) {
         // A marked player with other members is asked to confirm through node id 14, whose answer
         // in onIndexChanged runs requestSelfReset. Otherwise the reset is requested at once.
         if(Player.getInstance().isMarked() && ResetHelper.entries.size() > 1) {
            ComponentFactory.getInstance().createNode("\u662f\u5426\u786e\u8ba4\u79bb\u5f00\u961f\u4f0d\uff1f", 14, this);
         } else {
            ResetHelper.requestSelfReset();
         }

         return true;
      } else if(choice.equals("\u4ed9\u77f3\u5546\u5e97")) {
         WidgetContainer panel;
         (panel = ComponentFactory.getInstance().getOrCreate(340)).setLevel(2100);
         attachPanel(panel);
      } else if(choice.equals("\u5546\u5e97\u4ed9\u6676")) {
         WidgetContainer panel;
         (panel = ComponentFactory.getInstance().getOrCreate(340)).setLevel(2000);
         attachPanel(panel);
      } else if(choice.equals("\u8d26\u53f7\u5145\u503c")) {
         // defaultFlag values from 62 to 69 inclusive open panel 422; any other value opens 420.
         if(GameConfig.defaultFlag >= 62 && GameConfig.defaultFlag <= 69) {
            ComponentFactory.getInstance().getOrCreate(422);
         } else {
            ComponentFactory.getInstance().getOrCreate(420);
         }
      } else if(choice.equals("\u9886\u5956")) {
         PacketList.sendByte(1534, (byte)0);
      } else if(choice.equals("\u8d26\u53f7\u793c\u5305")) {
         PacketList.sendByte(1534, (byte)1);
      } else if(choice.equals("\u9886\u4ed9\u6676")) {
         PacketList.sendByte(1534, (byte)2);
      } else if(choice.equals("\u7d2f\u8ba1\u793c\u5305")) {
         ComponentFactory.getInstance().getOrCreate(375);
      } else if(choice.equals("\u8bbe\u7f6e")) {
         ComponentFactory.getInstance().getOrCreate(23);
      } else if(choice.equals("\u9000\u51fa\u6e38\u620f")) {
         GroupActionScreen exitScreen;
         // The exit screen is attached under panel 381 before packet 1054/8 is sent and the
         // connection wait starts.
         attachPanel(exitScreen = (GroupActionScreen)ComponentFactory.getInstance().getOrCreate(395));
         PacketList.sendByte(1054, (byte)8);
         MainCanvas.startConnectWait(true, true);
         return true;
      } else if(!choice.equals("\u81ea\u52a8\u5bfb\u8def") && !choice.equals("\u5468\u56f4NPC")) {
         if(choice.equals("\u5f53\u524d\u5730\u56fe")) {
            ComponentFactory.getInstance().getOrCreate(46);
         } else if(choice.equals("\u4e16\u754c\u5730\u56fe")) {
            MapWorldScreen worldMap;
            (worldMap = (MapWorldScreen)ComponentFactory.getInstance().getOrCreate(45)).setLevel(1000);
            attachPanel(worldMap);
         } else if(choice.equals("\u5e2e\u6d3e")) {
            // An empty group name opens panel 306. Otherwise packet 1107/11 is sent and panel 318
            // opens.
            if(GameState.player.getGroup().length() == 0) {
               ComponentFactory.getInstance().getOrCreate(306);
            } else {
               PacketList.sendShortInt(1107, (short)11, 0);
               ComponentFactory.getInstance().getOrCreate(318);
            }
         } else if(choice.equals("\u5e08\u5f92")) {
            ComponentFactory.getInstance().getOrCreate(336);
         } else if(choice.equals("\u73a9\u5bb6\u4ea4\u6613")) {
            ComponentFactory.getInstance().refreshPlayerList(9);
         } else if(choice.equals("\u6dfb\u52a0\u597d\u53cb")) {
            ComponentFactory.getInstance().refreshPlayerList(11);
         } else if(choice.equals("\u597d\u53cb\u5217\u8868")) {
            // The summon list is re-sorted before panel 301 opens, so the panel shows it in that
            // order.
            GameUi.getInstance();
            GameUi.sortPriorityFirst(GameState.summonList);
            ComponentFactory.getInstance().getOrCreate(301);
         } else if(choice.equals("\u67e5\u8be2\u73a9\u5bb6")) {
            ComponentFactory.getInstance().refreshPlayerList(10);
         } else if(choice.equals("\u9ed1\u540d\u5355")) {
            ComponentFactory.getInstance().getOrCreate(303);
         } else if(choice.equals("\u4ec7\u4eba\u5217\u8868")) {
            ComponentFactory.getInstance().getOrCreate(302);
            PacketList.sendByte(1019, (byte)28);
         } else if(choice.equals("\u6392\u884c\u699c")) {
            WidgetContainer panel;
            (panel = ComponentFactory.getInstance().getOrCreate(340)).setLevel(1000);
            attachPanel(panel);
         } else if(choice.equals("\u81ea\u52a8\u8865\u836f")) {
            PacketList.sendShort(1010, (short)62);
            return true;
         } else if(choice.equals("\u81ea\u52a8\u6302\u673a")) {
            PacketList.sendShort(1010, (short)280);
            return true;
         }
      } else {
         ComponentFactory.getInstance().getOrCreate(300);
      }

      return false;
   }

   /**
    * The panel's parent is set to the existing panel 381, which may be null. When 381 exists it is
    * disabled, so the new panel replaces it on screen.
    */
   private static void attachPanel(WidgetContainer panel) {
      EquipPanel news = (EquipPanel)ComponentFactory.getInstance().getExisting(381);
      panel.setParent(news);
      if(news != null) {
         news.setEnabled(false);
      }

   }

   /**
    * Opens the top-level menu grid of 12 entries with this screen as the callback. labels[i] takes
    * frame icons[i], and the order is not sequential; the seventh label uses frame 8. Each label
    * must match a branch in handleMainMenu.
    */
   public final boolean hasMore() {
      int[] icons = new int[]{0, 1, 2, 3, 4, 5, 8, 9, 6, 7, 10, 11};
      String[] labels = new String[]{"\u89d2\u8272\u4fe1\u606f", "\u7269\u54c1\u80cc\u5305", "\u90ae\u7bb1", "\u5f53\u524d\u4efb\u52a1", "\u670d\u52a1", "\u804a\u5929", "\u5ba0\u7269\u5217\u8868", "\u4ed9\u6676\u5546\u5e97", "\u961f\u4f0d", "\u7cfb\u7edf\u8bbe\u7f6e", "\u5730\u56fe\u5bfb\u8def", "\u793e\u4ea4\u5173\u7cfb"};
      Sprite[] paints = new Sprite[icons.length];

      for(int i = 0; i < icons.length; ++i) {
         paints[i] = new Sprite(6204218, icons[i]);
      }

      ComponentFactory.getInstance().showTradeDialog(labels, paints, 5600000, this, new Sprite(6215815, 17));
      return true;
   }

   protected final boolean tryScroll() {
      // Opens the focused object's context menu; with nothing focused it does nothing, yet the
      // method still returns true.
      this.openContextMenu();
      return true;
   }

   /**
    * Sends combat command 6 with the target's id, layer and direction, then starts the connection
    * wait with arguments true and false. handleKeyAction uses it when a route ends at a stored
    * target.
    */
   public static void triggerAction(GameObject target) {
      PacketDispatcher.sendCombatCmd(6, target.getId(), (short)((DrawableObject)target).layer, (short)target.direction, (short)0);
      MainCanvas.startConnectWait(true, false);
   }

   /**
    * Picks the menu by the focused object's type. A Tower gets command 0 at once with no menu. A
    * Hero becomes GameState.map and gets the player list, so its choices are answered in
    * acceptInput. A Structure gets the fight entry, and a LabelObject its attribute text 9. Both
    * of those use list mode 1 and are answered through handleMainMenu. Any other type shows no
    * menu.
    */
   private void openContextMenu() {
      GameObject target;
      if((target = IsoMap.getInstance().getFocusObject()) == null) {
         return;
      }

      Vector entries = new Vector(2);
      int targetId = target.getId();
      // The selected id is stored before branching; handleMainMenu's fight branch and the
      // LabelObject match both read it later.
      IsoMap.getInstance().setSelectedId(targetId);
      if(target instanceof Tower) {
         PacketDispatcher.sendCombatCmd(0, target.getId(), (short)((DrawableObject)target).layer, (short)target.direction, (short)0);
         MainCanvas.startConnectWait(true, false);
         return;
      } else if(target instanceof Hero) {
         GameState.map = (Hero)target;
         // On maps with flag 524288 only two entries are offered, and the method returns before
         // the full list is built.
         if(IsoMap.getInstance().hasFlag(524288)) {
            entries.addElement("\u67e5\u770b");
            entries.addElement("\u6218\u6597");
            ComponentFactory.getInstance().showMessageListEx(entries, this, 1, false, true, null);
            return;
         }

         if(target.isExcludedFlag(8)) {
            entries.addElement("\u644a\u4f4d");
         }

         entries.addElement("\u67e5\u770b");
         entries.addElement("\u79c1\u804a");
         entries.addElement("\u4ea4\u6613");
         entries.addElement("\u8d60\u9001");
         if(!GameState.hasSummon(targetId)) {
            entries.addElement("\u52a0\u53cb");
         }

         // Level 30 splits the two mentor entries. A player at 30 or above facing a target below
         // 30 gets the first; the reverse gets the second. A 35 against a 20 gives the first, and
         // two players on the same side of 30 get neither.
         if(GameState.player.getLevel() >= 30 && GameState.map.getLevel() < 30) {
            entries.addElement("\u6536\u5f92");
         } else if(GameState.player.getLevel() < 30 && GameState.map.getLevel() >= 30) {
            entries.addElement("\u62dc\u5e08");
         }

         // Maps with flag 4096 allow only the duel entry, and only for a marked player. Maps with
         // flag 4194304 or 2097152 add no fight or team entries at all.
         if(IsoMap.getInstance().hasFlag(4096)) {
            if(Player.getInstance().isMarked()) {
               entries.addElement("\u6bd4\u6b66");
            }
         } else if(!IsoMap.getInstance().hasFlag(4194304) && !IsoMap.getInstance().hasFlag(2097152)) {
            if(!ResetHelper.hasEntry(targetId)) {
               entries.addElement("\u5207\u78cb");
               entries.addElement("PK");
            }

            // A highlighted player sees one of two entries only when the target is the first team
            // target id; canMove decides which.
            if(Player.getInstance().isHighlighted()) {
               if(ResetHelper.getFirstTargetId() == targetId) {
                  if(Player.getInstance().canMove()) {
                     entries.addElement("\u6682\u79bb");
                  } else {
                     entries.addElement("\u5f52\u961f");
                  }
               }
            } else if(Player.getInstance().isMarked()) {
               if(ResetHelper.hasEntry(targetId)) {
                  entries.addElement("\u4ea4\u961f");
               } else if(!ResetHelper.isFull()) {
                  entries.addElement("\u7ec4\u961f");
               }
            } else {
               entries.addElement("\u7ec4\u961f");
            }
         }

         if(target.isExcludedFlag(131072)) {
            entries.addElement("\u89c2\u6218");
         }

         ComponentFactory.getInstance().showMessageListEx(entries, this, 2, false, true, null);
         return;
      } else if(target instanceof Structure) {
         GameState.map = null; // its 战斗 is the monster's (2029), not the last player's (1095)
         // List mode 1 here, as for LabelObject, while the Hero list uses mode 2.
         entries.addElement("\u6218\u6597");
      } else if(target instanceof LabelObject) {
         GameObject npc = (LabelObject)target;
         entries.addElement(npc.getAttributeText((byte)9));
      }

      // No entries means no list is shown, for example for a type that matches none of the
      // branches.
      if(0 != entries.size()) {
         ComponentFactory.getInstance().showMessageListEx(entries, this, 1, true, true, null);
      }
   }

   /**
    * Same as refreshStatus without updating the map title.
    */
   public final void refreshAll() {
      this.refreshCoords();
      this.restartParticles();
   }

   private void refreshCoords() {
      // Writes the player's layer and direction as "[x, y]"; layer 12 and direction 7 give "[12,
      // 7]". GameState.player must be non-null.
      this.coordBuffer.setLength(0);
      this.coordBuffer.append("[");
      this.coordBuffer.append(((DrawableObject)GameState.player).layer);
      this.coordBuffer.append(", ");
      this.coordBuffer.append(GameState.player.direction);
      this.coordBuffer.append("]");
      this.coordLabel.setText(this.coordBuffer.toString());
   }

   /**
    * With effects off the bar grid is hidden. With effects on, cells are filled up to the smaller
    * of the grid's count and item list 0's size. An empty cell gets a new blank ListItem first,
    * and every filled cell gets its icon from the matching entry's toPoint.
    */
   public final void refreshItemGrid() {
      if(!SettingsStore.effectOn) {
         this.barGrid.setEnabled(false);
      } else {
         this.barGrid.setEnabled(true);
         ItemList mapper = ItemList.getInstance((byte)0);
         int count = this.barGrid.itemCount();

         for(int i = 0; i < count && i < mapper.items.size(); ++i) {
            ListItem item;
            if((item = (ListItem)this.barGrid.itemAt(i)) == null) {
               item = new ListItem("", 0);
               this.barGrid.setItem(item, i);
            }

            Sprite icon = ((ItemRef)mapper.items.elementAt(i)).toPoint();
            item.setIcon(icon, (byte)0);
         }

      }
   }

   /**
    * Resets the selector to lineCount lines, which undoes the extra line appendMessage allows.
    * onBeforeShow calls this between 3 and 8 s after the last message.
    */
   public final void refreshList() {
      this.selector.setMaxItems(lineCount);
      this.layoutSelector();
   }

   private void layoutSelector() {
      this.selector.updateLayout();
      // Keeps the selector's bottom 35 px above the screen bottom, the same strip height
      // paintLabels uses for the soft-key labels.
      int selectorY = MainCanvas.screenHeight - ((Widget)this.selector).height - 35;
      ((Widget)this.selector).posY = (short)selectorY;
   }

   public final void appendMessage(StringBuffer message) {
      // While lineCount is 1, a new message briefly allows two lines, so the previous line stays
      // visible until refreshList runs 3 s later.
      if(lineCount == 1) {
         this.selector.setMaxItems(lineCount + 1);
      }

      this.selector.appendLine(message.toString());
      // A new message restarts the ageing period, delaying both the refresh and the trim in
      // onBeforeShow.
      this.lastRefreshTime = System.currentTimeMillis();
      this.layoutSelector();
   }

   /**
    * Sends packet 1003 with 0, resets the login state, and then blocks the calling thread for 1 s
    * before logging out. An interrupt only cuts the wait short.
    */
   public static void exitGame() {
      PacketList.sendInt(1003, 0);
      NetManager.loginState = 0;

      try {
         Thread.sleep(1000L);
      } catch (InterruptedException ex) {
      }

      NetManager.logout("");
   }

   public final int getWaitTarget() {
      return this.waitTarget;
   }

   /**
    * Seconds are turned into milliseconds, so 5 gives a 5000 ms timer. An existing timer is
    * restarted rather than replaced.
    */
   public final void startWait(int seconds, int target) {
      if(this.waitTimer == null) {
         this.waitTimer = new Timeout();
      }

      this.waitTimer.restart(seconds * 1000);
      this.waitTarget = target;
   }

   public final void stopWait() {
      this.waitTimer = null;
      this.waitTarget = 0;
   }

   /**
    * The callback for every list menu, in a fixed order. A pending multi-pick list is resolved
    * first: each object whose name equals the choice is focused and its menu opened, and then the
    * picks are dropped. Next, if a player was set by openContextMenu, the player entries are
    * matched and their requests sent. Anything else goes to handleMainMenu. Because GameState.map
    * stays set after a player menu, a label that also exists in the main menus is answered here
    * first.
    */
   public final boolean acceptInput(String choice) {
      if(this.pendingPicks.size() > 1) {
         for(int i = 0; i < this.pendingPicks.size(); ++i) {
            GameObject creature;
            if((creature = (GameObject)this.pendingPicks.elementAt(i)).getName().equals(choice)) {
               IsoMap.getInstance().setFocusObject(creature);
               this.openContextMenu();
            }
         }

         this.pendingPicks.removeAllElements();
         return true;
      } else {
         boolean handled = true;
         if(GameState.map != null) {
            if(choice.equals("\u4ea4\u6613")) {
               PacketDispatcher.requestTrade(GameState.map.getId());
            } else if(choice.equals("\u52a0\u53cb")) {
               NetManager.getInstance();
               NetManager.addFriend(GameState.map.getId(), GameState.map.getName());
            } else if(choice.equals("\u67e5\u770b")) {
               PacketList.sendByteInt(1303, (byte)1, GameState.map.getId());
               PacketList.sendByteInt(1089, (byte)2, GameState.map.getId());
            } else if(choice.equals("\u79c1\u804a")) {
               ChatPage chat;
               (chat = (ChatPage)ComponentFactory.getInstance().getOrCreate(21)).openWith((byte)1, GameState.map.getName());
            } else if(choice.equals("PK")) {
               PacketList.sendByteTwoInts(1158, (byte)2, GameState.player.getId(), GameState.map.getId());
            } else if(choice.equals("\u5207\u78cb")) {
               PacketList.sendByteTwoInts(1157, (byte)2, GameState.player.getId(), GameState.map.getId());
            } else if(choice.equals("\u7ec4\u961f")) {
               ResetHelper.requestJoin(GameState.map.getId());
            } else if(choice.equals("\u6bd4\u6b66")) {
               PacketList.sendByteInt(1518, (byte)7, GameState.map.getId());
            } else if(choice.equals("\u89c2\u6218")) {
               PacketList.sendByteInt(1040, (byte)5, GameState.map.getId());
            } else if(choice.equals("\u6682\u79bb")) {
               PacketList.sendShort(1023, (short)18);
            } else if(choice.equals("\u5f52\u961f")) {
               PacketList.sendShort(1023, (short)17);
            } else if(choice.equals("\u4ea4\u961f")) {
               StringBuffer buffer;
               // Passing null makes appendString start a new buffer; the player's name is placed
               // between the two fixed parts of the confirmation text.
               GameUtils.appendString(buffer = GameUtils.appendString((StringBuffer)null, "\u60a8\u786e\u5b9a\u63d0\u5347    "), GameState.map.getName());
               GameUtils.appendString(buffer, "    \u4e3a\u65b0\u7684\u961f\u957f\u5417\uff1f");
               ComponentFactory.getInstance().createNode(buffer.toString(), 44, this);
            } else if(choice.equals("\u8d60\u9001")) {
               ComponentFactory.getInstance();
               // The chosen item comes back through acceptOption, which sends it with
               // GameState.map's id.
               ComponentFactory.showOptions(UnitRegistry.getInventory(), GameState.map.getName(), this);
            } else if(choice.equals("\u62dc\u5e08")) {
               PacketList.sendByteInt(1082, (byte)4, GameState.map.getId());
            } else if(choice.equals("\u6536\u5f92")) {
               PacketList.sendByteInt(1082, (byte)3, GameState.map.getId());
            } else if(choice.equals("\u6218\u6597")) {
               PacketList.sendByteInt(1095, (byte)3, GameState.map.getId());
            } else {
               handled = false;
            }
         } else {
            handled = false;
         }

         // Clearing focus after a handled player action means the next back or tap does not reopen
         // that player's menu.
         if(handled) {
            IsoMap.getInstance().setFocusObject((GameObject)null);
         }

         if(handled) {
            return true;
         } else {
            return this.handleMainMenu(choice);
         }
      }
   }

   /**
    * Receives one kind of answer from confirmation nodes, keyed by node id; commitValue receives
    * the other. For ids 2, 3, 35 and 99 the two methods send the same packet with a different
    * code, for example 11 versus 20 for id 2. Ids 14, 31 and 44 are acted on only here, and id 100
    * never here.
    */
   public final void onIndexChanged(int id) {
      switch(id) {
      case 2: {
         int targetId = Integer.parseInt(pendingArgs[0]);
         String name = pendingArgs[1];
         PacketList.sendItems3(1019, new ByteValue((byte)11), new IntValue(targetId), new StringValue(name));
         break;
      }
      case 3:
         PacketList.sendByteInt(1056, (byte)2, GameState.battleTurn);
         break;
      case 14:
         ResetHelper.requestSelfReset();
         break;
      case 25:
         PacketList.sendShortInt(1107, (short)30, GameState.cursorIndex);
         break;
      case 31:
         PacketList.sendByteTwoInts(1158, (byte)6, GameState.player.getId(), PacketDispatcher.battleChallengeId);
         break;
      case 35:
         PacketList.sendTwoBytes(1049, (byte)1, (byte)1);
         break;
      case 43:
         PacketList.sendByte(1030, (byte)3);
         break;
      case 44:
         PacketList.sendShortInt(1023, (short)20, GameState.map.getId());
         break;
      case 99:
         // Sends the stored dialog kind and values with flag 1; commitValue sends them with flag
         // 0.
         PacketList.sendItems6(1509, new ByteValue(this.dialogState.kind), new ByteValue((byte)1), new IntValue(this.dialogState.values[0]), new IntValue(this.dialogState.values[1]), new IntValue(this.dialogState.values[2]), new IntValue(this.dialogState.values[3]));
         break;
      default:
         break;
      }

   }

   public final void commitValue(int id) {
      switch(id) {
      case 2: {
         int targetId = Integer.parseInt(pendingArgs[0]);
         String name = pendingArgs[1];
         PacketList.sendItems3(1019, new ByteValue((byte)20), new IntValue(targetId), new StringValue(name));
         break;
      }
      case 3:
         PacketList.sendByteInt(1056, (byte)3, GameState.battleTurn);
         break;
      case 25:
         PacketList.sendShortInt(1107, (short)25, GameState.cursorIndex);
         break;
      case 35:
         PacketList.sendTwoBytes(1049, (byte)1, (byte)0);
         break;
      case 43:
         PacketList.sendByte(1030, (byte)4);
         break;
      case 99:
         PacketList.sendItems6(1509, new ByteValue(this.dialogState.kind), new ByteValue((byte)0), new IntValue(this.dialogState.values[0]), new IntValue(this.dialogState.values[1]), new IntValue(this.dialogState.values[2]), new IntValue(this.dialogState.values[3]));
         break;
      case 100:
         // For the input dialog, this path sends an empty string, while validateText sends the
         // typed text with flag 1.
         PacketList.sendItems7(1509, new ByteValue(this.dialogState.kind), new ByteValue((byte)0), new IntValue(this.dialogState.values[0]), new IntValue(this.dialogState.values[1]), new IntValue(this.dialogState.values[2]), new IntValue(this.dialogState.values[3]), new StringValue(""));
         break;
      default:
         break;
      }

   }

   /**
    * Id 1 is the message node opened from handleSubMenu. Non-empty text is sent as request 2011
    * with the player's name and confirmed to the user, and empty text is dropped. Id 100 sends the
    * typed text with the stored dialog values. The method returns true for every id.
    */
   public final boolean validateText(int id, String text) {
      if(id == 1) {
         if(text.length() > 0) {
            PacketDispatcher.sendLoginRequest((short)2011, new StringBuffer(text), "", GameState.player.getName());
            ComponentFactory.getInstance().createTextField("*2\u60a8\u7684\u5efa\u8bae\u5df2\u7ecf\u63d0\u4ea4\u5230GM,\u5982\u679c\u60a8\u7684\u5efa\u8bae\u88ab\u91c7\u7eb3\u60a8\u5c06\u4f1a\u5f97\u5230\u4e30\u539a\u7684\u5956\u52b1\u3002");
         }
      } else if(id == 100) {
         PacketList.sendItems7(1509, new ByteValue(this.dialogState.kind), new ByteValue((byte)1), new IntValue(this.dialogState.values[0]), new IntValue(this.dialogState.values[1]), new IntValue(this.dialogState.values[2]), new IntValue(this.dialogState.values[3]), new StringValue(text));
      }

      return true;
   }

   public final boolean acceptOption(ItemData equipment) {
      // Sends the chosen item's serial with GameState.map's id, which the gift entry in
      // acceptInput set up.
      PacketList.sendShortTwoInts(1009, (short)81, equipment.serial, GameState.map.getId());
      return false;
   }

   public final void scrollOnKey(int key) {
   }

   /**
    * Runs only when the screen size differs from the container. It sizes the container to the
    * screen, keeps the bar grid 2 px above the bottom, and centres it horizontally; a 240 px
    * screen with a 200 px grid gives x 20.
    */
   public final void center() {
      if(MainCanvas.screenHeight != this.height) {
         this.setHeight(MainCanvas.screenHeight);
         int gridY = MainCanvas.screenHeight - ((Widget)this.barGrid).height - 2;
         ((Widget)this.barGrid).posY = (short)gridY;
      }

      if(MainCanvas.screenWidth != this.width) {
         this.width = MainCanvas.screenWidth;
         int gridX = MainCanvas.screenWidth - ((Widget)this.barGrid).width >> 1;
         ((Widget)this.barGrid).posX = (short)gridX;
      }

   }

   static {
      // Runs before any instance exists, so origin is ready for the constructor's particle mover
      // and the blink clock starts at class load.
      instance = null;
      blinkBase = System.currentTimeMillis();
      lineCount = 1;
      initialMode = 4;
      origin = new Point(0, 0);
   }
}
