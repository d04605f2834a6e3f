/*
 * Lets the player view and change client settings in one menu whose rows are fixed by position,
 * and saves them when the screen is left. rebuildMenu writes one row per setting, showing its
 * current value from SettingsStore or MainScreen. onDetach opens a choice list that depends on the
 * selected row, and acceptInput writes the chosen value back and redraws the menu. Row indexes tie
 * the three methods together: 0 chat lines, 1 role display mode, 2 bubbleOn, 3 soundOn, 4
 * vibrateOn, 5 autoPlay, 6 effectOn, 7 shakeOn, 8 and 9 open other screens, 10 musicOn, 11
 * character deletion. onBack joins the nine values into one string saved under KEY_SYSTEM.
 */
package unnamed;

public final class SystemSettingsScreen extends WidgetContainer {

    private Selector menu2;

    protected final void onLoaded() {
        menu2 = (Selector) findItem(23003);
        setTitle("系统设置");
        rebuildMenu();
    }

    /**
     * The choice list is picked by the row index that rebuildMenu laid out, so adding or
     * reordering rows there means changing this switch and acceptInput as well.
     */
    protected final void onDetach(Widget source) {
        switch (source.ownerId) {
            case 23003:
                switch (menu2.getSelected()) {
                    case 7: {
                        String[] choices = {"[开]", "[关]"};
                        ComponentFactory.getInstance().showMessage(choices, this);
                        break;
                    }
                    // Row 9 opens the shortcut dialog directly, so no answer comes back through
                    // acceptInput.
                    case 9:
                        ((ShortcutDialog) ComponentFactory.getInstance().getOrCreate(314)).onEnter();
                        break;

                    // Row 4 offers a view option in addition to on and off.
                    case 4: {
                        String[] choices = {"查看", "[开]", "[关]"};
                        ComponentFactory.getInstance().showMessage(choices, this);
                        break;
                    }

                    case 3:
                    case 2:
                    case 5:
                    case 6:
                    case 10: {
                        String[] choices = {"[开]", "[关]"};
                        ComponentFactory.getInstance().showMessage(choices, this);
                        break;
                    }

                    case 0: {
                        String[] choices = {"1行", "2行", "3行", "4行", "全屏"};
                        ComponentFactory.getInstance().showMessage(choices, this);
                        break;
                    }

                    case 1: {
                        String[] choices = {"全部显示", "不显名字", "不显宠物", "全部屏蔽", "自动屏蔽"};
                        ComponentFactory.getInstance().showMessage(choices, this);
                        break;
                    }

                    // Row 8 only opens screen 107, and nothing returns through acceptInput.
                    case 8:
                        ComponentFactory.getInstance().getOrCreate(107);
                        break;

                    case 11:
                        // Deletion needs a typed confirmation, which validateText checks later.
                        ComponentFactory.getInstance().createNodeWithText("*2确认删除请输入 [ 确认 ]", 0, this, 10, "输入“确认”即可删除", 0, "");
                        break;
                }
                break;
        }
    }

    public final boolean acceptInput(String choice) {
        // The answer is matched against the labels offered for the row that is still selected. An
        // unknown label leaves the setting unchanged, but the menu is still rebuilt.
        switch (menu2.getSelected()) {
            case 2:
                if (choice.equals("[开]")) {
                    SettingsStore.bubbleOn = true;
                } else if (choice.equals("[关]")) {
                    SettingsStore.bubbleOn = false;
                }
                break;
            case 3:
                if (choice.equals("[开]")) {
                    SettingsStore.soundOn = true;
                } else if (choice.equals("[关]")) {
                    SettingsStore.soundOn = false;
                }
                break;
            case 5:
                if (choice.equals("[开]")) {
                    SettingsStore.autoPlay = true;
                } else if (choice.equals("[关]")) {
                    SettingsStore.autoPlay = false;
                }
                break;
            case 6:
                if (choice.equals("[开]")) {
                    // clampSelection on the main screen's selector runs only when effectOn
                    // actually flips, not when the current value is picked again.
                    if (!SettingsStore.effectOn) {
                        SettingsStore.effectOn = true;
                        MainScreen.getInstance().getSelector().clampSelection();
                    }
                } else if (choice.equals("[关]") && SettingsStore.effectOn) {
                    SettingsStore.effectOn = false;
                    MainScreen.getInstance().getSelector().clampSelection();
                }
                break;
            case 7:
                if (choice.equals("[开]")) {
                    SettingsStore.shakeOn = true;
                } else if (choice.equals("[关]")) {
                    SettingsStore.shakeOn = false;
                }
                break;
            case 10:
                if (choice.equals("[开]")) {
                    SettingsStore.musicOn = true;
                } else if (choice.equals("[关]")) {
                    SettingsStore.musicOn = false;
                }
                break;
            case 4:
                if (choice.equals("[开]")) {
                    SettingsStore.vibrateOn = true;
                    // Row 4 also tells the server the new state on command 1167, sub-command 2,
                    // with 1 for on or 0 for off. The view option only opens screen 12 and leaves
                    // vibrateOn as it is.
                    PacketList.sendTwoBytes(1167, (byte) 2, (byte) 1);
                } else if (choice.equals("[关]")) {
                    SettingsStore.vibrateOn = false;
                    PacketList.sendTwoBytes(1167, (byte) 2, (byte) 0);
                } else if (choice.equals("查看")) {
                    ComponentFactory.getInstance().getOrCreate(12);
                }
                break;
            case 1:
                if (choice.equals("全部显示")) {
                    // Mode values 0 to 4 follow the order of the offered labels, and rebuildMenu
                    // maps them back to the same labels.
                    MainScreen.initialMode = 0;
                } else if (choice.equals("不显名字")) {
                    MainScreen.initialMode = 1;
                } else if (choice.equals("不显宠物")) {
                    MainScreen.initialMode = 2;
                } else if (choice.equals("全部屏蔽")) {
                    MainScreen.initialMode = 3;
                } else if (choice.equals("自动屏蔽")) {
                    MainScreen.initialMode = 4;
                }
                break;
            case 0:
                if (choice.equals("1行")) {
                    MainScreen.lineCount = 1;
                } else if (choice.equals("2行")) {
                    MainScreen.lineCount = 2;
                } else if (choice.equals("3行")) {
                    MainScreen.lineCount = 3;
                } else if (choice.equals("4行")) {
                    MainScreen.lineCount = 4;
                } else if (choice.equals("全屏")) {
                    // Full screen fits as many lines as the screen height allows, minus one; a
                    // height of 320 with lineHeight 20 gives 15. rebuildMenu shows any count above
                    // 4 as full screen.
                    MainScreen.lineCount = MainCanvas.screenHeight / Config.lineHeight - 1;
                }
                // Runs after any answer on this row, so the main selector's total height always
                // matches lineCount.
                MainScreen.getInstance().getSelector().recomputeTotalHeight();
                break;
        }
        // Redraws every row so the value just chosen shows at once.
        rebuildMenu();
        return true;
    }

    public final boolean validateText(int index, String value) {
        // Only field 0 is checked. The request is sent only for the exact text 确认; any other text
        // shows an error and nothing is sent.
        if (index == 0) {
            if (value.equals("确认")) {
                PacketDispatcher.sendSkillRequest((short) 26, 0);
            } else {
                ComponentFactory.getInstance().createTextField("*2输入错误，不能删除！");
            }
        }
        return true;
    }

    public final void onBack() {
        // The values are copied in the order they are written, so whatever reads KEY_SYSTEM must
        // take the same nine fields in this order.
        int i = MainScreen.lineCount;
        boolean flag = SettingsStore.musicOn;
        boolean flag1 = SettingsStore.soundOn;
        boolean flag3 = SettingsStore.vibrateOn;
        int j = MainScreen.initialMode;
        boolean flag5 = SettingsStore.shakeOn;
        boolean flag6 = SettingsStore.effectOn;
        boolean flag7 = SettingsStore.autoPlay;
        boolean flag8 = SettingsStore.bubbleOn;

        StringBuffer stringbuffer = new StringBuffer();
        try {
            // The saved text joins the values with "|", for example
            // "3|true|false|true|0|false|true|false|true" for lineCount 3 and mode 0.
            stringbuffer.append(i);
            stringbuffer.append("|");
            stringbuffer.append(flag);
            stringbuffer.append("|");
            stringbuffer.append(flag1);
            stringbuffer.append("|");
            stringbuffer.append(flag3);
            stringbuffer.append("|");
            stringbuffer.append(j);
            stringbuffer.append("|");
            stringbuffer.append(flag5);
            stringbuffer.append("|");
            stringbuffer.append(flag6);
            stringbuffer.append("|");
            stringbuffer.append(flag7);
            stringbuffer.append("|");
            stringbuffer.append(flag8);
            PersistentCache.writeString("KEY_SYSTEM", stringbuffer.toString());
        } catch (Exception e) {
        }
        notifyClosed();
    }

    /**
     * Clears and refills the menu from the current values. Each setting appends a label line
     * prefixed "*9", then sets its value text with setLastItemText. The row order here must match
     * the indexes used in onDetach and acceptInput.
     */
    private void rebuildMenu() {
        menu2.clearItems();
        StringBuffer stringbuffer = new StringBuffer();

        stringbuffer.append("*9");
        stringbuffer.append("聊天条数");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*3");
        // A count above 4 is shown as full screen; otherwise the number is followed by 行, giving
        // "*33行" for 3.
        stringbuffer.append(MainScreen.lineCount > 4 ? "全屏" : new StringBuffer().append(MainScreen.lineCount).append("行").toString());
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*9");
        stringbuffer.append("角色显示");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*3");
        // A mode outside 0 to 4 leaves the value text as just the colour prefix "*3".
        switch (MainScreen.initialMode) {
            case 0:
                stringbuffer.append("全部显示");
                break;

            case 1:
                stringbuffer.append("不显名字");
                break;

            case 2:
                stringbuffer.append("不显宠物");
                break;

            case 3:
                stringbuffer.append("全部屏蔽");
                break;

            case 4:
                stringbuffer.append("自动屏蔽");
                break;
            default:
                break;
        }
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);


        stringbuffer.append("*9");
        stringbuffer.append("地图NPC显示");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);

        // On values are shown as "*3[开]" and off values as "*2[关]", using the same two labels that
        // acceptInput matches.
        if (SettingsStore.bubbleOn) {
            stringbuffer.append("*3");
            stringbuffer.append("[开]");
        } else {
            stringbuffer.append("*2");
            stringbuffer.append("[关]");
        }
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);


        stringbuffer.append("*9");
        stringbuffer.append("战斗名字显示");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);
        if (SettingsStore.soundOn) {
            stringbuffer.append("*3");
            stringbuffer.append("[开]");
        } else {
            stringbuffer.append("*2");
            stringbuffer.append("[关]");
        }
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*9");
        stringbuffer.append("游戏帮助");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);
        if (SettingsStore.vibrateOn) {
            stringbuffer.append("*3");
            stringbuffer.append("[开]");
        } else {
            stringbuffer.append("*2");
            stringbuffer.append("[关]");
        }
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*9");
        stringbuffer.append("显示系统时间");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);
        if (SettingsStore.autoPlay) {
            stringbuffer.append("*3");
            stringbuffer.append("[开]");
        } else {
            stringbuffer.append("*2");
            stringbuffer.append("[关]");
        }
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*9");
        stringbuffer.append("显示战斗外快捷键");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);
        if (SettingsStore.effectOn) {
            stringbuffer.append("*3");
            stringbuffer.append("[开]");
        } else {
            stringbuffer.append("*2");
            stringbuffer.append("[关]");
        }
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*9");
        stringbuffer.append("显示战斗内快捷键");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);
        if (SettingsStore.shakeOn) {
            stringbuffer.append("*3");
            stringbuffer.append("[开]");
        } else {
            stringbuffer.append("*2");
            stringbuffer.append("[关]");
        }
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);

        // Rows 8 and 9 get no value text because they open other screens.
        stringbuffer.append("*9");
        stringbuffer.append("自动战斗设置");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*9");
        stringbuffer.append("系统快捷键设置");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append("*9");
        stringbuffer.append("切磋");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);
        if (SettingsStore.musicOn) {
            stringbuffer.append("*3");
            stringbuffer.append("[开]");
        } else {
            stringbuffer.append("*2");
            stringbuffer.append("[关]");
        }
        menu2.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);

        // The deletion row uses prefix "*2" instead of "*9" and gets no value text.
        stringbuffer.append("*2");
        stringbuffer.append("删除角色");
        menu2.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);
    }
}
