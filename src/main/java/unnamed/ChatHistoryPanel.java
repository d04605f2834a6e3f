package unnamed;

import java.util.Vector;

/**
 * 调试日志窗口（216）。log 随时记录一行（网络线程也会调用），窗口打开时在列表中显示这些行。
 * Lines are kept while the window is closed, so opening it shows what was logged before.
 * ComponentFactory registers 216 under slot 23, so the window loads the settings layout (23) and
 * shows the lines in its list 23003.
 */
public final class ChatHistoryPanel extends WidgetContainer {
    /** The oldest line is dropped once this many are kept. */
    private static final int MAX_LINES = 50;
    private static Vector lines = new Vector();
    /** Set by log, cleared when the open window has redrawn its list. */
    private static boolean changed;

    private Selector logView;

    protected final void onLoaded() {
        this.logView = (Selector) findItem(23003);
        changed = true;
    }

    /**
     * Appends a debug line. SocketClient calls it from its own thread, so the list is only read
     * and written under its lock, and the window redraws in onBeforeShow.
     */
    public static void log(String text) {
        synchronized (lines) {
            lines.addElement(text);
            if (lines.size() > MAX_LINES) {
                lines.removeElementAt(0);
            }
            changed = true;
        }
    }

    protected final void onBeforeShow() {
        if (!changed) {
            return;
        }
        synchronized (lines) {
            changed = false;
            this.logView.clearItems();
            for (int i = 0; i < lines.size(); i++) {
                this.logView.appendLine((String) lines.elementAt(i));
            }
        }
        this.logView.updateLayout();
    }
}
