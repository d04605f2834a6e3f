/*
 * Lets the user pick an emoticon from a grid and adds a tag built from the chosen cell to a chat
 * text editor. ChatPage assigns textField before the user picks. Choosing a cell appends the tag
 * unless the combined length would pass 80, then the panel closes either way. paint draws an
 * alternating two-frame sprite centred on every cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatInputPage extends WidgetContainer {
    private TileGrid inputField;

    /**
     * Set by ChatPage when this panel opens; onDetach writes into whatever editor it holds.
     */
    TextEditor textField;

    private Sprite cursor = new Sprite(3971616, 0);

    @Override // unnamed.ContainerPanel
    protected final void onLoaded() {
        this.inputField = (TileGrid) findItem(308001);
        addFlag((byte) 8);
        setFocusById(308001);
    }

    @Override // unnamed.IInputPanel, unnamed.Widget
    protected final void onDetach(Widget arg) {
        switch (arg.ownerId) {
            case 308001:
                ChatInputPage page = this;
                StringBuffer buffer = new StringBuffer(page.textField.getBuffer().toString());
                // The limit counts the existing text plus the new tag; if the total would exceed
                // 80, the text is left as it was and a warning is shown.
                if (buffer.length() + TextFormat.buildIndexTag(page.inputField.cursor()).length() > 80) {
                    page.textField.setText(buffer.toString());
                    ComponentFactory.getInstance().showChat("输入的文字的长度超出限制了。");
                    page.notifyClosed();
                    return;
                }
                buffer.append(TextFormat.buildIndexTag(page.inputField.cursor()));
                page.textField.setText(buffer.toString());
                page.notifyClosed();
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics g, int inputElement, int y) {
        super.paint(g, inputElement, y);
        int len = this.inputField.itemCount();
        // frame switches between 0 and 1 every 300 ms. Cell i uses sprite frames 2i and 2i+1, so
        // cell 3 alternates between frames 6 and 7.
        int frame = (int) ((System.currentTimeMillis() / 300) % 2);
        for (int i = 0; i < len; i++) {
            int x = this.inputField.cellX(i, true);
            int y2 = this.inputField.cellY(i, true);
            // Half the sprite size is subtracted so the sprite is centred on the cell point.
            int w = this.cursor.getWidth() >> 1;
            int h = this.cursor.getHeight() >> 1;
            this.cursor.paintFrame(g, x - w, y2 - h, (i << 1) + frame, 0);
        }
    }
}
