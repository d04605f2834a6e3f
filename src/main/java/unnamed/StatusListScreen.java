/*
 * Lists the Player's active statuses with their remaining time, shows the selected status's
 * description, and lets the user cancel a status after confirming. The flow runs from onDetach on
 * the list to an option menu, then through acceptInput to a confirmation sprite, then to
 * onIndexChanged, which sends the cancel request.
 */
package unnamed;

import java.util.Vector;

public final class StatusListScreen extends ContainerPanel {
    private ScrollList skillList;
    private ScrollList detailBox;
    /**
     * Holds the Player singleton's statuses Vector, taken when the screen is constructed. Each
     * element is a Value[] indexed by the Player.STATUS_ constants.
     */
    private Vector statuses = Player.getInstance().statuses;

    protected final void onLoaded() {
        final ScrollList header = (ScrollList) this.findItem(321003);
        header.addLine("名称");
        header.updateLastItem("持续时间");

        this.skillList = (ScrollList) this.findItem(321001);
        this.skillList.addFlag(2);

        this.detailBox = (ScrollList) this.findItem(321002);
        this.detailBox.addFlag(524298);
        this.detailBox.initTimers(2000);

        // Fills the list as soon as the widgets are bound, because onStart needs skillList.
        this.onStart();
    }

    private void updateDetail() {
        this.detailBox.reset();
        // A selection at or past the end of statuses, including any selection in an empty list,
        // leaves the detail box blank.
        if(this.skillList.getSelected() >= this.statuses.size())
            return;

        final Value[] info = (Value[]) this.statuses.elementAt(this.skillList.getSelected());
        this.detailBox.addLine(info[Player.STATUS_DESCRIPTION].toString());
    }

    protected final void onDetach(final Widget item) {
        if(item.id == 321001) { // list
            if(this.skillList.getSelected() >= this.statuses.size())
                return;

            WidgetFactory.getInstance().showOptions(new String[] {"取消状态"}, this);
        }
    }

    public final boolean acceptInput(String text) {
        if(text.equals("取消状态")) // cancel status
            WidgetFactory.getInstance().createSprite("*2取消后，该状态效果将消失。确认取消？", 1, this);
        // Returns true for any text, not just the cancel option.
        return true;
    }

    public final void onIndexChanged(final int index) {
        // Index 1 is treated as confirmation of the cancel sprite. Element 0 of the selected
        // status supplies the id sent with the packet.
        if(index == 1) { // cancel status
            if(this.skillList.getSelected() >= this.statuses.size())
                return;

            PacketList.sendByteInt(0x429, (byte) 3, ((Value[]) this.statuses.elementAt(this.skillList.getSelected()))[0].getValue());
            // Set busy after sending, while the cancel request is pending.
            GameView.setBusy(true, false);
        }
    }

    public final void onStart() {
        final StatusListScreen q = this;

        q.skillList.clearItems();

        Value[] data = null;
        long elapsed;

        final long now = System.currentTimeMillis();

        for(int index = 0; index < q.statuses.size(); ++index) {
            data = (Value[]) q.statuses.elementAt(index);

            q.skillList.addLine(data[Player.STATUS_NAME].toString());

            // remaining seconds = duration - seconds since start
            elapsed = now - ((LongValue) data[Player.STATUS_START_TIME]).value;
            // The start time is in milliseconds and the duration in seconds, and integer division
            // truncates the elapsed time. For example, a 60 s status started 10,500 ms ago gives
            // 60 - 10 = 50 seconds.
            elapsed = (data[Player.STATUS_DURATION].getValue() - (elapsed / 1000));

            q.skillList.updateLastItem(GameUtils.formatClock((int) elapsed));
        }

        // Keeps the selection within the rebuilt list before updateDetail reads it.
        q.skillList.validateSelection();

        updateDetail();
    }

    /**
     * Refreshes the description whenever the status list reports a blur.
     */
    protected final void onBlur(Widget item) {
        if(this.skillList == item) {
            this.updateDetail();
        }
    }
}
