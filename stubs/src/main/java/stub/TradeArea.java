/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Trade and gifts with the second
 * player (Seed.OTHER_PLAYER_*), who is not a connection of its own: the stand-in plays its side.
 * 交易 (1056/1) is accepted at once: 1056/5 opens the trade screen 16, the second player puts up
 * its item (1008 sub 2, the bag's item record under sub 2) and silver (1056/6) and confirms
 * (1056/20, 1056/10). The hero's offer (1056/20) and confirmation (1056/10) make the items and
 * silver change hands, in the second player's state here and in the hero's bag (ItemArea);
 * cancelling (1056/4) moves nothing, so each side keeps its own. 赠送 (1009/81) gives a bag
 * stack to the second player.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TradeArea extends Area {
    /** The second player's items and silver. */
    final List<ItemArea.Item> otherBag = new ArrayList<ItemArea.Item>();
    int otherSilver = Seed.OTHER_PLAYER_SILVER;
    /** The hero's offer in an open trade, by role id: silver, then the serials; absent when no trade is open. */
    private final Map<Integer, List<Integer>> offers = new HashMap<Integer, List<Integer>>();

    TradeArea(GameServerStub server) {
        super(server);
        ItemArea.Item it = Seed.TRADE_OFFER.copy(6000001, Seed.TRADE_OFFER_COUNT);
        it.place = ItemArea.tabOf(it);
        otherBag.add(it);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        ItemArea items = server.area(ItemArea.class);
        ItemArea.Stock s = items.stock(r);
        int sub = GameServerStub.num(v, 0);
        if (op == 1009 && sub == 81) { // 赠送 (serial, player): the whole stack to the second player
            ItemArea.Item it = s.find(s.bag, GameServerStub.num(v, 1));
            if (it != null && GameServerStub.num(v, 2) == Seed.OTHER_PLAYER_ID) {
                int count = it.count;
                items.take(c, it.serial, count);
                otherBag.add(it.copy(it.serial, count));
                ItemArea.message(c, "你将" + it.name + "赠送给了" + Seed.OTHER_PLAYER_NAME);
            }
            return true;
        }
        if (op != 1056) {
            return false;
        }
        switch (sub) {
        case 1: // 交易 (player): the second player accepts and puts up its first item and some silver
            if (GameServerStub.num(v, 1) != Seed.OTHER_PLAYER_ID) {
                return true;
            }
            offers.put(r.id, null);
            GameServerStub.send(c.out, 1056, (byte) 5, Seed.OTHER_PLAYER_ID, Math.max(0, Seed.BAG_LIMIT - otherBag.size()), 0); // the room it has
            if (!otherBag.isEmpty()) {
                sendOffered(c.out, otherBag.get(0));
            }
            GameServerStub.send(c.out, 1056, (byte) 6, Seed.TRADE_SILVER);
            GameServerStub.send(c.out, 1056, (byte) 20);
            return true;
        case 20: { // the hero's offer: i silver, b count, the serials, b pets, pet ids; the second player confirms
            if (!offers.containsKey(r.id)) {
                return true;
            }
            List<Integer> offer = new ArrayList<Integer>();
            offer.add(GameServerStub.num(v, 1));
            for (int i = 0; i < GameServerStub.num(v, 2); i++) {
                offer.add(GameServerStub.num(v, 3 + i));
            }
            offers.put(r.id, offer);
            GameServerStub.send(c.out, 1056, (byte) 10);
            return true;
        }
        case 10: { // the hero confirms: the exchange
            List<Integer> offer = offers.get(r.id);
            if (offer == null) {
                return true;
            }
            ItemArea.Item theirs = otherBag.isEmpty() ? null : otherBag.get(0);
            int silver = offer.get(0);
            if (silver > HeroArea.get(r, HeroArea.SILVER)) {
                ItemArea.message(c, "银两不足");
                return true;
            }
            if (theirs != null && items.used(r, s) - (offer.size() - 1) >= s.bagLimit) {
                ItemArea.message(c, "背包已满");
                return true;
            }
            offers.remove(r.id);
            for (int i = 1; i < offer.size(); i++) {
                ItemArea.Item it = s.find(s.bag, offer.get(i));
                if (it != null) {
                    int count = it.count;
                    items.take(c, it.serial, count);
                    otherBag.add(it.copy(it.serial, count));
                }
            }
            if (theirs != null) {
                otherBag.remove(theirs);
                items.give(c, theirs, theirs.count);
            }
            items.silver(c, Seed.TRADE_SILVER - silver);
            otherSilver += silver - Seed.TRADE_SILVER;
            GameServerStub.send(c.out, 1056, (byte) 11);
            ItemArea.message(c, "交易成功");
            return true;
        }
        case 4: // the hero leaves the trade: nothing has moved, each side keeps its own
            if (offers.containsKey(r.id)) {
                offers.remove(r.id);
                ItemArea.message(c, "交易已取消");
            }
            return true;
        default:
            return false;
        }
    }

    /** The partner's item in the trade screen: the bag's item record (ItemArea.sendItem) under sub 2. */
    private static void sendOffered(DataOutputStream out, ItemArea.Item it) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ItemArea.sendItem(new DataOutputStream(bytes), it);
        byte[] frame = bytes.toByteArray();
        frame[5] = 2; // u16 length, s16 opcode, then the sub's tag and value
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }
}
