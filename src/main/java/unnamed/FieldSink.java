/*
 * Shows a form with one text field over the main canvas and passes the entered text to a
 * DataHandler. showInput adds a colon to the title, builds a length message for the field label
 * and switches the display to a new form. OK hands the text to the handler; OK and Back both
 * return to the main canvas. The static instance points at the open form from construction until
 * it closes, and confirm lets other code trigger OK.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import work.main.MyMidlet;

public final class FieldSink extends Form implements CommandListener {

    private Command okCommand;
    private Command backCommand;
    private TextField field;
    private DataHandler handler;
    private int maxLength;
    public static FieldSink instance = null;

    private FieldSink(final String title, final String hint, final String content, final int maxSize, final int maxLength, final DataHandler handler) {
        super(title);
        this.maxLength = maxLength;
        this.handler = handler;
        // Command types 4 and 2 are the MIDP OK and BACK types, both at priority 0.
        this.okCommand = new Command("\u786e\u5b9a", 4, 0);
        this.backCommand = new Command("\u8fd4\u56de", 2, 0);
        // The fourth TextField argument is its input-constraints value, so maxLength sets the
        // constraints and is later passed unchanged to the handler.
        this.field = new TextField(hint, content, maxSize, maxLength);
        this.append(this.field);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        FieldSink.instance = this;
    }

    public static void showInput(final String title, final int maxSize, final int maxLength, final String hint, final DataHandler handler) {
        MainCanvas.resetDragState();
        final StringBuffer tip = new StringBuffer("\u4e0d\u80fd\u8d85\u8fc7");
        tip.append(maxSize);
        tip.append("\u4e2a\u5b57\u7b26");
        final StringBuffer fullTitle = new StringBuffer(title);
        fullTitle.append(':');
        // The caller's hint becomes the field's initial text, and the built length message becomes
        // the field label.
        MyMidlet.showScreen(new FieldSink(fullTitle.toString(), tip.toString(), hint, maxSize, maxLength, handler));
    }

    public final void commandAction(final Command c, final Displayable d) {
        // Commands other than OK and Back leave the form open.
        boolean close = false;
        if (this.okCommand == c) {
            this.handler.onEntry(this.field.getString(), this.maxLength);
            close = true;
        } else if (this.backCommand == c) {
            close = true;
        }
        if (close) {
            MyMidlet.showScreen(MainCanvas.getInstance());
            // The instance is cleared only after the display is back on the canvas, so it stays
            // set while the handler runs.
            FieldSink.instance = null;
        }
    }

    public final void confirm(final boolean b) {
        // The boolean is ignored; this acts exactly like pressing OK, so the handler runs and the
        // form closes.
        this.commandAction(this.okCommand, MainCanvas.getInstance());
    }
}
