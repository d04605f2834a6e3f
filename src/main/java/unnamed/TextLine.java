package unnamed;

// single line of text with color and computed width
final class TextLine {
    String text;
    int color = GameConfig.palette[0];
    int textWidth;
    /**
     * The width is measured once here, so later changes to text leave it stale.
     */
    public TextLine(String str) {
        text = str;
        textWidth = Config.smallFont.stringWidth(this.text);
    }
}
