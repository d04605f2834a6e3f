/*
 * Dialog that shows server text above four buttons and sends a different request for each button.
 * handleEvent, on message type 8, fills the text and stacks the buttons below it. It then resizes
 * and recentres the dialog and decides from byte 1 whether button 395003 can take focus. onDetach
 * maps each button's ownerId to its packet. Focus starts on 395005, which only closes the dialog.
 */
package unnamed;

public final class GroupActionScreen extends WidgetContainer {

    private Selector actionButtons;

    protected final void onLoaded() {
        addFlag((byte) 1);
        actionButtons = (Selector) findItem(395001);
        // Applies a combined flag mask to the text selector in one call.
        actionButtons.addFlags(262660);
        setFocusById(395005);
    }

    public final void centerVertical() {
        super.centerVertical();
    }

    protected final void onDetach(Widget widget) {
    	Widget alias = (Widget) widget;
        switch(widget.ownerId) {
        case 395002:
        	PacketList.sendByte(1054, (byte) 4);
        	return;
        case 395003:
        	// Falls through into 395005, so this button both sends its packet and closes the
        	// dialog.
        	PacketList.sendShort(1010, (short) 280);
        case 395005:
        	notifyClosed();
            break;
        case 395004:
        	// Sends the same 1003 packet that RoleSelectScreen.onBack sends, marks a logout as
        	// requested and shows a wait that blocks input.
        	PacketList.sendInt(1003, 0);
        	NetManager.setFlag(NetManager.LOGOUT_REQUESTED);
        	MainCanvas.startConnectWait(true, true);
        	return;
        default:
        	break;
        }
    }

    public final void handleEvent(PacketList packet) {
        switch(packet.getByteAt(0)) {
        case 8: {
            this.actionButtons.reset();
            String text = packet.getStringAt(2);
            GroupActionScreen screen = this;
            // The result of addTextSplit decides whether flag 8388608 is cleared or set before the
            // layout is recomputed.
            if (this.actionButtons.addTextSplit(text))
                screen.actionButtons.clearFlags(8388608);
            else {
                screen.actionButtons.addFlags(8388608);
            }
            screen.actionButtons.updateLayout();
            // buttons are stacked below the text
            Widget firstButton = screen.findItem(395002);
            // Buttons 395002 and 395003 share one row 6 pixels below the text. Buttons 395004 and
            // 395005 share a second row 6 pixels below 395002.
            firstButton.posY = (short) (screen.actionButtons.getBottomEdge() + 6);
            Widget secondButton = screen.findItem(395003);
            secondButton.posY = (short) (screen.actionButtons.getBottomEdge() + 6);
            Widget thirdButton = screen.findItem(395004);
            thirdButton.posY = (short) (firstButton.getBottomEdge() + 6);
            Widget lastButton = screen.findItem(395005);
            lastButton.posY = (short) (firstButton.getBottomEdge() + 6);
            // The height runs from the text's top to the lower row's bottom, plus 12 of padding.
            screen.setHeight(lastButton.getBottomEdge() - ((Widget) screen.actionButtons).posY + 12);
            screen.superCentre();
            Widget button = findItem(395003);
            // A positive byte 1 makes button 395003 focusable; zero or a negative value disables
            // it.
            if(packet.getByteAt(1) > 0) {
            	button.setFocusable(true);
            	return;
            }
            button.setFocusable(false);
            break;
        }
        default:
        	break;
        }
    }

    /**
     * Calls the base centring directly, bypassing this class's public override.
     */
    private void superCentre() {
        super.centerVertical();
    }
}
