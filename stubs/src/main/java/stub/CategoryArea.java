/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The category lists of the
 * generic category screens 340-343 (CategoryScreen): 1067 sub 0 asks for a category's entries,
 * sub 2 for its name, sub 1 picks an entry. The trees are Seed.CATEGORIES. An entry with entries of
 * its own opens the next level (screen id + 1) through 1010 event 69; a picked leaf is only
 * acknowledged here (the areas of the shops, crafting and rankings answer their own leaves first).
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CategoryArea extends Area {
    /** category id -> its row of Seed.CATEGORIES: id, name, then (entry id, entry name) pairs */
    private final Map<Integer, Object[]> categories = new HashMap<Integer, Object[]>();

    CategoryArea(GameServerStub server) {
        super(server);
        for (Object[] row : Seed.CATEGORIES) {
            categories.put((Integer) row[0], row);
        }
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        if (op != 1067) {
            return false;
        }
        int sub = GameServerStub.num(v, 0), window = GameServerStub.num(v, 1), id = GameServerStub.num(v, 2);
        Object[] row = categories.get(Integer.valueOf(id));
        switch (sub) {
        case 0: { // b0, i window, str name, b count, then per entry: i id, str name
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 0));
            out.add(Integer.valueOf(window));
            out.add(row == null ? "" : row[1]);
            out.add(Byte.valueOf((byte) (row == null ? 0 : (row.length - 2) / 2)));
            for (int i = 2; row != null && i < row.length; i++) {
                out.add(row[i]);
            }
            GameServerStub.send(c.out, 1067, out.toArray());
            return true;
        }
        case 2: // b2, i window, str name
            GameServerStub.send(c.out, 1067, (byte) 2, window, row == null ? "" : row[1]);
            return true;
        case 1: // a pick: the next level shows the entry's own entries
            if (row != null && window < 343) {
                GameServerStub.send(c.out, 1010, 0, (short) 0, (short) 0, id, window + 1, (short) 69);
            } else {
                GameServerStub.send(c.out, 1067, (byte) 1, window, id);
            }
            return true;
        default:
            return false;
        }
    }
}
