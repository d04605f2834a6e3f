/*
 * Lists travel destinations grouped into category tabs and starts travel to the one the player
 * picks. onLoaded builds the four tabs and one Vector per tab, then onStart sorts every
 * destination from UnitMover.units into those Vectors. refreshRouteList renders the Vector of the
 * current tab into routeList, and onDetach re-renders it when a tab is pressed. Picking a row in
 * onFocus either asks the server to handle travel, when the target lies on another map, or walks
 * the player there directly.
 */
package unnamed;

import java.util.Vector;

public final class AutoPathScreen extends ContainerPanel
{
    private ItemGridView categoryTabs;
    private ScrollList routeList;
    /**
     * One Vector of destination entries per tab, indexed by the tab cursor; index 0 ends up
     * holding every entry.
     */
    private Vector[] routesByCategory;

    protected final void onLoaded()
    {
        super.setTitle("自动寻路");
        this.categoryTabs = (ItemGridView)super.findItem(313001); //大类按钮
        this.categoryTabs.addFlag(8912912);

        String[] tabNames = { "全部", "NPC", "切屏", "活动" };
        this.categoryTabs.setItems(tabNames);
        // Each cell gets an equal share of the tab bar width, e.g. a width of 200 gives four cells
        // of 50.
        this.categoryTabs.setCellSize(this.categoryTabs.width / tabNames.length, this.categoryTabs.height);
        this.categoryTabs.fillMarkers();

        int m = this.categoryTabs.getItemCount();
        // Sized from the tab count so the tab cursor can index it directly.
        this.routesByCategory = new Vector[m];

        for (int i = 0; i < m; ++i)
        {
            super.bindItemAt(i + 10, 313001);
        }

        this.routeList = (ScrollList)super.findItem(313002);    //移动列表
        this.routeList.addFlag(2);
        this.routeList.setScrollBar(this.categoryTabs);

        // The Vectors must exist before onStart runs, because it adds to them without checking for
        // null.
        for (int i = 0; i < this.routesByCategory.length; ++i)
        {
            this.routesByCategory[i] = new Vector();
        }

        this.onStart();
    }
    //-------------------------------------------------------------------------

    public final void onStart()
    {
        int cat = 0;
        int type = 0;
        EntryList entry = null;
        for (int i = 0; i < UnitMover.units.size(); ++i) //移动目的地列表
        {
            entry = (EntryList)UnitMover.units.elementAt(i);
            cat = 0; //大类
            this.routesByCategory[cat].addElement(entry);

            // An entry also joins the tab named by value 2 when that value is a non-zero tab
            // index; with four tabs, a value of 2 adds it to tab 2, while 0 or 4 leaves it only in
            // tab 0.
            if((type = entry.valueAt(2)) > 0 && type < this.routesByCategory.length) //子类
            {
                this.routesByCategory[type].addElement(entry);
            }
        }

        this.routeList.clearItems();
        this.refreshRouteList();
    }
    //-------------------------------------------------------------------------

    protected final void onFocus(Widget button)
    {
        AutoPathScreen sp = this;
        int index;

        switch (button.id)
        {
            case 313002:
                if (sp.getFocusedId() == 313002)
                {
                    Vector vector = sp.routesByCategory[sp.categoryTabs.getCursor()];   //大类列表
                    index = sp.routeList.getSelected(); //获得列表的当前选中
                    // Guards against an empty tab and against a selection past the end of the
                    // tab's entries.
                    if (vector.size() != 0 && index < vector.size())    //Vector<EntryList>
                    {
                        if (!Player.getInstance().canMove())
                        {
                            WidgetFactory.getInstance().createTextField("当前状态下不可移动。");
                            return;
                        }

                        for (byte i = 0; i < 2; ++i)
                        {
                            WidgetFactory.getInstance().closePanel(i + 380);
                        }

                        int levelCode = 0;
                        // Value 7 is a map code. When it is non-zero and differs from the current
                        // map, the server gets that code and the coordinates from values 3 and 4,
                        // each cast to a byte, and the screen goes busy. Otherwise the player
                        // moves locally.
                        EntryList entry = (EntryList)vector.elementAt(index);

                        //目标在其他地图时，交给服务器处理
                        if ((levelCode = entry.valueAt(7)) != 0
                                && IsoMap.getInstance().getLevelCode() != levelCode)
                        {
                            NetMessage.sendByteIntByteByte(1145, (byte)0, levelCode, (byte)entry.valueAt(3), (byte)entry.valueAt(4));
                            sp.showMessage();
                            GameView.setBusy(true, false);
                        }
                        else
                        {
                            // Only entries whose value 5 is zero record value 0 as the player's
                            // path target before moving.
                            if (entry.valueAt(5) == 0)
                            {
                                Player.getInstance().pathTargetId = entry.valueAt(0);
                            }
                            Player.getInstance().moveTo(entry.valueAt(3), entry.valueAt(4), true);

                            // The message is shown only if moveTo actually started movement.
                            if (Player.getInstance().isMoving())
                            {
                                sp.showMessage();
                            }
                        }
                    }
                }
                break;
        }
    }
    //-------------------------------------------------------------------------

    protected final void onDetach(Widget button)
    {
        switch (button.id)
        {
            case 313001:    //类型的按钮
                // The list is reset first because refreshRouteList only appends lines for the
                // newly chosen tab.
                this.routeList.reset();
                this.refreshRouteList();
                break;
        }
    }
    //-------------------------------------------------------------------------

    private void refreshRouteList()
    {
        Vector vector = this.routesByCategory[this.categoryTabs.getCursor()];
        // An empty tab adds nothing, so the list stays as it was after being reset or cleared.
        if (vector == null || vector.size() == 0)
        {
            return;
        }

        int size = vector.size();
        Tower tower = null;
        StringBuffer buffer = new StringBuffer();
        EntryList entry = null;
        byte g = 0x3;

        for (int row = 0; row < size; ++row)
        {
            buffer.setLength(0);
            buffer.append("*");
            entry = (EntryList)vector.elementAt(row);

            // The marker level comes from the map prop whose id is value 0 when one exists,
            // otherwise from value 8 cast to a byte.
            if ((tower = IsoMap.getInstance().getPropById(entry.valueAt(0))) != null)
            {
                g = tower.level;
            }
            else //引用一个等级
            {
                g = (byte)entry.valueAt(8);
            }

            // Levels 1 and 2 use markTag and levels 3 and 4 use typeOne, with "?" for odd and "!"
            // for even levels; any other level gets plainTag. E.g. level 4 yields "*", typeOne,
            // "!", a space, then label 1.
            switch (g)
            {
                default:
                    buffer.append(GameConfig.plainTag);
                    break;
                case 1:
                    buffer.append(GameConfig.markTag);
                    buffer.append("?");
                    break;
                case 2:
                    buffer.append(GameConfig.markTag);
                    buffer.append("!");
                    break;
                case 3:
                    buffer.append(GameConfig.typeOne);
                    buffer.append("?");
                    break;
                case 4:
                    buffer.append(GameConfig.typeOne);
                    buffer.append("!");
                    break;
            }
            buffer.append(' ');
            buffer.append(entry.labelAt(1));

            this.routeList.addLine(buffer.toString());

            // The row's second text is the coordinate pair, e.g. values 12 and 30 become "12, 30";
            // updateLastItem targets the line added just above.
            buffer.setLength(0);
            buffer.append(entry.valueAt(3));
            buffer.append(", ");
            buffer.append(entry.valueAt(4));
            this.routeList.updateLastItem(buffer.toString());
        }
    }
    //-------------------------------------------------------------------------

}
