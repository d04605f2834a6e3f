package unnamed;

import java.util.Vector;

public final class TaskRewardPanel extends WidgetContainer
{

	public TaskRewardPanel()
	{
		taskRows = new Vector();
		timerGuard = new Timeout(1000);
		intValSel = -1;
		dwTaskId = 0;
	}

	protected final void onLoaded()
	{
		addFlag((byte)4);
		selTaskName = (Selector)findItem(74017);
		selTimer = (Selector)findItem(74009);
		selTimer.setEnabled(false);
		tlTaskObject = (TileGrid)findItem(74011);
		tlRewards = (TileGrid)findItem(74004);
		selTaskDesc = (Selector)findItem(74002);
		addChild(findItem(74005));
		addChild(findItem(74001));
		addChild(selTaskDesc);
		addChild(findItem(74015));
		addChild(selTaskName);
		addChild(tlTaskObject);
		addChild(findItem(74016));
		addChild(tlRewards);
		addChild(findItem(74006));
		tlRewards.addFlags(260);
		tlTaskObject.addFlags(260);
	}

	/**
	 * Code 1 routes the confirmation to onConfirm, which submits this pet's id.
	 */
	public final boolean acceptSelection(GameObject creature)
	{
		nPetToSubmit = creature.getId();
		ComponentFactory.getInstance().createNode(new StringBuffer().append("\u4E0A\u4EA4\u5BA0\u7269\u540E\u8BE5\u5BA0\u7269\u5C06\u6C38\u8FDC\u79BB\u5F00\u60A8,\u786E\u5B9A\u8981\u4E0A\u4EA4").append(creature.getName()).toString(), 1, this);
		return false;
	}

	private void showMoveMenu()
	{
		if(!Player.getInstance().canAutoMove())
		{
			ComponentFactory.getInstance().createTextField("\u5F53\u524D\u72B6\u6001\u4E0B\u4E0D\u53EF\u79FB\u52A8\u3002");
			return;
		} else
		{
			String as[] = {
				"\u81EA\u52A8\u5BFB\u8DEF", "\u4F20\u9001\u5377\u8F74"
			};
			ComponentFactory.getInstance().showMessage(as, this);
			return;
		}
	}

	public final void onDetach(Widget widget)
	{
		switch(widget.ownerId)
		{
		// Overlay labels (ids from 74100) also land here and open the move menu for their row.
		default:
			showMoveMenu();
			break;

		case 74005:
			switch(getDepth())
			{
			case 12:
				PacketList.sendItems3(1403, new ByteValue((byte)8), new IntValue(IsoMap.getInstance().getSelectedId()), attrTask[0]);
				notifyClosed();
				break;

			case 15:
				ComponentFactory.getInstance().createNode("*2\u662F\u5426\u653E\u5F03\u8BE5\u4EFB\u52A1\uFF1F", 0, this);
				break;
			}
			break;

		case 74004:
			if(14 == getDepth())
			{
				String as[] = {
					"\u67E5\u770B", "\u9009\u62E9"
				};
				ComponentFactory.getInstance().showMessage(as, this);
			} else
			{
				sendTaskQuery();
			}
			break;

		case 74006:
			// intValSel stays -1 until a reward is picked, so a task with rewards cannot be
			// submitted without a choice.
			if(ssReward.length > 0 && -1 == intValSel)
			{
				ComponentFactory.getInstance().createTextFieldWithLimit("\u8BF7\u9009\u62E9\u5956\u52B1\u7269\u54C1", 2000);
			} else
			if(dwTaskId != 0)
			{
				Vector vector;
				// A task id of 99999 offers every pet. Otherwise only pets whose attribute 10
				// equals dwTaskId are offered.
				if(99999 == dwTaskId)
				{
					vector = GameState.petList;
				} else
				{
					vector = new Vector();
					for(int i = 0; i < GameState.petList.size(); i++)
					{
						Banner pet = (Banner)GameState.petList.elementAt(i);
						if(dwTaskId == pet.getAttribute((byte)10))
							vector.addElement(pet);
					}

				}
				if(vector.size() == 0)
				{
					ComponentFactory.getInstance().createTextField("\u5F53\u524D\u80CC\u5305\u91CC\u6CA1\u6709\u53EF\u4EE5\u4E0A\u4EA4\u7684\u5BA0\u7269\u3002");
				} else
				{
					PetListPanel petlistscreen = ComponentFactory.getInstance().createSelectMenu(vector, (String[])null, this);
					petlistscreen.setTitle("\u4EFB\u52A1\u9009\u62E9\u4E0A\u4EA4");
				}
			} else
			{
				// With no rewards the index sent is 0 instead of -1.
				int j = ssReward.length > 0 ? intValSel : 0;
				PacketList.sendByteFourInts(1403, (byte)16, attrTask[0].getValue(), j, IsoMap.getInstance().getSelectedId(), 0);
				notifyClosed();
			}
			break;

		case 74011:
			int k = tlTaskObject.cursorRow();
			PacketList.sendByteIntByteByte(1032, (byte)10, attrTask[0].getValue(), (byte)0, (byte)k);
			break;
		}
	}

	public final boolean acceptInput(String s)
	{
		if(s.equals("\u67E5\u770B"))
			sendTaskQuery();
		else
		if(s.equals("\u9009\u62E9"))
		{
			intValSel = tlRewards.cursorRow();
			for(int i = 0; i < tlRewards.rowCount(); i++)
			{
				// Labels sit at the odd cells written by addRewardRow, so row i's label is cell
				// i*2+1.
				Widget widget = tlRewards.itemAt(i * 2 + 1);
				if(intValSel == i)
					widget.setText(new StringBuffer().append(ssReward[i][1].toString()).append("  *8").append("(\u5DF2\u9009\u62E9)").toString());
				else
					widget.setText(ssReward[i][1].toString());
			}

		} else
		{
			int j = getFocusedId();
			// target rows are focused with ids starting at 74100
			int k = 0;
			// Any other focused id falls back to row 0.
			if(j >= 74100)
				k = j - 74100;
			if(k >= taskRows.size())
				return true;
			Value aitemslot[] = (Value[])taskRows.elementAt(k);
			if(s.equals("\u81EA\u52A8\u5BFB\u8DEF"))
			{
				notifyClosed();
				ComponentFactory.getInstance().closeWindow(399);
				ComponentFactory.getInstance().closeWindow(408);
				// Field 0 equal to the player id moves locally. Otherwise the server is asked and
				// a wait screen is shown.
				if(aitemslot[0].getValue() == IsoMap.getInstance().getLevelCode())
				{
					Player.getInstance().pendingTargetId = aitemslot[5].getValue();
					Player.getInstance().moveTo(aitemslot[1].getValue(), aitemslot[2].getValue(), true);
				} else
				{
					MainCanvas.startConnectWait(true, false);
					PacketList.sendByteIntTwoBytesInt(1145, (byte)0, aitemslot[0].getValue(), (byte)aitemslot[1].getValue(), (byte)aitemslot[2].getValue(), aitemslot[5].getValue());
				}
			} else
			if(s.equals("\u4F20\u9001\u5377\u8F74"))
			{
				MainCanvas.startConnectWait(true, false);
				PacketList.sendByteFourInts(1403, (byte)23, attrTask[0].getValue(), aitemslot[0].getValue(), aitemslot[1].getValue(), aitemslot[2].getValue());
			}
		}
		return true;
	}

	public final void onIndexChanged(int i)
	{
		// Code 0 comes from the abandon prompt. An open task list handles the submit itself.
		if(i == 0)
		{
			TaskListScreen tasklistscreen = (TaskListScreen)ComponentFactory.getInstance().getExisting(399);
			if(tasklistscreen != null)
				tasklistscreen.requestSubmit();
			else
				PacketList.sendItems5(1403, new ByteValue((byte)7), new IntValue(0), attrTask[0], new ByteValue((byte)-1), new ByteValue((byte)-1));
			notifyClosed();
		} else
		if(1 == i)
		{
			int j = ssReward.length <= 0 ? 0 : intValSel;
			PacketList.sendByteFourInts(1403, (byte)16, attrTask[0].getValue(), j, IsoMap.getInstance().getSelectedId(), nPetToSubmit);
			ComponentFactory.getInstance().closeWindow(47);
			notifyClosed();
		}
	}

	protected final void onBeforeShow()
	{
		if(timerRemainTime != null)
			if(timerGuard.isExpired())
			{
				selTimer.clearItems();
				selTimer.appendLine(GameUtils.formatTime(timerRemainTime.remaining() / 1000));
			}
	}

	public final void handleEvent(PacketList packet)
	{
		// Subtype 23 closes the related windows and returns before attrTask is replaced.
		if(packet.getByteAt(0) == 23)
		{
			ComponentFactory.getInstance().closeWindow(74);
			ComponentFactory.getInstance().closeWindow(399);
			ComponentFactory.getInstance().closeWindow(380);
			ComponentFactory.getInstance().closeWindow(381);
			MainCanvas.startConnectWait(false, false);
			return;
		}
		setLevel(packet.getByteAt(0));
		attrTask = GameUtils.sliceValues(packet.items.size() - 1, 1, packet);
		onEnter();
		MainCanvas.startConnectWait(false, false);
	}

	private void sendTaskQuery()
	{
		int i = tlRewards.cursorRow();
		PacketList.sendByteIntByteByte(1032, (byte)10, attrTask[0].getValue(), (byte)1, (byte)i);
	}

	public final void onEnter()
	{
		Selector selector;
		int j = 1;
		selector = (Selector)findItem(74001);
		selector.appendLine(new StringBuffer().append("*3").append(attrTask[j++].toString()).toString());
		StringValue richtext = (StringValue)attrTask[j++];
		StringValue richtext1 = (StringValue)attrTask[j++];
		StringValue richtext2 = (StringValue)attrTask[j++];
		int k = attrTask[j++].getValue();
		String s = attrTask[j++].toString();
		dwTaskId = attrTask[j++].getValue();
		// The countdown starts only for a positive second count and only once, while selTimer is
		// still disabled.
		if(attrTask[j].getValue() > 0 && !selTimer.isEnabled())
		{
			selTimer.setEnabled(true);
			timerRemainTime = new Timeout(attrTask[j].getValue() * 1000);
		}
		// Fields after the two counts are read in order: target count at j+1, reward count at j+2,
		// then target triples, then reward triples. The record starts at packet field 1, so
		// attrTask[0] is the id sent in every request.
		int l = attrTask[++j].getValue();
		ssTarget = new Value[l][3];
		j++;
		int i1 = attrTask[j].getValue();
		ssReward = new Value[i1][3];
		j++;
		for(int j1 = 0; j1 < l; j1++)
		{
			ssTarget[j1][0] = attrTask[j++];
			ssTarget[j1][1] = attrTask[j++];
			ssTarget[j1][2] = attrTask[j++];
		}

		for(int k1 = 0; k1 < i1; k1++)
		{
			ssReward[k1][0] = attrTask[j++];
			ssReward[k1][1] = attrTask[j++];
			ssReward[k1][2] = attrTask[j++];
		}

		int l1 = 0;
		int i2 = 0;
		int j2 = 0;
		int k2 = 0;
		StringBuffer stringbuffer = GameUtils.formatRich(richtext, null);
		selTaskDesc.addTextSplit(stringbuffer.toString());
		switch(getDepth())
		{
		case 15:
			selTaskDesc.appendLine("*9\u4EFB\u52A1\u76EE\u6807\uFF1A");
			// Height and item count are taken before the text is added, so the overlay labels
			// below can be placed over it. j2 and k2 stay 0 when there is no completion text.
			l1 = selTaskDesc.getTotalHeight();
			i2 = selTaskDesc.getItemCount();
			StringBuffer stringbuffer1 = GameUtils.formatRich(richtext1, taskRows);
			selTaskDesc.addTextSplit(stringbuffer1.toString());
			if(richtext2.buffer.length() != 0)
			{
				StringValue richtext3 = new StringValue(new StringBuffer().append("*9\u5B8C\u6210\u4EFB\u52A1\uFF1A").append(richtext2).toString());
				j2 = selTaskDesc.getTotalHeight();
				k2 = selTaskDesc.getItemCount();
				StringBuffer stringbuffer2 = GameUtils.formatRich(richtext3, taskRows);
				selTaskDesc.addTextSplit(stringbuffer2.toString());
			}
			break;
		}
		if(k > 0)
		{
			StringBuffer stringbuffer3 = null;
			stringbuffer3 = GameUtils.appendString(stringbuffer3, "\u5F53\u524D\u6BCF\u65E5\u4EFB\u52A1\u6B21\u6570\uFF1A");
			GameUtils.appendString(stringbuffer3, "\u7B2C");
			// Counts are split into rounds of ten. For k=23 this shows round 3, number 3. For k=20
			// it shows round 2, number 10, not round 3, number 0.
			if(k % 10 == 0 && k != 0)
				GameUtils.appendNumber(stringbuffer3, k / 10);
			else
				GameUtils.appendNumber(stringbuffer3, k / 10 + 1);
			GameUtils.appendString(stringbuffer3, "\u8F6E");
			GameUtils.appendString(stringbuffer3, "\u7B2C");
			if(k != 0 && k % 10 == 0)
				GameUtils.appendNumber(stringbuffer3, k % 10 + 10);
			else
				GameUtils.appendNumber(stringbuffer3, k % 10);
			GameUtils.appendString(stringbuffer3, "\u6B21");
			selTaskDesc.appendLine(stringbuffer3.toString());
		}
		selTaskDesc.updateLayout();
		if(s.length() == 0)
		{
			findItem(74015).setEnabled(false);
			selTaskName.setEnabled(false);
		} else
		{
			selTaskName.addTextSplit(s);
		}
		selTaskName.updateLayout();
		// i1 is reused here as the target count.
		if((i1 = ssTarget.length) > 0)
		{
			tlTaskObject.setColumns(i1 << 1);
			int byte0 = 0;
			for(int byte1 = 0; byte1 < i1; byte1++)
				byte0 = addRewardRow(byte0, tlTaskObject, ssTarget[byte1][0].getValue(), ssTarget[byte1][1].toString(), ssTarget[byte1][2].getValue());

		} else
		{
			tlTaskObject.setEnabled(false);
		}
		if(0 == ssReward.length)
		{
			tlRewards.setEnabled(false);
			findItem(74016).setEnabled(false);
		} else
		{
			tlRewards.setColumns(ssReward.length << 1);
			if(14 == getDepth())
				findItem(74006).setEnabled(true);
			int byte2 = 0;
			for(int byte4 = 0; byte4 < ssReward.length; byte4++)
				byte2 = addRewardRow(byte2, tlRewards, ssReward[byte4][0].getValue(), ssReward[byte4][1].toString(), ssReward[byte4][2].getValue());

		}
		switch(getDepth())
		{
		case 12:
			findItem(74005).setText("\u63A5\u53D7");
			break;

		case 13:
		case 21:
			findItem(74005).setEnabled(false);
			break;

		case 14:
			findItem(74005).setEnabled(false);
			findItem(74006).setEnabled(true);
			break;

		case 22:
			findItem(74005).setEnabled(false);
			break;
		}
		layoutChildren();
		adjustHeight();
		int i3 = taskRows.size();
		// place a clickable label over each target name in the description
		for(int l3 = 0; l3 < i3; l3++)
		{
			int i4;
			int j4;
			if(j2 != 0 && l3 == i3 - 1)
			{
				i4 = j2;
				j4 = k2;
			} else
			{
				i4 = l1 + Config.lineHeight * l3;
				j4 = i2;
			}
			Value aitemslot[] = (Value[])taskRows.elementAt(l3);
			int i5 = j4 + aitemslot[4].getValue();
			int j5 = selTaskDesc.posX + selTaskDesc.measureItemText(i5, aitemslot[3].toString());
			int k5 = selTaskDesc.posY + i4;
			int l5 = Config.smallFont.stringWidth(aitemslot[3].toString());
			Widget widget = new ListItem(aitemslot[3].toString(), l5, (Config.smallFont.getSize() << 1) - 1);
			widget.posX = (short)(j5 + 3);
			widget.posY = (short)k5;
			widget.addFlags(263176);
			widget.ownerId = l3 + 74100;
			addItem(widget);
		}

		switch(getDepth())
		{
		case 12:
			findItem(74005).setFocused(true);
			break;

		case 14:
			if(tlRewards.isEnabled())
				tlRewards.setFocused(true);
			else
				setFocusById(74006);
			break;

		default:
			if(i3 > 0)
				setFocusById(74100);
			break;
		}
	}

	/**
	 * Each entry takes two cells: the icon at i and the label at i+1. The next free cell is
	 * returned, so 3 entries fill cells 0 to 5 of the 6 columns set by count<<1.
	 */
	private static int addRewardRow(int i, TileGrid tilegrid, int j, String s, int k)
	{
		ListItem listitem = new ListItem("", 0);
		listitem.setIcon(GameUtils.decodeDate(k), (byte)0);
		listitem.updateBadge(j);
		tilegrid.setItem(listitem, i);
		tilegrid.addItem(i + 1, Equipment.prefixWithRank(j, s));
		i += 2;
		return i;
	}

	public final void center()
	{
		centerHorizontal();
	}

	private Selector selTaskName;
	private Selector selTaskDesc;
	private Value attrTask[];
	private Value ssTarget[][];
	private Value ssReward[][];
	private TileGrid tlRewards;
	private Timeout timerRemainTime;
	private Selector selTimer;
	private Vector taskRows;
	private TileGrid tlTaskObject;
	private int nPetToSubmit;
	private Timeout timerGuard;
	private int intValSel;
	private int dwTaskId;
}
