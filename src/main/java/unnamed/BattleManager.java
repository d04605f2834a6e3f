/*
 * Runs the battle screen: it keeps two 2×5 grids of cells (one per camp) holding the fighters,
 * picks target groups for skill phases and key navigation, plays queued Action objects, and draws
 * fighters and effects. A per-frame call to processQueue drives playback. It takes the head
 * Action, moves its sender via applyActionResult, and waits until the sender's opening move is
 * done. It then calls applyActionCallback, which applies the entry effects through
 * applySkillEffects and removes the Action once every hit and entry is used up. Fighters being
 * animated sit in three lists (senderEffects, targetEffects, pendingEffects); the next Action
 * starts only once the sender and target lists are empty. Cells are named either by a three-byte
 * command (camp, row, column) or by a numeric code from getCellCode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗管理类, 负责战斗格子、战斗表现队列的处理以及战斗画面的绘制
 * <p>
 * Hash数组全部以fighter的id为键查找
 */
public final class BattleManager {
    /**
     * Screen coordinates of the ten camp-0 cells: row 0 holds x values and row 1 holds y values,
     * and the k-th pair is placed by initGrid at cell cellOrder[0][k].
     */
    private static final short[][] COORD_A;
    private static final short[][] COORD_B;
    /**
     * Two-row x/y table for the reserve fighters drawn by draw; it has three slots, so at most
     * three reserves are shown.
     */
    private static final short[][] DRAW_POS;

    /**
     * Rescales the coordinate tables in place from the design size in Config to the actual canvas
     * size: y rows by height and x rows by width. The tables are overwritten, so a second call
     * scales already-scaled values again. ClickableTarget receives plain short values when the
     * grid is built, so the grid only picks up the scaled cell positions if this runs before the
     * instance is created (or before it is recreated after reset). DRAW_POS is read at draw time,
     * so it always uses the current values.
     */
    public static void decodeTables() {
        int i;
        // Row 1 of each table is the y axis, so it is scaled by height; the step is skipped when
        // the sizes already match.
        if (MainCanvas.screenHeight != Config.screenHeight) {
            for (i = 0; i < COORD_A[1].length; ++i) {
                COORD_A[1][i] = (short) GameUtils.scale(MainCanvas.screenHeight, Config.screenHeight, COORD_A[1][i]);
            }

            for (i = 0; i < COORD_B[1].length; ++i) {
                COORD_B[1][i] = (short) GameUtils.scale(MainCanvas.screenHeight, Config.screenHeight, COORD_B[1][i]);
            }

            for (i = 0; i < DRAW_POS[1].length; ++i) {
                DRAW_POS[1][i] = (short) GameUtils.scale(MainCanvas.screenHeight, Config.screenHeight, DRAW_POS[1][i]);
            }
        }

        // Row 0 holds x values and is scaled by width.
        if (MainCanvas.screenWidth != Config.screenWidth) {
            for (i = 0; i < COORD_A[0].length; ++i) {
                COORD_A[0][i] = (short) GameUtils.scale(MainCanvas.screenWidth, Config.screenWidth, COORD_A[0][i]);
            }

            for (i = 0; i < COORD_B[0].length; ++i) {
                COORD_B[0][i] = (short) GameUtils.scale(MainCanvas.screenWidth, Config.screenWidth, COORD_B[0][i]);
            }

            for (i = 0; i < DRAW_POS[0].length; ++i) {
                DRAW_POS[0][i] = (short) GameUtils.scale(MainCanvas.screenWidth, Config.screenWidth, DRAW_POS[0][i]);
            }
        }

    }

    // 战斗格子: [阵营][行][列], 每格记录坐标和占据该格的Fighter
    public ClickableTarget[][][] cells;
    // 等待处理的战斗表现队列
    private Vector actionQueue;
    private static BattleManager instance;
    public byte phase;
    /**
     * Side number of the local player, filled by refreshSide. It starts at 2, and the value 3
     * makes isEnded true. getCellCode and cellFromCode treat cells of camp 0 as belonging to this
     * side.
     */
    public byte side;
    public KeyValueIterator fighters;
    /**
     * Set by placeFighter the first time a camp-1 fighter whose mode is not 4 is placed; it is
     * never cleared in this class.
     */
    public boolean pendingFlag;
    /**
     * Starts at -1 and is sent along with packet 1040 when processQueue finds the action queue
     * drained.
     */
    private short selectedId;
    // 战斗效果处理相关
    private Vector senderEffects;
    /**
     * Fighters whose follow-up animation is playing; processQueue drops each one once it reports
     * isReadyToAct, marking it removed if its action state is 3.
     */
    private Vector targetEffects;
    /**
     * Fighters in a death or popup sequence; their action state picks which animation processQueue
     * starts. Unlike the other two lists, this one does not hold back the next queued Action.
     */
    private Vector pendingEffects;
    /**
     * Start delay in milliseconds for the next attack move. processQueue resets it to 0 for each
     * new head Action, and addAttackDelay adds 300 per attacker so that chained attacks are
     * staggered.
     */
    private int attackDelay;
    /**
     * Created lazily by applyActionCallback. Effects chosen by Pet.isWildPetId go into
     * mainEffects, which draw paints before the fighters; the others go into subEffects, painted
     * after them.
     */
    private EffectManager mainEffects;
    private EffectManager subEffects;
    /**
     * Maps a fighter's zero-based position to a cell code of row × 5 + column. Camp 1's row is
     * camp 0's row with the two rows swapped: position 0 is code 1 (row 0, column 1) in camp 0 but
     * code 6 (row 1, column 1) in camp 1.
     */
    private static final byte[][] cellOrder;
    private static byte paramCount;
    /**
     * Screen-shake timer, created or restarted for 1000 ms by applySkillEffects and polled by
     * processQueue.
     */
    private Timeout timer;
    /**
     * Current shake offset, passed to every fighter's draw call and to the map viewport.
     */
    private byte shakeX;
    private byte shakeY;
    /**
     * Fighters drawn at the DRAW_POS slots instead of in the grid; refreshSide also searches it
     * for the player.
     */
    public KeyValueIterator reserveFighters;

    /**
     * Builds both camps' grids at once, so the coordinate tables must already be scaled when the
     * first instance is made.
     */
    private BattleManager() {
        this.side = 2;
        this.fighters = new KeyValueIterator();
        this.selectedId = -1;
        this.senderEffects = new Vector();
        this.targetEffects = new Vector();
        this.pendingEffects = new Vector();
        this.cells = new ClickableTarget[2][][];
        this.initGrid(0, COORD_A);
        this.initGrid(1, COORD_B);
    }

    /**
     * Lazily created singleton; after reset the next call builds new grids and empty lists.
     */
    public static BattleManager getInstance() {
        if (instance == null) {
            instance = new BattleManager();
        }

        return instance;
    }

    /**
     * Drops the singleton so the next battle starts from fresh state; decodeTables is not re-run
     * here.
     */
    public static void reset() {
        instance = null;
    }

    public final boolean isEnded() {
        return 3 == this.side;
    }

    /**
     * 判断动画战斗动作队列是否消耗干净
     */
    public final boolean isQueueEmpty() {
        // Only a null queue counts as empty: a queue that is present but has no elements still
        // returns false until processQueue sends its end packet and sets the field to null.
        return this.actionQueue == null;
    }

    /**
     * 战斗开始初始化一个队列
     */
    public final void startQueue() {
        // Creates the queue only when none exists, so a battle can be marked as playing before any
        // Action arrives; processQueue will then find it empty and finish it at once.
        if (this.actionQueue == null) {
            this.actionQueue = new Vector();
            postMessage("开始表现的时候一个效果都没");
        }

    }

    /**
     * Creates the queue on demand, so an Action added before startQueue still makes isQueueEmpty
     * return false.
     */
    public final void addAction(Action action) {
        if (this.actionQueue == null) {
            this.actionQueue = new Vector(2);
        }

        this.actionQueue.addElement(action);
    }

    /**
     * Gives one camp 2 rows of 5 empty cells, then fills them from the table. Both camps are laid
     * out through cellOrder[0], whereas placeFighter uses cellOrder[camp].
     */
    private void initGrid(int camp, short[][] table) {
        this.cells[camp] = new ClickableTarget[2][];
        ClickableTarget[][] grid = this.cells[camp];

        int k;
        for (k = 0; k < grid.length; ++k) {
            grid[k] = new ClickableTarget[5];
        }

        // Example: k = 5 gives code 6, so row 6 / 5 = 1 and column 6 % 5 = 1, and that cell gets
        // the sixth x/y pair.
        for (k = 0; k < table[0].length; ++k) {
            int row = cellOrder[0][k] / grid[0].length,
                    column = cellOrder[0][k] % grid[0].length;
            grid[row][column] = new ClickableTarget(table[0][k], table[1][k]);
        }

    }

    public final void setSelectedId(int id) {
        this.selectedId = (short) id;
    }

    public final int getSelectedId() {
        return this.selectedId;
    }

    /**
     * Each value is narrowed to a byte, so row and column must fit in a byte; paramCount is 3, so
     * the list holds exactly these three entries.
     */
    public static EntryList createCommand(int camp, int row, int column) {
        EntryList command = new EntryList(paramCount);
        Value[] entries = command.entries;
        entries[0] = new ByteValue((byte) camp);
        entries[1] = new ByteValue((byte) row);
        entries[2] = new ByteValue((byte) column);
        return command;
    }

    /**
     * Handles the window skills. A window of the given width, centred on index, is placed in one
     * row; if it does not fit, the result is 0. When any cell in the window holds a fighter that
     * matches side and whose dead state equals fed, v is replaced by the index cell followed by
     * every other window cell, empty ones included. The return value is the number of matching
     * fighters in the window.
     */
    private int countTargets(Vector v, boolean fed, int side, int width, int camp, int region, int index) {
        int n = cells[camp][region].length;
        // The window begins half its width to the left, e.g. width 3 at index 2 covers columns 1
        // to 3, and width 4 at index 2 covers columns 0 to 3.
        int start = index - width / 2;
        if (start < 0) {
            return 0;
        }

        // Example: width 4 at index 4 starts at 2 and would reach column 5, past the 5 columns, so
        // the result is 0 rather than a clipped window.
        if (start + width > n) {
            return 0;
        }

        int pos = start;

        // This loop only looks for a first match; once one is found, the whole window is rebuilt
        // and counted from its starting column held in pos.
        for (int step = 0; step < width; ++step) {
            Fighter fighter;
            if ((fighter = this.cells[camp][region][start].anchor) != null && fighter.matchesSide(side) && (!fed && !fighter.isDead() || fed && fighter.isDead())) {
                v.removeAllElements();
                // The aimed cell is placed first so that it becomes the head of the command list.
                v.addElement(createCommand(camp, region, index));
                int found = 0;
                if ((fighter = this.cells[camp][region][index].anchor) != null && fighter.matchesSide(side) && (!fed && !fighter.isDead() || fed && fighter.isDead())) {
                    ++found;
                }

                // pos walks the window from its first column; the index cell is skipped here
                // because it was already added and counted.
                for (int k = 0; k < width; ++k) {
                    if (index != pos) {
                        v.addElement(createCommand(camp, region, pos));
                        if ((fighter = this.cells[camp][region][pos].anchor) != null && fighter.matchesSide(side) && (!fed && !fighter.isDead() || fed && fighter.isDead())) {
                            ++found;
                        }
                    }

                    ++pos;
                }

                return found;
            }

            ++start;
        }

        return 0;
    }

    /**
     * Tests whether the group a skill phase would hit from this cell contains a valid fighter. On
     * a hit, v is replaced with commands for the whole group (aimed cell first) and the number of
     * matching fighters is returned; on a miss, v is left untouched and the result is 0. Phases 11
     * to 14 only accept camp 0 and use the fed flag to choose dead or living fighters. Phases 21
     * to 26 only accept camp 1, and phase 98 accepts either camp.
     */
    public final int collectTargets(Vector v, int phase, boolean fed, int side, int camp, int region, int index, int count) {
        ClickableTarget cell = this.cells[camp][region][index];
        Fighter fighter;
        int i;
        switch (phase) {
            case 11:
                // Single cell; the fighter whose id equals count is excluded, and fed true
                // requires a dead fighter while fed false requires a living one.
                if (camp == 0 && (fighter = cell.anchor) != null && count != fighter.getId() && fighter.matchesSide(side) && (!fed && !fighter.isDead() || fed && fighter.isDead())) {
                    v.removeAllElements();
                    v.addElement(createCommand(camp, region, index));
                    return 1;
                }
                break;
            case 12:
                // Phases 12 to 14 use windows of widths 2, 3 and 4 in camp 0; the same widths are
                // used in camp 1 by phases 24 to 26.
                return camp == 0 ? this.countTargets(v, fed, side, 2, camp, region, index) : 0;
            case 13:
                return camp == 0 ? this.countTargets(v, fed, side, 3, camp, region, index) : 0;
            case 14:
                return camp == 0 ? this.countTargets(v, fed, side, 4, camp, region, index) : 0;
            // Single living fighter in camp 1; fed is not consulted here, nor in phases 22, 23 and
            // 98.
            case 21:
                if (1 == camp && (fighter = cell.anchor) != null && !fighter.isDead() && fighter.matchesSide(side)) {
                    v.removeAllElements();
                    v.addElement(createCommand(camp, region, index));
                    return 1;
                }
                break;
            case 22:
                // Whole row: the argument index is ignored; the first living match in the row
                // leads the list and all other columns follow, so the list always has five
                // entries.
                if (1 == camp) {
                    i = this.cells[camp][region].length;

                    for (int first = 0; first < i; ++first) {
                        if ((fighter = this.cells[camp][region][first].anchor) != null && !fighter.isDead() && fighter.matchesSide(side)) {
                            v.removeAllElements();
                            v.addElement(createCommand(camp, region, first));
                            int found = 1;
                            for (int other = 0; other < i; ++other) {
                                if (other != first) {
                                    v.addElement(createCommand(camp, region, other));
                                    if ((fighter = this.cells[camp][region][other].anchor) != null && !fighter.isDead() && fighter.matchesSide(side)) {
                                        ++found;
                                    }
                                }
                            }

                            return found;
                        }
                    }
                }
                break;
            case 23:
                // Whole column: both rows at this column are checked, and the one found first (row
                // 0 before row 1) leads the list.
                if (1 == camp) {
                    for (i = 0; i < this.cells[camp].length; ++i) {
                        if ((fighter = this.cells[camp][i][index].anchor) != null && !fighter.isDead() && fighter.matchesSide(side)) {
                            v.removeAllElements();
                            v.addElement(createCommand(camp, i, index));
                            int found = 1;
                            for (int otherRow = 0; otherRow < this.cells[camp].length; ++otherRow) {
                                if (otherRow != i) {
                                    v.addElement(createCommand(camp, otherRow, index));
                                    if ((fighter = this.cells[camp][otherRow][index].anchor) != null && !fighter.isDead() && fighter.matchesSide(side)) {
                                        ++found;
                                    }
                                }
                            }

                            return found;
                        }
                    }
                }
                break;
            case 24:
                return 1 == camp ? this.countTargets(v, fed, side, 2, camp, region, index) : 0;
            case 25:
                return 1 == camp ? this.countTargets(v, fed, side, 3, camp, region, index) : 0;
            case 26:
                return 1 == camp ? this.countTargets(v, fed, side, 4, camp, region, index) : 0;
            // Single living fighter in the aimed cell, in either camp.
            case 98:
                if (null != cell.anchor && !cell.anchor.isDead() && cell.anchor.matchesSide(side)) {
                    v.removeAllElements();
                    v.addElement(createCommand(camp, region, index));
                    return 1;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Scans one row starting at the start cell, moving one column per step with wrap-around, and
     * stops at the first column where collectTargets finds a target; every column of the row is
     * tried once. isVertical true moves toward lower columns.
     */
    private boolean scanDirection(Vector v, int phase, boolean fed, int side, int count, EntryList start, boolean isVertical) {
        int camp = start.valueAt(0),
                region = start.valueAt(1),
                index = start.valueAt(2);
        int n = cells[camp][region].length;
        int pos = index;
        for (int step = 0; step < n; step++) {
            if (collectTargets(v, phase, fed, side, camp, region, pos, count) > 0) {
                return true;
            }
            pos = isVertical ? pos - 1 : pos + 1;
            // Adding n before the modulo keeps -1 in range: with 5 columns it wraps to 4.
            pos = (pos + n) % n;
        }
        return false;
    }

    /**
     * Moves the target cursor from the start cell in response to a key and fills v with the first
     * group found, returning false if there is none. Phases 0 to 3 never move. keyCodes[2] and
     * keyCodes[3] step one column down or up and then keep scanning that row in the same
     * direction. keyCodes[4] and keyCodes[5] step one row at a time and scan each row.
     */
    public final boolean findNextTargets(Vector v, int phase, boolean fed, int side, int count, EntryList start, int key) {
        switch (phase) {
            case 0:
            case 1:
            case 2:
            case 3:
                return false;
            default:
                // The scan starts one column past the current one, so the cursor does not land on
                // the cell it is already on unless no other column in the row qualifies.
                if (Config.keyCodes[2] == key || Config.keyCodes[3] == key) {
                    boolean isSingle = Config.keyCodes[2] == key;
                    int pos = start.valueAt(2);
                    pos = isSingle ? pos - 1 : pos + 1;
                    int camp = start.valueAt(0),
                            region = start.valueAt(1);
                    int n = cells[camp][region].length;
                    return scanDirection(v, phase, fed, side, count, createCommand(camp, region, (pos + n) % n), isSingle);
                }

                if (Config.keyCodes[4] == key || Config.keyCodes[5] == key) {
                    // Four attempts (2 camps × 2 rows); start is replaced each time, so each
                    // attempt moves one more row from where the previous one ended.
                    int total = cells.length * cells[0].length;
                    for (int offset = 0; offset < total; offset++) {
                        int camp = start.valueAt(0),
                                region = start.valueAt(1),
                                index = start.valueAt(2);
                        int pos = Config.keyCodes[4] == key ? region + 1 : region - 1;
                        int n = cells[camp].length;
                        // Row stepping wraps within the camp; only phase 98, which may target
                        // either camp, also moves to the other camp at the wrap. Example: row 1
                        // with keyCodes[4] gives 2, which wraps to 0 and, in phase 98, camp + 1
                        // modulo 2.
                        if (pos < 0 || pos >= n) {
                            pos = (pos + n) % n;
                            // 越过边界时切换到另一阵营
                            if (98 == phase) {
                                camp = Config.keyCodes[4] == key ? camp + 1 : camp - 1;
                                camp = (camp + cells.length) % cells.length;
                            }
                        }
                        start = createCommand(camp, pos, index);
                        if (scanDirection(v, phase, fed, side, count, start, Config.keyCodes[4] == key)) {
                            return true;
                        }
                    }
                }
                return false;
        }
    }

    /**
     * Appends a command for every cell of one camp, putting the centre cell first. The centre is
     * computed as (rows + 1) >> 1 and (columns + 1) >> 1, which for 2 × 5 is row 1, column 3.
     */
    public final void collectCells(Vector v, byte whichSide) {
        int centreRow = cells[whichSide].length + 1 >> 1;
        int centreColumn = cells[whichSide][0].length + 1 >> 1;
        v.addElement(createCommand(whichSide, centreRow, centreColumn));

        for (int r = 0; r < cells[whichSide].length; ++r) {
            for (int c = 0; c < cells[whichSide][r].length; ++c) {
                if (r != centreRow || c != centreColumn) {
                    v.addElement(createCommand(whichSide, r, c));
                }
            }
        }
    }

    /**
     * Tries every cell of both camps and keeps the group that hits the most fighters. The
     * threshold comes from Skill.categoryOf(phase). As soon as a group reaches it, v receives that
     * group and the result is true. Otherwise v holds the largest group found (the first one among
     * ties, since only a strictly larger count replaces it) and the result is false. If nothing is
     * found, v is left as it was.
     */
    public final boolean findBestTargets(Vector v, int phase, boolean fed, int side, int count) {
        int mnxCount = 0;
        Vector temp = new Vector(1);
        int camps = Skill.categoryOf(phase);

        for (int camp = 0; camp < cells.length; camp++) {
            for (int region = 0; region < cells[camp].length; region++) {
                for (int index = 0; index < cells[camp][region].length; index++) {
                    int found;
                    // temp is a scratch list that collectTargets overwrites on each hit, so it is
                    // copied into v rather than shared with it.
                    if ((found = collectTargets(temp, phase, fed, side, camp, region, index, count)) > 0) {
                        if (found >= camps) {
                            v.removeAllElements();
                            for (int i = 0; i < temp.size(); ++i) {
                                v.addElement(temp.elementAt(i));
                            }
                            return true;
                        }
                        if (found > mnxCount) {
                            v.removeAllElements();
                            for (int i = 0; i < temp.size(); ++i) {
                                v.addElement(temp.elementAt(i));
                            }
                            mnxCount = found;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Stops at the first cell with any target. collectTargets is always called with fed set to
     * false here, so the fed argument has no effect. On success, v is left holding that group.
     */
    public final boolean hasAnyTarget(Vector v, int phase, boolean fed, int side, int count) {
        for (int camp = 0; camp < cells.length; camp++) {
            for (int region = 0; region < cells[camp].length; region++) {
                for (int index = 0; index < cells[camp][region].length; index++) {
                    if (collectTargets(v, phase, false, side, camp, region, index, count) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Puts a fighter in its grid cell and syncs its screen position to the cell. The cell is
     * derived from attribute 8 as a 1-based position through cellOrder. Any previous occupant is
     * overwritten without being removed. Camps 0 and 1 get different facing directions. When
     * toCell is given, its first three entries are overwritten with the cell's camp, row and
     * column, so it must already hold three entries, as one made by createCommand does.
     */
    public final void placeFighter(Fighter f, EntryList toCell) {
        int camp = f.getSide();
        // Attribute 8 is 1-based: position 1 maps to cellOrder[camp][0]. Example: a camp-1 fighter
        // with position 1 gets code 6, which is row 1, column 1.
        int index = f.getAttribute((byte) 8) - 1;
        int state = cellOrder[camp][index] / this.cells[0][0].length;
        int _city = cellOrder[camp][index] % this.cells[0][0].length;
        ClickableTarget _c = this.cells[camp][state][_city];
        f.screenX = _c.x;
        f.screenY = _c.y;
        f.setAnchor(_c.x, _c.y);
        _c.anchor = f;
        switch (camp) {
            case 0:
                f.setDirection(6);
                break;
            case 1:
                f.setDirection(5);
                if (this.pendingFlag || 4 == f.getMode()) {
                    break;
                }
                this.pendingFlag = true;
        }

        // Dead fighters are placed with category 99 and living ones with category 1.
        f.setCategory((byte) (f.isDead() ? 99 : 1));
        if (toCell != null) {
            Value[] eda = toCell.entries;
            eda[0] = new ByteValue((byte) camp);
            eda[1] = new ByteValue((byte) state);
            eda[2] = new ByteValue((byte) _city);
        }

    }

    /**
     * Looks up the occupant of a three-entry command (camp, row, column); the result is null for
     * an empty cell.
     */
    public final Fighter getFighterAt(EntryList pos) {
        return this.cells[pos.valueAt(0)][pos.valueAt(1)][pos.valueAt(2)].anchor;
    }

    private Fighter getFighterById(int i) {
        return (Fighter) this.fighters.get(i);
    }

    /**
     * Encodes a cell as side × 100 + position + 1, where position is the cell's index in
     * cellOrder. Camp 0 uses the player's side; camp 1 uses the other side, i.e. 1 when the player
     * is 2 and otherwise 2. Example: with side 2, camp 0, row 1, column 0 gives code 5, found at
     * position 7, so the result is 208. cellFromCode reverses this.
     */
    public final int getCellCode(EntryList cmd) {
        int side;
        int camp = cmd.valueAt(0);
        if (camp == 0) {
            side = this.side;
        } else {
            side = 2 == this.side ? 1 : 2;
        }
        int region = cmd.valueAt(1);
        int index = cmd.valueAt(2);
        int numCities = cells[camp][region].length;
        int value = region * numCities + index;
        int i = 0;
        while (i < cellOrder[camp].length) {
            if (cellOrder[camp][i] == value) {
                break;
            }
            i++;
        }
        // A cell that is not listed in cellOrder falls back to position 0.
        int city = i < cellOrder[camp].length ? i : 0;
        return side * 100 + city + 1;
    }

    /**
     * Reverses getCellCode: the hundreds decide the camp (equal to this.side means camp 0) and the
     * rest, minus 1, is the cellOrder position. Example: 208 with side 2 gives camp 0, position 7,
     * code 5, which is row 1, column 0. A remainder of 0 would give position -1.
     */
    private ClickableTarget cellFromCode(int rawId) {
        int playerId = rawId / 100;
        int cityIdx = rawId % 100 - 1;

        int side = this.side == playerId ? 0 : 1;
        int regionIdx = cellOrder[side][cityIdx] / this.cells[0][0].length;
        int remainder = cellOrder[side][cityIdx] % this.cells[0][0].length;

        return this.cells[side][regionIdx][remainder];
    }

    private Fighter getFighterByCode(int rawId) {
        ClickableTarget _c;
        return (_c = cellFromCode(rawId)).anchor;
    }

    /**
     * Per-frame step of battle playback. First it advances the pending, sender and target lists,
     * then it updates the screen shake. It returns null while any sender or target animation is
     * running or no queue exists. When the queue has drained, it returns an empty string after
     * sending packet 1040 (unless the battle has ended) and dropping the queue. Otherwise it
     * starts the head Action and returns that Action's text; the Action itself is removed later by
     * applyActionCallback.
     */
    public final String processQueue() {
        int i;
        Fighter target;
        // Each list is walked from its end so that removing the current element does not skip the
        // next one.
        for (i = this.pendingEffects.size() - 1; i >= 0; --i) {
            if ((target = (Fighter) this.pendingEffects.elementAt(i)).isReadyToAct()) {
                byte _state = target.getActionState();
                // Fighters in state 1 stay in the list, so the popup in that state is started
                // again each time the fighter becomes ready; every other state leaves the list on
                // its first ready check.
                if (1 != _state) {
                    this.pendingEffects.removeElementAt(i);
                }

                if (_state > 0) {
                    Point p;
                    switch (_state) {
                        case 1:
                            p = target.getPopupPosA();
                            target.startAction(1, p.x, p.y, 500);
                            target.setStance((byte) 2);
                            // continue skips markRemoved, so a state-1 fighter is not marked;
                            // states 2 and 4 are marked, and other positive states are only
                            // dropped from the list.
                            continue;
                        case 2:
                            p = target.getPopupPosB();
                            target.startAction(1, p.x, p.y, 300);
                            break;
                        case 4:
                            if (target.isDead()) {
                                target.startAction(99, target.screenX, target.screenY, 600);
                            } else {
                                p = target.getPopupPosA();
                                target.startAction(6, p.x, p.y, 600);
                            }
                            break;
                        default:
                            continue;
                    }

                    target.markRemoved();
                }
            }
        }

        // A sender is ready once its opening move is done. The first queued Action with its id is
        // then taken as the one to finish.
        for (i = this.senderEffects.size() - 1; i >= 0; --i) {
            if ((target = (Fighter) this.senderEffects.elementAt(i)).isReadyToAct()) {
                boolean done = true;
                int senderId = target.getId();
                Action first = null;
                Action queued;

                for (int j = 0; j < this.actionQueue.size(); ++j) {
                    if (senderId == (queued = (Action) this.actionQueue.elementAt(j)).senderId) {
                        first = queued;
                        break;
                    }
                }

                if (first != null) {
                    done = this.applyActionCallback(target, first);
                } else {
                    postMessage("处理完Sender的起手动作后找不到后续的处理了, sendid=" + target.getId());
                }

                // When no action is found, done stays true, so the sender is dropped rather than
                // waiting forever.
                if (done) {
                    this.senderEffects.removeElementAt(i);
                }
            }
        }

        // Target fighters only wait for their move to finish; those left in action state 3 are
        // marked for removal.
        for (i = this.targetEffects.size() - 1; i >= 0; --i) {
            if ((target = (Fighter) this.targetEffects.elementAt(i)).isReadyToAct()) {
                this.targetEffects.removeElementAt(i);
                if (3 == target.getActionState()) {
                    target.markRemoved();
                }
            }
        }

        // 震屏
        if (this.timer != null && this.timer.isStarted()) {
            if (this.timer.isExpired()) {
                this.shakeX =
                        this.shakeY = 0;
                IsoMap.getInstance().setViewportOffset(0, 0);
                // Clearing startTime ends the shake after the offsets have been reset, so the
                // viewport stays at 0, 0 until applySkillEffects restarts the timer.
                this.timer.startTime = 0L;
            } else {
                this.shakeX = (byte) (GameUtils.nextRandom(7) - 3);
                this.shakeY = (byte) (GameUtils.nextRandom(7) - 3);
                IsoMap.getInstance().setViewportOffset(this.shakeX, this.shakeY);
            }
        }

        // pendingEffects is not checked here, so death and popup animations can still be playing
        // while the next Action starts.
        if (this.senderEffects.size() <= 0 && this.targetEffects.size() <= 0) {
            if (this.actionQueue == null) {
                return null;
            } else {
                Action a;
                if (this.actionQueue.size() == 0) {
                    if (!this.isEnded()) {
                        PacketList.sendByteInt(1040, (byte) 2, (BattleManager.getInstance()).selectedId);
                    }

                    this.actionQueue = null;
                    return "";
                } else {
                    // Each new head Action staggers its attacks from a delay of 0.
                    this.attackDelay = 0;
                    // An Action with sender id 0 has no acting fighter: it is settled at once
                    // through applyActionCallback with a null caller, and its text is not
                    // returned.
                    if ((a = (Action) this.actionQueue.firstElement()).senderId == 0) {
                        this.applyActionCallback(null, a);
                        return null;
                    } else {
                        Fighter sender = this.getFighterById(a.senderId);
                        // An Action whose sender is missing or already marked for removal is
                        // dropped from the queue so that playback does not stall on it.
                        if (sender == null) {
                            postMessage("BattleEffect: getSender fail, m_idSender=" + a.senderId);
                            this.actionQueue.removeElementAt(0);
                        } else if (sender.isPendingRemoval()) {
                            postMessage("已经需要删除的对象还有收到做为sender, m_idSender=" + a.senderId);
                            this.actionQueue.removeElementAt(0);
                        } else if (!this.applyActionResult(sender, a) && 1 == a.kind) {
                            int side = sender.getSide();
                            Action next;

                            for (int j = 1; j < this.actionQueue.size() && (next = (Action) this.actionQueue.elementAt(j)).kind == 1; ++j) {
                                Fighter other = this.getFighterById(next.senderId);
                                if (other == null) {
                                    postMessage("Const.ACTION_ATTACK getFighter 失败, m_idSender=" + next.senderId);
                                    break;
                                }

                                if (other.getSide() != side) {
                                    break;
                                }

                                if (this.applyActionResult(other, next)) {
                                    break;
                                }
                            }
                        }

                        return a.text;
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Reports a text message with packet id 1999; this class sends its diagnostic strings through
     * it.
     */
    public static void postMessage(String str) {
        PacketList.sendItem(1999, new StringValue(str));
    }

    /**
     * Queues move type 6 toward pos after the current delay, then pushes the delay forward by 300
     * ms for the next attacker.
     */
    private void addAttackDelay(Fighter fighter, Point pos) {
        fighter.queueMove((byte) 6, pos.x, pos.y, this.attackDelay, null);
        this.attackDelay += 300;
    }

    /**
     * Queues move type 6 back to the fighter's own screen position with no delay, then changes its
     * state to 1.
     */
    private static void resetFighter(Fighter fighter) {
        fighter.queueMove((byte) 6, fighter.screenX, fighter.screenY, 0, null);
        fighter.changeState((byte) 1);
    }

    /**
     * Applies one hit's worth of the Action's entries. Each EntryList holds the fighter id, flag
     * bits, effect type, amount and a label at indices 0 to 4. An entry is removed once it is
     * fully applied, including when its fighter cannot be found. It stays for a later hit when the
     * type has to wait for the last hit (action.count of 1 or less) or has damage left to show.
     * Touched fighters are added to pendingEffects or targetEffects. The result is false only when
     * a type-8 entry is deferred; otherwise it is true.
     */
    private boolean applySkillEffects(Action action) {
        boolean needRemove = false;
        int j = 0;

        // j only advances past entries that are kept, because removing an entry shifts the next
        // one into slot j.
        while (j < action.entries.size()) {
            EntryList entryList = (EntryList) action.entries.elementAt(j);
            Fighter fighter = this.getFighterById(entryList.valueAt(0));
            boolean done = true;

            if (fighter == null) {
                postMessage("BattleEffect: m_vecTargetEffect ：找不到目标, id=" + entryList.valueAt(0));
            } else {
                // 本轮已处理过条目时, 类型8的条目留到下一轮
                if (8 == entryList.valueAt(2) && needRemove) {
                    return false;
                }

                boolean toRemove = true;
                boolean trackTarget = true;
                boolean textShown = false;
                Pet pet = null;
                // For kind-4 Actions every target receives buff 80000, and the returned Pet is
                // bumped by type 31.
                if (4 == action.kind) {
                    pet = fighter.addBuff(80000, false);
                }

                int bits = entryList.valueAt(2);
                int power = entryList.valueAt(3);
                String label = entryList.labelAt(4);

                switch (bits) {
                    case 1:
                        fighter.startAction(5, fighter.screenX, fighter.screenY, 2000);
                        if (power == 1) {
                            fighter.showDamage(2050000);
                            fighter.setStance((byte) 3);
                        } else {
                            fighter.changeState((byte) 1);
                            fighter.showDamage(2050001);
                        }
                        break;
                    case 2:
                        if (power == 1) {
                            fighter.setStance((byte) 4);
                        }
                        trackTarget = false;
                        break;
                    case 5:
                        // Types 5 and 8 act only on the last hit; before that they are kept and
                        // the fighter is not tracked.
                        if (action.count <= 1) {
                            resetFighter(fighter);
                            textShown = true;
                        } else {
                            toRemove =
                                    trackTarget = false;
                        }
                        break;
                    case 6:
                        fighter.setCategory((byte) 1);
                        break;
                    case 7:
                        fighter.applyHpChange(power, false);
                        fighter.queueText((byte) 1, label);
                        textShown = true;
                        break;
                    case 8:
                        if (action.count <= 1) {
                            fighter.setCategory((byte) 3);
                            fighter.changeState((byte) 1);
                        } else {
                            toRemove =
                                    trackTarget = false;
                        }
                        break;
                    case 22:
                        if (power < 0) {
                            if ((64 & entryList.valueAt(1)) == 0) {
                                fighter.setCategory((byte) 5);
                            }

                            // 多段伤害: 本段只表现一部分, 剩余的留在条目里
                            if (action.count > 1) {
                                // Multi-hit damage shows one share per hit and stores the rest.
                                // Example: power -90 with count 2 shows -90 / 3 = -30 now and
                                // stores -60. The next call comes with count 1
                                // (applyActionCallback decrements it) and shows the remaining -60.
                                // Integer division truncates toward zero, so -100 splits into -33
                                // and -67.
                                int remainder = power / (action.count + 1);
                                entryList.entries[3].setValue(power - remainder);
                                toRemove = false;
                                power = remainder;
                            }

                            if (1 == action.kind) {
                                fighter.showEffect(60000, false);
                            }
                        }

                        fighter.applyHpChange(power, (32 & entryList.valueAt(1)) != 0);
                        // The follow-up move is queued only on the last hit. A dead fighter gets
                        // 99 unless flag bit 1 is set, in which case it gets 1.
                        if (action.count <= 1) {
                            fighter.queueMoveIfNew((byte) (fighter.isDead() && (1 & entryList.valueAt(1)) == 0 ? 99 : 1));
                        }
                        break;
                    case 23:
                        fighter.applyMpChange(power);
                        break;
                    case 31:
                        fighter.addBonusA(power);
                        if (pet != null) {
                            pet.setPart(0, pet.getSkillAt(0) + 1);
                        }
                        break;
                    case 32:
                        fighter.addBonusB(power);
                        break;
                    case 55:
                        fighter.addBadge(power);
                        if ((power = entryList.valueAt(1)) != 0) {
                            fighter.enableFlag(power);
                        }
                        break;
                    case 56:
                        fighter.removeBadge(power);
                        if ((power = entryList.valueAt(1)) != 0) {
                            fighter.disableFlag(power);
                        }
                        break;
                    case 57:
                        if (power > 0) {
                            fighter.showDamage(power);
                            trackTarget = false;
                        }
                        break;
                    default:
                        break;
                }

                // Flag bit 16 starts or restarts the one-second screen shake, but only on the last
                // hit.
                if ((16 & entryList.valueAt(1)) != 0 && action.count <= 1) {
                    if (this.timer == null) {
                        this.timer = new Timeout(1000);
                    } else {
                        this.timer.restart(1000);
                    }
                }

                // A label is shown as floating text unless the effect already displayed it, as
                // types 7 and 5 do on the last hit.
                if (label.length() > 0 && !textShown) {
                    fighter.addFloatingText(label);
                }

                // Flag bit 1 sends a fully applied fighter to pendingEffects with its move queue
                // cleared. A fighter in action state 4 also goes there. Otherwise the fighter is
                // tracked in targetEffects unless the type opted out or flag bit 64 is set.
                // action.extra is shown as damage only when flag 2 is not set.
                if ((1 & entryList.valueAt(1)) != 0 && toRemove) {
                    fighter.clearMoveQueue();
                    fighter.setStance((byte) 1);
                    addIfAbsent(fighter, this.pendingEffects);
                    if (action.extra != 0 && !action.hasFlag((byte) 2)) {
                        fighter.showDamage(action.extra);
                    }
                } else if (4 == fighter.getActionState()) {
                    addIfAbsent(fighter, this.pendingEffects);
                } else if (trackTarget && (64 & entryList.valueAt(1)) == 0) {
                    addIfAbsent(fighter, this.targetEffects);
                    if (action.extra != 0 && !action.hasFlag((byte) 2)) {
                        fighter.showDamage(action.extra);
                    }
                }

                done = toRemove;
            }

            // Setting needRemove makes any later type-8 entry in this pass wait for the next call.
            if (done) {
                action.entries.removeElementAt(j);
                needRemove = true;
            } else {
                ++j;
            }
        }

        return true;
    }

    /**
     * Handles the type-5 entries: the fighter at index 0 moves (move type 6, carrying the label)
     * to the body point of the fighter whose id is at index 3, and is then tracked as a target.
     * The entries stay in the list, where applySkillEffects handles them on the last hit. The
     * result is true whenever a type-5 entry exists, even if a fighter lookup fails.
     */
    private boolean applyProtectEffects(Action action) {
        boolean toRemove = false;
        int count = action.entries.size();

        for (int i = 0; i < count; ++i) {
            EntryList entryList = (EntryList) action.entries.elementAt(i);
            if (5 == entryList.valueAt(2)) {
                toRemove = true;
                int id = entryList.valueAt(0);
                Fighter protectedBy = this.getFighterById(id);
                if (protectedBy == null) {
                    postMessage("找不到保护者, id=" + id);
                } else {
                    int id2 = entryList.valueAt(3);
                    Fighter protectedFighter = this.getFighterById(id2);
                    if (protectedFighter == null) {
                        postMessage("找不到被保护者, id=" + id2);
                    } else {
                        Point point = protectedFighter.getBodyPoint();
                        protectedBy.queueMove((byte) 6, point.x, point.y, 0, entryList.labelAt(4));
                        addIfAbsent(protectedBy, this.targetEffects);
                    }
                }
            }
        }
        return toRemove;
    }

    /**
     * Starts the sender's part of an Action and registers the sender so that processQueue calls
     * applyActionCallback once its move is done. Kind 3 applies its entry effects at once. The
     * result is true when protect entries exist or the Action reports itself finished;
     * processQueue uses a false result for kind 1 to chain further attacks.
     */
    private boolean applyActionResult(Fighter target, Action action) {
        switch (action.kind) {
            // For kind 1, targetId is a fighter id; the sender moves toward that fighter's slot
            // point with the staggered delay.
            case 1:
                Fighter targetFighter = this.getFighterById(action.targetId);
                if (targetFighter != null) {
                    this.addAttackDelay(target, targetFighter.getSlotPoint());
                } else {
                    postMessage("普通攻击找不到目标, 目标id=" + action.targetId);
                }
                break;
            case 3:
                target.changeState((byte) 4);
                target.changeState((byte) 1);
                break;
            case 6:
                target.changeState((byte) 1);
                break;
            case 7:
            case 8:
                target.changeState((byte) 4);
                target.changeState((byte) 1);
                break;
            // For kind 99, targetId is a cell code rather than a fighter id, so the target is
            // found through getFighterByCode. A count of 0 means no attack move, only state 4.
            case 99:
                if (action.count == 0) {
                    target.changeState((byte) 4);
                } else {
                    targetFighter = this.getFighterByCode(action.targetId);
                    if (targetFighter != null) {
                        this.addAttackDelay(target, targetFighter.getSlotPoint());
                    } else {
                        postMessage("砍多刀技能找不到目标, 目标位置为" + action.targetId);
                    }
                }

                if (action.bonus != 0) {
                    target.showDamage(action.bonus);
                }
        }

        // The sender is added even if no move was queued for it, so its callback still runs once
        // it reports ready.
        addIfAbsent(target, this.senderEffects);
        if (3 == action.kind) {
            this.applySkillEffects(action);
        }

        if (this.applyProtectEffects(action)) {
            return true;
        }

        if (!action.isFinished()) {
            return false;
        }

        return true;
    }

    /**
     * Finishes an Action after its sender's opening move; caller is null for Actions with sender
     * id 0. It applies the kind-specific outcome, then the entries for this hit. count drops by
     * one per call, so an Action with count n needs n callbacks. When the count is at 1 or less
     * and every entry has been used, the Action is removed from the queue. The result is false
     * when the caller must stay in senderEffects for another callback.
     */
    private boolean applyActionCallback(Fighter caller, Action action) {
        boolean toRemove = true;
        Fighter fighter;

        switch (action.kind) {
            // When the attack is not yet finished, the attacker walks back and is tracked; when it
            // is finished, the attacker stays a sender.
            case 1:
                if (this.getFighterById(action.targetId) == null) {
                    postMessage("ACTION_ATTACK::BattleEffect:go back AttackEffect:攻击时找不到目标, idTarget=" + action.targetId);
                } else {
                    caller.setCategory((byte) 3);
                    if (!action.isFinished()) {
                        resetFighter(caller);
                        addIfAbsent(caller, this.targetEffects);
                    } else {
                        toRemove = false;
                    }
                }
                break;
            case 7:
                if (action.hasFlag((byte) 1)) {
                    fighter = this.getFighterById(action.targetId);
                    if (fighter == null) {
                        postMessage("ACTION_CALL_OUT:有人召宠,但找不到该宠物战斗对象, id=" + action.targetId);
                    } else {
                        int side = fighter.getSide();
                        int position = fighter.getAttribute((byte) 8) - 1;
                        int state = cellOrder[side][position] / this.cells[0][0].length;
                        int city = cellOrder[side][position] % this.cells[0][0].length;
                        ClickableTarget cell = this.cells[side][state][city];
                        Fighter occupant = cell.anchor;
                        // The summoned fighter takes over its cell; any current occupant is
                        // dropped from the map and the lists first, so it is not left behind as an
                        // orphan.
                        if (occupant != null) {
                            this.fighters.remove(occupant.getId());
                            this.removeProcessing(occupant, "ACTION_CALL_BACK");
                        }

                        this.placeFighter(fighter, null);
                        // For the local player's summon, GameState.pet is set even when the lookup
                        // returns null, after the failure has been reported.
                        if (caller.getId() == Player.getInstance().getId()) {
                            Banner newCompanion = GameState.findPetById(action.targetId);
                            if (newCompanion == null) {
                                postMessage("ACTION_CALL_OUT:服务器下发的召唤的宠物在我自己的宠物背包里找不到, id=" + action.targetId);
                            }

                            GameState.pet = newCompanion;
                        }
                    }
                }
                break;
            // Recall: the fighter is removed from its cell, the map and the animation lists; the
            // player's GameState.pet is cleared even if the fighter was not found.
            case 8:
                if (action.hasFlag((byte) 1)) {
                    String reason = "CallBack";
                    int id = action.targetId;
                    Fighter fighterx = this.getFighterById(id);
                    if (fighterx == null) {
                        postMessage("delFighter fail: id=" + id + reason);
                    } else {
                        int side = fighterx.getSide();
                        int position = fighterx.getAttribute((byte) 8) - 1;
                        int state = cellOrder[side][position] / this.cells[0][0].length;
                        int city = cellOrder[side][position] % this.cells[0][0].length;
                        this.cells[side][state][city].anchor = null;
                        this.fighters.remove(id);
                        this.removeProcessing(fighterx, reason);
                    }

                    if (caller.getId() == Player.getInstance().getId()) {
                        GameState.pet = null;
                    }
                }
                break;
            case 99:
                if (action.count == 0) {
                    caller.setCategory((byte) 1);
                    if (action.hasFlag((byte) 2)) {
                        Point p = this.cellFromCode(action.targetId);

                        if (action.extra != 0) {
                            int code = action.extra;
                            short x = p.x;
                            short y = p.y;
                            // Splits the effect code, e.g. 12345 gives panel level 12300 and slot
                            // 45. The target cell's x and y are stored in growthStep and baseRate,
                            // which drawEffects uses as the draw position.
                            int panelLevel = code / 100 * 100;
                            int resourceSlot = code % 100;
                            Pet effect;
                            if (Pet.isWildPetId(code)) {
                                if (this.mainEffects == null) {
                                    this.mainEffects = new EffectManager();
                                }

                                effect = this.mainEffects.addEffect(panelLevel, resourceSlot, false);
                            } else {
                                if (this.subEffects == null) {
                                    this.subEffects = new EffectManager();
                                }

                                effect = this.subEffects.addEffect(panelLevel, resourceSlot, false);
                            }

                            if (effect != null) {
                                effect.growthStep = x;
                                effect.baseRate = y;
                            }
                        }
                    }
                } else {
                    fighter = this.getFighterByCode(action.targetId);
                    if (fighter == null) {
                        postMessage("ACTION_SKILL::BattleEffect:go back AttackEffect:攻击时找不到目标, idTarget=" + action.targetId);
                    } else {
                        // On the last hit the caller returns and is tracked. On earlier hits it
                        // only moves to the target and stays a sender (false result), so it comes
                        // back here for the next hit.
                        if (action.count == 1) {
                            Point point = fighter.getSlotPoint();
                            caller.startAction(3, point.x, point.y, 0);
                            resetFighter(caller);
                            addIfAbsent(caller, this.targetEffects);
                        } else {
                            Point point = fighter.getSlotPoint();
                            caller.startAction(3, point.x, point.y, 0);
                            if (action.hasFlag((byte) 1)) {
                                fighter.showEffect(60000, false);
                            }

                            toRemove = false;
                        }
                    }
                }
        }

        // Entries are applied for every kind here, so kind 3 has them applied both in
        // applyActionResult and in this call.
        boolean actionComplete = this.applySkillEffects(action);
        if (action.count > 1) {
            --action.count;
        } else if (actionComplete && action.entries.size() == 0) {
            this.actionQueue.removeElement(action);
        }

        return toRemove;
    }


    /**
     * Compares by identity, so a fighter is never listed twice in the same list.
     */
    private static void addIfAbsent(Fighter f, Vector v) {
        for (int idx = 0; idx < v.size(); idx++) {
            if (f == v.elementAt(idx)) {
                return;
            }
        }

        v.addElement(f);
    }

    /**
     * Removes the first element identical to target and reports whether one was found.
     */
    private static boolean removeFromList(Vector effects, Fighter target) {
        for (int i = 0; i < effects.size(); i++) {
            if (target == effects.elementAt(i)) {
                effects.removeElementAt(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Removes a fighter from the sender and target lists and reports if it was still there.
     * pendingEffects is left untouched.
     */
    private void removeProcessing(Fighter target, String hint) {
        if (removeFromList(senderEffects, target)) {
            postMessage(hint + " Battle:delProcessFighter: 完成后m_vecSenderEffect居然还有在处理的fighter, id=" + target.getId());
        }

        if (removeFromList(targetEffects, target)) {
            postMessage(hint + " Battle:delProcessFighter: 完成后m_vecTargetEffect居然还有在处理的fighter, id=" + target.getId());
        }

    }

    /**
     * Paints, in order: mainEffects, up to three reserve fighters at the DRAW_POS slots, the grid
     * fighters, and then subEffects. Grid fighters whose draw call returns true are removed from
     * the lists, the fighter map and their cell, so drawing also clears dead or departed fighters.
     */
    public final void draw(Graphics g) {
        drawEffects(g, this.mainEffects);
        int count;
        int i;
        Fighter fighter;

        if (this.reserveFighters != null) {
            // reset returns the number of entries and restarts the iteration that nextKey then
            // walks.
            count = this.reserveFighters.reset();
            i = DRAW_POS[0].length;

            for (int spot = 0; spot < count && spot < i; ++spot) {
                fighter = (Fighter) this.reserveFighters.nextKey();
                fighter.setAnchor(DRAW_POS[0][spot], DRAW_POS[1][spot]);
                fighter.drawAndCheckDone(g, this.shakeX, this.shakeY);
            }
        }

        // The grid is walked from camp 1, row 1, column 4 down to camp 0, row 0, column 0, which
        // decides which fighters are painted on top.
        for (count = this.cells.length - 1; count >= 0; --count) {
            for (i = this.cells[count].length - 1; i >= 0; --i) {
                for (int j = this.cells[count][i].length - 1; j >= 0; --j) {
                    fighter = this.cells[count][i][j].anchor;
                    if (fighter != null && fighter.drawAndCheckDone(g, this.shakeX, this.shakeY)) {
                        this.removeProcessing(fighter, "draw");
                        this.fighters.remove(fighter.getId());
                        this.cells[count][i][j].anchor = null;
                    }
                }
            }
        }

        drawEffects(g, this.subEffects);
    }

    /**
     * Returns the first fighter, in map iteration order, that matches side 2, or null when none
     * does.
     */
    public final Fighter findReadyFighter() {
        Fighter fighter = null;
        int n = this.fighters.reset();

        for (int i = 0; i < n; ++i) {
            fighter = (Fighter) this.fighters.nextKey();
            if (fighter.matchesSide(2)) {
                return fighter;
            }
        }

        return null;
    }

    /**
     * Takes the player's side from attribute 5, looking first in the active fighters and then in
     * the reserves. If the player is in neither, side keeps its old value; a message is posted
     * only when reserves exist.
     */
    public final void refreshSide() {
        Fighter fighter;
        if ((fighter = this.getFighterById(Player.getInstance().getId())) != null) {
            this.side = (byte) fighter.getAttribute((byte) 5);
        } else if (this.reserveFighters != null) {
            fighter = (Fighter) this.reserveFighters.get(Player.getInstance().getId());
            if (fighter != null) {
                this.side = (byte) fighter.getAttribute((byte) 5);
            } else {
                postMessage("初始化找不到User的Fighter对象");
            }
        }

    }

    /**
     * Paints each effect at the position stored in growthStep and baseRate, then drops it once it
     * is unlocked and ready. The list is walked from its end so that removal does not skip the
     * next effect.
     */
    private static void drawEffects(Graphics g, EffectManager eff) {
        if (eff != null) {
            Vector effects = eff.effects;

            for (int index = effects.size() - 1; index >= 0; --index) {
                Pet companion = (Pet) effects.elementAt(index);
                companion.draw(companion.growthStep, companion.baseRate, g);
                if (!companion.isLocked() && companion.isReady()) {
                    effects.removeElement(companion);
                }
            }
        }

    }

    static {
        COORD_A = new short[][]{{97, 135, 59, 173, 211, 71, 109, 33, 147, 185}, {257, 239, 274, 222, 205, 220, 202, 237, 185, 168}};
        COORD_B = new short[][]{{92, 130, 54, 168, 206, 68, 106, 30, 144, 182}, {131, 116, 146, 101, 86, 95, 80, 110, 65, 50}};
        // Three reserve slots sharing x 20, at y 200, 290 and 90.
        DRAW_POS = new short[][]{{20, 20, 20}, {200, 290, 90}};
        // 站位序号到格子下标的映射
        cellOrder = new byte[][]{{1, 2, 0, 3, 4, 6, 7, 5, 8, 9}, {6, 7, 5, 8, 9, 1, 2, 0, 3, 4}};
        // Number of entries in each command built by createCommand: camp, row and column.
        paramCount = 3;
    }
}
