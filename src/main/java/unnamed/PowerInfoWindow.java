/*
 * Shows a hero's power breakdown from a Value array supplied through setStats. onLoaded binds the
 * three text selectors. setStats checks that the array belongs to the current target and titles
 * the window. onEnter clears the selectors and writes one formatted line per array slot: slot 0
 * holds an id, slots 1 to 10 are drawn whenever an array is stored, and slots 11 and 12 are drawn
 * only when that id is not the local player's. onHelp only pops up a fixed chat text.
 */
package unnamed;

public final class PowerInfoWindow extends WidgetContainer
{
Selector powerLabel;
Selector damageLabel;
Selector detailLabel;
/**
 * Hero whose data this window shows; while it is null, setStats only stores the array and neither
 * checks nor titles.
 */
Hero target;
private Value[] stats;
protected void onLoaded()
{
powerLabel = (Selector)findItem(358001);
damageLabel = (Selector)findItem(358003);
detailLabel = (Selector)findItem(358002);
detailLabel.initTimers(2000);
}
public void onHelp()
{
ComponentFactory.getInstance().showChat("*4【人物神通】_*91、神通高低影响攻防属性，等级越高，神通值越高，可以在*5人物属性*9中查看神通值。_*92、装备的品质会影响人物神通值的高低，身上有*38件*5灵器（或以上品质）*9可增加*51点*9神通，*38件*5仙器（或以上品质）*9可增加*52点*9省通，以此类推。*5耐久为0*9的装备对此无效。_*4【宠物神通】_*9宠物也有神通值，并且*5出战的宠物*9会提高人物的神通值。宠物的*5等级、资质、排行和亲密度*9都会影响宠物的神通值，具体宠物神通对人物的加成可在*5人物属性*9中查看。_*4【神通计算】_*5人物附加神通*9指的是装备，*5宠物附件神通*9指的是品阶和排行。_*5人物神通*9=人物等级+人物附加神通+宠物附加神通*宠物亲密度系数；_*5宠物神通*9=宠物等级+人物附加神通*宠物亲密度系数+宠物附加神通。");
}
public void setStats(Value[] stats)
{
this.stats = stats;
if (target == null) 
{
	return;
}
// An array whose slot 0 id differs from the current target's id closes the window instead of
// titling it.
if (this.stats[0].getValue() != target.getId()) 
{
	this.notifyClosed();
	return;
}
this.setTitle(target.getName());
}
public void onEnter()
{
damageLabel.reset();
powerLabel.reset();
detailLabel.reset();
// Nothing is drawn until setStats has stored an array, so the three labels stay empty after the
// resets.
if (this.stats == null) {
	return;
}
// One buffer is reused for every line; the setLength(0) after each line empties it so text does
// not carry into the next. Each Value is appended through its toString.
StringBuffer buffer = new StringBuffer();
buffer.append("*3");
buffer.append("人物");
buffer.append("神通");
buffer.append(' ');
buffer.append("*0");
buffer.append('+');
buffer.append(this.stats[1]);
this.powerLabel.appendLine(buffer.toString());
buffer.setLength(0);
buffer.append("人物");
buffer.append("等级");
buffer.append(' ');
buffer.append("*3");
buffer.append('+');
buffer.append(this.stats[2]);
this.detailLabel.appendLine(buffer.toString());
buffer.setLength(0);
buffer.append("人物");
buffer.append("装备");
buffer.append(' ');
buffer.append("*3");
buffer.append('+');
buffer.append(this.stats[3]);
this.detailLabel.addTextCentered(buffer.toString());
buffer.setLength(0);
buffer.append("宠物");
buffer.append("加成");
buffer.append(' ');
buffer.append("*3");
buffer.append('+');
buffer.append(this.stats[4]);
this.detailLabel.appendLine(buffer.toString());
buffer.setLength(0);
this.detailLabel.appendLine("");
buffer.append("*3");
buffer.append("出战");
buffer.append("宠物");
buffer.append("神通");
buffer.append(' ');
buffer.append("*0");
buffer.append('+');
buffer.append(this.stats[5]);
this.detailLabel.appendLine(buffer.toString());
buffer.setLength(0);
this.detailLabel.appendLine("");
buffer.append("宠物");
buffer.append("等级");
buffer.append(' ');
buffer.append("*3");
buffer.append('+');
buffer.append(this.stats[6]);
this.detailLabel.appendLine(buffer.toString());
buffer.setLength(0);
buffer.append("宠物");
buffer.append("品阶");
buffer.append(' ');
buffer.append("*3");
buffer.append('+');
buffer.append(this.stats[7]);
this.detailLabel.addTextCentered(buffer.toString());
buffer.setLength(0);
buffer.append("宠物");
buffer.append("排行");
buffer.append(' ');
buffer.append("*3");
buffer.append('+');
buffer.append(this.stats[8]);
this.detailLabel.appendLine(buffer.toString());
buffer.setLength(0);
buffer.append("人物");
buffer.append("加成");
buffer.append(' ');
buffer.append("*3");
buffer.append('+');
buffer.append(this.stats[9]);
this.detailLabel.addTextCentered(buffer.toString());
buffer.setLength(0);
// Slot 10 is written with a trailing percent sign and no plus prefix, unlike slots 1 to 9.
buffer.append("亲密度发挥");
buffer.append(' ');
buffer.append("*3");
buffer.append(this.stats[10]);
buffer.append('%');
this.detailLabel.appendLine(buffer.toString());
buffer.setLength(0);
// Slots 11 and 12 are read only when the array is for someone other than the local player, so an
// array for the player itself may end at slot 10.
if (this.stats[0].getValue() != Player.getInstance().getId()) 
{
	buffer.append("*3对其伤害");
	buffer.append(' ');
	buffer.append("*0");
	buffer.append(this.stats[11]);
	buffer.append('%');
	this.damageLabel.appendLine(buffer.toString());
	buffer.setLength(0);
	buffer.append("*3对其防御");
	buffer.append(' ');
	buffer.append("*0");
	buffer.append(this.stats[12]);
	buffer.append('%');
	this.damageLabel.appendLine(buffer.toString());
	buffer.setLength(0);
}
}
}
