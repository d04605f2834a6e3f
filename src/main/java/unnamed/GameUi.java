/*
 * Provides shared game-screen helpers: starting a login or session, turning a clicked tile into a
 * walk target, sending item and skill use, and drawing HUD pieces such as progress bars, attribute
 * bars, slot bars, counters, connectors and frames. Instance drawing methods share sprites loaded
 * once with the singleton, a reused StringBuffer and a cached label position. The connection
 * methods reset NetManager and AbstractConnection state, build a packet with PacketWriter and pass
 * its bytes to sendToMain, then start mainConn or open the connect wait. saveLoginServer writes
 * the four-field string that autoLogin later splits and checks. drawLowStatBar and drawHighStatBar
 * take their track width from the value setCountdown stores.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameUi {
    /**
     * Created on the first getInstance call and returned by every later call, so the sprites and
     * caches below load once.
     */
    private static GameUi instance;
    /**
     * Pixel width of the first short resource name in the small font; drawAttributes starts its
     * bars at x + labelWidth + 2, so this sets the label column width.
     */
    private int labelWidth = Config.smallFont.stringWidth(GameText.resourceShortNames[0]);
    /**
     * Cache for drawProgressBar: the label last centred and its x, reused while the same String
     * object is passed.
     */
    private String lastLabel;
    private int lastLabelX;
    private Sprite hpBar = new Sprite(230413);
    private Sprite mpIconLeft = new Sprite(230506, 0);
    private Sprite mpBarMid = new Sprite(230506, 1);
    private Sprite mpBarRight = new Sprite(230506, 2);
    private Sprite statIconLeft = new Sprite(230306, 0);
    private Sprite statBarLeft = new Sprite(230306, 1);
    private Sprite statBarRight = new Sprite(230306, 2);
    /**
     * Static, so drawSlotBar uses it without an instance; each cell draws frame cell index + 1.
     */
    private static final Sprite counterSprite = new Sprite(5560507, 0);
    /**
     * Track width in pixels for drawLowStatBar and drawHighStatBar; it is 0 until setCountdown
     * stores 120.
     */
    private int countdown;
    /**
     * Shared by drawRank and drawCounter, each of which clears it with setLength(0) before
     * appending.
     */
    private StringBuffer textBuffer = new StringBuffer();
    public Sprite numberFont = new Sprite(2400506, 0);
    private Sprite numberSpriteA = new Sprite(2400506, 1);
    private Sprite numberSpriteB = new Sprite(2400506, 2);
    private Sprite numberSpriteC = new Sprite(2400406, 0);
    private Sprite numberSpriteD = new Sprite(2400406, 1);
    private Sprite numberSpriteE = new Sprite(2400406, 2);

    private GameUi() {
    }

    public static GameUi getInstance() {
        if (instance == null) {
            instance = new GameUi();
        }
        return instance;
    }

    /**
     * Moves every entry whose third Value equals 1 to the front; each element must be a Value[] of
     * at least three items. Removing at i and inserting at 0 shifts only entries before i, so the
     * loop still visits each entry once, and flagged entries end up in reverse order: [A1, B, C1]
     * becomes [C1, A1, B].
     */
    public static void sortPriorityFirst(Vector vector) {
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            Value[] args = (Value[]) vector.elementAt(i);
            if (args[2].getValue() == 1) {
                vector.removeElementAt(i);
                vector.insertElementAt(args, 0);
            }
        }
    }

    public static void startConnection() {
        // onClose and clearQueue run before the URL and counters change, so the new connection
        // begins with loginState 0 and both retry counters at zero.
        NetManager client = NetManager.getInstance();
        client.mainConn.onClose();
        client.mainConn.clearQueue();
        NetManager.loginState = 0;
        NetManager.paused = false;
        client.mainConn.url = NetManager.getServerUrl(NetManager.legacyMode);
        AbstractConnection.retryCount = 0;
        AbstractConnection.counter = 0;
        // Packet 1055 carries the bytes 4, GameConfig.defaultFlag and 0 plus the short 1303, and
        // is passed to sendToMain before mainConn.start() is called.
        PacketWriter packet = new PacketWriter();
        packet.resetWithShort(1055);
        packet.writeByteValue(4);
        packet.writeByteValue(GameConfig.defaultFlag);
        packet.writeByteValue(0);
        packet.writeShortValue(1303);
        client.sendToMain(packet.buffer.toByteArray());
        client.mainConn.start();
        MainCanvas.resetDragState();
    }

    public static void autoLogin() {
        // Both values come from PersistentCache; login needs a non-empty account and a stored
        // login server, otherwise the final line logs out with a message.
        String account = PersistentCache.readString("KEY_ACCOUNT");
        SettingsStore.loginServer = PersistentCache.readString("KEY_LOGIN_SERVER");
        if (account != null && account.length() > 0 && SettingsStore.loginServer != null) {
            SettingsStore.loginServerParts = GameUtils.split(SettingsStore.loginServer, "|");
            // saveLoginServer writes four fields joined by '|', so fewer than four parts ends the
            // attempt; field 1 is the one sent below.
            if (SettingsStore.loginServerParts.length < 4) {
                NetManager.logout("未登录过账号服务器");
                return;
            }
            // Expects at least two '|'-separated fields; the first two are written as strings and
            // also passed to saveAccount.
            String[] parts = GameUtils.split(account, "|");
            PacketWriter packet = new PacketWriter();
            packet.resetWithShort(1051);
            packet.writeString(parts[0].toString());
            packet.writeString(parts[1].toString());
            packet.writeString(SettingsStore.loginServerParts[1]);
            packet.writeIntValue(1);
            if (NetManager.legacyMode) {
                packet.writeByteValue(1);
            } else {
                packet.writeByteValue(0);
            }
            SettingsStore.saveAccount(parts[0].toString(), parts[1].toString(), 1, 1);
            NetManager.getInstance().sendToMain(packet.buffer.toByteArray());
            MainCanvas.resetDragState();
            // Unlike startConnection, this path does not call mainConn.start(); it hands the
            // packet to sendToMain and opens the wait state.
            MainCanvas.startConnectWait(false, true);
            return;
        }
        NetManager.logout("未保存账号密码或未登录游戏");
    }

    /**
     * Joins labels 0 to 3 with '|' into the four-field form that autoLogin splits; it only sets
     * SettingsStore.loginServer and writes nothing to PersistentCache here.
     */
    public static void saveLoginServer(EntryList login) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(login.labelAt(0));
        buffer.append('|');
        buffer.append(login.labelAt(1));
        buffer.append('|');
        buffer.append(login.labelAt(2));
        buffer.append('|');
        buffer.append(login.labelAt(3));
        SettingsStore.loginServer = buffer.toString();
    }

    /**
     * A null address falls back to getServerUrl for the current legacy mode, and loginState
     * becomes 1 where startConnection uses 0. With connect false no packet is sent and mainConn is
     * not started, yet drag state is still reset and the connect wait still opens.
     */
    public static void startSession(boolean connect, String address, String account, String password) {
        NetManager client = NetManager.getInstance();
        NetManager.paused = false;
        String target;
        if (address != null) {
            target = address;
        } else {
            target = NetManager.getServerUrl(NetManager.legacyMode);
        }
        client.mainConn.url = target;
        NetManager.loginState = 1;
        AbstractConnection.retryCount = 0;
        AbstractConnection.counter = 0;
        if (connect) {
            // Packet 1077 writes the short 1303, the bytes 0 and defaultFlag, then account and
            // password, and is passed to sendToMain before start().
            PacketWriter packet = new PacketWriter();
            packet.resetWithShort(1077);
            packet.writeShortValue(1303);
            packet.writeByteValue(0);
            packet.writeByteValue(GameConfig.defaultFlag);
            packet.writeString(account);
            packet.writeString(password);
            client.sendToMain(packet.buffer.toByteArray());
            client.mainConn.start();
        }
        MainCanvas.resetDragState();
        MainCanvas.startConnectWait(false, true);
    }

    /**
     * Resolves a clicked tile to one where isPassable returns false before calling moveTo. A
     * target that already returns false is used unchanged; otherwise approach walks back toward
     * the player and the other mode tries the neighbours. When moveTo returns true, the pointer
     * marker is placed on the tile used.
     */
    public final void moveToward(int x, int y, boolean approach) {
        Point p = new Point(x, y);
        if (IsoMap.getInstance().isPassable(x, y)) {
            if (approach) {
                // walk back from the target toward the player until a usable tile is found
                Point playerTile = new Point(GameState.player.layer, GameState.player.direction);
                // dx and dy end up as -1, 0 or 1, pointing from the target back toward the player
                // on each axis.
                int dx = 0;
                int dy = 0;
                if (p.x > playerTile.x) {
                    dx = -1;
                } else if (p.x < playerTile.x) {
                    dx = 1;
                }
                if (p.y > playerTile.y) {
                    dy = -1;
                } else if (p.y < playerTile.y) {
                    dy = 1;
                }
                // steps is the larger axis distance. Example: target (10,4) and player (6,6) give
                // dx = -1, dy = 1, steps = 4, and the loop checks (10,4), (9,5), (8,6), (7,6),
                // with stepY clamped at 2 once the y gap is used up.
                int steps = Math.abs(p.x - playerTile.x) > Math.abs(p.y - playerTile.y) ? Math.abs(p.x - playerTile.x) : Math.abs(p.y - playerTile.y);
                // i = 0 tests the target itself. When the target is the player's tile, steps is 0,
                // the loop is skipped and the target goes to moveTo unchanged.
                for (int i = 0; i < steps; i++) {
                    int stepX = Math.abs(i * dx) > Math.abs(p.x - playerTile.x) ? Math.abs(p.x - playerTile.x) : Math.abs(i * dx);
                    int stepY = Math.abs(i * dy) > Math.abs(p.y - playerTile.y) ? Math.abs(p.y - playerTile.y) : Math.abs(i * dy);
                    if (!IsoMap.getInstance().isPassable(p.x + stepX * dx, p.y + stepY * dy)) {
                        p = new Point(p.x + stepX * dx, p.y + stepY * dy);
                        break;
                    }
                    // Reaching the last step without a match shows a text field and returns
                    // without moving.
                    if (i == steps - 1) {
                        ComponentFactory.getInstance().createTextFieldWithLimit("无法到达目标", 1000);
                        return;
                    }
                }
            } else {
                // look for a usable tile among the eight neighbours
                // setXY below changes p itself, so it also changes the tile passed to moveTo.
                boolean found = false;
                // Columns are scanned from offsetX = -1 and rows from offsetY = -1, and the centre
                // cell is the target itself. The first match stops both loops.
                for (int offsetX = -1; offsetX <= 1 && !found; offsetX++) {
                    for (int offsetY = -1; offsetY <= 1; offsetY++) {
                        if (!IsoMap.getInstance().isPassable(p.x + offsetX, p.y + offsetY)) {
                            p.setXY(p.x + offsetX, p.y + offsetY);
                            found = true;
                            break;
                        }
                    }
                }
                // No neighbour qualified, so the move is dropped without any message.
                if (!found) {
                    return;
                }
            }
        }
        // Receives the original target when its isPassable check was false, or the tile chosen
        // above.
        if (Player.getInstance().moveTo(p.x, p.y, approach)) {
            IsoMap.getInstance().updatePointer(2270000, p.x, p.y);
        }
    }

    /**
     * Draws only while remaining <= total. The bar is filled to total - remaining out of total, so
     * remaining = 30 and total = 120 shows 90 of 120.
     */
    public final void drawProgressBar(Graphics graphics, String label, int remaining, int total) {
        if (remaining <= total) {
            int screenWidth = MainCanvas.screenWidth;
            int screenHeight = MainCanvas.screenHeight;
            // The panel is 100 pixels wide and centred horizontally, so a 240-wide screen gives
            // panelX = 70. Its top sits at one eighth of the screen height.
            int panelX = (screenWidth - 100) >> 1;
            int panelY = screenHeight / 8;
            // The frame is 100 wide and lineHeight + 12 tall; the fill sits 9 pixels in and 6
            // down, with width 80.
            ImageLoader.drawFramedImage(graphics, 320000, 330000, 340000, panelX, panelY, 100, Config.lineHeight + 12);
            // The fill is skipped when total is 0 or less.
            if (total > 0) {
                GameUtils.drawProgressBar(graphics, panelX + 9, panelY + 6, 80, Config.lineHeight, total - remaining, total, 16056167, GameConfig.palette[10], true);
            }
            // Compared by reference, so an equal but different String recomputes the centre; a
            // centred x of 0 or less is also recomputed on every call.
            if (lastLabel != label || this.lastLabelX <= 0) {
                lastLabel = label;
                lastLabelX = (screenWidth - Config.smallFont.stringWidth(label)) >> 1;
            }
            GameUtils.drawFontShadowedString(graphics, label, lastLabelX, panelY + 6, Config.smallFont, GameConfig.palette[9], 0);
        }
    }

    /**
     * Collects candidates from the item's flags: 4 adds the player, 16 adds visible targets, 8
     * adds every pet. Flag 2048 overrides the list and opens window 352 for the item. A list
     * holding only the player sends packet 1009 at once, any other non-empty list opens a
     * selection menu, and an empty list does nothing.
     */
    public static void dispatchItemUse(ItemData item) {
        Vector vector = new Vector();
        if (item.hasFlag(4)) {
            vector.addElement(GameState.player);
        }
        if (item.hasFlag(16)) {
            ResetHelper.collectVisibleTargets(vector);
        }
        if (item.hasFlag(8)) {
            for (int i = 0; i < GameState.petList.size(); i++) {
                vector.addElement(GameState.petList.elementAt(i));
            }
        }
        if (item.hasFlag(2048)) {
            MountWindow panel = (MountWindow) ComponentFactory.getInstance().getOrCreate(352);
            panel.itemId = item.serial;
            panel.onEnter();
        } else if (vector.size() == 1 && GameState.player == vector.firstElement()) {
            PacketList.sendShortTwoInts(1009, (short) 4, item.serial, GameState.player.getId());
        } else if (vector.size() > 0) {
            ComponentFactory.getInstance().createSelectMenuEx(vector, (String[]) null, item.serial, true, false, (WidgetContainer) null);
        }
    }

    /**
     * HP must exceed the cost (<=) but MP only has to match it (<): with a cost of 50, 50 HP fails
     * while 50 MP passes.
     */
    public static void useSkill(Skill skill) {
        if (Player.getInstance().getHealth() <= skill.getAttribute(Skill.HP_COST)) {
            ComponentFactory.getInstance().createTextField("使用技能失败*2(生命不足)");
        } else if (Player.getInstance().getMana() < skill.getAttribute(Skill.MP_COST)) {
            ComponentFactory.getInstance().createTextField("使用技能失败*2(法力不足)");
        } else {
            // Packet 1031 sends two zero ints, the short 2, the skill id and the byte 0, then
            // opens the connect wait.
            PacketList.sendItems5(1031, new IntValue(0), new IntValue(0), new ShortValue((short) 2), new IntValue(skill.getId()), new ByteValue((byte) 0));
            MainCanvas.startConnectWait(true, false);
        }
    }

    /**
     * Draws six rows, each a short resource-name label with an 80-pixel track, then two bars per
     * row from banner attributes. Positions are computed before the null check, which returns
     * before anything is drawn.
     */
    public final void drawAttributes(Graphics graphics, int x, int y, Banner banner) {
        int labelY = y;
        int capWidth = statIconLeft.getWidth();
        int barHeight = mpIconLeft.getHeight();
        int barX = x + this.labelWidth + 2;
        int rowY = y + ((Config.lineHeight - barHeight) / 2);
        int markerY1 = y + ((Config.lineHeight - this.hpBar.getHeight()) / 2);
        if (banner == null) {
            return;
        }
        // Background pass: left cap in frame 0, the track middle stretched to 80, then the right
        // cap in frame 2 at barX + capWidth + 80.
        for (byte b = 0; b < 6; b = (byte) (b + 1)) {
            GameUtils.drawText(graphics, GameText.resourceShortNames[b], x, labelY, GameConfig.palette[9]);
            statIconLeft.paintAt(graphics, barX, rowY, 0);
            mpIconLeft.paintStretched(barX + capWidth, rowY, 80, 0, graphics);
            statIconLeft.paintAt(graphics, barX + capWidth + 80, rowY, 2);
            rowY += Config.lineHeight;
            labelY += Config.lineHeight;
        }
        // each row holds two overlapping bars, values are capped at 15000
        int barY1 = y + ((Config.lineHeight - barHeight) / 2);
        // Stat ids are paired per row: the even id is drawn first with hpBar marking its end, then
        // the odd id one below it is drawn over it. Markers use markerY1 and bars use barY1, and
        // both advance by one line per row.
        int first1 = banner.getAttribute((byte) 48);
        // The cap plus the middle span the scaled length because the middle is stretched by
        // firstLen1 - capWidth; hpBar is then drawn at the bar's end, barX + firstLen1.
        int firstLen1 = GameUtils.scale(80, 15000, first1 > 15000 ? 15000 : first1);
        statBarLeft.paintAt(graphics, barX, barY1, 0);
        mpBarMid.paintStretched(barX + capWidth, barY1, firstLen1 - capWidth, 0, graphics);
        this.hpBar.paint(graphics, barX + firstLen1, markerY1);
        // The odd id's bar uses the same row and is drawn after the marker, so it paints over the
        // first bar.
        int second1 = banner.getAttribute((byte) 47);
        int secondLen1 = GameUtils.scale(80, 15000, second1 > 15000 ? 15000 : second1);
        statBarRight.paintAt(graphics, barX, barY1, 0);
        mpBarRight.paintStretched(barX + capWidth, barY1, secondLen1 - capWidth, 0, graphics);
        // Rows 2 to 6 repeat these steps with ids 50/49, 52/51, 54/53, 56/55 and 58/57, each one
        // lineHeight lower.
        int barY2 = barY1 + Config.lineHeight;
        int markerY2 = markerY1 + Config.lineHeight;
        int first2 = banner.getAttribute((byte) 50);
        int firstLen2 = GameUtils.scale(80, 15000, first2 > 15000 ? 15000 : first2);
        statBarLeft.paintAt(graphics, barX, barY2, 0);
        mpBarMid.paintStretched(barX + capWidth, barY2, firstLen2 - capWidth, 0, graphics);
        this.hpBar.paint(graphics, barX + firstLen2, markerY2);
        int second2 = banner.getAttribute((byte) 49);
        int secondLen2 = GameUtils.scale(80, 15000, second2 > 15000 ? 15000 : second2);
        statBarRight.paintAt(graphics, barX, barY2, 0);
        mpBarRight.paintStretched(barX + capWidth, barY2, secondLen2 - capWidth, 0, graphics);
        int barY3 = barY2 + Config.lineHeight;
        int markerY3 = markerY2 + Config.lineHeight;
        int first3 = banner.getAttribute((byte) 52);
        int firstLen3 = GameUtils.scale(80, 15000, first3 > 15000 ? 15000 : first3);
        statBarLeft.paintAt(graphics, barX, barY3, 0);
        mpBarMid.paintStretched(barX + capWidth, barY3, firstLen3 - capWidth, 0, graphics);
        this.hpBar.paint(graphics, barX + firstLen3, markerY3);
        int second3 = banner.getAttribute((byte) 51);
        int secondLen3 = GameUtils.scale(80, 15000, second3 > 15000 ? 15000 : second3);
        statBarRight.paintAt(graphics, barX, barY3, 0);
        mpBarRight.paintStretched(barX + capWidth, barY3, secondLen3 - capWidth, 0, graphics);
        int barY4 = barY3 + Config.lineHeight;
        int markerY4 = markerY3 + Config.lineHeight;
        int first4 = banner.getAttribute((byte) 54);
        int firstLen4 = GameUtils.scale(80, 15000, first4 > 15000 ? 15000 : first4);
        statBarLeft.paintAt(graphics, barX, barY4, 0);
        mpBarMid.paintStretched(barX + capWidth, barY4, firstLen4 - capWidth, 0, graphics);
        this.hpBar.paint(graphics, barX + firstLen4, markerY4);
        int second4 = banner.getAttribute((byte) 53);
        int secondLen4 = GameUtils.scale(80, 15000, second4 > 15000 ? 15000 : second4);
        statBarRight.paintAt(graphics, barX, barY4, 0);
        mpBarRight.paintStretched(barX + capWidth, barY4, secondLen4 - capWidth, 0, graphics);
        int barY5 = barY4 + Config.lineHeight;
        int markerY5 = markerY4 + Config.lineHeight;
        int first5 = banner.getAttribute((byte) 56);
        int firstLen5 = GameUtils.scale(80, 15000, first5 > 15000 ? 15000 : first5);
        statBarLeft.paintAt(graphics, barX, barY5, 0);
        mpBarMid.paintStretched(barX + capWidth, barY5, firstLen5 - capWidth, 0, graphics);
        this.hpBar.paint(graphics, barX + firstLen5, markerY5);
        int second5 = banner.getAttribute((byte) 55);
        int secondLen5 = GameUtils.scale(80, 15000, second5 > 15000 ? 15000 : second5);
        statBarRight.paintAt(graphics, barX, barY5, 0);
        mpBarRight.paintStretched(barX + capWidth, barY5, secondLen5 - capWidth, 0, graphics);
        int barY6 = barY5 + Config.lineHeight;
        int markerY6 = markerY5 + Config.lineHeight;
        int first6 = banner.getAttribute((byte) 58);
        int firstLen6 = GameUtils.scale(80, 15000, first6 > 15000 ? 15000 : first6);
        statBarLeft.paintAt(graphics, barX, barY6, 0);
        mpBarMid.paintStretched(barX + capWidth, barY6, firstLen6 - capWidth, 0, graphics);
        this.hpBar.paint(graphics, barX + firstLen6, markerY6);
        int second6 = banner.getAttribute((byte) 57);
        int secondLen6 = GameUtils.scale(80, 15000, second6 > 15000 ? 15000 : second6);
        statBarRight.paintAt(graphics, barX, barY6, 0);
        mpBarRight.paintStretched(barX + capWidth, barY6, secondLen6 - capWidth, 0, graphics);
    }

    /**
     * The cell count must be nonzero because it divides the grid width. Each cell i gets frame i +
     * 1, and the selected cell's frame is drawn 4 pixels lower.
     */
    public static void drawSlotBar(Graphics graphics, TileGrid grid, int selected) {
        // Example: width 120 with 4 cells gives a cell width of 30 and frameX = posX + 13, so
        // frames sit at posX + 13, 43, 73 and 103; frameY places the sprite's middle 2 pixels
        // above the grid's bottom edge.
        int cells = grid.columnCount();
        int width = grid.width / cells;
        int frameX = grid.posX + (width / 2) + (-2);
        int frameY = grid.posY + grid.height - counterSprite.getHeight() / 2 + (-2);
        for (int i = 0; i < cells; i++) {
            if (selected == i) {
                counterSprite.paintFrame(graphics, frameX + (i * width), frameY + 4, i + 1, 0);
            } else {
                counterSprite.paintFrame(graphics, frameX + (i * width), frameY, i + 1, 0);
            }
        }
    }

    /**
     * Stores 120 as the track width used by drawLowStatBar and drawHighStatBar.
     */
    public final void setCountdown(int value) {
        this.countdown = 120;
    }

    /**
     * Draws the name at x and the level followed by 级 at x + 100, both in palette colour 9.
     */
    public final void drawRank(Graphics graphics, int x, int y, GameObject object) {
        GameUtils.drawText(graphics, object.getName(), x, y, GameConfig.palette[9]);
        this.textBuffer.setLength(0);
        this.textBuffer.append(object.getLevel());
        this.textBuffer.append("级");
        GameUtils.drawText(graphics, this.textBuffer.toString(), x + 100, y, GameConfig.palette[9]);
    }

    public final void drawCounter(Graphics graphics, int cur, int max, int x, int y) {
        // A new NumberField is built on every call; its text is cur and max joined by '/', so 3
        // and 10 give 3/10.
        NumberField label = new NumberField(26, 8, 5560507);
        label.setPosition(x, y);
        this.textBuffer.setLength(0);
        this.textBuffer.append(cur);
        this.textBuffer.append('/');
        this.textBuffer.append(max);
        label.setText(this.textBuffer.toString());
        label.paint(graphics, -1, -1);
    }

    public final void drawLowStatBar(Graphics graphics, int value, int max, int x, int y) {
        // The fill length comes from GameUtils.scale with the countdown width, max and value, and
        // the fill is drawn over a background stretched across the full countdown width.
        int length = GameUtils.scale(this.countdown, max, value);
        GameUtils.drawStretched(graphics, this.numberSpriteE, this.numberSpriteB, x, y, this.countdown);
        GameUtils.drawPartialStretched(graphics, this.numberSpriteC, this.numberFont, x, y, length, this.countdown);
    }

    /**
     * Works as drawLowStatBar does, except the fill uses numberSpriteD and numberSpriteA.
     */
    public final void drawHighStatBar(Graphics graphics, int value, int max, int x, int y) {
        int length = GameUtils.scale(this.countdown, max, value);
        GameUtils.drawStretched(graphics, this.numberSpriteE, this.numberSpriteB, x, y, this.countdown);
        GameUtils.drawPartialStretched(graphics, this.numberSpriteD, this.numberSpriteA, x, y, length, this.countdown);
    }

    /**
     * Appends count reference tags cycling through indices 0 to rowSize - 1, then pads with
     * second-row tags (index + rowSize). Without padToLength it fills to the next multiple of
     * rowSize; with it, up to length, adding nothing when length <= count. Example: count 5 and
     * rowSize 4 give 0,1,2,3,0 then 5,6,7; with padToLength and length 6 the padding is only 5.
     */
    public static String buildRepeatedText(int glyphSet, int count, int length, int rowSize, boolean padToLength) {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < count) {
            buffer.append(TextFormat.buildRefTag(glyphSet, i % rowSize));
            i++;
        }
        if (!padToLength) {
            // rows is count / rowSize rounded up; a rowSize of 0 throws ArithmeticException here.
            int rows = count / rowSize;
            if (count % rowSize != 0) {
                rows++;
            }
            int end = rows * rowSize;
            while (i < end) {
                buffer.append(TextFormat.buildRefTag(glyphSet, (i % rowSize) + rowSize));
                i++;
            }
        } else {
            while (i < length) {
                buffer.append(TextFormat.buildRefTag(glyphSet, (i % rowSize) + rowSize));
                i++;
            }
        }
        return buffer.toString();
    }

    /**
     * Draws an L-shaped yellow line: vertically at the target's horizontal centre from its nearer
     * edge to y, then horizontally to the widget's nearer side.
     */
    public static void drawConnector(Graphics graphics, Widget widget, Widget target) {
        if (!widget.isEnabled()) {
            return;
        }
        // When the posX values match, x stays 0; when the posY values match, y and y2 both stay 0.
        int x = 0;
        int y = 0;
        int y2 = 0;
        int x2 = target.posX + (target.width / 2);
        if (widget.posX < target.posX) {
            x = widget.posX + widget.width;
        } else if (widget.posX > target.posX) {
            x = widget.posX;
        }
        if (target.posY > widget.posY) {
            y2 = target.posY;
            // A gap of at least half the widget height joins at the widget's vertical centre, and
            // a smaller gap joins at posY + gap / 2. Example: widget posY 100 and height 40 with
            // target posY 150 give y = 120 and y2 = 150; target posY 110 gives y = 105.
            if (target.posY - widget.posY >= widget.height / 2) {
                y = widget.posY + (widget.height / 2);
            } else if (target.posY - widget.posY < widget.height) {
                y = widget.posY + ((target.posY - widget.posY) / 2);
            }
        } else if (target.posY < widget.posY) {
            y2 = target.posY + target.height;
            if (widget.posY - target.posY >= widget.height / 2) {
                y = widget.posY + (widget.height / 2);
            } else if (widget.posY - target.posY < widget.height) {
                y = widget.posY + ((widget.posY - target.posY) / 2);
            }
        }
        graphics.setColor(GameConfig.colorYellow);
        graphics.drawLine(x2, y2, x2, y);
        graphics.drawLine(x2, y, x, y);
    }

    /**
     * Draws the base panel, then a nine-slice border when both 5580002 and 5580003 load, then the
     * corner pieces.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        ImageLoader.drawPanel(graphics, x, y, w, h);
        ImageSprite image = ImageLoader.getImage(5580003);
        ImageSprite topCenter = ImageLoader.getImage(5580002);
        if (image != null && topCenter != null) {
            ImageLoader.drawNineSlice(graphics, topCenter, image, x, y, w, h);
        }
        ImageSprite topLeft = ImageLoader.getImage(5580003);
        // The inset is the height of image 5580003, or 5 when it is not loaded.
        int inset = topLeft != null ? topLeft.image.getHeight() : 5;
        ImageSprite bottomLeft = ImageLoader.getImage(5580006);
        ImageSprite bottomRight = ImageLoader.getImage(5580005);
        if (bottomLeft != null) {
            // Flip 3 places this piece near the top-right corner and flip 0 near the bottom-left,
            // each pulled in by the inset. Example: x = 0, w = 100, inset 5 and a piece width of 8
            // put the first one at x = 88, y = 4.
            bottomLeft.drawFlipped(graphics, (((w + x) - inset) - bottomLeft.image.getWidth()) + 1, ((inset + y) - 1), 3);
            bottomLeft.drawFlipped(graphics, (x + inset) - 1, (((h + y) - inset) - bottomLeft.image.getHeight()) + 1, 0);
        }
        if (bottomRight != null) {
            // This piece reaches 4 pixels right of and 2 pixels below the frame's bottom-right
            // corner.
            bottomRight.drawAt(graphics, ((w + x) - bottomRight.image.getWidth()) + 4, (((h + y) - bottomRight.image.getHeight()) + 2));
        }
    }

    /**
     * Builds a pet model for the base id returned by Hero.modeFromId and clears its part slots.
     */
    public static Pet createBlankGrid(int id) {
        int baseId = Hero.modeFromId(id);
        Pet model = Pet.create(baseId, false);
        // Base id 101000 also clears parts 32 to 34 before the slot assignment, so that assignment
        // can still set one of them.
        if (101000 == baseId) {
            for (int i = 0; i < 3; i++) {
                model.setPart(i + 32, 0);
            }
        }
        // For a nonzero id the part value is 40000 + id % 10000, so id 123456 gives 43456; the
        // slot comes from Hero.iconOf and is one higher when baseId is 102000 or more.
        if (id != 0) {
            int slot = Hero.iconOf(id);
            if (baseId >= 102000) {
                slot++;
            }
            model.setPart(slot, 40000 + (id % 10000));
        }
        // Runs after the assignment above, so a slot from 0 to 31 ends up 0; only slots above 31
        // keep their value.
        for (int part = 0; part <= 31; part++) {
            model.setPart(part, 0);
        }
        return model;
    }
}
