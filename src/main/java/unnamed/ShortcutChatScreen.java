/*
 * Edits a list of quick chat phrases held in the chat manager's vector, so every change goes
 * straight into that shared list. Picking a phrase opens an edit box when it is blank and an
 * action menu otherwise; the menu can insert it into the open chat page, edit it or clear it. A
 * timer restarted after each refresh or blur later shows the full text of a long phrase. Going
 * back joins the phrases with "|" and stores them.
 */
package unnamed;

import java.util.Vector;

public final class ShortcutChatScreen extends WidgetContainer {

    private Selector phraseList;
    private Timeout ticker;
    private int repeatDelay;
    private Vector phrases;

    public ShortcutChatScreen() {
        ticker = new Timeout();
        repeatDelay = 100;
        // The same vector the chat manager holds, not a copy, so setPhrase edits it in place.
        phrases = ChatManager.getInstance().chatChannels;
    }

    protected final void onLoaded() {
        phraseList = ((Selector) findItem(301002));
        phraseList.setSize(MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 120 - 30);
        phraseList.posX = 5;
        phraseList.posY = 120;
        phraseList.addFlags(2);
        addFlag((byte) 8);
        refreshList();
        ticker.restart(repeatDelay);
    }

    private void refreshList() {
        phraseList.clearItems();
        StringBuffer sb = new StringBuffer();
        byte count = (byte) phrases.size();
        // Each row is numbered from 1, and phrases over 10 characters are cut to 10 with "..".
        for (byte i = 0; i < count; i++) {
            sb.setLength(0);
            String phrase = (String) phrases.elementAt(i);
            sb.append(i + 1);
            sb.append(".");
            sb.append(' ');
            if (phrase.length() > 10) {
                sb.append(phrase.substring(0, 10));
                sb.append("..");
            } else
                sb.append(phrase);
            phraseList.addText(sb.toString());
        }
        phraseList.validateSelection();
        ticker.restart(repeatDelay);
    }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 301002:
                int selected = phraseList.getSelected();
                if (selected < phrases.size()) {
                    String phrase = (String) phrases.elementAt(selected);
                    // A blank or whitespace-only phrase skips the menu and goes straight to
                    // editing.
                    if (phrase.trim().length() <= 0) {
                        ComponentFactory.getInstance().createNodeWithText("请编辑您的快捷内容：", 0, this, 20, "快捷输入", 0, "");
                    } else
                        ComponentFactory.getInstance().showMessage(new String[] { "选取", "编辑", "清空" }, this);
                }
        }
    }

    public final boolean acceptInput(String s) {
        int selected = phraseList.getSelected();
        if (selected >= phrases.size())
            return true;

        if (s.equals("选取")) {
            ChatPage chatPopup = (ChatPage) ComponentFactory.getInstance().getExisting(21);
            if (chatPopup != null) {
                // Nothing is inserted when the chat page is not open, but the screen closes in
                // either case.
                chatPopup.getInputField().appendText((String) phrases.elementAt(selected));
            }
            notifyClosed();
        } else if (s.equals("编辑")) {
            ComponentFactory.getInstance().createNodeWithText("请编辑您的快捷内容：", 0, this, 20, "快捷输入", 0, (String) phrases.elementAt(selected));
        } else if (s.equals("清空")) {
            // Clearing stores an empty string, so the slot and the numbering stay in place.
            setPhrase("", selected);
            refreshList();
        }
        return true;
    }

    public final boolean validateText(int i, String s) {
        if (i == 0) {
            // "|" is refused because onBack uses it to separate phrases when saving.
            boolean hasError = s.indexOf("|") != -1;
            if (hasError) {
                ComponentFactory.getInstance().createTextField("| 非法字符,请重新输入");
                return true;
            }
            setPhrase(s, phraseList.getSelected());
        }
        refreshList();
        return true;
    }

    protected final void onBlur(Widget w) {
        if (w.ownerId == 301002) ticker.restart(repeatDelay);
    }

    public final void onBeforeShow() {
        // Runs once the delay after the last refresh or blur has passed; resetting the start time
        // makes it fire once, and only phrases longer than 10 trimmed characters get their full
        // text shown.
        if (ticker.isExpired()) {
            ticker.startTime = 0L;
            int selected = phraseList.getSelected();
            if (selected < phrases.size()) {
                String phrase = (String) phrases.elementAt(selected);
                if (phrase.trim().length() > 10) {
                    String[] items = new String[1];
                    items[0] = phrase;
                    showMenuAt(items, MainCanvas.screenWidth - 10);
                } else
                    showMenu(null);
            }
        }
    }

    public final void onBack() {
        StringBuffer sb = new StringBuffer();
        try {
            byte count = (byte) phrases.size();
            for (byte j = 0; j < count; j++) {
                String phrase = (String) phrases.elementAt(j);
                sb.append(phrase);
                sb.append("|");
            }
            // The trailing "|" is cut off before writing; with no phrases the cut throws, and the
            // catch skips saving.
            PersistentCache.writeString("KEY_LOADCHAT", sb.deleteCharAt(sb.length() - 1).toString());
        } catch (Exception e) {
        }
        super.onBack();
    }

    private void setPhrase(String phrase, int index) {
        // Indexes past the list are ignored.
        if (index >= phrases.size())
            return;
        phrases.setElementAt(phrase, index);
    }
}
