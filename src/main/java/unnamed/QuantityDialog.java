/*
 * A modal text or quantity prompt whose buttons and Back hand the result to the parent container.
 * configure must run before use: it sets the input's length and mode and, for numeric input of up
 * to three digits, enables minus/plus buttons that step quantity by tens. onChange, maxAllowed,
 * decrement and increment share quantity, keeping it between 1 and the digit-based or maxValue
 * cap. Button 1004 confirms through onIndexChanged or validateText, button 1005 and Back commit
 * value, and button 1001 may send the selector's flags before closing.
 */
package unnamed;

public final class QuantityDialog extends WidgetContainer {
    private TextEditor inputField;
    public ListItem titleLabel, hintLabel;

    /**
     * Passed back to the parent unchanged on every close path; maxValue, when positive, tightens
     * the numeric cap.
     */
    public int value;
    public int maxValue;
    private int quantity = 1;

    protected final void onLoaded() {
        addFlag((byte) 1);
        inputField = (TextEditor) findItem(1003);
        titleLabel = (ListItem) findItem(1004);
        hintLabel = (ListItem) findItem(1005);
    }

    protected final void onDetach(final Widget widget) {
        switch (widget.ownerId) {
            case 1001: {
                // With the input disabled, the dialog acts as a flag selector and sends only a
                // non-zero flag set.
                if (parent != null && !inputField.isEnabled()) {
                    final Selector selector = (Selector) findItem(1001);
                    final int flags = selector.getSelectedFlags();
                    if (flags > 0)
                        PacketList.sendInt(1086, flags);
                }
                notifyClosed();
                break;
            }

            case 1004: {
                boolean ok = true;
                if (parent != null) {
                    if (!inputField.isEnabled())
                        parent.onIndexChanged(value);
                    else {
                        // With the input enabled, the parent may reject the text by returning
                        // false, which keeps the dialog open.
                        ok = parent.validateText(value, inputField.getBuffer().toString());
                    }
                }
                if (ok) {
                    notifyClosed();
                }
                break;
            }

            case 1005: {
                if (parent != null)
                    parent.commitValue(value);
                notifyClosed();
                break;
            }
        }
    }

    protected final void onItemFocus(final Widget widget) {
        switch (widget.ownerId) {
            case 1006: {
                decrement();
                break;
            }

            case 1007: {
                increment();
                break;
            }
        }
    }

    public final void onBack() {
        if (parent != null)
            parent.commitValue(value);
        super.onBack();
    }

    public final void configure(final int maxLength, final String formId, final int mode, final String text) {
        inputField.setEnabled(true);
        inputField.constraints[0] = maxLength;
        inputField.formId = formId;
        inputField.constraints[1] = mode;
        inputField.setText(text);
        setFocusById(1003);

        // short numeric input gets the step buttons
        if (mode == 2 && maxLength <= 3) {
            // text must parse as an integer here; the starting quantity is clamped to the cap,
            // e.g. "500" with maxLength 3 and maxValue 250 becomes 250.
            quantity = Math.min(Integer.parseInt(text), maxAllowed());
            final ListItem minusButton = (ListItem) findItem(1006);
            minusButton.setIcon(new Sprite(762835, 0), (byte) 0);
            minusButton.addFlags(1572864);
            minusButton.setEnabled(true);
            final ListItem plusButton = (ListItem) findItem(1007);
            plusButton.addFlags(1572864);
            plusButton.setIcon(new Sprite(762835, 0), (byte) 2);
            plusButton.setEnabled(true);
            return;
        }

        // Without step buttons the input spans from the minus button's x to the mirrored right
        // margin.
        final Widget minusButton = findItem(1006);
        inputField.posX = minusButton.posX;
        inputField.width = Config.screenWidth - (minusButton.posX << 1);
    }

    public final void setTexts(final String title, final String hint) {
        if (title != null)
            titleLabel.setText(title);
        if (hint != null)
            hintLabel.setText(hint);
    }

    protected final void onChange() {
        if (inputField.constraints[1] == 2) {
            final String text = inputField.getBuffer().toString();
            // An empty field resets quantity to 1 but leaves the text empty so the user can keep
            // typing.
            if (text.length() == 0) {
                quantity = 1;
                return;
            }

            int number = Integer.parseInt(inputField.getBuffer().toString());
            if (number <= 0) {
                quantity = 1;
                inputField.setText(String.valueOf(quantity));
                return;
            }

            // For four or more digits, the text is only normalised, e.g. "007" becomes "7", and
            // not clamped; quantity is left unchanged.
            if (inputField.constraints[0] > 3) {
                inputField.setText(String.valueOf(number));
                return;
            }

            final int max = maxAllowed();
            quantity = (number > max) ? max : number;
            inputField.setText(String.valueOf(quantity));
        }
    }

    private int maxAllowed() {
        // the upper bound follows the allowed number of digits
        int max = 9;
        switch (inputField.constraints[0]) {
            case 2: max = 99; break;
            case 3: max = 999; break;
            case 4: max = 9999; break;
        }
        if (maxValue > 0 && maxValue < max)
            return maxValue;
        return max;
    }

    protected final boolean isKeyConsumed(final int keyCode) {
        if (getFocusedId() == 1003) {
            // Key codes 2 and 3 step the quantity while the field has focus and are consumed so
            // the editor does not also handle them.
            if (Config.keyCodes[2] == keyCode) {
                decrement();
                return true;
            }

            if (Config.keyCodes[3] == keyCode) {
                increment();
                return true;
            }
        }
        return false;
    }

    private void decrement() {
        // Snaps down to the tens below, else steps 10 lower, never under 1: 47 gives 40, 40 gives
        // 30, and 10 or 5 give 1.
        if ((quantity % 10) != 0)
            quantity = (quantity / 10) * 10;
        else
            quantity -= 10;
        quantity = Math.max(quantity, 1);
        inputField.setText(String.valueOf(quantity));
    }

    private void increment() {
        // Snaps up to the next tens, else steps 10 higher, then clamps: 47 gives 50, 50 gives 60,
        // and 1 with a cap of 9 gives 9.
        if ((quantity % 10) != 0)
            quantity = ((quantity + 10) / 10) * 10;
        else
            quantity += 10;
        quantity = Math.min(quantity, maxAllowed());
        inputField.setText(String.valueOf(quantity));
    }
}
