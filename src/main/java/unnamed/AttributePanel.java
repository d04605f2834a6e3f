/*
 * Drives the character attribute panel: a ten-row grid of plus and minus cells lets the player
 * stage points into five slots held in allocation, and a text panel shows each attribute with its
 * staged amount added. Grid focus or taps change allocation and call refreshDisplay, which redraws
 * the values, the remaining count and the cell icons through refreshIcons. Buttons send request
 * 1128 with an action code, and submit (1) and preview (5) also carry the five counts. Before
 * submit and action 3, seven attributes are saved in previewBackup, so the next refreshDisplay
 * shows each changed one as old value plus delta and then drops the backup. setPreview shows
 * projected values against current ones and locks the other controls while previewing is on.
 */
package unnamed;

/** 属性窗口 **/
public final class AttributePanel extends WidgetContainer
{
	/**
	 * Staged points per slot. Slot k is raised by grid row 2k and lowered by row 2k+1, and its
	 * counts array is what the submit and preview requests send.
	 */
	public SlotCounter allocation = new SlotCounter();
	
	/** 能力值显示面板 **/
	private Selector infoPanel;
	
	/** 选项显示网格 **/
	private TileGrid optionList;
	
	/**
	 * Attributes 41 and 43 to 48, saved just before a request. When non-null, the next
	 * refreshDisplay draws changed values as backup plus delta, then sets this back to null.
	 */
	private int[] previewBackup = null;
	
	private Player stats = Player.getInstance();
	
	/** 偶数项(属性+)可用时的图标 **/
	private Sprite raiseIconEven = new Sprite(602424, 0);
	
	/** 奇数项(属性-)可用时的图标 **/
	private Sprite raiseIconOdd = new Sprite(602424, 1);
	
	/** 偶数项(属性+)不可用时的图标 **/
	private Sprite dropIconEven = new Sprite(602424, 2);
	
	/** 奇数项(属性-)不可用时的图标 **/
	private Sprite dropIconOdd = new Sprite(602424, 3);
	
	/** 当前是否进入属性预览模式 **/
	private boolean previewing = false;
	
	/** 预览属性数值 **/
	private int[] previewValues = null;
	
	/** 初始化属性栏 **/
	protected final void onLoaded()
	{
		/* 能力值框 */
		this.infoPanel = (Selector)findItem(133008);
		this.infoPanel.addFlags(32);
		
		this.optionList = (TileGrid)findItem(133019);
		this.optionList.addFlags(1050880);
		this.optionList.setColumns(10);

		/* 创建能力值加减按钮 */
		byte row;
		// Ten rows, two per slot: even rows raise slot row/2 and odd rows lower it, so row 6
		// raises slot 3 and row 7 lowers it.
		for(row = 0; row < 10; ++row)
		{
			ListItem button = new ListItem("", 0);
			button.addFlags(262144);

			if(row % 2 == 0)
			{
				// Every cell starts with the unavailable icon; refreshIcons below swaps in the
				// available ones from the current allocation.
				button.setIcon(this.dropIconEven, (byte)0);
			}
			else
			{
				button.setIcon(this.dropIconOdd, (byte)0);
			}
			
			this.optionList.setItem(button, row);
			this.optionList.setRowHeight(row, Config.lineHeight);
		}
		
		// Must run after the cells are created, since it looks each one up by row with itemAt.
		this.refreshIcons();
	}
	
	public final void onHelp()
	{
		ComponentFactory.getInstance().showChat(
			"*4【人物属性】_*5力量：_*9影响物攻，物防，速度。_*5耐力：_*9影响生命上限，速度，物防，法防。_*5智力：_*9影响法力上限，法攻，法防。_*5精神：_*9影响法力上限，法功，法防，速度。_*5敏捷：_*9影响物攻，速度。_*5剩余点数：_*9人物每次升级都会获得五点剩余点数，可自由分配到力量、耐力、智力、精神、敏捷。");
	}
	
	private void refreshIcons()
	{
		// The pool for plus cells is what remainingAfter derives from attribute 38 and the staged
		// points; only whether it is above zero matters here.
		int remainingPoint = this.allocation.remainingAfter(this.stats.getAttribute((byte)38));
		
		for(byte row = 0; row < 10; ++row)
		{
			ListItem button = (ListItem)this.optionList.itemAt(row);
			// Plus cells switch together: all five become focusable while the pool is positive,
			// and all go dark when it is not.
			if(row % 2 == 0)
			{
				/* 偶数项对应属性+ */
				if(remainingPoint > 0)
				{
					button.setIcon(this.raiseIconEven, (byte)0);
					button.setFocusable(true);
				}
				else
				{
					button.setIcon(this.dropIconEven, (byte)0);
					button.setFocusable(false);
				}
			}
			else
			{
				/* 奇数项对应属性- */
				int index = row / 2;
				// A minus cell is live only while its own slot holds staged points. For example,
				// after two raises on slot 1, row 3 stays enabled for exactly two presses.
				if(this.allocation.getCount(index) > 0)
				{
					button.setIcon(this.raiseIconOdd, (byte)0);
					button.setFocusable(true);
				}
				else
				{
					button.setIcon(this.dropIconOdd, (byte)0);
					button.setFocusable(false);
				}
			}
		}
	}
	
	protected final void onItemFocus(Widget widget)
	{
		switch(widget.ownerId)
		{
			case 133019:
				// Focus alone applies a step: landing on an even cell raises its slot, landing on
				// an odd cell lowers it, and refreshDisplay redraws at once.
				if(this.optionList.cursor() % 2 == 0)
				{
					/* 偶数项对应属性+ */
					int remainingPoint = Player.getInstance().getAttribute((byte)38);
					// Both the raw attribute 38 and the remainingAfter figure must be positive
					// before a point is staged.
					if(remainingPoint > 0)
					{
						if(this.allocation.remainingAfter(remainingPoint) > 0)
						{
							int cursor = this.optionList.cursor();
							this.allocation.increment(cursor / 2);
							this.refreshDisplay();
						}
					}
				}
				else
				{
					/* 奇数项对应属性- */
					int index = this.optionList.cursor() / 2;
					// The same count test that sets this cell's focusability in refreshIcons, so a
					// slot is never decremented from zero here.
					if(this.allocation.getCount(index) > 0)
					{
						this.allocation.decrement(index);
						this.refreshDisplay();
					}
				}
				break;
			default: break;
		}
	}

	protected final void onDetach(Widget widget)
	{
		switch(widget.ownerId)
		{
			case 133019: // a tap or a short fire press on a cell: as when the cell takes the focus
				this.onItemFocus(widget);
				break;
			/* 角色属性分配 */
			case 133009:
				// With nothing staged, a message is shown and the method returns without sending
				// or touching previewBackup.
				if(!this.allocation.hasAny())
				{
					ComponentFactory.getInstance().createTextField("当前并未分配剩余点数！");
					return;
				}
				
				// Snapshot taken before the request, so the next refreshDisplay can show each
				// change against it.
				this.previewBackup = new int[7];
				this.previewBackup[0] = this.stats.getAttribute((byte)41);
				this.previewBackup[1] = this.stats.getAttribute((byte)43);
				this.previewBackup[2] = this.stats.getAttribute((byte)44);
				this.previewBackup[3] = this.stats.getAttribute((byte)45);
				this.previewBackup[4] = this.stats.getAttribute((byte)46);
				this.previewBackup[5] = this.stats.getAttribute((byte)47);
				this.previewBackup[6] = this.stats.getAttribute((byte)48);
				
				short[] slotsCounter = this.allocation.counts;
				// Action 1 carries the player id and the five staged counts in slot order. The
				// counts are read into the ShortValue arguments before clear below empties them.
				PacketList.sendItems7(1128, new IntValue(Player.getInstance().getId()),
					new ShortValue((short)1),
					new ShortValue(slotsCounter[0]), new ShortValue(slotsCounter[1]),
					new ShortValue(slotsCounter[2]), new ShortValue(slotsCounter[3]),
					new ShortValue(slotsCounter[4])
				);
				
				MainCanvas.startConnectWait(true, false);
				// Staging is emptied right away, not on a reply, so the plus and minus cells start
				// from zero when next drawn.
				this.allocation.clear();
				break;
			
			case 133020:
				// Same snapshot as submit, taken for action 3, which sends only the player id and
				// action code.
				this.previewBackup = new int[7];
				this.previewBackup[0] = this.stats.getAttribute((byte)41);
				this.previewBackup[1] = this.stats.getAttribute((byte)43);
				this.previewBackup[2] = this.stats.getAttribute((byte)44);
				this.previewBackup[3] = this.stats.getAttribute((byte)45);
				this.previewBackup[4] = this.stats.getAttribute((byte)46);
				this.previewBackup[5] = this.stats.getAttribute((byte)47);
				this.previewBackup[6] = this.stats.getAttribute((byte)48);
				
				PacketList.sendItems2(1128, new IntValue(Player.getInstance().getId()),
					new ShortValue((short)3)
				);
				break;
				
			case 133021:
				// Action 4 takes no snapshot, so the next refreshDisplay draws plain values.
				PacketList.sendItems2(1128, new IntValue(Player.getInstance().getId()),
					new ShortValue((short)4)
				);
				break;
				
			case 133022:
				if(!this.allocation.hasAny())
				{
					ComponentFactory.getInstance().createTextField("当前并未分配剩余点数！");
					return;
				}
				
				// The toggle comes after the empty check, so with nothing staged the button
				// neither enters nor leaves preview.
				this.previewing = !this.previewing;
				if(this.previewing)
				{
					/* 进入加点预览 */
					slotsCounter = this.allocation.counts;
					// Action 5 sends the same five counts as submit but leaves allocation intact,
					// so cancelling returns to the same staged counts.
					PacketList.sendItems7(1128, new IntValue(Player.getInstance().getId()),
							new ShortValue((short)5),
							new ShortValue(slotsCounter[0]), new ShortValue(slotsCounter[1]),
							new ShortValue(slotsCounter[2]), new ShortValue(slotsCounter[3]),
							new ShortValue(slotsCounter[4])
					);
					MainCanvas.startConnectWait(true, true);
					this.findItem(133022).setText("取消预览");
				}
				else
				{
					/* 退出加点预览 */
					this.findItem(133022).setText("加点预览");
					/* 清空预览数值 */
					if(this.previewValues != null)
					{
						// The array last handed to setPreview is zeroed in place, so any other
						// holder of that same array sees zeros too.
						for(int sn = 0; sn < this.previewValues.length; sn++)
						{
							this.previewValues[sn] = 0;
						}
					}
					// With previewing now false, this re-enables the four locked controls, and
					// zeroed values send each non-negative attribute into the plain branch. If no
					// preview ever arrived, values is null and setPreview returns before changing
					// focus.
					this.setPreview(this.previewValues);
				}
				break;
			default: break;
		}
	}
	
	/** 刷新能力值以及可加点数显示 **/
	public void refreshDisplay()
	{
		// counts is used directly, not copied, and its length sets how many lines are drawn.
		short[] counter = this.allocation.counts;
		this.infoPanel.reset();
		
		for(byte i = 0; i < counter.length; i++)
		{
			// Slot i maps to attribute i + 33. For example, slot 2 with attribute 35 at 10 and 3
			// staged gives power 13.
			int power = this.stats.getAttribute((byte)(i + 33)) + counter[i];
			byte color = counter[i] > 0 ? GameConfig.highlightCode : (byte)0;
			
			// Each line is *9, the label, then * with the colour code, then the value; staged
			// slots use the highlight code, the others code 0.
			StringBuffer sb = new StringBuffer("*9");
			sb.append(GameText.attributeLabelsA[i]);
			sb.append("*");
			sb.append(color);
			sb.append(power);
			
			this.infoPanel.appendLine(sb.toString());
		}
		this.infoPanel.updateLayout();
		this.refreshIcons();
		
		/* 更新显示剩余点数 */
		int remaining = this.allocation.remainingAfter(this.stats.getAttribute((byte)38));
		Selector panel = (Selector)this.findItem(133015);
		panel.reset();
		// A positive remaining count is drawn highlighted; zero or less is drawn as a plain
		// integer.
		if(remaining > 0)
		{
			panel.addNumber(remaining, GameConfig.highlightCode);
		}
		else
		{
			panel.addInt(remaining);
		}
		
		/* 刷新能力值显示 */
		panel = (Selector)this.findItem(133005);
		panel.reset();
		
		// Without a snapshot, the seven attributes are listed plainly in the order 41, then 43 to
		// 48.
		if(this.previewBackup == null)
		{
			panel.addInt(this.stats.getAttribute((byte)41));
			panel.addInt(this.stats.getAttribute((byte)43));
			panel.addInt(this.stats.getAttribute((byte)44));
			panel.addInt(this.stats.getAttribute((byte)45));
			panel.addInt(this.stats.getAttribute((byte)46));
			panel.addInt(this.stats.getAttribute((byte)47));
			panel.addInt(this.stats.getAttribute((byte)48));
		}
		else
		{
			/* 显示备份数值及其增量 */
			StringBuffer sb = new StringBuffer();
			
			// Each of the seven rows compares the live value with its snapshot. Equal shows the
			// value; different shows the old value, then the highlighted delta, so backup 50 and
			// live 56 give 50*<code>+6.
			if(this.stats.getAttribute((byte)41) == this.previewBackup[0])
			{
				panel.addInt(this.stats.getAttribute((byte)41));
			}
			else
			{
				sb.append(this.previewBackup[0]);
				sb.append("*");
				sb.append(GameConfig.highlightCode);
				sb.append("+");
				sb.append(this.stats.getAttribute((byte)41) - this.previewBackup[0]);
				
				panel.addText(sb.toString());
				// The buffer is emptied after each changed row so the next one starts clean.
				sb.delete(0, sb.length());
			}
			
			if(this.stats.getAttribute((byte)43) == this.previewBackup[1])
			{
				panel.addInt(this.stats.getAttribute((byte)43));
			}
			else
			{
				sb.append(this.previewBackup[1]);
				sb.append("*");
				sb.append(GameConfig.highlightCode);
				sb.append("+");
				sb.append(this.stats.getAttribute((byte)43) - this.previewBackup[1]);
				
				panel.addText(sb.toString());
				sb.delete(0, sb.length());
			}
			
			if(this.stats.getAttribute((byte)44) == this.previewBackup[2])
			{
				panel.addInt(this.stats.getAttribute((byte)44));
			}
			else
			{
				sb.append(this.previewBackup[2]);
				sb.append("*");
				sb.append(GameConfig.highlightCode);
				sb.append("+");
				sb.append(this.stats.getAttribute((byte)44) - this.previewBackup[2]);
				
				panel.addText(sb.toString());
				sb.delete(0, sb.length());
			}
			
			if(this.stats.getAttribute((byte)45) == this.previewBackup[3])
			{
				panel.addInt(this.stats.getAttribute((byte)45));
			}
			else
			{
				sb.append(this.previewBackup[3]);
				sb.append("*");
				sb.append(GameConfig.highlightCode);
				sb.append("+");
				sb.append(this.stats.getAttribute((byte)45) - this.previewBackup[3]);
				
				panel.addText(sb.toString());
				sb.delete(0, sb.length());
			}
			
			if(this.stats.getAttribute((byte)46) == this.previewBackup[4])
			{
				panel.addInt(this.stats.getAttribute((byte)46));
			}
			else
			{
				sb.append(this.previewBackup[4]);
				sb.append("*");
				sb.append(GameConfig.highlightCode);
				sb.append("+");
				sb.append(this.stats.getAttribute((byte)46) - this.previewBackup[4]);
				
				panel.addText(sb.toString());
				sb.delete(0, sb.length());
			}
			
			if(this.stats.getAttribute((byte)47) == this.previewBackup[5])
			{
				panel.addInt(this.stats.getAttribute((byte)47));
			}
			else
			{
				sb.append(this.previewBackup[5]);
				sb.append("*");
				sb.append(GameConfig.highlightCode);
				sb.append("+");
				sb.append(this.stats.getAttribute((byte)47) - this.previewBackup[5]);
				
				panel.addText(sb.toString());
				sb.delete(0, sb.length());
			}
			
			if(this.stats.getAttribute((byte)48) == this.previewBackup[6])
			{
				panel.addInt(this.stats.getAttribute((byte)48));
			}
			else
			{
				sb.append(this.previewBackup[6]);
				sb.append("*");
				sb.append(GameConfig.highlightCode);
				sb.append("+");
				sb.append(this.stats.getAttribute((byte)48) - this.previewBackup[6]);
				
				panel.addText(sb.toString());
				sb.delete(0, sb.length());
			}
		}
		
		// The snapshot serves one redraw only; later calls go back to plain values.
		this.previewBackup = null;
	}
	
	public final void onEnter()
	{
		// Skipped while previewing, because refreshDisplay resets panel 133005 and would wipe the
		// projected values that setPreview drew.
		if(!this.previewing)
		{
			this.refreshDisplay();
		}
	}
	
	/* 显示预览数值 */
	public final void setPreview(int[] values)
	{
		// Stored even when null, so a later cancel then has no array to zero.
		this.previewValues = values;
		if(this.previewValues == null)
		{
			return;
		}
		
		/* 预览状态下禁用其他操作 */
		this.findItem(133009).setFocusable(!this.previewing);
		// Submit, 133020, 133021 and the grid stay unfocusable while previewing, and are restored
		// when setPreview runs after the toggle turns off.
		this.findItem(133020).setFocusable(!this.previewing);
		this.findItem(133021).setFocusable(!this.previewing);
		this.findItem(133019).setFocusable(!this.previewing);
		
		/* 刷新能力值显示 */
		Selector panel = (Selector)this.findItem(133005);
		panel.reset();
		
		StringBuffer sb = new StringBuffer();
		
		// The test here is >=, so only a projected rise is marked: current 50 with preview 56
		// shows 50*<code>+6, while a preview of 50 or less shows just 50.
		if(this.stats.getAttribute((byte)41) >= this.previewValues[0])
		{
			panel.addInt(this.stats.getAttribute((byte)41));
		}
		else
		{
			sb.append(this.stats.getAttribute((byte)41));
			sb.append("*");
			sb.append(GameConfig.highlightCode);
			sb.append("+");
			sb.append(this.previewValues[0] - this.stats.getAttribute((byte)41));
			
			panel.addText(sb.toString());
			// setLength(0) resets the buffer for the next row, as delete does in refreshDisplay.
			sb.setLength(0);
		}
		
		if(this.stats.getAttribute((byte)43) >= this.previewValues[1])
		{
			panel.addInt(this.stats.getAttribute((byte)43));
		}
		else
		{
			sb.append(this.stats.getAttribute((byte)43));
			sb.append("*");
			sb.append(GameConfig.highlightCode);
			sb.append("+");
			sb.append(this.previewValues[1] - this.stats.getAttribute((byte)43));
			
			panel.addText(sb.toString());
			sb.setLength(0);
		}
		
		if(this.stats.getAttribute((byte)44) >= this.previewValues[2])
		{
			panel.addInt(this.stats.getAttribute((byte)44));
		}
		else
		{
			sb.append(this.stats.getAttribute((byte)44));
			sb.append("*");
			sb.append(GameConfig.highlightCode);
			sb.append("+");
			sb.append(this.previewValues[2] - this.stats.getAttribute((byte)44));
			
			panel.addText(sb.toString());
			sb.setLength(0);
		}
		
		if(this.stats.getAttribute((byte)45) >= this.previewValues[3])
		{
			panel.addInt(this.stats.getAttribute((byte)45));
		}
		else
		{
			sb.append(this.stats.getAttribute((byte)45));
			sb.append("*");
			sb.append(GameConfig.highlightCode);
			sb.append("+");
			sb.append(this.previewValues[3] - this.stats.getAttribute((byte)45));
			
			panel.addText(sb.toString());
			sb.setLength(0);
		}
		
		if(this.stats.getAttribute((byte)46) >= this.previewValues[4])
		{
			panel.addInt(this.stats.getAttribute((byte)46));
		}
		else
		{
			sb.append(this.stats.getAttribute((byte)46));
			sb.append("*");
			sb.append(GameConfig.highlightCode);
			sb.append("+");
			sb.append(this.previewValues[4] - this.stats.getAttribute((byte)46));
			
			panel.addText(sb.toString());
			sb.setLength(0);
		}
		
		if(this.stats.getAttribute((byte)47) >= this.previewValues[5])
		{
			panel.addInt(this.stats.getAttribute((byte)47));
		}
		else
		{
			sb.append(this.stats.getAttribute((byte)47));
			sb.append("*");
			sb.append(GameConfig.highlightCode);
			sb.append("+");
			sb.append(this.previewValues[5] - this.stats.getAttribute((byte)47));
			
			panel.addText(sb.toString());
			sb.setLength(0);
		}
		
		if(this.stats.getAttribute((byte)48) >= this.previewValues[6])
		{
			panel.addInt(this.stats.getAttribute((byte)48));
		}
		else
		{
			sb.append(this.stats.getAttribute((byte)48));
			sb.append("*");
			sb.append(GameConfig.highlightCode);
			sb.append("+");
			sb.append(this.previewValues[6] - this.stats.getAttribute((byte)48));
			
			panel.addText(sb.toString());
			sb.setLength(0);
		}
	}
}
