/*
 * Shows a header, a text area and a list of rows built from one server message, and sends a
 * request when the player picks a row. onEvent reads a count and then eight items per entry.
 * Depending on each entry's type, it appends text lines, stores rows in primaryRows or enables the
 * search field. Type 100 renders primaryRows into leftList and lays out the panel. onFocus turns a
 * picked left row into a request carrying its code and the search text, and a picked right row
 * into one carrying its code from secondaryRows and the stored target id.
 */
package unnamed;

import java.util.Vector;

public final class QuestListScreen extends ContainerPanel
{
    /**
     * Each element is a three-item Value array holding a code, a name and a quality.
     */
    public Vector primaryRows;    //索引0-编号 索引1-名称 索引2-品质
    public Vector secondaryRows;
    private ScrollList leftList;
    public ScrollList rightList;
    private InputField searchField;
    /**
     * Target id from the last message, where 0 means no target; the right list's request sends it
     * again.
     */
    private int serverTargetId;
    /**
     * Keeps the header shift to at most one time across messages.
     */
    private boolean headerShifted;

    public QuestListScreen()
    {
        this.primaryRows = new Vector(5);
        this.secondaryRows = new Vector();
    }
    //-------------------------------------------------------------------------

    protected final void onLoaded()
    {
        this.addFlags((byte)0x4);
        this.leftList = (ScrollList)super.findItem(6006);
        this.rightList = (ScrollList)super.findItem(6007);
        this.leftList.addFlag(8);
        this.rightList.addFlag(8);
        this.searchField = (InputField)super.findItem(6005);
        super.findItem(6008).addFlag(2);
        super.findItem(6009).addFlag(2);
        // These addToRow calls build the row in this order.
        super.addToRow(super.findItem(6008));
        super.addToRow(this.searchField);
        super.addToRow(this.leftList);
        super.addToRow(super.findItem(6009));
        super.addToRow(this.rightList);
    }
    //-------------------------------------------------------------------------

    public final void onEvent(NetMessage netmessage)
    {
        this.serverTargetId = netmessage.getNestedIntAt(0);

        //没有目标时，文字区左移到头像的位置
        if (this.serverTargetId == 0
                && this.headerShifted == false)
        {
            this.headerShifted = true;

            Widget button = super.findItem(6001);
            // Moves text area 6004 to the x of 6001 and widens it by the distance moved, so its
            // right edge stays put. E.g. x 40 against 4 gives x 4 and 36 more width.
            short v = button.x;
            Widget name = super.findItem(6004);
            int offset = name.x - v;
            name.x = v;
            name.width += offset;
        }

        byte len = netmessage.getByteAt(1);

        // Entry k starts at item 2 + 8k, with its type byte at offset 5, code at 4, name at 6 and
        // quality at 7. So entry 1 has its type at item 15 and its name at item 16.
        for (int k = 0; k < len; ++k)
        {
            switch (netmessage.getByteAt(2 + (k << 3) + 5))
            {
                case 1:
                    // Type 1 expands the text at offset 6 and appends it to the text area.
                    StringValue msg = (StringValue)netmessage.getItemAt(2 + (k << 3) + 6);
                    StringBuffer sb = GameUtils.expandPlaceholders(msg, null);
                    ((ScrollList)super.findItem(6004)).addLine(sb.toString());
                    break;
                case 2:
                    Value[] row = new Value[3];

                    row[0] = netmessage.getItemAt(2 + (k << 3) + 4);    //索引0-编号
                    row[1] = netmessage.getItemAt(2 + (k << 3) + 6);    //索引1-名称
                    row[2] = netmessage.getItemAt(2 + (k << 3) + 7);    //索引2-品质

                    this.primaryRows.addElement(row);
                    break;
                case 3: //加入搜索
                    this.searchField.setEnabled(true);
                    int len1;
                    // A positive short at offset 3 becomes the search field's settings[0]; zero or
                    // less keeps the previous value.
                    if ((len1 = netmessage.getShortAt(2 + (k << 3) + 3)) > 0)
                    {
                        this.searchField.settings[0] = len1;
                    }

                    Value[] row1 = new Value[3];
                    row1[0] = netmessage.getItemAt(2 + (k << 3) + 4); //编号
                    row1[1] = netmessage.getItemAt(2 + (k << 3) + 6); //名称
                    row1[2] = netmessage.getItemAt(2 + (k << 3) + 7); //品质

                    this.primaryRows.addElement(row1);
                    break;
                case 100:
                    // Type 100 takes the title and header sprite from the map object of the target
                    // id, when one is found, before rendering and layout.
                    if (this.serverTargetId != 0)
                    {
                        GameObject object = IsoMap.getInstance().getPropById(this.serverTargetId);

                        if (object != null)
                        {
                            super.setTitle(object.getLabel());
                            ((ButtonWidget)super.findItem(6001)).marker = (object.createSprite());
                        }
                    }

                    this.fillList(this.leftList, this.primaryRows, 10);

                    Widget name = super.findItem(6004);
                    ((ScrollList)name).refreshScroll();

                    // 6008 is placed two pixels below whichever of 6004 and 6001 ends lower.
                    int m = Math.max(name.getBottomEdge(), super.findItem(6001).getBottomEdge());

                    super.findItem(6008).y = (short)(m + 2);

                    super.layoutRow();
                    super.fitToBottom();
                    break;
            }
        }
    }
    //-------------------------------------------------------------------------

    private static int rowCodeAt(Vector rows, int index)
    {
        // Returns -1 for an index past the end, and the row's code otherwise.
        if (index >= rows.size())
        {
            return -1;
        }

        Value[] row = (Value[])rows.elementAt(index);

        return row[0].getValue(); //索引0-编号
    }
    //-------------------------------------------------------------------------

    protected final void onFocus(Widget button)
    {
        QuestListScreen sp = this;
        int index;

        switch (button.id)
        {
            case 6006:
                index = sp.leftList.getSelected();
                int a;
                // Only an existing row sends a request. The search text goes along only while the
                // field is enabled; otherwise an empty string is sent.
                if ((a = rowCodeAt(sp.primaryRows, index)) >= 0)
                {
                    String input = "";
                    if (sp.searchField.isEnabled())
                    {
                        input = sp.searchField.getBuffer().toString();
                    }
                    NetMessage.sendItems3(2032, new ByteValue((byte)a), new ByteValue((byte)101), new StringValue(input));
                    GameView.setBusy(true, false);
                }
                break;
            case 6007:
                index = sp.rightList.getSelected();
                NetMessage.sendByteTwoInts(1403, (byte)11, rowCodeAt(sp.secondaryRows, index), sp.serverTargetId);
                GameView.setBusy(true, false);
                break;
            default:
                // Other ids return without showing the message.
                return;
        }
        sp.showMessage();
    }
    //-------------------------------------------------------------------------

    public void fillList(ScrollList tc, Vector data, int offset)
    {
        int size = data.size();
        // An empty Vector disables the list instead of adding lines.
        if (size <= 0)
        {
            tc.setEnabled(false);
        }
        else
        {
            for (int k = 0; k < size; ++k)
            {
                Value[] row = (Value[])data.elementAt(k);
                StringBuffer sb = new StringBuffer();

                // Only rows whose position offset + k is at most 18 get a numbered tag and a child
                // binding. With offset 10, the first nine rows are numbered 1 to 9 and bound at 10
                // to 18.
                if (offset + k <= 18)
                {
                    sb.append(TextLayout.buildRefTag(5880912, offset + k - 10 + 1));
                    super.putChild(offset + k, tc);
                }

                // Every line then carries a quality tag built from item 2, followed by the name
                // from item 1.
                sb.append(TextLayout.buildRefTag(911613, row[2].getValue())); //添加品质icon
                sb.append(row[1].toString());
                tc.addLine(sb.toString());
            }
            tc.refreshScroll();
        }
    }
    //-------------------------------------------------------------------------

    protected final void relayout()
    {
        super.centerHorizontally();
    }
    //-------------------------------------------------------------------------

}
