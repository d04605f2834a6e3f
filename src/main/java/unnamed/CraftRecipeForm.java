package unnamed;

import java.util.Vector;

/**
 * Screen 325 (layout 44): the recipe groups of a guild skill, opened by the reply to the skill
 * list's query (op 1132 sub 1: [1] skill id, then one label per group). Choosing a row opens
 * screen 326 for that skill and group and requests its first page (op 1132 sub 2).
 */
public final class CraftRecipeForm extends WidgetContainer {
    private TileGrid groupList;

    private Vector labels = new Vector();

    private int skillId;

    protected final void onLoaded() {
        this.addFlag((byte) 2);
        this.groupList = (TileGrid) this.findItem(44001);
        this.groupList.addFlags(260);
    }

    protected final void onDetach(Widget w) {
        if (w.ownerId == 44001) {
            int row = this.groupList.cursorRow();
            if (row < 0 || row >= this.labels.size()) {
                return;
            }
            RecipeListPanel panel = (RecipeListPanel) ComponentFactory.getInstance().getOrCreate(326);
            panel.selected = this.skillId;
            panel.level2 = (byte) row;
            panel.sendUse();
        }
    }

    public final void handleEvent(PacketList packet) {
        MainCanvas.startConnectWait(false, false);
        if (packet.getByteAt(0) != 1) {
            return;
        }
        this.skillId = packet.getIntAt(1);
        this.labels.removeAllElements();
        this.groupList.clearAll();
        // One row per label: row r starts at cell r * columnCount().
        for (int i = 2; i < packet.items.size() && i - 2 < this.groupList.rowCount(); i++) {
            String label = packet.items.elementAt(i).toString();
            this.labels.addElement(label);
            this.groupList.addItem((i - 2) * this.groupList.columnCount(), label);
        }
    }
}
