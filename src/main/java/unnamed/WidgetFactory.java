/*
 * Builds, caches and stacks the game's UI panels, each identified by an int kind. createByType
 * maps a kind to a new panel object. getOrCreate first asks the inherited findByKind for an
 * existing panel, and registerType maps the kind to a stack slot before passing both to the
 * inherited pushScreen, so several kinds can share one slot. The other methods open particular
 * screens (QuantityScreen prompts, timed HelpPanel text, PopupMenu and EquipPanel levels,
 * TradeScreen, tabbed attribute panels, the nearby-player list, a TextBox): each gets a panel this
 * way and then fills its fields. All state lives in the one instance and the stack it inherits
 * from ScreenStack, and the static helpers reach it through getInstance.
 */
package unnamed;

import java.util.Vector;

/**
 * The class is final and its constructor private, so getInstance is the only way to obtain one;
 * findByKind, removeById and pushScreen come from the superclass.
 */
public final class WidgetFactory extends ScreenStack {
    /**
     * Null until the first getInstance call, then holds that same object for the rest of the run.
     */
    private static WidgetFactory instance;

    /**
     * Creates the instance on the first call and returns the same object on every later call; the
     * static helpers below all go through here.
     */
    public static WidgetFactory getInstance() {
        if (instance == null) {
            instance = new WidgetFactory();
        }
        return instance;
    }

    /**
     * Returns a new panel for every kind except 3, which defers to MainScreen.getInstance(). It
     * registers nothing; getOrCreate and the show methods do that. Kinds with no case, such as 13
     * or 999, fall through to a plain ContainerPanel, so a cast made by a caller on an unknown
     * kind fails at the caller rather than here.
     */
    public static ContainerPanel createByType(int kind) {
        switch (kind) {
            case 1: return new QuantityScreen();
            case 2: return new LoginPanel();
            case 3: return MainScreen.getInstance();
            case 4: return new SkillWindow();
            case 5: return new Screen5();
            case 6: return new Screen6();
            case 7: return new MainMenuScreen();
            case 8: return new ItemEquipForm();
            case 9: return new TextBox();
            case 10: return new ServerListScreen();
            case 11: return new TradeScreen();
            case 12: return new Screen12();
            case 14: return new CharacterSelectPanel();
            case 16: return new PlayerTradeScreen();
            case 18: return new EnhanceWindow();
            case 20: return new Screen20();
            case 21: return new Screen21();
            case 23: return new SystemSettingsScreen();
            case 26: return new ItemDetailScreen();
            // Kinds 28 to 30 build the same class because showPopup uses them as three nesting
            // levels, and registerType files 29 and 30 under slot 28.
            case 28: case 29: case 30: return new PopupMenu();
            // Kinds 31 and 32 are the player and pet attribute panels built by createPlayerPanel
            // and createPetPanel.
            case 31: case 32: return new TabbedPanel();
            case 44: return new ConsignCategoryPanel();
            case 45: return new Screen45();
            case 46: return new MapNavigatePanel();
            case 47: return new PetListScreen();
            case 48: return new PetStoragePanel();
            case 50: return new HelpPanel();
            case 61: return new AchievementPanel();
            case 70: return new ConsignedItemsPanel();
            case 71: return new Screen71();
            case 73: return new ConsignItemDialog();
            case 74: return new PetSubmitDialog();
            case 80: return new TeamMemberPage();
            case 81: return new JoinRequestPage();
            case 83: return new TeamInvitePage();
            case 103: return new EquipUpgradePanel();
            case 104: return new ExpiredItemScreen();
            case 105: return new PetFusionPanel();
            case 107: return new Screen107();
            case 108: return new RemainingRoundsPanel();
            case 112: return new ConsignPetSearchPanel();
            case 114: return new Screen114();
            case 128: return new Screen128();
            case 133: return new PlayerAttributePage();
            case 134: return new PetPillPage();
            case 137: return new PetAttributePage();
            case 138: return new PetAptitudePage();
            case 139: return new Screen139();
            case 140: return new Screen140();
            case 141: return new PetBasicPage();
            case 178: return new Screen178();
            case 179: return new Screen179();
            case 203: return new Screen203();
            case 204: return new Screen204();
            case 205: return new Screen205();
            case 210: return new Screen210();
            case 216: return new Screen216();
            case 300: return new Screen300();
            case 301: return new FriendListScreen();
            case 302: return new ContactListWindow();
            case 303: return new BlacklistScreen();
            case 305: return new Screen305();
            case 306: return new Screen306();
            case 307: return new Screen307();
            case 308: return new ChannelSettingPage();
            case 309: return new ChatInputPage();
            case 310: return new RegisterPage();
            case 313: return new Screen313();
            case 314: return new DialogScreen();
            case 315: return new GuildMemberListPanel();
            case 316: return new ApplyListWindow();
            case 317: return new MemberDetailPanel();
            case 318: return new GuildMenu();
            case 319: return new NearbyPlayersPanel();
            case 320: return new Screen320();
            case 321: return new StatusListScreen();
            case 322: return new Screen322();
            case 324: return new Screen324();
            case 325: return new Screen325();
            case 326: return new Screen326();
            case 327: return new Screen327();
            case 328: return new Screen328();
            case 329: return new Screen329();
            case 330: return new Screen330();
            case 331: return new Screen331();
            case 332: return new Screen332();
            case 333: return new Screen333();
            case 334: return new Screen334();
            case 335: return new Screen335();
            case 336: return new Screen336();
            case 337: return new Screen337();
            case 338: return new Screen338();
            case 340: case 341: case 342: case 343: return new Screen340();
            case 350: return new Screen350();
            case 351: return new Screen351();
            case 352: return new Screen352();
            case 354: return new Screen354();
            case 355: return new Screen355();
            case 356: return new Screen356();
            case 357: return new Screen357();
            case 358: return new PlayerPowerPage();
            case 359: return new Screen359();
            case 361: return new Screen361();
            case 362: case 363: case 364: case 365: return new Screen362();
            case 368: return new Screen368();
            case 370: return new Screen370();
            case 372: return new Screen372();
            case 380: case 381: case 382: return new EquipPanel();
            case 385: return new Screen385();
            case 386: return new Screen386();
            case 387: return new Screen387();
            case 388: return new Screen388();
            case 389: return new Screen389();
            case 390: return new Screen390();
            case 400: return new CardRechargePage();
            case 401: return new Screen401();
            case 402: return new Screen402();
            case 403: return new Screen403();
            case 404: return new Screen404();
            case 405: return new Screen405();
            case 406: return new Screen406();
            case 407: return new Screen407();
            case 420: return new Screen420();
            case 421: return new Screen421();
            default: return new ContainerPanel();
        }
    }

    /**
     * registerType runs whether the panel was found or just created, so an existing panel is
     * pushed again under its slot on every call. For example, getOrCreate(11) returns the cached
     * TradeScreen and pushes it under slot 5.
     */
    public final ContainerPanel getOrCreate(int kind) {
        ContainerPanel panel = findByKind(kind);
        if (panel == null) {
            panel = createByType(kind);
        }
        this.registerType(kind, panel);
        return panel;
    }

    /**
     * Private, so construction can only happen inside getInstance.
     */
    private WidgetFactory() {
        super();
    }

    /**
     * With createIfMissing true a missing panel is created. Otherwise the packet reaches only a panel
     * that already exists and is dropped otherwise.
     */
    public final void attachListener(int kind, PacketList packet, boolean createIfMissing) {
        ContainerPanel panel;
        if (createIfMissing) {
            panel = this.getOrCreate(kind);
        } else {
            panel = this.findByKind(kind);
        }
        // Only the findByKind branch can leave panel null; getOrCreate falls back to createByType.
        if (panel != null) {
            panel.onEvent(packet);
        }
    }

    /**
     * Uses a fixed duration of 3000, passed on unchanged to timer.restart.
     */
    public final HelpPanel createTextField(String text) {
        return this.createTextFieldWithLimit(text, 3000);
    }

    /**
     * Reuses the kind 50 panel, so text and timer of an earlier message are overwritten. The label
     * height becomes the text's total height plus 2, and the width argument is 0. The timer
     * restarts with the given duration on every call, including when the panel was already
     * showing.
     */
    public final HelpPanel createTextFieldWithLimit(String text, int duration) {
        HelpPanel panel = (HelpPanel) this.getOrCreate(50);
        // Unlike createSprite, a false result here leaves bit 23 as it was on the reused label.
        if (panel.titleLabel.addTextSplit(text)) {
            panel.titleLabel.removeFlag(1 << 23);
        }
        panel.titleLabel.setSize(0, panel.titleLabel.getTotalHeight() + 2);
        panel.timer.restart(duration);
        return panel;
    }

    /**
     * settings[0] takes maxLength and settings[1] takes inputMode.
     */
    public final ContainerPanel createPlayerSprite(String text, int itemId, ContainerPanel parent, int maxLength, String fieldName, int inputMode, String initialText) {
        QuantityScreen screen = this.createSprite(text, itemId, parent);
        if (screen == null) {
            return screen;
        }
        screen.countField.setEnabled(true);
        screen.countField.settings[0] = maxLength;
        screen.countField.name = fieldName;
        screen.countField.settings[1] = inputMode;
        screen.countField.setText(initialText);
        // Child id 1003 sits between the text list 1001 and the buttons 1004 and 1005 that
        // createSprite positions.
        screen.focusById(1001 + 2);
        // In this mode initialText must parse as an int, or parseInt throws NumberFormatException.
        // Buttons 1006 and 1007 share one sprite with variants 0 and 2.
        if ((inputMode == 2) && (maxLength <= 3)) {
            // Seeds the stepper count from the field text so the two buttons start from the shown
            // value.
            screen.count = Integer.parseInt(initialText);
            ButtonWidget decrementButton = (ButtonWidget) screen.findItem(1004 + 2);
            decrementButton.setIcon(new Sprite(761520, 0), (byte) 0);
            // 3 << 19 sets bits 19 and 20 together.
            decrementButton.addFlag(3 << 19);
            decrementButton.setEnabled(true);
            ButtonWidget incrementButton = (ButtonWidget) screen.findItem(1004 + 3);
            incrementButton.addFlag(3 << 19);
            incrementButton.setIcon(new Sprite(761520, 0), (byte) 2);
            incrementButton.setEnabled(true);
        } else {
            // Without the stepper buttons, the field is widened to use their space with equal
            // margins on both sides. With screenWidth 240 and button x 40, the field gets x 40 and
            // width 240 - 80 = 160.
            Widget decrementButton = screen.findItem(1004 + 2);
            screen.countField.x = decrementButton.x;
            screen.countField.width = GameView.screenWidth - (decrementButton.x << 1);
        }
        return screen;
    }

    /**
     * Delegates the whole layout to createSpriteWithText, then adds flags 262660 to the text list
     * afterwards, so these flags are set on top of createSprite's bit-23 choice.
     */
    public final QuantityScreen createLabeledSprite(String text, int itemId, ContainerPanel parent, String okLabel, String cancelLabel, boolean unusedFlag) {
        QuantityScreen screen = this.createSpriteWithText(text, itemId, parent, okLabel, cancelLabel);
        ScrollList textList = (ScrollList) screen.findItem(1001);
        textList.addFlag(262660);
        return screen;
    }

    /**
     * The button labels are set after createSprite has already moved the buttons and sized the
     * screen.
     */
    public final QuantityScreen createSpriteWithText(String text, int itemId, ContainerPanel parent, String okLabel, String cancelLabel) {
        QuantityScreen screen = this.createSprite(text, itemId, parent);
        screen.setTexts(okLabel, cancelLabel);
        return screen;
    }

    /**
     * Always builds a new QuantityScreen instead of reusing one, and registers it under kind 1,
     * which registerType leaves as its own slot. The text goes into list 1001. If the list's
     * bottom edge plus 5 passes the OK button, both buttons move there and the height grows.
     * Example: bottom edge 120 and OK at y 100 move both buttons to y 125; with a button height of
     * 20, the screen height becomes the text height plus 40.
     */
    public final QuantityScreen createSprite(String text, int itemId, ContainerPanel parent) {
        // Clears kind 1 through the inherited removeById before a new screen is registered under
        // the same kind.
        this.removeById(1);
        QuantityScreen screen = new QuantityScreen();
        this.registerType(1, screen);
        screen.setParent(parent);
        screen.itemId = itemId;
        ScrollList textList = (ScrollList) screen.findItem(1001);
        // Bit 23 is cleared when addTextSplit returns true and set when it returns false, so the
        // flag always follows the current text.
        if (textList.addTextSplit(text)) {
            textList.removeFlag(1 << 23);
        } else {
            textList.addFlag(1 << 23);
        }
        textList.refreshScroll();
        Widget okButton = screen.findItem(1001 + 3);
        Widget cancelButton = screen.findItem(1001 + 4);
        if (textList.getBottomEdge() + 5 > okButton.y) {
            // The new y is narrowed to short, so a bottom edge above 32762 would wrap.
            okButton.y = (short) (textList.getBottomEdge() + 5);
            cancelButton.y = (short) (textList.getBottomEdge() + 5);
            screen.setHeight(textList.getTotalHeight() + (okButton.height << 1));
        }
        // Runs last, after the screen is registered and laid out.
        GameView.getInstance().clearInput();
        return screen;
    }

    /**
     * Picks the slot a kind is stacked under, then hands kind, panel and slot to pushScreen. Kinds
     * without a case keep their own id as slot. For example, 302 maps to 301 and 29 maps to 28,
     * while 319 and 9 stay 301 and 9.
     */
    public final void registerType(int kind, ContainerPanel panel) {
        // screens that share a slot are stacked under the id of the first one
        int targetId = kind;
        switch (kind) {
            // Kinds 10 and 310 keep their own slot, but first reset the shared PageState.page to 0
            // each time they are registered.
            case 10: case 310: PageState.page = 0; break;
            case 11: targetId = 5; break;
            // The largest group: nineteen kinds share slot 301, the slot of kind 301 itself.
            case 12: case 48: case 73: case 81: case 302: case 303: case 305: case 306: case 315: case 316: case 319: case 326: case 327: case 329: case 332: case 368: case 388: case 404: case 406: targetId = 301; break;
            case 29: case 30: targetId = 28; break;
            // Listed so the case is explicit; both kinds map to 31, which 31 would get by default
            // anyway.
            case 31: case 32: targetId = 31; break;
            case 178: case 317: case 370: targetId = 9; break;
            case 216: targetId = 23; break;
            case 300: case 320: targetId = 313; break;
            case 325: targetId = 44; break;
            case 330: case 389: targetId = 324; break;
            case 334: case 350: case 386: case 387: targetId = 322; break;
            case 336: case 338: case 421: targetId = 333; break;
            case 337: targetId = 104; break;
            case 341: case 342: case 343: targetId = 340; break;
            case 355: targetId = 328; break;
            case 362: case 363: case 364: case 365: targetId = 335; break;
            case 372: targetId = 50; break;
            case 381: case 382: targetId = 380; break;
        }
        if (super.pushScreen(kind, panel, targetId)) return;
    }

    /**
     * Does nothing when no panel of that kind exists; otherwise its only effect is a call to
     * onStart on that panel.
     */
    public static void hideById(int kind) {
        ContainerPanel panel = getInstance().findByKind(kind);
        if (panel == null) return;
        panel.onStart();
    }

    /**
     * Missing panels are ignored; otherwise depth goes to the panel's setDepth unchanged.
     */
    public static void setValueById(int kind, int depth) {
        ContainerPanel panel = getInstance().findByKind(kind);
        if (panel == null) return;
        panel.setDepth(depth);
    }

    /**
     * Defaults are itemId 0 with showStats and canShowMenu both false; the parent is passed
     * through, and a null parent keeps the old one.
     */
    public final PetListScreen createListMenu(Vector pets, String[] options, ContainerPanel parent) {
        return this.createListMenuFull(pets, options, 0, false, false, parent);
    }

    /**
     * Reuses the kind 47 panel. A null parent keeps whatever parent the panel already had.
     */
    public final PetListScreen createListMenuFull(Vector pets, String[] options, int itemId, boolean showStats, boolean canShowMenu, ContainerPanel parent) {
        PetListScreen panel = (PetListScreen) this.getOrCreate(47);
        if (parent != null) {
            panel.setParent(parent);
        }
        // setData replaces whatever list the shared panel showed before.
        panel.setData(pets, options, itemId, showStats, canShowMenu);
        return panel;
    }

    /**
     * One item per row, single selection, left alignment and no item ids.
     */
    public final void showList(Vector items, ContainerPanel parent) {
        this.showListWithParams(items, parent, 1, false, true, null);
    }

    /**
     * Uses the same defaults as showList but skips the Vector conversion.
     */
    public final void showOptions(String[] options, ContainerPanel parent) {
        this.showPopup(options, parent, 1, false, true, null, null);
    }

    /**
     * Every element of items must be a String, or the cast throws ClassCastException.
     */
    public final void showListWithParams(Vector items, ContainerPanel parent, int itemsPerRow, boolean multiSelect, boolean alignLeft, byte[] itemIds) {
        // An empty vector gives an empty array, which still opens a menu.
        String[] options = new String[items.size()];
        for (int index = 0; index < options.length; ++index) {
            options[index] = (String) items.elementAt(index);
        }
        this.showPopup(options, parent, itemsPerRow, multiSelect, alignLeft, itemIds, null);
    }

    /**
     * Tries kinds 28, 29 and 30 in that order and opens a new PopupMenu at the first level that
     * has no panel. With menus already at 28 and 29, the new one becomes 30. When all three levels
     * exist, the call does nothing.
     */
    public final void showPopup(String[] options, ContainerPanel parent, int itemsPerRow, boolean multiSelect, boolean alignLeft, byte[] itemIds, int[] fontColors) {
        for (int level = 0; level < 3; ++level) {
            int kind = level + 28;
            if (null != this.findByKind(kind)) continue;
            PopupMenu menu = new PopupMenu();
            this.registerType(kind, menu);
            menu.setParent(parent);
            // show is called after registration and setParent, on the newly registered menu.
            menu.show(options, itemsPerRow, multiSelect, alignLeft, itemIds, null);
            break;
        }
    }

    /**
     * Works over two levels, kinds 380 and 381. An existing panel at a level is disabled and the
     * next level is tried. When both already exist, both are disabled and no panel is created.
     * icons must be non-null, because its length sets the button count.
     */
    public final void showDialog(String[] names, Sprite[] icons, int unusedValue, ContainerPanel parent, Sprite badgeIcon) {
        for (int level = 0; level < 2; ++level) {
            int kind = level + 380;
            if (null != this.findByKind(kind)) {
                this.findByKind(kind).setEnabled(false);
                continue;
            }
            EquipPanel panel = new EquipPanel();
            this.registerType(kind, panel);
            // The second level takes the first-level panel as its parent instead of the caller's
            // parent.
            panel.setParent(level > 0 ? this.findByKind(380) : parent);
            panel.itemList.reset();
            panel.itemNames = names;
            panel.itemIcons = icons;
            panel.itemList.setOverlay(new Sprite(5600000));
            panel.badgeIcon = badgeIcon;
            panel.itemList.reset();
            // One button per icon, capped by the list's getContentBottom(). With 4 icons and a cap
            // of 10, four buttons are made.
            int min = Math.min(panel.itemIcons.length, panel.itemList.getContentBottom());
            for (int index = 0; index < min; ++index) {
                ButtonWidget button = new ButtonWidget("", 0);
                button.setIcon(panel.itemIcons[index], (byte) 0);
                panel.itemList.putChild(button, index);
            }
            // The scroll key depends on the button count: 1 gives key 0, 0 or 2 to 6 give key 1,
            // and more than 6 give key 4.
            if (min == 1) {
                panel.itemList.scrollForKey(0);
            } else if (min <= 6) {
                panel.itemList.scrollForKey(1);
            } else {
                panel.itemList.scrollForKey(4);
            }
            return;
        }
    }

    /**
     * Defaults are mode 0, no options, serial 0, no base item, phase 0 and not sell mode.
     */
    public final TradeScreen createChatPanel(ContainerPanel parent, Vector items) {
        return this.createChatPanelWithZ(parent, items, (byte) 0, null, 0, null, 0, false);
    }

    /**
     * Reuses the kind 11 screen, filed under slot 5. It passes no selected items, a max count of 0
     * and an empty message. serial is passed after baseItem in setup's argument order.
     */
    public final TradeScreen createChatPanelWithZ(ContainerPanel parent, Vector items, byte mode, String[] options, int serial, ListConfig baseItem, int phase, boolean sellMode) {
        TradeScreen screen = (TradeScreen) this.getOrCreate(11);
        screen.setParent(parent);
        screen.setup(items, mode, options, null, 0, baseItem, serial, phase, sellMode, "");
        return screen;
    }

    /**
     * Like createChatPanelWithZ, but fills the selection list, max count and message, and fixes
     * the base item to null, phase to 0 and sell mode to false.
     */
    public final TradeScreen createChatPanelWithList(ContainerPanel parent, Vector items, byte mode, String[] options, int serial, Vector selectedItems, int maxCount, String message) {
        TradeScreen screen = (TradeScreen) this.getOrCreate(11);
        screen.setParent(parent);
        screen.setup(items, mode, options, selectedItems, maxCount, null, serial, 0, false, message);
        return screen;
    }

    /**
     * setup runs only when findByKind finds no panel. A later call returns the cached panel as is,
     * so tab kinds, labels and title passed then have no effect.
     */
    private TabbedPanel getOrCreateAttributePanel(int kind, int[] tabKinds, String[] labels, String title, boolean unusedFlag) {
        TabbedPanel panel = (TabbedPanel) this.findByKind(kind);
        if (panel == null) {
            panel = (TabbedPanel) this.getOrCreate(kind);
            panel.setup(tabKinds, labels, title, true);
        }
        return panel;
    }

    /**
     * The four tab kinds 8, 133, 358 and 321 pair by index with the four labels. Each call sends
     * packet 1039 with byte 1, even when the panel was cached, and then calls onStart on the kind
     * 31 panel through hideById.
     */
    public static TabbedPanel createPlayerPanel() {
        int[] tabKinds = {8, 133, 358, 321};
        String[] labels = {"\u57fa\u7840", "\u5c5e\u6027", "\u795e\u901a", "\u72b6\u6001"};
        TabbedPanel panel = getInstance().getOrCreateAttributePanel(31, tabKinds, labels, "\u4eba\u7269", true);

        byte arg = (byte) 1;
        PacketList.sendByte(1039, arg);
        
        WidgetFactory.getInstance();
        hideById(31);
        return panel;
    }

    /**
     * Tabs are fixed at the first setup, but tabContent is replaced with a new Banner for the
     * given petId on every call, including on a cached panel.
     */
    public static TabbedPanel createPetPanel(int petId) {
        int[] tabKinds = {141, 137, 134, 138};
        String[] labels = {"\u57fa\u7840", "\u5c5e\u6027", "\u5185\u4e39", "\u8d44\u8d28"};
        TabbedPanel panel = getInstance().getOrCreateAttributePanel(32, tabKinds, labels, "\u5ba0\u7269", true);
        panel.tabContent = new Banner(petId);
        return panel;
    }

    /**
     * Opens the shared kind 11 trade screen in the mode given by Constants.objGiving_id, with
     * serial 0, no selection, max count 0 and an empty message; setTitle runs after setup.
     */
    public static void showGiftMenu(Vector items, String recipientName, ContainerPanel parent) {
        String[] options = {"\u8d60\u9001", "\u67e5\u770b", "\u4e22\u5f03"};
        // Three actions are passed in this order, and the title below gets recipientName appended.
        TradeScreen screen = WidgetFactory.getInstance().createChatPanelWithList(parent, items, Constants.objGiving_id, options, 0, null, 0, "");
        screen.setTitle("\u8d60\u9001:" + recipientName);
    }

    /**
     * Rebuilds the shared kind 319 panel from the map's current objects. Every object is cast to
     * Hero, so any other type throws ClassCastException. Mode 1 skips flagged heroes and mode 6
     * skips heroes of the player's own rank. The menu is then built for the hero at the list's
     * selected index.
     */
    public final void refreshPlayerList(int mode) {
        NearbyPlayersPanel panel = (NearbyPlayersPanel) this.getOrCreate(319);
        // Both vectors are cleared first, so repeated calls never keep players or menu entries
        // from an earlier call.
        panel.players.removeAllElements();
        panel.menuItems.removeAllElements();
        Vector objects = IsoMap.getInstance().getObjects();
        int count = objects.size();
        for (int index = 0; index < count; ++index) {
            Hero hero = (Hero) objects.elementAt(index);
            if ((mode == 1) && hero.isFlagged()) {
                continue;
            }
            if ((mode == 6) && (GameState.gameContext.getRank() == hero.getRank())) {
                continue;
            }
            panel.players.addElement(hero);
        }
        panel.playerList.clearItems();
        int playerCount = panel.players.size();
        for (int index = 0; index < playerCount; ++index) {
            Hero hero = (Hero) panel.players.elementAt(index);
            panel.playerList.addLine(hero.getLabel());
            // Multiplies before dividing, so the column sits at half the info width with rounding
            // down: width 201 gives 603 / 6 = 100.
            panel.playerList.addItemText(hero.getKindLabel(), panel.infoList.width * 3 / 6);
            panel.playerList.updateLastItem(hero.getOffsetX() + "\u7ea7");
        }
        // With no players left after filtering, the menu stays empty.
        if (panel.players.size() > 0) {
            Hero selected = (Hero) panel.players.elementAt(panel.playerList.getSelected());
            if (selected != null) {
                // Modes without a case below add only this first entry.
                panel.menuItems.addElement("\u73a9\u5bb6\u8be6\u60c5");
                switch (mode) {
                    case 6: {
                        panel.menuItems.addElement("\u9080\u8bf7\u5165\u5e2e");
                        break;
                    }
                    case 1: {
                        panel.menuItems.addElement("\u9080\u8bf7\u52a0\u5165");
                        break;
                    }
                    case 11: {
                        panel.menuItems.addElement("\u52a0\u4e3a\u597d\u53cb");
                        break;
                    }
                    case 9: {
                        panel.menuItems.addElement("\u7269\u54c1\u4ea4\u6613");
                        break;
                    }
                    case 10: {
                        // The block entry is offered only when the label is not already in the
                        // blocked list; PK is added in both cases.
                        if (!GameState.containsBlocked(selected.getLabel())) {
                            panel.menuItems.addElement("\u62c9\u9ed1");
                        }
                        panel.menuItems.addElement("PK");
                        break;
                    }
                    // The last case, so running to the end of the switch without a break adds
                    // nothing further.
                    case 12: {
                        panel.menuItems.addElement("\u7269\u54c1\u4ea4\u6613");
                        panel.menuItems.addElement("\u52a0\u4e3a\u597d\u53cb");
                        panel.menuItems.addElement("\u79c1        \u804a");
                        panel.menuItems.addElement("\u9080\u8bf7\u5165\u5e2e");
                        panel.menuItems.addElement("\u9080\u8bf7\u52a0\u5165");
                    }
                }
            }
        }
    }

    /**
     * Kind 9 keeps its own slot, which kinds 178, 317 and 370 share, and setText2 overwrites the
     * previous message.
     */
    public final void showSystemMessage(String message) {
        TextBox textBox = (TextBox) this.getOrCreate(9);
        textBox.setText2(message);
    }
}
