/*
 * Builds UI widgets keyed by integer type ids and registers them on the inherited screen stack.
 * createByType turns an id into a widget instance; getOrCreate reuses what getExisting returns or
 * builds one, then passes the widget to mapNodeType. mapNodeType folds related ids onto a shared
 * slot type before calling pushScreen. The convenience methods each fetch or build one kind of
 * widget this way, set its parent and fill it with text, lists or icons. One lazily created
 * instance is reached through getInstance, and the static helpers go through it.
 */
package unnamed;

import java.util.Vector;

public final class ComponentFactory extends ScreenStack {
	
	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private ComponentFactory() {
	};
	/**
	 * Passes event to the widget for nodeId. With createIfMissing the widget is first built and
	 * registered through getOrCreate; otherwise the event is dropped when getExisting yields null.
	 */
	public final void bindListener(int nodeId, PacketList event, boolean createIfMissing) {
		final WidgetContainer node = createIfMissing ? (WidgetContainer) getOrCreate(nodeId) :
						(WidgetContainer) getExisting(nodeId);
		if (node != null)
			node.handleEvent(event);
	}

	/**
	 * Uses 3000 as the duration that createTextFieldWithLimit hands to the panel timer's restart.
	 */
	public final TextInputPanel createTextField(final String word) {
		return createTextFieldWithLimit(word, 3000);
	}

	/**
	 * Fetches or builds the type 50 panel, appends word to its titleLabel selector and keeps at
	 * most five items. It then sizes the selector to its content and restarts the panel timer with
	 * duration. An empty word returns the panel without touching the text or the timer, though
	 * getOrCreate has still registered it.
	 */
	public final TextInputPanel createTextFieldWithLimit(
			String word, int duration) {
		TextInputPanel panel = (TextInputPanel) getOrCreate(50);

		final TextInputPanel p = panel;
		final String word2 = word;
		final int duration2 = duration;
		// A null word is not accepted, because equals is called on it.
		if (word2.equals("") || word2.length() == 0)
			return panel;

		final Selector v = p.titleLabel;
		// A message still showing is replaced by the new one (reset after the add lost the new one too).
		if (p.timer.isStarted())
			v.reset();

		// Flag 8388608 is cleared only when addTextSplit returns true; otherwise the selector's
		// flags stay as they were.
		if (v.addTextSplit(word2)) {
			v.clearFlags(8388608);
		}
		int count;
		// keep at most five lines
		while ((count = v.getItemCount()) > 5)
			v.removeFirst(0);

		// Height is the selector's total height plus 2, with a width argument of 0; three lines
		// totalling 45 give 47.
		v.setSize(0, v.getTotalHeight() + 2);
		// Restarting after the text change starts a fresh display period, and the isStarted check
		// above reads this same timer.
		p.timer.restart(duration2);

		return panel;
	}

	/**
	 * Builds a dialog through createNode, configures it with src, title, the fixed mode 2 and
	 * iconUrls, and stores value as maxValue.
	 */
	public final WidgetContainer createNodeWithValue(final String word, final int user, 
			final WidgetContainer owner, final int src,
			String title, int bgColor, String iconUrls, int value) {
		WidgetContainer node;
		if ((node = createNode(word, user, owner)) != null) {
			((QuantityDialog) node).configure(src, title, 2, iconUrls);
			((QuantityDialog) node).maxValue = value;
		}
		return node;
	}

	/**
	 * Same as createNodeWithValue, except operandValue goes in configure's third place and text in
	 * its fourth, and no maximum is stored.
	 */
	public final WidgetContainer createNodeWithText(final String word, final int operandType, 
			final WidgetContainer node, final int depth,
			String title, int operandValue, String text) {
		WidgetContainer v;
		if ((v = createNode(word, operandType, node)) != null) {
			((QuantityDialog) v).configure(depth, title, operandValue, text);
		}
		return v;
	}

	/**
	 * Builds a named dialog, then adds flag bits 262660 to its item 1001 selector, the selector
	 * createNode filled with word.
	 */
	public final QuantityDialog createStyledNode(final String word, 
			final int src, final WidgetContainer node, String title,
			String msg, boolean isFlag) {
		QuantityDialog panel = createNamedNode(word, src, node, title, msg);

		final QuantityDialog panel2 = (QuantityDialog) panel;
		((Selector) ((QuantityDialog) panel2)
				.findItem(1001)).addFlags(262660);
		return panel;
	}

	/**
	 * Delegates to createNode, then calls setTexts with text and label on the new dialog.
	 */
	public final QuantityDialog createNamedNode(final String name, 
			final int user, final WidgetContainer owner, String text,
			String label) {
		QuantityDialog panel;
		(panel = createNode(name, user, owner)).setTexts(text, label);
		return panel;
	}

	/**
	 * Closes window 1 and registers a new QuantityDialog under type 1. It then attaches the dialog
	 * to node, stores operation in value and writes word into the item 1001 selector. Flag 8388608
	 * follows addTextSplit's result: cleared on true, set on false. The dialog grows when the text
	 * reaches the labels. Pending keys on MainCanvas are cleared before the dialog is returned.
	 */
	public final QuantityDialog createNode(final String word, final int operation,
			final WidgetContainer node) {
		closeWindow(1);
		QuantityDialog v = new QuantityDialog();
		mapNodeType(1, v);

		final QuantityDialog panel = v;
		v.setParent(node);

		final int operation2 = operation;
		final QuantityDialog panel2 = v;
		final String word2 = word;

		panel2.value = operation2;
		final QuantityDialog v2 = panel2;

		Selector v3 = (Selector) v2.findItem(1001);
		if (((Selector) v3).addTextSplit(word2))
			((Selector) v3).clearFlags(8388608);
		else
			((Selector) v3).addFlags(8388608);
		((Selector) v3).updateLayout();

		// grow the dialog when the text is taller than the buttons' position
		if (((Selector) v3).getBottomEdge() + 5 > v2.titleLabel.posY) {
			// Both labels move to 5 below the text's bottom edge; a bottom edge of 80 puts them at
			// 85. The short cast limits the position to 32767.
			v2.titleLabel.posY = (short) (((Selector) v3).getBottomEdge() + 5) ;
			v2.hintLabel.posY = (short) (((Selector) v3).getBottomEdge() + 5);
			// New height is the text's total height plus twice the title label height, because the
			// shift by 1 doubles it.
			v2.setHeight(((Selector) v3).getTotalHeight()
					+ (v2.titleLabel.height << 1));
		}

		MainCanvas.getInstance().clearKeys();
		return panel;
	}

	/**
	 * Works out the slot type for nodeType and pushes n with both the original id and that slot
	 * type. Ids without a case keep their own value; for example, 302 is pushed as (302, n, 301)
	 * and 11 as (11, n, 5).
	 */
	public final void mapNodeType(final int nodeType, final WidgetContainer n) {
		int type = nodeType;
		// node types that share a slot are registered under a common type
		switch (nodeType) {
			case 10:
			case 310:
				// The only side effect in the switch; ids 10 and 310 keep their own type.
				NetManager.loginState = 0;
				break;
			case 11:
				type = 5;
				break;
			case 12:
			case 48:
			case 73:
			case 81:
			case 302:
			case 303:
			case 305:
			case 306:
			case 315:
			case 316:
			case 319:
			case 326:
			case 327:
			case 329:
			case 332:
			case 368:
			case 388:
			case 396:
			case 404:
			case 406:
			case 408:
			case 501:
			case 502:
			case 503:
				type = 301;
				break;
			case 29:
			case 30:
				type = 28;
				break;
			case 31:
			case 32:
				// 31 maps to itself, so only 32 is really moved, onto 31's slot.
				type = 31;
				break;
			case 178:
			case 317:
			case 370:
			case 422:
				type = 9;
				break;
			case 216:
				type = 23;
				break;
			case 300:
			case 399:
				type = 313;
				break;
			case 325:
				type = 44;
				break;
			case 330:
			case 389:
				type = 324;
				break;
			case 334:
			case 350:
			case 375:
			case 386:
			case 387:
				type = 322;
				break;
			case 336:
			case 338:
			case 397:
				type = 333;
				break;
			case 337:
				type = 104;
				break;
			case 341:
			case 342:
			case 343:
				type = 340;
				break;
			case 355:
				type = 328;
				break;
			case 362:
			case 363:
			case 364:
			case 365:
				type = 335;
				break;
			case 372:
				type = 50;
				break;
			case 374:
				type = 356;
				break;
			case 381:
			case 382:
				type = 380;
				break;
			default:
				break;
		}

		// Reached for every id, including those that fall through to the default branch.
		super.pushScreen(nodeType, n, type);
	}

	/**
	 * Calls setLevel with desc on an existing widget of this type. It never creates one and does
	 * nothing when getExisting finds none.
	 */
	public static void setNodeState(final int type, final int desc) {
		WidgetContainer node;
		if ((node = (WidgetContainer) getInstance()
				.getExisting(type)) == null)
			return;

		node.setLevel(desc);
	}

	/**
	 * Calls onEnter on an existing widget of this type; a missing widget is ignored rather than
	 * created.
	 */
	public static void releaseNode(int type) {
		WidgetContainer node;
		if ((node = (WidgetContainer) getInstance()
				.getExisting(type)) != null)
			node.onEnter();
	}

	/**
	 * Delegates with tickCount 0, dragging off and highlight off.
	 */
	public final PetListPanel createSelectMenu(Vector items, String[] commands,
			WidgetContainer owner) {
		return createSelectMenuEx(items, commands, 0, false, false, owner);
	}

	/**
	 * Reuses or builds the type 47 panel. A null node skips setParent, so the panel keeps whatever
	 * parent it already had, then receives the data.
	 */
	public final PetListPanel createSelectMenuEx(Vector items, String[] commands, int tickCount,
			boolean draggable, boolean showHighlight, WidgetContainer node) {
		PetListPanel panel = (PetListPanel) getOrCreate(47);
		final PetListPanel panel2 = panel;

		if (node != null)
			panel2.setParent(node);

		panel2.setData(items, commands, tickCount, draggable, showHighlight);
		return panel;
	}

	/**
	 * Reuses or builds the type 26 panel, applies the shared SkillPanel.currentMode, then sets
	 * level and refreshes with level and iconIds, in that order.
	 */
	public final SkillPanel createAnimation(WidgetContainer parent, byte level, int[] iconIds) {
		SkillPanel panel = (SkillPanel) getOrCreate(26);

		if (parent != null)
			panel.setParent(parent);

		final SkillPanel panel2 = panel;

		panel2.setMode(SkillPanel.currentMode);
		panel2.setLevel(level);
		panel2.refreshSkills(level, iconIds);
		return panel;
	}

	/**
	 * Defaults are i = 1, flag false, flag1 true and no byte array.
	 */
	public final void showMessageList(Vector messages, WidgetContainer parent) {
		showMessageListEx(messages, parent, 1, false, true, null);
	}

	public final void showMessage(String[] messages, WidgetContainer parent) {
		showDialog(messages, parent, 1, false, true, null, null);
	}

	/**
	 * Copies the Vector into a String array; an element that is not a String makes the cast throw
	 * ClassCastException.
	 */
	public final void showMessageListEx(final Vector messages, WidgetContainer parent, int i, boolean flag,
			boolean flag1, byte[] is) {
		final String[] msgs = new String[messages.size()];
		for (int n = 0; n < msgs.length; n++)
			msgs[n] = (String) messages.elementAt(n);

		final WidgetContainer parent2 = parent;
		showDialog(msgs, parent2, i, flag, flag1, is, null);
	}

	/**
	 * Types 28, 29 and 30 all push under slot 28 through mapNodeType. With 28 taken and 29 free,
	 * the menu is built as type 29. When all three exist, nothing is shown.
	 */
	public final void showDialog(String[] messages, WidgetContainer parent, int i, boolean flag,
			boolean flag1, byte[] is, int[] is1) {
		// use the first free menu slot among types 28..30
		for (int n = 0; n < 3; n++)
			if (null == getExisting(n + 28)) {
				PopupMenu choiceMenu = new PopupMenu();
				mapNodeType(n + 28, choiceMenu);
				final PopupMenu choiceMenu2 = choiceMenu;
				choiceMenu2.setParent(parent);

				choiceMenu2.show(messages, i, flag, flag1, is, null);
				break;
			}
	}

	/**
	 * Walks types 380 and 381. An existing panel is disabled and skipped; the first missing one is
	 * built as an EquipPanel, filled, and ends the call, so at most one panel is created per call.
	 * Both ids push under slot 380, and a 381 panel gets the 380 panel as parent instead of
	 * parent.
	 */
	public final void showTradeDialog(final String[] options, Sprite[] icons, int value,
			WidgetContainer parent, Sprite player) {
		for (int i = 0; i < 2; i++) {
			final int menuType = i + 380;
			if (null != getExisting(menuType)) {
				((WidgetContainer) getExisting(menuType))
						.setEnabled(false);
				continue;
			}

			EquipPanel servicePanel = new EquipPanel();
			mapNodeType(menuType, servicePanel);

			servicePanel
					.setParent(i > 0 ? (WidgetContainer) getExisting(380)
							: parent);

			final int fixedValue = 5600000;
			servicePanel.itemList.clearAll();
			servicePanel.itemNames = options;
			servicePanel.itemIcons = icons;

			if (fixedValue > 0)
				servicePanel.itemList
						.setCellStyle(new Sprite(fixedValue));
			servicePanel.badgeIcon = player;

			EquipPanel v = servicePanel;
			v.itemList.clearAll();
			// min bounds the loop by both the icon count and the list's item count, so surplus
			// icons or cells get nothing; a null icons array throws here.
			final int min = Math.min(v.itemIcons.length,
					v.itemList.itemCount());

			for (int n = 0; n < min; n++) {
				final ListItem item = new ListItem("", 0);
				final ListItem i3 = item;
				item.setIcon(v.itemIcons[n], (byte) 0);
				v.itemList.setItem(i3, n);
			}

			// Exactly one item adds flag 0, two to six add 1, and more than six add 4; a min of 0
			// also takes the middle branch and adds 1.
			if (min == 1) {
				v.itemList.addFlags(0);
			} else if (min <= 6) {
				v.itemList.addFlags(1);
			} else
				v.itemList.addFlags(4);

			// Returning after the first build keeps 381 from also being built in the same call.
			return;
		}
	}

	/**
	 * Delegates with type 0, no titles, no list, and zero index and tick count.
	 */
	public final TradeScreen createChatPanel(WidgetContainer parent, Vector messages) {
		return createListViewFull(parent, messages,
				(byte) 0, null, 0, null, 0, false);
	}

	/**
	 * Reuses or builds the type 11 widget, which mapNodeType pushes under slot 5. It sets parent
	 * and forwards the arguments to setup with no icons and an empty title.
	 */
	public final TradeScreen createListViewFull(WidgetContainer parent, Vector messages,
			byte type, String[] title, int activeIndex, Equipment list, int tickCount,
			boolean showHighlight) {
		TradeScreen statusBar = (TradeScreen) getOrCreate(11);

		final TradeScreen v = (TradeScreen) statusBar;
		v.setParent(parent);

		v.setup(messages, type, title, null, 0, list, activeIndex,
				tickCount, showHighlight, "");
		return statusBar;
	}

	/**
	 * Uses the same type 11 widget as createListViewFull, but passes commands and icons, no
	 * equipment list, and title as setup's last argument.
	 */
	public final TradeScreen createListViewWithTitle(WidgetContainer parent, Vector messages,
			byte type, String[] commands, int tickCount, Vector icons,
			int activeIndex, String title) {
		TradeScreen statusBar = (TradeScreen) getOrCreate(11);

		final TradeScreen v = statusBar;
		v.setParent(parent);

		v.setup(messages, type, commands, icons, activeIndex, null,
				tickCount, 0, false, title);
		return statusBar;
	}

	/**
	 * setupTabs runs only when no widget of nodeType exists yet, so a reused panel keeps its
	 * earlier tabs. It is also returned without going through mapNodeType.
	 */
	private TabbedScreen getOrCreatePanel(int nodeType, int[] iconIds,
			String[] title, String subtitle, boolean reset) {
		TabbedScreen p = (TabbedScreen) getExisting(nodeType);
		if (p == null) {
			(p = (TabbedScreen) getOrCreate(nodeType)).setupTabs(iconIds, title, subtitle, true);
		}
		return p;
	}

	/**
	 * Builds or reuses the type 31 tab panel; its four tab ids match createByType cases for player
	 * info, attributes, power and status. It refreshes the selection, sends byte 1 under 1039,
	 * then calls onEnter on the panel through releaseNode.
	 */
	public static TabbedScreen createCharacterPanel() {
		final int[] iconIds = { 8, 133, 358, 321 };
		final String[] title = { "基础", "属性", "神通", "状态" };

		final TabbedScreen panel = ComponentFactory
				.getInstance().getOrCreatePanel(31, iconIds, title,
						"人物", true);

		panel.updateSelection();

		PacketList.sendByte(1039, (byte) 1);

		ComponentFactory.getInstance();
		releaseNode(31);

		return panel;
	}

	/**
	 * Same pattern under type 32, which shares slot 31 in mapNodeType. A new Banner for index
	 * replaces owner on every call, while the tabs are set only on first creation.
	 */
	public static TabbedScreen createPetPanel(int index) {
		final int[] iconIds = { 141, 137, 134, 138 };
		final String[] title = { "基础", "属性", "内丹", "资质" };
		final TabbedScreen panel = ComponentFactory
				.getInstance().getOrCreatePanel(32, iconIds, title,
						"宠物", true);

		panel.owner = new Banner(index);

		return panel;
	}

	/**
	 * Opens the type 11 list with three fixed commands and UnitRegistry.initialLevel as its type,
	 * then prefixes opt to the title.
	 */
	public static void showOptions(Vector items, String opt, WidgetContainer parent) {
		final String[] title = new String[] {"赠送", "查看", "丢弃" };
		TradeScreen statusBar = ComponentFactory.getInstance()
				.createListViewWithTitle(parent, items,
						UnitRegistry.initialLevel, title, 0, null, 0, "");

		final TradeScreen v = statusBar;
		v.setTitle("赠送:" + opt);
	}

	/**
	 * Rebuilds the type 319 screen by copying the map's objects into nearbyPlayers. Status 1 skips
	 * flagged players and status 6 skips the local player, matched by id. It writes one row per
	 * player with name, kind and level, then fills menuItems for the selected row. Every map
	 * object is cast to Hero, so any other type throws ClassCastException.
	 */
	public final void refreshPlayerList(int status) {
		NearbyPlayerScreen s = (NearbyPlayerScreen) getOrCreate(319);

		final NearbyPlayerScreen screen = s;
		screen.nearbyPlayers.removeAllElements();
		screen.menuItems.removeAllElements();

		Vector players;
		int count = (players = IsoMap.getInstance().getObjects())
				.size();

		for (int i = 0; i < count; i++) {
			final Hero player = (Hero) players.elementAt(i);

			if ((status == 1 && player.isFlagged())
					|| (status == 6 && GameState.player
							.getId() == player.getId())) {
				continue;
			}

			screen.nearbyPlayers.addElement(player);
		}

		screen.playerList.clearItems();

		count = screen.nearbyPlayers.size();

		for (int n = 0; n < count; n++) {
			final Hero player = (Hero) screen.nearbyPlayers
					.elementAt(n);

			screen.playerList.appendLine(player.getName());
			// Multiplying before dividing gives half the header width with integer rounding; a
			// width of 101 gives 303 / 6 = 50.
			screen.playerList.addTextToLast(player.getKindName(),
					screen.headerLabel.width * 3 / 6);
			screen.playerList.setLastItemText(player.getLevel() + "级");
		}

		// With no players the menu stays empty, because it was cleared at the start.
		if (screen.nearbyPlayers.size() > 0) {

			// The selected index must lie within nearbyPlayers, or elementAt throws.
			final int selected = screen.playerList.getSelected();

			final Hero player;
			if ((player = (Hero) screen.nearbyPlayers
					.elementAt(selected)) == null)
				return;

			screen.menuItems.addElement("玩家详情");

			// Status picks the extra actions after the shared first entry; statuses without a case
			// get only that entry. Status 10 leaves out the block entry when
			// GameState.containsChat already holds the name.
			switch (status) {
				case 1:
					screen.menuItems.addElement("邀请加入");
					break;
				case 6:
					screen.menuItems.addElement("邀请入帮");
					break;
				case 9:
					screen.menuItems.addElement("物品交易");
					break;
				case 10:
					if (!GameState
							.containsChat(player.getName()))
						screen.menuItems.addElement("拉黑");

					screen.menuItems.addElement("PK");
					break;
				case 11:
					screen.menuItems.addElement("加为好友");
					break;
				case 12:
					screen.menuItems.addElement("物品交易");
					screen.menuItems.addElement("加为好友");
					screen.menuItems.addElement("私        聊");
					screen.menuItems.addElement("邀请入帮");
					screen.menuItems.addElement("邀请加入");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Reuses or builds the type 9 TextPanel, which keeps slot 9, and sets msg with the second
	 * argument true.
	 */
	public final void showChat(String msg) {
		final TextPanel panel = (TextPanel) getOrCreate(9);
		final TextPanel p = panel;

		p.setMessage(msg, true);
	}

	/**
	 * Set on the first getInstance call and kept from then on.
	 */
	private static ComponentFactory inst;
	public static ComponentFactory getInstance() {
		if (inst == null) {
			inst = new ComponentFactory();
		}
		return inst;
	}

	// creates a new widget for the given type id
	public static WidgetContainer createByType(final int nodeType) {
		// Type 3 returns MainScreen's shared instance, not a new object. Ids without a case, such
		// as 13, get a plain WidgetContainer, so the result is never null. Several ids share a
		// class: 28 to 30, 31 to 32, 340 to 343, 362 to 365, 380 to 382 and 501 to 503.
		WidgetContainer widget;
		switch (nodeType) {
		case 1:
			widget = new QuantityDialog();
			break;
		case 2:
			widget = new LoginPanel();
			break;
		case 3:
			widget = MainScreen.getInstance();
			break;
		case 4:
			widget = new WarehouseWindow();
			break;
		case 5:
			widget = new BagWindow();
			break;
		case 6:
			widget = new RewardScreen();
			break;
		case 7:
			widget = new ItemShopScreen();
			break;
		case 8:
			widget = new PlayerInfoScreen();
			break;
		case 9:
			widget = new TextPanel();
			break;
		case 10:
			widget = new ServerSelectScreen();
			break;
		case 11:
			widget = new TradeScreen();
			break;
		case 12:
			widget = new NoticeWindow();
			break;
		case 14:
			widget = new RoleSelectScreen();
			break;
		case 16:
			widget = new PlayerTradeScreen();
			break;
		case 18:
			widget = new EquipScreen();
			break;
		case 20:
			widget = new BattleScreen();
			break;
		case 21:
			widget = new ChatPage();
			break;
		case 23:
			widget = new SystemSettingsScreen();
			break;
		case 26:
			widget = new SkillPanel();
			break;
		case 28:
		case 29:
		case 30:
			widget = new PopupMenu();
			break;
		case 31:
		case 32:
			widget = new TabbedScreen();
			break;
		case 44:
			widget = new ConsignCategoryPanel();
			break;
		case 45:
			widget = new MapWorldScreen();
			break;
		case 46:
			widget = new MapNavigatePanel();
			break;
		case 47:
			widget = new PetListPanel();
			break;
		case 48:
			widget = new PetStoragePanel();
			break;
		case 50:
			widget = new TextInputPanel();
			break;
		case 61:
			widget = new MapLoadingScreen();
			break;
		case 70:
			widget = new SoldItemsWindow();
			break;
		case 71:
			widget = new ConsignMerchant();
			break;
		case 73:
			widget = new ConsignItemDialog();
			break;
		case 74:
			widget = new TaskRewardPanel();
			break;
		case 80:
			widget = new TeamMemberWindow();
			break;
		case 81:
			widget = new ApplyListWindow();
			break;
		case 83:
			widget = new TeamInviteWindow();
			break;
		case 103:
			widget = new EquipUpgradePanel();
			break;
		case 104:
			widget = new ExpiredItemScreen();
			break;
		case 105:
			widget = new PetFusionPanel();
			break;
		case 107:
			widget = new AttackStrategyPage();
			break;
		case 108:
			widget = new BattleStatusPage();
			break;
		case 112:
			widget = new ConsignPetSearchPanel();
			break;
		case 114:
			widget = new AccountPanel();
			break;
		case 128:
			widget = new PartyMemberPanel();
			break;
		case 133:
			widget = new AttributePanel();
			break;
		case 134:
			widget = new PetPillPage();
			break;
		case 137:
			widget = new PetAttributePage();
			break;
		case 138:
			widget = new PetQualityPage();
			break;
		case 139:
			widget = new RefineResultPanel();
			break;
		case 140:
			widget = new InnerElixirUpgradePanel();
			break;
		case 141:
			widget = new PetInfoPage();
			break;
		case 178:
			widget = new SkillDetailScreen();
			break;
		case 179:
			widget = new SkillTreePanel();
			break;
		case 203:
			widget = new SkillTabPanel();
			break;
		case 204:
			widget = new SkillDetailPanel();
			break;
		case 205:
			widget = new StallScreen();
			break;
		case 210:
			widget = new ShopScreen();
			break;
		case 216:
			widget = new ChatHistoryPanel();
			break;
		case 300:
			widget = new AutoPathPanel();
			break;
		case 301:
			widget = new FriendListScreen();
			break;
		case 302:
			widget = new ContactListWindow();
			break;
		case 303:
			widget = new BlacklistPage();
			break;
		case 305:
			widget = new TeamSearchWindow();
			break;
		case 306:
			widget = new GangMemberScreen();
			break;
		case 307:
			widget = new ChannelSettingPage();
			break;
		case 308:
			widget = new ChatInputPage();
			break;
		case 309:
			widget = new MessageBatcher();
			break;
		case 310:
			widget = new HomeScreen();
			break;
		case 313:
			widget = new ShortcutSelector();
			break;
		case 314:
			widget = new ShortcutDialog();
			break;
		case 315:
			widget = new MemberList();
			break;
		case 316:
			widget = new GuildListPanel();
			break;
		case 317:
			widget = new MemberView();
			break;
		case 318:
			widget = new GuildPanel();
			break;
		case 319:
			widget = new NearbyPlayerScreen();
			break;
		case 321:
			widget = new StatusListWindow();
			break;
		case 322:
			widget = new FormationScreen();
			break;
		case 324:
			widget = new InlayScreen();
			break;
		case 325:
			widget = new CraftRecipeForm();
			break;
		case 326:
			widget = new RecipeListPanel();
			break;
		case 327:
			widget = new UpgradePanel();
			break;
		case 328:
			widget = new RecipeCraftPanel();
			break;
		case 329:
			widget = new SkillUpgradePanel();
			break;
		case 330:
			widget = new SynthesisScreen();
			break;
		case 331:
			widget = new SpiritArrayScreen();
			break;
		case 332:
			widget = new DemonSealRankWindow();
			break;
		case 333:
			widget = new BossInfoWindow();
			break;
		case 334:
			widget = new AchievementPanel();
			break;
		case 335:
			widget = new TowerScreen();
			break;
		case 336:
			widget = new DiscipleScreen();
			break;
		case 337:
			widget = new MentorRewardPanel();
			break;
		case 338:
			widget = new BlessingPanel();
			break;
		case 340:
		case 341:
		case 342:
		case 343:
			widget = new CategoryScreen();
			break;
		case 350:
			widget = new ConsignmentWindow();
			break;
		case 351:
			widget = new TradeDialog();
			break;
		case 352:
			widget = new MountWindow();
			break;
		case 354:
			widget = new LevelSelectScreen();
			break;
		case 355:
			widget = new CraftScreen();
			break;
		case 356:
			widget = new ForgeScreen();
			break;
		case 357:
			widget = new SynthesisForm();
			break;
		case 358:
			widget = new PowerInfoWindow();
			break;
		case 359:
			widget = new MountUpgradeWindow();
			break;
		case 361:
			widget = new PetEvolvePanel();
			break;
		case 362:
		case 363:
		case 364:
		case 365:
			widget = new ChestPanel();
			break;
		case 368:
			widget = new ObtainableItemScreen();
			break;
		case 370:
			widget = new SkillInfoPanel();
			break;
		case 372:
			widget = new OutlinedPanel();
			break;
		case 374:
			widget = new ShopWindow();
			break;
		case 375:
			widget = new GiftPanel();
			break;
		case 380:
		case 381:
		case 382:
			widget = new EquipPanel();
			break;
		case 385:
			widget = new ItemListForm();
			break;
		case 386:
			widget = new BattleSkillPage();
			break;
		case 387:
			widget = new EnhancePanel();
			break;
		case 388:
			widget = new ItemDetailScreen();
			break;
		case 389:
			widget = new EnhanceWindow();
			break;
		case 390:
			widget = new SilverTransferWindow();
			break;
		case 395:
			widget = new GroupActionScreen();
			break;
		case 396:
			widget = new DungeonCopyScreen();
			break;
		case 397:
			widget = new CopyProgressPanel();
			break;
		case 399:
			widget = new TaskListScreen();
			break;
		case 400:
			widget = new CardRechargePage();
			break;
		case 401:
			widget = new BracketScreen();
			break;
		case 402:
			widget = new StatusTextPanel();
			break;
		case 403:
			widget = new BattleLineupPanel();
			break;
		case 404:
			widget = new ShortcutChatScreen();
			break;
		case 405:
			widget = new TrainingPanel();
			break;
		case 406:
			widget = new MailboxPanel();
			break;
		case 407:
			widget = new MailboxScreen();
			break;
		case 408:
			widget = new TaskWindow();
			break;
		case 410:
			widget = new ChallengeScreen();
			break;
		case 411:
			widget = new ArenaRankPage();
			break;
		case 412:
			widget = new SacrificeWindow();
			break;
		case 413:
			widget = new PersonalBattlePage();
			break;
		case 420:
			widget = new RechargeMenuPage();
			break;
		case 421:
			widget = new CreditRechargePanel();
			break;
		case 422:
			widget = new ItemListScreen();
			break;
		case 501:
		case 502:
		case 503:
			widget = new SkillListPage();
			break;
		case 510:
			widget = new GemCutScreen();
			break;
		case 511:
			widget = new ArenaLoadoutScreen();
			break;
		default:
			widget = new WidgetContainer();
			break;
		}
		return (WidgetContainer) widget;
	}

	/**
	 * Returns what getExisting finds for nodeType, or else a new widget from createByType. In both
	 * cases the widget goes through mapNodeType, so each call registers it again.
	 */
	public final WidgetContainer getOrCreate(final int nodeType) {
		WidgetContainer n;
		if ((n = getExisting(nodeType)) == null)
			n = createByType(nodeType);

		mapNodeType(nodeType, n);
		return (WidgetContainer) n;
	}

}
