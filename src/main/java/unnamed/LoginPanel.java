package unnamed;

/**
 * Screen 2: the account and password popup that HomeScreen loads into itself. The login button
 * hands both to the server-select screen (10) and starts the 1077 login on the main connection;
 * the 1077 reply then fills screen 10 and closes the home screen.
 */
public final class LoginPanel extends WidgetContainer {
    private TextEditor accountField;
    private TextEditor passwordField;

    /**
     * A saved "account|password|..." record fills both fields, so a returning player only has to
     * press the login button.
     */
    protected final void onLoaded() {
        this.accountField = (TextEditor) this.findItem(2002);
        this.passwordField = (TextEditor) this.findItem(2004);
        final String saved = PersistentCache.readString("KEY_ACCOUNT");
        if (saved != null && saved.length() > 0) {
            final String[] parts = GameUtils.split(saved, "|");
            if (parts.length >= 2) {
                this.setAccount(parts[0], parts[1]);
            }
        }
    }

    /**
     * Used after a registration succeeds, before the login button (2006) gets the focus.
     */
    public final void setAccount(final String account, final String password) {
        this.accountField.setText(account);
        this.passwordField.setText(password);
    }

    /**
     * Both fields must be filled. Screen 10 is opened first, so the 1077 reply finds it; both
     * values are remembered, which the quick login on the home screen relies on.
     */
    protected final void onDetach(final Widget widget) {
        switch (widget.ownerId) {
            case 2006: {
                final String account = this.accountField.getText();
                final String password = this.passwordField.getText();
                if (account.length() == 0 || password.length() == 0) {
                    ComponentFactory.getInstance().showChat("请输入完整的信息");
                    return;
                }
                final ServerSelectScreen serverList = (ServerSelectScreen) ComponentFactory.getInstance().getOrCreate(10);
                serverList.setLoginInfo(account, password, true, true);
                GameUi.startSession(true, null, account, password);
                MainCanvas.resetDragState();
                break;
            }
            default: {
                break;
            }
        }
    }
}
