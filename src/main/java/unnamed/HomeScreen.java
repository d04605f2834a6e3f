/*
 * Runs the start screen: seven buttons for entering, logging in, paying, the forum, choosing and
 * resetting the connection, and exiting, plus an embedded LoginPanel that enterGame enables and
 * onBack disables. A button either acts directly or opens a dialog. The dialog's answer returns
 * through acceptInput for the two connection types, or through onIndexChanged for the option codes
 * 0, 1 and 2 given to createNode. The connection type is kept in PersistentCache under
 * KEY_CONNECT_TYPE and mirrored in NetManager.legacyMode, which also selects a header icon. paint
 * draws four cached background quarters, the children, a banner and the header, and paintLabels
 * draws the two soft-key labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.main.MyMidlet;

public final class HomeScreen extends WidgetContainer {
    /**
     * Four frames of one sprite: A at the top left, B at the top right, and C or D to the right of
     * B depending on legacyMode.
     */
    private Sprite headerIconA;
    private Sprite headerIconB;
    private Sprite headerIconC;
    private Sprite headerIconD;
    private NumberField versionLabel;
    private Pet banner;
    /**
     * Embedded menu created in onLoaded; whether it is enabled decides what onBack does.
     */
    public LoginPanel mainMenu;
    private ListItem backButton3;
    private ListItem loginButton;
    private ListItem startButton;
    private ListItem payButton;
    private ListItem forumButton;
    private ListItem connectButton;
    private ListItem reconnectButton;
    private ListItem exitButton;
    public String message;
    public String title;
    private Sprite normalStyle;
    private Sprite focusStyle;
    private ListItem actionButton;
    private ListItem returnButton;
    /**
     * Reused to build each image path, so a load does not need a new buffer.
     */
    private StringBuffer pathBuffer;
    /**
     * Quarters of the background, each loaded on the first paint and then kept.
     */
    private Image topLeftImage;
    private Image topRightImage;
    private Image bottomLeftImage;
    private Image bottomRightImage;

    public HomeScreen() {
        this.headerIconA = new Sprite(2034020, 0);
        this.headerIconB = new Sprite(2034020, 1);
        this.headerIconC = new Sprite(2034020, 2);
        this.headerIconD = new Sprite(2034020, 3);
        this.versionLabel = new NumberField(80, 20, 2030820);
        this.banner = Pet.create(80300, false);
        this.message = "";
        this.title = "";
        this.normalStyle = new Sprite(2021235, 0);
        this.focusStyle = new Sprite(2021035, 0);
        this.pathBuffer = new StringBuffer();
    }

    /**
     * Each button gets the shared caps and a frame of sprite 2036516. The login and pay frames
     * depend on the same tests onDetach uses for those buttons. The connection type is loaded
     * before the menu is made, and the menu starts disabled.
     */
    protected final void onLoaded() {
        this.startButton = (ListItem) this.findItem(310010);
        this.startButton.setCaps(this.normalStyle, this.focusStyle);
        this.startButton.centerIcon = new Sprite(2036516, 0);
        this.loginButton = (ListItem) this.findItem(310011);
        this.loginButton.setCaps(this.normalStyle, this.focusStyle);
        if (isAccountMissing()) {
            this.loginButton.centerIcon = new Sprite(2036516, 7);
        } else {
            this.loginButton.centerIcon = new Sprite(2036516, 1);
        }
        this.payButton = (ListItem) this.findItem(310012);
        this.payButton.setCaps(this.normalStyle, this.focusStyle);
        if (GameConfig.defaultFlag >= 70 && GameConfig.defaultFlag <= 119) {
            this.payButton.centerIcon = new Sprite(2036516, 11);
        } else {
            this.payButton.centerIcon = new Sprite(2036516, 2);
        }
        this.forumButton = (ListItem) this.findItem(310013);
        this.forumButton.setCaps(this.normalStyle, this.focusStyle);
        this.forumButton.centerIcon = new Sprite(2036516, 3);
        this.connectButton = (ListItem) this.findItem(310014);
        this.connectButton.setCaps(this.normalStyle, this.focusStyle);
        this.connectButton.centerIcon = new Sprite(2036516, 4);
        this.reconnectButton = (ListItem) this.findItem(310015);
        this.reconnectButton.setCaps(this.normalStyle, this.focusStyle);
        this.reconnectButton.centerIcon = new Sprite(2036516, 5);
        this.exitButton = (ListItem) this.findItem(310016);
        this.exitButton.setCaps(this.normalStyle, this.focusStyle);
        this.exitButton.centerIcon = new Sprite(2036516, 6);
        this.layoutVersion();
        loadConnectType();
        this.mainMenu = (LoginPanel) ComponentFactory.getInstance().createByType(2);
        this.mainMenu.loadUi(2);
        this.mainMenu.addFlag((byte) 8);
        this.addItem(this.mainMenu);
        this.mainMenu.setEnabled(false);
        this.addFlag((byte) 8);
        this.layoutVersion();
        this.backButton3 = (ListItem) this.findItem(310009);
        this.backButton3.centerIcon = new Sprite(6010000);
    }

    /**
     * Draws the left and right soft-key labels in a strip whose top, held in x, is 35 pixels above
     * the bottom. A mouseX of -1 means no pointer; otherwise a label is highlighted with state 2
     * when the pointer is within 45 pixels of its side edge and at or below x. The text is centred
     * in the strip, so a line height of 15 gives an offset of 10.
     */
    public final void paintLabels(final Graphics graphics, final int mouseX, final int mouseY) {
        if (this.actionButton == null) {
            this.actionButton = new ListItem("操作", WidgetContainer.backLabelWidth + 10, Config.lineHeight);
            this.actionButton.setCaps(this.normalStyle, this.focusStyle);
        }
        final int x = MainCanvas.screenHeight - 35;
        int state = 0;
        if (mouseX != -1 && mouseX < 45 && mouseY >= x) {
            state = 2;
        }
        this.actionButton.drawCaps(graphics, 2, x, WidgetContainer.backLabelWidth + 10, Config.lineHeight, (byte) state);
        GameUtils.drawShadowedString(graphics, "操作", 7, x + (35 - Config.lineHeight) / 2, 16316576);
        if (this.returnButton == null) {
            (this.returnButton = new ListItem("返回", WidgetContainer.backLabelWidth + 10, Config.lineHeight)).setCaps(this.normalStyle, this.focusStyle);
        }
        // The right label's text starts backLabelWidth + 7 from the right edge, and its caps begin
        // 5 pixels further left.
        final int returnX = MainCanvas.screenWidth - WidgetContainer.backLabelWidth - 8 + 1;
        int returnState = 0;
        if (mouseX != -1 && mouseX >= MainCanvas.screenWidth - 45 && mouseY >= x) {
            returnState = 2;
        }
        this.actionButton.drawCaps(graphics, returnX - 5, x, WidgetContainer.backLabelWidth + 10, Config.lineHeight, (byte) returnState);
        GameUtils.drawShadowedString(graphics, "返回", returnX, x + (35 - Config.lineHeight) / 2, 16316576);
    }

    /**
     * True when either the saved account or the saved login server is absent.
     */
    private static boolean isAccountMissing() {
        return PersistentCache.readString("KEY_ACCOUNT") == null || null == PersistentCache.readString("KEY_LOGIN_SERVER");
    }

    /**
     * Builds the version text digit by digit, giving 1.3.09, then places it 2 pixels right of
     * header icon A and centred on it vertically.
     */
    private void layoutVersion() {
        final StringBuffer sb = new StringBuffer();
        sb.append(1);
        sb.append('.');
        sb.append(3);
        sb.append('.');
        sb.append(0);
        sb.append(9);
        this.versionLabel.setText(sb.toString());
        final NumberField versionLabel = this.versionLabel;
        versionLabel.setPosition(this.headerIconA.getWidth() + 2, (this.headerIconA.getHeight() - versionLabel.height) / 2);
    }

    /**
     * Clears the AUTO_LOGIN flag that autoLogin sets, hides the buttons and moves focus to the
     * menu.
     */
    public final void enterGame() {
        NetManager.clearFlag(NetManager.AUTO_LOGIN);
        this.mainMenu.setEnabled(true);
        this.setFocusById(this.mainMenu.ownerId);
        this.setButtonsVisible(false);
    }

    /**
     * Logs in with the saved account, which must hold at least two parts joined by '|'. For
     * example, "a|b" sets AUTO_LOGIN and starts a session with a and b. A missing or empty value
     * logs out with a message instead.
     */
    public static void autoLogin() {
        final String account = PersistentCache.readString("KEY_ACCOUNT");
        if (account != null && account.length() > 0) {
            final String[] parts = GameUtils.split(account, "|");
            NetManager.setFlag(NetManager.AUTO_LOGIN);
            GameUi.getInstance();
            GameUi.startSession(true, null, parts[0].toString(), parts[1].toString());
            return;
        }
        NetManager.logout("未保存账号密码或未登录游戏");
    }

    protected final void onDetach(final Widget widget) {
        switch (widget.ownerId) {
            case 310010: {
                this.enterGame();
                return;
            }
            case 310011: {
                // Without saved login data, screen 114 opens at level 0; otherwise the saved
                // account is used at once.
                if (isAccountMissing()) {
                    final WidgetContainer orCreate = ComponentFactory.getInstance().getOrCreate(114);
                    orCreate.setLevel(0);
                    return;
                }
                autoLogin();
                return;
            }
            case 310012: {
                // Flags 70 to 119, the range that also picks pay frame 11 in onLoaded, open screen
                // 114 at level 2. Any other flag opens a pay page carrying the flag as the
                // channel, then exits.
                if (GameConfig.defaultFlag >= 70 && GameConfig.defaultFlag <= 119) {
                    final WidgetContainer orCreate2 = ComponentFactory.getInstance().getOrCreate(114);
                    orCreate2.setLevel(2);
                    return;
                }
                MyMidlet.midlet.openUrl("http://wap.pay.example/pay/wappay.php?channel=" + GameConfig.defaultFlag + "&clientType=" + 2);
                MyMidlet.midlet.exit(true);
                return;
            }
            case 310013: {
                // Option code 2 comes back to onIndexChanged, which opens GameConfig.homeUrl and
                // exits.
                ComponentFactory.getInstance().createNode("确定退出游戏并打开论坛？", 2, this);
                return;
            }
            case 310014: {
                // The chosen name returns through acceptInput.
                final String[] array = {"CMNET", "CMWAP"};
                ComponentFactory.getInstance().showMessage(array, this);
                return;
            }
            case 310015: {
                // Rebuilds the main connection. It closes the connection and clears its queue,
                // resets the login state and the pause flag, picks the server URL for the current
                // mode and zeroes the retry counters. It then hands over a first packet before
                // starting the connection again.
                MainCanvas.startConnectWait(false, true);
                this.fonts.mainConn.onClose();
                this.fonts.mainConn.clearQueue();
                NetManager.loginState = 0;
                NetManager.paused = false;
                this.fonts.mainConn.url = NetManager.getServerUrl(NetManager.legacyMode);
                AbstractConnection.retryCount = 0;
                AbstractConnection.counter = 0;
                // Packet fields in order: short 1504, short 1309, byte 2, then the flag as a
                // short.
                final PacketWriter packetWriter = new PacketWriter();
                packetWriter.resetWithShort(1504);
                packetWriter.writeShortValue(1309);
                packetWriter.writeByteValue(2);
                packetWriter.writeShortValue(GameConfig.defaultFlag);
                this.fonts.sendToMain(packetWriter.buffer.toByteArray());
                this.fonts.mainConn.start();
                return;
            }
            case 310016: {
                // Option code 0 comes back to onIndexChanged, which exits.
                ComponentFactory.getInstance().createNode("退出游戏", 0, this);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Enables or disables the seven main buttons together, leaving backButton3 and the menu as
     * they are.
     */
    private void setButtonsVisible(final boolean visible) {
        this.loginButton.setEnabled(visible);
        this.startButton.setEnabled(visible);
        this.payButton.setEnabled(visible);
        this.forumButton.setEnabled(visible);
        this.connectButton.setEnabled(visible);
        this.reconnectButton.setEnabled(visible);
        this.exitButton.setEnabled(visible);
    }

    /**
     * A stored "1" sets legacyMode, any other non-empty value clears it, and a missing or empty
     * value leaves it unchanged. Exceptions while reading are ignored.
     */
    private static void loadConnectType() {
        try {
            final String type = PersistentCache.readString("KEY_CONNECT_TYPE");
            if (type != null && type.length() > 0) {
                NetManager.legacyMode = type.equals("1");
            }
        }
        catch (Exception ex) {}
    }

    /**
     * The four quarters meet at the screen centre. Top-left is placed so its lower right corner
     * sits there, and the other three are positioned from the centre and top-left's size alone.
     * For example, a 240x320 screen with a 120x160 image puts top-left at (0, 0) and bottom-right
     * at (120, 160).
     */
    public final void paint(final Graphics graphics, final int mouseX, final int mouseY) {
        if (this.pathBuffer == null) {
            this.pathBuffer = new StringBuffer();
        }
        if (this.topLeftImage == null) {
            this.pathBuffer.setLength(0);
            this.pathBuffer.append(Config.resourcePaths[0]);
            this.pathBuffer.append("6060000.png");
            this.topLeftImage = Config.loadImage(this.pathBuffer.toString());
        }
        final int left = (MainCanvas.screenWidth >> 1) - this.topLeftImage.getWidth();
        final int top = (MainCanvas.screenHeight >> 1) - this.topLeftImage.getHeight();
        graphics.drawImage(this.topLeftImage, left, top, 0);
        if (this.topRightImage == null) {
            this.pathBuffer.setLength(0);
            this.pathBuffer.append(Config.resourcePaths[0]);
            this.pathBuffer.append("6070000.png");
            this.topRightImage = Config.loadImage(this.pathBuffer.toString());
        }
        graphics.drawImage(this.topRightImage, MainCanvas.screenWidth >> 1, top, 0);
        if (this.bottomLeftImage == null) {
            this.pathBuffer.setLength(0);
            this.pathBuffer.append(Config.resourcePaths[0]);
            this.pathBuffer.append("6080000.png");
            this.bottomLeftImage = Config.loadImage(this.pathBuffer.toString());
        }
        graphics.drawImage(this.bottomLeftImage, left, MainCanvas.screenHeight >> 1, 0);
        if (this.bottomRightImage == null) {
            this.pathBuffer.setLength(0);
            this.pathBuffer.append(Config.resourcePaths[0]);
            this.pathBuffer.append("6090000.png");
            this.bottomRightImage = Config.loadImage(this.pathBuffer.toString());
        }
        graphics.drawImage(this.bottomRightImage, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 0);
        // Children are drawn over the background, then the banner, centred at backButton3's middle
        // height, and the header on top.
        super.paint(graphics, mouseX, mouseY);
        this.banner.draw(this.width / 2, this.backButton3.getMidY(), graphics);
        this.headerIconA.paint(graphics, 0, 0);
        this.versionLabel.paint(graphics, -1, -1);
        // B ends 2 pixels left of the slot where C or D is drawn, and both icons use C's width for
        // that slot.
        this.headerIconB.paint(graphics, MainCanvas.screenWidth - this.headerIconB.getWidth() - this.headerIconC.getWidth() - 2, 0);
        if (NetManager.legacyMode) {
            this.headerIconC.paint(graphics, MainCanvas.screenWidth - this.headerIconC.getWidth(), 0);
        }
        else {
            this.headerIconD.paint(graphics, MainCanvas.screenWidth - this.headerIconC.getWidth(), 0);
        }
    }

    /**
     * Back closes the menu and restores the buttons with focus on the start button. With no menu
     * open, it asks to exit with option code 0.
     */
    public final void onBack() {
        if (this.mainMenu != null && this.mainMenu.isEnabled()) {
            this.setButtonsVisible(true);
            this.setFocusById(310010);
            this.mainMenu.setEnabled(false);
        }
        else {
            ComponentFactory.getInstance().createNode("*2退出游戏", 0, this);
        }
    }

    /**
     * Either connection name stores its type, switches legacyMode and rebuilds the connections.
     * The final loadConnectType re-reads the stored type, so any other string reapplies the saved
     * choice.
     */
    public final boolean acceptInput(final String s) {
        if (s.equals("CMWAP")) {
            NetManager.legacyMode = false;
            PersistentCache.writeString("KEY_CONNECT_TYPE", "0");
            NetManager.setFlag(NetManager.TRANSPORT_SETTLED); // a chosen type ends the probing, as a stored one does at start
            NetManager.getInstance().initConnections();
        }
        else if (s.equals("CMNET")) {
            NetManager.legacyMode = true;
            PersistentCache.writeString("KEY_CONNECT_TYPE", "1");
            NetManager.setFlag(NetManager.TRANSPORT_SETTLED);
            NetManager.getInstance().initConnections();
        }
        loadConnectType();
        return true;
    }

    /**
     * Replaces any chat message being shown with the waiting text, for a duration of 30000.
     */
    public static void showNetworkWaiting() {
        ChatManager.getInstance().hide();
        ChatManager.getInstance().show("网络连接，请稍后..", 30000);
    }

    /**
     * Handles the confirmation codes: 0 resets the drag state and exits, 1 finishes through
     * finishWithLink, and 2 opens the home URL and exits.
     */
    public final void onIndexChanged(final int option) {
        if (option == 0) {
            MainCanvas.resetDragState();
            MyMidlet.midlet.exit(true);
        }
        else if (1 == option) {
            MyMidlet.midlet.finishWithLink();
        }
        else if (2 == option) {
            MyMidlet.midlet.openUrl(GameConfig.homeUrl);
            MyMidlet.midlet.exit(true);
        }
    }

    /**
     * After the base centering, buttons are recentred only when the screen width differs from this
     * screen's width, and never for a 360x360 screen or a 320x240 layout. Each button gets posX =
     * (screenWidth - width) / 2, so a 120-wide button on a 480-wide screen lands at 180. The
     * menu's expression parses as (screenWidth - width) >> 1, and the menu is shifted by its
     * distance from that spot.
     */
    public final void center() {
        super.center();
        if (MainCanvas.screenHeight == 360 && MainCanvas.screenWidth == 360) {
            return;
        }
        if (MainCanvas.screenWidth != this.width) {
            if (this.width == 320 && this.height == 240) {
                return;
            }
            this.loginButton.posX = (short) ((MainCanvas.screenWidth - this.loginButton.width) / 2);
            this.startButton.posX = (short) ((MainCanvas.screenWidth - this.startButton.width) / 2);
            this.payButton.posX = (short) ((MainCanvas.screenWidth - this.payButton.width) / 2);
            this.forumButton.posX = (short) ((MainCanvas.screenWidth - this.forumButton.width) / 2);
            this.connectButton.posX = (short) ((MainCanvas.screenWidth - this.connectButton.width) / 2);
            this.reconnectButton.posX = (short) ((MainCanvas.screenWidth - this.reconnectButton.width) / 2);
            this.exitButton.posX = (short) ((MainCanvas.screenWidth - this.exitButton.width) / 2);
            this.mainMenu.moveX((MainCanvas.screenWidth - this.mainMenu.width >> 1) - this.mainMenu.posX);
        }
    }
}
