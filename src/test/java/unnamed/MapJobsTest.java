package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map's jobs as a user does them (ClientHarness: MyMidlet in MicroEmulator against the
 * stand-in, whose map area puts a second player, an NPC, a monster and a herb beside the hero).
 */
public class MapJobsTest {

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
        forget("KEY_ACCOUNT");
        forget("KEY_LOGIN_SERVER");
        newSession();
        enterTheMap("map");
        waitFor("the map's occupants (the auto-path list 1141 comes last)", new Callable<Boolean>() {
            public Boolean call() {
                return UnitMover.units.size() == 3;
            }
        });
    }

    /**
     * The down arrow, held, walks the hero down-right (a tap only moves the HUD's focus); a tap on
     * the map walks it to the tile there. The 1005s the client sends move it on the stand-in.
     */
    @Test
    public void anArrowKeyAndATapWalkTheHeroAndTheStandInKeepsWhereItStands() throws Exception {
        assertStoredAt(1, 10, 10);
        hold(Config.keyCodes[5]);
        waitFor("the stand-in's hero where the client's stands, down-right of the start", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int x = ((DrawableObject) GameState.player).layer, y = GameState.player.direction;
                return x > 10 && x == y && Arrays.equals(new int[] { 1, x, y }, stored());
            }
        });
        int x = ((DrawableObject) GameState.player).layer + 1, y = GameState.player.direction + 3;
        final IsoMap map = IsoMap.getInstance();
        waitFor("the view to settle on the hero", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int before = map.toLocalX(0) + map.toLocalY(0);
                Thread.sleep(300);
                return before == map.toLocalX(0) + map.toLocalY(0);
            }
        });
        Point corner = map.tileToScreen(x, y); // the tile's top corner; the tap goes to its middle
        tap(map.toLocalX(corner.x), map.toLocalY(corner.y) + field(IsoMap.class, "halfTileHeight").getByte(null));
        waitForStoredAt(1, x, y);
    }

    /**
     * 操作 > 周围NPC (the auto-path list, 300) > the NPC: the hero walks to it and talks to it
     * (2031); its dialog (6, from 2032) offers 离开, whose choice the stand-in answers (the client
     * takes keys again), and 商店, whose choice (the fire key) makes the stand-in open the shop 7
     * with 1010 event 69.
     */
    @Test
    public void theNpcsDialogOpensTheShopTheServerOpens() throws Exception {
        MainScreen.getInstance().onBack();
        choose("周围NPC");
        AutoPathPanel path = (AutoPathPanel) waitForScreen("the auto-path list (300)", 300);
        Selector list = (Selector) path.findItem(313002);
        assertEquals("the stand-in's NPC, way out and herb (1141)", 3, list.getItemCount());
        tap(40, list.posY + 8); // the first row, 村长, already selected: the tap chooses it
        MainCanvas.drawOverlay = false; // as on a phone after the boot's connect: a wait then never lapses by itself
        selectRow((Selector) dialogWithItsChoices("the NPC's dialog (6) after the walk").findItem(6006), Seed_NPC_CHOICES - 1); // 离开
        fire();
        waitFor("the dialog closed", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(6) == null;
            }
        });
        waitForKeys(); // the stand-in's answer ended the client's wait (without it every key was ignored for good)
        MainScreen.getInstance().onBack(); // 操作 beside the NPC talks to it again
        dialogWithItsChoices("the NPC's dialog (6) again");
        fire(); // the first row
        ItemShopScreen shop = (ItemShopScreen) waitForScreen("the shop (7) the server opens", 7);
        assertEquals(Seed_NPC_ID, IsoMap.getInstance().getSelectedId());
    }

    /** 操作 > 周围玩家 lists the second player and the low-level one; choosing a row opens the menu for it; 玩家详情 shows his 门派. */
    @Test
    public void nearbyPlayersListsTheOtherPlayerAndItsMenu() throws Exception {
        waitFor("the second player on the map (1014)", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getObjects().size() > 0;
            }
        });
        MainScreen.getInstance().onBack();
        choose("周围玩家");
        NearbyPlayerScreen screen = (NearbyPlayerScreen) waitForScreen("周围玩家 (319)", 319);
        assertEquals(2, screen.nearbyPlayers.size());
        assertEquals("路人甲", ((Hero) screen.nearbyPlayers.elementAt(0)).getName());
        assertEquals("小石头", ((Hero) screen.nearbyPlayers.elementAt(1)).getName());
        screen.onDetach(screen.playerList);
        PopupMenu menu = (PopupMenu) ComponentFactory.getInstance().peekTop();
        assertTrue(menu.list.getItemCount() >= 5);
        screen.acceptInput("玩家详情");
        final EquipScreen view = (EquipScreen) waitForScreen("his view (18, 1303)", 18);
        waitFor("his 门派 as 周围玩家 has it", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) view.findItem(18001)).contains("门派：昆仑山");
            }
        });
    }

    /**
     * 菜单 > 地图寻路 > 当前地图 opens; 世界地图 (through 菜单's grids) lists the maps of res/mapworld.o;
     * choosing 青木林 moves the hero there through 1110 and the map exchange. Its pond (blocked
     * tiles) stops a walk: held, the up arrow takes one step, then the hero stays, here and on the
     * stand-in. 菜单 opens its grid again (the stand-in's event 72 closed the grids of the trip).
     */
    @Test
    public void theWorldMapMovesTheHeroToTheOtherMapWhoseBlockedTilesStopAWalk() throws Exception {
        MainScreen.getInstance().acceptInput("当前地图");
        waitForScreen("the current map (46)", 46).onBack();
        for (int key : new int[] { -6, -2, -2, -2, -4, -5, Canvas.KEY_NUM3 }) { // 菜单 (380), 地图寻路 (381), 世界地图
            HudMenuTest.press(key);
        }
        final MapWorldScreen world = (MapWorldScreen) waitForScreen("the world map (45)", 45);
        waitFor("the zones of mapworld.o, after the stand-in's event 11", new Callable<Boolean>() {
            public Boolean call() {
                return world.findItem(2) != null;
            }
        });
        world.onItemSelect(world.findItem(2));
        // (IsoMap.getInstance is not asked until the HUD shows the new map: between 1110's
        // IsoMap.resetInstance and setMapInfo it would make a second, nameless map)
        waitFor("the hero on 青木林 (1110, 61, event 14)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ComponentFactory.getInstance().getExisting(61) == null
                        && "青木林".equals(((ListItem) field(MainScreen.class, "titleLabel").get(MainScreen.getInstance())).text)
                        && ((DrawableObject) GameState.player).layer == 10;
            }
        });
        assertEquals(2, IsoMap.getInstance().getLevelCode());
        assertStoredAt(2, 10, 10);
        hold(Config.keyCodes[4]);
        Thread.sleep(1500); // still held: the next tiles up are the pond's
        MainCanvas.getInstance().keyReleased(Config.keyCodes[4]);
        assertEquals(9, ((DrawableObject) GameState.player).layer);
        assertEquals(9, GameState.player.direction);
        waitForStoredAt(2, 9, 9);
        HudMenuTest.press(-6);
        HudMenuTest.waitForTop("菜单's grid (380) after the trip", 380);
    }

    /** The herb's menu (操作 beside it) offers 采集, which the stand-in answers with the wait (2027) the HUD shows. */
    @Test
    public void theHerbsMenuGathersIt() throws Exception {
        MainScreen.getInstance().onBack();
        choose("周围NPC");
        AutoPathPanel path = (AutoPathPanel) waitForScreen("the auto-path list (300)", 300);
        Selector list = (Selector) path.findItem(313002);
        list.setSelectedAndScroll(2);
        path.onItemSelect(list);
        waitFor("the herb in reach", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getFocusObject() instanceof LabelObject;
            }
        });
        MainScreen.getInstance().onBack();
        choose("采集");
        waitFor("the gathering wait", new Callable<Boolean>() {
            public Boolean call() {
                return MainScreen.getInstance().getWaitTarget() == 5000001;
            }
        });
    }

    static final int Seed_NPC_ID = 3000001, Seed_NPC_CHOICES = 22;

    // ---- steps

    static RewardScreen dialogWithItsChoices(String what) throws Exception {
        final RewardScreen dialog = (RewardScreen) waitForScreen(what, 6);
        waitFor("the dialog's choices", new Callable<Boolean>() {
            public Boolean call() {
                return dialog.rewardEntries.size() == Seed_NPC_CHOICES;
            }
        });
        return dialog;
    }

    /** The fire key held as a user holds it (a frame or two sees it down), once the client takes keys. */
    static void fire() throws Exception {
        waitForKeys();
        MainCanvas.getInstance().keyPressed(Config.keyCodes[6]);
        Thread.sleep(300);
        MainCanvas.getInstance().keyReleased(Config.keyCodes[6]);
    }

    /** Holds a key down (as the phone hands it over) until the hero takes a step, then lets it go. */
    static void hold(int key) throws Exception {
        final int x = ((DrawableObject) GameState.player).layer, y = GameState.player.direction;
        MainCanvas.getInstance().keyPressed(key);
        try {
            waitFor("a step", new Callable<Boolean>() {
                public Boolean call() {
                    return ((DrawableObject) GameState.player).layer != x || GameState.player.direction != y;
                }
            });
        } finally {
            MainCanvas.getInstance().keyReleased(key);
        }
    }

    /** A tap on the phone's screen: pressed (held for a frame or two), then released. */
    static void tap(int x, int y) throws Exception {
        MainCanvas.getInstance().pointerPressed(x, y);
        Thread.sleep(300);
        MainCanvas.getInstance().pointerReleased(x, y);
    }

    /** The stand-in's record of the hero: map, x, y. */
    static int[] stored() throws Exception {
        Map<?, ?> accounts = (Map<?, ?>) field(stub.GameServerStub.class, "accounts").get(stub);
        for (Object account : accounts.values()) {
            for (Object role : (List<?>) field(account.getClass(), "roles").get(account)) {
                if (field(role.getClass(), "id").getInt(role) == GameState.player.getId()) {
                    return new int[] { field(role.getClass(), "mapId").getInt(role), field(role.getClass(), "x").getInt(role),
                            field(role.getClass(), "y").getInt(role) };
                }
            }
        }
        return null;
    }

    static void assertStoredAt(int map, int x, int y) throws Exception {
        int[] at = stored();
        assertNotNull(at);
        assertEquals(map + " " + x + "," + y, at[0] + " " + at[1] + "," + at[2]);
    }

    static void waitForStoredAt(final int map, final int x, final int y) throws Exception {
        waitFor("the stand-in's hero at map " + map + " " + x + "," + y, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int[] at = stored();
                return at[0] == map && at[1] == x && at[2] == y;
            }
        });
    }
}
