/*
 * Lists the player's pending status entries with their remaining time. A cancel runs as an option
 * menu, then a confirmation, then message 1065 subtype 3 carrying the entry's slot 0 value.
 */
package unnamed;

import java.util.Vector;

public final class StatusListWindow extends WidgetContainer
{
private Selector listBox;
private Selector cancelButton;
/**
 * Holds the same Vector object as the player's field, not a copy, so entries added or removed
 * there appear on the next onEnter.
 */
private Vector statusList = Player.getInstance().pendingEntries;
protected void onLoaded()
{
Selector headerLabel = (Selector)this.findItem(321003);
headerLabel.appendLine("名称");
headerLabel.setLastItemText("持续时间");
listBox = (Selector)this.findItem(321001);
listBox.addFlags(2);
cancelButton = (Selector)this.findItem(321002);
cancelButton.addFlags(524298);
cancelButton.initTimers(2000);
onEnter();
}
private void refreshDetail()
{
cancelButton.reset();
// The selection can point past the end of the list after the list shrinks; in that case the detail
// stays empty.
if (listBox.getSelected() >= statusList.size()) 
{
return;
}
cancelButton.appendLine(((Value[]) statusList
.elementAt(listBox.getSelected()))[Player.descSlot].toString());
}
protected void onDetach(Widget item)
{
if(item.ownerId == 321001)
{
if (listBox.getSelected() >= statusList.size()) 
{
return;
}
ComponentFactory.getInstance().showMessage(new String[]
{ "取消状态" }, this);
}
}
public boolean acceptInput(String option)
{
if(option.equals("取消状态"))
{
ComponentFactory.getInstance().createNode("*2取消后，该状态效果将消失。确认取消？",1,this);
}
return true;
}
public void onIndexChanged(int val)
{
// Acts only for 1, the same number acceptInput passes to createNode.
if(val == 1)
{
if (listBox.getSelected() >= statusList.size()) 
{
return;
}
PacketList.sendByteInt(
1065,
(byte)3,
((Value[]) statusList.elementAt(listBox
		.getSelected()))[0].getValue());
MainCanvas.startConnectWait(true, false);
}
}
public void onEnter()
{
int currentTime;
listBox.clearItems();
long millis = System.currentTimeMillis();
for (int i = 0; i < statusList.size(); i++) 
{
Value[] status = (Value[]) statusList.elementAt(i);
listBox.appendLine(status[Player.nameSlot].toString());
// Whole seconds elapsed since the start time. For example, a start 90,000 ms ago with a length of
// 300 leaves 300 - 90 = 210 seconds.
currentTime = 
(int) ((millis - ((LongValue) status[Player.startSlot]).value) / 1000L);
int timeLeft = status[Player.lengthSlot].getValue() - currentTime;
listBox.setLastItemText(GameUtils.formatTime(timeLeft));
}
listBox.validateSelection();
refreshDetail();
}
protected void onBlur(Widget item)
{
if(listBox == item)
{
refreshDetail();
}
}
}
