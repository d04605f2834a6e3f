/*
 * Runs the main chat screen: channel switching, message history, sending, inserting item and pet
 * links, and actions on a chosen message. Shared state lives in the ChatManager singleton: the
 * current chatMode, whisper and friend targets, recent names and history. switchChannel stores the
 * mode, sets the title and menu labels, and calls updateButtons, which shows or hides the
 * target-name field and resizes the input to match. Choices from the menus this page opens come
 * back through acceptInput, which decides their meaning from which widget has focus.
 */
package unnamed;

import java.util.Vector;

public final class ChatPage extends WidgetContainer {
    private LinkedPicker menuBar;
    /**
     * Despite its name, this editor holds the target name in private and friend modes;
     * getTargetName reads it and acceptInput writes a picked name into it.
     */
    private TextEditor chatLog;
    private TextEditor inputField;
    private ListItem tabList;
    public Selector messageList;
    private ChatManager chatState = ChatManager.getInstance();

    @Override // unnamed.ContainerPanel
    protected final void onLoaded() {
        this.chatLog = (TextEditor) findItem(21001);
        this.inputField = (TextEditor) findItem(21010);
        this.tabList = (ListItem) findItem(21008);
        this.messageList = (Selector) findItem(21003);
        this.messageList.addFlags(5);
        this.menuBar = (LinkedPicker) findItem(21015);
        // One widget is attached per menu label, with ids starting at 10.
        this.menuBar.addFlags(8388640);
        int labelCount = this.menuBar.getItemCount();
        for (int i = 0; i < labelCount; i++) {
            attachWidget(i + 10, 21015);
        }
        this.menuBar.fillMarkers();
        ListItem rightBtn = (ListItem) findItem(21002);
        addOverlay(8, rightBtn);
        Sprite arrow = new Sprite(5880912, 12);
        ListItem win = rightBtn;
        rightBtn.trailingIcon = arrow;
        // A pending whisper forces private mode; onBack clears the flag, so later openings use the
        // stored chatMode.
        if (this.chatState.whispered) {
            switchChannel((byte) 1);
        } else {
            switchChannel(this.chatState.chatMode);
        }
        // The stored history is replayed into the message list each time the page loads.
        int chatCount = this.chatState.getHistoryCount();
        for (int i2 = 0; i2 < chatCount; i2++) {
            StringBuffer line = this.chatState.getHistoryBuffer(i2);
            this.messageList.appendLine(line.toString());
        }
        this.messageList.updateLayout();
    }

    @Override // unnamed.IInputPanel, unnamed.Widget
    protected final void onDetach(Widget arg) {
        switch (arg.ownerId) {
            case 21002:
                StringBuffer content = this.inputField.getBuffer();
                // An empty input opens panel 404 instead of sending. The input is cleared only
                // when sendChat reports success, so a failed send keeps the text.
                if (content.length() == 0) {
                    ComponentFactory.getInstance().getOrCreate(404);
                    return;
                } else if (this.chatState.sendChat(getTargetName(), content)) {
                    this.inputField.setText("");
                    return;
                } else {
                    return;
                }
            case 21003:
                // A toggled selection opens the context menu. Otherwise the row's attribute
                // chooses between Point.sendCommand (attribute 0) and a skill request.
                if (this.messageList.isSelectedToggle()) {
                    String name = this.chatState.getHistoryName(this.messageList.getSelected());
                    // System messages get no menu.
                    if ("SYSTEM".equals(name)) {
                        return;
                    }
                    Vector options = new Vector();
                    options.addElement("复制");
                    // The selected row's flags are compared with the player's id; the player's own
                    // messages only offer copy.
                    if (this.messageList.getSelectedFlags() != GameState.player.getId()) {
                        options.addElement("私聊");
                        options.addElement("查看");
                        if (!GameState.hasSummon(this.messageList.getSelectedFlags())) {
                            options.addElement("加友");
                        }
                        // If the name is already in GameState's chat list, the menu offers "去黑";
                        // otherwise it offers "拉黑".
                        if (GameState.containsChat(name)) {
                            options.addElement("去黑");
                        } else {
                            options.addElement("拉黑");
                        }
                    }
                    ComponentFactory.getInstance().showMessageList(options, this);
                    return;
                }
                int skillM = this.messageList.getSelectedAttr();
                if (skillM == 0) {
                    Point.sendCommand(this.messageList.getSelectedFlags());
                    return;
                } else {
                    PacketDispatcher.sendSkillRequest((short) this.messageList.getSelectedFlags(), skillM);
                    return;
                }
            case 21008:
                ChatPage chatPage = this;
                Vector tempGroups = null;
                // Friend mode lists names from summonList entries whose third value is 1;
                // inserting at the front reverses their order. Private mode uses the recent names,
                // and other modes show nothing.
                if (5 == chatPage.chatState.chatMode) {
                    tempGroups = new Vector();
                    int len = GameState.summonList.size();
                    for (int i = 0; i < len; i++) {
                        Value[] attrs = (Value[]) GameState.summonList.elementAt(i);
                        if (((ByteValue) attrs[2]).value == 1) {
                            tempGroups.insertElementAt(attrs[1].toString(), 0);
                        }
                    }
                } else if (1 == chatPage.chatState.chatMode) {
                    tempGroups = chatPage.chatState.recentChats;
                }
                if (tempGroups != null && tempGroups.size() > 0) {
                    ComponentFactory.getInstance().showMessageList(tempGroups, chatPage);
                    return;
                }
                return;
            case 21015:
                // The first menu label is the current channel name set by switchChannel, so it
                // reaches the final branch, which opens the channel picker.
                String arg2 = this.menuBar.getSelectedItem();
                if (arg2.equals("设置")) {
                    ComponentFactory.getInstance().getOrCreate(307);
                    return;
                }
                if (arg2.equals("表情")) {
                    ChatInputPage panel = (ChatInputPage) ComponentFactory.getInstance().getOrCreate(308);
                    ChatInputPage expressionPages = panel;
                    TextEditor field = this.inputField;
                    ChatInputPage page = panel;
                    // The emoticon panel gets this input field so its tag is appended here.
                    panel.textField = field;
                    return;
                } else if (arg2.equals("宠物")) {
                    ComponentFactory.getInstance().createSelectMenu(GameState.petList, (String[]) null, (WidgetContainer) this);
                    return;
                } else if (arg2.equals("物品")) {
                    ComponentFactory.getInstance().createListViewFull(this, UnitRegistry.getInventory(), UnitRegistry.initialStage, null, 0, null, 0, false);
                    return;
                } else {
                    ComponentFactory.getInstance().showMessage(new String[]{"世界", "私聊", "公聊", "帮派", "队伍", "好友", "交易", "喇叭"}, this);
                    return;
                }
            default:
                return;
        }
    }

    @Override // unnamed.IInputPanel
    public final void onBack() {
        ChatManager.getInstance().whispered = false;
        notifyClosed();
    }

    public final boolean acceptInput(String arg) {
        // Focus decides what the choice means: a name picked from the tab list, a channel from the
        // menu bar, or otherwise an action on the selected message.
        if (this.tabList.isFocused()) {
            this.chatLog.setText(arg);
        } else if (this.menuBar.isFocused()) {
            if (arg.equals("世界")) {
                switchChannel((byte) 0);
            } else if (arg.equals("私聊")) {
                switchChannel((byte) 1);
            } else if (arg.equals("公聊")) {
                switchChannel((byte) 2);
            } else if (arg.equals("帮派")) {
                switchChannel((byte) 3);
            } else if (arg.equals("队伍")) {
                switchChannel((byte) 4);
            } else if (arg.equals("好友")) {
                switchChannel((byte) 5);
            } else if (arg.equals("交易")) {
                switchChannel((byte) 6);
            } else if (arg.equals("喇叭")) {
                switchChannel((byte) 7);
            }
        } else if (arg.equals("复制")) {
            // Copy replaces the current input with the selected message's text.
            String message = this.chatState.getHistoryText(this.messageList.getSelected());
            this.inputField.setText(message);
        } else if (arg.equals("私聊")) {
            openWith((byte) 1, this.chatState.getHistoryName(this.messageList.getSelected()));
        } else {
            String name = this.chatState.getHistoryName(this.messageList.getSelected());
            // The remaining message actions, such as view, add friend and block, go to
            // ChatManager.handleContextAction with the sender's name.
            ChatManager.handleContextAction(name, arg);
        }
        return true;
    }

    public final void openWith(byte channel, String name) {
        // Always switches to private mode; setInputText then switches again, focuses the input and
        // puts the name in the target field.
        switchChannel((byte) 1);
        setInputText(name);
    }

    @Override // unnamed.ContainerPanel
    public final boolean acceptSelection(GameObject arg) {
        StringBuffer text = new StringBuffer();
        // A pet link is written as "{P" + id + "}", for example "{P42}"; when appendText reports
        // false a length warning is shown.
        text.append("{P");
        text.append(arg.getId());
        text.append('}');
        if (!this.inputField.appendText(text.toString())) {
            ComponentFactory.getInstance().showChat("输入的文字的长度超出限制了。");
        }
        return true;
    }

    private void switchChannel(byte channel) {
        String[] labels = {"世界", "设置", "表情", "宠物", "物品"};
        // The typed text is read before the switch and written back in most modes.
        String oldText = this.inputField.getBuffer().toString();
        switch (channel) {
            case 0:
                this.inputField.setText(oldText);
                // chatMode must be stored before updateButtons, which reads it to decide the
                // layout.
                this.chatState.chatMode = channel;
                updateButtons();
                setTitle("世界");
                this.menuBar.setItems(labels);
                return;
            case 1:
                this.chatLog.setText(this.chatState.whisperTarget);
                this.inputField.setText(oldText);
                this.chatState.chatMode = channel;
                updateButtons();
                setTitle("私聊");
                // Only the first menu label changes per channel, showing the channel name; the
                // other four labels stay fixed.
                labels[0] = "私聊";
                this.menuBar.setItems(labels);
                return;
            case 2:
                this.inputField.setText(oldText);
                this.chatState.chatMode = channel;
                updateButtons();
                setTitle("公聊");
                labels[0] = "公聊";
                this.menuBar.setItems(labels);
                return;
            case 3:
                this.inputField.setText(oldText);
                this.chatState.chatMode = channel;
                updateButtons();
                setTitle("帮派");
                ((TextEditor) findItem(21001)).setText(oldText);
                labels[0] = "帮派";
                this.menuBar.setItems(labels);
                return;
            case 4:
                this.chatState.chatMode = channel;
                updateButtons();
                setTitle("队伍");
                labels[0] = "队伍";
                this.menuBar.setItems(labels);
                return;
            case 5:
                this.chatLog.setText(this.chatState.chatTarget);
                this.inputField.setText(oldText);
                this.chatState.chatMode = channel;
                updateButtons();
                setTitle("好友");
                labels[0] = "好友";
                this.menuBar.setItems(labels);
                return;
            case 6:
                this.chatState.chatMode = channel;
                updateButtons();
                setTitle("交易");
                labels[0] = "交易";
                this.menuBar.setItems(labels);
                return;
            case 7:
                this.chatState.chatMode = channel;
                updateButtons();
                setTitle("喇叭");
                labels[0] = "喇叭";
                this.menuBar.setItems(labels);
                return;
            default:
                return;
        }
    }

    public final boolean acceptOption(ItemData equip) {
        StringBuffer text = new StringBuffer();
        // An item link uses the item's serial, for example "{I7}".
        text.append("{I");
        text.append(equip.serial);
        text.append('}');
        if (this.inputField.appendText(text.toString())) {
            return true;
        }
        ComponentFactory.getInstance().showChat("输入的文字的长度超出限制了。");
        return true;
    }

    // private and friend channels show the target field, which narrows the input field
    private void updateButtons() {
        if (1 == this.chatState.chatMode || 5 == this.chatState.chatMode) {
            findItem(21008).setEnabled(true);
            findItem(21009).setEnabled(true);
            this.chatLog.setEnabled(true);
            Widget btn = findItem(21009);
            // With the target field shown, the input spans from the right edge of widget 21009 to
            // the left edge of the send button; otherwise it starts at widget 21008's left edge.
            this.inputField.posX = (short) btn.getRight();
            this.inputField.width = findItem(21002).posX - btn.getRight();
            return;
        }
        findItem(21008).setEnabled(false);
        findItem(21009).setEnabled(false);
        this.chatLog.setEnabled(false);
        this.inputField.posX = (short) findItem(21008).posX;
        this.inputField.width = findItem(21002).posX - findItem(21008).posX;
    }

    public final void setInputText(String arg) {
        // The name goes into the target-name editor, not the input field; focus moves to the input
        // so the user can type the message.
        switchChannel((byte) 1);
        setFocusById(21010);
        this.chatLog.setText(arg);
    }

    public final String getTargetName() {
        // Other modes send an empty target name.
        if (1 == this.chatState.chatMode || 5 == this.chatState.chatMode) {
            return this.chatLog.getBuffer().toString();
        }
        return "";
    }

    public final TextEditor getInputField() {
        return this.inputField;
    }
}
