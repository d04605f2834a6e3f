/*
 * Runs the game's render-and-logic loop on its own thread and turns the platform's key and pointer
 * callbacks into at most one input action per frame. The callbacks only record state in fields:
 * held key, pointer position, release point and gesture origin. Each frame, run() reads those
 * fields, applies a repeat delay and dispatches to the widget layer. It then paints the map,
 * widgets, chat, busy overlay and scrolling notices into the off-screen buffer, flushes it,
 * services the network client and sleeps. setBusy blocks new input while an overlay shows, and
 * getInstance lazily creates and caches the view, whose constructor starts the loop.
 */
package unnamed;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

    public static short screenWidth;
    public static short screenHeight;
    /**
     * Key released and waiting for run() to dispatch it, 0 meaning none; keyReleased writes it and
     * run() reads then zeroes it under the object's lock.
     */
    private short pendingKey;
    /**
     * Key currently held down, 0 when none; both keyReleased and pointerReleased zero it.
     */
    public short heldKey;
    /**
     * Set when the widget layer handled the held key, so keyReleased does not also queue it as a
     * pending key.
     */
    private boolean keyConsumed;
    /**
     * Set when the widget layer handled a press, so the next pointerReleased records no release
     * point.
     */
    private boolean releaseBlocked;
    /**
     * Origin of the current touch gesture, -1 when there is none; it moves to the pointer each
     * time a drag gesture is handled.
     */
    private short touchStartX;
    private short touchStartY;
    /**
     * True once a drag gesture was handled during this touch, which suppresses the plain release
     * action at its end.
     */
    private boolean dragPending;
    /**
     * Restarted on each press; its elapsed time goes to the gesture handler, and it must report
     * expiry before a drag gesture is tried.
     */
    private Timeout touchTimer;
    /**
     * Current pointer position while the pointer is down, -1 when it is up.
     */
    private short pointerX;
    private short pointerY;
    /**
     * Last release point not yet handled, -1 when none; run() clears it after handling.
     */
    private short releaseX;
    private short releaseY;
    /**
     * Base added to the percent passed to drawEffect.
     */
    private int scrollOffset;
    private WidgetFactory gameState;
    private Graphics graphics;
    /**
     * While either flag is set, the busy overlay is drawn and new key and pointer input is
     * ignored.
     */
    private static boolean connecting;
    private static boolean showBusy;
    /**
     * Time of the last setBusy call; the overlay's 4-second and 60-second limits count from here.
     */
    private static long busyStartTime;
    /**
     * Offsets of the two notice lines: 0 puts the text at the right screen edge, and each offset
     * drops by 3 per frame.
     */
    private static short noticeOffsetA;
    private static short noticeOffsetB;
    /**
     * Scroll offset of the chat ticker, dropping by 1 per frame.
     */
    private short messageOffset;
    /**
     * Milliseconds per animation step; elapsed frame time is divided by it to get the number of
     * steps to advance.
     */
    private static short frameInterval = 100;
    private long totalFrameTime;
    private long lastFrameTime;
    private long frameCount;
    public boolean showDebug;
    private int frameAccumulator;
    public String uniqueId;
    /**
     * Frame budget in milliseconds, used to size the sleep at the end of each frame.
     */
    private static short targetFrameMs = 100;
    public static boolean unusedFlagA;
    public static boolean unusedFlagB;
    private static GameView instance;
    /**
     * Repeat delay: input passes on its first frame, is held back until this reports expiry after
     * a 400 ms restart, then passes every frame until input stops.
     */
    public static Timeout loadingIndicator = new Timeout();
    /**
     * Time of the last requested garbage collection, which happens at most every 10 seconds.
     */
    private long lastGcTime;
    /**
     * Icon drawn at x 4, to the left of the chat ticker.
     */
    private HudText hudText;

    // Reads the stored device id, or builds one from the current time and random digits and stores it
    private void loadUniqueId() {
        // Any exception is swallowed; uniqueId stays null if the failure comes before it is
        // assigned.
        try {
            String stored = PersistentCache.readString("KEY_UNIQUE_ID");
            // An empty stored value counts as missing, so a new id is built and written back.
            if (stored == null || stored.length() <= 0) {
                TimeZone tz = TimeZone.getDefault();
                Calendar cal = Calendar.getInstance(tz);
                StringBuffer buf = new StringBuffer();
                buf.append("PMSJ");
                // Appends the Calendar fields YEAR, MONTH (zero-based, hence +1), DAY_OF_MONTH,
                // HOUR (12-hour), MINUTE, SECOND and MILLISECOND without padding, so the id length
                // varies.
                buf.append(cal.get(1));
                buf.append(cal.get(2) + 1);
                buf.append(cal.get(5));
                buf.append(cal.get(10));
                buf.append(cal.get(12));
                buf.append(cal.get(13));
                buf.append(cal.get(14));
                Random rng = new Random();
                // Ten random digits make ids built in the same millisecond unlikely to match.
                for (int i = 0; i < 10; i++) {
                    buf.append(rng.nextInt(10));
                }
                uniqueId = buf.toString();
                PersistentCache.writeString("KEY_UNIQUE_ID", uniqueId);
            } else {
                uniqueId = stored;
            }
        } catch (Exception ignored) {
        }
    }

    public GameView() {
        // Passing false keeps the keyPressed and keyReleased callbacks active, and this class
        // relies on them for key input.
        super(false);
        this.loadUniqueId();
        // Full-screen mode is set before the size is read, so screenWidth and screenHeight cover
        // the whole display.
        this.setFullScreenMode(true);
        // This is the off-screen buffer that every paint here draws into and that flushGraphics
        // copies to the display.
        this.graphics = this.getGraphics();
        this.graphics.setFont(Config.smallFont);
        screenWidth = (short)this.getWidth();
        screenHeight = (short)this.getHeight();
        this.graphics.setClip(0, 0, screenWidth, screenHeight);
        this.gameState = WidgetFactory.getInstance();
        // The loop thread starts last, after the graphics and widget factory it uses are ready.
        Thread thread;
        (thread = new Thread(this)).start();
    }

    public static GameView getInstance() {
        // The first call builds the view, and its constructor starts the game loop.
        if (instance == null) {
            instance = new GameView();
        }

        return instance;
    }

    public final void run() {
        // Shared collections are created before any loading or painting code reads them.
        GameState.bagContainer = new SkillList();
        GameState.tradeContainer = new SkillList();
        GameState.primaryEntries = new Vector(2);
        GameState.secondaryEntries = new Vector(2);
        GameState.battleGroups = new Vector(2);
        GameState.blockList = new Vector(2);
        GameState.tempList = new Vector(2);
        GameState.ownedCompanions = new Vector(2);
        GameState.deployedCompanions = new Vector();
        GameState.sprites = new Vector();
        GameState.monsters = new Vector(1);
        GameState.npcList = new Vector();
        GameState.currentEffect = Pet.create(530000, false);
        GameUtils.counter = GameUtils.stringHeightOffset(Config.smallFont, "\u56fd");
        SettingsStore.loadChannelConfig();
        SettingsStore.loadSettings();
        // Layout is adapted only when the real display size differs from the configured one.
        if (screenWidth != Config.screenWidth || GameView.screenHeight != Config.screenHeight) {
            ScreenAdapter.adapt();
        }

        Widget.initShared();
        ImageSprite img;
        // The scrollbar width follows this image's width when it loads; otherwise it keeps its
        // previous value.
        if ((img = ImageLoader.getImage(140000)) != null) {
            Scrollbar.barWidth = (byte)img.image.getWidth();
        }

        Scrollbar.arrowSprite = new HudText(521515, 0);
        if (Scrollbar.arrowSprite != null) {
            Scrollbar.buttonSize = (byte)Scrollbar.arrowSprite.getWidth();
        }

        GameUtils.initBigSprite();

        // Redraws the splash until splashEnabled is cleared; a key or pointer release during the
        // splash sets splashFrame to 200 and is not treated as input.
        while (GameClient.splashEnabled) {
            GameClient.drawSplash(this.graphics);
            this.flushGraphics();
        }

        // Widget 310 is created before the splash ends and the client starts.
        this.gameState.getOrCreate(310);
        GameClient.endSplash(this.graphics);
        GameClient.getInstance().start();
        GameClient client = GameClient.getInstance();

        // One pass is one frame: throttle input, handle at most one action, update, paint, flush,
        // service the client, then sleep. An exception skips the rest of the frame after evicting
        // expired images and sprite sheets.
        while (true) {
            try {
                long now = System.currentTimeMillis();
                // Input is copied into locals so the throttle can blank it for this frame without
                // touching the recorded state.
                short key = this.heldKey;
                short px = this.pointerX;
                short py = this.pointerY;
                // Held key and pointer input is throttled by the shared input timer
                if (px == -1 && key == 0) {
                    loadingIndicator.startTime = 0L;
                } else if (!loadingIndicator.isStarted()) {
                    loadingIndicator.restart(400);
                } else if (!loadingIndicator.isExpired()) {
                    px = -1;
                    py = -1;
                    key = 0;
                }

                // While the pointer is still down, a drag is tried once it has moved more than 10
                // pixels on either axis and the touch timer has expired. When the drag is handled,
                // the origin and timer restart at the pointer, so the next step is measured from
                // there.
                if (-1 != this.touchStartX && -1 != this.pointerX
                        && (Math.abs(this.pointerX - this.touchStartX) > 10
                                || Math.abs(this.pointerY - this.touchStartY) > 10)
                        && this.touchTimer.isExpired()
                        && this.gameState.handleGesture(this.touchStartX, this.touchStartY,
                                this.pointerX, this.pointerY, this.touchTimer.elapsed())) {
                    this.touchStartX = this.pointerX;
                    this.touchStartY = this.pointerY;
                    this.touchTimer.startTime = System.currentTimeMillis();
                    this.dragPending = true;
                }

                short pending;
                // The pending key is taken and cleared under the same lock keyReleased uses, so a
                // key queued between the read and the reset is not lost.
                synchronized (this) {
                    pending = this.pendingKey;
                    this.pendingKey = 0;
                }
                // Only one action runs per frame, in this priority: released key, held key,
                // pointer release, pointer press.
                if (pending != 0) {
                    this.gameState.handlePendingKey(pending);
                } else if (key != 0) {
                    if (this.gameState.handleHeldKey(key)) {
                        this.keyConsumed = true;
                    }
                } else if (-1 != this.releaseX) {
                    // On release, a gesture from the origin to the release point is tried first.
                    // If none applies, a plain release is sent only when no drag was handled
                    // during this touch.
                    if (-1 == this.touchStartX
                            || !this.gameState.handleGesture(this.touchStartX, this.touchStartY,
                                    this.releaseX, this.releaseY, this.touchTimer.elapsed())) {
                        if (!this.dragPending) {
                            this.gameState.handleRelease(this.releaseX, this.releaseY);
                        } else {
                            this.dragPending = false;
                        }
                    }

                    // Release, origin and drag state are reset whichever path ran, ending the
                    // touch.
                    this.releaseX = -1;
                    this.touchStartX = -1;
                    this.dragPending = false;
                } else if (-1 != px && this.gameState.handlePress(px, py)) {
                    this.releaseBlocked = true;
                }

                this.gameState.updateAll();
                Graphics gfx = this.graphics;
                GameView view = this;
                long frameTime = System.currentTimeMillis();
                // On the first frame the delta is 0 rather than the whole clock value.
                if (view.lastFrameTime == 0L) {
                    view.lastFrameTime = frameTime;
                }

                int deltaMs = (int)(frameTime - view.lastFrameTime);
                view.totalFrameTime = view.totalFrameTime + deltaMs;
                view.lastFrameTime = frameTime;
                ++view.frameCount;
                // The average restarts every 50 frames; frameCount restarts at 1, never 0, so the
                // debug average never divides by zero.
                if (view.frameCount > 50L) {
                    view.frameCount = 1L;
                    view.totalFrameTime = 0L;
                }

                // Whole steps go to ImageLoader and the remainder carries over. With 100 ms steps,
                // deltas of 250 then 60 give 2 steps with 50 left, then 1 step with 10 left.
                view.frameAccumulator += deltaMs;
                ImageLoader.spriteCount = view.frameAccumulator / GameView.frameInterval;
                view.frameAccumulator = view.frameAccumulator % GameView.frameInterval;
                gfx.setColor(0);
                gfx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                int topId;
                // In focus mode 2 the map is always painted under the widgets. Otherwise the draw
                // list is rebuilt and the map painted only when findTopId returns -1.
                if (GameState.gameContext != null) {
                    if (IsoMap.isFocusMode((byte)2)) {
                        IsoMap.getInstance().paint(gfx);
                        topId = view.gameState.findTopIdWithin(20);
                    } else {
                        topId = view.gameState.findTopId();
                        if (-1 == topId) {
                            IsoMap.getInstance().rebuildDrawList();
                            IsoMap.getInstance().paint(gfx);
                        }
                    }
                } else {
                    topId = view.gameState.findTopId();
                }

                view.gameState.paint(gfx, topId, view.pointerX, view.pointerY);
                ChatManager.getInstance().paint(gfx);
                Graphics g = gfx;
                if (connecting || showBusy) {
                    // A 70 by 24 panel is centred horizontally and ends at the vertical centre,
                    // and the effect is drawn at the screen centre. On a 240 by 320 screen the
                    // panel spans x 85 to 155 and y 136 to 160.
                    ImageLoader.drawPanel(g, screenWidth / 2 - 70 / 2, screenHeight / 2 - 48 / 2, 70, 48 / 2);
                    GameState.currentEffect
                            .draw(screenWidth / 2, GameView.screenHeight / 2, g);
                    // showBusy lapses after 4 seconds. A connection still pending after 60 seconds
                    // resets the session with a fixed message and clears connecting.
                    if (System.currentTimeMillis() - busyStartTime >= 4000L) {
                        showBusy = false;
                    }

                    if (connecting && System.currentTimeMillis() - busyStartTime >= 60000L) {
                        GameClient.resetSession("\u8fde\u63a5\u8d85\u65f6,\u8bf7\u91cd\u65b0\u9009\u62e9\u7f51\u7edc");
                        connecting = false;
                    }
                }

                if (System.currentTimeMillis() - view.lastGcTime > 10000L) {
                    view.lastGcTime = System.currentTimeMillis();
                    System.gc();
                }

                // Notices scroll 3 pixels per frame, one at a quarter of the screen height and one
                // at the top. The offset returns to 0 when a notice leaves, so the next one starts
                // at the right edge.
                if (GameState.sprites.size() > 0) {
                    noticeOffsetA -= 3;
                    if (drawScrollingNotice(gfx, GameState.sprites, noticeOffsetA,
                            GameView.screenHeight / 4)) {
                        noticeOffsetA = 0;
                    }
                }

                if (GameState.monsters.size() > 0) {
                    noticeOffsetB -= 3;
                    if (drawScrollingNotice(gfx, GameState.monsters, noticeOffsetB,
                            0)) {
                        noticeOffsetB = 0;
                    }
                }

                // The ticker is drawn only when a top screen exists: above a MainScreen's scroll
                // list, otherwise a fixed distance above the bottom edge.
                if (GameState.npcList.size() > 0) {
                    ContainerPanel screen;
                    if ((screen = view.gameState.getTopScreen()) != null) {
                        int chatY;
                        if (screen instanceof MainScreen) {
                            MainScreen mainScreen;
                            chatY = ((Widget)(mainScreen = (MainScreen)screen).getScrollList()).y - Config.lineHeight - 5;
                        } else {
                            chatY = GameView.screenHeight - 23
                                    - Config.lineHeight - 3;
                        }

                        GameView chatInstance = getInstance();
                        Vector npcList = GameState.npcList;
                        short chatOffset = --view.messageOffset;
                        // clipRight, the icon width plus 5, keeps the text to the right of the
                        // icon.
                        int clipRight = (view.hudText.getWidth() + 4) + 1;
                        int blitY = chatY;
                        short offset = chatOffset;
                        Vector list = npcList;
                        Graphics gfx2 = gfx;
                        GameView inst = chatInstance;
                        int destroyChat;
                        if ((destroyChat = 0) == 0 && list.size() > 0) {
                            inst.hudText
                                    .paint(gfx2, 4, blitY + (Config.lineHeight
                                            - inst.hudText.getHeight())
                                            / 2);
                            TextLayout chatLayout;
                            int textPixelWidth = (chatLayout = (TextLayout)list.elementAt(0))
                                    .getMaxWidth();
                            int lineOffsetX = chatLayout.getTotalHeight();
                            // The first message is removed once its right edge (offset plus screen
                            // width plus text width) reaches clipRight, and the offset resets so
                            // the next message starts at the right edge.
                            if (offset + GameView.screenWidth + textPixelWidth <= clipRight) {
                                list.removeElementAt(0);
                                destroyChat = 1;
                            } else {
                                // The panel runs from the text's left edge, but not left of
                                // clipRight, to its right edge or the screen edge. The clip keeps
                                // the text between clipRight and 4 pixels from the right.
                                int clipStartX = offset + GameView.screenWidth < clipRight
                                        ? clipRight
                                        : GameView.screenWidth + offset;
                                int clipEndX = -offset > textPixelWidth
                                        ? GameView.screenWidth
                                                - (-offset - textPixelWidth)
                                        : GameView.screenWidth;
                                ImageLoader.drawPanel(gfx2, clipStartX,
                                        blitY, clipEndX - clipStartX, lineOffsetX);
                                ClipStack.pushClip(gfx2, clipRight, blitY,
                                        GameView.screenWidth - clipRight - 4, lineOffsetX);
                                chatLayout.paint(gfx2, offset + GameView.screenWidth, blitY, false);
                                ClipStack.popClip(gfx2);
                                destroyChat = 0;
                            }
                        }

                        if (destroyChat != 0) {
                            view.messageOffset = 0;
                        }
                    }
                }

                // Shows the average frame time over up to the last 50 frames.
                if (view.showDebug) {
                    GameUtils.drawShadowedString(gfx, new StringBuffer()
                            .append("Frame: ").append(view.totalFrameTime / view.frameCount).toString(),
                            5, 60, 0xFFFFFF);
                }

                this.flushGraphics();
                // Network work runs after the flush; onTick fires at most once per second, timed
                // by the shared lastTime.
                client.processPending();
                if (System.currentTimeMillis() - GameClient.lastTime > 1000L) {
                    client.onTick();
                    GameClient.lastTime = System.currentTimeMillis();
                }

                ImageLoader.evictExpired();
                SpriteSheet.evictExpired();
                long elapsed = System.currentTimeMillis() - now;
                long remaining;
                // Sleeps half of what is left of the 100 ms budget, so a 40 ms frame sleeps 30 ms
                // and an over-budget frame does not sleep.
                if ((remaining = (long)GameView.targetFrameMs - elapsed) > 0L) {
                    Thread.currentThread();
                    Thread.sleep(remaining / 2L);
                }

                // Once the client's heartbeat timer reports expiry, the session is reset with a
                // fixed message.
                if (client.heartbeat.isExpired()) {
                    GameClient.resetSession("\u4e0e\u670d\u52a1\u5668\u65ad\u5f00\u8fde\u63a5\u3002");
                }
            } catch (Exception ignored) {
                ImageLoader.evictExpired();
                SpriteSheet.evictExpired();
            }
        }
    }

    /**
     * Both overlay time limits count from this call, so calling again restarts them.
     */
    public static void setBusy(final boolean isBusy, final boolean isConnecting) {
        busyStartTime = System.currentTimeMillis();
        showBusy = isBusy;
        connecting = isConnecting;
    }

    // Draws the first notice scrolled by offset; returns true once it has left the screen and was removed
    private static boolean drawScrollingNotice(final Graphics graphics, final Vector items, final int offset, final int y) {
        if (items.size() > 0) {
            TextLayout layout;
            int textWidth = (layout = (TextLayout)items.elementAt(0)).getMaxWidth();
            // Text is drawn at offset plus screen width and stays while its right edge is past x
            // 0. With a 240 screen and 100-wide text, offset -60 gives a panel from 180 to 240,
            // -300 gives 0 to 40, and -340 removes the notice.
            if (offset + GameView.screenWidth + textWidth > 0) {
                final int startX = offset + GameView.screenWidth < 0 ? 0 : offset + GameView.screenWidth;
                // width is the panel's right end: the text's right edge, clamped to the screen
                // width; startX is subtracted from it to get the drawn width.
                final int width = (-offset > textWidth) ? (GameView.screenWidth - (-offset - textWidth)) : GameView.screenWidth;
                ImageLoader.drawPanel(graphics, startX, y, width - startX,
                        layout.getTotalHeight());
                layout.paint(graphics, offset + GameView.screenWidth, y, false);
                return false;
            }

            items.removeElementAt(0);
            return true;
        }
        return false;
    }

    /**
     * Draws on the loading screen with widget id 61, if present, and flushes at once; the value
     * drawn is scrollOffset plus percent, so 50 and 20 give 70.
     */
    public final void drawEffect(int percent) {
        MapLoadingScreen screen;
        if ((screen = (MapLoadingScreen)WidgetFactory
                .getInstance().findById(61)) != null) {
            screen.drawProgress(this.graphics,
                    this.scrollOffset + percent,
                    -1,
                    -1);
            this.flushGraphics();
        }
    }

    public final void setScrollOffset(final int offset) {
        this.scrollOffset = offset;
    }

    /**
     * Clears keys only; pointer and release state stay as they are.
     */
    public final void clearInput() {
        this.heldKey = 0;
        this.pendingKey = 0;
    }

    /**
     * Ignored while busy or connecting. A new press drops any queued release key, so only the
     * latest key is dispatched.
     */
    public final void keyPressed(final int keyCode) {
        if (!connecting && !showBusy) {
            this.heldKey = (short)keyCode;
            this.keyConsumed = false;
            this.pendingKey = 0;
        }
    }

    /**
     * Forgets the pointer and keys but keeps a recorded release point and gesture origin.
     */
    public static void resetTouch() {
        GameView inst = getInstance();
        inst.pointerX = -1;
        inst.pointerY = -1;
        inst.clearInput();
    }

    /**
     * Only moves the pointer; run() detects drags by comparing it with the origin.
     */
    protected final void pointerDragged(final int x, final int y) {
        if (!connecting && !showBusy) {
            this.pointerX = (short)x;
            this.pointerY = (short)y;
        }
    }

    /**
     * Restarts the touch timer and makes the press point the gesture origin.
     */
    protected final void pointerPressed(final int x, final int y) {
        if (!connecting && !showBusy) {
            this.touchTimer.startTime = System.currentTimeMillis();
            this.pointerX = (short)x;
            this.pointerY = (short)y;
            this.touchStartX = this.pointerX;
            this.touchStartY = this.pointerY;
        }
    }

    /**
     * The key is queued only if it matches the held key and was not already handled as held. Held
     * state clears either way, even while busy.
     */
    protected final void keyReleased(final int keyCode) {
        if (GameClient.splashEnabled) {
            GameClient.splashFrame = 200;
        } else {
            if (!connecting && !showBusy && !this.keyConsumed) {
                if (this.heldKey == keyCode) {
                    synchronized (this) {
                        this.pendingKey = (short)keyCode;
                    }
                }
            }

            this.keyConsumed = false;
            this.heldKey = 0;
        }
    }

    /**
     * The release point is kept unless input is blocked or the press was already handled; the
     * pointer is marked up regardless.
     */
    protected final void pointerReleased(final int x, final int y) {
        if (GameClient.splashEnabled) {
            GameClient.splashFrame = 200;
        } else {
            if (!connecting && !showBusy && !this.releaseBlocked) {
                this.releaseX = (short)x;
                this.releaseY = (short)y;
            }

            this.releaseBlocked = false;
            this.heldKey = 0;
            this.pointerX = -1;
            this.pointerY = -1;
            // A tap within 10 pixels of the origin, or an ignored release, drops the origin, so
            // run() sends a plain release instead of trying a gesture.
            if (this.releaseX == -1 || Math.abs(x - this.touchStartX) <= 10 && Math.abs(y - this.touchStartY) <= 10) {
                this.touchStartX = -1;
                this.touchStartY = -1;
            }
        }
    }

    {
        // Runs before the constructor body: -1 marks no pointer, release or origin, and frameCount
        // starts at 1 for the frame-time average.
        this.touchTimer = new Timeout(500);
        this.pointerX = -1;
        this.pointerY = -1;
        this.releaseX = -1;
        this.releaseY = -1;
        this.touchStartX = -1;
        this.touchStartY = -1;
        this.frameCount = 1L;
        this.hudText = new HudText(6100003);
    }
}
