/*
 * Text panel with two Info widgets looked up by id. setLines joins a string array into titleLabel.
 * setText2 instead places the given text at openLink's position and marks the box dirty, so every
 * later drag calls showMessage. When titleLabel gains focus, its selected value is sent with
 * message 1086 if that value is positive.
 */
package unnamed;

public final class TextBox extends BaseForm {
    public Info openLink;
    public Info titleLabel;
    /**
     * Set only by setText2 and never cleared here.
     */
    private boolean dirty;

    protected final void onLoaded() {
        this.titleLabel = (Info) this.findItem(9003);
        this.openLink = (Info) this.findItem(9002);
        this.setLeftLabel("");
        String[] lines = new String[1];
        final int arrayIndex = 0;
        String value = "";
        lines[arrayIndex] = value;
        this.setLines(lines);
    }

    public final void setText2(final String url) {
        if (url != null && url.length() > 0) {
            this.addFlags((byte)8);
            this.openLink.setEnabled(false);
            this.titleLabel.y = this.openLink.y;
            this.titleLabel.addFlag(256);
            this.titleLabel.addTextSplit(url);
            this.titleLabel.refreshScroll();
            this.dirty = true;
        }
    }

    protected final void onPointerDrag(final int n, final int n2) {
        if (this.dirty) {
            this.showMessage();
        }
        super.onPointerDrag(n, n2);
    }

    public final void setLines(final String[] array) {
        this.openLink.setEnabled(false);
        // Resets the label to y 30 before refilling it, so each call replaces the previous text
        // rather than adding to it.
        this.titleLabel.addFlag(262660);
        this.titleLabel.y = 30;
        this.titleLabel.reset();
        final StringBuffer sb = new StringBuffer();
        // Null entries are skipped, and the strings are joined with no separator.
        for (int i = 0; i < array.length; ++i) {
            if (null != array[i]) {
                sb.append(array[i]);
            }
        }
        this.titleLabel.addTextSplit(sb.toString());
        this.titleLabel.refreshScroll();
    }

    protected final void onFocus(final Widget widget) {
        if (this.titleLabel == widget) {
            final int selectedValue;
            if ((selectedValue = this.titleLabel.getSelectedValue()) > 0) {
                NetMessage.sendInt(1086, selectedValue);
            }
        }
    }
}
