/*
 * Builds a selectable list from a server message and sends the chosen entry's id back. onLoaded
 * finds the template, header and footer widgets and sends sub-code 0 on 1059. handleEvent, on a
 * message whose first byte is 0, splits the values into equal rows and adds one button per row,
 * stacked under the template. Picking a row sends sub-code 1 with that row's first value and
 * starts a connect wait, while the footer closes the form. paintItems draws a frame sized from the
 * header down to the last row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListForm extends WidgetContainer {
    /**
     * Passed with cellBorderColor to setCaps on every row button.
     */
    private Sprite cellFillColor;
    private Sprite cellBorderColor;
    /**
     * Null until the first non-empty list arrives, which paintItems checks for; index i matches
     * element i of itemEntries.
     */
    private ListItem[] itemButtons;
    /**
     * Disabled layout template: rows copy its width, height and x, and stack down from its y.
     */
    private ListItem templateButton;
    private ListItem headerLabel;
    private ListItem footerLabel;
    /**
     * Each element is a Value[] row: value 0 is sent back on selection, value 1 is the row label.
     */
    private Vector itemEntries;
    private Sprite titleStyle;

    public ItemListForm() {
        cellFillColor = new Sprite(6220624, 0);
        cellBorderColor = new Sprite(6220524, 0);
        itemEntries = new Vector();
        titleStyle = new Sprite(6214812, 11);
    }

    protected final void onLoaded() {
        addFlag((byte) 8);
        templateButton = (ListItem) findItem(385002);
        templateButton.setEnabled(false);
        headerLabel = (ListItem) findItem(385010);
        headerLabel.setIcon(new Sprite(5590004), (byte) 0);
        footerLabel = (ListItem) findItem(385011);
        footerLabel.centerIcon = new Sprite(6230000);
        PacketList.sendByte(1059, (byte) 0);
    }

    public final void onBack() {
        if (super.parent != null) {
            super.parent.setEnabled(true);
        }
        super.onBack();
    }

    protected final void onDetach(Widget m) {
        Widget m2 = m;
        // The footer widget closes the form instead of selecting an entry.
        if (m.ownerId == 385011) {
            onBack();
            return;
        }

        for (int i = 0; i < itemButtons.length; i++) {
            Widget m3 = m;
            // The size check stops the lookup when no rows are held.
            if (m.ownerId == itemButtons[i].ownerId && itemEntries.size() > 0) {
                int itemId = ((Value[]) itemEntries.elementAt(i))[0].getValue();
                PacketList.sendByteInt(1059, (byte) 1, itemId);
                MainCanvas.startConnectWait(true, false);
                break;
            }
        }
    }

    public final void handleEvent(PacketList j) {
        switch (j.getByteAt(0)) {
            case 0: {
                byte itemCount = j.getByteAt(1);
                if (itemCount > 0) {
                    // Values 0 and 1 are the sub-code and count, so the rest is split evenly: with
                    // 8 values and 3 items, each row gets 2 values, starting at 2, 4 and 6.
                    int entrySize = (j.items.size() - 2) / itemCount;
                    byte b = 0;
                    itemButtons = new ListItem[itemCount];
                    // Old rows are dropped so entry indexes restart at 0 and line up with the new
                    // buttons.
                    itemEntries.removeAllElements();
                    for (; b < itemCount; b++) {
                        Value[] row = GameUtils.sliceValues(entrySize, 2 + b * entrySize, j);
                        itemEntries.addElement(row);
                        itemButtons[b] = new ListItem(row[1].toString(),
                                templateButton.width, templateButton.height);
                        itemButtons[b].color = GameConfig.colorWhite;
                        itemButtons[b].ownerId = 385003 + b;
                        itemButtons[b].addFlags(262144);
                        itemButtons[b].posX = templateButton.posX;
                        // Rows stack by full template height: template y 40 and height 20 put row
                        // 2 at y 80.
                        itemButtons[b].posY = (short) (templateButton.posY + b * templateButton.height);
                        itemButtons[b].setCaps(cellFillColor, cellBorderColor);
                        addOverlay(b + 10, itemButtons[b]);
                        addItem(itemButtons[b]);
                        itemButtons[b].setCaps(cellFillColor, cellBorderColor);
                    }
                    if (null != itemButtons[0]) {
                        setFocusById(itemButtons[0].ownerId);
                    }
                }
                break;
            }
        }
    }

    public final void paintItems(Graphics g, int n, int n2) {
        int n3;
        if (itemButtons == null) {
            // Frame height runs from the header's top to the last row's bottom, plus 5 and half a
            // row as margin.
            n3 = templateButton.getBottomEdge() - headerLabel.posY + 5 + templateButton.height / 2;
        } else {
            n3 = itemButtons[itemButtons.length - 1].getBottomEdge() - headerLabel.posY + 5 + templateButton.height / 2;
        }
        GameUi.getInstance();
        GameUi.drawFrame(g, headerLabel.posX - 5, headerLabel.posY - 5,
                templateButton.width + (templateButton.posX - headerLabel.posX << 1) + 10, n3);
        super.paintItems(g, n, n2);
        if (titleStyle != null) {
            // Centres the title sprite in a 40-pixel span that starts 24 pixels right of the
            // header.
            titleStyle.paint(g, headerLabel.posX + 24 + (40 - titleStyle.getWidth()) / 2,
                    headerLabel.posY + (headerLabel.height - titleStyle.getHeight()) / 2 - 1);
        }
    }
}
