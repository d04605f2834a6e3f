/*
 * Builds and runs the login menu screen on top of a container panel. onLoaded looks up the menu
 * buttons by layout id, gives each the shared caps and an icon frame, and adds a hidden login
 * panel. A selected button reaches onDetach, which switches on its id to show the login panel,
 * start a session from a saved account, open the recharge page or panel, choose a connection type,
 * send a start request or ask to quit. Dialog answers come back through acceptInput (connection
 * type, stored under KEY_CONNECT_TYPE) and onIndexChanged (exit paths). paint, onBack and
 * layoutForScreen use the fields that onLoaded sets, so onLoaded must run first.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.main.MyMidlet;

// 登录
public final class LoginScreen extends ContainerPanel {
	private NumberLabel topBar;
	private Pet overlay2;
	private ScrollList statusText;
	private ButtonWidget loginButton;
	public LoginPanel loginPanel;
	private ButtonWidget backButton;
	private ButtonWidget accountButton;
	private ButtonWidget rechargeButton;
	private ButtonWidget forumButton;
	private ButtonWidget connectTypeButton;
	private ButtonWidget startGameButton;
	private ButtonWidget exitButton;
	public String accountText = "";
	public String passwordText = "";
	/**
	 * Every menu button shares this focus and normal pair through setCaps, so the buttons draw
	 * alike.
	 */
	private Sprite focusStyle;
	private Sprite normalStyle;
	private ButtonWidget operateButton;
	private ButtonWidget returnButton;
	/**
	 * Reused for every image path so that paint allocates no new buffer per quadrant.
	 */
	private StringBuffer pathBuffer;
	/**
	 * The four quadrant images stay null until paint first loads them, and each is loaded only
	 * once.
	 */
	private Image imageTopLeft;
	private Image imageTopRight;
	private Image imageBottomLeft;
	private Image imageBottomRight;

	/**
	 * Creates the parts that need no layout; paint draws topBar and overlay2 on every frame.
	 */
	public LoginScreen() {
		topBar = new NumberLabel(80, 20, 2030820);
		overlay2 = Pet.create(80300, false);
		focusStyle = new Sprite(2010922, 0);
		normalStyle = new Sprite(2010822, 0);
		pathBuffer = new StringBuffer();
	}

	protected final void onLoaded() {
		// Every lookup uses an id from the loaded layout, and each cast assumes that layout holds
		// a widget of that type.
		statusText = (ScrollList) findItem(310017);

		loginButton = (ButtonWidget) findItem(310010);
		loginButton.setCaps(this.focusStyle, this.normalStyle);
		loginButton.badgeIcon = new Sprite(2035012, 0);

		accountButton = (ButtonWidget) findItem(310011);
		accountButton.setCaps(this.focusStyle, this.normalStyle);
		// Frame 7 marks that no account is stored and frame 1 that one is, using the same check as
		// the 310011 case in onDetach.
		if (isAccountMissing()) {
			accountButton.badgeIcon = new Sprite(2035012, 7);
		} else {
			accountButton.badgeIcon = new Sprite(2035012, 1);
		}

		rechargeButton = (ButtonWidget) findItem(310012);
		rechargeButton.setCaps(this.focusStyle, this.normalStyle);
		// Both bounds are inclusive (70 to 119), the same range that onDetach uses to open panel
		// 114 instead of the web page.
		if (GameConfig.defaultFlag >= 70 && GameConfig.defaultFlag <= 119) {
			rechargeButton.badgeIcon = new Sprite(2035012, 11);
		} else {
			rechargeButton.badgeIcon = new Sprite(2035012, 2);
		}

		forumButton = (ButtonWidget) findItem(310013);
		forumButton.setCaps(this.focusStyle, this.normalStyle);
		forumButton.badgeIcon = new Sprite(2035012, 3);

		connectTypeButton = (ButtonWidget) findItem(310014);
		connectTypeButton.setCaps(this.focusStyle, this.normalStyle);
		connectTypeButton.badgeIcon = new Sprite(2035012, 4);

		startGameButton = (ButtonWidget) findItem(310015);
		startGameButton.setCaps(this.focusStyle, this.normalStyle);
		startGameButton.badgeIcon = new Sprite(2035012, 5);

		exitButton = (ButtonWidget) findItem(310016);
		exitButton.setCaps(this.focusStyle, this.normalStyle);
		exitButton.badgeIcon = new Sprite(2035012, 6);

		final ButtonWidget headerIcon = (ButtonWidget) findItem(310008);
		headerIcon.removeFlag(8388608);
		headerIcon.badgeIcon = new Sprite(2034020, 0);

		// Builds the text "1.3.03": the final 0 and 3 are added with no dot between them.
		final StringBuffer buffer = new StringBuffer();
		buffer.append(1);
		buffer.append(".");
		buffer.append(3);
		buffer.append(".");
		buffer.append(0);
		buffer.append(3);
		this.topBar.setDisplayText(buffer.toString());

		// This places topBar 2 pixels right of headerIcon and centres it vertically. For example, a
		// headerIcon height of 30 and a topBar height of 20 give an offset of 5.
		topBar.setPosition(headerIcon.getRightEdge() + 2,
				headerIcon.y + (headerIcon.height - this.topBar.height) / 2);

		// Must run before updateConnectText so that the status line shows the saved connection
		// type and not the default.
		loadConnectType();
		updateConnectText();

		// The panel is added as a child but stays disabled until doLogin enables it.
		loginPanel = (LoginPanel) WidgetFactory.getInstance().createByType(2);
		loginPanel.loadLayout(2);
		loginPanel.addFlags((byte) 8);
		this.addChild(loginPanel);
		loginPanel.setEnabled(false);

		addFlags((byte) 8);

		// Looked up last; paint centres overlay2 on this button and layoutForScreen stretches it.
		backButton = (ButtonWidget) findItem(310009);
		this.backButton.badgeIcon = new Sprite(6010000);
	}

	/**
	 * Draws the two soft-key buttons along the bottom 23-pixel strip and creates each button on
	 * the first call. The right button shows pressed when a touch falls within 45 pixels of the
	 * right edge.
	 */
	public final void paintLabels(final Graphics g, final int pointerX,
			final int pointerY) {
		if (operateButton == null) {
			operateButton = new ButtonWidget("操作", ContainerPanel.backWidth + 10,
					Config.lineHeight);
			operateButton.setCaps(this.focusStyle, this.normalStyle);
		}
		final int barTop = GameView.screenHeight - 23;
		byte operateState = 0;
		// pointerX == -1 means no touch. A touch in the bottom 23-pixel strip within 45 pixels of the
		// left edge draws the button pressed (state 2).
		if (pointerX != -1 && pointerX < 45 && pointerY >= barTop) {
			operateState = 2;
		}
		operateButton
				.paintButton(g, 3, barTop, ContainerPanel.backWidth + 10, operateState);
		// Centres a line of text in the 23-pixel strip; a lineHeight of 15 gives an offset of 4.
		GameUtils.drawShadowedString(g, "操作", 8,
				barTop + (23 - Config.lineHeight) / 2, 16316576);
		if (returnButton == null) {
			returnButton = new ButtonWidget("返回",
					ContainerPanel.backWidth + 10, Config.lineHeight);
			returnButton.setCaps(this.focusStyle, this.normalStyle);
		}
		final int returnX = GameView.screenWidth - ContainerPanel.backWidth - 8;
		byte returnState = 0;
		if (pointerX != -1 && pointerX >= GameView.screenWidth - 45 && pointerY >= barTop) {
			returnState = 2;
		}
		// Moves the right button 5 pixels left of its label. For example, a width of 240 and a
		// backWidth of 30 give returnX = 202 and a button at 197.
		final int capsOffset = 5;
		returnButton.paintButton(g, returnX - capsOffset, barTop, ContainerPanel.backWidth + 10,
				returnState);
		GameUtils.drawShadowedString(g, "返回", returnX,
				barTop + (23 - Config.lineHeight) / 2, 16316576);
	}

	/**
	 * Returns true only when KEY_ACCOUNT reads as null, so an empty stored value counts as present
	 * here.
	 */
	private static boolean isAccountMissing() {
		if (PersistentCache.readString("KEY_ACCOUNT") == null) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the client flag that the 310011 case sets, moves focus to the login panel and
	 * disables the menu buttons so that only the panel takes input; onBack undoes this.
	 */
	public final void doLogin() {
		GameClient.clearFlag(GameClient.bufferSize);
		loginPanel.setEnabled(true);
		loginPanel.focusById(loginPanel.id);
		setButtonsEnabled(false);
	}

	/**
	 * Runs the action for the menu button whose id is given; ids not listed do nothing.
	 */
	protected final void onDetach(final Widget widget) {
		switch (widget.id) {
		case 310010: {
			doLogin();
			return;
		}
		case 310011: {
			// With no stored account, panel 114 opens at depth 0; the recharge case opens the same
			// panel at depth 2.
			if (isAccountMissing()) {
				final ContainerPanel panel = WidgetFactory.getInstance()
						.getOrCreate(114);
				panel.setDepth(0);
				return;
			}
			final String savedAccount = PersistentCache.readString("KEY_ACCOUNT");
			if (savedAccount != null && savedAccount.length() > 0) {
				// Expects the stored value to be the account and password joined by "|", read as
				// parts[0] and parts[1].
				final String[] parts = GameUtils.split(savedAccount, "|");
				GameClient.setFlag(GameClient.bufferSize);
				GameUi.getInstance().startSession(true, null,
						parts[0].toString(), parts[1].toString());
				return;
			}
			GameClient.resetSession("未保存账号密码或未登录游戏");
			return;
		}
		case 310012: {
			// A defaultFlag outside 70 to 119 opens the web payment page with that flag and then
			// quits the app.
			if (GameConfig.defaultFlag < 70 || GameConfig.defaultFlag > 119) {
				MyMidlet.instance.openUrl("http://wap.pay.example/pay/wappay.php?channel="
						+ GameConfig.defaultFlag
						+ "&clientType=" + 0);
				MyMidlet.instance.exitApp(true);
				return;
			}
			final ContainerPanel panel = WidgetFactory.getInstance()
					.getOrCreate(114);
			panel.setDepth(2);
			return;
		}
		case 310013: {
			// Dialog id 2 comes back to onIndexChanged, which opens homeUrl and quits.
			WidgetFactory.getInstance().createSprite("确定退出游戏并打开论坛？", 2, this);
			return;
		}
		case 310014: {
			// The chosen string comes back through acceptInput.
			final String[] options = { "CMWAP", "CMNET" };
			WidgetFactory.getInstance().showOptions(options, this);
			return;
		}
		case 310015: {
			// Stops and empties the send channel and resets client state and session counters
			// before the request is queued, then points the channel at the current pipe's URL.
			GameView.setBusy(false, true);
			fonts.sendChannel.close();
			fonts.sendChannel.clearQueue();
			GameClient.state = 0;
			GameClient.paused = false;
			fonts.sendChannel.serverUrl = GameClient.getServerUrl(GameClient.useAltPipe);
			Session.sessionIndex = 0;
			Session.sessionCount = 0;
			// Starts the packet with the short 1504, then writes the short 1303, a zero byte and
			// defaultFlag; the channel starts only after the packet is queued.
			final DataWriter writer = new DataWriter();
			writer.resetWithShort(1504);
			writer.writeShortValue(1303);
			writer.writeByteValue(0);
			writer.writeShortValue(GameConfig.defaultFlag);
			fonts.sendPrimary(writer.buffer.toByteArray());
			fonts.sendChannel.start();
			return;
		}
		case 310016: {
			// Dialog id 0 makes onIndexChanged quit the app.
			WidgetFactory.getInstance().createSprite("退出游戏", 0, this);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Despite its parameter name, this toggles the enabled state of the seven menu buttons;
	 * backButton is left unchanged.
	 */
	private void setButtonsEnabled(final boolean visible) {
		accountButton.setEnabled(visible);
		loginButton.setEnabled(visible);
		rechargeButton.setEnabled(visible);
		forumButton.setEnabled(visible);
		connectTypeButton.setEnabled(visible);
		startGameButton.setEnabled(visible);
		exitButton.setEnabled(visible);
	}

	/**
	 * Rebuilds the status list with a single header line: ref tag 1 followed by tag 2 for the
	 * alternate pipe or tag 3 otherwise.
	 */
	private void updateConnectText() {
		statusText.reset();
		final StringBuffer sb = new StringBuffer(
				TextLayout.buildRefTag(2034020, 1));
		if (GameClient.useAltPipe) {
			sb.append(TextLayout.buildRefTag(2034020, 2));
		} else {
			sb.append(TextLayout.buildRefTag(2034020, 3));
		}
		statusText.addHeaderItem(sb.toString());
	}

	/**
	 * A stored "1" selects the alternate pipe, and any other non-empty value selects the default.
	 * A null or empty value, or an exception, leaves useAltPipe as it is.
	 */
	private static void loadConnectType() {
		try {
			final String savedType = PersistentCache
					.readString("KEY_CONNECT_TYPE");
			if (savedType != null && savedType.length() > 0) {
				GameClient.useAltPipe = savedType.equals("1");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * If an image fails to load, the rest of the background is skipped for that frame but the
	 * children still paint. The image field stays null, so loading is tried again on the next
	 * frame.
	 */
	public final void paint(final Graphics g, final int pointerX, final int pointerY) {
		final int anchor = 0;
		try {
			if (this.pathBuffer == null) {
				this.pathBuffer = new StringBuffer();
			}
			if (this.imageTopLeft == null) {
				this.pathBuffer.setLength(0);
				this.pathBuffer.append(Config.resourcePaths[0]);
				this.pathBuffer.append("6060000.png");
				this.imageTopLeft = Image.createImage(this.pathBuffer.toString());
			}
			// The four quadrant images meet at the screen centre. The other three reuse the
			// top-left image's size for their offsets. For example, a 240x320 screen with a 100x80
			// image gives left = 20 and top = 80.
			final int left = (GameView.screenWidth >> 1) - this.imageTopLeft.getWidth();
			final int top = (GameView.screenHeight >> 1) - this.imageTopLeft.getHeight();
			g.drawImage(this.imageTopLeft, left, top, anchor);
			if (this.imageTopRight == null) {
				this.pathBuffer.setLength(0);
				this.pathBuffer.append(Config.resourcePaths[0]);
				this.pathBuffer.append("6070000.png");
				this.imageTopRight = Image.createImage(this.pathBuffer.toString());
			}
			g.drawImage(this.imageTopRight, GameView.screenWidth >> 1,
					top, anchor);
			if (this.imageBottomLeft == null) {
				this.pathBuffer.setLength(0);
				this.pathBuffer.append(Config.resourcePaths[0]);
				this.pathBuffer.append("6080000.png");
				this.imageBottomLeft = Image.createImage(this.pathBuffer.toString());
			}
			g.drawImage(this.imageBottomLeft, left,
					GameView.screenHeight >> 1, anchor);
			if (this.imageBottomRight == null) {
				this.pathBuffer.setLength(0);
				this.pathBuffer.append(Config.resourcePaths[0]);
				this.pathBuffer.append("6090000.png");
				this.imageBottomRight = Image.createImage(this.pathBuffer.toString());
			}
			g.drawImage(this.imageBottomRight, GameView.screenWidth >> 1,
					GameView.screenHeight >> 1, anchor);
		} catch (IOException ex) {
		}
		// Children paint after the background so they appear over it.
		super.paint(g, pointerX, pointerY);
		// Passes -1 so the label never shows a touch state.
		this.topBar.paint(g, -1, -1);
		overlay2.draw(backButton.getMidX(), backButton.getMidY(), g);
	}

	// Closes the login panel if it is open, otherwise asks to quit the game
	protected final void onBack() {
		if (loginPanel == null || !loginPanel.isEnabled()) {
			final WidgetFactory widgetFactory = WidgetFactory.getInstance();
			widgetFactory.createSprite("*2退出游戏", 0, this);
			return;
		}
		// Returns the menu to the state it had before doLogin and gives focus to the login button
		// (310010).
		setButtonsEnabled(true);
		focusById(310010);
		loginPanel.setEnabled(false);
	}

	/**
	 * Stores "0" or "1", the values loadConnectType reads, and re-runs client init so the new pipe
	 * takes effect. Any other option changes nothing, and the method always returns true.
	 */
	public final boolean acceptInput(final String option) {
		if (option.equals("CMWAP")) {
			GameClient.useAltPipe = false;
			updateConnectText();
			PersistentCache.writeString("KEY_CONNECT_TYPE", "0");
			GameClient.getInstance().init();
		} else if (option.equals("CMNET")) {
			GameClient.useAltPipe = true;
			updateConnectText();
			PersistentCache.writeString("KEY_CONNECT_TYPE", "1");
			GameClient.getInstance().init();
		}
		loadConnectType();
		return true;
	}

	/**
	 * dialogId is the id passed to createSprite: 0 comes from the exit button and onBack, and 2
	 * from the forum button.
	 */
	public final void onIndexChanged(final int dialogId) {
		if (dialogId == 0) {
			GameView.resetTouch();
			MyMidlet.instance.exitApp(true);
		} else if (1 == dialogId) {
			MyMidlet.instance.exitWithUrl();
		} else if (2 == dialogId) {
			MyMidlet.instance.openUrl(GameConfig.homeUrl);
			MyMidlet.instance.exitApp(true);
		}
	}

	// Rescales and recentres the widgets to the current screen size
	protected final void layoutForScreen() {
		// A 360x360 screen keeps the layout's own positions.
		if (GameView.screenHeight == 360 && GameView.screenWidth == 360) {
			return;
		}
		// Each button's y is recomputed from the screen height, the panel's old height and its
		// current y. setHeight runs last because every one of these calls reads super.height.
		if (GameView.screenHeight != super.height) {
			backButton.y = (short) GameUtils.scaledDivide(GameView.screenHeight, super.height,
					this.backButton.y);
			accountButton.y = (short) GameUtils.scaledDivide(GameView.screenHeight, super.height,
					this.accountButton.y);
			loginButton.y = (short) GameUtils.scaledDivide(GameView.screenHeight, super.height,
					this.loginButton.y);
			rechargeButton.y = (short) GameUtils.scaledDivide(GameView.screenHeight, super.height,
					this.rechargeButton.y);
			forumButton.y = (short) GameUtils.scaledDivide(GameView.screenHeight, super.height,
					this.forumButton.y);
			connectTypeButton.y = (short) GameUtils.scaledDivide(GameView.screenHeight, super.height,
					this.connectTypeButton.y);
			startGameButton.y = (short) GameUtils.scaledDivide(GameView.screenHeight, super.height,
					this.startGameButton.y);
			exitButton.y = (short) GameUtils.scaledDivide(GameView.screenHeight, super.height,
					this.exitButton.y);
			setHeight(GameView.screenHeight);
		}
		// Centres each button across the width, so a 240-wide screen and a 100-wide button give x
		// = 70. The login panel moves by the difference from its centred x, and statusText sits 4
		// pixels from the right edge.
		if (GameView.screenWidth != super.width) {
			accountButton.x = (short) ((GameView.screenWidth - this.accountButton.width) / 2);
			loginButton.x = (short) ((GameView.screenWidth - this.loginButton.width) / 2);
			rechargeButton.x = (short) ((GameView.screenWidth - this.rechargeButton.width) / 2);
			forumButton.x = (short) ((GameView.screenWidth - this.forumButton.width) / 2);
			connectTypeButton.x = (short) ((GameView.screenWidth - this.connectTypeButton.width) / 2);
			startGameButton.x = (short) ((GameView.screenWidth - this.startGameButton.width) / 2);
			exitButton.x = (short) ((GameView.screenWidth - this.exitButton.width) / 2);
			loginPanel.moveX((GameView.screenWidth - loginPanel.width
					>> 1)
					- loginPanel.x);
			statusText.x = (short) (GameView.screenWidth - this.statusText.width - 4);
			backButton.width = GameView.screenWidth;
			// Setting this last means later calls at the same width skip this branch.
			super.width = GameView.screenWidth;
		}
	}
}
