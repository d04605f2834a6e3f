/*
 * Turns a packet of teams into a list of match pairings. handleEvent fills four parallel arrays
 * (type, name, flag, id) indexed by team and then calls onEnter. onEnter walks those arrays and
 * appends two centered names per matched team, picking the opponent by a fixed array position
 * keyed on the team id. onLoaded must run first because it looks up matchList, and onEnter needs
 * the arrays that handleEvent builds.
 */
package unnamed;

public final class BattleLineupPanel extends WidgetContainer{
	private Selector matchList;
	private byte[] teamTypes;
	private String[] teamNames;
	private byte[] teamFlags;
	private int[] teamIds;
	private byte activeFlag = 1;
	
	protected final void onLoaded() {
		Selector songlist = (Selector)findItem(301003);
		songlist.addTextCentered("对阵A方队伍");
		songlist.addTextCentered("对阵B方队伍");	
		matchList = (Selector)findItem(301002);
		matchList.addFlags(2);
	}

	public final void handleEvent(PacketList p) {
		// The first byte sets how many teams are read, and all four arrays share this length.
		byte teamCount = p.getByteAt(0);
		teamTypes = new byte[teamCount];
		teamNames = new String[teamCount];
		teamFlags = new byte[teamCount];
		teamIds = new int[teamCount];
		for(int i = 0; i < teamCount; ++i) {
			// Fields advance by three packet positions per team, so team 1 reads its type, name,
			// flag and id from positions 3, 4, 5 and 6.
			teamTypes[i] = p.getByteAt(0+(i*3));
			teamNames[i] = p.getStringAt(1+(i*3));
			teamFlags[i] = p.getByteAt(2+(i*3));
			teamIds[i] = p.getIntAt(3+(i*3));
		}
		this.onEnter();
	}
	public final void onEnter() {
		int[] zone_info = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
		
		for(int i = 0; i < teamNames.length; ++i) {
			// Names over ten characters keep their first six plus "...", so a 12-character name
			// shows as 9 characters.
			if(teamNames[i].length() > 10)
				teamNames[i] = new StringBuffer().append(teamNames[i].substring(0, 6)).append("...").toString();
			
			// zone_info[k] equals k + 1, so id 1 pairs with teamNames[4], id 4 with teamNames[7],
			// id 9 with teamNames[10] and id 13 with teamNames[13]. An id with no branch adds
			// nothing.
			if(teamIds[i] == zone_info[0]) {
				matchList.addTextCentered(teamNames[i]);
				matchList.addTextCentered(teamNames[4]);
				if(teamFlags[i] == activeFlag) {
					
				}
			} else if(teamIds[i] == zone_info[1]) {
				matchList.addTextCentered(teamNames[i]);
				matchList.addTextCentered(teamNames[5]);
				if(teamFlags[i] == activeFlag) {
					
				}
			} else if(teamIds[i] == zone_info[2]) {
				matchList.addTextCentered(teamNames[i]);
				matchList.addTextCentered(teamNames[6]);
				if(teamFlags[i] == activeFlag) {
					
				}
			} else if(teamIds[i] == zone_info[3]) {
				matchList.addTextCentered(teamNames[i]);
				matchList.addTextCentered(teamNames[7]);
				if(teamFlags[i] == activeFlag) {
					
				}
			} else if(teamIds[i] == zone_info[8]) {
				matchList.addTextCentered(teamNames[i]);
				matchList.addTextCentered(teamNames[10]);
				if(teamFlags[i] == activeFlag) {
					
				}
			} else if(teamIds[i] == zone_info[9]) {
				matchList.addTextCentered(teamNames[i]);
				matchList.addTextCentered(teamNames[11]);
				if(teamFlags[i] == activeFlag) {
					
				}
			} else if(teamIds[i] == zone_info[12]) {
				matchList.addTextCentered(teamNames[i]);
				matchList.addTextCentered(teamNames[13]);
				if(teamFlags[i] == activeFlag) {
					
				}
			} else if(teamIds[i] == zone_info[14]) {
				// Id 15 lists a fixed caption above the team's name instead of a pairing.
				matchList.addTextCentered("最后的胜利队伍");
				matchList.addTextCentered(teamNames[i]);
			}
		}
	}
}
