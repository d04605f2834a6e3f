/*
 * Shows mentor and graduation reward information in one text area, with two reward buttons that
 * start disabled. When a packet arrives, handleEvent replaces the text with the packet's string
 * and enables one button: type 10 enables the mentor button and type 11 enables the graduation
 * button. Clicking a button sends message 1082 with byte 12 or 13. The fields are assigned in
 * onLoaded, so onLoaded must run before any packet is handled.
 */
package unnamed;

/**
 * 为师奖励面板
 * 用于显示师徒相关的奖励信息
 */
public final class MentorRewardPanel extends WidgetContainer
{
    /** 信息文本区域 */
    private Selector infoText;
    
    /** 为师奖励按钮 */
    private ListItem masterRewardButton;
    
    /** 出师奖励按钮 */
    private ListItem graduationRewardButton;

    /**
     * 界面加载完成后的初始化
     */
    protected final void onLoaded()
    {
        this.infoText = (Selector) this.findItem(104003);
        // This item is disabled but never stored in a field.
        this.findItem(104004).setEnabled(false);
        this.masterRewardButton = (ListItem) this.findItem(104001);
        this.masterRewardButton.setText("为师奖励");
        this.masterRewardButton.setEnabled(false);
        this.graduationRewardButton = (ListItem) this.findItem(104002);
        this.graduationRewardButton.setText("出师奖励");
        this.graduationRewardButton.setEnabled(false);
        Selector infoText2 = this.infoText;
        int spacing = 2;
        ListItem actionbutton = this.graduationRewardButton;
        // The text area starts 2 px below the graduation button's bottom edge: a bottom edge of 80
        // puts it at posY 82.
        int top = actionbutton.getBottomEdge() + spacing;
        Widget widget = infoText2;
        widget.posY = (short) top;
        Selector infoText3;
        // The height fills the screen below that top, minus 23 px: with a screen height of 320 and
        // posY 82, it gets 215.
        this.infoText.setHeight(MainCanvas.screenHeight - (infoText3 = this.infoText).posY - 23);
        this.initHelpButton();
    }

    /**
     * 帮助提示
     */
    public final void onHelp()
    {
        ComponentFactory.getInstance().showChat("*7【为师信息】_*5为师奖励：_*9徒弟出师后，作为导师也会有相应的奖励。点击*3为师奖励*9可以查询/领取当前所有的为师奖励。_*7【为徒信息】_*5出师奖励：_*930级后的徒弟可以出师，出师后，会自动获得大量*3经验*9和*3福缘*9的奖励，出师前可以点击*3出师奖励*9，查询看看当前出师，可以获得的奖励的具体数值。");
    }

    /**
     * 按钮点击事件处理
     * @param widget 被点击的控件
     */
    protected final void onDetach(Widget widget)
    {
        int id = widget.ownerId;
        // Any other widget id is ignored.
        switch (id)
        {
            case 104001:
                PacketList.sendByte(1082, (byte) 12);
                return;
            case 104002:
                PacketList.sendByte(1082, (byte) 13);
                return;
        }
    }

    /**
     * 网络消息事件处理
     * @param netEvent 网络数据
     */
    public final void handleEvent(PacketList netEvent)
    {
        // The text is cleared first, so each packet replaces the old text instead of adding to it.
        this.infoText.reset();
        this.infoText.addTextSplit(netEvent.getStringAt(1));
        // Any other type code only updates the text and leaves both buttons as they were.
        switch (netEvent.getByteAt(0))
        {
            case 10:
                this.masterRewardButton.setEnabled(true);
                return;
            case 11:
                this.graduationRewardButton.setEnabled(true);
                return;
        }
    }

}
