/*
 * Shows one task record sent by the server, with its description, targets, rewards, an optional
 * countdown and action buttons. handleEvent passes byte 0 to setLevel, slices the remaining fields
 * into attrTask, and calls onEnter to parse and lay them out. getDepth() then decides which
 * buttons show and what they send. Targets that formatRich collects into taskRows become clickable
 * labels with ids from 74100. Picking one opens the move menu, and acceptInput turns the chosen
 * entry into a walk, route or scroll request. On submit, the chosen reward index in intValSel and,
 * when dwTaskId is nonzero, a pet picked through acceptSelection and confirmed in onIndexChanged
 * are sent.
 */
package unnamed;

import java.util.Vector;

public final class TaskRewardPanel extends WidgetContainer
{

	public TaskRewardPanel()
	{
		taskRows = new Vector();
		timerGuard = new Timeout(1000);
		// -1 means no reward chosen yet, and a dwTaskId of 0 means submitting needs no pet;
		// onEnter overwrites dwTaskId from the record.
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

	public final boolean acceptSelection(GameObject creature)
	{
		// Keeps the picked pet's id for the code 1 confirmation handled in onIndexChanged and
		// shows a confirm dialog that names the pet.
		nPetToSubmit = creature.getId();
		ComponentFactory.getInstance().createNode(new StringBuffer().append("\u4E0A\u4EA4\u5BA0\u7269\u540E\u8BE5\u5BA0\u7269\u5C06\u6C38\u8FDC\u79BB\u5F00\u60A8,\u786E\u5B9A\u8981\u4E0A\u4EA4").append(creature.getName()).toString(), 1, this);
		return false;
	}

	private void showMoveMenu()
	{
		// The two move options are offered only when the player can move automatically; otherwise
		// a message is shown.
		if(!Player.getInstance().canAutoMove())
		{
			ComponentFactory.getInstance().createTextField("\u5F53\u524D\u72B6\u6001\u4E0B\u4E0D\u53EF\u79FB\u52A8\u3002");
			return;
		} else
		{
			String options[] = {
				"\u81EA\u52A8\u5BFB\u8DEF", "\u4F20\u9001\u5377\u8F74"
			};
			ComponentFactory.getInstance().showMessage(options, this);
			return;
		}
	}

	public final void onDetach(Widget widget)
	{
		switch(widget.ownerId)
		{
		// Any widget without its own case, including the target labels with ids 74100 and up,
		// opens the move menu.
		default:
			showMoveMenu();
			break;

		case 74005:
			// Depth 12 sends the accept request with the selected map object id and closes; depth
			// 15 asks for confirmation, answered with code 0 in onIndexChanged.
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
				String options[] = {
					"\u67E5\u770B", "\u9009\u62E9"
				};
				ComponentFactory.getInstance().showMessage(options, this);
			} else
			{
				sendTaskQuery();
			}
			break;

		case 74006:
			// If there are rewards, one must be chosen first. After that, a dwTaskId of 99999
			// offers every pet, any other nonzero id offers only pets whose attribute 10 equals
			// it, and 0 submits at once.
			if(ssReward.length > 0 && -1 == intValSel)
			{
				ComponentFactory.getInstance().createTextFieldWithLimit("\u8BF7\u9009\u62E9\u5956\u52B1\u7269\u54C1", 2000);
			} else
			if(dwTaskId != 0)
			{
				Vector pets;
				if(99999 == dwTaskId)
				{
					pets = GameState.petList;
				} else
				{
					pets = new Vector();
					for(int i = 0; i < GameState.petList.size(); i++)
					{
						Banner pet = (Banner)GameState.petList.elementAt(i);
						if(dwTaskId == pet.getAttribute((byte)10))
							pets.addElement(pet);
					}

				}
				if(pets.size() == 0)
				{
					ComponentFactory.getInstance().createTextField("\u5F53\u524D\u80CC\u5305\u91CC\u6CA1\u6709\u53EF\u4EE5\u4E0A\u4EA4\u7684\u5BA0\u7269\u3002");
				} else
				{
					PetListPanel picker = ComponentFactory.getInstance().createSelectMenu(pets, (String[])null, this);
					picker.setTitle("\u4EFB\u52A1\u9009\u62E9\u4E0A\u4EA4");
				}
			} else
			{
				// With no rewards, index 0 is sent in place of the -1 held by intValSel.
				int rewardIndex = ssReward.length > 0 ? intValSel : 0;
				PacketList.sendByteFourInts(1403, (byte)16, attrTask[0].getValue(), rewardIndex, IsoMap.getInstance().getSelectedId(), 0);
				notifyClosed();
			}
			break;

		case 74011:
			// Queries the target at the grid cursor with flag 0; sendTaskQuery sends the same
			// request with flag 1 for rewards.
			int row = tlTaskObject.cursorRow();
			PacketList.sendByteIntByteByte(1032, (byte)10, attrTask[0].getValue(), (byte)0, (byte)row);
			break;
		}
	}

	public final boolean acceptInput(String option)
	{
		if(option.equals("\u67E5\u770B"))
			sendTaskQuery();
		else
		if(option.equals("\u9009\u62E9"))
		{
			intValSel = tlRewards.cursorRow();
			for(int i = 0; i < tlRewards.rowCount(); i++)
			{
				// Reward i's label is in cell i*2+1 because addRewardRow puts icons in even cells;
				// only the selected row gets the marker text, and the others are reset.
				Widget widget = tlRewards.itemAt(i * 2 + 1);
				if(intValSel == i)
					widget.setText(new StringBuffer().append(ssReward[i][1].toString()).append("  *8").append("(\u5DF2\u9009\u62E9)").toString());
				else
					widget.setText(ssReward[i][1].toString());
			}

		} else
		{
			int focused = getFocusedId();
			// target rows are focused with ids starting at 74100
			int row = 0;
			// Focus ids below 74100, which belong to no target label, fall back to row 0.
			if(focused >= 74100)
				row = focused - 74100;
			if(row >= taskRows.size())
				return true;
			Value target[] = (Value[])taskRows.elementAt(row);
			if(option.equals("\u81EA\u52A8\u5BFB\u8DEF"))
			{
				notifyClosed();
				ComponentFactory.getInstance().closeWindow(399);
				ComponentFactory.getInstance().closeWindow(408);
				// A target on the current level is walked to locally, with x and y from fields 1
				// and 2 and field 5 stored as the pending target; otherwise the level code,
				// coordinates and id are sent to the server and a wait starts.
				if(target[0].getValue() == IsoMap.getInstance().getLevelCode())
				{
					Player.getInstance().pendingTargetId = target[5].getValue();
					Player.getInstance().moveTo(target[1].getValue(), target[2].getValue(), true);
				} else
				{
					MainCanvas.startConnectWait(true, false);
					PacketList.sendByteIntTwoBytesInt(1145, (byte)0, target[0].getValue(), (byte)target[1].getValue(), (byte)target[2].getValue(), target[5].getValue());
				}
			} else
			if(option.equals("\u4F20\u9001\u5377\u8F74"))
			{
				MainCanvas.startConnectWait(true, false);
				PacketList.sendByteFourInts(1403, (byte)23, attrTask[0].getValue(), target[0].getValue(), target[1].getValue(), target[2].getValue());
			}
		}
		return true;
	}

	public final void onIndexChanged(int code)
	{
		// Code 0 confirms abandoning: the open task list window submits if it exists, otherwise a
		// type 7 request is sent directly. Code 1 submits with the chosen reward and pet.
		if(code == 0)
		{
			TaskListScreen taskList = (TaskListScreen)ComponentFactory.getInstance().getExisting(399);
			if(taskList != null)
				taskList.requestSubmit();
			else
				PacketList.sendItems5(1403, new ByteValue((byte)7), new IntValue(0), attrTask[0], new ByteValue((byte)-1), new ByteValue((byte)-1));
			notifyClosed();
		} else
		if(1 == code)
		{
			int rewardIndex = ssReward.length <= 0 ? 0 : intValSel;
			PacketList.sendByteFourInts(1403, (byte)16, attrTask[0].getValue(), rewardIndex, IsoMap.getInstance().getSelectedId(), nPetToSubmit);
			ComponentFactory.getInstance().closeWindow(47);
			notifyClosed();
		}
	}

	protected final void onBeforeShow()
	{
		// The countdown is redrawn only after timerGuard has expired; the remaining milliseconds
		// are shown as seconds.
		if(timerRemainTime != null)
			if(timerGuard.isExpired())
			{
				selTimer.clearItems();
				selTimer.appendLine(GameUtils.formatTime(timerRemainTime.remaining() / 1000));
			}
	}

	public final void handleEvent(PacketList packet)
	{
		// Result 23 closes four windows and returns without reading a task record.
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
		// Every field after byte 0 becomes attrTask, so attrTask[0] is packet field 1.
		attrTask = GameUtils.sliceValues(packet.items.size() - 1, 1, packet);
		onEnter();
		MainCanvas.startConnectWait(false, false);
	}

	private void sendTaskQuery()
	{
		int row = tlRewards.cursorRow();
		PacketList.sendByteIntByteByte(1032, (byte)10, attrTask[0].getValue(), (byte)1, (byte)row);
	}

	public final void onEnter()
	{
		Selector selector;
		// pos starts at 1 and passes title, description, target text, completion text, daily
		// count, name and dwTaskId, ending at 8, the timer in seconds.
		int pos = 1;
		selector = (Selector)findItem(74001);
		selector.appendLine(new StringBuffer().append("*3").append(attrTask[pos++].toString()).toString());
		StringValue description = (StringValue)attrTask[pos++];
		StringValue targetText = (StringValue)attrTask[pos++];
		StringValue completionText = (StringValue)attrTask[pos++];
		int dailyCount = attrTask[pos++].getValue();
		String taskName = attrTask[pos++].toString();
		dwTaskId = attrTask[pos++].getValue();
		// The timer starts only once; while selTimer is already enabled, a later record keeps the
		// running Timeout.
		if(attrTask[pos].getValue() > 0 && !selTimer.isEnabled())
		{
			selTimer.setEnabled(true);
			timerRemainTime = new Timeout(attrTask[pos].getValue() * 1000);
		}
		// Fields after the two counts are read in order: target count at pos+1, reward count at pos+2,
		// then target triples, then reward triples. The record starts at packet field 1, so
		// attrTask[0] is the id sent in every request.
		int targetCount = attrTask[++pos].getValue();
		// With 2 targets and 1 reward, the counts are at 9 and 10, the target triples at 11 to 16,
		// and the reward triple at 17 to 19. Each triple holds an item id, a name and an icon
		// code.
		ssTarget = new Value[targetCount][3];
		pos++;
		int rewardCount = attrTask[pos].getValue();
		ssReward = new Value[rewardCount][3];
		pos++;
		for(int t = 0; t < targetCount; t++)
		{
			ssTarget[t][0] = attrTask[pos++];
			ssTarget[t][1] = attrTask[pos++];
			ssTarget[t][2] = attrTask[pos++];
		}

		for(int r = 0; r < rewardCount; r++)
		{
			ssReward[r][0] = attrTask[pos++];
			ssReward[r][1] = attrTask[pos++];
			ssReward[r][2] = attrTask[pos++];
		}

		int targetTop = 0;
		int targetItem = 0;
		int completionTop = 0;
		int completionItem = 0;
		selTaskDesc.addTextSplit(GameUtils.formatRich(description, null).toString());
		switch(getDepth())
		{
		case 15:
			selTaskDesc.appendLine("*9\u4EFB\u52A1\u76EE\u6807\uFF1A");
			// Height and item count are taken before the text is added, so the overlay labels
			// below can be placed over it. completionTop and completionItem stay 0 when there is no completion text.
			targetTop = selTaskDesc.getTotalHeight();
			targetItem = selTaskDesc.getItemCount();
			selTaskDesc.addTextSplit(GameUtils.formatRich(targetText, taskRows).toString());
			if(completionText.buffer.length() != 0)
			{
				StringValue completion = new StringValue(new StringBuffer().append("*9\u5B8C\u6210\u4EFB\u52A1\uFF1A").append(completionText).toString());
				completionTop = selTaskDesc.getTotalHeight();
				completionItem = selTaskDesc.getItemCount();
				selTaskDesc.addTextSplit(GameUtils.formatRich(completion, taskRows).toString());
			}
			break;
		}
		if(dailyCount > 0)
		{
			StringBuffer line = null;
			line = GameUtils.appendString(line, "\u5F53\u524D\u6BCF\u65E5\u4EFB\u52A1\u6B21\u6570\uFF1A");
			GameUtils.appendString(line, "\u7B2C");
			// Counts are split into rounds of ten. For dailyCount=23 this shows round 3, number 3. For dailyCount=20
			// it shows round 2, number 10, not round 3, number 0.
			if(dailyCount % 10 == 0 && dailyCount != 0)
				GameUtils.appendNumber(line, dailyCount / 10);
			else
				GameUtils.appendNumber(line, dailyCount / 10 + 1);
			GameUtils.appendString(line, "\u8F6E");
			GameUtils.appendString(line, "\u7B2C");
			if(dailyCount != 0 && dailyCount % 10 == 0)
				GameUtils.appendNumber(line, dailyCount % 10 + 10);
			else
				GameUtils.appendNumber(line, dailyCount % 10);
			GameUtils.appendString(line, "\u6B21");
			selTaskDesc.appendLine(line.toString());
		}
		selTaskDesc.updateLayout();
		// An empty task name disables both the name header and its selector.
		if(taskName.length() == 0)
		{
			findItem(74015).setEnabled(false);
			selTaskName.setEnabled(false);
		} else
		{
			selTaskName.addTextSplit(taskName);
		}
		selTaskName.updateLayout();
		// rewardCount is reused here as the target count.
		if((rewardCount = ssTarget.length) > 0)
		{
			// Each entry uses two columns, an icon and a label.
			tlTaskObject.setColumns(rewardCount << 1);
			int cell = 0;
			for(int t = 0; t < rewardCount; t++)
				cell = addRewardRow(cell, tlTaskObject, ssTarget[t][0].getValue(), ssTarget[t][1].toString(), ssTarget[t][2].getValue());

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
			int cell = 0;
			for(int r = 0; r < ssReward.length; r++)
				cell = addRewardRow(cell, tlRewards, ssReward[r][0].getValue(), ssReward[r][1].toString(), ssReward[r][2].getValue());

		}
		// Depth 12 relabels the main button; 13, 21 and 22 disable it; 14 disables it and enables
		// submit.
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
		// Layout runs before the labels are placed, so selTaskDesc.posX and posY are final when
		// read below.
		layoutChildren();
		adjustHeight();
		int rowCount = taskRows.size();
		// place a clickable label over each target name in the description
		for(int row = 0; row < rowCount; row++)
		{
			int top;
			int itemBase;
			// When completion text exists, the last row sits at the completion block; other rows
			// stack one line apart, so row 2 is at targetTop + 2 * lineHeight.
			if(completionTop != 0 && row == rowCount - 1)
			{
				top = completionTop;
				itemBase = completionItem;
			} else
			{
				top = targetTop + Config.lineHeight * row;
				itemBase = targetItem;
			}
			Value target[] = (Value[])taskRows.elementAt(row);
			// Field 4 is the item offset within its block, and field 3 is the label text; x is the
			// measured text width before it in that item.
			int item = itemBase + target[4].getValue();
			int x = selTaskDesc.posX + selTaskDesc.measureItemText(item, target[3].toString());
			int y = selTaskDesc.posY + top;
			int width = Config.smallFont.stringWidth(target[3].toString());
			Widget widget = new ListItem(target[3].toString(), width, (Config.smallFont.getSize() << 1) - 1);
			widget.posX = (short)(x + 3);
			widget.posY = (short)y;
			widget.addFlags(263176);
			// This id lets acceptInput map the focused label back to its taskRows entry by
			// subtracting 74100.
			widget.ownerId = row + 74100;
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
			// With targets, focus starts on the first target label.
			if(rowCount > 0)
				setFocusById(74100);
			break;
		}
	}

	/**
	 * Each entry takes two cells: the icon at cell and the label at cell+1. The next free cell is
	 * returned, so 3 entries fill cells 0 to 5 of the 6 columns set by count<<1.
	 */
	private static int addRewardRow(int cell, TileGrid grid, int itemId, String name, int iconCode)
	{
		ListItem slot = new ListItem("", 0);
		slot.setIcon(GameUtils.decodeDate(iconCode), (byte)0);
		slot.updateBadge(itemId);
		grid.setItem(slot, cell);
		grid.addItem(cell + 1, Equipment.prefixWithRank(itemId, name));
		cell += 2;
		return cell;
	}

	public final void center()
	{
		// Only horizontal centering is applied.
		centerHorizontal();
	}

	private Selector selTaskName;
	private Selector selTaskDesc;
	/**
	 * Task fields from packet field 1 on, parsed in order by onEnter.
	 */
	private Value attrTask[];
	private Value ssTarget[][];
	private Value ssReward[][];
	private TileGrid tlRewards;
	private Timeout timerRemainTime;
	private Selector selTimer;
	/**
	 * Target records filled by formatRich while the description is built; each is a Value array.
	 */
	private Vector taskRows;
	private TileGrid tlTaskObject;
	private int nPetToSubmit;
	private Timeout timerGuard;
	private int intValSel;
	private int dwTaskId;
}
