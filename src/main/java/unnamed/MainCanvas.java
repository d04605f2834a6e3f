/*
 * Runs one game-loop thread that turns input recorded by the platform callbacks into scene-manager
 * calls, paints the frame, services the network manager and paces itself. The key and pointer
 * callbacks only write the shared fields heldKey, pendingKey, dragX/dragY, releaseX/releaseY and
 * touchStartX/touchStartY. The loop reads those fields, then clears or resets them. Before the
 * loop, run fills the shared GameState containers, shows the splash until it ends, and then picks
 * a transport from the stored setting or starts probing one. While a connect wait is active,
 * presses and drags are dropped and a waiting sprite is drawn over the scene.
 */
package unnamed;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import work.main.MyMidlet;

public final class MainCanvas extends GameCanvas implements Runnable {

	public static short screenWidth;

	public static short screenHeight;

	/**
	 * Key whose release was not consumed. It is written under the instance lock in keyReleased,
	 * and the loop reads and zeroes it under the same lock before dispatching it as a command.
	 */
	private short pendingKey;

	/**
	 * Key currently down, or 0 when none. After the 400 ms gesture delay it is dispatched on every
	 * frame.
	 */
	public short heldKey;

	/**
	 * Set when the scene manager accepts the held key, so that its release does not also become a
	 * pending command.
	 */
	private boolean keyConsumed;

	/**
	 * Set when a drag dispatch is accepted, so that the following release is not recorded as a
	 * tap.
	 */
	private boolean pointerConsumed;

	/**
	 * Anchor of the current touch gesture, -1 when there is none. It moves to the current drag
	 * point after each accepted swipe step.
	 */
	private short touchStartX = -1, touchStartY = -1;

	/**
	 * True after a swipe step was accepted, so the release that ends the gesture is not also
	 * treated as a tap.
	 */
	private boolean swipeActive;

	/**
	 * Restarted on press and after each accepted swipe step. Its elapsed time is passed to
	 * dispatchPointer.
	 */
	private Timeout holdTimer = new Timeout(500);

	private short dragX = -1, dragY = -1, releaseX = -1, releaseY = -1;

	/**
	 * Added to the progress value passed to drawProgress in renderOverlay.
	 */
	private int drawOffset;

	/**
	 * Set by renderOverlay so the loop does not paint over that frame until clearOverlay resets
	 * it.
	 */
	public boolean skipRender;

	public static boolean isCompact = true;// 屏幕高度超过360时为false

	private ComponentFactory sceneManager;

	private Graphics screenGraphics;

	/**
	 * Both flags are set by startConnectWait. While either is true, the overlay is drawn and
	 * presses and drags are ignored. connectWaiting clears after 4 s, and connectTimeoutActive
	 * logs out after 30 s.
	 */
	private static boolean connectTimeoutActive;

	private static boolean connectWaiting;

	public static boolean drawOverlay = true;

	private static long updateTime;

	/**
	 * Scroll offsets of the two top banners. Each drops by 3 on every rendered frame and returns
	 * to 0 once its head message is removed.
	 */
	private static short bannerX1, bannerX2;

	private short slideOffset;

	/**
	 * Milliseconds per animation step, used to turn accumulated frame time into
	 * ImageLoader.spriteCount.
	 */
	private static short frameMillis = 100;

	private long totalFrameTime;

	private long lastFrameTime;

	private long frameCount = 1L;

	public boolean showFps;

	private int frameAccumulator;

	public String uniqueId;

	private static short targetFrameMillis = 100;

	public static boolean debugMode = false;

	public static boolean isReady = false;

	private static MainCanvas instance;

	public static Timeout gestureTimer = new Timeout();

	private static byte connectRetries = 0;

	private long lastGcTime;

	/**
	 * A stored ID is reused. Otherwise an ID is built from the prefix, the unpadded calendar
	 * fields year, month+1, day, 12-hour hour, minute, second and millisecond, and ten random
	 * digits, and is then stored. An exception before assignment leaves uniqueId null.
	 */
	private void initUniqueId() {
		try {
			String id = PersistentCache.readString("KEY_UNIQUE_ID");
			if (id != null && id.length() > 0) {
				uniqueId = id;
			} else {
				Calendar now = Calendar.getInstance(TimeZone.getDefault());
				StringBuffer buf = new StringBuffer();
				buf.append("PMSJ");
				buf.append(now.get(1));
				buf.append(now.get(2) + 1);
				buf.append(now.get(5));
				buf.append(now.get(10));
				buf.append(now.get(12));
				buf.append(now.get(13));
				buf.append(now.get(14));
				Random rand = new Random();
				for (int i = 0; i < 10; i++) {
					buf.append(rand.nextInt(10));
				}
				uniqueId = buf.toString();
				PersistentCache.writeString("KEY_UNIQUE_ID", uniqueId);
			}
		} catch (Exception ex) {
		}
	}

	private Sprite messageBox = new Sprite(6100003);

	public MainCanvas() {
		// false keeps key events flowing to keyPressed and keyReleased.
		super(false);
		initUniqueId();
		super.setFullScreenMode(true);//全屏显示，隐藏状态栏
		screenGraphics = getGraphics();
		screenGraphics.setFont(Config.smallFont);
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		if (screenHeight > 360) {
			isCompact = false;
		}
		// The loop thread starts last, after graphics and screen size are set.
		sceneManager = ComponentFactory.getInstance();
		(new Thread(this)).start();
	}

	public static MainCanvas getInstance() {
		if (null == instance) {
			instance = new MainCanvas();
		}
		return instance;
	}

	public final void run() {
		GameState.tradeState = new SkillList();
		GameState.teamState = new SkillList();
		GameState.itemList = new Vector<>(2);
		GameState.skillList = new Vector<>(2);
		GameState.summonList = new Vector<>(2);
		GameState.chatChannelList = new Vector<>(2);
		GameState.messageQueue = new Vector<>(2);
		GameState.petList = new Vector<>(2);
		GameState.restingPets = new Vector<>();
		GameState.equipmentList = new Vector<>();
		GameState.monsterList = new Vector<>(1);
		GameState.buffList = new Vector<>();
		GameState.screenState = Pet.create(530000, false);
		GameUtils.mode = GameUtils.measureInkHeight(Config.smallFont, "国");
		SettingsStore.loadChannelConfig();
		SettingsStore.loadSettings();
		Widget.initTheme();
		ImageSprite itemobj = ImageLoader.getImage(0x222e0);
		if (null != itemobj) {
			ScrollBar.barWidth = (byte) itemobj.image.getWidth();
		}
		ScrollBar.barStyle = new Sprite(523636, 0);
		if (null != ScrollBar.barStyle) {
			ScrollBar.arrowSize = (byte) ScrollBar.barStyle.getWidth();
		}
		GameUtils.initFrameSprite();

		while (NetManager.showSplash) {
			NetManager.drawSplash(screenGraphics);
			flushGraphics();
		}
		MyMidlet.initSession();

		NetManager.endSplash(screenGraphics);
		try {
			String connectType = PersistentCache.readString("KEY_CONNECT_TYPE");
			// A stored connect type sets TRANSPORT_SETTLED and picks legacyMode from "1", which skips the
			// automatic probing done in the main loop.
			if (connectType != null && connectType.length() != 0) {
				NetManager.setFlag((NetManager.TRANSPORT_SETTLED));
				NetManager.legacyMode = connectType.equals("1");
				NetManager.getInstance().initConnections();
			} else {
				NetManager.getInstance().disconnect();
				NetManager.getInstance().initConnections();
				if (!NetManager.hasFlag(NetManager.TRANSPORT_SETTLED)) {
					NetManager.getInstance().connect();
					if ((HomeScreen) ComponentFactory.getInstance().getExisting(0x136)
							!= null) {
						((HomeScreen) ComponentFactory.getInstance().getExisting(0x136)).refresh();
					}
				}
			}
		} catch (Exception e) {
		}
		NetManager netManager = NetManager.getInstance();
		do {
			try {
				long frameStartTime = System.currentTimeMillis();
				short keyTemp = heldKey;
				short xTemp = dragX;
				short yTemp = dragY;

				// 按住期间先等待400ms，计时未到期前不处理持续输入
				if (xTemp != -1 || keyTemp != 0) {
					if (!gestureTimer.isStarted()) {
						gestureTimer.restart(400);
					} else if (!gestureTimer.isExpired()) {
						xTemp = yTemp = -1;
						keyTemp = 0;
					}
				} else {
					gestureTimer.startTime = 0;
				}
				// A swipe step fires when the drag point is more than 10 px from the anchor on
				// either axis and holdTimer has expired. On acceptance the anchor moves to the
				// drag point, so each step measures only new movement.
				if (-1 != touchStartX && -1 != dragX && (10 < Math.abs(dragX - touchStartX) || 10 < Math.abs(dragY - touchStartY)) && holdTimer.isExpired()) {
					int count = holdTimer.elapsed();
					if (sceneManager.dispatchPointer(touchStartX, touchStartY, dragX, dragY, count)) {
						touchStartX = dragX;
						touchStartY = dragY;
						holdTimer.startTime = System.currentTimeMillis();
						swipeActive = true;
					}
				}
				short pending;
				// Reading and zeroing under the lock keeps a release that arrives in keyReleased
				// at the same moment from being lost.
				synchronized (this) {
					pending = pendingKey;
					pendingKey = 0;
				}
				// At most one input is dispatched per frame, in priority order: a pending command,
				// then the held key, then a release, then a drag.
				if (pending != 0) {
					sceneManager.dispatchCommand(pending);
				} else if (0 != keyTemp) {
					if (sceneManager.dispatchKeyCode(keyTemp)) {
						keyConsumed = true;
					}
				} else if (-1 != releaseX) {
					// A release is first offered as a gesture from the anchor. If that is refused
					// and no swipe step ran, it becomes a tap at the release point.
					boolean valid = false;
					if (-1 != touchStartX) {
						int count = holdTimer.elapsed();
						valid = sceneManager.dispatchPointer(touchStartX, touchStartY, releaseX, releaseY, count);
					}
					if (!valid) {
						if (!swipeActive) {
							sceneManager.handlePointer(releaseX, releaseY);
						} else {
							swipeActive = false;
						}
					}
					releaseX = -1;
					touchStartX = -1;
					swipeActive = false;
				} else if (-1 != xTemp && sceneManager.dispatchKey(xTemp, yTemp)) {
					pointerConsumed = true;
				}

				sceneManager.updateAll();

				if (!skipRender) {
					Graphics gfx = screenGraphics;
					int sceneId;

					long currentTime = System.currentTimeMillis();
					if (lastFrameTime == 0L) {
						lastFrameTime = currentTime;
					}
					// The first rendered frame gives dt 0. For example, with frameMillis 100 and
					// an accumulated 250 ms, spriteCount is 2 and 50 ms carries over to the next
					// frame.
					int dt = (int) (currentTime - lastFrameTime);
					totalFrameTime += dt;
					lastFrameTime = currentTime;
					// The frame-time average covers at most 50 frames and then restarts.
					if (++frameCount > 50L) {
						frameCount = 1L;
						totalFrameTime = 0L;
					}
					frameAccumulator += dt;
					ImageLoader.spriteCount = frameAccumulator / frameMillis;
					frameAccumulator %= frameMillis;

					gfx.setColor(0);
					gfx.fillRect(0, 0, screenWidth, screenHeight);
					// In focus mode 2 the map is painted and scenes are drawn from the kind-20
					// scene. Otherwise the map is drawn only when no scene is visible (-1).
					if (GameState.player != null) {
						if (IsoMap.isFocusMode((byte) 2)) {
							IsoMap.getInstance().paint(gfx);
							sceneId = sceneManager.findKindIndex(20);
						} else {
							sceneId = sceneManager.findTopVisible();
							if (-1 == sceneId) {
								IsoMap.getInstance().rebuildDrawList();
								IsoMap.getInstance().paint(gfx);
							}
						}
					} else {
						sceneId = sceneManager.findTopVisible();
					}
					sceneManager.paintFrom(gfx, sceneId, dragX, dragY);
					ChatManager.getInstance().paint(gfx);

					if (drawOverlay && (connectTimeoutActive || connectWaiting)) {
						GameState
								.screenState.draw(screenWidth / 2, screenHeight / 2, gfx);
						if (System.currentTimeMillis() - updateTime
								>= 4000) {
							connectWaiting = false;
						}
						if (connectTimeoutActive && System
								.currentTimeMillis() - updateTime
								>= 30000) {
							NetManager.logout("连接超时,请重新选择网络");
							connectTimeoutActive = false;
						}
					}

					long currentTime2 = System.currentTimeMillis();
					// Garbage collection is requested at most once every 10 s.
					if (currentTime2 - lastGcTime > 10000L) {
						lastGcTime = System.currentTimeMillis();
						System.gc();
					}
					if (GameState.equipmentList.size() > 0) {
						bannerX1 -= 3;

						if (drawQueueHead(gfx, GameState.equipmentList, bannerX1, screenHeight / 4)) {
							bannerX1 = 0;
						}
					}

					if (GameState.monsterList.size() > 0) {
						bannerX2 -= 3;

						if (drawQueueHead(gfx, GameState.monsterList, bannerX2, 0)) {
							bannerX2 = 0;
						}
					}

					Vector buffList;
					if ((buffList = GameState.buffList).size() > 0) {
						WidgetContainer screenobj = sceneManager.peekTop();
						if (null != screenobj) {
							int pitch;
							if (screenobj instanceof MainScreen) {
								Widget controln = (Widget) ((MainScreen) screenobj).getSelector();

								// The scroll row sits one line above the main screen's selector
								// widget, or near the bottom edge on other screens.
								pitch = controln.posY - Config.lineHeight - 5;
							} else {
								pitch = screenHeight - 35 - Config.lineHeight - 3;
							}
							int gutter = 4;
							MainCanvas messageBoxHolder = getInstance();
							int offset = --slideOffset;

							// 滚动文字的左边界位于图标右侧
							int left = messageBox.getWidth() + gutter + 1;
							Vector queue = buffList;

							boolean headRemoved = false;

							if (queue.size() > 0) {
								messageBoxHolder.messageBox.paint(gfx, gutter,
										pitch + (Config.lineHeight - messageBoxHolder.messageBox.getHeight()) / 2);
								TextFormat tt = (TextFormat) queue.elementAt(0);
								int w = tt.getTextWidth();
								int h = tt.getHeight();
								// The head message is dropped once its right end passes the left
								// boundary. For example, with screenWidth 240, text width 100 and
								// left 20, removal happens at offset -320.
								if (offset + screenWidth + w <= left) {
									queue.removeElementAt(0);
									headRemoved = true;
								} else {
									// The backing panel spans only the visible part of the text.
									// ex becomes the text's right end, screenWidth + offset + w,
									// once that end is on screen.
									int sx = offset + screenWidth < left
											? left : offset + screenWidth;
									int ex = -offset > w
											? screenWidth - (-offset - w)
											: (int) screenWidth;
									ImageLoader.drawPanel(gfx, sx, pitch, ex - sx, h);
									ClipStack.pushClip(gfx, left, pitch, (screenWidth - left) - gutter, h);
									tt.paint(gfx, offset + screenWidth, pitch, false);
									ClipStack.popClip(gfx);
								}
							}

							// The next message starts again from the right edge.
							if (headRemoved) {
								slideOffset = 0;
							}
						}
					}

					if (showFps) {
						// 16777215 is 0xFFFFFF, so the average frame time is drawn in white.
						GameUtils.drawShadowedString(gfx, "Frame: " + (totalFrameTime / frameCount), 5, 60, 16777215);
					}

					flushGraphics();
				}

				// Pending network work runs on every pass, and onIdle runs at most once per
				// second.
				netManager.processPending();
				if (System.currentTimeMillis() - netManager.lastTime > 1000L) {
					netManager.onIdle();
					netManager.lastTime = System.currentTimeMillis();
				}

				ImageLoader.evictExpired();
				SpriteSheet.evictExpired();

				long frameElapsed = System.currentTimeMillis()
						- frameStartTime;
				// The loop sleeps only half the remaining budget. For example, 30 ms of work
				// against a 100 ms target sleeps 35 ms.
				long sleepMs = targetFrameMillis - frameElapsed;
				if (sleepMs > 0L) {
					Thread.currentThread();
					Thread.sleep(sleepMs >> 1);
				}
				if (netManager.idleTimer.isExpired()) {
					NetManager.logout("与服务器断开连接。");
				}

				// This check runs only while TRANSPORT_SETTLED is unset; handleConnectFailure sets it. No
				// progress for 30 s since the connection timestamp counts as a failure.
				if (!NetManager.hasFlag(NetManager.TRANSPORT_SETTLED)) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - AbstractConnection.timestamp >= 30000L) {
						NetManager.getInstance().disconnect();
						handleConnectFailure();
					} else {
						// `|` evaluates both flag checks. A SOCKET_OPEN_FAILED or RETRY_OVER_SOCKET result retries once
						// 500 ms have passed, switching legacyMode each time. A third attempt is
						// not made; the connection fails instead.
						if (NetManager.hasFlag(NetManager.SOCKET_OPEN_FAILED)
								| NetManager.hasFlag(NetManager.RETRY_OVER_SOCKET)) {
							NetManager.getInstance().disconnect();
							if (System.currentTimeMillis()
									- AbstractConnection.timestamp > 500L) {
								// With connectRetries at 0 or 1 another probe is made, and at 2
								// the connection fails.
								if (connectRetries > 1) {
									handleConnectFailure();
								} else {
									// If both flags are set, RETRY_OVER_SOCKET wins and legacyMode
									// becomes true.
									if (NetManager.hasFlag(NetManager.RETRY_OVER_SOCKET)) {
										NetManager.legacyMode = true;
										NetManager.clearFlag(NetManager.RETRY_OVER_SOCKET);
									} else if (NetManager.hasFlag(NetManager.SOCKET_OPEN_FAILED)) {
										NetManager.legacyMode = false;
										NetManager.clearFlag(NetManager.SOCKET_OPEN_FAILED);
									}
									connectRetries++;
									if ((HomeScreen) ComponentFactory.getInstance()
											.getExisting(0x136) != null) {
										((HomeScreen) ComponentFactory.getInstance().getExisting(0x136)).refresh();
									}
									NetManager.getInstance().initConnections();
									NetManager.getInstance().connect();
								}
							}
						}
					}
				}

			} catch (Exception e) {
				// A failing frame only evicts caches, and the loop continues with the next frame.
				ImageLoader.evictExpired();
				SpriteSheet.evictExpired();
			}
		} while (true);
	}

	/**
	 * Ends probing. It reports the failure, marks the transport settled with legacyMode true and
	 * rebuilds connections. It also clears both wait flags through startConnectWait(false, false),
	 * so input is accepted again.
	 */
	public static void handleConnectFailure() {
		connectRetries = 0;
		ChatManager.getInstance().reset();
		ChatHistoryPanel.log("网络连接失败:" + AbstractConnection.timestamp);
		ComponentFactory.getInstance().createTextFieldWithLimit("网络连接失败！", 5000);
		NetManager.clearFlag(NetManager.SOCKET_OPEN_FAILED);
		NetManager.clearFlag(NetManager.RETRY_OVER_SOCKET);
		NetManager.setFlag(NetManager.TRANSPORT_SETTLED);
		NetManager.legacyMode = true;
		NetManager.getInstance().initConnections();
		startConnectWait(false, false);
		drawOverlay = true;
	}

	/**
	 * Restarts the 4 s waiting and 30 s timeout clocks that the loop checks against updateTime.
	 */
	public static void startConnectWait(boolean show, boolean force) {
		updateTime = System.currentTimeMillis();
		System.out.println("更新时间:" + updateTime);
		connectWaiting = show;
		connectTimeoutActive = force;
	}

	/**
	 * Draws the head of a banner queue at xpos to the right of the screen edge. It returns true
	 * only when the head has fully scrolled off the left and was removed, so the caller can reset
	 * its offset.
	 */
	private static boolean drawQueueHead(Graphics gfx, Vector list, int xpos, int ypos) {

		if (list.size() > 0) {
			TextFormat item = (TextFormat) list.elementAt(0);
			if (xpos + screenWidth + item.getTextWidth() > 0) {
				int sx = xpos + screenWidth < 0
						? 0 : xpos + screenWidth;
				int ex = -xpos > item.getTextWidth()
						? screenWidth - (-xpos - item.getTextWidth())
						: (int) screenWidth;
				ImageLoader.drawPanel(gfx, sx, ypos, ex - sx, item.getHeight());
				item.paint(gfx, xpos + screenWidth, ypos, false);
				return false;
			}
			list.removeElementAt(0);
			return true;
		}
		return false;
	}

	/**
	 * Paints a progress frame on the loading screen directly and flushes it. It then sets
	 * skipRender so the loop does not paint over it.
	 */
	public final void renderOverlay(int paramInt) {
		MapLoadingScreen paramE = (MapLoadingScreen) ComponentFactory.getInstance()
				.getExisting(0x3d);
		if (paramE != null) {
			paramE.drawProgress(screenGraphics, (this.drawOffset + paramInt), -1, -1);
			this.skipRender = true;
			flushGraphics();

		}
	}

	/**
	 * Lets the main loop draw again after renderOverlay painted a frame of its own.
	 */
	public static void clearOverlay() {
		getInstance().skipRender = false;
	}

	public final void setDrawOffset(int paramInt) {
		this.drawOffset = paramInt;
	}

	public final void clearKeys() {
		heldKey = 0;
		pendingKey = 0;
	}

	/**
	 * Ignored during a connect wait. Clearing keyConsumed lets the new key's release become a
	 * command, and any command not yet dispatched is dropped.
	 */
	public final void keyPressed(int key) {

		if (connectTimeoutActive || connectWaiting) {
			return;
		}
		heldKey = (short) key;
		keyConsumed = false;
		pendingKey = 0;
	}

	public static void resetDragState() {
		getInstance().dragX = -1;
		getInstance().dragY = -1;
		getInstance().clearKeys();
	}

	protected final void pointerDragged(int x, int y) {

		if (connectTimeoutActive || connectWaiting) {
			return;
		}
		dragX = (short) x;
		dragY = (short) y;
	}

	/**
	 * Starts a gesture by setting the anchor and restarting holdTimer.
	 */
	protected final void pointerPressed(int x, int y) {

		if (connectTimeoutActive || connectWaiting) {
			return;
		}
		holdTimer.startTime = System.currentTimeMillis();
		dragX = (short) x;
		dragY = (short) y;
		touchStartX = dragX;
		touchStartY = dragY;
	}

	/**
	 * During the splash, any release sets splashFrame to 200. Otherwise the release becomes a
	 * command only if the key was not consumed and is still the held key. For example, pressing A,
	 * then pressing B, then releasing A yields no command.
	 */
	protected final void keyReleased(int key) {

		if (NetManager.showSplash) {
			NetManager.splashFrame = 200;
		} else {
			if (!(connectTimeoutActive || connectWaiting)) {
				if (!keyConsumed && (heldKey == key)) {
					synchronized (this) {
						pendingKey = (short) key;
					}
				}
			}
			keyConsumed = false;
			heldKey = 0;
		}
	}

	/**
	 * The release is recorded unless a drag dispatch consumed it. The anchor is kept only when a
	 * release was recorded more than 10 px away on an axis, so the loop can offer it as a gesture.
	 * A smaller move clears the anchor, and the loop treats it as a tap.
	 */
	protected final void pointerReleased(int x, int y) {
		if (NetManager.showSplash) {
			NetManager.splashFrame = 200;
		} else {
			if (!(connectTimeoutActive || connectWaiting)) {
				if (!pointerConsumed) {
					releaseX = (short) x;
					releaseY = (short) y;
				}
			}
			pointerConsumed = false;
			dragY = dragX = -1;
			heldKey = 0;
			if (-1 == releaseX
					|| (10 >= Math.abs(x - touchStartX)
							&& 10 >= Math.abs(y
									- touchStartY))) {
				touchStartY = touchStartX = -1;
			}
		}
	}
}
