/*
 * Character creation screen that picks a preset code through three cycling selectors and previews
 * it on an animated avatar before sending a create request. groupIndex, subIndex and index address
 * groupTable. Each selector method changes one of them and then calls refreshSelection, which
 * clamps index, derives selectedCode and copies seven appearance values from the attribute tables
 * onto avatar. The arrow buttons and two key codes on the focused row reach the same selector
 * methods. A server event fills slotNames with default names, and the confirm button checks the
 * name and sends the chosen code and name to the server.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterCreateScreen extends ContainerPanel
{

    /**
     * Starts at 1, so the second sub-list is shown first. It is not reset when the group changes,
     * and it stays in range because every group in groupTable has two sub-lists.
     */
    private int subIndex = 1;   //子类的编号

    private int index = 0;      //预设代号在子类中的编号

    /**
     * 当前选中的预设代号，取自 {@code groupTable[groupIndex][subIndex][index]}。
     */
    private int selectedCode;

    /**
     * Fires once a second to turn the preview avatar in onUpdate.
     */
    private Timeout refreshTimer = new Timeout(1000);   //形象刷新计时器
    private ButtonWidget groupLabel;    //大类名称
    private ButtonWidget subLabel;      //子类名称
    private ButtonWidget codeLabel;     //角色编号
    private InputField nameField;

    private Hero avatar = new Hero(0, (byte)1, 100000, 0, false);   //用于渲染的形象  该形象仅用于显示和动作
    private int groupIndex = 0;    //分类的编号
    /**
     * Indexed as [group][sub][slot]. Each code modulo 11100 is the row used in the attribute
     * tables, e.g. 11123 gives 23, the last of their 24 entries.
     */
    private int[][][] groupTable =
    {
        { { 11100,11102,11104 }, { 11119,11123,11101,11103,11105 } },
        { { 11106,11108,11110 }, { 11107,11109,11111 } },
        { { 11112,11114,11116 }, { 11113,11115,11117 } }
    };  //提取编号的表格

    /**
     * 下列ABCDEFG数组表，用于设置{@link #avatar}的阵营、姿态、武器、盔甲、头盔、鞋、
     * 徽饰七个项目，按预设代号索引，共有24个单位。
     */
    private byte[] attributeTableA = { 2,16,7,28,7,18,3,15,2,15,7,14,8,15,3,11,17,28,2,16,7,28,7,18 };
    private byte[] attributeTableB = { 7,7,3,25,3,25,4,22,2,22,3,23,2,22,4,1,5,25,7,7,3,25,3,25 };
    private byte[] attributeTableC = { 16,14,17,41,2,9,4,13,17,7,17,9,5,13,4,9,6,41,16,14,17,41,2,9 };
    private byte[] attributeTableD = { 3,0,10,49,4,6,8,10,9,4,10,0,5,10,8,0,6,49,3,0,10,49,4,6 };
    private byte[] attributeTableE = { 3,6,4,16,7,5,0,4,9,7,4,1,9,4,9,6,1,16,3,6,4,16,7,5 };
    private byte[] attributeTableF = { 4,21,1,46,1,9,7,1,27,1,1,5,4,1,7,22,8,46,4,21,1,46,1,9 };
    private byte[] attributeTableG = { 2,1,7,3,5,3,4,7,9,5,7,6,6,7,4,9,3,3,2,1,7,3,5,3 };

    private final int[] groupIconIds = //设置角色头像表
    {
        240004,
        260004,
        250004 };

    /**
     * Default names from the server, one per sub-list of the current group; null until that event
     * arrives and again after onItemsChanged.
     */
    private String[] slotNames;    //角色名称的暂存

    protected final void onLoaded()
    {
        super.setTitle("创建角色");
        super.setHint("OK键/左键选择角色");

        int i = 0;

        // Buttons 354004 + 3i and 354005 + 3i give the three arrow pairs handled in onDetach:
        // 354004/354005, 354007/354008 and 354010/354011. Left arrows use icon frame 0 and right
        // arrows use frame 2.
        for (; i < 3; ++i)//将按钮换上图像
        {
            ButtonWidget button = (ButtonWidget)super.findItem(354004 + (i * 3));
            button.setIcon(new IconRef(761520, 0), (byte)0);
            button.addFlag(524288);
            button = (ButtonWidget)super.findItem(354005 + (i * 3));
            button.addFlag(524288);
            button.setIcon(new IconRef(761520, 0), (byte)2);
        }

        this.nameField = (InputField)super.findItem(354015);
        // 5 matches the length that validateName trims names to.
        this.nameField.settings[0] = 5;

        this.groupLabel = (ButtonWidget)super.findItem(354006);
        this.groupLabel.setIcon(new IconRef(822217, groupIndex), (byte)0);
        groupLabel.addFlag(2048);
        this.subLabel = (ButtonWidget)super.findItem(354009);
        this.subLabel.setIcon(new IconRef(752117, subIndex), (byte)0);
        subLabel.addFlag(2048);
        this.codeLabel = (ButtonWidget)super.findItem(354012);
        this.codeLabel.addFlag(2048);

        ButtonWidget button = (ButtonWidget)super.findItem(354013);
        // Button 354013 shows a sprite created from the preview avatar.
        button.marker = (this.avatar.createSprite());

        // Fills codeLabel, the avatar and the description for the starting selection.
        this.refreshSelection();
    }
    //-------------------------------------------------------------------------

    protected final void paintChildren(Graphics graphics, int clipX, int clipY)
    {
        Widget label = super.findItem(354005);
        // The frame runs from x 5 to the right edge of 354005 and is 10 pixels taller than the
        // row, 5 above and 5 below. Only its y changes with the focused row: 354005 for the group
        // row, 354002 for the sub row and 354003 for the slot row.
        int x = 5;
        int y = label.y - 5;
        int height = label.height + 10;
        int width = label.getRightEdge();

        //在获得焦点的选择行后面画边框
        if(super.getFocusedId() == 354006)
        {
            GameUtils.drawFrame(graphics, x, y, width, height, GameConfig.frameSkin, 16777215, 16777215);
        }
        else if(super.getFocusedId() == 354009)
        {
            label = super.findItem(354002);
            y = label.y - 5;

            GameUtils.drawFrame(graphics, x, y, width, height, GameConfig.frameSkin, 16777215, 16777215);
        }
        else if(super.getFocusedId() == 354012)
        {
            label = super.findItem(354003);
            y = label.y - 5;

            GameUtils.drawFrame(graphics, x, y, width, height, GameConfig.frameSkin, 16777215, 16777215);
        }

        // The frame is drawn before the children so they paint over it.
        super.paintChildren(graphics, clipX, clipY);
    }
    //-------------------------------------------------------------------------

    protected final void onUpdate()
    {
        if(this.refreshTimer.fireIfExpired() !=false) //timeout刷新形象
        {
            // Cycles through four facings, e.g. 3 wraps to 0.
            int facing = (this.avatar.facing + 1) % 4;  //四个朝向轮换
            this.avatar.setFacing(facing);
            this.avatar.setIdleFrame();
        }
    }
    //-------------------------------------------------------------------------

    private boolean validateName()
    {
        InputField input = this.nameField;
        String name = input.getBuffer().toString();

        // The confirm button 354016 is visible only while the field holds text.
        if (name.length() > 0)
        {
            super.findItem(354016).setVisible(true);

            // Longer names keep only their first five characters, and the cut text is written back
            // into the field.
            if (name.length() > 5)
            {
                name = name.substring(0, 5);
                this.nameField.setText(name);
            }
        }
        else
        {
            super.findItem(354016).setVisible(false);
        }

        if(name.length() <= 0)
        {
            return false;
        }

        return true;
    }
    //-------------------------------------------------------------------------

    private static boolean rejectsSubstring(String name, String substr)
    {
        // Returns false after popping a message naming the piece when name contains substr, and
        // returns true otherwise.
        if (name.indexOf(substr) != -1)
        {
            WidgetFactory.getInstance().createTextField("名字不能含 "+substr);
            return false;
        }

        return true;
    }
    //-------------------------------------------------------------------------

    protected final void goBack()
    {
        // Going back with a login screen as parent sets client state 0, waits one second on the
        // calling thread and resets the session. Any other parent uses the default back action.
        if(super.parent instanceof LoginScreen)
        {
            GameClient.state = 0;

            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex)
            {
            }

            GameClient.resetSession("");
        }
        else
        {
            super.goBack();
        }
    }
    //-------------------------------------------------------------------------

    protected final void onDetach(Widget button)
    {
        switch(button.id)
        {
            case 354004: //左翻上分类
                this.selectPrevGroup(); //选择
                break;
            case 354005: //右翻上
                this.selectNextGroup();

                break;
            case 354007: //左翻下
                this.selectPrevSub();

                break;
            case 354008: //右翻下
                this.selectNextSub();

                break;
            case 354010: //左翻名称
                this.selectPrevSlot();

                break;
            case 354011: //右翻名称
                this.selectNextSlot();

                break;
            case 354016: //确定按钮
                InputField nameTF = this.nameField;
                String name = nameTF.getBuffer().toString();

                if (name.length() > 0)
                {
                    // The || chain stops at the first forbidden piece found, so only that piece is
                    // reported and no request is sent.
                    if (!rejectsSubstring(name, "[PM]") || !rejectsSubstring(name, "[GM]")
                            || !rejectsSubstring(name, "|") || !rejectsSubstring(name, "*") || !rejectsSubstring(name, "#"))
                    {
                        return;
                    }

                    // With panel 14 open, the request carries its last item. Otherwise it is sent
                    // with 0, but only while createFlag is set, and the flag is then cleared, so a
                    // second press sends nothing until the flag is set again. If neither case
                    // holds, nothing is sent.
                    CharacterSelectPanel cp = (CharacterSelectPanel)WidgetFactory.getInstance().getPanel(14);

                    if (cp != null)
                    {
                        byte lastItem = cp.getLastItem();
                        // The head byte is the table row of selectedCode, e.g. 11107 gives 7.
                        int headCode = this.selectedCode % 11100;

                        NetMessage.sendItems8(1080, new ShortValue((short)2), new StringValue(name), new ByteValue((byte)headCode), new ByteValue(lastItem),
                                new ByteValue((byte)GameConfig.clientCode), new ByteValue((byte)0), new ShortValue((short)1303), new ShortValue(GameConfig.clientCode));

                        GameView.setBusy(false, true);
                    }
                    else if (GameClient.hasFlag(GameClient.createFlag))
                    {
                        NetMessage.sendItems8(1080, new ShortValue((short)2), new StringValue(name), new ByteValue((byte)(this.selectedCode % 11100)), new ByteValue((byte)0),
                                new ByteValue((byte)GameConfig.clientCode), new ByteValue((byte)0), new ShortValue((short)1303), new ShortValue(GameConfig.clientCode));

                        GameView.setBusy(false, true);
                        GameClient.clearFlag(GameClient.createFlag);
                    }
                }
                break;
        }
    }
    //-------------------------------------------------------------------------

    protected final void onItemsChanged()
    {
        this.validateName();
        // With slotNames null, refreshSelection no longer overwrites the field with a default
        // name.
        this.slotNames = null;
    }
    //-------------------------------------------------------------------------

    protected final boolean isKeyBlocked(int keyCode)
    {
        int id;
        // Only while one of the three selector rows has focus do keyCodes[2] and keyCodes[3] step
        // back and forward, returning true. Every other case returns false.
        if ((id = this.getFocusedId()) == 354006
                || id == 354009
                || id == 354012)
        {
            if (Config.keyCodes[2] == keyCode)
            {
                if(id == 354006)
                {
                    this.selectPrevGroup();
                }
                else if(id == 354009)
                {
                    this.selectPrevSub();
                }
                else if(id == 354012)
                {
                    this.selectPrevSlot();
                }

                return true;
            }

            if (Config.keyCodes[3] == keyCode)
            {
                if(id == 354006)
                {
                    this.selectNextGroup();
                }
                else if(id == 354009)
                {
                    this.selectNextSub();
                }
                else if(id == 354012)
                {
                    this.selectNextSlot();
                }

                return true;
            }
        }

        return false;
    }
    //-------------------------------------------------------------------------

    private void selectPrevGroup()
    {
        int length = this.groupTable.length;

        // Stepping below zero wraps to the last group, e.g. 0 goes to 2 with three groups; the
        // modulo that follows leaves an in-range value unchanged.
        this.groupIndex--;

        if (this.groupIndex < 0)
        {
            this.groupIndex = length - 1;
        }

        this.groupIndex %= length;
        // The slot restarts at 0 whenever the group changes.
        this.index = 0;
        this.groupLabel.setIcon(new IconRef(822217, this.groupIndex), (byte)0);
        this.refreshSelection();
    }
    //-------------------------------------------------------------------------

    private void selectPrevSub()
    {
        int length = this.groupTable[this.groupIndex].length;

        // The slot index is kept here; refreshSelection clamps it if the new sub-list is shorter.
        this.subIndex--;

        if (this.subIndex < 0)
        {
            this.subIndex = length - 1;
        }

        this.subIndex %= length;
        this.subLabel.setIcon(new IconRef(752117, this.subIndex), (byte)0);
        this.refreshSelection();
    }
    //-------------------------------------------------------------------------

    private void selectPrevSlot()
    {
        // Steps back within the current sub-list, wrapping from 0 to its last slot.
        int length = this.groupTable[this.groupIndex][this.subIndex].length;
        this.index--;
        if (this.index < 0)
        {
            this.index = length - 1;
        }
        this.index %= length;
        this.refreshSelection();
    }
    //-------------------------------------------------------------------------

    private void selectNextGroup()   //上分类的编号加
    {
        int length = this.groupTable.length;

        this.groupIndex++;

        if (this.groupIndex >= length)
        {
            this.groupIndex = 0;
        }

        this.index = 0;
        this.groupLabel.setIcon(new IconRef(822217, this.groupIndex), (byte)0); //标签
        this.refreshSelection();
    }
    //-------------------------------------------------------------------------

    private void selectNextSub()
    {
        int length = this.groupTable[this.groupIndex].length;

        this.subIndex++;

        if (this.subIndex >= length)
        {
            this.subIndex = 0;
        }

        this.subLabel.setIcon(new IconRef(752117, this.subIndex), (byte)0);
        this.refreshSelection();
    }
    //-------------------------------------------------------------------------

    private void selectNextSlot()
    {
        int length = this.groupTable[this.groupIndex][this.subIndex].length;
        this.index++;
        if (this.index >= length)
        {
            this.index = 0;
        }
        this.refreshSelection();
    }
    //-------------------------------------------------------------------------

    /**
     * 刷新头像形象，先看上下，再看左右
     */
    private void refreshSelection()
    {
        // E.g. slot 4 of group 0, sub-list 1 (code 11105) becomes slot 2 when the sub-list
        // switches to one of length 3, giving code 11104.
        int len = this.groupTable[this.groupIndex][subIndex].length;

        if (len <= this.index) //子类变短时，编号不能越界
        {
            this.index = len - 1;
        }

        this.selectedCode = this.groupTable[this.groupIndex][subIndex][this.index];
        int index = this.selectedCode % 11100;
        this.codeLabel.setIcon(new IconRef(index + 11100), (byte)0);
        this.avatar.setSide(index); //改变形象
        this.avatar.setStatusIcon(index);   //改变状态
        // Each of the seven tables supplies one value at that row, e.g. code 11105 gives row 5,
        // faction 18 and stance 25.
        this.avatar.setFaction(this.attributeTableA[index]);
        this.avatar.setStance(this.attributeTableB[index]);
        this.avatar.setWeapon(this.attributeTableC[index]);
        this.avatar.setArmor(this.attributeTableD[index]);
        this.avatar.setHelm(this.attributeTableE[index]);
        this.avatar.setBoots(this.attributeTableF[index]);
        this.avatar.setRing(this.attributeTableG[index]);

        // Both the appearance call and the description text for 354017 apply only while groupIndex
        // is within raceDescriptions.
        if(this.groupIndex < GameTables.raceDescriptions.length)
        {
            this.avatar.applyAppearance(this.groupIconIds[this.groupIndex]);
        }

        if(this.groupIndex < GameTables.raceDescriptions.length)
        {
            super.findItem(354017).setText(GameTables.raceDescriptions[this.groupIndex]);
        }

        if (this.slotNames != null) //设置默认名称
        {
            this.nameField.setText(this.slotNames[this.subIndex]);
        }
    }
    //-------------------------------------------------------------------------

    public final void onEvent(NetMessage netmessage)
    {
        // The array is sized to the current group's sub-list count before the message type is
        // checked.
        int k = this.groupTable[this.groupIndex].length;
        this.slotNames = new String[k];

        switch (netmessage.getShortAt(0))
        {
            case 4:
                // Names start at item 1, one per sub-list, e.g. items 1 and 2 when there are two
                // sub-lists.
                int index = 1;
                for (byte i = 0; i < k; ++i)
                {
                    this.slotNames[i] = netmessage.getStringAt(index++);
                }

                this.nameField.setText(this.slotNames[this.subIndex]);
                // A name that passes validateName moves focus straight to the confirm button.
                if (this.validateName())
                {
                    this.focusById(354016);
                }

                break;
        }
    }
    //-------------------------------------------------------------------------

}
