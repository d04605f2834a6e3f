/*
 * Runs one mount window for two flows, upgrade and evolve, chosen by the mode given to setLevel
 * and read back through depth or getDepth(). A server message in handleEvent (case 0 or 10) picks
 * the mount by serial, keeps the server prompt in templatePrompt and redraws the info text, images
 * and material label. Tapping the material slot opens a picker of matching bag items, and
 * acceptOption stores the pick and sends a preview request. The preview reply (case 1 or 13) makes
 * the confirm button focusable. The button asks for confirmation, and onIndexChanged sends the
 * confirm command.
 */
package unnamed;

import java.util.Vector;

/**
 * 坐骑升阶/进化窗口。
 *
 * <p>同一个窗口承载两种流程：</p>
 * <ul>
 *   <li>升阶：材料是道具列表里的升阶道具</li>
 *   <li>进化：材料是道具列表里的进灵 / 进仙 / 进神卡</li>
 * </ul>
 */
public final class MountUpgradeWindow extends WidgetContainer {
    /** 当前窗口是“升阶”还是“进化”模式。 */
    public static final int MODE_UPGRADE = 1;
    /**
     * Both mode values also serve as the confirmation node index passed to createNode, so
     * onIndexChanged can match its index directly against the current mode.
     */
    public static final int MODE_EVOLVE = 2;

    /** 基础坐骑槽位：承载当前选中的坐骑预览。 */
    private static final int SLOT_BASE = 359003;
    /** 结果槽位：显示升阶/进化后的预览结果。 */
    private static final int SLOT_RESULT = 359004;
    /** 材料摆放槽位：放入升阶道具/进化卡，并提供更换/查看/卸下。 */
    private static final int SLOT_MOUNT = 359016;
    /** 当前坐骑标签。 */
    private static final int LABEL_CURRENT = 359001;
    /** 结果标签；升阶模式下禁用。 */
    private static final int LABEL_RESULT = 359002;
    /** 材料标签：显示所需材料名称。 */
    private static final int LABEL_MATERIAL = 359017;
    /** 升阶成功率 / 简短结果说明。 */
    private static final int LIST_INFO = 359013;
    /** 服务端下发的提示文本。 */
    private static final int LIST_HELP = 359014;
    /** 升阶/进化按钮。 */
    private static final int BUTTON_UPGRADE = 359008;
    /** 升阶模式下禁用的按钮。 */
    private static final int BUTTON_HELP = 359012;

    /** 预览时由服务端给出的默认提示文本，卸下/取消时需要恢复。 */
    private String templatePrompt = "";
    /** 当前要升阶/进化的坐骑。 */
    private EliteCombatant currentMount;
    /** 进化结果的预览图编号；0 表示沿用当前坐骑图。 */
    private int pendingTier;
    /** 当前拖入窗口的升阶材料 / 进化卡。 */
    private ItemData selectedItem;

    private ListItem slotBase;
    private ListItem slotResult;
    private ListItem slotMount;
    /**
     * listInfo holds the tier and success-rate lines written by showUpgradeInfo and showMountInfo.
     */
    private Selector listInfo;
    /**
     * Despite its name, listMount is bound to LIST_HELP and carries the server prompt text; every
     * reset path refills it from templatePrompt.
     */
    private Selector listMount;

    /**
     * Caches the slot and list widgets. setLevel and every handler dereference these fields
     * without null checks, so they rely on this having run first.
     */
    protected final void onLoaded() {
        slotBase = (ListItem) findItem(SLOT_BASE);
        slotResult = (ListItem) findItem(SLOT_RESULT);
        slotMount = (ListItem) findItem(SLOT_MOUNT);
        slotMount.centerIcon = new Sprite(250000);
        slotBase.addFlags(2);
        slotResult.addFlags(2);
        listInfo = (Selector) findItem(LIST_INFO);
        listInfo.addFlags(2);
        listMount = (Selector) findItem(LIST_HELP);
        listMount.initTimers(2000);
        initHelpButton();
    }

    public final void onHelp() {
        if (getDepth() == MODE_UPGRADE) {
            ComponentFactory.getInstance().showChat("*5【升阶说明】_*5①.*3坐骑*9升阶需要升阶道具：*3玄冥丹*9。_*5②.*3飞天*9升阶需要升阶道具：*3乾坤石*9。_*5③.*9声望达*31100*9每天可在龙虎山*3斫焰童子*9处领取1个升阶道具；_*9击败BOSS、仙灵塔怪物也有几率掉落升阶道具；_*9商城处也可购得升阶道具。_*5④.*9使用高于或等于骑乘品阶的升阶道具，升阶的成功率为：*3100%*9。_*5⑤.*9使用低于骑乘1阶的升阶道具，升阶的成功率为：*350%*9。_*5⑥.*9使用低于骑乘2阶的升阶道具，升阶的成功率为：*325%*9。_*5⑦.*9可把*3低阶*9玄冥丹/乾坤石*3合成*9为*3高一阶*9的。");
        } else if (getDepth() == MODE_EVOLVE) {
            ComponentFactory.getInstance().showChat("*5【进化说明】_*5①.*3普通*9骑乘可进化为*3灵兽/器*9骑乘，需要进化道具：对应类型的*3进灵卡*9。_*5②.*3灵兽/器*9骑乘可进化为*3仙兽/器*9骑乘，需要进化道具：对应类型的*3进仙卡*9。_*5③.*3仙兽/器*9骑乘可进化为*3神兽/器*9骑乘，需要进化道具：对应类型的*3进神卡*9。_*5④.*9声望达*36000*9可在龙虎山*3功曹使者*9处购得进化道具；商城处也可购得。_*5⑤.*9需要符合条件的进化道具才能成功进化；_*9例如：*39阶普通玄黄*9要进化为*3灵兽玄黄*9，就需要*39阶玄黄进灵卡*9；_*315阶仙兽玄黄*9要进化为*3神兽玄黄*9，就需要*315阶玄黄进神卡*9……");
        }
    }

    /**
     * The confirm button starts unfocusable in both modes; only a preview reply in handleEvent
     * (case 1 or 13) makes it focusable again.
     */
    public final void setLevel(int mode) {
        super.setLevel(mode);
        Widget confirmButton = findItem(BUTTON_UPGRADE);
        confirmButton.setFocusable(false);
        if (mode == MODE_UPGRADE) {
            String confirmText = "升阶";
            String title = "升阶";
            // Example: with a 240-pixel screen the base slot sits at x = 60 and the material slot
            // at x = 140; a 40-wide slot with a 24-wide label puts the label at 140 + (40 - 24) /
            // 2 = 148, centred under the slot.
            slotBase.posX = (short) (MainCanvas.screenWidth / 4);
            findItem(LABEL_CURRENT).posX = slotBase.posX;
            slotMount.posX = (short) (slotBase.posX + 80);
            Widget materialTag = findItem(LABEL_MATERIAL);
            materialTag.posX = (short) (slotMount.posX + (slotMount.width - materialTag.width) / 2);
            // Disabling the result slot also stops refreshImages from drawing a result image in
            // upgrade mode, since it returns when the slot is not enabled.
            slotResult.setEnabled(false);
            findItem(LABEL_RESULT).setEnabled(false);
            findItem(BUTTON_HELP).setEnabled(false);
            confirmButton.setText(confirmText);
            setTitle(title);
        } else if (mode == MODE_EVOLVE) {
            findItem(LABEL_CURRENT).addFlags(8388608);
            findItem(LABEL_CURRENT).setText("进化前");
            findItem(LABEL_RESULT).addFlags(8388608);
            findItem(LABEL_RESULT).setText("进化后");
            confirmButton.setText("进化");
            setTitle("进化");
        }
    }

    /**
     * Handles the option picked from the menu that onDetach shows for a filled material slot;
     * input from any other focused widget is ignored, and the method returns true in every case.
     */
    public final boolean acceptInput(String option) {
        int widgetId = getFocusedId();
        if (widgetId != SLOT_MOUNT) {
            return true;
        }
        if (option.equals("查看")) {
            if (slotMount.value != 0) {
                PacketDispatcher.requestPartyInfo(slotMount.value);
            }
        } else if (option.equals("卸下")) {
            // Unloading restores the prompt saved by the last load message; in upgrade mode the
            // info falls back to no target tier and a 0% rate.
            resetSelection();
            listMount.reset();
            listMount.addTextSplit(templatePrompt);
            if (depth == MODE_UPGRADE) {
                showUpgradeInfo(currentMount, 0, 0);
            }
        } else if (option.equals("更换")) {
            if (depth == MODE_UPGRADE) {
                openItemPicker((byte) MODE_UPGRADE);
            } else if (depth == MODE_EVOLVE) {
                openItemPicker((byte) MODE_EVOLVE);
            }
        }
        return true;
    }

    /**
     * An empty material slot (value 0) opens the picker at once; a filled one first offers change,
     * view or unload. The confirm button does nothing until both a mount and a material are set.
     */
    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case SLOT_MOUNT:
                if (0 == slotMount.value) {
                    openItemPicker((byte) depth);
                } else {
                    ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
                }
                break;
            case BUTTON_UPGRADE:
                if (currentMount == null) {
                    break;
                }
                if (selectedItem == null) {
                    break;
                }
                if (MODE_UPGRADE == depth) {
                    ComponentFactory.getInstance().createNode("确认升阶？", MODE_UPGRADE, this);
                } else if (MODE_EVOLVE == depth) {
                    ComponentFactory.getInstance().createNode("确认进化？", MODE_EVOLVE, this);
                }
                break;
        }
    }

    /**
     * Receives the answer to the confirmation node. The command goes out only when the answer
     * index equals the current mode: sub-code 3 for upgrade, 11 for evolve, each with the mount
     * serial and the material serial.
     */
    public final void onIndexChanged(int index) {
        if (currentMount == null || selectedItem == null) {
            return;
        }
        if (MODE_UPGRADE == depth && index == MODE_UPGRADE) {
            PacketList.sendByteTwoInts(1024, (byte) 3, currentMount.serial, selectedItem.serial);
        } else if (MODE_EVOLVE == depth && index == MODE_EVOLVE) {
            PacketList.sendByteTwoInts(1024, (byte) 11, currentMount.serial, selectedItem.serial);
        }
    }

    /**
     * Builds the candidate list from the inventory and hands it to the picker panel. With no mount
     * selected no item passes, so the panel opens with an empty list.
     */
    private void openItemPicker(byte mode) {
        Vector bagItems = UnitRegistry.getInventory();
        Vector candidates = new Vector(2);
        int count = bagItems.size();
        for (int i = 0; i < count; ++i) {
            ItemData item;
            // Skips sellable items and the item already placed in the slot, so a change never
            // offers the current material again.
            if (!(item = (ItemData) bagItems.elementAt(i)).isSellable() && item != this.selectedItem && this.currentMount != null) {
                if (mode == MODE_UPGRADE) {
                    // 升阶道具的编码区间随坐骑类型而不同
                    int j;
                    // Both bounds are inclusive: a collectible mount accepts codes 328700201 to
                    // 328700217, any other mount 328700301 to 328700317.
                    if (!((j = (int) item.code) >= (currentMount.isCollectible() ? 328700201 : 328700301) && j <= (currentMount.isCollectible() ? 328700217 : 328700317))) {
                        continue;
                    }
                }

                if (mode == MODE_EVOLVE) {
                    // 进化卡需与坐骑同阶，且类型为坐骑的下一级（2 之后为 4）
                    boolean matches = false;
                    if (ItemData.isEvolveCard(item.code) && item.grade == this.currentMount.level) {
                        int k;
                        // Example: a mount whose code ends in 0 needs a card ending in 1, one
                        // ending in 1 needs 2, and one ending in 2 skips to a card ending in 4.
                        if ((k = this.currentMount.code % 10) != 2) {
                            k += 1;
                        } else {
                            k = 4;
                        }

                        if (k == item.code % 10) {
                            matches = true;
                        }
                    }
                    if (matches == false) {
                        continue;
                    }
                }
                candidates.addElement(item);
            }
        }
        TradeScreen picker = ComponentFactory.getInstance().createChatPanel(this, candidates);
        // When the panel opens with nothing selected, its left label becomes a buy button that
        // carries command 1024 with argument 40.
        if (picker != null && picker.hasSelection() == false) {
            String str = "购买";
            picker.pendingCommand = 1024;
            picker.pendingArg = 40;
            if (str != null && !"".equals(str)) {
                picker.setLeftLabel(str);
            }
        }
    }

    /**
     * Stores the picked item only if the material slot has focus, but sends the preview request
     * either way: sub-code 13 for evolve, 1 for upgrade. It reads currentMount.serial, so a mount
     * must already be selected.
     */
    public final boolean acceptOption(ItemData item) {
        if (SLOT_MOUNT == getFocusedId()) {
            selectedItem = item;
            slotMount.setItem(item);
        }
        if (depth == MODE_EVOLVE) {
            PacketList.sendByteTwoInts(1024, (byte) 13, currentMount.serial, item.serial);
        } else if (depth == MODE_UPGRADE) {
            PacketList.sendByteTwoInts(1024, (byte) 1, currentMount.serial, item.serial);
        }

        return true;
    }

    /**
     * 刷新升阶模式下的状态说明。
     *
     * <p>当服务端返回成功率或目标阶级时，这里把它们落到固定文本框里，
     * 让玩家一眼看到“当前品阶”“目标品阶”“成功率”。</p>
     */
    private void showUpgradeInfo(EliteCombatant record, int pendingTier, int successRate) {
        listInfo.reset();
        if (record == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("*9");
        buffer.append(record.title);
        buffer.append(":");
        buffer.append(record.kind2);
        buffer.append("品阶");
        // The reset paths pass 0 for both values, which leaves out the arrow part and shows a 0%
        // rate.
        if (pendingTier > 0) {
            buffer.append(" → ");
            buffer.append("*3");
            buffer.append(pendingTier);
            buffer.append("品阶");
        }

        listInfo.appendLine(buffer.toString());
        buffer.setLength(0);
        buffer.append("*9成功概率:");
        buffer.append("*3");
        buffer.append(successRate);
        buffer.append('%');
        listInfo.appendLine(buffer.toString());
    }

    /**
     * 进化模式下的坐骑说明：当前名称与描述，以及进化后的目标等级。
     */
    private void showMountInfo(EliteCombatant record, int pendingTier) {
        listInfo.reset();
        if (record == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(record.title);
        buffer.append(":");
        buffer.append(record.getDescription());
        if (pendingTier > 0) {
            buffer.append("*9");
            buffer.append(" → ");
            String[] grades;
            // The beast grade names apply only to a record whose code passes isMaterial and which
            // is collectible; every other record uses the item grade names.
            if (ItemData.isMaterial(record.code) && record.isCollectible()) {
                grades = GameText.beastGrades;
            } else {
                grades = GameText.itemGrades;
            }

            int tier = ItemData.getSubType(pendingTier);
            buffer.append(GameText.starMarkers[tier]);
            buffer.append(grades[tier]);
        }

        listInfo.appendLine(buffer.toString());
    }

    /** 在背包和仓库里按 serial 查找坐骑。 */
    private static EliteCombatant findMount(int serial) {
        Vector items = UnitRegistry.getInventory();

        int i;
        ItemData item;
        for (i = 0; i < items.size(); ++i) {
            if ((item = (ItemData) items.elementAt(i)).serial == serial && ItemData.isMaterial(item.code)) {
                return (EliteCombatant) item;
            }
        }

        items = UnitRegistry.getStorage();

        for (i = 0; i < items.size(); ++i) {
            if ((item = (ItemData) items.elementAt(i)).serial == serial && ItemData.isMaterial(item.code)) {
                return (EliteCombatant) item;
            }
        }

        return null;
    }

    /** 记录当前坐骑与进化结果的预览图编号。 */
    private void setSelection(EliteCombatant record, int pendingTier) {
        currentMount = record;
        this.pendingTier = pendingTier;
    }

    /**
     * The base image comes from the mount's cost value. The result image shows only in evolve
     * mode: a positive pendingTier builds a new image, 0 reuses the base one, and a negative value
     * leaves the old badge as it was.
     */
    private void refreshImages() {
        if (currentMount == null) {
            return;
        }

        Pet baseImage;
        slotBase.badge = baseImage = GameUi.createBlankGrid(this.currentMount.cost);
        if (!slotResult.isEnabled()) {
            return;
        }

        if (pendingTier > 0) {
            slotResult.badge = GameUi.createBlankGrid(pendingTier);
        } else if (pendingTier == 0) {
            slotResult.badge = baseImage;
        }
    }

    /** 清空已放入的材料并隐藏确认按钮。 */
    private void resetSelection() {
        selectedItem = null;
        slotMount.clear();
        findItem(BUTTON_UPGRADE).setFocusable(false);
    }

    /** 根据“升阶/进化”模式切换材料标签文案。 */
    private void updateMaterialLabel() {
        Widget label;
        label = findItem(LABEL_MATERIAL);
        String text;
        if (currentMount != null) {
            if (getDepth() == MODE_UPGRADE) {
                if (currentMount.isCollectible()) {
                    label.setText("玄冥丹");
                } else {
                    label.setText("乾坤石");
                }
            } else if (getDepth() == MODE_EVOLVE) {
                text = "材料";
                // Case 2 runs into case 3, so both last digits show the same card name; any other
                // digit keeps the generic "材料" text.
                switch (currentMount.code % 10) {
                    case 0:
                        text = "进灵卡";
                        break;
                    case 1:
                        text = "进仙卡";
                        break;
                    case 2:
                    case 3:
                        text = "进神卡";
                    default:
                }

                label.setText(text);
            }
        } else {
            label.setText("材料");
        }
    }

    /** 服务端升阶/进化消息，按首字节分发。 */
    public final void handleEvent(PacketList event) {
        switch (event.getByteAt(0)) {
            case 0:
                resetSelection();
                setSelection(findMount(event.getIntAt(1)), 0);
                showUpgradeInfo(currentMount, 0, 0);
                refreshImages();
                listMount.reset();
                templatePrompt = event.getStringAt(2);
                listMount.addTextSplit(templatePrompt);
                updateMaterialLabel();
                return;
            case 1:
                // Byte 1 is the target tier and byte 2 the success rate, shown together with the
                // hint string at position 3.
                showUpgradeInfo(currentMount, event.getByteAt(1), event.getByteAt(2));
                findItem(BUTTON_UPGRADE).setFocusable(true);
                listMount.reset();
                listMount.addTextSplit(event.getStringAt(3));

                return;
            case 2:
            case 4:
                resetSelection();
                showUpgradeInfo(currentMount, 0, 0);
                listMount.reset();
                listMount.addTextSplit(templatePrompt);
                return;
            default:
                return;
            case 3:
                resetSelection();
                EliteCombatant cm = findMount(event.getIntAt(1));
                setSelection(cm, 0);
                showUpgradeInfo(currentMount, 0, 0);
                refreshImages();
                listMount.reset();
                templatePrompt = event.getStringAt(2);
                listMount.addTextSplit(templatePrompt);
                // When the mount window (id 352) is open and accepts the changed mount, it is told
                // to refresh through onEnter.
                MountWindow cw = (MountWindow) ComponentFactory.getInstance().getExisting(352);
                if (cw != null && cm != null && cw.replaceItem(cm)) {
                    cw.onEnter();
                }

                return;
            case 10:
                resetSelection();
                // Int 3 becomes the result image number and int 2 the grade shown in the text; the
                // prompt string sits at position 4.
                setSelection(findMount(event.getIntAt(1)), event.getIntAt(3));
                showMountInfo(currentMount, event.getIntAt(2));
                refreshImages();
                listMount.reset();
                templatePrompt = event.getStringAt(4);
                listMount.addTextSplit(templatePrompt);
                updateMaterialLabel();
                return;
            case 11:
                resetSelection();
                EliteCombatant cmc = findMount(event.getIntAt(1));
                setSelection(cmc, event.getIntAt(3));
                showMountInfo(currentMount, event.getIntAt(2));
                refreshImages();
                listMount.reset();
                templatePrompt = event.getStringAt(4);
                listMount.addTextSplit(templatePrompt);
                MountWindow cwc = (MountWindow) ComponentFactory.getInstance().getExisting(352);
                if (cwc != null && cmc != null && cwc.replaceItem(cmc)) {
                    cwc.onEnter();
                }

                return;
            // Unlike cases 2 and 4, this leaves the info text as it is and only clears the
            // material and the prompt.
            case 12:
                resetSelection();
                listMount.reset();
                listMount.addTextSplit(templatePrompt);
                return;
            case 13:
                findItem(BUTTON_UPGRADE).setFocusable(true);
                listMount.reset();
                listMount.addTextSplit(event.getStringAt(1));
        }
    }
}
