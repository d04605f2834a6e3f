/*
 * Battle status page: entering it shows the rounds left from AutoState, and its buttons open
 * component 107 or 21, switch auto mode off and close, or just close.
 */
package unnamed;

public final class BattleStatusPage extends WidgetContainer {

	protected final void onLoaded() {
		addFlag((byte) 1);
	}

	protected final void onDetach(Widget m) {
		switch (m.ownerId) {
		case 108003:
			ComponentFactory.getInstance().getOrCreate(107);
			break;

		case 108004:
			AutoState.getInstance().setActive(false);
			notifyClosed();
			break;

		case 108005:
			notifyClosed();
			break;

		case 108007:
			ComponentFactory.getInstance().getOrCreate(21);
			break;
		}
	}

	public final void onEnter() {
		Selector v = (Selector) findItem(108006);
		int i = AutoState.getInstance().getRemaining();
		StringBuffer stringbuffer;
		(stringbuffer = new StringBuffer()).append("*9");
		stringbuffer.append("剩");
		// Counts of 3 or less put the "*2" markup before the number, higher counts "*3", and "*9"
		// comes before the surrounding words.
		if (i <= 3) {
			stringbuffer.append("*2");
		} else {
			stringbuffer.append("*3");
		}
		stringbuffer.append(i);
		stringbuffer.append("*9");
		stringbuffer.append("回合");
		v.setText(stringbuffer.toString());
	}
}
