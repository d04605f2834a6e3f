/*
 * Runs pet training rooms laid out as a grid, where grid cursor c is room position c+1. Server
 * replies under message 1135 fill two lists: trainingSlots (pets in training) and trainingRecords
 * (room opening times). handleKeyEvent reads both lists to switch the controls between start mode
 * and training mode. A training is started by choosing a pet through the list menu
 * (acceptSelection), then a level and a number of hours through option menus (acceptInput), then
 * pressing start; on an occupied room the same button sends the retrieve request. Every request
 * has two forms: depth 1 uses one set of sub-codes, and any other depth uses another set that also
 * carries IsoMap's selected id.
 */
package unnamed;

import java.util.Vector;

public final class PetTrainingPanel extends ContainerPanel
{

    private ItemGridView itemList;

    private ButtonWidget selectButton;

    private ButtonWidget startButton;

    private ButtonWidget petSlot;

    private ButtonWidget levelButton;

    private ButtonWidget levelLabel;

    private ButtonWidget durationLabel;

    private ButtonWidget remainingLabel;

    private ButtonWidget rewardLabel;

    private ButtonWidget expLabel;

    private ScrollList infoText;

    private ButtonWidget timeButton;

    /**
     * Set by acceptSelection or from an occupied slot in handleKeyEvent, and cleared to null by
     * setTrainingUi(true).
     */
    private GameObject selectedPet;

    /**
     * Holds 1, 2, 3 or 5; acceptInput never sets 4.
     */
    private byte trainingLevel;

    /**
     * Holds 1, 2, 6 or 12, as mapped from the hour options in acceptInput.
     */
    private int trainingHours;

    /**
     * Holds 7 or 30 from the day options; onIndexChanged sends it.
     */
    private int trainingDays;

    /**
     * One EntryList per pet in training: field 0 is the pet type id, 1 the 1-based room position,
     * 2 the level code, 3 to 5 the values given to showReward, and 6 the seconds used to start the
     * slot timer.
     */
    private Vector trainingSlots;

    /**
     * One EntryList per opened room: field 0 is the 1-based position and field 1 the remaining
     * seconds that handleKeyEvent formats.
     */
    private Vector trainingRecords;

    /**
     * A one-second throttle, so onUpdate rewrites the countdown label at most once per expiry.
     */
    private Timeout trainingTimer;

    /**
     * Indexed by zero-based cursor. Entries are created lazily in handleKeyEvent and set to null
     * when a slot-removal packet arrives.
     */
    private Timeout[] slotTimers;

    public PetTrainingPanel()
    {
        trainingSlots = new Vector();
        trainingRecords = new Vector();
        trainingTimer = new Timeout(1000);
    }

    protected final void onLoaded()
    {
        itemList = (ItemGridView) findItem(405001);

        int itemCount = itemList.getItemCount();
        // Every grid cell is bound through bindItemAt with an index offset of 10 before the
        // markers are filled.
        itemList.addFlag(0x800010);

        for (int i = 0; i < itemCount; i++)
        {
            bindItemAt(i + 10, 405001);
        }
        itemList.fillMarkers();

        selectButton = (ButtonWidget) findItem(405002);

        startButton = (ButtonWidget) findItem(405003);

        levelButton = (ButtonWidget) findItem(405005);

        levelLabel = (ButtonWidget) findItem(405006);
        levelLabel.addFlag(0x2);

        durationLabel = (ButtonWidget) findItem(405007);
        durationLabel.setText("训练时间：");

        remainingLabel = (ButtonWidget) findItem(405008);
        remainingLabel.addFlag(0x2);

        rewardLabel = (ButtonWidget) findItem(405010);
        rewardLabel.addFlag(0x2);

        expLabel = (ButtonWidget) findItem(405012);
        expLabel.addFlag(0x2);

        petSlot = (ButtonWidget) findItem(405004);
        petSlot.addFlag(0x2);

        timeButton = (ButtonWidget) findItem(405014);
        ((Widget) timeButton).color = GameConfig.colorYellow;
        timeButton.setVisible(false);

        infoText = (ScrollList) findItem(405015);

        // Sized to the cell count so that any cursor value can index it. refreshInfo comes last
        // because it needs infoText.
        slotTimers = new Timeout[itemCount];
        refreshInfo();
    }

    /**
     * At depth 1 this sends sub-codes 12 and 15 with no extra data; at any other depth it sends 2
     * and 5 with the selected map id.
     */
    public final void setDepth(int depth)
    {
        super.setDepth(depth);

        if (1 == depth)
        {
            PacketList.sendByte(1135, (byte) 12);
            PacketList.sendByte(1135, (byte) 15);
        }
        else
        {
            PacketList.sendByteInt(1135, (byte) 2, IsoMap.getInstance().getSelectedId());
            PacketList.sendByteInt(1135, (byte) 5, IsoMap.getInstance().getSelectedId());
        }
    }

    /**
     * Rebuilds the info list from scratch: the player's silver, then attribute 52 through
     * updateLastItem.
     */
    private void refreshInfo()
    {
        infoText.clearItems();

        infoText.addLine("\u94F6\u4E24:" + GameState.gameContext.getSilver());

        infoText.updateLastItem("\u4ED9\u6676:" + GameState.gameContext.getAttribute((byte) 52));
    }

    protected final void onDetach(Widget widget)
    {
        Vector slot;

        switch (widget.id)
        {
            case 405002:
            case 405004:

                // Candidates are the player first, then each owned companion, skipping any whose
                // type id is already in trainingSlots. The menu has this panel as its listener.
                slot = new Vector();
                if (-1 == indexOfSlot(GameState.gameContext.getTypeId()))
                {
                    slot.addElement(GameState.gameContext);
                }

                for (int i = 0; i < GameState.ownedCompanions.size(); i++)
                {
                    if (-1 != indexOfSlot(((Banner) GameState.ownedCompanions.elementAt(i)).getTypeId()))
                    {
                        continue;
                    }
                    slot.addElement(GameState.ownedCompanions.elementAt(i));
                }

                final PetListScreen slotPopup = WidgetFactory.getInstance().createListMenu(slot, new String[]
                {
                    "\u653E\u5165", "\u67E5\u770B"
                }, this);
                slotPopup.setTitle("\u8BAD\u7EC3\u9009\u62E9");
                return;

            case 405003:

                // Positions are 1-based, so cursor 0 matches a slot whose position field is 1. A
                // room that already holds a pet sends the retrieve request keyed by that pet's id.
                final EntryList trainedSlot = findSlotByPos(itemList.getCursor() + 1);

                // 如果已被训练过，再次点击则取回，否则开始训练
                if (trainedSlot != null)
                {
                    if (getDepth() == 1)
                    {
                        PacketList.getInstance();
                        // 取训练结果
                        PacketList.sendByteInt(1135, (byte) 11, trainedSlot.valueAt(0));
                    }
                    else
                    {
                        PacketList.getInstance();
                        // 取训练结果
                        PacketList.sendByteIntByte(1135, (byte) 1, IsoMap.getInstance().getSelectedId(), trainedSlot.valueAt(0));
                    }
                    return;
                }

                // The checks run in a fixed order: pet, then level, then hours. An empty label
                // text means not chosen yet, because a pet switch and setTrainingUi(true) reset
                // both labels to "".
                if (selectedPet == null)
                {
                    WidgetFactory.getInstance().createTextFieldWithLimit("\u8BF7\u653E\u5165\u60A8\u7684\u5BF9\u8C61", 2000);
                    return;
                }


                if (this.levelLabel.text.equals(""))
                {
                    WidgetFactory.getInstance().createTextFieldWithLimit("\u8BF7\u9009\u62E9\u8BAD\u7EC3\u6A21\u5F0F", 2000);
                    return;
                }

                if (this.remainingLabel.text.equals(""))
                {
                    WidgetFactory.getInstance().createTextFieldWithLimit("\u8BF7\u9009\u62E9\u8BAD\u7EC3\u65F6\u95F4", 2000);
                    return;
                }

                // The start request carries the pet id, level, 1-based position and hours; the
                // non-depth-1 form puts the map id in front of them.
                if (getDepth() == 1)
                {
                    PacketList.sendItems5(1135, new ByteValue((byte) 10), new IntValue(selectedPet.getTypeId()), new ByteValue(trainingLevel), new ByteValue((byte) (itemList.getCursor() + 1)), new IntValue(trainingHours));
                }
                else
                {
                    PacketList.sendItems6(1135, new ByteValue((byte) 0), new IntValue(IsoMap.getInstance().getSelectedId()), new IntValue(selectedPet.getTypeId()), new ByteValue(trainingLevel), new ByteValue((byte) (itemList.getCursor() + 1)), new IntValue(trainingHours));
                }
                return;

            case 405005:
                if (selectedPet == null)
                {
                    WidgetFactory.getInstance().createTextFieldWithLimit("\u8BF7\u653E\u5165\u60A8\u7684\u5BF9\u8C61", 2000);
                    return;
                }

                // Cursor 2 and above offers four levels; the first two cells offer only two.
                if (itemList.getCursor() >= 2)
                {
                    WidgetFactory.getInstance().showOptions(new String[]
                    {
                        "初级训练", "中级训练", "高级训练", "特级训练"
                    }, this);
                }
                else
                {
                    WidgetFactory.getInstance().showOptions(new String[]
                    {
                        "初级训练", "中级训练"
                    }, this);
                }

                return;

            case 405007:
                if (selectedPet == null)
                {
                    WidgetFactory.getInstance().createTextFieldWithLimit("\u8BF7\u653E\u5165\u60A8\u7684\u5BF9\u8C61", 2000);
                    return;
                }

                // Offers the same cursor split for hours: four options from cursor 2, three below
                // it.
                if (itemList.getCursor() >= 2)
                {
                    WidgetFactory.getInstance().showOptions(new String[]
                    {
                        "一小时", "两小时", "六小时", "十二小时"
                    }, this);
                }
                else
                {
                    WidgetFactory.getInstance().showOptions(new String[]
                    {
                        "一小时", "两小时", "六小时"
                    }, this);
                }

                return;

            case 405014:
                // acceptInput maps these two day options to 7 or 30 days and a cost of 50 or 150.
                WidgetFactory.getInstance().showOptions(new String[]{"\u4E03\u5929", "\u4E09\u5341\u5929"}, this);
                return;
        }
    }

    /**
     * Only option index 0 sends the open-room request, with the current 1-based position and the
     * trainingDays stored earlier by acceptInput.
     */
    public final void onIndexChanged(int index)
    {
        if (0 == index)
        {
            if (getDepth() == 1)
            {
                PacketList.sendItems3(1135, new ByteValue((byte) 16), new ByteValue((byte) (itemList.getCursor() + 1)), new IntValue(trainingDays));
            }
            else
            {
                PacketList.sendItems4(1135, new ByteValue((byte) 6), new IntValue(IsoMap.getInstance().getSelectedId()), new ByteValue((byte) (itemList.getCursor() + 1)), new IntValue(trainingDays));
            }
        }
    }

    /**
     * Receives every option string from this panel's menus. With the time button disabled and no
     * pet chosen, it shows a notice and does nothing else.
     */
    public final boolean acceptInput(String string)
    {
        if (!this.timeButton.isEnabled() && selectedPet == null)
        {
            WidgetFactory.getInstance().createTextFieldWithLimit("\u8BF7\u653E\u5165\u60A8\u7684\u5BF9\u8C61", 2000);
            return true;
        }

        // Stays 0 unless a day option was chosen; only the day branches set it.
        int diamond = 0;
        if (string.equals("\u521D\u7EA7\u8BAD\u7EC3"))
        {
            levelLabel.setText("\u521d\u7ea7\u8bad\u7ec3");
            trainingLevel = ((byte) 1);
        }
        else if (string.equals("\u4E2D\u7EA7\u8BAD\u7EC3"))
        {
            levelLabel.setText("\u4e2d\u7ea7\u8bad\u7ec3");
            trainingLevel = ((byte) 2);
        }
        else if (string.equals("\u9AD8\u7EA7\u8BAD\u7EC3"))
        {
            levelLabel.setText("\u9ad8\u7ea7\u8bad\u7ec3");
            trainingLevel = ((byte) 3);
        }
        else if (string.equals("\u7279\u7EA7\u8BAD\u7EC3"))
        {
            levelLabel.setText("\u7279\u7ea7\u8bad\u7ec3");
            trainingLevel = ((byte) 5);
        }
        else if (string.equals("\u4E00\u5C0F\u65F6"))
        {
            remainingLabel.setText("\u4E00\u5C0F\u65F6");
            trainingHours = 1;
        }
        else if (string.equals("\u4E24\u5C0F\u65F6"))
        {
            remainingLabel.setText("\u4e24\u5c0f\u65f6");
            trainingHours = 2;
        }
        else if (string.equals("\u516D\u5C0F\u65F6"))
        {
            remainingLabel.setText("\u516d\u5c0f\u65f6");
            trainingHours = 6;
        }
        else if (string.equals("\u5341\u4E8C\u5C0F\u65F6"))
        {
            remainingLabel.setText("\u5341\u4e8c\u5c0f\u65f6");
            trainingHours = 12;
        }
        else if (string.equals("\u4E03\u5929"))
        {
            trainingDays = 7;
            diamond = 50;
        }
        else if (string.equals("\u4E09\u5341\u5929"))
        {
            trainingDays = 30;
            diamond = 150;
        }

        // Shows a cost confirmation only while the time button is visible and the current position
        // has no opening record.
        if (timeButton.isVisible())
        {
            if (-1 == indexOfRecord(itemList.getCursor() + 1))
            {
                final StringBuffer sb = new StringBuffer();
                sb.append("*2");
                sb.append("\u60A8\u786E\u5B9A\u82B1");
                sb.append(diamond);
                sb.append("\u4ED9\u6676");
                sb.append("\u6765\u6253\u5F00\u6B64\u9759\u5BA4");

                WidgetFactory.getInstance().createSprite(sb.toString(), 0, this);
            }
        }

        // Once a pet, a level and hours are all chosen, sends them (sub-code 13, or 3 with the map
        // id) after each choice.
        if (selectedPet != null)
        {

            if (!levelLabel.text.equals("") && !remainingLabel.text.equals(""))
            {
                if (getDepth() == 1)
                {
                    PacketList.sendItems4(1135, new ByteValue((byte) 13), new IntValue(selectedPet.getTypeId()), new ByteValue(trainingLevel), new IntValue(trainingHours));
                }
                else
                {
                    PacketList.sendItems5(1135, new ByteValue((byte) 3), new IntValue(IsoMap.getInstance().getSelectedId()), new IntValue(selectedPet.getTypeId()), new ByteValue(trainingLevel), new IntValue(trainingHours));
                }
            }
        }


        return true;
    }

    /**
     * Choosing a different pet clears the level, hours and reward labels. selectedPet is assigned
     * even when the pet is turned away as already in training; only the sprite update is skipped
     * then.
     */
    public final boolean acceptSelection(GameObject gameobjects)
    {
        if (selectedPet != null)
        {
            if (selectedPet.getTypeId() != gameobjects.getTypeId())
            {
                levelLabel.setText("");
                remainingLabel.setText("");
                rewardLabel.setText("");
                expLabel.setText("");
            }
        }

        selectedPet = gameobjects;
        if (-1 != indexOfSlot(selectedPet.getTypeId()))
        {
            WidgetFactory.getInstance().createTextFieldWithLimit("\u5BF9\u8C61\u6B63\u5728\u8BAD\u7EC3\u4E2D..", 2000);
            return false;
        }

        petSlot.marker = selectedPet.createSprite();
        return true;
    }

    public final void onEvent(PacketList packetlist)
    {
        int pets;
        int howMany;

        // Byte 0 is the sub-code chosen by the server.
        switch (packetlist.getByteAt(0))
        {
            case 0:
            case 2:
                // Byte 1 is the entry count, and the items after the first two are split evenly.
                // For example, 16 items with a count of 2 give 7 values per entry, read from
                // offsets 2 and 9. Entries whose pet id is already listed are skipped, and a count
                // of 0 returns without refreshing.
                if (0 < (pets = packetlist.getByteAt(1)))
                {
                    howMany = (packetlist.items.size() - 2) / pets;
                    for (int i = 0; i < pets; i++)
                    {
                        EntryList slot = packetlist.getRange(howMany, 2 + i * howMany);
                        if (-1 == indexOfSlot(slot.valueAt(0)))
                        {
                            trainingSlots.addElement(slot);
                        }
                    }

                    onStart();
                    refreshInfo();
                }
                return;

            case 1:
                // Int 1 is the removed pet's id. Byte 2 is its 1-based position, so its timer sits
                // at index byte 2 minus 1.
                final int slotIndex = indexOfSlot(packetlist.getIntAt(1));
                if (-1 != slotIndex)
                {
                    trainingSlots.removeElementAt(slotIndex);
                }

                if (slotTimers != null)
                {
                    slotTimers[packetlist.getByteAt(2) - 1] = null;
                }

                onStart();
                return;

            case 3:
                // Ints 2, 3 and 4 are passed on as exp, silver and crystal.
                showReward(packetlist.getIntAt(2), packetlist.getIntAt(3), packetlist.getIntAt(4));
                return;

            case 4:
                setTrainingUi(true);
                return;

            case 5:
            case 6:
                if (0 < (pets = packetlist.getByteAt(1)))
                {
                    // Splits entries the same way as the slot case, but removes duplicates by
                    // position (field 0). The view is redrawn only when at least one record
                    // exists.
                    howMany = (packetlist.items.size() - 2) / pets;
                    for (int i = 0; i < pets; i++)
                    {
                        EntryList entrylist = packetlist.getRange(howMany, 2 + i * howMany);
                        boolean flag = false;

                        for (int j = 0; j < trainingRecords.size(); j++)
                        {
                            EntryList entrylist2 = (EntryList) trainingRecords.elementAt(j);
                            if (entrylist2.valueAt(0) == entrylist.valueAt(0))
                            {
                                flag = true;
                                break;
                            }
                        }

                        if (flag)
                        {
                            continue;
                        }
                        trainingRecords.addElement(entrylist);
                    }
                    if (trainingRecords.size() > 0)
                    {
                        onStart();
                    }
                    refreshInfo();
                }
                return;

            case 7:
                // Byte 1 is the room position. The room then falls back to the closed layout,
                // where only the time button is shown.
                final int index = indexOfRecord(packetlist.getByteAt(1));
                if (-1 != index)
                {
                    trainingRecords.removeElementAt(index);
                }
                resetUi();
                return;

            default:
                return;
        }
    }

    /**
     * Receives the values in the order exp, silver, crystal, which differs from the order they are
     * displayed in.
     */
    private void showReward(int exp, int silver, int crystal)
    {
        rewardLabel.setText(silver + "\u94F6\u4E24" + "," + crystal + "\u4ED9\u6676");
        expLabel.setText(exp + "\u7ECF\u9A8C");
    }

    /**
     * Redraws the controls for whichever cell the grid cursor is on.
     */
    public final void onStart()
    {
        handleKeyEvent(itemList.getCursor());
    }

    /**
     * Matches field 0 (pet type id) and returns the first matching index, or -1.
     */
    private int indexOfSlot(int petId)
    {
        final int pets = trainingSlots.size();
        for (int i = 0; i < pets; i++)
        {
            EntryList elem = (EntryList) trainingSlots.elementAt(i);
            if (elem.valueAt(0) == petId)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches field 1 (room position) and returns the first matching entry, or null.
     */
    private EntryList findSlotByPos(int position)
    {
        final int pets = trainingSlots.size();
        for (int i = 0; i < pets; i++)
        {
            EntryList elem = (EntryList) trainingSlots.elementAt(i);
            if (elem.valueAt(1) == position)
            {
                return elem;
            }
        }

        return null;
    }

    /**
     * key is the zero-based cursor. The remaining time shows only its largest nonzero unit,
     * truncated: 90000 s shows 1 day, 7200 s shows 2 hours, and 3599 s shows 59 minutes.
     */
    private void handleKeyEvent(int key)
    {
        // is this place having a training slot
        EntryList slot = findSlotByPos(key + 1);

        final int index = indexOfRecord(key + 1);
        String tr_time;
        if (-1 == index)
        {
            tr_time = null;
        }
        else
        {
            // remaining opening time of the room
            final StringBuffer sb = new StringBuffer("\u5269");
            sb.append(' ');
            EntryList record = (EntryList) trainingRecords.elementAt(index);
            int days;
            if ((days = record.valueAt(1) / (24 * 60 * 60)) == 0)
            {
                int hours;
                if ((hours = record.valueAt(1) / (60 * 60)) == 0)
                {
                    sb.append(record.valueAt(1) / 60);
                    sb.append(' ');
                    sb.append("\u5206");
                }
                else
                {
                    sb.append(hours);
                    sb.append(' ');
                    sb.append("\u65F6");
                }
            }
            else
            {
                sb.append(days);
                sb.append(' ');
                sb.append("\u5929");
            }
            tr_time = sb.toString();
        }

        // Without an opening record the time button keeps its previous text, such as the
        // placeholder onBlur sets.
        if (tr_time != null)
        {
            timeButton.setText(tr_time);
        }

        if (slot == null)
        {
            // no pet is training in this slot
            setTrainingUi(true);
            return;
        }

        // If the slot's pet is neither the player nor a known companion, this returns with the
        // controls left unchanged rather than in training mode.
        if (slot.valueAt(0) == GameState.gameContext.getTypeId())
        {
            selectedPet = GameState.gameContext;
        }
        else
        {
            if (null == GameState.findCompanionById(slot.valueAt(0)))
            {
                return;
            }

            selectedPet = GameState.findCompanionById(slot.valueAt(0));
        }

        petSlot.marker = selectedPet.createSprite();

        // start the training's timeout
        if (null == slotTimers[key])
        {
            slotTimers[key] = new Timeout(slot.valueAt(6) * 1000);
        }

        // Turns the level code back into its label; a code other than 1, 2, 3 or 5 gives an empty
        // label.
        String levelName = (slot.valueAt(2) == 1) ? "\u521D\u7EA7\u8BAD\u7EC3" : (slot.valueAt(2) == 2) ? "\u4e2d\u7ea7\u8bad\u7ec3" : (slot.valueAt(2) == 3) ? "\u9ad8\u7ea7\u8bad\u7ec3" : (slot.valueAt(2) == 5) ? "\u7279\u7ea7\u8bad\u7ec3" : "";

        levelLabel.setText(levelName);
        showReward(slot.valueAt(3), slot.valueAt(4), slot.valueAt(5));
        setTrainingUi(false);
    }

    /**
     * true gives start mode: the pet, level and duration controls are shown, all chosen values are
     * cleared, and the time button is hidden. false hides those controls and shows the time button
     * and the start button, relabelled for retrieval.
     */
    private void setTrainingUi(boolean start)
    {
        // empty slot: show the controls for starting a training
        if (start)
        {
            startButton.setText("开始训练");
            startButton.setVisible(start);
            selectButton.setVisible(start);
            petSlot.setVisible(start);
            levelButton.setVisible(start);
            durationLabel.setVisible(start);
            durationLabel.setText("训练时间：");
            timeButton.setVisible(!start);

            petSlot.clear();
            levelLabel.setText("");
            remainingLabel.setText("");
            rewardLabel.setText("");
            expLabel.setText("");
            selectedPet = null;
            return;
        }

        // training
        selectButton.setVisible(start);
        petSlot.setVisible(start);
        levelButton.setVisible(start);
        durationLabel.setVisible(start);
        timeButton.setVisible(start);
        startButton.setVisible(!start);
        startButton.setText("取回");

        // The start button is always visible at this point, so the duration caption always
        // switches to the remaining-time text in training mode.
        if (startButton.isVisible())
        {
            durationLabel.setText("剩余时间：");
        }
    }

    /**
     * The closed-room layout hides every training control and shows only the time button, for
     * opening the room.
     */
    private void resetUi()
    {
        startButton.setText("开始训练");
        startButton.setVisible(false);
        selectButton.setVisible(false);
        petSlot.setVisible(false);
        levelButton.setVisible(false);
        durationLabel.setVisible(false);
        durationLabel.setText("训练时间：");
        petSlot.clear();
        levelLabel.setText("");
        remainingLabel.setText("");
        rewardLabel.setText("");
        expLabel.setText("");

        timeButton.setVisible(true);
    }

    /**
     * Matches field 0 against the 1-based position and returns the index as a byte, or -1.
     */
    private byte indexOfRecord(int position)
    {
        final int pets = trainingRecords.size();
        byte b;

        for (b = 0; b < pets; b++)
        {
            EntryList elem = (EntryList) trainingRecords.elementAt(b);
            if (elem.valueAt(0) == position)
            {
                return b;
            }
        }

        return -1;
    }

    protected final void onBlur(Widget widget)
    {
        int index;
        switch (widget.id)
        {
            case 405001: // ItemGrid
                timeButton.setText("开启天数");
                // Cells from cursor 2 upward that have no opening record get the closed-room
                // layout. The first two cells, and any cell with a record, go through
                // handleKeyEvent.
                if ((index = itemList.getCursor()) >= 2)
                {
                    if (-1 == indexOfRecord(index + 1))
                    {
                        resetUi();
                        return;
                    }
                }
                handleKeyEvent(index);
                return;

            default:
                break;
        }
    }

    /**
     * Does nothing for a cell without a slot timer. Otherwise, each time the one-second throttle
     * fires, it converts the milliseconds left to whole seconds for the clock text.
     */
    protected final void onUpdate()
    {
        final int slot = itemList.getCursor();
        if (null != slotTimers[slot])
        {
            if (trainingTimer.fireIfExpired())
            {
                remainingLabel.setText(GameUtils.formatClock(slotTimers[slot].remaining() / 1000));
            }
        }
    }
}
