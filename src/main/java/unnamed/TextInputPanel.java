/*
 * Shows a single label over a panel drawn behind it. It closes on the first back action, key
 * scroll or pointer move, or when its timer has expired at the next onBeforeShow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 帮助面板
 * 用于显示游戏帮助信息，支持定时自动关闭
 */
public final class TextInputPanel extends WidgetContainer
{
    /** 标题标签 */
    public Selector titleLabel;
    
    /** 定时器（用于自动关闭） */
    public Timeout timer;

    /**
     * 初始化
     */
    public TextInputPanel()
    {
        // The timer is created here so that onBeforeShow can check it before anything else touches
        // it.
        this.timer = new Timeout();
    }

    /**
     * 界面加载完成后的初始化
     */
    protected final void onLoaded()
    {
        this.addFlag((byte)8);
        this.titleLabel = (Selector)this.findItem(50001);
        this.titleLabel.addFlags(8388608);
    }

    /**
     * 绘制面板背景
     * @param g Graphics对象
     */
    public final void paint(Graphics g, int x, int y)
    {
        // The background extends 10 px to the left and right of the label and 5 px above and below
        // it.
        GameUtils.drawPanel(g, this.titleLabel.posX - 10, this.titleLabel.posY - 5, this.titleLabel.width + 20, this.titleLabel.height + 10, 2, GameConfig.clientId);
        super.paint(g, x, y);
    }

    /**
     * 是否可以返回
     * @return true表示可以返回
     */
    public final boolean hasMore()
    {
        this.notifyClosed();
        return true;
    }

    /**
     * 是否可以消费按键
     * @return true表示消费按键
     */
    protected final boolean tryScroll()
    {
        this.notifyClosed();
        return true;
    }

    /**
     * 指针拖动时关闭面板
     * @param x X坐标
     * @param y Y坐标
     */
    public final void onPointerMove(int x, int y)
    {
        this.notifyClosed();
    }

    /**
     * 更新
     */
    protected final void onBeforeShow()
    {
        // The start time is zeroed before closing whenever the timer has expired.
        if (this.timer.isExpired())
        {
            this.timer.startTime = 0L;
            this.notifyClosed();
        }
    }
}
