/*
 * Lists travel destinations taken from UnitMover.units, filtered by a four-tab picker, and moves
 * the player to the one picked. onLoaded builds the tabs and one bucket Vector per tab, then
 * onEnter sorts every unit into bucket 0 and into its type bucket. refreshItems draws the bucket
 * under the picker cursor into listView, and changing tabs (onDetach on the picker) redraws it.
 * Picking a row either sends a cross-map move request to the server or walks the player locally.
 */
package unnamed;

import java.util.Vector;

public final class AutoPathPanel extends WidgetContainer {
    private LinkedPicker filterList;
    private Selector listView;

    /**
     * Indexed by picker tab: slot 0 holds every unit and slots 1 to 3 hold units whose type field
     * (valueAt(2)) equals the slot index.
     */
    private Vector[] itemsByType;

    protected final void onLoaded() {
        setTitle("自动寻路");

        filterList = (LinkedPicker) findItem(313001);
        filterList.addFlags(8912912);

        final String[] titles = { "全部", "NPC", "切屏", "采集" };
        filterList.setItems(titles);
        // Splits the picker width evenly so each of the four titles gets an equal cell.
        filterList.setCellSize(filterList.width / titles.length, filterList.height);
        filterList.fillMarkers();
        
        final int count = filterList.getItemCount();
        itemsByType = new Vector[count];
        for (int i = 0; i < count; i++)
            attachWidget(10 + i, 313001);

        listView = (Selector) findItem(313002);
        listView.addFlags(3);
        listView.setLinkedPicker(filterList);
        
        // The buckets must exist before onEnter fills them.
        for (int i = 0; i < itemsByType.length; i++)
            itemsByType[i] = new Vector();
        onEnter();
    }

    public final void onEnter() {
        for (int i = 0; i < UnitMover.units.size(); i++) {
            final EntryList m = (EntryList) UnitMover.units.elementAt(i);
            itemsByType[0].addElement(m);
            
            final int type = m.valueAt(2);
            // Types outside 1..length-1, such as 0 or 4, appear only under the first tab.
            if (type > 0 && type < itemsByType.length)
                itemsByType[type].addElement(m);
        }
        
        listView.reset();
        refreshItems();
    }

    protected final void onItemSelect(final Widget m) {
        switch (m.ownerId) {
            case 313002: {
                // Ignores the event unless the list itself has focus.
                if (getFocusedId() != 313002)
                    break;

                final Vector vector = itemsByType[filterList.getCursor()];
                final int selected = listView.getSelected();
                // Guards against an empty bucket or a stale selection index past its end.
                if (vector.size() == 0 || selected >= vector.size())
                    break;

                if (!Player.getInstance().canAutoMove()) {
                    final ComponentFactory um = ComponentFactory.getInstance();
                    um.createTextField("当前状态下不可移动。");
                    return;
                }

                // Closes windows 380 and 381 before the move starts.
                for (byte i = 0; i < 2; i++)
                    ComponentFactory.getInstance().closeWindow(380 + i);

                final EntryList target = (EntryList) vector.elementAt(selected);
                final int mapId = target.valueAt(7);
                // A non-zero map id that differs from the current level means the target is on
                // another map, so the move goes through the server instead of local pathing.
                if (mapId != 0 && IsoMap.getInstance().getLevelCode() != mapId) {
                    // The coordinates are cast to byte for the packet, so only values that fit a
                    // signed byte arrive unchanged.
                    final byte x = (byte) target.valueAt(3);
                    final byte y = (byte) target.valueAt(4);
                    PacketList.sendByteIntByteByte(1145, (byte) 0, mapId, x, y);

                    notifyClosed();
                    MainCanvas.startConnectWait(true, false);
                    break;
                }
                
                // When field 5 is zero, the unit's id is stored as the player's pending target.
                if (target.valueAt(5) == 0)
                    Player.getInstance().pendingTargetId = target.valueAt(0);
                
                Player.getInstance().moveTo(target.valueAt(3), target.valueAt(4), true);
                // The panel closes only when the move produced a ready animation; otherwise it
                // stays open.
                if (Player.getInstance().isAnimationReady()) {
                    notifyClosed();
                    return;
                }
                break;
            }
        }
    }

    protected final void onDetach(final Widget m) {
        switch (m.ownerId) {
            case 313001: {
                // Resets before redrawing because refreshItems only appends lines; for an empty
                // bucket the list is left blank.
                listView.reset();
                refreshItems();
                break;
            }
        }
    }

    private void refreshItems() {
        final Vector vector = itemsByType[filterList.getCursor()];
        if (vector == null || vector.size() == 0)
            return;

        final int size = vector.size();
        int icon = 0;
        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < size; i++) {
            sb.setLength(0);
            sb.append("*");

            final EntryList m = (EntryList) vector.elementAt(i);
            // A live map prop with the unit's id supplies the marker level; otherwise the stored
            // field 8, cast to byte, is used.
            final Tower entity = IsoMap.getInstance().getPropById(m.valueAt(0));
            if (entity != null)
                icon = entity.level;
            else
                icon = (byte) m.valueAt(8);

            // Levels 1 and 2 give a yellow '?' or '!', levels 3 and 4 the typeOne colour with the
            // same marks, and anything else only the typeNone colour.
            switch (icon) {
                case 1: {
                    sb.append(GameConfig.indexYellow);
                    sb.append("?");
                    break;
                }

                case 2: {
                    sb.append(GameConfig.indexYellow);
                    sb.append("!");
                    break;
                }

                case 3: {
                    sb.append(GameConfig.typeOne);
                    sb.append("?");
                    break;
                }

                case 4: {
                    sb.append(GameConfig.typeOne);
                    sb.append("!");
                    break;
                }

                default: {
                    sb.append(GameConfig.typeNone);
                    break;
                }
            }

            sb.append(' ');
            sb.append(m.labelAt(1));
            listView.appendLine(sb.toString());

            // Each row's second text is its coordinates, e.g. x 12 and y 30 give "12, 30".
            sb.setLength(0);
            sb.append(m.valueAt(3));
            sb.append(", ");
            sb.append(m.valueAt(4));
            listView.setLastItemText(sb.toString());
        }
    }
}
