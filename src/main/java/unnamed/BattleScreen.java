/*
 * Runs the battle screen's turn loop. It opens a command menu for the player's unit and then for
 * the pet, and lets the user pick targets by arrow keys, touch or shortcut slots. The chosen
 * command goes to the acting fighter through sendActionToUnit. Three pieces of state connect the
 * methods: targetList holds the highlighted cell positions, activeUnit says whose menu is open,
 * and the action fields are filled by acceptInput, useSkill or acceptOption before executeAction
 * sends them. Each frame, onBeforeShow counts down the turn and hands control to the automatic
 * action when time runs out. It also prints target details once resultTimer expires, and between
 * turns it drains the battle queue and starts the next round through nextRound.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends WidgetContainer {
    /**
     * Text box for the round number, queue messages and target details. Its position comes from
     * updateMessageLayout, or it is pinned near the top when the first target is on side 0.
     */
    private Selector messageBox;
    /**
     * Bar whose item count is capped by setMaxItems(1). autoTimer removes its first entry, and
     * refreshLayout anchors it above the bottom edge.
     */
    public Selector menuBar;
    /**
     * Shortcut slot grid. It is filled from ItemList instance 1 only when SettingsStore.shakeOn is
     * set, and is disabled otherwise.
     */
    private TileGrid itemList;
    /**
     * Slot index from the last shortcut key or grid pick, or -1 when there is none. paint
     * highlights it once and then resets it, so the highlight lasts a single frame.
     */
    private byte pendingKey = -1;
    /**
     * Command popup. While it is enabled, touch, arrow keys and confirm are left to it instead of
     * moving or confirming targets.
     */
    private PopupMenu commandMenu;
    public BattleManager battleField;
    private AutoState autoAction;
    /**
     * EntryList positions, each three indices into battleField.cells. An empty list means no
     * targeting is in progress, and most confirm paths do nothing in that case.
     */
    private Vector targetList;
    /**
     * playerUnit and petUnit locate the player's and pet's fighters. activeUnit is compared to
     * them by reference to tell whose menu is open.
     */
    public EntryList playerUnit;
    public EntryList petUnit;
    /**
     * Null when no unit's menu is open, either while waiting for the round or after both units
     * have chosen.
     */
    EntryList activeUnit;
    /**
     * Milliseconds given to each round started from onBeforeShow (30900 from the constructor).
     */
    private int turnLimit;
    /**
     * Runs while commands may be chosen. Setting its start time to 0 stops it, and that is what
     * lets onBeforeShow process the battle queue.
     */
    private Timeout turnTimer;
    /**
     * Built with 900, so onBeforeShow refreshes the countdown number about once per period rather
     * than every frame.
     */
    private Timeout animTimer;
    private NumberField countdownBar;
    private Sprite roundLabel;
    private Pet activeMarker;
    private Pet petSprite;
    private Pet playerSprite;
    /**
     * Target kind passed to the battle field's target searches. resetAction sets it to -1.
     */
    private byte actionType;
    private boolean useAll;
    /**
     * Command sent by executeAction. 99 marks a skill, whose target is then sent as a cell code
     * rather than a fighter id.
     */
    private short actionCode;
    private int actionParam;
    private int actionParam2;
    /**
     * Bit mask of allowed positions. resetAction restores it to 508, which is bits 2 through 8.
     */
    private int targetMask;
    /**
     * Extra value passed to target searches. Protect sets it to the protecting unit's own id;
     * elsewhere it is 0.
     */
    private int targetIndex;
    /**
     * Delay in milliseconds before the result timer prints target details.
     */
    private int roundDelay;
    private Timeout resultTimer;
    private byte turnSeconds;
    private String actionText;
    /**
     * When true, target details include health and mana even if the first target is not on side 0.
     */
    public boolean forceRound;
    /**
     * statusFlags and buffFlags keep the last values given to setStatusFlags, so the menus are
     * rebuilt only when a value changes.
     */
    private short statusFlags;
    private short buffFlags;
    private final String[] menuLabels;
    private final String[] shortMenuLabels;
    /**
     * Label arrays currently shown. They are the same objects as menuLabels and shortMenuLabels
     * unless flag bit 2048 swapped in a reduced menu.
     */
    private String[] activeMenuLabels;
    private String[] activeShortLabels;
    /**
     * Per-entry colors for the menus. Null means the menu's default colors.
     */
    private int[] menuColors;
    private int[] shortMenuColors;
    /**
     * Skill ids that findItemIndex uses to place the skill list cursor for the player and the pet.
     */
    int playerAnchor;
    int petAnchor;
    private StringBuffer textBuffer;
    /**
     * Slot markers for each menu, built once on first use by markSlots and then reused.
     */
    private byte[] menuOrder;
    private byte[] shortMenuOrder;
    /**
     * Fires every turnSeconds seconds and removes the first entry of menuBar.
     */
    public Timeout autoTimer;

    /**
     * Looks up child widgets by id before configuring them. It then adds the countdown bar and the
     * command menu as children, fills the shortcut grid, and opens the soft keys and layout.
     * countdownBar is built in the constructor, so it exists here.
     */
    protected final void onLoaded() {
        this.messageBox = (Selector) this.findItem(20003);
        this.menuBar = (Selector) this.findItem(20004);
        this.menuBar.addFlags(256);
        this.menuBar.setMaxItems(1);
        this.itemList = (TileGrid) this.findItem(20005);
        this.itemList.addFlags(524288);
        this.countdownBar.addFlags(4194304);
        this.countdownBar.setPosition(10, 10);
        this.countdownBar.setEnabled(false);
        this.addItem(this.countdownBar);
        // The command menu is created by type 28, loaded from layout 28 and parented to this
        // screen, so its selections come back through acceptInput.
        this.commandMenu = (PopupMenu) ComponentFactory.getInstance().createByType(28);
        this.commandMenu.loadUi(28);
        this.commandMenu.setEnabled(false);
        this.commandMenu.setParent(this);
        this.addItem(this.commandMenu);
        this.messageBox.addFlags(256);
        this.messageBox.setEnabled(false);
        // Fills cells up to whichever is smaller, the grid's cell count or the bound items; for
        // example, 10 cells and 4 items give 4 icons. Each cell gets an empty ListItem carrying
        // the item's icon.
        if (SettingsStore.shakeOn) {
            ItemList binding = ItemList.getInstance((byte) 1);
            int cellCount = this.itemList.itemCount();

            for (int curPos = 0; curPos < cellCount && curPos < binding.items.size(); ++curPos) {
                ListItem curItemBtn = new ListItem("", 0);
                this.itemList.setItem(curItemBtn, curPos);
                Sprite point = ((ItemRef) binding.items.elementAt(curPos)).toPoint();
                curItemBtn.setIcon(point, (byte) 0);
            }
        } else {
            this.itemList.setEnabled(false);
        }

        this.addFlag((byte) 8);
        this.showMainMenu();
        this.refreshLayout();
    }

    /**
     * A pick in the shortcut grid is treated like a number key: the grid cursor becomes pendingKey
     * and goes through the same slot handling as dispatchKey.
     */
    protected final void onDetach(Widget widget) {
        if (this.itemList == widget) {
            this.pendingKey = (byte) this.itemList.cursor();
            this.handleCommandIndex(this.pendingKey);
        }

    }

    /**
     * Soft key labels become select and back only while a turn runs and targets are highlighted.
     * In every other case the left key is blank and the right key opens the menu.
     */
    private void showMainMenu() {
        if (!this.turnTimer.isStarted()) {
            this.setLeftLabel("");
            this.setRightLabel("菜单");
        } else if (this.targetList.size() == 0) {
            this.setLeftLabel("");
            this.setRightLabel("菜单");
        } else {
            this.setLeftLabel("选择");
            this.setRightLabel("返回");
        }

    }

    /**
     * Touch handling works in two passes. The first pass confirms the action if the touch lands on
     * a highlighted target. The second finds the touched cell and rebuilds the targets around it.
     * Nothing happens while the command menu is open or no targeting is in progress.
     */
    public final void onPointerMove(int x, int y) {
        if (this.commandMenu.isEnabled()) {
            return;
        }

        int listSize = this.targetList.size();
        if (listSize == 0) {
            return;
        }

        ClickableTarget[][][] cells = this.battleField.cells;

        EntryList curPos;
        ClickableTarget point;
        // Touching an already selected target confirms the action
        for (int curAnchorPoint = 0; curAnchorPoint < listSize; ++curAnchorPoint) {
            curPos = (EntryList) this.targetList.elementAt(curAnchorPoint);
            if ((point = cells[curPos.valueAt(0)][curPos.valueAt(1)][curPos.valueAt(2)]).containsPoint(x, y)) {
                this.executeAction();
                return;
            }
        }

        // Otherwise select the targets around the touched cell
        for (int curAnchorPoint = 0; curAnchorPoint < cells.length; ++curAnchorPoint) {
            for (int row = 0; row < cells[curAnchorPoint].length; ++row) {
                for (int i = 0; i < cells[curAnchorPoint][row].length; ++i) {
                    if ((point = cells[curAnchorPoint][row][i]).containsPoint(x, y)) {
                        if (this.battleField.collectTargets(this.targetList, this.actionType, this.useAll, this.targetMask, curAnchorPoint, row, i, this.targetIndex) > 0) {
                            this.startResultTimer();
                        }

                        return;
                    }
                }
            }
        }

    }

    /**
     * Takes only the four direction keys at Config.keyCodes[2] through [5]. It reports them as
     * consumed even with no targets, and uses the first target as the origin for findNextTargets.
     */
    protected final boolean isKeyConsumed(int keyCode) {
        if (this.commandMenu.isEnabled()) {
            return false;
        } else if (Config.keyCodes[2] != keyCode && Config.keyCodes[3] != keyCode && Config.keyCodes[4] != keyCode && Config.keyCodes[5] != keyCode) {
            return false;
        } else if (this.targetList.size() == 0) {
            return true;
        } else {
            EntryList selPos = (EntryList) this.targetList.firstElement();
            // The detail text is scheduled again only when the selection actually moved.
            if (this.battleField.findNextTargets(this.targetList, this.actionType, this.useAll, this.targetMask, this.targetIndex, selPos, keyCode)) {
                this.startResultTimer();
            }

            return true;
        }
    }

    /**
     * Confirm with the menu closed sends the current action and reports it handled, even when
     * executeAction does nothing because targetList is empty.
     */
    public final boolean hasMore() {
        if (!this.commandMenu.isEnabled()) {
            this.executeAction();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Behaves like hasMore: a closed menu sends the current action and consumes the event.
     */
    protected final boolean tryScroll() {
        if (!this.commandMenu.isEnabled()) {
            this.executeAction();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the action fields from a skill and fills targetList with its initial targets. It
     * leaves targetList empty when a required ready unit is missing or nothing matches, and
     * callers check for that.
     */
    private void prepareAction(Skill skill) {
        this.resetAction();
        // For skills needing special weapon kind 4, the target kind comes from the first ready
        // unit id. When there is none, the list is emptied and the method returns early.
        if (skill.requiresSpecialWeapon((byte) 4)) {
            int id = UnitRegistry.findFirstReady();
            if (-1 == id) {
                this.targetList.removeAllElements();
                return;
            }

            this.actionType = Skill.toAttrKind(id);
        } else {
            this.actionType = (byte) skill.getAttribute(Skill.TARGET_KIND);
        }

        this.actionParam = skill.getId();
        this.actionParam2 = skill.getAttribute(Skill.LEVEL);
        // 99 tells executeAction and performAction to send the first target's cell code together
        // with the skill id and level.
        this.actionCode = 99;
        this.useAll = skill.hasFlag(Skill.FLAG_USE_ALL);
        this.targetMask = 508;
        // Skill flags remove groups of positions from the target mask
        if (skill.hasFlag(Skill.FLAG_EXCLUDE_EVEN)) {
            this.targetMask &= -85;
        }

        if (skill.hasFlag(Skill.FLAG_EXCLUDE_ODD)) {
            this.targetMask &= -169;
        }

        if (skill.hasFlag(Skill.FLAG_EXCLUDE_LAST)) {
            this.targetMask &= -257;
        }

        this.targetList.removeAllElements();
        // Kind 0 targets only the player's position. Kind 1 targets the pet's position, and only
        // if a pet fighter exists. Kinds 2 and 3 collect the cells of group 0 or 1. Every other
        // kind lets findBestTargets choose, starting from index 0.
        switch (this.actionType) {
            case 0:
                this.targetList.addElement(this.playerUnit);
                break;
            case 1:
                if (this.getLastItem() == null) {
                    break;
                }

                this.targetList.addElement(this.petUnit);
                break;
            case 2:
                this.battleField.collectCells(this.targetList, (byte) 0);
                break;
            case 3:
                this.battleField.collectCells(this.targetList, (byte) 1);
                break;
            default:
                this.battleField.findBestTargets(this.targetList, this.actionType, this.useAll, this.targetMask, 0);
        }

    }

    /**
     * Returns the position in skills.entries whose id equals the active unit's anchor, or -1 when
     * no unit is active or no entry matches. If activeUnit is neither unit, the anchor stays 0.
     */
    public final int findItemIndex(SkillList skills) {
        if (this.activeUnit == null) {
            return -1;
        } else {
            int itemId = 0;
            if (this.playerUnit == this.activeUnit) {
                itemId = this.playerAnchor;
            } else if (this.petUnit == this.activeUnit) {
                itemId = this.petAnchor;
            }

            for (int i = 0; i < skills.entries.size(); ++i) {
                if (itemId == ((Skill) skills.entries.elementAt(i)).getId()) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Checks run in order: the skill's own requirement, then the disarm block, then whether any
     * target exists. The first failure shows its message and stops. On success the skill window
     * and menu close and the detail timer starts. The action itself goes out later, on confirm,
     * through executeAction.
     */
    public final void useSkill(Skill skill) {
        String reason = skill.checkRequirement();
        if (reason != null) {
            ComponentFactory.getInstance().createTextField(reason);
        } else {
            reason = getSkillBlockReason(this.getCurrentState(), skill);
            if (reason != null) {
                ComponentFactory.getInstance().createTextField(reason);
            } else {
                this.prepareAction(skill);
                if (this.targetList.size() == 0) {
                    ComponentFactory.getInstance().createTextField("该技能当前没有可以使用的对象!");
                } else {
                    this.showMainMenu();
                    ComponentFactory.getInstance().closeWindow(26);
                    this.commandMenu.setEnabled(false);
                    this.actionText = "使用技能:" + skill.getAttributeText(0);
                    // Missing mana or health only appends a warning to the text; the skill still
                    // proceeds to targeting.
                    if (GameState.player.getMana() < skill.getAttribute(Skill.MP_COST)) {
                        this.actionText = this.actionText + "*2(法力不足)";
                    } else if (GameState.player.getHealth() <= skill.getAttribute(Skill.HP_COST)) {
                        this.actionText = this.actionText + "*2(生命不足)";
                    }

                    this.startResultTimer();
                }
            }
        }
    }

    /**
     * Null when the list is empty or no fighter stands at the first position.
     */
    private Fighter getFirstTarget() {
        if (0 == this.targetList.size()) {
            return null;
        } else {
            EntryList selPos = (EntryList) this.targetList.firstElement();
            return this.battleField.getFighterAt(selPos);
        }
    }

    /**
     * Anchors the box to the bottom. It starts 23 px above the screen bottom (30 with the slot
     * grid), moves above menuBar plus a 4 px gap if the bar has height, then subtracts its own
     * height. Example: screen 320, grid on, bar 20, box 40 gives 320-30-24-40 = 226.
     */
    private void updateMessageLayout() {
        this.messageBox.updateLayout();
        int y = SettingsStore.shakeOn ? MainCanvas.screenHeight - 23 - 7 : MainCanvas.screenHeight - 23;
        if (this.menuBar.getTotalHeight() > 0) {
            y -= this.menuBar.getTotalHeight() + 4;
        }

        y -= this.messageBox.height;
        this.messageBox.posY = (short) y;
    }

    /**
     * Starts a round's countdown. When battleField.isEnded() is true, only the timer and countdown
     * restart, with no round text or menus. Otherwise it shows the round number (selected id + 1),
     * then either acts automatically at once or opens the player's command menu.
     */
    public void nextRound(boolean checkAuto, int turnTime) {
        if (this.battleField.isEnded()) {
            this.messageBox.setEnabled(false);
            this.turnTimer.restart(turnTime);
            this.countdownBar.setEnabled(true);
            this.countdownBar.setValue(turnTime / 1000);
        } else {
            int round = this.battleField.getSelectedId() + 1;
            this.messageBox.setEnabled(true);
            this.messageBox.setText("第" + round + "回合");
            // With checkAuto set, a pending flag from the battle field turns automatic mode off
            // before this round begins.
            if (checkAuto && this.autoAction.isActive() && this.battleField.pendingFlag) {
                this.autoAction.setActive(false);
            }

            this.turnTimer.restart(turnTime);
            this.countdownBar.setEnabled(true);
            this.countdownBar.setValue(turnTime / 1000);
            // In automatic mode both units act right away, the automatic state ticks, and node 108
            // is released.
            if (this.autoAction.isActive()) {
                this.runAutoAction();
                this.autoAction.tick();
                ComponentFactory.releaseNode(108);
            } else {
                this.messageBox.setEnabled(false);
                this.clearTargets();
                this.showMainMenu();
                WidgetContainer chatPanel;
                // When a menu opened and window 21 exists, it is remapped and a new-round notice
                // is shown.
                if (this.startPlayerTurn() && (chatPanel = ComponentFactory.getInstance().getExisting(21)) != null) {
                    ComponentFactory.getInstance().mapNodeType(21, chatPanel);
                    ComponentFactory.getInstance().createTextField("新的一回合开始了!");
                }
            }

        }
    }

    /**
     * Default attack used by automatic play. It finds kind 21 targets with the current mask and
     * sends command 1 straight to the given fighter, using the first target's id and mode. It
     * bypasses sendActionToUnit, so the menu and activeUnit stay as they are. Nothing is sent when
     * there is no target.
     */
    private void performAttack(Fighter anchorPoint) {
        this.resetAction();
        this.battleField.hasAnyTarget(this.targetList, 21, false, this.targetMask, 0);
        if (this.targetList.size() > 0) {
            Fighter curTargetPos = this.getFirstTarget();
            anchorPoint.applyAction(1, this.battleField.getSelectedId(), curTargetPos.getId(), curTargetPos.getMode(), 0, 0);
            this.targetList.removeAllElements();
        }
    }

    /**
     * Category is SLOT_REQUIREMENT divided by 10, so 34 gives category 3. Categories 3 and 4 are
     * blocked when the fighter has flag bit 4. A null fighter never blocks.
     */
    private static String getSkillBlockReason(Fighter anchorPoint, Skill skill) {
        if (anchorPoint == null) {
            return null;
        } else {
            int category = skill.getAttribute(Skill.SLOT_REQUIREMENT) / 10;
            // Categories 3 and 4 cannot be used while disarmed
            return (3 == category || 4 == category) && anchorPoint.hasFlagBit(4) ? "缴械状态下不可使用该技能" : null;
        }
    }

    /**
     * Sends one unit's configured automatic action, where unit 0 is the player and
     * AutoState.ACTIVE_MODE is the pet. Code 99 uses the stored skill and falls back to a plain
     * attack when the skill is missing, unusable or has no target. A disarm block sends nothing at
     * all. Code 1 attacks, code 2 is sent with no target, and other codes do nothing.
     */
    private void performAction(Fighter anchorPoint, byte unit) {
        this.resetAction();
        short actionCode = this.autoAction.getLevel(unit);
        Skill curSkill;
        if (99 == actionCode) {
            curSkill = this.autoAction.getTarget(unit);
            if (curSkill == null || curSkill.checkRequirement() != null) {
                this.performAttack(anchorPoint);
                return;
            }

            if (null != getSkillBlockReason(anchorPoint, curSkill)) {
                return;
            }

            this.prepareAction(curSkill);
            if (this.targetList.size() <= 0) {
                this.performAttack(anchorPoint);
                return;
            }

            EntryList selPos = (EntryList) this.targetList.firstElement();
            int cellCode = this.battleField.getCellCode(selPos);
            anchorPoint.applyAction(actionCode, this.battleField.getSelectedId(), cellCode, 0, curSkill.getId(), curSkill.getAttribute(Skill.LEVEL));
            this.targetList.removeAllElements();
        } else if (1 == actionCode) {
            this.performAttack(anchorPoint);
        } else if (2 == actionCode) {
            anchorPoint.applyAction(actionCode, this.battleField.getSelectedId(), 0, 0, 0, 0);
        }

    }

    /**
     * The player acts first, then the pet; each is skipped when its fighter is missing. The player
     * tries a capture instead of its action when capture is enabled, the pet bag has room and a
     * ready fighter exists.
     */
    private void runAutoAction() {
        Fighter curTargetPos = this.getPlayerState();
        if (curTargetPos != null) {
            Fighter captureTarget;
            if (this.autoAction.isEnabled() && GameState.countPets() < Player.getInstance().getCarryLimit() && (captureTarget = this.battleField.findReadyFighter()) != null) {
                curTargetPos.applyAction(3, this.battleField.getSelectedId(), captureTarget.getId(), captureTarget.getMode(), 0, 0);
            } else {
                this.performAction(curTargetPos, (byte) 0);
            }
        }

        curTargetPos = this.getLastItem();
        if (curTargetPos != null) {
            this.performAction(curTargetPos, AutoState.ACTIVE_MODE);
        }

    }

    /**
     * Clears the current targeting. actionCode goes back to 0, so a stale skill marker cannot
     * reach executeAction.
     */
    private void clearTargets() {
        this.actionCode = 0;
        this.targetList.removeAllElements();
        this.messageBox.setEnabled(false);
    }

    /**
     * Hides the command menu and closes windows 47, 11, 26 and 108 in one step.
     */
    private void closeCommandMenus() {
        this.commandMenu.setEnabled(false);
        ComponentFactory.getInstance().closeWindow(47);
        ComponentFactory.getInstance().closeWindow(11);
        ComponentFactory.getInstance().closeWindow(26);
        ComponentFactory.getInstance().closeWindow(108);
    }

    /**
     * Moves the screen into queue playback. It starts the battle queue, closes menus, clears the
     * active unit and targets, and stops the turn timer, which lets onBeforeShow begin processing
     * the queue. It also disables every fighter.
     */
    public final void resetBattle() {
        this.battleField.startQueue();
        this.closeCommandMenus();
        this.activeUnit = null;
        this.clearTargets();
        this.countdownBar.setEnabled(false);
        this.turnTimer.startTime = 0L;
        int count = this.battleField.fighters.reset();

        for (byte itemIndex = 0; itemIndex < count; ++itemIndex) {
            Fighter fighter = (Fighter) this.battleField.fighters.nextKey();
            fighter.setEnabled(false);
        }

        if (!this.battleField.isEnded()) {
            this.showMainMenu();
        }

    }

    /**
     * Marks one menu entry red when any bit of mask is set in flags. Otherwise the entry keeps the
     * color already stored.
     */
    private static void applyStatusColor(int[] colors, int index, short flags, short mask) {
        if ((flags & mask) != 0) {
            colors[index] = GameConfig.colorRed;
        }
    }

    /**
     * Rebuilds each menu's labels and colors only when its flags change. Bit 2048 swaps in a
     * reduced menu with no colors. Zero flags drop the color array. Any other value gives every
     * entry a default color and paints red the entries whose bits are set.
     */
    public final void setStatusFlags(short statusFlags, short buffFlags) {
        if (this.statusFlags != statusFlags) {
            this.statusFlags = statusFlags;
            if ((2048 & this.statusFlags) == 0) {
                this.activeMenuLabels = this.menuLabels;
                if (this.statusFlags == 0) {
                    this.menuColors = null;
                } else {
                    this.menuColors = new int[this.menuLabels.length];

                    int i;
                    for (i = 0; i < this.menuColors.length; ++i) {
                        this.menuColors[i] = 16316576;
                    }

                    // Bit-to-entry mapping, for example: bit 1 colors entry 0, bit 4 entry 1, bit
                    // 32 entry 2, and bit 512 entry 4.
                    applyStatusColor(this.menuColors, 0, this.statusFlags, (short) 1);
                    applyStatusColor(this.menuColors, 1, this.statusFlags, (short) 4);
                    applyStatusColor(this.menuColors, 2, this.statusFlags, (short) 32);
                    applyStatusColor(this.menuColors, 3, this.statusFlags, (short) 2);
                    applyStatusColor(this.menuColors, 4, this.statusFlags, (short) 512);
                    applyStatusColor(this.menuColors, 5, this.statusFlags, (short) 64);
                    applyStatusColor(this.menuColors, 6, this.statusFlags, (short) 16);
                    applyStatusColor(this.menuColors, 7, this.statusFlags, (short) 256);
                    applyStatusColor(this.menuColors, 8, this.statusFlags, (short) 128);
                }
            } else {
                // The reduced arrays are new objects, so the reference checks in startPlayerTurn
                // and startPetTurn pass no slot markers for them.
                this.activeMenuLabels = new String[4];
                this.activeMenuLabels[0] = "待机";
                this.activeMenuLabels[1] = "聊天";
                this.activeMenuLabels[2] = "查看";
                this.activeMenuLabels[3] = "自动";
                this.menuColors = null;
            }
        }

        if (this.buffFlags != buffFlags) {
            this.buffFlags = buffFlags;
            if ((2048 & this.buffFlags) == 0) {
                this.activeShortLabels = this.shortMenuLabels;
                if (this.buffFlags == 0) {
                    this.shortMenuColors = null;
                } else {
                    this.shortMenuColors = new int[this.shortMenuLabels.length];

                    int i;
                    for (i = 0; i < this.shortMenuColors.length; ++i) {
                        this.shortMenuColors[i] = 16316576;
                    }

                    applyStatusColor(this.shortMenuColors, 0, this.buffFlags, (short) 1);
                    applyStatusColor(this.shortMenuColors, 1, this.buffFlags, (short) 4);
                    applyStatusColor(this.shortMenuColors, 2, this.buffFlags, (short) 32);
                    applyStatusColor(this.shortMenuColors, 3, this.buffFlags, (short) 2);
                    applyStatusColor(this.shortMenuColors, 4, this.buffFlags, (short) 512);
                }
            } else {
                this.activeShortLabels = new String[1];
                this.activeShortLabels[0] = "待机";
                this.shortMenuColors = null;
            }
        }

    }

    /**
     * Opens the command menu for the player's fighter if it exists and is alive; otherwise it
     * tries the pet. Returns whether any menu opened.
     */
    private boolean startPlayerTurn() {
        Fighter fighter = this.getPlayerState();
        boolean success;
        if (fighter != null && !fighter.isDead()) {
            this.activeUnit = this.playerUnit;
            this.commandMenu.setEnabled(true);
            this.commandMenu.setFocused(true);
            byte[] menuIndexList = null;
            // Slot markers apply only to the full label array. Their order matches menuLabels, so
            // indexes would not line up with the reduced menu.
            if (this.menuLabels == this.activeMenuLabels) {
                if (this.menuOrder == null) {
                    this.menuOrder = new byte[this.menuLabels.length];
                    ItemList.getInstance((byte) 1).markSlots(this.menuOrder);
                }

                menuIndexList = this.menuOrder;
            }

            this.commandMenu.show(this.activeMenuLabels, 3, false, true, menuIndexList, this.menuColors);
            success = true;
        } else {
            success = this.startPetTurn();
        }

        return success;
    }

    /**
     * Clears activeUnit first, so a missing or dead pet leaves no unit active. Returns whether the
     * pet's menu opened.
     */
    private boolean startPetTurn() {
        this.activeUnit = null;
        boolean success;
        byte[] menuIndexList;
        Fighter fighter = this.getLastItem();
        if (fighter != null) {
            if (fighter.isDead()) {
                return false;
            }

            this.activeUnit = this.petUnit;
            this.commandMenu.setEnabled(true);
            this.commandMenu.setFocused(true);
            menuIndexList = null;
            if (shortMenuLabels == this.activeShortLabels) {
                if (this.shortMenuOrder == null) {
                    this.shortMenuOrder = new byte[this.shortMenuLabels.length];
                    ItemList.getInstance((byte) 1).markSlots(this.shortMenuOrder);
                }

                menuIndexList = this.shortMenuOrder;
            }

            this.commandMenu.show(this.activeShortLabels, 3, false, true, menuIndexList, this.shortMenuColors);
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Leaves the battle: clamps values, closes every command window, notifies that the screen
     * closed, leaves map focus mode and clears the player state.
     */
    public final void exitBattle() {
        ResetHelper.clampValues();
        this.closeCommandMenus();
        this.notifyClosed();
        IsoMap.getInstance().exitFocusMode();
        Player.getInstance().clearState();
    }

    /**
     * Per-frame driver. The four blocks are independent and run in order: blink, turn countdown,
     * delayed target details, then queue playback while no turn runs.
     */
    protected final void onBeforeShow() {
        if (Fighter.blinkTimer.fireIfExpired()) {
            Fighter.blinkOn = !Fighter.blinkOn;
        }

        // The countdown is refreshed at most once per animTimer period.
        if (this.turnTimer.isStarted() && this.animTimer.fireIfExpired()) {
            int seconds;
            if ((seconds = this.turnTimer.remaining() / 1000) > 0) {
                this.countdownBar.setValue(seconds);
            } else if (this.activeUnit != null) {
                // Time is up: let the automatic action act for the units
                this.countdownBar.setEnabled(false);
                this.autoAction.setActive(true);
                this.runAutoAction();
                // activeUnit becomes null, so the timeout hands over to automatic mode only once
                // per turn.
                this.activeUnit = null;
            }
        }

        // Target details are printed only after the delay, so rapid target moves do not rebuild
        // the text each step. startResultTimer hides the box in the meantime.
        if (this.resultTimer.isStarted() && this.resultTimer.isExpired()) {
            if (0 != this.targetList.size()) {
                this.messageBox.setEnabled(true);
                this.messageBox.reset();
                this.messageBox.appendLine(this.actionText);
                int size = this.targetList.size();
                int start = 0;
                // Set when the first existing target is on side 0. It then enables health and mana
                // details and places the box at the top (y 5) instead of above the menu bar.
                boolean firstIdle = false;

                Fighter fighter;
                EntryList targetPos;
                // Skip to the first target that still has a fighter
                while (start < size) {
                    targetPos = (EntryList) this.targetList.elementAt(start);
                    fighter = this.battleField.getFighterAt(targetPos);
                    if (fighter == null) {
                        ++start;
                        continue;
                    }

                    if (0 == fighter.getSide()) {
                        firstIdle = true;
                    }
                    break;
                }

                boolean showDetails = firstIdle || this.forceRound;

                // Resumes from the first position that has a fighter. Later empty positions are
                // skipped.
                for (; start < size; ++start) {
                    targetPos = (EntryList) this.targetList.elementAt(start);
                    fighter = this.battleField.getFighterAt(targetPos);
                    if (fighter != null) {
                        if (this.textBuffer == null) {
                            this.textBuffer = new StringBuffer();
                        }

                        this.textBuffer.setLength(0);
                        this.textBuffer.append(fighter.getName());
                        this.textBuffer.append("  Lv:");
                        this.textBuffer.append(fighter.getLevel());
                        if (showDetails) {
                            this.textBuffer.append(' ');
                            this.textBuffer.append("生命:");
                            this.textBuffer.append(fighter.getAttribute((byte) 3));
                            this.textBuffer.append("/");
                            // Maximum values add the fighter's health and mana bonuses to the base
                            // attributes.
                            this.textBuffer.append(fighter.getAttribute((byte) 11) + fighter.getHpBonus());
                            this.textBuffer.append(' ');
                            this.textBuffer.append("法力:");
                            this.textBuffer.append(fighter.getAttribute((byte) 10));
                            this.textBuffer.append("/");
                            this.textBuffer.append(fighter.getAttribute((byte) 12) + fighter.getMpBonus());
                        }

                        this.messageBox.appendLine(this.textBuffer.toString());
                        // The extra stat lines appear only while Action.statsChanged is set.
                        // Fighters in mode 1 read attributes 22 to 24; others read 14 to 16.
                        if (Action.statsChanged) {
                            this.textBuffer.setLength(0);
                            this.textBuffer.append("*3");
                            this.textBuffer.append("神通：");
                            this.textBuffer.append("*0");
                            int type = fighter.getMode();
                            if (1 == type) {
                                this.textBuffer.append(fighter.getAttribute((byte) 22));
                            } else {
                                this.textBuffer.append(fighter.getAttribute((byte) 14));
                            }

                            if (showDetails) {
                                this.messageBox.appendLine(this.textBuffer.toString());
                            } else {
                                this.messageBox.addTextCentered(this.textBuffer.toString());
                            }

                            // Damage and defense percentages are left out for the player and for
                            // the current pet.
                            if (fighter.getId() != Player.getInstance().getId() && (GameState.pet == null || fighter.getId() != GameState.pet.getId())) {
                                this.textBuffer.setLength(0);
                                this.textBuffer.append("*3对其伤害");
                                this.textBuffer.append("：");
                                this.textBuffer.append("*0");
                                if (1 == type) {
                                    this.textBuffer.append(fighter.getAttribute((byte) 23));
                                } else {
                                    this.textBuffer.append(fighter.getAttribute((byte) 15));
                                }

                                this.textBuffer.append("%");
                                this.messageBox.appendLine(this.textBuffer.toString());
                                this.textBuffer.setLength(0);
                                this.textBuffer.append("*3对其防御");
                                this.textBuffer.append("：");
                                this.textBuffer.append("*0");
                                if (1 == type) {
                                    this.textBuffer.append(fighter.getAttribute((byte) 24));
                                } else {
                                    this.textBuffer.append(fighter.getAttribute((byte) 16));
                                }

                                this.textBuffer.append("%");
                                this.messageBox.addTextCentered(this.textBuffer.toString());
                            }
                        }
                    }
                }

                if (firstIdle) {
                    this.messageBox.updateLayout();
                    this.messageBox.posY = (short) 5;
                } else {
                    this.updateMessageLayout();
                }
            } else {
                this.messageBox.setEnabled(false);
            }

            // Zeroing the start time stops the result timer, so the details are written once per
            // selection.
            this.resultTimer.startTime = 0L;
        }

        // Queue playback. A null message means nothing to do, and non-empty text is shown above
        // the menu bar. An empty string hides the box and, once the queue is empty in phase 0,
        // advances the round id and opens the next round.
        if (!this.turnTimer.isStarted()) {
            String message = this.battleField.processQueue();
            if (message != null) {
                if (message.length() > 0) {
                    this.messageBox.setEnabled(true);
                    this.messageBox.setText(message);
                    this.updateMessageLayout();
                } else {
                    this.messageBox.setEnabled(false);
                    if (this.battleField.isQueueEmpty() && this.battleField.phase == 0) {
                        this.battleField.setSelectedId(this.battleField.getSelectedId() + 1);
                        this.nextRound(false, this.turnLimit);
                    }
                }
            }
        }

        // The layout is refreshed only when an entry was actually removed.
        if (this.autoTimer.fireIfExpired() && this.menuBar.removeFirst(0)) {
            this.refreshLayout();
        }

    }

    /**
     * Draws in layers: target shadows under the battlefield, then the field, then side markers
     * above fighters during a turn (skipping mode 4), then the active unit's marker, then child
     * widgets and the slot highlight. Text overlays come last.
     */
    public final void paint(Graphics g, int x, int y) {
        int size = targetList.size();
        for (int i = 0; i < size; i++) {
            EntryList targetPos = (EntryList) targetList.elementAt(i);
            Point cell = battleField.cells[targetPos.valueAt(0)][targetPos.valueAt(1)][targetPos.valueAt(2)];
            GameObject.shadowSprite.draw(cell.x, cell.y, g);
        }

        battleField.draw(g);
        if (turnTimer.isStarted()) {
            int count = battleField.fighters.reset();
            for (byte i = 0; i < count; i++) {
                Fighter fighter = (Fighter) battleField.fighters.nextKey();
                if (4 != fighter.getMode()) {
                    Pet pet = fighter.isPlayer() ? playerSprite : petSprite;
                    // Player fighters get playerSprite and all others get petSprite, offset 12 px
                    // to the right.
                    pet.draw(fighter.screenX + 12, fighter.screenY, g);
                }
            }
        }

        if (activeUnit != null) {
            GameObject active = battleField.getFighterAt(activeUnit);
            if (active != null) {
                activeMarker.draw(active.screenX, active.screenY - active.getSpriteHeight(), g);
            }
        }

        super.paint(g, x, y);
        if (itemList.isEnabled()) {
            GameUi.drawSlotBar(g, itemList, pendingKey);
        }

        pendingKey = -1;
        if (!battleField.isEnded()) {
            // The round label is centered at y 5 only while a turn runs and no unit is choosing.
            if (activeUnit == null && turnTimer.isStarted()) {
                x = this.posX + (width - roundLabel.getWidth()) / 2;
                roundLabel.paint(g, x, 5);
            }

            if (autoAction.isActive()) {
                String label = autoAction.getStatusText();
                // The automatic status text is right-aligned and drawn a quarter of the screen
                // height above the bottom, in green.
                x = MainCanvas.screenWidth - Config.smallFont.stringWidth(label);
                y = MainCanvas.screenHeight / 4;
                GameUtils.drawShadowedString(g, label, x + this.posX, MainCanvas.screenHeight - y, GameConfig.colorGreen);
            }
        }

    }

    /**
     * Sends a command that needs no target or parameters to the current unit.
     */
    private void handleKeyEvent(int command) {
        this.sendActionToUnit(command, 0, 0, 0, 0);
    }

    /**
     * Sends the prepared action for the first target. Skills send its cell code with the skill id
     * and level. Other commands send the fighter's id and mode, or zeros when no fighter is there.
     * An empty list sends nothing.
     */
    private void executeAction() {
        if (0 != this.targetList.size()) {
            Fighter fighter;
            if (99 == this.actionCode) {
                EntryList selPos = (EntryList) this.targetList.firstElement();
                int cellCode = this.battleField.getCellCode(selPos);
                this.sendActionToUnit(this.actionCode, cellCode, 0, this.actionParam, this.actionParam2);
            } else {
                fighter = this.getFirstTarget();
                int targetId = fighter == null ? 0 : fighter.getId();
                int targetType = fighter == null ? 0 : fighter.getMode();
                this.sendActionToUnit(this.actionCode, targetId, targetType, this.actionParam, this.actionParam2);
            }

        }
    }

    /**
     * Fighter at the pet's position, or null when there is no pet unit.
     */
    private Fighter getLastItem() {
        return this.petUnit == null ? null : this.battleField.getFighterAt(this.petUnit);
    }

    /**
     * Fighter at the player's position, or null when there is no player unit.
     */
    private Fighter getPlayerState() {
        return this.playerUnit == null ? null : this.battleField.getFighterAt(this.playerUnit);
    }

    /**
     * Fighter that commands are sent from: the active unit's fighter. When no unit is active and
     * the battle field reports ended, it is the player's entry in reserveFighters. Null otherwise.
     */
    private Fighter getCurrentState() {
        if (this.activeUnit != null) {
            if (this.playerUnit == this.activeUnit) {
                return this.getPlayerState();
            }

            if (this.petUnit == this.activeUnit) {
                return this.getLastItem();
            }
        } else if (this.battleField.isEnded()) {
            if (this.battleField.reserveFighters != null) {
                return (Fighter) this.battleField.reserveFighters.get(Player.getInstance().getId());
            }
        }

        return null;
    }

    /**
     * Does nothing when no fighter is resolved. After sending, every command except 13 marks the
     * unit as done, hides the menu and clears targets. The player's choice then passes to the
     * pet's menu, or ends selection when the pet cannot act; the pet's choice always ends
     * selection.
     */
    private void sendActionToUnit(int command, int target, int targetType, int param, int param2) {
        Fighter unit = this.getCurrentState();
        if (unit != null) {
            unit.applyAction(command, this.battleField.getSelectedId(), target, targetType, param, param2);
            // Command 13 only inspects a target and keeps the turn open
            if (command != 13) {
                unit.setEnabled(true);
                this.commandMenu.setEnabled(false);
                this.targetList.removeAllElements();
                this.messageBox.setEnabled(false);
                if (this.playerUnit == this.activeUnit) {
                    if (!this.startPetTurn()) {
                        this.endTargeting();
                    }
                } else if (this.petUnit == this.activeUnit) {
                    this.endTargeting();
                }

            }
        }
    }

    /**
     * Ends command selection for this round, so the round label shows again and back-key handling
     * restarts from the player.
     */
    private void endTargeting() {
        this.activeUnit = null;
        this.targetList.removeAllElements();
    }

    /**
     * Result of the summon list: sends command 7 with the chosen companion's id, which ends the
     * unit's choice.
     */
    public final boolean acceptSelection(GameObject target) {
        this.sendActionToUnit(7, target.getId(), 0, 0, 0);
        return true;
    }

    /**
     * Lists companions other than the current pet that meet three conditions: attribute 9 at most
     * the player's level, attribute 7 no more than 5 above it, and attribute 38 positive. Example:
     * at level 30, attribute 7 of 36 exceeds by 6 and is left out.
     */
    private void openSummonMenu() {
        Vector candidates = new Vector();
        int count = GameState.petList.size();
        int activeId = GameState.pet == null ? 0 : GameState.pet.getId();
        int level = Player.getInstance().getLevel();

        for (int i = 0; i < count; ++i) {
            GameObject companion;
            if ((companion = (Banner) GameState.petList.elementAt(i)).getId() != activeId && companion.getAttribute((byte) 9) <= level && companion.getAttribute((byte) 7) - level <= 5 && companion.getAttribute((byte) 38) > 0) {
                candidates.addElement(companion);
            }
        }

        ComponentFactory.getInstance().createSelectMenuEx(candidates, (String[]) null, 0, true, false, this);
    }

    /**
     * Restarts the detail delay and hides the box until onBeforeShow rewrites it.
     */
    private void startResultTimer() {
        this.resultTimer.restart(this.roundDelay);
        this.messageBox.setEnabled(false);
    }

    /**
     * Prepares an item use: kind 98, command 4, the item's serial as the parameter and its status
     * flags as the mask. Soft keys are refreshed either way, and the return value says whether any
     * target was found.
     */
    public final boolean acceptOption(ItemData item) {
        this.actionType = 98;
        this.actionCode = 4;
        this.actionParam = item.serial;
        this.targetMask = item.statusFlags;
        boolean found;
        if (found = this.battleField.hasAnyTarget(this.targetList, this.actionType, false, this.targetMask, 0)) {
            this.commandMenu.setEnabled(false);
            this.actionText = "使用物品:" + item.title;
            this.startResultTimer();
        } else {
            ComponentFactory.getInstance().createTextField("该物品当前没有可使用的对象!");
        }

        this.showMainMenu();
        return found;
    }

    /**
     * Restores default targeting parameters. actionCode is set by each caller.
     */
    private void resetAction() {
        this.actionType = -1;
        this.useAll = false;
        this.actionParam = 0;
        this.targetMask = 508;
        this.targetIndex = 0;
    }

    /**
     * Handles one command-menu label. It returns true when targeting started and the menu was
     * hidden. It returns false for commands that send at once or only open another window;
     * selectMenuItem then restores the cursor if the same unit is still active.
     */
    public final boolean acceptInput(String label) {
        boolean keepMenu = false;
        boolean targeting = false;
        if (label.equals("攻击")) {
            this.resetAction();
            this.actionCode = 1;
            this.actionType = 21;
            this.battleField.hasAnyTarget(this.targetList, this.actionType, false, this.targetMask, 0);
            this.actionText = "攻击目标";
            this.startResultTimer();
            targeting = true;
        } else if (label.equals("技能")) {
            // The skill panel is told which unit it serves: 0 for the player,
            // AutoState.ACTIVE_MODE for the pet.
            byte unit = this.playerUnit == this.activeUnit ? (byte) 0 : AutoState.ACTIVE_MODE;
            WidgetContainer skillPanel = ComponentFactory.getInstance().getOrCreate(26);
            skillPanel.setLevel(unit);
        } else if (label.equals("物品")) {
            // Only inventory items with status bit 1 are offered.
            Vector usable = new Vector(2);
            Vector bagItems = UnitRegistry.getInventory();
            for (int i = 0; i < bagItems.size(); ++i) {
                ItemData item;
                if ((item = (ItemData) bagItems.elementAt(i)).hasStatus(1)) {
                    usable.addElement(item);
                }
            }
            ComponentFactory.getInstance().createChatPanel(this, usable);
        } else if (label.equals("防御")) {
            this.handleKeyEvent(2);
            keepMenu = true;
        } else if (label.equals("自动")) {
            this.autoAction.setActive(true);
            this.runAutoAction();
            targeting = true;
            this.showMainMenu();
        } else if (label.equals("捕捉")) {
            if (GameState.countPets() >= Player.getInstance().getCarryLimit()) {
                ComponentFactory.getInstance().createTextField("宠物背包已满");
            } else {
                this.resetAction();
                this.actionCode = 3;
                this.actionType = 21;
                this.actionParam = 4096;
                // Capture passes 4096 as the mask argument, while actionParam keeps the same value
                // for sending.
                if (this.battleField.hasAnyTarget(this.targetList, this.actionType, false, this.actionParam, 0)) {
                    this.actionText = "捕捉目标";
                    this.startResultTimer();
                    targeting = true;
                } else {
                    ComponentFactory.getInstance().createTextField("当前没有可以捕捉的对象!");
                }
            }
        } else if (label.equals("召宠")) {
            this.openSummonMenu();
        } else if (label.equals("召回")) {
            GameObject pet;
            if ((pet = this.getLastItem()) != null) {
                this.sendActionToUnit(8, pet.getId(), 0, 0, 0);
                keepMenu = true;
            } else {
                ComponentFactory.getInstance().createTextField("当前没有出战的宠物");
            }
        } else if (label.equals("逃跑")) {
            // Without either map flag, flee sends command 6 twice at once. Otherwise a
            // confirmation with id 0 is shown, and onIndexChanged sends the same pair on
            // acceptance.
            if (!IsoMap.getInstance().hasFlag(4096) && !IsoMap.getInstance().hasFlag(4194304)) {
                this.handleKeyEvent(6);
                this.handleKeyEvent(6);
            } else {
                ComponentFactory.getInstance().createNode("确定要逃跑吗?", 0, this);
            }

            keepMenu = true;
        } else if (label.equals("聊天")) {
            ComponentFactory.getInstance().getOrCreate(21);
        } else if (label.equals("保护")) {
            this.resetAction();
            this.actionCode = 9;
            this.actionType = 11;
            String who = this.playerUnit == this.activeUnit ? "您" : "宠物";
            // The protecting unit's own id goes to the target search as targetIndex.
            this.targetIndex = this.playerUnit == this.activeUnit ? Player.getInstance().getId() : GameState.pet.getId();
            if (this.battleField.hasAnyTarget(this.targetList, this.actionType, false, this.targetMask, this.targetIndex)) {
                this.actionText = who + "保护目标:";
                this.startResultTimer();
                targeting = true;
            } else {
                ComponentFactory.getInstance().createTextField("当前没有" + who + "可保护的对象");
            }
        } else if (label.equals("查看")) {
            this.resetAction();
            // Command 13 is the one that sendActionToUnit leaves without closing the turn.
            this.actionCode = 13;
            this.actionType = 98;
            this.battleField.hasAnyTarget(this.targetList, this.actionType, false, this.targetMask, 0);
            this.actionText = "查看目标";
            this.startResultTimer();
            targeting = true;
        } else if (label.equals("退出")) {
            ComponentFactory.getInstance().createNode("确定要退出观战吗？", 1, this);
        } else if (label.equals("待机")) {
            this.handleKeyEvent(12);
        }

        if (targeting) {
            this.showMainMenu();
        }

        if (keepMenu) {
            return false;
        } else {
            if (targeting) {
                this.commandMenu.setEnabled(false);
            }

            return targeting;
        }
    }

    /**
     * Answers from the confirmation prompts: index 0 sends flee twice, and index 1 applies effect
     * 10 to the player for the current round.
     */
    public final void onIndexChanged(int index) {
        switch (index) {
            case 0:
                this.handleKeyEvent(6);
                this.handleKeyEvent(6);
                break;
            case 1:
                Fighter.applyEffect(10, this.battleField.getSelectedId(), Player.getInstance().getId());
            default:
        }

    }

    /**
     * The back key has three regimes. When the battle field reports ended, it toggles a small
     * chat, inspect and exit menu. In automatic mode it toggles the menu or opens the automatic
     * panel. Otherwise it walks back through unit menus and targeting.
     */
    public final void onBack() {
        if (this.battleField.isEnded()) {
            if (this.commandMenu.isEnabled()) {
                this.commandMenu.setEnabled(false);
            } else {
                String[] labels = new String[]{"聊天", "查看", "退出"};
                this.commandMenu.setEnabled(true);
                this.commandMenu.setFocused(true);
                this.commandMenu.show(labels, 3, false, true, null, null);
            }

        } else if (this.playerUnit != null && this.autoAction.isActive()) {
            if (this.commandMenu.isEnabled()) {
                this.commandMenu.setEnabled(false);
            } else {
                WidgetContainer autoPanel = ComponentFactory.getInstance().getOrCreate(108);
                autoPanel.onEnter();
            }

        } else {
            boolean menuShown = true;
            String[] labels;
            // With no unit active, the pet menu is tried before the player menu.
            if (this.activeUnit == null) {
                if (!this.startPetTurn()) {
                    menuShown = this.startPlayerTurn();
                }
            } else if (this.targetList.size() > 0) {
                this.clearTargets();
                if (this.playerUnit == this.activeUnit) {
                    this.startPlayerTurn();
                } else if (this.petUnit == this.activeUnit) {
                    this.startPetTurn();
                }
            } else if (this.petUnit == this.activeUnit) {
                menuShown = this.startPlayerTurn();
            } else if (this.playerUnit == this.activeUnit) {
                if (this.commandMenu.isEnabled()) {
                    this.commandMenu.setEnabled(false);
                } else {
                    menuShown = this.startPlayerTurn();
                }
            }

            // When neither unit can act, a chat-only menu is still offered.
            if (!menuShown) {
                labels = new String[]{"聊天"};
                this.commandMenu.setEnabled(true);
                this.commandMenu.setFocused(true);
                this.commandMenu.show(labels, 3, false, true, null, null);
            }

        }
    }

    /**
     * Runs the label's command. The cursor is moved to that entry only when the command kept the
     * menu and the same unit is still active.
     */
    private void selectMenuItem(int index, String label) {
        EntryList unit = this.activeUnit;
        if (!this.acceptInput(label) && unit == this.activeUnit) {
            this.commandMenu.list.setSelectedIndex(index);
        }

    }

    /**
     * Routes a shortcut slot by its bound type: 0 runs a menu command, 1 uses an inventory item
     * while a unit is active, 2 casts a skill when the player is active and alive. Returns false
     * only for an empty slot.
     */
    private boolean handleCommandIndex(int i) {
        ItemRef ref = ItemList.getInstance((byte) 1).getItem(i);
        if (ref == null) {
            return false;
        }

        switch (ref.type) {
            case 0:
                // Ids 10 and 11 always run chat and inspect. Other ids are 1-based positions in
                // the active unit's full label array, so id 1 runs entry 0.
                if (10 == ref.id) {
                    this.selectMenuItem(ref.id - 1, "聊天");
                } else if (11 == ref.id) {
                    this.selectMenuItem(ref.id - 1, "查看");
                } else if (this.activeUnit != null && ref.id > 0) {
                    if (this.playerUnit == this.activeUnit) {
                        if (ref.id <= this.menuLabels.length) {
                            this.selectMenuItem(ref.id - 1, this.menuLabels[ref.id - 1]);
                        }
                    } else if (this.petUnit == this.activeUnit && ref.id <= this.shortMenuLabels.length) {
                        this.selectMenuItem(ref.id - 1, this.shortMenuLabels[ref.id - 1]);
                    }
                }
                break;
            case 1:
                if (this.activeUnit == null) {
                    break;
                }

                ItemData item;
                if ((item = UnitRegistry.findByIndex(ref.id)) == null) {
                    ComponentFactory.getInstance().createTextField("物品已用完");
                    break;
                }

                this.acceptOption(item);
                break;
            case 2:
                boolean canCast;
                if (this.playerUnit == null) {
                    canCast = false;
                } else if (this.playerUnit != this.activeUnit) {
                    canCast = false;
                } else {
                    Fighter player = this.getPlayerState();
                    canCast = player != null && !player.isDead();
                }

                if (canCast) {
                    Skill skill;
                    if ((skill = (Skill) GameState.tradeState.findById(ref.id)) != null) {
                        this.useSkill(skill);
                    }
                }
        }

        return true;
    }

    /**
     * Maps a key code to a slot: codes 10 and up subtract 10 (12 gives slot 2), and 7, 9 and 8 map
     * to slots 9, 10 and 11. Other codes return false.
     */
    public final boolean dispatchKey(int keyCode) {
        this.pendingKey = -1;
        if (keyCode >= 10) {
            this.pendingKey = (byte) (keyCode - 10);
        } else if (7 == keyCode) {
            this.pendingKey = 9;
        } else if (9 == keyCode) {
            this.pendingKey = 10;
        } else if (8 == keyCode) {
            this.pendingKey = 11;
        }

        return -1 != this.pendingKey ? this.handleCommandIndex(this.pendingKey) : false;
    }

    /**
     * Anchors menuBar 23 px above the bottom (30 with the slot grid), minus its own height.
     */
    public void refreshLayout() {
        this.menuBar.updateLayout();
        int y = SettingsStore.shakeOn ? MainCanvas.screenHeight - 23 - 7 : MainCanvas.screenHeight - 23;
        y -= this.menuBar.height;
        this.menuBar.posY = (short) y;
    }

    /**
     * Resizes to the screen only on change and re-anchors the slot grid 2 px above the bottom,
     * centered. Subtraction binds before the shift, so a 240 px screen and a 200 px grid give x
     * 20.
     */
    public final void center() {
        if (MainCanvas.screenHeight != this.height) {
            this.setHeight(MainCanvas.screenHeight);
            this.itemList.posY = (short) (MainCanvas.screenHeight - this.itemList.height - 2);
        }

        if (MainCanvas.screenWidth != this.width) {
            this.width = MainCanvas.screenWidth;
            this.itemList.posX = (short) (MainCanvas.screenWidth - this.itemList.width >> 1);
        }

    }

    /**
     * Builds the fields that onLoaded and the timers rely on. countdownBar must exist before
     * onLoaded adds it. autoTimer's period is turnSeconds times 1000, so 30000 ms.
     */
    public BattleScreen() {
        this.battleField = BattleManager.getInstance();
        this.autoAction = AutoState.getInstance();
        this.targetList = new Vector();
        this.turnLimit = 30900;
        this.turnTimer = new Timeout();
        this.animTimer = new Timeout(900);
        this.countdownBar = new NumberField(56, 27, 5542329);
        this.roundLabel = new Sprite(5700000);
        this.activeMarker = Pet.create(2120000, false);
        this.petSprite = Pet.create(2240000, false);
        this.playerSprite = Pet.create(2250000, false);
        this.actionType = -1;
        this.targetMask = 508;
        this.roundDelay = 300;
        this.resultTimer = new Timeout();
        this.turnSeconds = 30;
        this.actionText = "";
        this.menuLabels = new String[]{"攻击", "技能", "物品", "防御", "保护", "捕捉", "召宠", "召回", "逃跑", "聊天", "查看", "自动"};
        this.shortMenuLabels = new String[]{"攻击", "技能", "物品", "防御", "保护"};
        this.activeMenuLabels = this.menuLabels;
        this.activeShortLabels = this.shortMenuLabels;
        this.autoTimer = new Timeout(this.turnSeconds * 1000);
    }
}
