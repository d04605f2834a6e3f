package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.GameServerStub;
import stub.HeroArea;

/**
 * A battle as a user fights it (ClientHarness: MyMidlet in MicroEmulator against the stand-in,
 * whose battle area runs the fight): 战斗 on the map's monster opens the battle screen (20), each
 * round's command goes to the stand-in, its result plays, and the end brings the hero back to the
 * map.
 */
public class BattleTest {

    /** The stand-in's monster and second player (Seed), the player in a fight (观战), the monster's HP and attack, its win's experience, 基础剑法's MP. */
    static final int MONSTER_ID = 4000001, PLAYER_ID = 2000001, MONSTER_HP = 120, MONSTER_ATTACK = 25, EXP = 30,
            SKILL_MP = 5, WATCHED_ID = 2000041;

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    @Before
    public void onTheMap() throws Exception {
        backToHomeScreen();
        enterTheMap("battle");
    }

    /** A fight a test leaves open is fled, as a user would, so that nothing of it reaches the next session. */
    @After
    public void leaveAnOpenFight() throws Exception {
        BattleScreen battle = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
        if (battle != null) {
            command(battle, "逃跑");
            waitFor("the fight fled", new Callable<Boolean>() {
                public Boolean call() {
                    return ComponentFactory.getInstance().getExisting(20) == null;
                }
            });
        }
    }

    /**
     * Round 1 攻击 the monster, round 2 技能 基础剑法 (the hero's one learnt skill, HeroArea's) on
     * it: its HP reach 0, the stand-in ends the fight, the battle screen closes on the map with
     * the experience (attribute 31) and the potion won in the bag; the skill's MP were spent. A
     * second fight won the same way puts its potion on the first one's stack.
     */
    @Test
    public void aWholeBattleIsWonWithAnAttackAndASkill() throws Exception {
        winWithAnAttackAndASkill(1);
        winWithAnAttackAndASkill(2); // Seed.LOOT stacks
    }

    /** A fight won with 攻击 then 基础剑法; then the bag holds that many 金创药, on one stack. */
    private static void winWithAnAttackAndASkill(final int potions) throws Exception {
        final int health = GameState.player.getHealth(), mana = GameState.player.getMana();
        final int exp = GameState.player.getAttribute((byte) 31);
        final BattleScreen battle = fightTheMonster();
        final Fighter monster = (Fighter) battle.battleField.fighters.get(MONSTER_ID);
        command(battle, "攻击");
        final Selector box = (Selector) field(BattleScreen.class, "messageBox").get(battle);
        waitFor("the target with its level (1048's value 4)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(box).indexOf("野猪  Lv:5") >= 0;
            }
        });
        battle.hasMore(); // fire: the selected target
        waitFor("round 2 (the attack shown, the monster hurt)", new Callable<Boolean>() {
            public Boolean call() {
                return battle.battleField.getSelectedId() == 1 && battle.activeUnit != null
                        && monster.getAttribute((byte) 3) < MONSTER_HP;
            }
        });
        assertEquals("the hero hurt by the monster's attack", health - hit(), GameState.player.getHealth());
        command(battle, "技能");
        SkillPanel skills = (SkillPanel) waitForScreen("the skill list (26)", 26);
        Selector list = (Selector) skills.findItem(26003);
        assertEquals("基础剑法 (the skills not learnt are left out)", 1, list.getItemCount());
        selectRow(list, 0);
        skills.onItemSelect(list);
        battle.hasMore();
        waitFor("the battle over and the map back", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(20) == null
                        && ComponentFactory.getInstance().peekTop() instanceof MainScreen;
            }
        });
        waitFor("the experience won", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.getAttribute((byte) 31) == exp + EXP;
            }
        });
        assertEquals("the skill's MP spent", mana - SKILL_MP, GameState.player.getMana());
        final Selector result = ((MessageBatcher) field(MainScreen.class, "messagePanel").get(MainScreen.getInstance())).lines;
        waitFor("the result line naming the potion (1049/3)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(result).indexOf("获得  金创药") >= 0;
            }
        });
        waitFor("the potions won in the bag, on one stack", new Callable<Boolean>() {
            public Boolean call() {
                int stacks = 0, count = 0;
                for (int i = 0; i < UnitRegistry.getInventory().size(); i++) {
                    ItemData item = (ItemData) UnitRegistry.getInventory().elementAt(i);
                    if ("金创药".equals(item.title)) {
                        stacks++;
                        count += item.stackCount;
                    }
                }
                return stacks == 1 && count == potions;
            }
        });
    }

    /**
     * The potion a won fight gives (金创药, usable in battle only) heals the hero in the next fight
     * (物品, the item list 11, its target); then 逃跑 ends that fight and the stand-in says so on
     * the map.
     */
    @Test
    public void theWonPotionHealsInTheNextFightAndFleeingEndsIt() throws Exception {
        final int exp = GameState.player.getAttribute((byte) 31);
        BattleScreen battle = fightTheMonster();
        while (ComponentFactory.getInstance().getExisting(20) != null) {
            nextRound(battle);
            command(battle, "攻击");
            battle.hasMore();
            waitFor("the round shown", new Callable<Boolean>() {
                public Boolean call() {
                    BattleScreen b = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
                    return b == null || b.activeUnit != null;
                }
            });
        }
        waitFor("the experience won", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.getAttribute((byte) 31) == exp + EXP;
            }
        });
        final int health = GameState.player.getHealth();
        battle = fightTheMonster();
        command(battle, "物品");
        TradeScreen items = (TradeScreen) waitForScreen("the items usable in battle (11)", 11);
        assertEquals("金创药", shownText(items.listView).trim());
        items.onItemSelect(items.listView);
        battle.hasMore(); // fire: the hero, the item's target
        waitFor("round 2: the potion's 40 HP, less the monster's hit", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.getHealth() == health + 40 - hit();
            }
        });
        nextRound(battle);
        command(battle, "逃跑");
        waitForMessage("你逃离了战斗");
        waitFor("the map back", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(20) == null
                        && ComponentFactory.getInstance().peekTop() instanceof MainScreen;
            }
        });
    }

    /**
     * With the hero's MP spent, 基础剑法 costs more than it has: the code warns (法力不足) and the
     * stand-in's round says the skill failed; the MP stay.
     */
    @Test
    public void aSkillWithoutEnoughManaIsRefused() throws Exception {
        spendTheMana();
        final BattleScreen battle = fightTheMonster();
        command(battle, "技能");
        SkillPanel skills = (SkillPanel) waitForScreen("the skill list (26)", 26);
        Selector list = (Selector) skills.findItem(26003);
        selectRow(list, 0);
        skills.onItemSelect(list);
        final Selector box = (Selector) field(BattleScreen.class, "messageBox").get(battle);
        waitFor("the code's warning", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(box).indexOf("使用技能:基础剑法(法力不足)") >= 0;
            }
        });
        battle.hasMore();
        waitFor("the stand-in's refusal shown in the round", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(box).indexOf("法力不足，基础剑法施放失败") >= 0;
            }
        });
        nextRound(battle);
        assertEquals(0, GameState.player.getMana());
    }

    /**
     * 自动: the hero attacks by itself each round (auto battle, AutoState's 30 rounds); the right
     * soft key opens 108, whose 取消自动 gives the next round back to the hero's menu.
     */
    @Test
    public void autoBattleFightsOnUntilCancelled() throws Exception {
        final BattleScreen battle = fightTheMonster();
        command(battle, "自动");
        waitFor("round 2, attacked without a command", new Callable<Boolean>() {
            public Boolean call() {
                return battle.battleField.getSelectedId() == 1;
            }
        });
        assertTrue(battle.activeUnit == null);
        battle.onBack();
        BattleStatusPage status = (BattleStatusPage) waitForScreen("auto battle's page (108)", 108);
        status.onDetach(status.findItem(108004)); // 取消自动
        waitFor("round 3 with the hero's menu", new Callable<Boolean>() {
            public Boolean call() {
                return battle.battleField.getSelectedId() == 2 && battle.activeUnit == battle.playerUnit;
            }
        });
    }

    /**
     * 操作 > 自动挂机 (1010/280): the stand-in's event 280 sets the hero roaming round its tile
     * (寻怪中...); after a few steps the stand-in starts the fight with the map's monster.
     */
    @Test
    public void autoHuntingRoamsUntilTheMonsterIsMet() throws Exception {
        MainScreen.getInstance().onBack();
        choose("自动挂机");
        waitFor("the hunt (event 280)", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().targetPoint != null;
            }
        });
        assertEquals("野猪", theNewBattle(null).battleField.getFighterAt(BattleManager.createCommand(1, 1, 1)).getName());
    }

    /**
     * 切磋 on the second player: the stand-in shows its party in 128 (名称 等级 门派); 接受 starts
     * the fight against it, and a fight with a player starts with the hero's own menu even when
     * auto battle was left on. Afterwards 战斗 on the monster fights the monster.
     */
    @Test
    public void sparringWithThePlayerStartsFromItsPartyPanel() throws Exception {
        waitFor("the second player on the map (1014)", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getObjectById(PLAYER_ID) != null;
            }
        });
        IsoMap.getInstance().setFocusObject(IsoMap.getInstance().getObjectById(PLAYER_ID));
        MainScreen.getInstance().tryScroll();
        choose("切磋");
        PartyMemberPanel party = (PartyMemberPanel) waitForScreen("the other side's party (128)", 128);
        TileGrid table = (TileGrid) party.findItem(128002);
        assertEquals("路人甲", ((ListItem) table.itemAt(3)).getText());
        AutoState.getInstance().setActive(true);
        party.onDetach(party.findItem(128004)); // 接受
        final BattleScreen battle = (BattleScreen) waitForScreen("the battle screen (20)", 20);
        waitFor("round 1: the hero's menu, not auto battle", new Callable<Boolean>() {
            public Boolean call() {
                return battle.activeUnit != null && battle.activeUnit == battle.playerUnit;
            }
        });
        assertEquals("路人甲", battle.battleField.getFighterAt(BattleManager.createCommand(1, 1, 1)).getName());
        command(battle, "逃跑");
        waitForMessage("你逃离了战斗");
        fightTheMonster(); // its 战斗 now goes to the monster, not to the player chosen before (1095)
    }

    /**
     * Map 2's flags (1110) set 路人甲's menu there: on 青木林 (524288) it is 查看 and 战斗, and 战斗
     * fights him; in the dungeon on its files (4096) a team leader gets 比武, which fights him too,
     * and 逃跑 there asks first. Each fight ends as PK's does.
     */
    @Test
    public void onMap2ThePlayerOffers战斗AndToALeader比武() throws Exception {
        chooseOnTheMap("世界地图");
        final MapWorldScreen world = (MapWorldScreen) waitForScreen("the world map (45)", 45);
        waitFor("the zones of mapworld.o", new Callable<Boolean>() {
            public Boolean call() {
                return world.findItem(2) != null;
            }
        });
        world.onItemSelect(world.findItem(2));
        assertEquals("查看 战斗 ", fightThePlayer("青木林", "战斗"));
        command((BattleScreen) ComponentFactory.getInstance().getExisting(20), "逃跑");
        waitForMessage("你逃离了战斗");
        chooseOnTheMap("创建队伍");
        waitFor("the hero a leader (1017)", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().isMarked();
            }
        });
        chooseOnTheMap("副本");
        final DungeonCopyScreen dungeons = (DungeonCopyScreen) waitForScreen("the dungeon list (396)", 396);
        final Selector list = (Selector) dungeons.findItem(301002);
        waitFor("the dungeons (1153/2)", new Callable<Boolean>() {
            public Boolean call() {
                return list.getItemCount() > 0;
            }
        });
        selectRow(list, 0);
        dungeons.acceptInput("自动寻路");
        assertTrue(fightThePlayer("青木洞", "比武").indexOf("切磋") < 0);
        command((BattleScreen) ComponentFactory.getInstance().getExisting(20), "逃跑");
        QuantityDialog sure = (QuantityDialog) waitForScreen("确定要逃跑吗? (1)", 1);
        sure.onDetach(sure.findItem(1004));
        waitForMessage("你逃离了战斗");
    }

    /**
     * 观战 on the low-level player (in a fight: flag 131072): the battle screen titled 观战 with
     * the hero looking on; the stand-in plays his rounds until his 野猪 falls and closes the
     * screen; 观战 again: 对方之前的战斗已结束. (1040/6).
     */
    @Test
    public void watchingAPlayersFightToItsEnd() throws Exception {
        waitFor("the low-level player on the map, in a fight (flag 131072)", new Callable<Boolean>() {
            public Boolean call() {
                Hero player = IsoMap.getInstance().getObjectById(WATCHED_ID);
                return player != null && player.isExcludedFlag(131072);
            }
        });
        IsoMap.getInstance().setFocusObject(IsoMap.getInstance().getObjectById(WATCHED_ID));
        MainScreen.getInstance().tryScroll();
        choose("观战");
        final BattleScreen battle = (BattleScreen) waitForScreen("the battle screen (20)", 20);
        waitFor("titled 观战", new Callable<Boolean>() {
            public Boolean call() {
                return "观战".equals(battle.getTitle());
            }
        });
        waitFor("his 野猪 fallen", new Callable<Boolean>() {
            public Boolean call() {
                return ((Fighter) battle.battleField.fighters.get(MONSTER_ID)).getAttribute((byte) 3) == 0;
            }
        });
        waitFor("the battle screen closed on the map", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(20) == null
                        && ComponentFactory.getInstance().peekTop() instanceof MainScreen;
            }
        });
        IsoMap.getInstance().setFocusObject(IsoMap.getInstance().getObjectById(WATCHED_ID));
        MainScreen.getInstance().tryScroll();
        choose("观战");
        waitForMessage("对方之前的战斗已结束.");
    }

    // ---- steps

    /** Once the hero stands on the map named, 路人甲's menu (its entries returned) and its entry: the fight against him. */
    static String fightThePlayer(final String map, String entry) throws Exception {
        waitFor("the hero and 路人甲 on " + map + " (1110, 61, 1014)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ComponentFactory.getInstance().getExisting(61) == null
                        && map.equals(((ListItem) field(MainScreen.class, "titleLabel").get(MainScreen.getInstance())).text)
                        && IsoMap.getInstance().getObjectById(PLAYER_ID) != null;
            }
        });
        IsoMap.getInstance().setFocusObject(IsoMap.getInstance().getObjectById(PLAYER_ID));
        MainScreen.getInstance().tryScroll();
        PopupMenu menu = (PopupMenu) ComponentFactory.getInstance().peekTop();
        String entries = "";
        for (int i = 0; i < menu.list.getItemCount(); i++) {
            menu.list.setCursor(i);
            entries += menu.list.getSelectedItem() + " ";
        }
        choose(entry);
        final BattleScreen battle = (BattleScreen) waitForScreen("the battle screen (20)", 20);
        waitFor("round 1: the hero's menu", new Callable<Boolean>() {
            public Boolean call() {
                return battle.activeUnit != null && battle.activeUnit == battle.playerUnit;
            }
        });
        assertEquals("路人甲", battle.battleField.getFighterAt(BattleManager.createCommand(1, 1, 1)).getName());
        return entries;
    }


    /** The monster selected on the map, fire opens its menu, 战斗: the battle screen with the hero's menu. */
    static BattleScreen fightTheMonster() throws Exception {
        waitFor("the monster on the map (2028)", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getNpcById(MONSTER_ID) != null;
            }
        });
        final WidgetContainer before = ComponentFactory.getInstance().getExisting(20);
        IsoMap.getInstance().setFocusObject(IsoMap.getInstance().getNpcById(MONSTER_ID));
        MainScreen.getInstance().tryScroll();
        choose("战斗");
        return theNewBattle(before);
    }

    /** The battle screen that comes after `before` (or none), once round 1 gives the hero its menu, with the monster placed. */
    static BattleScreen theNewBattle(final WidgetContainer before) throws Exception {
        waitFor("a new battle screen (20)", new Callable<Boolean>() {
            public Boolean call() {
                WidgetContainer battle = ComponentFactory.getInstance().getExisting(20);
                return battle != null && battle != before;
            }
        });
        final BattleScreen battle = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
        waitFor("round 1: the hero's menu", new Callable<Boolean>() {
            public Boolean call() {
                return battle.activeUnit != null && battle.activeUnit == battle.playerUnit;
            }
        });
        assertNotNull("the monster placed", battle.battleField.getFighterAt(BattleManager.createCommand(1, 1, 1)));
        return battle;
    }

    /** What one hit of the monster takes from the hero: attack x 2 - the hero's defence (attribute 45). */
    static int hit() {
        return MONSTER_ATTACK * 2 - GameState.player.getAttribute((byte) 45);
    }

    /** The hero's MP all spent, as using skills off the battlefield spends them: the stand-in's HeroArea sets it and tells the client (1017). */
    static void spendTheMana() throws Exception {
        Class<?> client = Class.forName("stub.GameServerStub$Client"), role = Class.forName("stub.GameServerStub$Role");
        Method clientOf = GameServerStub.class.getDeclaredMethod("clientOf", int.class);
        Method roleById = GameServerStub.class.getDeclaredMethod("roleById", int.class);
        Method set = HeroArea.class.getDeclaredMethod("set", client, role, int.class, int.class);
        clientOf.setAccessible(true);
        roleById.setAccessible(true);
        set.setAccessible(true);
        int id = GameState.player.getId();
        set.invoke(null, clientOf.invoke(stub, id), roleById.invoke(stub, id), 42, 0);
        waitFor("the MP spent (1017)", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.getMana() == 0;
            }
        });
    }

    static void nextRound(final BattleScreen battle) throws Exception {
        waitFor("the hero's menu", new Callable<Boolean>() {
            public Boolean call() {
                return battle.activeUnit == battle.playerUnit;
            }
        });
    }

    /** Fires the entry with this label in the battle screen's own command menu, once it offers it. */
    static void command(BattleScreen battle, final String label) throws Exception {
        final PopupMenu menu = (PopupMenu) field(BattleScreen.class, "commandMenu").get(battle);
        waitFor("the command menu offering " + label, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; menu.isEnabled() && i < menu.list.getItemCount(); i++) {
                    menu.list.setCursor(i);
                    if (label.equals(menu.list.getSelectedItem())) {
                        return true;
                    }
                }
                return false;
            }
        });
        menu.onDetach(menu.list);
    }
}
