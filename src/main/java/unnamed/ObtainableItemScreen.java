/*
 * Lists items the player can obtain, each with a formatted name and a remaining amount, and lets
 * the player request details of the selected one. handleEvent, on message type 34, slices the
 * packet into equal rows and keeps each row's Value array in items. Rows whose id in slot 0 is
 * already held are ignored. acceptInput sends that id when 查看 is chosen.
 */
package unnamed;

import java.util.Vector;

public final class ObtainableItemScreen extends WidgetContainer {

    private Selector itemList3;
    /**
     * Each element is a Value array for one row: slot 0 is the id, slot 1 the name, slot 2 a
     * format value and slot 3 the remaining amount.
     */
    private Vector items;

    public ObtainableItemScreen() {
        items = new Vector();
    }

    protected final void onLoaded() {
        Selector v = (Selector) findItem(301003);
        itemList3 = (Selector) findItem(301002);
        itemList3.addFlags(3);
        setTitle("可获得的物品");
        v.appendLine("物品列表");
        v.setLastItemText("剩余");
    }

    protected final void onDetach(Widget widget) {
    	Widget alias = (Widget) widget;
        if (301002 == widget.ownerId) {
            // A selection past the loaded rows shows no menu.
            if (itemList3.getSelected() >= items.size()) return;
            ComponentFactory.getInstance().showMessage(new String[]{"查看"}, this);
        }
    }

    public final boolean acceptInput(String command) {
    	Value[] slots;
        int index;
        if((index = itemList3.getSelected()) >= items.size()) return true;
        if (command.equals("查看")) {
        	slots = (Value[])items.elementAt(index);
            PacketList.getInstance();
            PacketList.sendByteInt(1032, (byte) 2, slots[0].getValue());
        }
        return true;
    }

    public final void handleEvent(PacketList packet) {
        switch(packet.getByteAt(0)) {
        case 34:
        	byte count = packet.getByteAt(1);
        	int perRow = 0;
        	if (count > 0) {
                // Everything after the two header items is split evenly. For example, 2 + 3 rows
                // of 4 = 14 items gives perRow 4, with row 2 starting at item 10.
                perRow = (packet.items.size() - 2) / count;
            }
        	int row = 0;
        	for (; row < count; row++) {
        		Value[] slots = GameUtils.sliceValues(perRow, 2 + row * perRow, packet);
        		int id = slots[0].getValue();
        		ObtainableItemScreen screen = this;
        		int k = 0;
        		boolean found = false;
        		// Duplicate check by id, so a row sent again does not add a second list line.
        		while (k < screen.items.size()) {
        			if (id == ((Value[])screen.items.elementAt(k))[0].getValue()) {
        				found = true;
        				break;
        			}
        			k++;
        		}
        		if (!found) {
        			items.addElement(slots);
        			Value[] slots1 = slots;
        			ObtainableItemScreen screen1 = this;
        			StringBuffer buffer;
        			(buffer = new StringBuffer(TextFormat.format(0, slots1[2].getValue(), 
        					ItemData.getSubType(slots1[0].getValue()), 0))).append(' ');
        			buffer.append(Equipment.prefixWithRank(slots1[0].getValue(), slots1[1].toString()));
        			screen1.itemList3.appendLine(buffer.toString());
        			screen1.itemList3.setLastItemText(slots1[3].toString());
        		}
        	}
        	break;
        default:
        	break;
        }
    }
}
