/*
 * Handles the auto-battle status panel. onStart shows the remaining round count from AutoState,
 * colouring the number differently at 3 rounds or fewer. onDetach routes button ids: 108003 opens
 * widget 107, 108004 turns auto battle off and then shows the message like 108005, and 108007
 * opens widget 21.
 */
package unnamed;

/**
 * <p>
 * 剩余回合面板
 * </p>
 */
public final class RemainingRoundsPanel extends ContainerPanel {

    protected final void onLoaded() {
        addFlags((byte) 1);
    }

    /**
     * <p>
     * 处理按钮的选择
     * </p>
     * @param from
     */
    protected final void onDetach(Widget from) {

        switch (from.id) {
            case 108003:
                WidgetFactory.getInstance().getOrCreate(107);
                return;

            case 108004:
                AutoState.getInstance().setActive(false);
                // 继续执行下一分支

            case 108005:
                showMessage();
                return;

            case 108007:
                WidgetFactory.getInstance().getOrCreate(21);
                return;
            default:
        }
    }

    /** 显示剩余回合数，不超过 3 回合时换色 */
    public final void onStart() {
        ScrollList remainLine = (ScrollList) findItem(108006);
        int rounds = AutoState.getInstance()
                .getRemainingRounds();
        StringBuffer label;
        (label = new StringBuffer()).append("*9");
        label.append("剩");
        // For example, 5 rounds gives "*9剩*35*9回合" and 2 rounds gives "*9剩*22*9回合".
        if (rounds <= 3) {
            label.append("*2");
        } else {
            label.append("*3");
        }
        label.append(rounds);
        label.append("*9");
        label.append("回合");
        remainLine.setText(label.toString());
    }
}
