/*
 * A picker panel that shows a TileGrid whose cell names and icons come from the public arrays
 * itemNames and itemIcons. Tapping a cell offers the name under the cursor to the parent's
 * acceptInput, and the panel closes when the parent accepts it. Tapping the title label closes
 * windows 380, 381 and 382. paint draws a frame around the icon label and grid, then the badge,
 * the selected entry's icon over a default backdrop, and the overlay sprite frame that matches the
 * cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipPanel extends WidgetContainer {
    public TileGrid itemList;
    private ListItem titleLabel;
    private ListItem iconLabel;
    public String[] itemNames;
    public Sprite[] itemIcons;
    public Sprite badgeIcon;
    private Sprite defaultIcon = new Sprite(5600001);
    private Sprite overlayIcon = new Sprite(6200608, 0);

    /**
     * Registers one overlay per grid cell with index i+7. It then right-aligns the title label to
     * the grid's right edge, on the same row as the icon label.
     */
    protected final void onLoaded() {
        addFlag((byte) 8);
        this.iconLabel = (ListItem) findItem(380003);
        this.iconLabel.setIcon(new Sprite(5590004), (byte) 0);
        this.titleLabel = (ListItem) findItem(380002);
        this.titleLabel.centerIcon = new Sprite(6230000);
        this.itemList = (TileGrid) findItem(380001);
        this.itemList.addFlags(1056);
        for (int i = 0; i < this.itemList.itemCount(); i++) {
            addOverlay(i + 7, this.itemList);
        }
        this.titleLabel.posX = (short) (this.itemList.getRightEdge() - this.titleLabel.width);
        this.titleLabel.posY = this.iconLabel.posY;
        this.itemList.setFocusFrame(new AnimatedSprite(181011));
    }

    @Override
    public final void onResize() {
        setEnabled(true);
    }

    /**
     * Asks the parent to resize before closing.
     */
    public final void onBack() {
        if (super.parent != null) {
            super.parent.onResize();
        }
        notifyClosed();
    }

    @Override
    public final boolean acceptInput(String str) {
        boolean z = false;
        if (super.parent != null && (z = super.parent.acceptInput(str))) {
            notifyClosed();
        }
        return z;
    }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 380001:
                // itemNames is indexed by the grid cursor, so it must have an entry for every
                // cell.
                if (super.parent != null && super.parent.acceptInput(this.itemNames[this.itemList.cursor()])) {
                    notifyClosed();
                    return;
                }
                return;
            case 380002:
                ComponentFactory.getInstance().closeWindow(380);
                ComponentFactory.getInstance().closeWindow(381);
                ComponentFactory.getInstance().closeWindow(382);
                return;
            default:
                return;
        }
    }

    @Override
    public final void paint(Graphics graphics, int i, int i2) {
        GameUi.getInstance();
        // The frame starts 4 px left of and above the icon label, and its width mirrors the gap
        // between the label and the grid on both sides. For example, a label at x 10 and a grid at
        // x 30 with width 100 give width 100+40+8 = 148.
        GameUi.drawFrame(graphics, this.iconLabel.posX - 4, this.iconLabel.posY - 4, (this.itemList.width + (2 * (this.itemList.posX - this.iconLabel.posX))) + 8, (this.itemList.getBottomEdge() - this.iconLabel.posY) + (this.iconLabel.height / 2));
        super.paint(graphics, i, i2);
        if (this.badgeIcon != null) {
            this.badgeIcon.paint(graphics, (this.iconLabel.posX + 24) - 4, this.iconLabel.posY + ((this.iconLabel.height - this.badgeIcon.getHeight()) / 2));
        }
        // Drawn only when the cursor cell has an icon. The backdrop comes first, then the icon,
        // and both are centred in the first column and first row whatever the cursor position.
        if (this.defaultIcon != null && null != this.itemIcons[this.itemList.cursor()]) {
            this.defaultIcon.paint(graphics, this.itemList.getX() + ((this.itemList.columnWidth(0) - this.defaultIcon.getWidth()) / 2), this.itemList.getY() + ((this.itemList.rowHeight(0) - this.defaultIcon.getHeight()) / 2));
            this.itemIcons[this.itemList.cursor()].paint(graphics, this.itemList.getX() + ((this.itemList.columnWidth(0) - this.itemIcons[this.itemList.cursor()].getWidth()) / 2), this.itemList.getY() + ((this.itemList.rowHeight(0) - this.itemIcons[this.itemList.cursor()].getHeight()) / 2));
        }
        if (this.overlayIcon != null) {
            // The overlay frame index equals the cursor, and the sprite is centred vertically on
            // the cursor cell's y.
            this.overlayIcon.paintFrame(graphics, this.itemList.getX() + this.overlayIcon.getWidth(), this.itemList.cellY(this.itemList.cursor(), true) - (this.overlayIcon.getHeight() >> 1), this.itemList.cursor(), 0);
        }
    }
}
