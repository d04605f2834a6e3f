/*
 * Shows one form used for three tasks (registering an account, changing a password, or retrieving
 * a password), picked by the depth passed to setLevel. onLoaded looks up the labels and text
 * fields by item id and adds them as children. setLevel reads the field references that onLoaded
 * stores, so onLoaded must run first. setLevel then relabels or disables rows for the chosen mode.
 * onDetach reacts to item 114009 by checking the input, starting a session and sending a packet
 * whose layout depends on the mode.
 */
package unnamed;

public final class AccountPanel extends WidgetContainer {
    private TextEditor accountField;
    private TextEditor passwordField;
    private TextEditor confirmField;
    private TextEditor oldPasswordField;

    protected final void onLoaded() {
        findItem(114001).clearFlags(8388608);
        findItem(114002).clearFlags(8388608);
        findItem(114012).clearFlags(8388608);
        findItem(114013).clearFlags(8388608);
        this.accountField = (TextEditor) findItem(114007);
        this.passwordField = (TextEditor) findItem(114008);
        this.confirmField = (TextEditor) findItem(114011);
        this.oldPasswordField = (TextEditor) findItem(114014);
        // Children go in label-then-field pairs: account, old password, new password, confirm.
        // Item 114009 is added last.
        addChild(findItem(114001));
        addChild(this.accountField);
        addChild(findItem(114013));
        addChild(this.oldPasswordField);
        addChild(findItem(114002));
        addChild(this.passwordField);
        addChild(findItem(114012));
        addChild(this.confirmField);
        addChild(findItem(114009));
    }

    // depth 0: register, 1: change password, 2: retrieve password
    public final void setLevel(int depth) {
        super.setLevel(depth);
        switch (depth) {
            case 0:
                // Register and retrieve modes disable both the old-password label and its field.
                // Mode 1 keeps them enabled and keeps the default label texts.
                findItem(114013).setEnabled(false);
                this.oldPasswordField.setEnabled(false);
                findItem(114002).setText("密码(4-13位数字或字母)：");
                findItem(114012).setText("请再次输入密码：");
                setTitle("账号注册");
                break;
            case 1:
                setTitle("修改密码");
                break;
            case 2:
                findItem(114013).setEnabled(false);
                this.oldPasswordField.setEnabled(false);
                findItem(114001).setText("请输入要取回密码的账号");
                // In retrieve mode the password and confirm fields hold a phone number instead.
                // Each field's formId is set to the same text as its label.
                this.accountField.formId = "请输入要取回密码的账号";
                findItem(114002).setText("请输入注册的手机号码");
                this.passwordField.formId = "请输入注册的手机号码";
                this.passwordField.constraints[1] = 2;
                findItem(114012).setText("请再次输入注册的手机号码");
                this.confirmField.formId = "请再次输入注册的手机号码";
                this.confirmField.constraints[1] = 2;
                setTitle("取回密码");
                break;
        }
        // Layout runs after every branch, even for a depth outside 0 to 2, which only sets the
        // level and title.
        layoutChildren();
    }

    protected final void onDetach(Widget widget) {
        // Only the widget with ownerId 114009 triggers work; detaching any other widget does
        // nothing.
        switch (widget.ownerId) {
            case 114009: {
                if (this.accountField.getBuffer().toString().length() == 0 || this.passwordField.getBuffer().toString().length() == 0
                        || this.confirmField.getBuffer().toString().length() == 0) {
                    ComponentFactory.getInstance().showChat("请输入完整的信息");
                    return;
                }
                // The old password is required only in mode 1, because the other modes disable
                // that field.
                if (1 == getDepth() && this.oldPasswordField.getBuffer().toString().length() == 0) {
                    ComponentFactory.getInstance().showChat("请输入完整的信息");
                    return;
                }
                // The comparison is an exact string match, so "1234" against "1234 " fails. In
                // that case only a message is shown and no session or packet follows.
                if (!this.passwordField.getBuffer().toString().equals(this.confirmField.getBuffer().toString())) {
                    if (2 == getDepth()) {
                        ComponentFactory.getInstance().showChat("两次输入的手机号码不一致");
                    } else {
                        ComponentFactory.getInstance().showChat("两次输入的密码不一致");
                    }
                    return;
                }
                // The session gets the account and the password field's content. In retrieve mode
                // that content is the phone number.
                GameUi.startSession(false, null, this.accountField.getBuffer().toString(), this.passwordField.getBuffer().toString());
                if (1 == getDepth()) {
                    // Every mode starts with the short 1055 and then a mode byte: 3 here, 0 for
                    // register, 7 for retrieve. The byte layout comes only from the order and
                    // width of the write calls, so reordering them changes what is sent.
                    final PacketWriter packet = new PacketWriter();
                    packet.resetWithShort(1055);
                    packet.writeByteValue(3);
                    packet.writeString(this.accountField.getBuffer().toString());
                    packet.writeString(this.oldPasswordField.getBuffer().toString());
                    packet.writeString(this.passwordField.getBuffer().toString());
                    packet.writeShortValue(GameConfig.defaultFlag);
                    packet.writeByteValue(0);
                    packet.writeShortValue(1303);
                    this.fonts.sendToMain(packet.buffer.toByteArray());
                } else if (0 == getDepth()) {
                    final PacketWriter packet2 = new PacketWriter();
                    packet2.resetWithShort(1055);
                    packet2.writeByteValue(0);
                    packet2.writeString(this.accountField.getBuffer().toString());
                    packet2.writeString(this.passwordField.getBuffer().toString());
                    // Register writes defaultFlag as a byte here and again as a short at the end,
                    // after the uniqueId value.
                    packet2.writeByteValue(GameConfig.defaultFlag);
                    packet2.writeByteValue(0);
                    packet2.writeShortValue(1303);
                    packet2.writeValue(new StringValue(MainCanvas.getInstance().uniqueId));
                    packet2.writeShortValue(GameConfig.defaultFlag);
                    this.fonts.sendToMain(packet2.buffer.toByteArray());
                    // If no screen exists under id 310 (null), copying the credentials onto it is
                    // skipped.
                    final HomeScreen loginScreen = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
                    if (loginScreen != null) {
                        loginScreen.message = this.accountField.getBuffer().toString();
                        loginScreen.title = this.passwordField.getBuffer().toString();
                    }
                } else if (2 == getDepth()) {
                    final PacketWriter packet3 = new PacketWriter();
                    packet3.resetWithShort(1055);
                    packet3.writeByteValue(7);
                    packet3.writeShortValue(GameConfig.defaultFlag);
                    packet3.writeByteValue(0);
                    packet3.writeShortValue(1303);
                    packet3.writeString(this.accountField.getBuffer().toString());
                    packet3.writeString(this.passwordField.getBuffer().toString());
                    this.fonts.sendToMain(packet3.buffer.toByteArray());
                }
                // mainConn is started after sendToMain in all three modes. For any other depth it
                // starts with nothing sent.
                this.fonts.mainConn.start();
                MainCanvas.resetDragState();
                break;
            }
        }
    }
}
