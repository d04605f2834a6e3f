package unnamed;

import java.util.Vector;

/**
 * Singleton that builds screen panels from numeric kinds and stacks them through ScreenStack.
 * Kinds that share a class or slot are grouped in createByType and registerType.
 */
public final class WidgetFactory extends ScreenStack {
    private static WidgetFactory instance;

    /**
     * Created on the first call. Every static helper below goes through this one instance.
     */
    public static WidgetFactory getInstance() {
        if (instance == null) {
            instance = new WidgetFactory();
        }
        return instance;
    }

    /**
     * Never returns null. Kinds with no case, such as 13, 15 or 17, get a plain ContainerPanel.
     * Kind 3 hands back the shared MainScreen instance rather than a new object.
     */
    public static ContainerPanel createByType(int i) {
        switch (i) {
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
            case 28: case 29: case 30: return new PopupMenu();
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
     * Reuses the panel already stacked for this kind, or builds one if there is none. In both
     * cases the panel goes through registerType again.
     */
    public final ContainerPanel getOrCreate(int i) {
        ContainerPanel n = findByKind(i);
        if (n == null) {
            n = createByType(i);
        }
        this.registerType(i, n);
        return n;
    }

    private WidgetFactory() {
        super();
    }

    /**
     * With z true the panel is created if missing. With z false the packet reaches only a panel
     * that already exists and is dropped otherwise.
     */
    public final void attachListener(int i, PacketList j, boolean z) {
        ContainerPanel n;
        if (z) {
            n = this.getOrCreate(i);
        } else {
            n = this.findByKind(i);
        }
        if (n != null) {
            n.onEvent(j);
        }
    }

    /**
     * Uses 3000 as the timer limit.
     */
    public final HelpPanel createTextField(String s) {
        return this.createTextFieldWithLimit(s, 3000);
    }

    /**
     * Reuses the kind 50 panel. Flag bit 23 is only cleared here, never set, so a failed
     * addTextSplit keeps whatever state the flag had. The label height becomes the text height
     * plus 2.
     */
    public final HelpPanel createTextFieldWithLimit(String s, int i) {
        HelpPanel ch1 = (HelpPanel) this.getOrCreate(50);
        if (ch1.titleLabel.addTextSplit(s)) {
            ch1.titleLabel.removeFlag(1 << 23);
        }
        ch1.titleLabel.setSize(0, ch1.titleLabel.getTotalHeight() + 2);
        ch1.timer.restart(i);
        return ch1;
    }

    /**
     * settings[0] takes i1 and settings[1] takes i2.
     */
    public final ContainerPanel createPlayerSprite(String s, int i, ContainerPanel n, int i1, String s1, int i2, String s2) {
        QuantityScreen bw1 = this.createSprite(s, i, n);
        if (bw1 == null) {
            return bw1;
        }
        bw1.countField.setEnabled(true);
        bw1.countField.settings[0] = i1;
        bw1.countField.name = s1;
        bw1.countField.settings[1] = i2;
        bw1.countField.setText(s2);
        bw1.focusById(1001 + 2);
        // In this mode s2 must parse as an int, or parseInt throws NumberFormatException. Buttons
        // 1006 and 1007 share one sprite with variants 0 and 2.
        if ((i2 == 2) && (i1 <= 3)) {
            bw1.count = Integer.parseInt(s2);
            ButtonWidget l = (ButtonWidget) bw1.findItem(1004 + 2);
            l.setIcon(new Sprite(761520, 0), (byte) 0);
            l.addFlag(3 << 19);
            l.setEnabled(true);
            ButtonWidget l1 = (ButtonWidget) bw1.findItem(1004 + 3);
            l1.addFlag(3 << 19);
            l1.setIcon(new Sprite(761520, 0), (byte) 2);
            l1.setEnabled(true);
        } else {
            Widget m = bw1.findItem(1004 + 2);
            // Stretches the field between equal margins taken from button 1006. For example, x 20
            // on a 240 wide screen gives width 200.
            bw1.countField.x = m.x;
            bw1.countField.width = GameView.screenWidth - (m.x << 1);
        }
        return bw1;
    }

    public final QuantityScreen createLabeledSprite(String s, int i, ContainerPanel n, String s1, String s2, boolean z) {
        QuantityScreen bw1 = this.createSpriteWithText(s, i, n, s1, s2);
        ScrollList u = (ScrollList) bw1.findItem(1001);
        u.addFlag(262660);
        return bw1;
    }

    public final QuantityScreen createSpriteWithText(String s, int i, ContainerPanel n, String s1, String s2) {
        QuantityScreen bw1 = this.createSprite(s, i, n);
        bw1.setTexts(s1, s2);
        return bw1;
    }

    /**
     * Any earlier kind 1 panel is removed first, so only one quantity screen is stacked and each
     * call gets a fresh one.
     */
    public final QuantityScreen createSprite(String s, int i, ContainerPanel n) {
        this.removeById(1);
        QuantityScreen bw1 = new QuantityScreen();
        this.registerType(1, bw1);
        bw1.setParent(n);
        bw1.itemId = i;
        ScrollList u = (ScrollList) bw1.findItem(1001);
        // Bit 23 ends up cleared when addTextSplit returns true and set when it returns false.
        if (u.addTextSplit(s)) {
            u.removeFlag(1 << 23);
        } else {
            u.addFlag(1 << 23);
        }
        // The scroll must be refreshed before the bottom edge is read below.
        u.refreshScroll();
        Widget m = bw1.findItem(1001 + 3);
        Widget m1 = bw1.findItem(1001 + 4);
        // If the text reaches into the buttons, both buttons move to 5 below it and the panel
        // grows to the text height plus two button heights. For example, a bottom edge of 120 with
        // buttons at 100 moves both buttons to 125.
        if (u.getBottomEdge() + 5 > m.y) {
            m.y = (short) (u.getBottomEdge() + 5);
            m1.y = (short) (u.getBottomEdge() + 5);
            bw1.setHeight(u.getTotalHeight() + (m.height << 1));
        }
        GameView.getInstance().clearInput();
        return bw1;
    }

    public final void registerType(int i, ContainerPanel n) {
        // screens that share a slot are stacked under the id of the first one
        int targetId = i;
        switch (i) {
            // These kinds keep their own slot but reset PageState.page to 0.
            case 10: case 310: PageState.page = 0; break;
            case 11: targetId = 5; break;
            case 12: case 48: case 73: case 81: case 302: case 303: case 305: case 306: case 315: case 316: case 319: case 326: case 327: case 329: case 332: case 368: case 388: case 404: case 406: targetId = 301; break;
            case 29: case 30: targetId = 28; break;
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
        if (super.pushScreen(i, n, targetId)) return;
    }

    /**
     * Runs onStart on the panel for this kind if one is stacked, and does nothing otherwise.
     */
    public static void hideById(int i) {
        ContainerPanel n = getInstance().findByKind(i);
        if (n == null) return;
        n.onStart();
    }

    /**
     * Does nothing when no panel of this kind is stacked.
     */
    public static void setValueById(int i, int i1) {
        ContainerPanel n = getInstance().findByKind(i);
        if (n == null) return;
        n.setDepth(i1);
    }

    public final PetListScreen createListMenu(Vector vector, String[] s, ContainerPanel n) {
        return this.createListMenuFull(vector, s, 0, false, false, n);
    }

    /**
     * Reuses the kind 47 panel. A null n keeps whatever parent the panel already had.
     */
    public final PetListScreen createListMenuFull(Vector vector, String[] s, int i, boolean z, boolean z1, ContainerPanel n) {
        PetListScreen cz1 = (PetListScreen) this.getOrCreate(47);
        if (n != null) {
            cz1.setParent(n);
        }
        cz1.setData(vector, s, i, z, z1);
        return cz1;
    }

    public final void showList(Vector vector, ContainerPanel n) {
        this.showListWithParams(vector, n, 1, false, true, null);
    }

    public final void showOptions(String[] s, ContainerPanel n) {
        this.showPopup(s, n, 1, false, true, null, null);
    }

    /**
     * Every element of the vector must be a String, or the cast throws ClassCastException.
     */
    public final void showListWithParams(Vector vector, ContainerPanel n, int i, boolean z, boolean z1, byte[] abyte0) {
        String[] as = new String[vector.size()];
        for (int i1 = 0; i1 < as.length; ++i1) {
            as[i1] = (String) vector.elementAt(i1);
        }
        this.showPopup(as, n, i, z, z1, abyte0, null);
    }

    /**
     * Allows up to three nested popups in kinds 28, 29 and 30, all stacked under slot 28. The
     * first free kind is used, and if all three are taken nothing is shown.
     */
    public final void showPopup(String[] s, ContainerPanel n, int i, boolean z, boolean z1, byte[] abyte0, int[] ai) {
        for (int i1 = 0; i1 < 3; ++i1) {
            int i2 = i1 + 28;
            if (null != this.findByKind(i2)) continue;
            PopupMenu cg1 = new PopupMenu();
            this.registerType(i2, cg1);
            cg1.setParent(n);
            cg1.show(s, i, z, z1, abyte0, null);
            break;
        }
    }

    /**
     * Allows two levels in kinds 380 and 381. Each taken level is disabled and skipped, and the
     * second level is parented to the first. If both are taken, both end up disabled and nothing
     * new opens.
     */
    public final void showDialog(String[] s, Sprite[] ans, int i, ContainerPanel n, Sprite n1) {
        for (int i1 = 0; i1 < 2; ++i1) {
            int i2 = i1 + 380;
            if (null != this.findByKind(i2)) {
                this.findByKind(i2).setEnabled(false);
                continue;
            }
            EquipPanel k = new EquipPanel();
            this.registerType(i2, k);
            k.setParent(i1 > 0 ? this.findByKind(380) : n);
            k.itemList.reset();
            k.itemNames = s;
            k.itemIcons = ans;
            k.itemList.setOverlay(new Sprite(5600000));
            k.badgeIcon = n1;
            k.itemList.reset();
            // Shows no more buttons than the list can hold. A null icon array throws here.
            int min = Math.min(k.itemIcons.length, k.itemList.getContentBottom());
            for (int i3 = 0; i3 < min; ++i3) {
                ButtonWidget l = new ButtonWidget("", 0);
                l.setIcon(k.itemIcons[i3], (byte) 0);
                k.itemList.putChild(l, i3);
            }
            // The scroll mode depends on the count: 0 for a single entry, 1 for up to six, 4 for
            // more.
            if (min == 1) {
                k.itemList.scrollForKey(0);
            } else if (min <= 6) {
                k.itemList.scrollForKey(1);
            } else {
                k.itemList.scrollForKey(4);
            }
            return;
        }
    }

    public final TradeScreen createChatPanel(ContainerPanel n, Vector vector) {
        return this.createChatPanelWithZ(n, vector, (byte) 0, null, 0, null, 0, false);
    }

    /**
     * Reuses kind 11, which registerType stacks under slot 5.
     */
    public final TradeScreen createChatPanelWithZ(ContainerPanel n, Vector vector, byte b, String[] as, int i, ListConfig z, int i1, boolean z1) {
        TradeScreen o = (TradeScreen) this.getOrCreate(11);
        o.setParent(n);
        o.setup(vector, b, as, null, 0, z, i, i1, z1, "");
        return o;
    }

    public final TradeScreen createChatPanelWithList(ContainerPanel n, Vector vector, byte b, String[] as, int i, Vector vector1, int i1, String s) {
        TradeScreen o = (TradeScreen) this.getOrCreate(11);
        o.setParent(n);
        o.setup(vector, b, as, vector1, i1, null, i, 0, false, s);
        return o;
    }

    /**
     * Tabs are set up only when the panel is first created. A reused panel keeps its earlier tabs
     * and title.
     */
    private TabbedPanel getOrCreateAttributePanel(int i, int[] ai, String[] as, String s, boolean z) {
        TabbedPanel dj1 = (TabbedPanel) this.findByKind(i);
        if (dj1 == null) {
            dj1 = (TabbedPanel) this.getOrCreate(i);
            dj1.setup(ai, as, s, true);
        }
        return dj1;
    }

    public static TabbedPanel createPlayerPanel() {
        // Tab page kinds, paired by position with the labels below.
        int[] ai = {8, 133, 358, 321};
        String[] as = {"\u57fa\u7840", "\u5c5e\u6027", "\u795e\u901a", "\u72b6\u6001"};
        TabbedPanel dj1 = getInstance().getOrCreateAttributePanel(31, ai, as, "\u4eba\u7269", true);

        byte arg = (byte) 1;
        // Sends byte 1 under code 1039 once the panel exists.
        PacketList.sendByte(1039, arg);
        
        WidgetFactory.getInstance();
        // Runs onStart on the panel just obtained.
        hideById(31);
        return dj1;
    }

    public static TabbedPanel createPetPanel(int i) {
        int[] ai = {141, 137, 134, 138};
        String[] as = {"\u57fa\u7840", "\u5c5e\u6027", "\u5185\u4e39", "\u8d44\u8d28"};
        TabbedPanel dj1 = getInstance().getOrCreateAttributePanel(32, ai, as, "\u5ba0\u7269", true);
        // Replaced on every call, even when the panel is reused.
        dj1.tabContent = new Banner(i);
        return dj1;
    }

    public static void showGiftMenu(Vector vector, String s, ContainerPanel n) {
        String[] as = {"\u8d60\u9001", "\u67e5\u770b", "\u4e22\u5f03"};
        // Three actions are passed in this order, and the title below gets the name s appended.
        TradeScreen o = WidgetFactory.getInstance().createChatPanelWithList(n, vector, Constants.objGiving_id, as, 0, null, 0, "");
        o.setTitle("\u8d60\u9001:" + s);
    }

    /**
     * Rebuilds the nearby list from every map object, each of which must be a Hero. Mode 1 skips
     * flagged heroes and mode 6 skips heroes with the same rank as the local player.
     */
    public final void refreshPlayerList(int i) {
        NearbyPlayersPanel g = (NearbyPlayersPanel) this.getOrCreate(319);
        int i1 = i;
        NearbyPlayersPanel g1 = g;
        g1.players.removeAllElements();
        g1.menuItems.removeAllElements();
        Vector vector = IsoMap.getInstance().getObjects();
        int j = vector.size();
        for (int k = 0; k < j; ++k) {
            Hero ao1 = (Hero) vector.elementAt(k);
            if ((i1 == 1) && ao1.isFlagged()) {
                continue;
            }
            if ((i1 == 6) && (GameState.gameContext.getRank() == ao1.getRank())) {
                continue;
            }
            g1.players.addElement(ao1);
        }
        g1.playerList.clearItems();
        int l = g1.players.size();
        Object obj = null;
        for (int i2 = 0; i2 < l; ++i2) {
            Hero ao2 = (Hero) g1.players.elementAt(i2);
            g1.playerList.addLine(ao2.getLabel());
            // The kind label is placed at half the info list width.
            g1.playerList.addItemText(ao2.getKindLabel(), g1.infoList.width * 3 / 6);
            g1.playerList.updateLastItem(ao2.getOffsetX() + "\u7ea7");
        }
        int i3 = i1;
        NearbyPlayersPanel g2 = g1;
        if (g1.players.size() > 0) {
            // The selected index must fall inside players, or elementAt throws.
            Hero ao3 = (Hero) g2.players.elementAt(g2.playerList.getSelected());
            if (ao3 != null) {
                // Modes without a case below add only this first entry.
                g2.menuItems.addElement("\u73a9\u5bb6\u8be6\u60c5");
                switch (i3) {
                    case 6: {
                        g2.menuItems.addElement("\u9080\u8bf7\u5165\u5e2e");
                        break;
                    }
                    case 1: {
                        g2.menuItems.addElement("\u9080\u8bf7\u52a0\u5165");
                        break;
                    }
                    case 11: {
                        g2.menuItems.addElement("\u52a0\u4e3a\u597d\u53cb");
                        break;
                    }
                    case 9: {
                        g2.menuItems.addElement("\u7269\u54c1\u4ea4\u6613");
                        break;
                    }
                    case 10: {
                        if (!GameState.containsBlocked(ao3.getLabel())) {
                            g2.menuItems.addElement("\u62c9\u9ed1");
                        }
                        g2.menuItems.addElement("PK");
                        break;
                    }
                    // Mode 12 adds five entries in a row.
                    case 12: {
                        g2.menuItems.addElement("\u7269\u54c1\u4ea4\u6613");
                        g2.menuItems.addElement("\u52a0\u4e3a\u597d\u53cb");
                        g2.menuItems.addElement("\u79c1        \u804a");
                        g2.menuItems.addElement("\u9080\u8bf7\u5165\u5e2e");
                        g2.menuItems.addElement("\u9080\u8bf7\u52a0\u5165");
                    }
                }
            }
        }
    }

    public final void showSystemMessage(String s) {
        // Reuses the kind 9 panel.
        TextBox m = (TextBox) this.getOrCreate(9);
        m.setText2(s);
    }
}
