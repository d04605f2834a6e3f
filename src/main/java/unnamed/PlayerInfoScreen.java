/*
 * Shows the player's character sheet as two pages that share one info panel, one stats panel and a
 * tile grid, with evilMode choosing the page. onLoaded must run first, because it looks up the
 * panels and grid that every later method uses. Each call to onEnter clears them and fills them
 * again from Player.getInstance(). Item 8031 flips the page and calls onEnter again. onBlur opens
 * a timed popup menu for a grid cell, and onBeforeShow closes it once the Timeout expires. paint
 * draws an optional one-off effect on the portrait, and on the alternate page it draws each
 * entry's number over its grid cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerInfoScreen extends WidgetContainer
{
	/**
	 * Drawn on every paint, centred on the bottom edge of widget 8011, until isReady returns true;
	 * it is then set to null, so it plays only once.
	 */
	public Pet effect;

	/**
	 * Rows of the "other info" grid: [0] icon frame, [1] number on the cell (below 0: no menu), [2]
	 * the '_'-separated menu texts. No handler fills it yet, so the grid starts empty.
	 */
	public static Vector entries;

	private TileGrid listBox;
	private Selector infoPanel;
	private Selector statsPanel;
	/**
	 * One field that paint moves and reuses to draw the number on every grid cell, instead of one
	 * widget per cell.
	 */
	private NumberField avatar = new NumberField(30, 8, 5560710);

	/**
	 * False shows the basic page, true shows the alternate page with the grid; only the 8031
	 * command changes it.
	 */
	private boolean evilMode = false;
	/**
	 * Started for 3000 ms when a cell's popup menu opens; onBeforeShow closes the menu once it
	 * expires.
	 */
	private Timeout delay = new Timeout();

	@Override
	protected final void onLoaded()
	{
		// These lookups fill the panel and grid fields; onEnter and paint use them without a null
		// check.
		this.infoPanel = (Selector)this.findItem(8005);
		this.infoPanel.initTimers(2000);
		this.statsPanel = (Selector)this.findItem(8020);
		this.statsPanel.initTimers(2000);
		this.listBox = (TileGrid)this.findItem(8035);

		// entries is static and created only when null, so rows already stored survive when the
		// screen loads again.
		if (entries == null)
		{
			entries = new Vector();
		}
	}

	@Override
	public final void paint(Graphics g, int x, int y)
	{
		super.paint(g, x, y);

		if (this.effect != null)
		{
			if (this.effect.isReady())
			{
				this.effect = null;
			}
			else
			{
				Widget portrait = this.findItem(8011);
				this.effect.draw(portrait.getMidX(), portrait.getBottomEdge(), g);
			}
		}

		if (this.evilMode)
		{
			for (int i = 0; i < entries.size(); ++i)
			{
				Value[] entry = (Value[]) entries.elementAt(i);

				// Right-aligns the number inside its cell: a cell at x 100, 40 wide, with text 12
				// wide gives xx = 128; yy bottom-aligns it in the same way.
				int xx = this.listBox.cellX(i,false) + this.listBox.columnWidth(i) - this.avatar.getTextWidth();
				int yy = this.listBox.cellY(i,false) + this.listBox.rowHeight(0) - this.avatar.getTextHeight();

				this.avatar.setValue(entry[1].getValue());
				this.avatar.setPosition(xx, yy);
				this.avatar.paint(g, -1, -1);
			}
		}
	}

	@Override
	public final void onEnter()
	{
		// Clearing first keeps a repeat onEnter, such as after each page flip, from adding the
		// lines a second time.
		this.infoPanel.reset();
		this.statsPanel.reset();
		this.listBox.clearAll();

		// On the alternate page the grid is enabled, and the mode button 8032 and the promote
		// button are disabled.
		if (this.evilMode)
		{
			((ListItem)this.findItem(8031)).setText("基本信息");
			this.findItem(8032).setEnabled(false);
			this.listBox.setEnabled(true);
			this.findItem(8030).setEnabled(false); // Promote button
			this.findItem(8033).setEnabled(true);

			Player player = Player.getInstance();
			StringBuffer buffer = new StringBuffer();

			buffer.append("*9帮派：");
			buffer.append("*0");
			// An empty attribute-10 text is shown as a fixed placeholder, so the row never has an
			// empty value.
			buffer.append(player.getAttributeText((byte)10).length() > 0 ? player.getAttributeText((byte)10) : "无");
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("善恶：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)23));
			this.infoPanel.addTextCentered(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9人气：");
			buffer.append("*0");
			buffer.append(player.getMood());
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("悟修：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)77));
			buffer.append("/");
			buffer.append(player.getAttribute((byte)78));
			this.infoPanel.addTextCentered(buffer.toString());
			buffer.setLength(0);

			// The row appears only when attribute 24 is positive; the tag index is one less, so a
			// value of 3 shows entry 2 of table 5751112.
			if (player.getAttribute((byte)24) > 0)
			{
				buffer.append("*9");
				buffer.append("福缘");
				buffer.append("：");
				buffer.append(TextFormat.buildRefTag(5751112, player.getAttribute((byte)24) - 1));
				this.infoPanel.appendLine(buffer.toString());
				buffer.setLength(0);
			}

			buffer.append("*9体力值：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)55));
			buffer.append("/");
			buffer.append(player.getAttribute((byte)56));
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9活力值：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)57));
			buffer.append("/");
			buffer.append(player.getAttribute((byte)58));
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("神炼值");
			buffer.append("：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)82));
			buffer.append("/");
			buffer.append(player.getAttribute((byte)83));
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("仙晶");
			buffer.append("：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)52));
			this.statsPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("仙石");
			buffer.append("：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)49));
			this.statsPanel.addTextToLast(buffer.toString(), 10);
			buffer.setLength(0);

			// Builds the grid cells from entries; paint then draws their numbers on top.
			fillList();
		}
		else
		{
			Player player = Player.getInstance();
			((ListItem)this.findItem(8031)).setText("其他信息");
			this.findItem(8030).setEnabled(true);
			this.findItem(8032).setEnabled(true);
			this.listBox.setEnabled(false);
			this.findItem(8033).setEnabled(true);

			// Sets the 8032 label from the current flag before the rest of the page is built.
			this.updateModeButton();

			ListItem portraitItem = (ListItem)this.findItem(8011);
			// A new sprite is made on every entry and replaces the portrait's previous badge.
			Pet badge = player.createSprite();
			portraitItem.badge = badge;

			StringBuffer buffer = new StringBuffer();

			buffer.append("*9");
			buffer.append("名称：");
			buffer.append("*0");
			buffer.append(player.getName());
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("种族：");
			buffer.append("*0");
			buffer.append(player.getDescription());
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("门派：");
			buffer.append("*0");
			buffer.append(player.getKindName());
			this.infoPanel.addTextCentered(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("等级：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)11));
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("斗法：");
			// A rank of 0 gives the unranked text; any other value is shown as the position, so 5
			// becomes 第5名.
			int rank = player.getAttribute((byte)84);
			if (rank == 0)
			{
				buffer.append("*0未上榜");
			}
			else
			{
				buffer.append("*0第");
				buffer.append(rank + "名");
			}
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("神通：");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)80));
			this.infoPanel.addTextCentered(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("*9配偶：");
			buffer.append("*0");
			buffer.append(player.getAttributeText((byte)54));
			this.infoPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			// The master row is left out when the text is empty or equals the placeholder used for
			// attribute 10.
			String master = player.getAttributeText((byte)79);

			if (master.length() > 0 && !master.equals("无"))
			{
				buffer.append("*9师傅：");
				buffer.append("*0");
				buffer.append(player.getAttributeText((byte)79));
				this.infoPanel.appendLine(buffer.toString());
				buffer.setLength(0);
			}

			buffer.append("*9");
			buffer.append("生命:");
			buffer.append("*0");
			buffer.append(player.getHealth());
			buffer.append("/");
			buffer.append(player.getAttribute((byte)41));
			this.statsPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("法力:");
			buffer.append("*0");
			buffer.append(player.getMana());
			buffer.append("/");
			buffer.append(player.getAttribute((byte)43));
			this.statsPanel.addTextCentered(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("当前经验:");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)31));
			this.statsPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			buffer.append("*9");
			buffer.append("升级经验:");
			buffer.append("*0");
			buffer.append(player.getAttribute((byte)32));
			this.statsPanel.appendLine(buffer.toString());
			buffer.setLength(0);

			// Item 8030 is enabled above, but it takes focus only when attribute 31 is at least
			// attribute 32; for example, 1200 against 1000 allows promotion.
			boolean canPromote = Player.getInstance().getAttribute((byte)31) >= Player.getInstance().getAttribute((byte)32);
			this.findItem(8030).setFocusable(canPromote);
		}
	}

	/**
	 * When autoFlag is set, the button shows the label that acceptInput uses to set it; otherwise
	 * it shows the label that clears it.
	 */
	private final void updateModeButton()
	{
		if (Player.getInstance().hasStatusFlag(Player.autoFlag))
		{
			this.findItem(8032).setText("手动");
		}
		else
		{
			this.findItem(8032).setText("自动");
		}
	}

	/**
	 * One label clears autoFlag in attribute 76 and sends skill request 36 with 0; the other sets
	 * it and sends 1. Any other text changes nothing, and the method returns true in every case.
	 */
	public final boolean acceptInput(String text)
	{
		if (text.equals("自动"))
		{
			int flags = Player.getInstance().getAttribute((byte)76);
			// The local flag is changed before the button is relabelled, so the new label shows at
			// once instead of waiting for a reply.
			flags &= ~Player.autoFlag;
			Player.getInstance().setAttribute((byte)76, flags);

			PacketDispatcher.sendSkillRequest((short)36, 0);
			this.updateModeButton();
		}
		else if (text.equals("手动"))
		{
			int flags = Player.getInstance().getAttribute((byte)76);
			flags |= Player.autoFlag;
			Player.getInstance().setAttribute((byte)76, flags);

			PacketDispatcher.sendSkillRequest((short)36, 1);
			this.updateModeButton();
		}
		return true;
	}

	@Override
	protected final void onDetach(Widget command)
	{
		switch (command.ownerId)
		{
		case 8031:
			// Flipping the flag and calling onEnter again rebuilds both panels and the grid for
			// the other page.
			this.evilMode = !this.evilMode;
			this.onEnter();
			break;
		case 8030:
			ComponentFactory.getInstance().createNode("您确定要升级？", 0, this);
			break;
		case 8032:
			// Offers the same two labels that acceptInput compares against.
			ComponentFactory.getInstance().showMessage(new String[]{"自动", "手动"}, this);
			break;
		case 8033:
			// With no break, this runs into the default case, which only breaks.
			PacketList.sendByteInt(1087, (byte)0, Player.getInstance().getId());
		default:
			break;
		}
	}

	protected final void onBeforeShow()
	{
		// startTime is reset before the menu is hidden; showMenu(null) is the same call onBlur
		// uses to close a menu.
		if (this.delay.isExpired())
		{
			this.delay.startTime = 0L;
			showMenu(null);
		}
	}

	public final void onIndexChanged(int id)
	{
		// Only index 0 sends request 1129 with the value 3; other indices are ignored.
		if (id == 0)
		{
			PacketList.sendShort(1129, (short)3);
		}
	}

	@Override
	public final void onHelp()
	{
		// The help text matches the page in view: a long entry for the alternate page and a short
		// one for the basic page.
		if (this.evilMode)
		{
			ComponentFactory.getInstance().showChat("*4【人物其他信息】"
				+"_*5善恶值："
				+"_*9" +
							"1、主动PK其他玩家会降低10点善恶值，杀死其他玩家降低10点善恶值。"
				+"_*92、善恶值低于900，有可能触发*5天罚*9，遭遇天兵天将追捕。"
				+"_*93、死于天罚者会提高会丢失*5金钱*9和*5经验*9，甚至降低*5技能等级*9。"
				+"_*94、因天罚死亡（死亡时善恶值低于900），会被关进监狱。"
				+"_*95、通过劫狱或交赎金可救出被关押玩家，劫狱死亡按*5正常死亡*9计算，"
							+"被关押玩家每分钟恢复5点善恶值。"
				+"_*5人气值："
				+"_*9" +
							"1、每在线1小时增加1点人气。"
							+"_每次死亡减少1点人气值。"
				+"_*92、每连续三天不上线，减少1点人气值。"
				+"_*5活力值："
				+"_*9" +
							"1、炼药、酿酒、打造等*5生活技能*9会消耗活力值。"
				+"_*92、每在线10分钟自动增长2点活力值。"
				+"_*93、完成部分门派任务可增加活力值。"
				+"_*5神炼值："
				+"_*9" +
							"1.一创建角色就能获得300点神炼值，拥有神炼值就可以做神炼值任务，"+
							"只要消耗一些神炼值就可以领取神炼值任务。"
				+"_*92.玩家每天零点时可获得100点神炼值，神炼值上限为300点。"
				+"_*93.神炼值任务奖励丰富经验。"+
				"               " );
		}
		else
		{
			ComponentFactory.getInstance().showChat("*4【人物基本信息】"
				+"_*5当前经验："
				+"_*9" +
							"“当前经验”可累积，用于技能提升和人物升级。"
				+"_*5升级经验："
				+"_*9" +
							"角色提升到更高一级所需的经验值。");
		}
	}

	private final void fillList()
	{
		this.listBox.clearAll();
		// Flag 256 is added on every fill, after the cells are cleared.
		this.listBox.addFlags(256);

		for (int i = 0; i < entries.size(); ++i)
		{
			Value[] entry = (Value[]) entries.elementAt(i);
			ListItem item = new ListItem("", 0, 0);
			// A positive entry[1] picks sheet 3711616, and zero or a negative value picks 3721616.
			// The frame comes from entry[0], so {4, 2, …} gives frame 4 of the first sheet.
			int flag = entry[1].getValue() > 0 ? 3711616 : 3721616;
			Sprite icon = new Sprite(flag, entry[0].getValue());
			item.setIcon(icon, (byte)0);
			this.listBox.setItem(item, i);
		}
	}

	@Override
	protected final void onBlur(Widget item)
	{
		// Any open menu is closed first, so moving focus always hides the last cell's menu.
		this.showMenu(null);

		if (item.ownerId == 8035)
		{
			// Grid cells beyond the end of entries open no menu.
			if (this.listBox.cursor() < entries.size())
			{
				Value[] entry = (Value[]) entries.elementAt(this.listBox.cursor());

				// The test here is >= 0, but fillList uses > 0, so an entry with 0 still gets a
				// menu while showing the second icon sheet.
				if (entry[1].getValue() >= 0)
				{
					this.delay.restart(3000);
					this.showMenu(GameUtils.split(entry[2].toString(), "_"));
				}
			}
		}
	}
}
