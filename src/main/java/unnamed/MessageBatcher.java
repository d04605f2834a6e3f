package unnamed;

/**
 * 消息格式化显示Page
 * 用于格式化显示多个数值项，将它们组织成多行显示
 */
public final class MessageBatcher extends WidgetContainer
{
    /** 信息显示标签 */
    public Selector lines;

    /** 滑入/滑出状态（由MainScreen驱动）：滑入中、每帧位移、位移上限、停留计时 */
    public boolean scrollingIn;
    public int step = 1;
    // MainScreen's worked example moves 8 px in one frame unclamped, so the cap lies above 8
    public int maxStep = 10;
    public Timeout holdTimer = new Timeout();

    protected final void onLoaded()
    {
        this.addFlag((byte)8);
        this.lines = (Selector)this.findItem(309001);
        this.lines.addFlags(2);
    }

    /**
     * 添加数值到显示（核心方法）
     * @param label 标签
     * @param value 数值
     * @param itemCount 当前累计的数值项数量
     * @param sb StringBuffer用于构建字符串
     * @return 更新后的数值项数量
     */
    public int appendStat(String label, int value, int itemCount, StringBuffer sb)
    {
        if (sb == null)
        {
            sb = new StringBuffer();
        }

        // Values of zero or less are skipped and do not count.
        if (value > 0)
        {
            ++itemCount;
            sb.append(label);
            sb.append(value);
            sb.append(' ');
        }

        // Every third counted entry flushes one line and empties the buffer. Fewer than three stay
        // pending.
        if (itemCount == 3)
        {
            this.lines.appendLine(sb.toString());
            sb.delete(0, sb.length());
            itemCount = 0;
        }

        return itemCount;
    }
}
