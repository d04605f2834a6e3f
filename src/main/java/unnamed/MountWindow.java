/*
 * Shows the player's mounts in three tabs: ground mounts, flying mounts and an illustrated
 * catalogue. onLoaded sorts storage and inventory items into the two mount vectors. onEnter then
 * sets the title, and rebuildList fills the grid from whichever vector the tab cursor picks.
 * Tapping a row opens an option menu in onDetach, and acceptInput sends the chosen action as a
 * 1024 packet carrying a sub-code byte and the mount serial. handleEvent takes server replies,
 * fills the catalogue, removes mounts and redraws; the tab cursor decides which vector every
 * lookup uses.
 */
package unnamed;

import java.util.Vector;

public final class MountWindow extends WidgetContainer
{
	/**
	 * Mount items for which isCollectible is true, shown on tab 0.
	 */
	private Vector rides;
	/**
	 * The remaining mount items, shown on tab 1.
	 */
	private Vector flyingMounts;
	/**
	 * Catalogue entries, each a Value[] slice from reply 30: index 0 is the code used to skip
	 * duplicates and sent with sub-code 31, index 1 the name, index 2 the value given to
	 * createBlankGrid, and index 3 the type, where 1 shows the ride label.
	 */
	private Vector illustrations;
	private LinkedPicker typeTabs;
	/**
	 * Each row takes two cells: the icon at index 2i and its text block at 2i+1.
	 */
	private TileGrid listView;

	/**
	 * 所选物品串号
	 */
	public int itemId;

	/**
	 * Set once reply 30 arrives, so only the first switch to tab 2 requests the catalogue.
	 */
	private boolean listLoaded;

	public MountWindow()
	{
		// The vectors exist before onLoaded, because onLoaded appends to them before any list is
		// drawn.
		this.rides = new Vector();
		this.flyingMounts = new Vector();
		this.illustrations = new Vector();
	}

	protected final void onLoaded()
	{
		// Layout child ids; onDetach compares a widget's ownerId with the grid id 352003.
		this.listView = (TileGrid) this.findItem(352003);
		this.listView.addFlags(4 | 256);
		this.typeTabs = (LinkedPicker) this.findItem(352004);
		this.typeTabs.addFlags(8388624);
		String[] texts = new String[]{"坐骑", "飞天", "图鉴"};
		this.typeTabs.setItems(texts);
		// Splits the tab strip's width evenly among the labels; for example, a width of 240 with
		// three labels gives cells 80 wide.
		this.typeTabs.setCellSize(this.typeTabs.width / texts.length, this.typeTabs.height);
		this.typeTabs.fillMarkers();
		for (int i = 0; i < this.typeTabs.getItemCount(); i++)
		{
			// Adds one overlay per tab, with ids 10, 11 and 12.
			this.addOverlay(10 + i, this.typeTabs);
		}
		// Storage is scanned before inventory, so storage mounts come first in each vector.
		// Membership in storage is what scrollDown tests to show the ride tag and offer dismount.
		this.loadItems(UnitRegistry.getStorage());
		this.loadItems(UnitRegistry.getInventory());
		// Needs typeTabs and listView already set, since it reads the cursor and rebuilds the
		// grid.
		this.onEnter();
		this.initHelpButton();
	}

	public final void onHelp()
	{
		// Help text exists only for tabs 0 and 1; onBlur turns help off on tab 2.
		if (this.typeTabs.getCursor() == 0)
		{
			ComponentFactory.getInstance().showChat
				("*5【坐骑】_*9坐骑不仅是尊贵的象征，对主人有属性加成，更有特殊功能（待开放），助您纵横于三界，所向披靡！" +
					"_*5【饱食度】_*9坐骑亦食人间烟火，平常需要对其喂养*3元灵果*9，避免因其饱食度太低而影响到骑乘功能。" +
					"_*9骑乘状态下，*3每分钟*9消耗1点饱食度。" +
					"_*9非骑乘状态，*3每小时*9消耗1点饱食度。" +
					"_*9饱食度降为*30*9时就无法骑乘了。" +
					"_*9饱食度的上限为*31000*9。" +
					"_*5【亲密度】_*9坐骑饱食度高于*3700*9时，骑之则可增加亲密度。" +
					"_*9亲密度超过*330*9后，增加的速度会更快。" +
					"_*9喂养时，也有几率提高亲密度。" +
					"_*9骑乘状态下触发战斗，若胜利有几率提高亲密度，若失败则有可能降低亲密度。" +
					"_*9每次升阶成功，有几率增加亲密度；失败则有可能降低亲密度。" +
					"_*9若连续*324*9小时未对骑宠进行*3骑乘*9、*3喂食*9操作，则骑宠自动获得*3疏远*9状态，该状态下每小时扣除*31*9点亲密度。" +
					"_*9每次交易会扣除*35*9点亲密度。" +
					"_*9亲密度上限为*3100*9。" +
					"_*5【成长度】_*9成长度上限为18品阶。" +
					"_*9对坐骑使用*3玄冥丹*9可提升其品阶，当品阶提高到一定程度后，坐骑就可进化*3（普通→灵兽→仙兽→神兽）*9，而获得更高的属性加成、更酷的外形。");
		}
		else if (this.typeTabs.getCursor() == 1)
		{
			ComponentFactory.getInstance().showChat
				("*5【飞天】_*9飞天即飞行法宝，拥有飞天可以让您体验到追风的感觉，还附带属性加成、特殊功能（待开放），足以傲笑三界！" +
					"_*5【灵力值】_*9每个飞天都有独自的灵力值，有了灵力值才能保证其正常飞行，灵力值不足时可用*3万灵气*9补充。" +
					"_*9骑乘状态下，*3每分钟*9消耗*31*9点灵力值。" +
					"_*9灵力值*3=0*9时，若通灵值*3>=30*9，则会开始消耗人物的主灵力，保持骑乘状态。" +
					"_*9灵力值*3=0*9时，若通灵值*3>=30*9，且人物主灵力为*30*9，则不可飞行。" +
					"_*9灵力值*3=0*9时，若通灵值*3<30*9，则不可飞行。" +
					"_*9灵力值的上限为*31000*9。" +
					"_*5【通灵值】_*9指飞行法宝与人物之间的通灵值" +
					"_*9骑乘状态下，灵力值高于*3700*9时，通灵值*3每10分钟*9会增加*31*9点。" +
					"_*9补充灵力时，也有几率提高通灵值。" +
					"_*9骑乘状态下触发战斗，若胜利有几率提高通灵值，若失败则可能降低通灵值。" +
					"_*9每次进阶成功，有几率增加通灵值；失败则有可能降低通灵值。" +
					"_*9若连续*324*9小时没有对飞天进行骑乘、补充灵力操作，则飞天自动获得*3失灵*9状态，该状态下每小时扣除*31*9点通灵值。" +
					"_*9每次交易会扣除*35*9点通灵值。" +
					"_*9通灵值上限为*3100*9。" +
					"_*5【成长度】_*9成长度上限为18品阶。" +
					"_*9使用*3乾坤石*9炼化飞天可提升其品阶，当品阶提高到一定程度后，飞天就可进化*3（普通→灵器→仙器→神器）*9，而获得更高的属性加成、更酷的外形。");
		}
	}


	public final void onEnter()
	{
		// A nonzero itemId puts the window in item-use mode. The title shows the item name and,
		// for stacks, its count; for example, a stack of 3 gives "name:3个". If the item is no
		// longer found, the title shows the used-up notice.
		if (this.itemId != 0)
		{
			ItemData item = UnitRegistry.findById(this.itemId);
			if (item == null)
			{
				this.setTitle("物品已用完");
			}
			else
			{
				StringBuffer buf = new StringBuffer();
				buf.append(item.title);
				if (item.stackCount > 1)
				{
					buf.append(":");
					buf.append(item.stackCount);
					buf.append("个");
				}
				this.setTitle(buf.toString());
			}
		}
		else
		{
			if (this.typeTabs.getCursor() == 0)
			{
				this.setTitle("骑乘列表");
			}
			else if (this.typeTabs.getCursor() == 1)
			{
				this.setTitle("飞天列表");
			}
			else
			{
				this.setTitle("图鉴");
			}
		}
		// The grid is rebuilt whichever title was chosen.
		this.rebuildList();
	}


	@Override
	public final void onIndexChanged(int index)
	{
		// Index 0 sends sub-code 23 with the selected serial on the mount tabs; case 23 in
		// handleEvent removes the mount whose serial is in the reply.
		if (index == 0)
		{
			EliteCombatant mount = this.getSelected();
			if (mount == null)
			{
				return;
			}
			if (this.typeTabs.getCursor() != 2)
			{
				PacketList.sendByteInt(1024, (byte) 23, mount.serial);
			}
		}
	}


	protected final void onDetach(Widget wb)
	{
		// Only taps in the list grid react.
		if (wb.ownerId == 352003)
		{
			// The catalogue tab offers just the view option, which acceptInput handles.
			if (this.typeTabs.getCursor() == 2)
			{
				ComponentFactory.getInstance().showMessage(new String[]{"查看"}, this);
				return;
			}
			EliteCombatant mount = this.getSelected();
			if (mount == null)
			{
				return;
			}
			// In item-use mode a tap applies the item directly with packet 1009/59, skipping the
			// menu. If the item has run out, a notice is shown and the window closes.
			if (this.itemId != 0)
			{
				ItemData item = UnitRegistry.findById(this.itemId);
				if (item == null)
				{
					ComponentFactory.getInstance().createTextField("物品已用完");
					this.notifyClosed();
					return;
				}
				PacketList.sendShortTwoInts
					(1009, (short) 59,
					 this.itemId, mount.serial);
				return;
			}
			Vector options = new Vector();
			// The first option toggles between dismount and ride by storage membership;
			// acceptInput sends sub-code 22 for either.
			if (scrollDown(mount.serial))
			{
				options.addElement("下骑");
			}
			else
			{
				options.addElement("骑乘");
			}
			options.addElement("属性");
			// Ground mounts get feed and flying mounts get recharge; acceptInput also checks the
			// tab before acting on either.
			if (mount.isCollectible())
			{
				options.addElement("喂养");
			}
			else
			{
				options.addElement("充灵");
			}
			options.addElement("升阶");
			options.addElement("进化");
			options.addElement("丢弃");
			ComponentFactory.getInstance().showMessageList(options, this);
		}
	}

	private EliteCombatant getSelected()
	{
		// The grid's cursor row indexes the vector of the current tab. The result is null when the
		// row is past the end, for example on an empty list, and always null on tab 2.
		int selected = this.listView.cursorRow();
		EliteCombatant mount = null;
		if (this.typeTabs.getCursor() == 0)
		{
			if (selected >= this.rides.size())
			{
				return null;
			}
			mount = (EliteCombatant) this.rides.elementAt(selected);
		}
		else if (this.typeTabs.getCursor() == 1)
		{
			if (selected >= this.flyingMounts.size())
			{
				return null;
			}
			mount = (EliteCombatant) this.flyingMounts.elementAt(selected);
		}
		return mount;
	}


	public final boolean acceptInput(String str)
	{
		ItemData item = null;
		// No mount is looked up on tab 2, where only the view option applies.
		if (this.typeTabs.getCursor() != 2)
		{
			item = this.getSelected();
			if (null == item)
			{
				return true;
			}
		}
		if (str.equals("属性"))
		{
			// The stats view and the catalogue view share window 361: stats open it at level 0 and
			// the catalogue view at level 1.
			WidgetContainer window = ComponentFactory.getInstance().getOrCreate(361);
			window.setLevel(0);
			PacketList.sendByteInt(1024, (byte) 20, item.serial);
			// The wait started here is ended at the top of handleEvent.
			MainCanvas.startConnectWait(true, false);
		}
		else if (str.equals("喂养") && this.typeTabs.getCursor() == 0)
		{
			this.showCandidates((byte) 1);
		}
		else if (str.equals("充灵") && this.typeTabs.getCursor() == 1)
		{
			this.showCandidates((byte) 2);
		}
		else if (str.equals("升阶"))
		{
			PacketList.sendByteInt(1024, (byte) 0, item.serial);
		}
		else if (str.equals("进化"))
		{
			PacketList.sendByteInt(1024, (byte) 10, item.serial);
		}
		else if (str.equals("查看") && this.typeTabs.getCursor() == 2)
		{
			int row = this.listView.cursorRow();
			if (row >= this.illustrations.size())
			{
				return true;
			}
			// The entry's code, info[0], is what the sub-code 31 request carries.
			Value[] info = (Value[]) this.illustrations.elementAt(row);
			PetEvolvePanel petInfoBox = (PetEvolvePanel) ComponentFactory.getInstance().getOrCreate(361);
			petInfoBox.setLevel(1);
			petInfoBox.setEntries(info);
			PacketList.sendByteInt(1024, (byte) 31, info[0].getValue());
			MainCanvas.startConnectWait(true, false);
		}
		else if (str.equals("下骑") || str.equals("骑乘"))
		{
			PacketList.sendByteInt(1024, (byte) 22, item.serial);
		}
		else if (str.equals("丢弃"))
		{
			// Discarding first asks for confirmation through a node that reports back to this
			// window.
			ComponentFactory.getInstance().createNode
				("*2丢弃后将不能找回，确认要丢弃？", 0, this);
		}
		return true;
	}

	// kind 1 lists mount food, kind 2 lists items that recharge flying mounts
	private void showCandidates(byte kind)
	{
		Vector items = UnitRegistry.getInventory();
		Vector candidates = new Vector(2);
		for (int i = 0, s = items.size(); i < s; i++)
		{
			ItemData item = (ItemData) items.elementAt(i);
			// Sellable items are skipped, and each kind keeps just one item code.
			if (item.isSellable())
			{
				continue;
			}
			if (kind == 1 && item.code != 328700240)
			{
				continue;
			}
			if (kind == 2 && item.code != 328700250)
			{
				continue;
			}
			candidates.addElement(item);
		}
		ComponentFactory.getInstance().createChatPanel(this, candidates);
	}


	/**
	 * Sends the chosen item and the selected mount with the same 1009/59 packet as item-use mode.
	 * It returns false while the stack holds more than one, and true otherwise, including when no
	 * mount is selected.
	 */
	public final boolean acceptOption(ItemData item)
	{
		EliteCombatant mount = this.getSelected();
		if (mount == null)
		{
			return true;
		}
		PacketList.sendShortTwoInts
			(1009, (short) 59, item.serial, mount.serial);
		if (item.stackCount > 1)
		{
			return false;
		}
		return true;
	}


	protected final void onBlur(Widget wb)
	{
		if (wb == this.typeTabs)
		{
			// The first visit to tab 2 requests the catalogue with sub-code 30 and waits; the list
			// is drawn when reply 30 arrives. Every other switch rebuilds at once through onEnter.
			if (this.typeTabs.getCursor() == 2 && !this.listLoaded)
			{
				PacketList.sendByte(1024, (byte) 30);
				MainCanvas.startConnectWait(true, false);
			}
			else
			{
				this.onEnter();
			}
			if (this.typeTabs.getCursor() == 2)
			{
				this.setHelpEnabled(false);
			}
			else
			{
				this.setHelpEnabled(true);
			}
		}
	}

	private void rebuildList()
	{
		this.listView.clearAll();
		Vector list = null;
		if (this.typeTabs.getCursor() == 0)
		{
			list = this.rides;
		}
		else if (this.typeTabs.getCursor() == 1)
		{
			list = this.flyingMounts;
		}
		else if (this.typeTabs.getCursor() == 2)
		{
			int size = this.illustrations.size();
			// The cell count is the entry count, at least 1, times columnCount; for example, 3
			// entries with 2 columns give 6 cells, matching the two cells per row.
			this.listView.setColumns(Math.max(size, 1) * this.listView.columnCount());
			for (byte i = 0; i < size; i++)
			{
				Value[] info = (Value[]) this.illustrations.elementAt(i);
				ListItem icon = new ListItem("", 0, 0);
				Pet marker = GameUi.createBlankGrid(info[2].getValue());
				marker.setLevel(15);
				icon.badge = marker;
				// For example, entry 3 puts its icon in cell 6 and its text in cell 7.
				this.listView.setItem(icon, i << 1);
				Selector brief = new Selector(this.listView.columnWidth(1),
										 this.listView.rowHeight(1));
				StringBuffer buf = new StringBuffer();
				buf.append("*9");
				buf.append("名称：");
				buf.append(info[1].toString());
				brief.appendLine(buf.toString());
				buf.setLength(0);
				buf.append("*9");
				buf.append("类型");
				buf.append("：");
				if (info[3].getValue() == 1)
				{
					buf.append("骑乘");
				}
				else
				{
					buf.append("飞天");
				}
				brief.appendLine(buf.toString());
				// The icon takes the text's height. The catalogue row adds 50 to that height,
				// while mount rows add 25.
				icon.setSize(50, brief.getTotalHeight());
				brief.setHeight(brief.getTotalHeight() + 50);
				this.listView.setItem(brief, (i << 1) + 1);
				this.listView.setRowHeight(i, brief.height);
			}
			// After filling, a key press from Config.keyCodes[4] is replayed when
			// focusPreviousFilled reports true.
			if (this.listView.focusPreviousFilled())
			{
				this.scrollOnKey(Config.keyCodes[4]);
			}
			return;
		}
		// Only tabs 0 and 1 reach here, with list set.
		int size = list.size();
		this.listView.setColumns(Math.max(size, 1) * this.listView.columnCount());
		// One buffer is reused, and setLength(0) clears it before each line.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < size; i++)
		{
			EliteCombatant mount = (EliteCombatant) list.elementAt(i);
			ListItem icon = new ListItem("", 0, 0);
			Pet marker = GameUi.createBlankGrid(mount.cost);
			icon.badge = marker;
			this.listView.setItem(icon, i << 1);
			Selector brief = new Selector(this.listView.columnWidth(1),
									 this.listView.rowHeight(1));
			buf.setLength(0);
			buf.append(Equipment.prefixWithRank(mount.code, mount.title));
			if (scrollDown(mount.serial))
			{
				buf.append("*2");
				buf.append("【");
				buf.append("骑乘");
				buf.append("】");
			}
			brief.appendLine(buf.toString());
			buf.setLength(0);
			// The grade line appears only when kind2 is positive, drawn against a maximum of 18.
			if (mount.kind2 > 0)
			{
				buf.append("*9");
				buf.append("品阶");
				buf.append(' ');
				buf.append(GameUi.buildRepeatedText(5650513, mount.kind2, 18, 3, true));
				brief.appendLine(buf.toString());
			}
			if (mount.label.length() > 0)
			{
				brief.appendLine(mount.label.toString());
			}
			// Ground mounts label the two bars intimacy and satiety, flying mounts spirit link and
			// spirit power. Both read the same fields: tier and cooldown, then range and damage.
			if (mount.isCollectible())
			{
				buf.setLength(0);
				buf.append("*9");
				buf.append("亲密");
				buf.append(' ');
				buf.append(formatIntimacy(mount));
				brief.appendLine(buf.toString());
				buf.setLength(0);
				buf.append("*9");
				buf.append("饱食");
				buf.append(' ');
				buf.append(formatSpirit(mount));
				brief.appendLine(buf.toString());
			}
			else
			{
				buf.setLength(0);
				buf.append("*9");
				buf.append("通灵");
				buf.append(' ');
				buf.append(formatIntimacy(mount));
				brief.appendLine(buf.toString());
				buf.setLength(0);
				buf.append("*9");
				buf.append("灵力");
				buf.append(' ');
				buf.append(formatSpirit(mount));
				brief.appendLine(buf.toString());
			}
			buf.setLength(0);
			buf.append("*9");
			buf.append("形态");
			buf.append(' ');
			buf.append(mount.getDescription());
			brief.appendLine(buf.toString());
			icon.setSize(50, brief.getTotalHeight());
			brief.setHeight(brief.getTotalHeight() + 25);
			this.listView.setItem(brief, (i << 1) + 1);
			this.listView.setRowHeight(i, brief.getTotalHeight() + 25);
		}
		if (this.listView.focusPreviousFilled())
		{
			this.scrollOnKey(Config.keyCodes[4]);
		}
	}

	// Bar for intimacy (or spirit link), counted in steps of ten, rounded up
	private static String formatIntimacy(EliteCombatant mount)
	{
		int starCount = 0;
		// The count is the ceiling of tier/10: a tier of 35 gives 4, 30 gives 3 and 0 gives 0. The
		// bar length is cooldown/10, so 100 gives 10.
		if (mount.tier % 10 != 0)
		{
			starCount = mount.tier / 10 + 1;
		}
		else
		{
			starCount = mount.tier / 10;
		}
		return GameUi.buildRepeatedText
			(5670813, starCount, mount.cooldown / 10, 2, true);
	}

	// Bar for satiety (or spirit power), counted in steps of a hundred, rounded up
	private static String formatSpirit(EliteCombatant mount)
	{
		int starCount;
		// The count is the ceiling of range/100, so 650 gives 7; damage/100 sets the length, so
		// 1000 gives 10.
		if (mount.range % 100 != 0)
		{
			starCount = mount.range / 100 + 1;
		}
		else
		{
			starCount = mount.range / 100;
		}
		return GameUi.buildRepeatedText
			(5660713, starCount, mount.damage / 100, 2, true);
	}

	private void loadItems(Vector items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			ItemData item = (ItemData) items.elementAt(i);
			// Only codes accepted by isMaterial count as mounts, and they are split by the same
			// isCollectible test used when drawing and building menus.
			if (!ItemData.isMaterial(item.code))
			{
				continue;
			}
			if (item.isCollectible())
			{
				this.rides.addElement(item);
			}
			else
			{
				this.flyingMounts.addElement(item);
			}
		}
	}


	/**
	 * Swaps in the updated object with the same serial in place, keeping list order. It returns
	 * false when the serial is in neither list, and it does not redraw.
	 */
	protected final boolean replaceItem(EliteCombatant mount)
	{
		EliteCombatant old = null;
		for (int i = 0; i < this.rides.size(); i++)
		{
			old = (EliteCombatant) this.rides.elementAt(i);
			if (old.serial == mount.serial)
			{
				this.rides.setElementAt(mount, i);
				return true;
			}
		}
		for (int i = 0; i < this.flyingMounts.size(); i++)
		{
			old = (EliteCombatant) this.flyingMounts.elementAt(i);
			if (old.serial == mount.serial)
			{
				this.flyingMounts.setElementAt(mount, i);
				return true;
			}
		}
		return false;
	}

	// Whether the item with this serial is in the storage list
	private static boolean scrollDown(int id)
	{
		Vector storageItems = UnitRegistry.getStorage();
		for (int i = 0; i < storageItems.size(); i++)
		{
			ItemData item = (ItemData) storageItems.elementAt(i);
			if (id == item.serial)
			{
				return true;
			}
		}
		return false;
	}


	public final void handleEvent(PacketList event2)
	{
		// Every reply ends the connection wait started by a request.
		MainCanvas.startConnectWait(false, false);
		int serial;
		boolean removed;
		// The first byte echoes the request's sub-code: 22 follows a ride toggle and only redraws,
		// 30 carries the catalogue, and 23 removes a mount.
		switch (event2.getByteAt(0))
		{
			case 22:
				this.onEnter();
				break;
			case 30:
			{
				this.listLoaded = true;
				byte size = event2.getByteAt(1);
				int step = 0;
				if (size > 0)
				{
					// Each entry's field count is the fields after the two header fields divided
					// by the entry count, using integer division; for example, 10 fields with 4
					// entries give 2 per entry.
					step = (event2.items.size() - 2) / size;
				}
				for (int i = 0; i < size; i++)
				{
					// Entry i starts at field 2 + i*step.
					Value[] ta = GameUtils.sliceValues(step, 2 + i * step, event2);
					int code = ta[0].getValue();
					boolean found = false;
					int s = this.illustrations.size();
					// Entries whose code is already listed are dropped, so a repeated reply adds
					// no duplicates.
					for (short k = 0; k < s; k++)
					{
						Value[] pi = (Value[]) this.illustrations.elementAt(k);
						if (code == pi[0].getValue())
						{
							found = true;
							break;
						}
					}
					if (!found)
					{
						this.illustrations.addElement(ta);
					}
				}
				this.onEnter();
				break;
			}
			case 23:
				serial = event2.getIntAt(1);
				removed = false;
				for (int j = 0; j < this.rides.size(); j++)
				{
					EliteCombatant mount = (EliteCombatant) this.rides.elementAt(j);
					if (mount.serial == serial)
					{
						this.rides.removeElementAt(j);
						removed = true;
						break;
					}
				}
				// The flying list is searched only when the serial is not among the ground mounts.
				if (!removed)
				{
					for (int i = 0; i < this.flyingMounts.size(); i++)
					{
						EliteCombatant mount = (EliteCombatant) this.flyingMounts.elementAt(i);
						if (mount.serial == serial)
						{
							this.flyingMounts.removeElementAt(i);
							removed = true;
							break;
						}
					}
				}
				// The list is redrawn when a mount was removed; if the serial matched neither
				// list, the window closes.
				if (removed)
				{
					this.onEnter();
				}
				else
				{
					this.notifyClosed();
				}
				break;
		}
	}
}
