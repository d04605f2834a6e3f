package unnamed;

import static unnamed.ClientHarness.*;
import static unnamed.HudMenuTest.press;
import static unnamed.HudMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rankings, the arena and dungeons as a user reaches them from the HUD's menu and the NPC. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the dungeon last: it leaves the hero on the dungeon's map
public class ArenaTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("arena");
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    /**
     * 村长's 演兵场 opens the arena (410, 1094): a challenge is a battle (20) against the player; won
     * (铁牛, level 9), it swaps the two ranks; 菜单 > 当前任务 > 演兵榜 (411, 1095) shows the new order.
     */
    @Test
    public void aChallengeInTheArenaChangesTheRanks() throws Exception {
        ChallengeScreen arena = openTheArena();
        final Selector opponents = (Selector) arena.findItem(410002);
        waitFor("the players ranked above the hero (1094 sub 0)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(opponents).equals("2路人甲 [35]\n3小青 [22]\n4铁牛 [9]\n");
            }
        });
        opponents.setSelectedAndScroll(2);
        arena.onIndexChanged(1); // 开始挑战, confirmed
        attackUntilWon();
        waitForMessage("挑战铁牛胜利，排名第4名。");
        waitFor("the ranks above the hero now", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(opponents).equals("1逍遥子 [48]\n2路人甲 [35]\n3小青 [22]\n");
            }
        });
        backToTheHud();
        press(-6);
        HudMenuTest.waitForTop("the menu grid (380)", 380);
        press(Canvas.KEY_NUM4); // 当前任务
        HudMenuTest.waitForTop("the sub-menu grid (381)", 381);
        press(Canvas.KEY_NUM5); // 演兵榜
        final Selector ranks = (Selector) waitForScreen("演兵榜 (411)", 411).findItem(411003);
        waitFor("the ranking (1095 sub 0)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(ranks).startsWith("1逍遥子 [0]\n2路人甲 [0]\n3小青 [0]\n4" + GameState.player.getName() + " [10]\n5铁牛 [0]");
            }
        });
    }

    /** The battle screen (20) a fight opened: 攻击 each round until the stand-in ends the fight and the screen closes. */
    private static void attackUntilWon() throws Exception {
        BattleScreen battle = (BattleScreen) waitForScreen("the battle screen (20)", 20);
        while (ComponentFactory.getInstance().getExisting(20) == battle) {
            BattleTest.nextRound(battle);
            BattleTest.command(battle, "攻击");
            battle.hasMore();
            waitFor("the round shown", new Callable<Boolean>() {
                public Boolean call() {
                    BattleScreen b = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
                    return b == null || b.activeUnit != null;
                }
            });
        }
    }

    private static ChallengeScreen openTheArena() throws Exception {
        return (ChallengeScreen) openFromTheElder(19, 410);
    }

    /**
     * 操作 > 周围NPC > 村长, then Down to the choice (its place among Seed.NPC_CHOICES) and fire: the dialog,
     * longer than the screen, scrolls with the selection once the NPC's task list (1403/20) is placed.
     */
    private static WidgetContainer openFromTheElder(final int choice, int screen) throws Exception {
        waitFor("the map's occupants (the auto-path list 1141 comes last)", new Callable<Boolean>() {
            public Boolean call() {
                return UnitMover.units.size() == 3;
            }
        });
        boolean beside = IsoMap.getInstance().getFocusObject() instanceof Tower;
        MainScreen.getInstance().onBack(); // 操作: beside 村长 it talks to him, else its menu
        if (!beside) {
            ClientHarness.choose("周围NPC");
            final Selector targets = (Selector) HudMenuTest.waitForTop("the auto-path list (300)", 300).findItem(313002);
            waitFor("the auto-path list's rows", new Callable<Boolean>() {
                public Boolean call() {
                    return targets.getItemCount() == 3;
                }
            });
            tap(40, targets.posY + 8); // 村长: the hero walks there and talks
        }
        final RewardScreen dialog = (RewardScreen) waitForScreen("the NPC's dialog (6)", 6);
        waitFor("the dialog's choices and its task", new Callable<Boolean>() {
            public Boolean call() {
                return dialog.rewardEntries.size() == 22 && dialog.rightForm.getItemCount() == 1;
            }
        });
        final Selector choices = (Selector) dialog.findItem(6006);
        for (int i = 0; i < choice; i++) {
            press(Config.keyCodes[5]);
        }
        waitFor("choice " + choice + " selected and the dialog scrolled to it", new Callable<Boolean>() {
            public Boolean call() {
                return choices.getSelected() == choice && choices.getBottomEdge() <= MainCanvas.screenHeight;
            }
        });
        press(Config.keyCodes[6]);
        return waitForScreen("screen " + screen, screen);
    }

    /** A step off the tile 周围NPC > 村长 leads to (from there it would not walk). */
    private static void stepAside() throws Exception {
        MapJobsTest.hold(Config.keyCodes[4]);
        waitFor("the hero standing", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().targetPoint == null && (GameState.player.canMove() || !GameState.player.isAnimationReady());
            }
        });
    }

    /**
     * 配置 (511): a slot opens the skill picker (26) on the hero's skills, the pet slots on the
     * fighting pet's; a pick fills the slot and 保存物品 / 保存技能 send the loadout.
     */
    @Test
    public void aLoadoutTakesTheHerosAndThePetsSkills() throws Exception {
        MainScreen.getInstance().acceptInput("宠物列表");
        PetListPanel pets = (PetListPanel) waitForScreen("the pet list (47)", 47);
        final TileGrid list = (TileGrid) field(PetListPanel.class, "list").get(pets);
        list.setCursorRow(0);
        pets.onDetach(list);
        choose("出战");
        waitFor("小白狐 fighting", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameState.pet != null && shownText((Selector) list.itemAt(1)).indexOf("状态：出战") >= 0;
            }
        });
        synchronized (stub) {
            pets.onDetach(list);
            choose("属性"); // its tabs ask for its skills (1103 sub 10)
        }
        waitFor("the pet's skills", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.pet.skills != null;
            }
        });
        backToTheHud();
        stepAside();
        ChallengeScreen arena = openTheArena();
        Widget configure = arena.findItem(410006);
        tap(configure.posX + 5, configure.posY + 5);
        final ArenaLoadoutScreen loadout = (ArenaLoadoutScreen) waitForScreen("the loadout (511)", 511);
        waitFor("the loadout's items and skills (1094 sub 4, 5)", new Callable<Boolean>() {
            public Boolean call() {
                return ArenaLoadoutScreen.equipIds != null && ArenaLoadoutScreen.skillIds != null;
            }
        });
        pick(loadout, 511001, "基础剑法");
        pick(loadout, 511004, "撕咬");
        assertEquals(101, ArenaLoadoutScreen.equipIds[0]);
        assertEquals(800001, ArenaLoadoutScreen.skillIds[0]);
        loadout.onDetach(loadout.findItem(511015)); // 保存物品
        waitForMessage("配置已保存。");
        waitFor("the message gone", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(50) == null;
            }
        });
        loadout.onDetach(loadout.findItem(511016)); // 保存技能
        waitForMessage("配置已保存。");
    }

    /** A tap on an empty slot opens the picker (26) with the skill; a tap on it fills the slot. */
    private static void pick(ArenaLoadoutScreen loadout, final int slot, String skill) throws Exception {
        Widget cell = loadout.findItem(slot);
        CraftTest.quiet(); // what arrived handled first: a tap meanwhile was dropped now and then
        tap(cell.posX + 10, cell.posY + 10);
        final Selector skills = (Selector) HudMenuTest.waitForTop("the skill picker (26)", 26).findItem(26003);
        waitFor("the picker's rows", new Callable<Boolean>() {
            public Boolean call() {
                return skills.getItemCount() == 1;
            }
        });
        assertTrue(shownText(skills), shownText(skills).endsWith(skill + "\n"));
        tap(skills.posX + 20, skills.posY + 8);
        waitFor("the slot filled", new Callable<Boolean>() {
            public Boolean call() {
                return ((ListItem) ComponentFactory.getInstance().getExisting(511).findItem(slot)).value != 0
                        && ComponentFactory.getInstance().peekTop().ownerId == 511;
            }
        });
    }

    /** 菜单 > 社交关系 > 排行榜 > 财富排行 > 银两: the stand-in's players by silver, then the hero's place. */
    @Test
    public void aRankingListsThePlayersByItsValue() throws Exception {
        press(-6); // 菜单
        HudMenuTest.waitForTop("the menu grid (380)", 380);
        press(Canvas.KEY_POUND); // 社交关系, the twelfth cell
        HudMenuTest.waitForTop("the sub-menu grid (381)", 381);
        press(Canvas.KEY_NUM5); // 排行榜
        waitForCategories(340, "等级排行", "财富排行", "宠物排行");
        ((TileGrid) ComponentFactory.getInstance().peekTop().findItem(340001)).setCursorRow(1);
        press(-5);
        waitForCategories(341, "银两", "仙晶");
        press(-5);
        String hero = GameState.player.getName();
        waitForCategories(342, "1. 逍遥子 12000", "2. 路人甲 5200", "3. " + hero + " 5000", "4. 小青 800", "5. 铁牛 300",
                "我的排名：第3名");
    }

    /** 村长's 仙灵塔 (335): 挑战 closes it for a battle against the first floor's guardian; won, the floor is cleared. */
    @Test
    public void aTowerFloorIsFoughtAndCleared() throws Exception {
        stepAside();
        final TowerScreen tower = (TowerScreen) openFromTheElder(16, 335);
        waitFor("the floors (1075 sub 0)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Vector) field(TowerScreen.class, "floors").get(tower)).size() == 3;
            }
        });
        tower.onIndexChanged(2); // 挑战, confirmed
        attackUntilWon();
        waitForMessage("仙灵塔第一层挑战成功！");
    }

    /** The chest is what 操作 acts on: in reach, the hero not walking (else 操作 first stops the walk). */
    private final Callable<Boolean> chestInReach = new Callable<Boolean>() {
        public Boolean call() {
            return IsoMap.getInstance().getFocusObject() instanceof Tower && Player.getInstance().targetPoint == null
                    && (GameState.player.canMove() || !GameState.player.isAnimationReady());
        }
    };

    /** Waits until category screen id shows exactly these entries (its cells fill one by one). */
    private static void waitForCategories(final int id, String... entries) throws Exception {
        final List<String> expected = Arrays.asList(entries);
        final TileGrid grid = (TileGrid) HudMenuTest.waitForTop("category screen " + id, id).findItem(340001);
        waitFor("screen " + id + " showing " + expected, new Callable<Boolean>() {
            public Boolean call() {
                List<String> texts = new ArrayList<String>();
                for (int i = 0; i < grid.itemCount() && grid.itemAt(i) != null; i++) {
                    texts.add(((ListItem) grid.itemAt(i)).text);
                }
                return texts.equals(expected) && ComponentFactory.getInstance().peekTop().ownerId == id;
            }
        });
    }

    @After
    public void backToTheHud() throws Exception {
        new HudMenuTest().closeEverythingAboveTheHud();
    }

    /**
     * 菜单 > 当前任务 > 副本: the dungeon list; 自动寻路 on a dungeon moves the hero to its map, the
     * chest there (操作 beside it) opens once with the loot, and 进度查询 shows the dungeon cleared.
     */
    @Test
    public void theDungeonIsEnteredAndItsChestOpensOnce() throws Exception {
        press(-6); // 菜单
        HudMenuTest.waitForTop("the menu grid (380)", 380);
        press(Canvas.KEY_NUM4); // 当前任务
        HudMenuTest.waitForTop("the sub-menu grid (381)", 381);
        press(Canvas.KEY_NUM2); // 副本
        final DungeonCopyScreen dungeons = (DungeonCopyScreen) waitForScreen("the dungeon list (396)", 396);
        final Selector list = (Selector) dungeons.findItem(301002);
        waitFor("the dungeons (1153 sub 2)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(list).equals("青木洞1级1人\n魔窟40级3人\n");
            }
        });
        list.setSelectedAndScroll(0);
        dungeons.acceptInput("自动寻路");
        waitFor("the hero in the dungeon (1110, the map exchange)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "青木洞".equals(((ListItem) field(MainScreen.class, "titleLabel").get(MainScreen.getInstance())).text)
                        && ComponentFactory.getInstance().getExisting(61) == null;
            }
        });
        backToTheHud(); // 返回 through the dungeon list and the menus
        MapJobsTest.hold(Config.keyCodes[5]); // a step down-right, towards the chest
        waitFor("the chest in reach, the hero standing", chestInReach);
        MainScreen.getInstance().onBack(); // 操作 beside the chest talks to it
        waitForScreen("the chest screen (362)", 362);
        waitForMessage("打开宝箱，获得银两500、玄铁矿×2。");
        backToTheHud(); // the message and the chest screen closed, 操作 again
        waitFor("the chest in reach, the hero standing", chestInReach);
        MainScreen.getInstance().onBack();
        waitForMessage("宝箱已经打开过了。");
        dungeons.acceptInput("进度查询");
        final CopyProgressPanel progress = (CopyProgressPanel) waitForScreen("the progress (397)", 397);
        waitFor("the progress lines (1153 sub 3)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) progress.findItem(333005)).equals("青木洞：已通关\n");
            }
        });
    }
}
