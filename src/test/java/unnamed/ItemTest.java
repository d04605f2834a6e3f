package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hero's items: the bag (5), the equipment screen (18), the warehouse (4) and the
 * item picker (11) and quantity dialog (1) they open, against the stand-in's ItemArea, whose seed
 * the hero receives on entering the map. Each action is the screen's own handler.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the mistakes last: they fill the bag and the warehouse
public class ItemTest {

    @BeforeClass
    public static void enter() throws Exception {
        ClientHarness.start();
        ClientHarness.forget("KEY_ACCOUNT");
        ClientHarness.newSession();
        ClientHarness.enterTheMap("item");
        // the worn 布衣 comes after the bag's items: an item arriving later redraws the bag (onEnter),
        // and the row a test selected was lost (使用 then took 元灵果 and opened 352)
        waitFor("the whole bag, then the worn 布衣", new Callable<Boolean>() {
            public Boolean call() {
                return titled(UnitRegistry.getStorage(), "布衣") != null;
            }
        });
    }

    @AfterClass
    public static void leave() throws Exception {
        ClientHarness.stop();
    }

    @Test
    public void aPotionUsedFromTheBagIsSpentAndHeals() throws Exception {
        final BagWindow bag = openBag();
        final ItemData potion = inBag("小还丹");
        final int count = potion.stackCount;
        final int health = Player.getInstance().getHealth();
        select(bag, potion);
        // the details: the description comes from the stand-in (1009/82) by the item's code
        waitFor("the potion's description", new Callable<Boolean>() {
            public Boolean call() {
                return "服用后恢复30点生命。".equals(UnitRegistry.getName(potion.code));
            }
        });
        dismissMessage();
        choose(bag, bag.listView, "使用");
        ClientHarness.waitForMessage("使用小还丹，生命+");
        waitFor("one potion fewer and more health", new Callable<Boolean>() {
            public Boolean call() {
                return potion.stackCount == count - 1 && Player.getInstance().getHealth() > health;
            }
        });
    }

    @Test
    public void aWeaponIsEquippedFromTheBagAndTakenOff() throws Exception {
        BagWindow bag = openBag();
        final ItemData sword = inBag("青锋剑");
        final int attack = Player.getInstance().getAttribute((byte) 44);
        select(bag, sword);
        // 装备 opens the equipment screen and the picker of the weapon slot, the sword chosen
        choose(bag, bag.listView, "装备");
        final EquipScreen equip = (EquipScreen) ClientHarness.waitForScreen("the equipment screen (18)", 18);
        TradeScreen picker = (TradeScreen) ClientHarness.waitForScreen("the item picker (11)", 11);
        assertEquals(sword, picker.getSelectedItem());
        picker.onItemSelect(picker.listView);
        waitFor("the sword worn, on the weapon slot, and the attack up", new Callable<Boolean>() {
            public Boolean call() {
                return serial(UnitRegistry.getStorage(), sword.serial) != null
                        && serial(UnitRegistry.getInventory(), sword.serial) == null
                        && ((ListItem) equip.findItem(18110)).value == sword.serial
                        && Player.getInstance().getAttribute((byte) 44) == attack + 12;
            }
        });
        equip.setFocusById(18110);
        choose(equip, equip.findItem(18110), "卸下");
        waitFor("the sword back in the bag and the attack as before", new Callable<Boolean>() {
            public Boolean call() {
                return serial(UnitRegistry.getInventory(), sword.serial) != null
                        && serial(UnitRegistry.getStorage(), sword.serial) == null
                        && Player.getInstance().getAttribute((byte) 44) == attack;
            }
        });
        ComponentFactory.getInstance().closeWindow(18);
    }

    @Test
    public void aStackGoesIntoTheWarehouseAndBackAndSilverWithTheQuantityDialog() throws Exception {
        final WarehouseWindow warehouse = openWarehouse();
        final Vector stored = warehouseItems(warehouse);
        final ItemData ore = inBag("玄铁矿");
        warehouse.onDetach(warehouse.findItem(4009));
        TradeScreen picker = (TradeScreen) ClientHarness.waitForScreen("the item picker (11)", 11);
        select(picker, ore);
        choose(picker, picker.listView, "存放");
        waitFor("the ore in the warehouse, out of the bag", new Callable<Boolean>() {
            public Boolean call() {
                return titled(stored, "玄铁矿") != null && !UnitRegistry.getInventory().contains(ore);
            }
        });
        ComponentFactory.getInstance().closeWindow(11);
        warehouse.listView.setSelectedAndScroll(stored.indexOf(titled(stored, "玄铁矿")));
        choose(warehouse, warehouse.listView, "取出");
        waitFor("the ore back in the bag", new Callable<Boolean>() {
            public Boolean call() {
                return titled(stored, "玄铁矿") == null && titled(UnitRegistry.getInventory(), "玄铁矿") != null;
            }
        });

        final int silver = Player.getInstance().getAttribute((byte) 50);
        final int kept = Player.getInstance().getAttribute((byte) 51);
        warehouse.onDetach(warehouse.findItem(4006));
        enterQuantity("300");
        waitFor("300 silver moved into the warehouse", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getAttribute((byte) 50) == silver - 300
                        && Player.getInstance().getAttribute((byte) 51) == kept + 300;
            }
        });
    }

    @Test
    public void mistakesGetTheirMessages() throws Exception {
        // an item above the hero's level
        BagWindow bag = openBag();
        ItemData great = inBag("玄铁重剑");
        select(bag, great);
        dismissMessage();
        choose(bag, bag.listView, "装备");
        TradeScreen picker = (TradeScreen) ClientHarness.waitForScreen("the item picker (11)", 11);
        picker.onItemSelect(picker.listView);
        ClientHarness.waitForMessage("等级不足，无法装备。");
        assertTrue(UnitRegistry.getInventory().contains(great));
        ComponentFactory.getInstance().closeWindow(11);
        ComponentFactory.getInstance().closeWindow(18);

        // a split of the whole stack
        ItemData potion = inBag("小还丹");
        select(bag, potion);
        dismissMessage();
        choose(bag, bag.listView, "拆分");
        enterQuantity(String.valueOf(potion.stackCount));
        ClientHarness.waitForMessage("当前物品可拆分的数量要小于" + potion.stackCount);
        ComponentFactory.getInstance().closeWindow(1);

        // more silver than the hero has
        final WarehouseWindow warehouse = openWarehouse();
        dismissMessage();
        warehouse.onDetach(warehouse.findItem(4006));
        enterQuantity(String.valueOf(Player.getInstance().getMoney() + 1));
        ClientHarness.waitForMessage("背包银两不足");
        ComponentFactory.getInstance().closeWindow(1);

        // a full warehouse: store the bag's equipment until it is full
        final Vector stored = warehouseItems(warehouse);
        while (stored.size() < Player.getInstance().getWarehouseCapacity()) {
            final int before = stored.size();
            final Vector items = UnitRegistry.getInventory();
            warehouse.onDetach(warehouse.findItem(4009));
            picker = (TradeScreen) ClientHarness.waitForScreen("the item picker (11)", 11);
            ItemData single = null;
            for (int i = 0; i < items.size(); i++) {
                if (!((ItemData) items.elementAt(i)).isStackable()) {
                    single = (ItemData) items.elementAt(i);
                }
            }
            assertNotNull("an item that does not stack", single);
            select(picker, single);
            choose(picker, picker.listView, "存放");
            waitFor("one more stack in the warehouse", new Callable<Boolean>() {
                public Boolean call() {
                    return stored.size() == before + 1;
                }
            });
            ComponentFactory.getInstance().closeWindow(11);
        }
        dismissMessage();
        warehouse.onDetach(warehouse.findItem(4009));
        ClientHarness.waitForMessage("仓库已满");

        // a full bag: split stacks until it is full, then take a stack out
        while (UnitRegistry.getCount() < Player.getInstance().getDisplayBagLimit()) {
            final int before = UnitRegistry.getCount();
            ItemData stack = null;
            for (int i = 0; i < UnitRegistry.getInventory().size(); i++) {
                ItemData item = (ItemData) UnitRegistry.getInventory().elementAt(i);
                if (item.stackCount > 1) {
                    stack = item;
                }
            }
            assertNotNull("a stack to split", stack);
            select(openBag(), stack);
            choose(openBag(), openBag().listView, "拆分");
            enterQuantity("1");
            waitFor("one more stack in the bag", new Callable<Boolean>() {
                public Boolean call() {
                    return UnitRegistry.getCount() == before + 1;
                }
            });
        }
        warehouse.listView.setSelectedAndScroll(0);
        dismissMessage();
        choose(warehouse, warehouse.listView, "取出");
        ClientHarness.waitForMessage("背包已满");

        // the full bag lists all it counts (the mount on 杂物), and the stand-in counts the same: no room to 卸下
        BagWindow full = openBag();
        int shown = 0;
        for (int tab = 0; tab < 4; tab++) { // 道具 装备 材料 杂物
            full.grid.setCursor(tab);
            full.onDetach(full.grid);
            shown += full.currentItems().size();
        }
        assertEquals(UnitRegistry.getCount(), shown);
        ComponentFactory.getInstance().closeWindow(50);
        MainScreen.getInstance().acceptInput("人物装备");
        EquipScreen equip = (EquipScreen) ClientHarness.waitForScreen("the equipment screen (18)", 18);
        equip.setFocusById(18103);
        choose(equip, equip.findItem(18103), "卸下");
        ClientHarness.waitForMessage("背包已满");
        assertEquals(shown, UnitRegistry.getCount());
    }

    // ---- the user's steps

    private static BagWindow openBag() throws Exception {
        if (ComponentFactory.getInstance().getExisting(5) == null) {
            MainScreen.getInstance().acceptInput("物品背包");
        }
        return (BagWindow) ClientHarness.waitForScreen("the bag (5)", 5);
    }

    /** 菜单 > 服务 > 仓库 sends 1085/2; the stand-in opens 4 (1010 event 69) and fills it. */
    private static WarehouseWindow openWarehouse() throws Exception {
        ComponentFactory.getInstance().closeWindow(4);
        MainScreen.getInstance().acceptInput("仓库");
        final WarehouseWindow warehouse = (WarehouseWindow) ClientHarness.waitForScreen("the warehouse (4)", 4);
        waitFor("the warehouse filled", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return warehouseItems(warehouse).size() > 0;
            }
        });
        return warehouse;
    }

    /**
     * The tab that lists the item, then its row (what the arrow keys do); returns once the details
     * have their description (1009/82), so the frame loop sends nothing while the test thread
     * does (SocketClient.send builds each frame in one shared field).
     */
    private static void select(ItemDetail screen, final ItemData item) throws Exception {
        for (int tab = 0; tab < screen.grid.getItemCount(); tab++) {
            screen.grid.setCursor(tab);
            screen.onDetach(screen.grid);
            int row = screen.currentItems().indexOf(item);
            if (row >= 0) {
                screen.listView.setSelectedAndScroll(row);
                screen.refreshSelection();
                waitFor("the description of " + item.title, new Callable<Boolean>() {
                    public Boolean call() {
                        return UnitRegistry.getName(item.code) != null;
                    }
                });
                return;
            }
        }
        throw new AssertionError(item.title + " is listed on no tab");
    }

    /** Fires the widget (Enter on the list's row, or on a slot) and, in the options shown (28), the label. */
    private static void choose(WidgetContainer screen, Widget fired, String label) throws Exception {
        screen.onItemSelect(fired);
        PopupMenu menu = (PopupMenu) ClientHarness.waitForScreen("the options (28)", 28);
        for (int i = 0; i < menu.list.getItemCount(); i++) {
            menu.list.setCursor(i);
            if (label.equals(menu.list.getSelectedItem())) {
                menu.onDetach(menu.list);
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    /** Types into the quantity dialog (1) and fires 确定 (1004). */
    private static void enterQuantity(String text) throws Exception {
        QuantityDialog dialog = (QuantityDialog) ClientHarness.waitForScreen("the quantity dialog (1)", 1);
        ((TextEditor) dialog.findItem(1003)).setText(text);
        dialog.onDetach(dialog.findItem(1004));
    }

    /** The bag's stack of that name (the stand-in sends the bag as the hero enters the map). */
    private static ItemData inBag(final String title) throws Exception {
        waitFor(title + " in the bag", new Callable<Boolean>() {
            public Boolean call() {
                return titled(UnitRegistry.getInventory(), title) != null;
            }
        });
        return titled(UnitRegistry.getInventory(), title);
    }

    private static ItemData serial(Vector items, int serial) {
        for (int i = 0; i < items.size(); i++) {
            if (((ItemData) items.elementAt(i)).serial == serial) {
                return (ItemData) items.elementAt(i);
            }
        }
        return null;
    }

    /** Any key closes the message box (50), as a user does before the next step. */
    private static void dismissMessage() {
        WidgetContainer box = ComponentFactory.getInstance().getExisting(50);
        if (box != null) {
            box.hasMore();
        }
    }

    private static ItemData titled(Vector items, String title) {
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(((ItemData) items.elementAt(i)).title)) {
                return (ItemData) items.elementAt(i);
            }
        }
        return null;
    }

    private static Vector warehouseItems(WarehouseWindow warehouse) throws Exception {
        return (Vector) ClientHarness.field(WarehouseWindow.class, "items").get(warehouse);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        ClientHarness.waitFor(what, condition);
    }
}
