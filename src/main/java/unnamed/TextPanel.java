/*
 * Pop-up text panel with a title view and a body view. setMessage and setTextLines disable the
 * title and place the body 28 pixels below the panel's top. After setMessage, a pointer move
 * closes the panel, and selecting a body item with positive flags sends those flags in request
 * 1086.
 */
package unnamed;

public final class TextPanel extends WidgetContainer {

    public Selector titleView;
    public Selector bodyView;
    private boolean dirty;

    protected final void onLoaded() {
        this.bodyView = (Selector) findItem(9003);
        this.titleView = (Selector) findItem(9002);
        // Both views get the panel width minus the body's left offset inside the panel and minus
        // the scroll bar width.
        this.titleView.width = (this.width - (this.bodyView.posX - this.posX) - ScrollBar.barWidth);
        this.bodyView.width = (this.width - (this.bodyView.posX - this.posX) - ScrollBar.barWidth);
        setLeftLabel("");
        setTextLines(new String[]{""});
    }

    public void center() {
        if (this.titleView.isEnabled()) {
            // The body is moved 5 pixels below the title only while the title is enabled; the body
            // height is then set to its content height plus 5.
            this.bodyView.setPosition(this.bodyView.posX, this.titleView.posY + this.titleView.height + 5);
        }
        this.bodyView.setHeight(this.bodyView.getTotalHeight() + 5);
    }

    public final void setMessage(String text, boolean leftAlign) {
        if (text == null || text.length() <= 0) {
            return;
        }
        if (leftAlign) {
            addFlag((byte) 8);
            this.bodyView.addFlags(256);
        }
        this.titleView.setEnabled(false);
        this.bodyView.posY = (short) (this.posY + 28);
        this.bodyView.addTextSplit(text);
        this.bodyView.updateLayout();
        // Only setMessage sets dirty, so only message panels close on the next pointer move.
        this.dirty = true;
    }

    public final void onPointerMove(int i, int j) {
        if (this.dirty) {
            notifyClosed();
        }
        super.onPointerMove(i, j);
    }

    public final void setTextLines(String[] lines) {
        this.titleView.setEnabled(false);
        this.bodyView.addFlags(262668);
        this.bodyView.posY = (short) (this.posY + 28);
        this.bodyView.reset();
        StringBuffer buffer = new StringBuffer();
        // Null entries are skipped and the lines are joined with no separator before the text is
        // split.
        for (int i = 0; i < lines.length; i++) {
            if (null != lines[i]) {
                buffer.append(lines[i]);
            }
        }
        this.bodyView.addTextSplit(buffer.toString());
        this.bodyView.updateLayout();
    }

    protected final void onItemSelect(Widget widget) {
        int type;
        if (this.bodyView == widget && (type = this.bodyView.getSelectedFlags()) > 0) {
            PacketList.sendInt(1086, type);
        }
    }
}
