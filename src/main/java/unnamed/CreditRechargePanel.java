/*
 * Lists nine purchase amounts, each row paired with its cost, and sends a purchase request for the
 * chosen row. onLoaded lays out the widgets and fills the rows. Picking a row makes onDetach open
 * a one-entry menu, and acceptInput turns that answer into a request carrying the row's cost, then
 * waits for the server.
 */
package unnamed;

public final class CreditRechargePanel extends WidgetContainer {

    private Selector titleText;
    private Selector optionList;
    private Selector mainPanel;
    /**
     * Amounts shown per row. The cost column and the request both use amount / 30, which divides
     * evenly for every entry: 150 gives 5 and 15000 gives 500.
     */
    private int priceTable[] = {
        150, 300, 600, 900, 1500, 3000, 6000, 9000, 15000
    };

    protected final void onLoaded() {
        StringBuffer stringbuffer = new StringBuffer();
        findItem(333001).setEnabled(false);
        titleText = (Selector) findItem(333003);
        // The header takes the vertical position of the disabled 333001 item, so the text panel
        // below must grow by the header's height to fill the same space.
        titleText.posY = findItem(333001).posY;
        optionList = (Selector) findItem(333002);
        optionList.addFlags(2);
        mainPanel = (Selector) findItem(333004);
        mainPanel.addFlags(0x80002);
        // Placed one unit below the list's bottom edge so the two never overlap.
        mainPanel.posY = (short) (optionList.getBottomEdge() + 1);
        mainPanel.setHeight(mainPanel.height + titleText.height);
        mainPanel.initTimers(2000);
        mainPanel.addTextSplit("*31个91豆*9价值*31元_*9选择你想购买的数额，点击“*3购买*9”进入子界面，若*391豆*9充足则可直接购买，若不足可在子界面*3充值91豆*9。");
        titleText.appendLine("*9购买数额");
        stringbuffer.append("*9");
        stringbuffer.append("价格");
        titleText.setLastItemText(stringbuffer.toString());
        // The buffer is reused for every cell, so it is emptied after each text is taken;
        // otherwise each row would carry the previous cell's text.
        stringbuffer.setLength(0);
        for (int i = 0; i < priceTable.length; i++) {
            stringbuffer.append("*3");
            stringbuffer.append(priceTable[i]);
            stringbuffer.append("*0");
            stringbuffer.append("仙晶");
            optionList.appendLine(stringbuffer.toString());
            stringbuffer.setLength(0);
            stringbuffer.append("*3");
            stringbuffer.append(priceTable[i] / 30);
            stringbuffer.append("*0");
            stringbuffer.append("个91豆");
            optionList.setLastItemText(stringbuffer.toString());
            stringbuffer.setLength(0);
        }

        setTitle("充值购买仙晶");
        setFocusById(333002);
    }

    protected final void onDetach(Widget widget) {
        Widget widget1;
        switch ((widget1 = widget).ownerId) {
            case 333002:
                // Selections past the last price row open no menu.
                if (optionList.getSelected() < priceTable.length) {
                    ComponentFactory.getInstance().showMessage(new String[]{
                        "购买"
                    }, this);
                }
                break;
        }
    }

    public final boolean acceptInput(String s) {
        int i;
        // The menu answer is ignored unless the selection still indexes a price row; any answer
        // other than the buy label is accepted without sending anything.
        if ((i = optionList.getSelected()) >= priceTable.length) {
            return true;
        }
        if (s.equals("购买")) {
            int j = priceTable[i];
            PacketList.sendItems6(1520, new ByteValue((byte) 1), new IntValue(0), new ByteValue((byte) 0), new StringValue(""), new StringValue(""), new IntValue(j / 30));
            MainCanvas.startConnectWait(true, false);
        }
        return true;
    }
}
