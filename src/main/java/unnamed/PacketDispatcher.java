/*
 * Turns each incoming server packet into a list of typed values and runs the handler chosen by its
 * command number. dispatchPacket fills the shared PacketList singleton. The handlers read fields
 * from it by position and either change game state (GameState, IsoMap, BattleManager, Player,
 * ResetHelper, UnitRegistry) or hand the whole list to a window through
 * ComponentFactory.bindListener, and the list is cleared again afterwards. The static send helpers
 * build outgoing packets with PacketWriter and send them through the NetManager stored by the
 * constructor, which must therefore run first. Chunked transfers keep their partial data in
 * pendingBuffer between packets, and a registration message waits in registrationMessage until the
 * next auto-login reply shows it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import work.main.MyMidlet;

/**
 * Every member is static except the constructor, which exists only to store the shared NetManager.
 */
public final class PacketDispatcher {
	/**
	 * Read by every send helper and by the handlers that close or redirect connections; it stays
	 * null until a PacketDispatcher is constructed.
	 */
	public static NetManager client;

	/**
	 * Reassembly buffer shared by onBroadcastText and onFileDone. Part 0 allocates it, later parts
	 * append to it, and the final part or any rejected chunk sets it back to null, so only one
	 * transfer of either kind can be in progress at a time.
	 */
	private static byte[] pendingBuffer;
	/**
	 * Next write position in pendingBuffer; it is reset to 0 by each part 0 and advanced by each
	 * accepted chunk length.
	 */
	private static short pendingOffset;

	private static GameUi settings = GameUi.getInstance();

	/**
	 * Built by onDealState sub 4 after a successful registration; onAutoLoginState shows it once
	 * while JUST_REGISTERED is set and then sets it back to null.
	 */
	private static String registrationMessage;

	/**
	 * Id taken from field 2 of a 1158 packet when the challenge prompt is shown; it keeps that
	 * value until the next 1158 arrives.
	 */
	public static int battleChallengeId = 0;

	/**
	 * Only stores gameClient in the static field, so the most recently created instance decides
	 * which NetManager every static method uses.
	 */
	public PacketDispatcher(NetManager gameClient) {
		client = gameClient;
	}

	/**
	 * Parses one packet and runs its handler. The stream yields a short command and then tagged
	 * fields, which land in the PacketList singleton read by every handler and bound window. An
	 * IOException while reading the command propagates to the caller; one raised while reading
	 * fields does not.
	 */
	public static void dispatchPacket(DataInputStream stream)
			throws IOException {
		short command = stream.readShort();

		PacketList packet = PacketList.getInstance();
		packet.clear();
		DataInputStream in = stream;
		PacketList his = packet;
		try {
			byte type;
			// The tag is read as an int and cast to byte, so end of stream (-1) and a tag byte of
			// 0xFF both stop the loop; the packet is then dispatched with whatever fields were
			// collected.
			while ((type = (byte) in.read()) != -1) {
				Object value;
				// Tags 1 and 3 both read a short, and tags 4 and 5 both read an int; tag 2 reads a
				// byte, 6 a string through HttpPoster.readString and 7 a byte array. An unknown
				// tag adds nothing and the following byte is taken as the next tag, so field
				// indices count only matched tags.
				switch (type) {
				case 1:
					value = new ShortValue(in.readShort());
					his.items.addElement(value);
					break;
				case 2:
					value = new ByteValue(in.readByte());
					his.items.addElement(value);
					break;
				case 3:
					value = new ShortValue(in.readShort());
					his.items.addElement(value);
					break;
				case 4:
				case 5:
					value = new IntValue(in.readInt());
					his.items.addElement(value);
					break;
				case 6:
					value = new StringValue(HttpPoster.readString(in));
					his.items.addElement(value);
					break;
				// Byte arrays carry a two-byte length read as unsigned, so a prefix of 0xFFFF
				// allocates 65535 bytes rather than a negative size; the raw array is stored in
				// the list, not wrapped in a Value.
				case 7:
					byte[] bytes = new byte[GameUtils.unsignedShort(in
							.readShort())];
					in.read(bytes);
					value = bytes;
					his.items.addElement(value);
				}
			}
		} catch (IOException e) {
			;
		}

		PacketList his1;
		switch (command) {
		// Command 1003 resets the login state, waits one second on the calling thread and then
		// logs out with an empty message.
		case 1003:
			NetManager.loginState = 0;
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				;
			}
			NetManager.logout("");
			break;
		case 1004:
			onConnectInfo(packet);
			break;
		case 1005:
			onEntityMove(packet);
			break;
		case 1006:
			onEnterMap(packet);
			break;
		case 1008:
			onItemSlot(packet);
			break;
		case 1009:
			onQuestSlot(packet);
			break;
		case 1010:
			onMapEvent(packet);
			break;
		case 1012:
			onReplyTimestamp(packet);
			break;
		case 1014:
			onPartyAction(packet);
			break;
		case 1015:
			onEffectPlay(packet);
			break;
		case 1017:
			onEntityAttrUpdate(packet);
			break;
		case 1019:
			onPartyMove(packet);
			break;
		case 1023:
			onMarriageState(packet);
			break;
		case 1024:
			onDialogUpdate(packet);
			break;
		case 1025:
			readMarkerFields(packet);
			break;
		case 1026:
			onRoleSync(packet);
			break;
		case 1030:
			onMessageRelay(packet);
			break;
		case 1032:
			onChannelState(packet);
			break;
		// Sub values of 8 and above go to window 374 and lower ones to window 7; for example, sub
		// 3 reaches 7 and sub 9 reaches 374.
		case 1033:
			MainCanvas.startConnectWait(false, false);
			ComponentFactory.getInstance().bindListener(packet.getByteAt(0) >= 8 ? 374 : 7, packet, false);
			break;
		case 1038:
			onFriendList(packet);
			break;
		case 1039:
			onMailList(packet);
			break;
		case 1040:
			onBattleState(packet);
			break;
		case 1041:
			onBattleJoin(packet);
			break;
		case 1042:
			onBattleAck(packet);
			break;
		case 1048:
			onActorSpawn(packet);
			break;
		// Sub 1 asks on the main screen with dialog id 35. Sub 3 passes the five values from index
		// 1 to showResult with kind 2, and sub 4 passes the single value at index 1 with kind 3;
		// other subs are ignored.
		case 1049:
			switch (packet.getByteAt(0)) {
			case 1:
				ComponentFactory.getInstance().createNode("您已经死亡，要原地复活吗？", 35,
						MainScreen.getInstance());
				break;
			case 3:
				MainScreen.getInstance().showResult(
						GameUtils.sliceValues(5, 1, packet), (byte) 2);
				break;
			case 4:
				MainScreen.getInstance().showResult(
						GameUtils.sliceValues(1, 1, packet), (byte) 3);
				break;
			default:
				break;
			}
			break;
		case 1050:
			onTradeRequest(packet);
			break;
		case 1052:
			onServerAddress(packet);
			break;
		case 1054:
			onClientUpdateInfo(packet);
			break;
		case 1055:
			onDealState(packet);
			break;
		case 1056:
			onWarState(packet);
			break;
		case 1059:
			onTeamState(packet);
			break;
		case 1061:
			onNpcState(packet);
			break;
		case 1065:
			onVillageList(packet);
			break;
		case 1066:
			onOpenConnection(packet);
			break;
		case 1067:
			onCommandL(packet);
			break;
		case 1068:
		case 1079:
			relayGroupA(packet);
			break;
		case 1069:
			relayGroupB(packet);
			break;
		case 1071:
			onGroupState(packet);
			break;
		case 1072:
			relayShopGroup(packet);
			break;
		case 1073:
			relayTo334(packet);
			break;
		case 1075:
			relayTo335(packet);
			break;
		case 1077:
			onClientUpgrade(packet);
			break;
		case 1078:
			onLoginResult(packet);
			break;
		case 1080:
			onAutoLoginState(packet);
			break;
		case 1081:
			relayTo322(packet);
			break;
		case 1082:
			relayRankGroup(packet);
			break;
		case 1083:
			relayGroupG(packet);
			break;
		case 1084:
			relayGroupF(packet);
			break;
		case 1093:
			ComponentFactory.getInstance().bindListener(510, packet, false);
			break;
		case 1103:
			onBattleSkill(packet);
			break;
		case 1107:
			onServerNotice(packet);
			break;
		case 1110:
			onMapChange(packet);
			break;
		case 1115:
			onTeamMemberAdd(packet);
			break;
		case 1123:
			onNoticeVersion(packet);
			break;
		case 1126:
			onSkillStatus(packet);
			break;
		case 1127:
			onNpcState2(packet);
			break;
		case 1128:
			onAttributePreview(packet);
			break;
		case 1129:
			onEntityEffectEnd(packet);
			break;
		case 1130:
			onStorageState(packet);
			break;
		case 1132:
			onBattleUnit(packet);
			break;
		case 1134:
			onTargetList(packet);
			break;
		case 1135:
			onCapacityRelay(packet);
			break;
		case 1136:
			onGuildNotice(packet);
			break;
		case 1137:
			onRelayChannel(packet);
			break;
		case 1138:
			onEntityMoveAlt(packet);
			break;
		case 1140:
			ComponentFactory.getInstance().bindListener(316, packet, false);
			break;
		case 1141:
			onPathList(packet);
			break;
		case 1142:
			relayRankGroup2(packet);
			break;
		case 1143:
			relayTo327(packet);
			break;
		case 1144:
			onVillageList2(packet);
			break;
		case 1145:
			onCollectState(packet);
			break;
		case 1094: // the arena (410) and its loadout (511: sub 4, 5)
			MainCanvas.startConnectWait(false, false);
			ComponentFactory.getInstance().bindListener(410, packet, false);
			ComponentFactory.getInstance().bindListener(511, packet, false);
			break;
		case 1095: // 演兵榜 (411; it fills 413) and the sacrifice window (412)
			ComponentFactory.getInstance().bindListener(411, packet, false);
			ComponentFactory.getInstance().bindListener(412, packet, false);
			break;
		case 1153: // the dungeon list (396) and a dungeon's progress (397: sub 3, 4)
			MainCanvas.startConnectWait(false, false);
			ComponentFactory.getInstance().bindListener(396, packet, false);
			ComponentFactory.getInstance().bindListener(397, packet, false);
			break;
		case 1157:
			onBattleAction2(packet);
			break;
		case 1158:
			onBattleChallenge(packet);
			break;
		case 1167:
			his1 = packet;
			MainCanvas.startConnectWait(false, false);
			// Sub 0 goes to window 12. Sub 1 reopens window 9: it is closed, fetched again, and
			// field 2 is both cached in GameState.dialogState under the number in field 1 (the
			// table is created on first use) and shown as the page text.
			switch (his1.getByteAt(0)) {
			case 0:
				ComponentFactory.getInstance().bindListener(12, his1, false);
				break;
			case 1:
				ComponentFactory.getInstance().closeWindow(9);
				TextPanel chatPage = (TextPanel) ComponentFactory.getInstance()
						.getOrCreate(9);
				if (GameState.dialogState == null)
					GameState.dialogState = new KeyValueIterator();
				GameState.dialogState.put(his1.getNumberAt(1), his1.getValueAt(2));
				chatPage.setMessage(his1.getStringAt(2), true);
				chatPage.setTitle("帮助");
				break;
			default:
				break;
			}
			break;
		case 1170:
			relayTo61(packet);
			break;
		case 1303:
			onInviteReply(packet);
			break;
		case 1403:
			onDialogEmit(packet);
			break;
		case 1407:
			onNoop(packet);
			break;
		case 1500:
			onFileChunk(packet);
			break;
		case 1501:
			onFileDone(packet);
			break;
		case 1502:
			resetBattleView();
			break;
		case 1503:
			onBroadcastText(packet);
			break;
		case 1504:
			onServerText(packet);
			break;
		case 1505:
			onItemUpdate(packet);
			break;
		case 1506:
			ComponentFactory.getInstance().bindListener(105, packet, false);
			break;
		case 1509:
			relayTo401(packet);
			break;
		case 1511:
			onChatBubble(packet);
			break;
		case 1512:
			onRefresh(packet);
			break;
		case 1518:
			onEvent1518(packet);
			break;
		case 1519:
			relayGroupD(packet);
			break;
		case 1520:
			readMarkerFields2(packet);
			break;
		case 1523:
			onItemSlot2(packet);
			break;
		case 1091:
			ComponentFactory.getInstance().bindListener(422, packet, false);
			break;
		case 1533:
			MainCanvas.startConnectWait(false, false);
			ComponentFactory.getInstance()
					.bindListener(402, packet, true);
			break;
		case 1731:
			onFighterSlot(packet);
			break;
		case 2027:
			onCollectState2(packet);
			break;
		case 2028:
			onBattleAction3(packet);
			break;
		case 2029:
			onBattleSkill2(packet);
			break;
		case 2030:
			onBattleSkill3(packet);
			break;
		case 2032:
			onBattleAck2(packet);
			break;
		case 1090: // the helper's pages (501-503): the last one opened asked
			// The checks run from 503 downward, so the highest-numbered helper page that still
			// exists receives the reply, and 501 gets it when none is open.
			ComponentFactory.getInstance().bindListener(ComponentFactory.getInstance().getExisting(503) != null ? 503
					: ComponentFactory.getInstance().getExisting(502) != null ? 502 : 501, packet, false);
			break;
		case 1092:
			ComponentFactory.getInstance().bindListener(375, packet, false);
			break;
		default:
			break;
		}

		// Once the singleton is emptied, nothing can read this packet later. Handlers and windows
		// that keep data hold the Value objects or arrays they pulled out, not the list.
		packet.clear();
	}

	/**
	 * Ends the connection wait and hands subs 0–3 and 10–12 to window 388; other subs are dropped,
	 * with the wait still ended.
	 */
	private static void relayGroupA(PacketList packet) {
		MainCanvas.getInstance();
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 10:
		case 11:
		case 12:
			ComponentFactory.getInstance().bindListener(388, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Same shape as relayGroupA: the wait is ended and subs 0–3 go to window 387.
	 */
	private static void relayGroupB(PacketList packet) {
		MainCanvas.getInstance();
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 0:
		case 1:
		case 2:
		case 3:
			ComponentFactory.getInstance().bindListener(387, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the wait and passes subs 0–2 to window 386.
	 */
	private static void onNpcState(PacketList packet) {
		MainCanvas.getInstance();
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 0:
		case 1:
		case 2:
			ComponentFactory.getInstance().bindListener(386, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the wait and passes subs 0 and 1 to window 385.
	 */
	private static void onTeamState(PacketList packet) {
		MainCanvas.getInstance();
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 0:
		case 1:
			ComponentFactory.getInstance().bindListener(385, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Subs 30–33 name their own target: the int in field 1 is used as the window id, so the server
	 * decides which window reads the packet. Sub 34 always goes to window 368.
	 */
	private static void onTradeRequest(PacketList packet) {
		MainCanvas.getInstance();
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 30:
		case 31:
		case 32:
		case 33:
			ComponentFactory.getInstance().bindListener(packet.getIntAt(1), packet, false);
			return;
		case 34:
			ComponentFactory.getInstance().bindListener(368, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Subs 0 and 1 go to window 356 and subs 2, 3 and 5 to window 355; sub 4 and any other sub
	 * only end the wait.
	 */
	private static void relayGroupF(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 0:
		case 1:
			ComponentFactory.getInstance().bindListener(356, packet, false);
			return;
		case 2:
		case 3:
		case 5:
			ComponentFactory.getInstance().bindListener(355, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike most relays, this one leaves the connection wait running; subs 0 and 3–6 reach window
	 * 350 and subs 10–17 reach window 351.
	 */
	private static void relayGroupG(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
		case 3:
		case 4:
		case 5:
		case 6:
			ComponentFactory.getInstance().bindListener(350, packet, false);
			return;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			ComponentFactory.getInstance().bindListener(351, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the 1520 fields in their wire order (string, int, string, string, int, int, string)
	 * without keeping any of them.
	 */
	private static void readMarkerFields2(PacketList packet) {
		packet.getStringAt(0);
		packet.getIntAt(1);
		packet.getStringAt(2);
		packet.getStringAt(3);
		packet.getIntAt(4);
		packet.getIntAt(5);
		packet.getStringAt(6);
	}

	/**
	 * Decides what follows a 1077 reply from earlier state. When MyMidlet.midlet.enabled is false
	 * (set by onServerText), it logs out and shows the upgrade notice over window 310. When the
	 * AUTO_LOGIN flag is set, it resets loginState and logs in again. Otherwise the login window
	 * closes and window 10 receives the packet. Because of this order, a disabled client never
	 * auto-logs in.
	 */
	private static void onClientUpgrade(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		if (!MyMidlet.midlet.enabled) {
			NetManager.logout("");
			WidgetContainer loginWindow = ComponentFactory.getInstance().getExisting(310);
			ComponentFactory.getInstance().createNode("\u5ba2\u6237\u7aef\u5df2\u5347\u7ea7\uff0c\u8bf7\u4e0b\u8f7d\u6700\u65b0\u5ba2\u6237\u7aef\uff01",
					1, loginWindow);
			return;
		}
		if (NetManager.hasFlag(NetManager.AUTO_LOGIN)) {
			NetManager.loginState = 0;
			GameUi.getInstance();
			GameUi.autoLogin();
			return;
		}
		ComponentFactory.getInstance().closeWindow(310);
		ComponentFactory.getInstance().bindListener(10, packet, false);
	}

	/**
	 * Field 0 is the result code, and 0 means success. On success that field is removed so window
	 * 10 sees the rest of the packet from index 0. Window 10 is created before binding so
	 * setLoginInfo has an instance, and the last field must be a StringValue, used for both name
	 * arguments. Any other code logs out with an error message.
	 */
	private static void onLoginResult(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		NetManager.getInstance();
		if (packet.getByteAt(0) == 0) {
			packet.items.removeElementAt(0);
			ServerSelectScreen serverList = (ServerSelectScreen) ComponentFactory.getInstance().getOrCreate(10);
			ComponentFactory.getInstance().bindListener(10, packet, false);
			String name = ((StringValue) packet.items.lastElement()).toString();
			serverList.setLoginInfo(name, name, false, false);
			return;
		}
		NetManager.getInstance();
		NetManager.logout("\u767b\u5f55\u65f6\u53d1\u751f\u9519\u8bef\uff01");
	}

	/**
	 * Subs 0–4 and 10–13 go to window 359; subs 20, 21, 31 and 32 go to 361; subs 22, 23 and 30 go
	 * to 352. Only the 361 group ends the connection wait.
	 */
	private static void onDialogUpdate(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 10:
		case 11:
		case 12:
		case 13:
			ComponentFactory.getInstance().bindListener(359, packet, false);
			return;
		case 20:
		case 21:
		case 31:
		case 32:
			MainCanvas.startConnectWait(false, false);
			ComponentFactory.getInstance().bindListener(361, packet, false);
			return;
		case 22:
		case 23:
		case 30:
			ComponentFactory.getInstance().bindListener(352, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * For subs 0 and 2 the int in field 1 selects the receiving window, as in onTradeRequest; the
	 * wait ends for every sub.
	 */
	private static void onCommandL(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 0:
		case 2:
			ComponentFactory.getInstance().bindListener(packet.getIntAt(1), packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The same packet is bound to window 338 and then to 395, so both must read it before
	 * dispatchPacket clears it.
	 */
	private static void onClientUpdateInfo(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		ComponentFactory.getInstance().bindListener(338, packet, false);
		ComponentFactory.getInstance().bindListener(395, packet, false);
	}

	/**
	 * Subs 0–2 go to window 336 and subs 10, 11 and 13 to window 337; the wait is not ended here.
	 */
	private static void relayRankGroup(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
		case 1:
		case 2:
			ComponentFactory.getInstance().bindListener(336, packet, false);
			return;
		case 10:
		case 11:
		case 13:
			ComponentFactory.getInstance().bindListener(337, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Unconditional forward of command 1075 to window 335.
	 */
	private static void relayTo335(PacketList packet) {
		ComponentFactory.getInstance().bindListener(335, packet, false);
	}

	/**
	 * Unconditional forward of command 1073 to window 334.
	 */
	private static void relayTo334(PacketList packet) {
		ComponentFactory.getInstance().bindListener(334, packet, false);
	}

	/**
	 * Sub 0 goes to window 332 and sub 1 to window 333; other subs are ignored.
	 */
	private static void relayShopGroup(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
			ComponentFactory.getInstance().bindListener(332, packet, false);
			return;
		case 1:
			ComponentFactory.getInstance().bindListener(333, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Sub 0 upserts one entry of GameState.skillList. Fields 1 and 2 become a two-value pair keyed
	 * by the number in the first. An existing entry with that key is removed and the new pair
	 * appended, so a key held at index 3 keeps the list length but moves to the last place. If
	 * skill window 203 is open with its detail page at depth 1, the selected skill's text is added
	 * to the detail box again.
	 */
	private static void readMarkerFields(PacketList packet) {
		byte type = packet.getByteAt(0);
		switch (type) {
		case 0: {
			Value[] pair = new Value[2];
			for (int i = 0; i < 2; i++) {
				pair[i] = (Value) packet.items.elementAt(i + 1);
			}
			// indexInSkills returns -1 when no entry has that key, so nothing is removed for a new
			// key.
			byte index = GameState.indexInSkills(pair[0].getValue());
			if (-1 != index) {
				GameState.skillList.removeElementAt(index);
			}
			GameState.skillList.addElement(pair);
			SkillTabPanel window = (SkillTabPanel) ComponentFactory.getInstance().getExisting(203);
			if (window != null) {
				SkillDetailPanel panel = window.skillPage;
				if (1 == panel.getDepth()) {
					// The list cursor is looked up as a skill key rather than used as a list
					// index.
					byte selected = GameState.indexInSkills(panel.list.cursor());
					if (-1 != selected) {
						Value[] entry = (Value[]) GameState.skillList.elementAt(selected);
						panel.detailBox.addText(entry[1].toString());
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Maintains GameState.teamState, a table of SkillEntry records. Subs 0 and 1 load rows, sub 2
	 * only ends the wait, sub 3 updates one record's tier and text, and sub 4 passes the packet to
	 * window 331.
	 */
	private static void onGroupState(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
		case 1: {
			byte count;
			// Field 1 is the row count and the remaining fields are split evenly: size = (items −
			// 2) / count. For example, 22 fields with count 4 give rows of 5, with row i starting
			// at field 2 + 5i; any remainder left by the division is not read.
			if ((count = packet.getByteAt(1)) > 0) {
				if (GameState.teamState == null) {
					GameState.teamState = new SkillList();
				}
				int size = (packet.items.size() - 2) / count;
				for (int i = 0; i < count; i++) {
					Value[] values = GameUtils.sliceValues(size, 2 + i * size, packet);
					SkillEntry record = new SkillEntry(values[1].getValue(), values);
					// Each row is stored under its second value, which is also passed to the
					// SkillEntry as its id.
					GameState.teamState.putSkill(values[1].getValue(), record);
				}
				ComponentFactory.getInstance();
				// Node 331 is released once, after all rows are stored; a count of 0 or less
				// releases nothing.
				ComponentFactory.releaseNode(331);
				return;
			}
			break;
		}
		case 2:
			MainCanvas.startConnectWait(false, false);
			return;
		case 3: {
			ComponentFactory.getInstance().closeWindow(9);
			// teamState must already exist here, so a sub 0 or 1 load has to come first. An
			// unknown id in field 1 ends the handler after window 9 has already been closed.
			SkillEntry record = (SkillEntry) GameState.teamState.findById(packet.getIntAt(1));
			if (record == null) {
				return;
			}
			record.tier = packet.getIntAt(2);
			record.detail = packet.getStringAt(3).toString();
			// When window 331 is open, the updated description is shown through showChat;
			// otherwise the record just keeps the new values.
			SpiritArrayScreen window = (SpiritArrayScreen) ComponentFactory.getInstance().getExisting(331);
			if (window != null) {
				ComponentFactory.getInstance().showChat(window.buildSkillDescription());
				return;
			}
			break;
		}
		case 4:
			ComponentFactory.getInstance().bindListener(331, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the notice only when it is newer than the last one seen. The version stored under
	 * KEY_NOTICE is parsed as an int, and a missing or unparsable value counts as 0. For example,
	 * with stored 5 and field 1 = 7, it sends 1533 (byte 0, int 1) and stores 7; with field 1 = 5
	 * it does nothing. Field 0 is not read.
	 */
	private static void onNoticeVersion(PacketList packet) {
		int version = packet.getIntAt(1);
		int savedVersion = 0;
		try {
			String value = PersistentCache.readString("KEY_NOTICE");
			if (value != null) {
				savedVersion = Integer.parseInt(value);
			}
		} catch (Exception e) {
		}
		if (version > savedVersion) {
			PacketList.getInstance();
			PacketList.sendByteInt(1533, (byte) 0, 1);
			PersistentCache.writeString("KEY_NOTICE", new StringBuffer().append("").append(version).toString());
		}
	}

	/**
	 * Ends the wait; subs 0–3 go to window 327 and subs 4 and 5 to window 328.
	 */
	private static void relayTo327(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 0:
		case 1:
		case 2:
		case 3:
			ComponentFactory.getInstance().bindListener(327, packet, false);
			return;
		case 4:
		case 5:
			ComponentFactory.getInstance().bindListener(328, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Maintains GameState.guildState, a table of PetSkill records, and also the item list. Subs 0
	 * and 4 load or update rows, 3 sets one record's label, 5 upserts an item pair, and 1, 2 and 6
	 * forward to windows 325, 326 and 329.
	 */
	private static void onBattleUnit(PacketList packet) {
		byte type = packet.getByteAt(0);
		Value[] values = null;
		switch (type) {
		case 0: {
			byte count;
			// Rows split as in onGroupState: size = (items − 2) / count, with row i starting at
			// field 2 + i·size. The table is created on the first load, and node 203 is released
			// after it.
			if ((count = packet.getByteAt(1)) > 0) {
				if (GameState.guildState == null) {
					GameState.guildState = new SkillList();
				}
				int size = (packet.items.size() - 2) / count;
				for (int i = 0; i < count; i++) {
					Value[] row = GameUtils.sliceValues(size, 2 + i * size, packet);
					PetSkill record = new PetSkill(row[1].getValue(), row);
					GameState.guildState.putSkill(row[1].getValue(), record);
				}
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(203);
				return;
			}
			break;
		}
		case 1:
			ComponentFactory.getInstance().bindListener(325, packet, true);
			return;
		case 2:
			ComponentFactory.getInstance().bindListener(326, packet, true);
			return;
		case 3: {
			// A label update that arrives before any sub 0 load is ignored.
			if (GameState.guildState == null) {
				return;
			}
			SkillList table = GameState.guildState;
			int id = packet.getNumberAt(1);
			int kind = packet.getNumberAt(2);
			String remark = packet.getStringAt(3);
			PetSkill found = null;
			for (int i = 0; i < table.entries.size(); i++) {
				PetSkill record = (PetSkill) table.entries.elementAt(i);
				// A record must match the id in field 1 and have attribute 2 equal to field 2;
				// only the first match gets the label.
				if (id == record.getId() && kind == record.getAttribute(2)) {
					record.label = remark;
					found = record;
					break;
				}
			}
			if (found != null) {
				SkillTabPanel window = (SkillTabPanel) ComponentFactory.getInstance().getExisting(203);
				if (window != null) {
					SkillDetailPanel panel = window.skillPage;
					int selected = panel.list.cursor();
					// The detail box is refreshed only at depth 2, and only when the selected row
					// is the record just changed.
					if (2 == panel.getDepth()) {
						if (GameState.guildState == null
								|| selected > GameState.guildState.entries.size()) {
							break;
						}
						PetSkill shown = (PetSkill) GameState.guildState.get(selected);
						if (found == shown) {
							panel.detailBox.addText(shown.label);
						}
					}
				}
				return;
			}
			break;
		}
		case 4: {
			byte count;
			if ((count = packet.getByteAt(1)) > 0) {
				// Rows update only the records whose id equals the row's second value; a row with
				// no matching record changes nothing. After the loop, values holds the last row,
				// which the upgrade panel below shows.
				int size = (packet.items.size() - 2) / count;
				for (int i = 0; i < count; i++) {
					values = GameUtils.sliceValues(size, 2 + i * size, packet);
					if (GameState.guildState != null) {
						SkillList table = GameState.guildState;
						for (int k = 0; k < table.entries.size(); k++) {
							Skill entry = (Skill) table.entries.elementAt(k);
							if (values[1].getValue() == entry.getId()) {
								entry.setAttributes(values);
								break;
							}
						}
					}
				}
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(203);
				SkillUpgradePanel detail = (SkillUpgradePanel) ComponentFactory.getInstance().getExisting(329);
				if (detail != null) {
					detail.info.clearItems();
					// The panel reads fixed positions of that last row: 7 is formatted with
					// TextFormat, 0 follows as text, 2 is the label, and 9, 8 and 5 become
					// maxCount, cost and level. Rows therefore need at least ten values.
					detail.info.addText(new StringBuffer().append(TextFormat.format(0, values[7].getValue(), 0, 0)).append(" ")
							.append(values[0].toString()).toString());
					detail.info.addLabel(new StringBuffer().append(values[2].getValue()).append("").toString());
					detail.maxCount = values[9].getValue();
					detail.cost = values[8].getValue();
					detail.level = values[5].getValue();
					// When value 3 does not exceed value 2, the options are removed; otherwise the
					// panel's timer restarts with 200.
					if (values[3].getValue() <= values[2].getValue()) {
						detail.setOptions((String[]) null);
						break;
					}
					detail.timer.restart(200);
					return;
				}
			}
			break;
		}
		case 5: {
			// Same upsert as readMarkerFields sub 0, but on GameState.itemList: fields 1 and 2
			// form the pair, any entry with the same key is removed and the pair goes to the end.
			// Nodes 326 and 328 are released afterwards.
			Value[] pair = new Value[2];
			for (int i = 0; i < 2; i++) {
				pair[i] = (Value) packet.items.elementAt(i + 1);
			}
			byte index = GameState.indexInItems(pair[0].getValue());
			if (-1 != index) {
				GameState.itemList.removeElementAt(index);
			}
			GameState.itemList.addElement(pair);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(326);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(328);
			return;
		}
		case 6:
			ComponentFactory.getInstance().bindListener(329, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Unconditional forward of command 1081 to window 322.
	 */
	private static void relayTo322(PacketList packet) {
		ComponentFactory.getInstance().bindListener(322, packet, false);
	}

	/**
	 * Unconditional forward of command 1170 to window 61.
	 */
	private static void relayTo61(PacketList packet) {
		ComponentFactory.getInstance().bindListener(61, packet, false);
	}

	/**
	 * Ends the wait and forwards command 1519 to window 401.
	 */
	private static void relayGroupD(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		ComponentFactory.getInstance().bindListener(401, packet, false);
	}

	/**
	 * Keeps Player.pendingEntries. The short in field 1 is the row count, and each row gets a
	 * LongValue with the arrival time at index size. Sub 0 appends every row. Subs 1 and 2 carry
	 * one row that replaces any entry with the same first value. Sub 3 removes the entry whose id
	 * is in field 2. A count of 0 or less returns before node 31 is released and before the wait
	 * ends, for sub 3 as well.
	 */
	private static void onVillageList(PacketList packet) {
		byte type = packet.getByteAt(0);
		short count;
		if ((count = packet.getShortAt(1)) <= 0) {
			return;
		}
		// For example, 12 fields with count 2 give size 5, so row 1 copies fields 7–11 and stores
		// the time at index 5.
		int size = (packet.items.size() - 2) / count;
		switch (type) {
		case 0:
			for (int i = 0; i < count; i++) {
				Value[] row = new Value[size + 1];
				for (int k = 0; k < size; k++) {
					row[k] = (Value) packet.items.elementAt(k + 2 + i * size);
				}
				row[size] = new LongValue(System.currentTimeMillis());
				Player.getInstance().pendingEntries.addElement(row);
			}
			break;
		case 1:
		case 2: {
			Value[] row = new Value[size + 1];
			for (int i = 0; i < size; i++) {
				row[i] = (Value) packet.items.elementAt(i + 2);
			}
			row[size] = new LongValue(System.currentTimeMillis());
			Player.getInstance().removePendingEntry(row[0].getValue());
			Player.getInstance().pendingEntries.addElement(row);
			break;
		}
		case 3: {
			int id = packet.getNumberAt(2);
			Player.getInstance().removePendingEntry(id);
			break;
		}
		default:
			break;
		}
		ComponentFactory.getInstance();
		ComponentFactory.releaseNode(31);
		MainCanvas.startConnectWait(false, false);
	}

	private static void onOpenConnection(PacketList packet) {
		String url = new StringBuffer().append("http://").append(packet.getStringAt(0)).toString();
		client.subConn.close2();
		client.subConn.clearQueue();
		((AbstractConnection) client.subConn).flags = 0;
		GameUi.startSession(true, url, "", "");
	}

	/**
	 * Handles account replies; every message is shown with 4000 as its limit. Sub 0 closes window
	 * 114 and, if the login window is open, refreshes it and restores its account fields. Subs 1,
	 * 2 and 5 only show a message, and sub 3 closes 114. Sub 4 completes a registration, sub 6
	 * shows the text from field 1, and sub 8 saves a server list.
	 */
	private static void onDealState(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		byte type = packet.getByteAt(0);
		// Read for every sub but used only by sub 6; sub 4 reads the same field again as the
		// account name.
		String text = packet.getStringAt(1);
		switch (type) {
		case 0: {
			ComponentFactory.getInstance().closeWindow(114);
			ComponentFactory.getInstance().createTextFieldWithLimit("\u606d\u559c\u60a8\uff0c\u6ce8\u518c\u6210\u529f\u3002", 4000);
			HomeScreen loginWindow = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
			if (loginWindow != null) {
				loginWindow.refresh();
				if (loginWindow.mainMenu != null && loginWindow.mainMenu.isEnabled()) {
					loginWindow.mainMenu.setAccount(loginWindow.message, loginWindow.title);
					loginWindow.mainMenu.setFocusById(2006);
				}
				return;
			}
			break;
		}
		case 1:
			ComponentFactory.getInstance().createTextFieldWithLimit("\u8d26\u53f7\u6216\u5bc6\u7801\u4e2d\u6709\u975e\u6cd5\u5b57\u7b26\u3002", 4000);
			return;
		case 2:
			ComponentFactory.getInstance().createTextFieldWithLimit("\u5df2\u5b58\u5728\u6b64\u8d26\u53f7\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u8d26\u53f7\u540d\u3002",
					4000);
			return;
		case 3:
			ComponentFactory.getInstance().closeWindow(114);
			ComponentFactory.getInstance().createTextFieldWithLimit("\u5bc6\u7801\u4fee\u6539\u6210\u529f", 4000);
			return;
		case 4: {
			HomeScreen loginWindow = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
			String account = packet.getStringAt(1);
			String password = packet.getStringAt(2);
			String server = packet.getStringAt(3);
			if (loginWindow != null) {
				loginWindow.mainMenu.setAccount(account, password);
			}
			// The new credentials are saved, and both JUST_REGISTERED and AUTO_LOGIN are set
			// before the session starts, so the later onAutoLoginState reply can tell that a
			// registration just happened.
			SettingsStore.saveAccount(account, password, 1, 1);
			NetManager.setFlag(NetManager.JUST_REGISTERED | NetManager.AUTO_LOGIN);
			GameUi.getInstance();
			GameUi.startSession(true, null, account, password);
			// Builds the text that onAutoLoginState shows later. '_' ends each line, and '*' with
			// a digit precedes some parts, as in the other texts built in this class. The server
			// line appears only when field 3 is non-empty; otherwise a fixed hint line takes its
			// place.
			StringBuffer buffer;
			(buffer = new StringBuffer()).append("\u606d\u559c\u60a8\uff0c\u6ce8\u518c\u6210\u529f\u3002");
			buffer.append('_');
			buffer.append("\u8d26\u53f7\uff1a");
			buffer.append("*3");
			buffer.append(account);
			buffer.append('_');
			buffer.append("\u5bc6\u7801\uff1a");
			buffer.append("*3");
			buffer.append(password);
			buffer.append('_');
			if (server.length() > 0) {
				buffer.append("\u670d\u52a1\u5668\uff1a");
				buffer.append("*3");
				buffer.append(server);
				buffer.append('_');
			} else {
				buffer.append("*2\u63d0\u793a\uff1a\u53ef\u767b\u5f55\u6700\u65b0\u670d\u52a1\u5668\uff01");
				buffer.append('_');
			}
			buffer.append("*2\u8bf7\u7262\u8bb0\u4f60\u7684\u8d26\u53f7\u5bc6\u7801\uff01");
			registrationMessage = buffer.toString();
			return;
		}
		case 5:
			ComponentFactory.getInstance().createTextFieldWithLimit("\u9519\u8bef\u7684\u8d26\u53f7\u6216\u5bc6\u7801", 4000);
			return;
		case 6:
			ComponentFactory.getInstance().createTextFieldWithLimit(text, 4000);
			break;
		case 8: {
			// getRange is called here as elsewhere in this class, with a count and a start, so the
			// four values from field 1 are saved as the server entry.
			EntryList servers = packet.getRange(4, 1);
			GameUi.getInstance();
			GameUi.saveLoginServer(servers);
			SettingsStore.saveLoginServer();
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Short field 0 selects the step: 0 is the role list after login, 1 removes a role, and 4
	 * forwards to window 354.
	 */
	private static void onAutoLoginState(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		short type;
		if ((type = packet.getShortAt(0)) == 0) {
			// Music starts only if it is not already playing, so repeated replies do not restart
			// it.
			if (!client.audio.isPlaying()) {
				client.audio.play(NetManager.backgroundMusic);
			}
			SettingsStore.saveLoginServer();
			// Right after a registration, with its message still waiting, the role list is
			// skipped. Window 354 opens over the login window, 1080 sub 4 is requested with a new
			// wait, and the message is shown in window 372 sized to its text plus 2, then cleared
			// so it appears once. This path returns before windows 310 and 10 are closed.
			if (NetManager.hasFlag(NetManager.JUST_REGISTERED) && PacketDispatcher.registrationMessage != null) {
				LevelSelectScreen registerWindow = (LevelSelectScreen) ComponentFactory.getInstance().getOrCreate(354);
				HomeScreen loginWindow = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
				if (loginWindow != null) {
					registerWindow.setParent(loginWindow);
				}
				PacketList.sendShort(1080, (short) 4);
				MainCanvas.startConnectWait(true, false);
				OutlinedPanel textWindow = (OutlinedPanel) ComponentFactory.getInstance().getOrCreate(372);
				textWindow.panel.addTextSplit(PacketDispatcher.registrationMessage);
				textWindow.panel.setSize(0, textWindow.panel.getTotalHeight() + 2);
				PacketDispatcher.registrationMessage = null;
				return;
			}
			RoleSelectScreen roleWindow = (RoleSelectScreen) ComponentFactory.getInstance().getOrCreate(14);
			byte count;
			// Byte field 1 is the role count. With none, window 354 is opened and 1080 sub 4 is
			// requested; otherwise each role is read from a 15-value row starting at field 2 +
			// 15i.
			if ((count = packet.getByteAt(1)) == 0) {
				ComponentFactory.getInstance().getOrCreate(354);
				PacketList.sendShort(1080, (short) 4);
				MainCanvas.startConnectWait(true, false);
			} else if (roleWindow != null) {
				for (int i = 0; i < count; i++) {
					Value[] values;
					int level = (values = GameUtils.sliceValues(15, 2 + i * 15, packet))[3].getValue();
					Hero role;
					(role = new Hero(values[0].getValue(), (byte) 0, 100000, level, false)).setAttribute((byte) 1, values[0]);
					role.setAttribute((byte) 11, values[1]);
					role.setAttribute((byte) 7, values[2]);
					role.setAttribute((byte) 6, values[3]);
					// Value 4 holds two numbers: the tens go to attribute 12 and the last digit to
					// attribute 39, so 37 gives 3 and 7.
					role.setAttribute((byte) 12, values[4].getValue() / 10);
					role.setAttribute((byte) 39, values[4].getValue() % 10);
					role.setAttribute((byte) 3, values[5]);
					role.setLevel((byte) level);
					role.applyAppearance(values[2].getValue());
					role.setFaction(values[7].getValue());
					role.setStance(values[8].getValue());
					role.setWeapon(values[9].getValue());
					role.setArmor(values[10].getValue());
					role.setHelm(values[11].getValue());
					role.setBoots(values[12].getValue());
					role.setRing(values[13].getValue());
					role.setAmulet(values[14].getValue());
					// Roles are keyed by the slot number in value 6, not by their order in the
					// packet.
					int slot = values[6].getValue();
					roleWindow.roles.put(slot, role);
				}
				roleWindow.onEnter();
			}
			// The login window and window 10 both close once the list is handled, whether or not
			// any role was read.
			ComponentFactory.getInstance().closeWindow(310);
			ComponentFactory.getInstance().closeWindow(10);
			return;
		}
		// Removes the role whose id is in field 1. Slots 0 up to the row count of list 14001 are
		// scanned, and the first match is removed and the window refreshed.
		if (type == 1) {
			RoleSelectScreen roleWindow = (RoleSelectScreen) ComponentFactory.getInstance().getExisting(14);
			if (roleWindow != null) {
				int id = packet.getNumberAt(1);
				TileGrid list;
				int count = (list = (TileGrid) roleWindow.findItem(14001)).rowCount();
				for (int i = 0; i < count; i++) {
					GameObject actor = (Hero) roleWindow.roles.get(i);
					if (actor != null && id == actor.getId()) {
						roleWindow.roles.remove(i);
						roleWindow.onEnter();
						return;
					}
				}
			}
			return;
		}
		if (type == 4) {
			ComponentFactory.getInstance().bindListener(354, packet, false);
		}
	}

	/**
	 * Builds command 1033 as int targetId, byte action, int value, short option. The write order
	 * differs from the parameter order, so the server reads the target first.
	 */
	public static void sendItemOp(byte action, int targetId, int value, short option) {
		PacketWriter writer;
		(writer = new PacketWriter()).resetWithShort(1033);
		writer.writeIntValue(targetId);
		writer.writeByteValue(action);
		writer.writeIntValue(value);
		writer.writeShortValue(option);
		client.sendSecondary(writer.buffer.toByteArray());
	}

	/**
	 * Builds command 1004: int 0, short mode, short 0, int 0, then firstText, secondText and
	 * extra, the reverse of the parameter order. extra must not be null, since toString is called
	 * on it.
	 */
	public static void sendLoginRequest(short mode, StringBuffer extra, String secondText, String firstText) {
		PacketWriter writer;
		(writer = new PacketWriter()).resetWithShort(1004);
		writer.writeIntValue(0);
		writer.writeShortValue(mode);
		writer.writeShortValue(0);
		writer.writeIntValue(0);
		writer.writeString(firstText);
		writer.writeString(secondText);
		writer.writeString(extra.toString());
		client.sendSecondary(writer.buffer.toByteArray());
	}

	/**
	 * Builds command 2031: int roleId, int 0, shorts x and y, then two zero shorts.
	 */
	public static void sendCombatCmd(int mapId, int roleId, short x, short y, short direction) {
		PacketWriter writer;
		(writer = new PacketWriter()).resetWithShort(2031);
		writer.writeIntValue(roleId);
		writer.writeIntValue(0);
		writer.writeShortValue(x);
		writer.writeShortValue(y);
		writer.writeShortValue(0);
		writer.writeShortValue(0);
		client.sendSecondary(writer.buffer.toByteArray());
	}

	/**
	 * Builds command 1010 from a short event and an int value; onEnterMap sends event 14 through
	 * it, and onMapEvent sends events 6 and 15.
	 */
	public static void sendSkillRequest(short event, int value) {
		PacketWriter writer;
		(writer = new PacketWriter()).resetWithShort(1010);
		writer.writeShortValue(event);
		writer.writeIntValue(value);
		client.sendSecondary(writer.buffer.toByteArray());
	}

	/**
	 * Switches to the game server named by the login server. The fields are an int kept as the
	 * header type, an int result, the port, the host and two header bytes. Port 0 means refusal
	 * and logs out with a message chosen by result: codes 0, 2, 3 and 4 have their own text, and
	 * any other code gets a general one.
	 */
	private static void onServerAddress(PacketList packet) {
		int userId = packet.getIntAt(0);
		int result = packet.getIntAt(1);
		int port = packet.getIntAt(2);
		String host = packet.getStringAt(3);
		byte firstHeader = packet.getByteAt(4);
		byte secondHeader = packet.getByteAt(5);
		ChatHistoryPanel log;
		// The log window is looked up once; both log lines are written only when window 216
		// exists.
		if ((log = (ChatHistoryPanel) ComponentFactory.getInstance().getExisting(216)) != null) {
			ChatHistoryPanel.log(new StringBuffer().append("\u51c6\u5907\u767b\u5f55\u6e38\u620f\u670d\u52a1\u5668,nPort=").append(port)
					.toString());
		}
		if (port == 0) {
			String message = "\u672a\u77e5\u9519\u8bef";
			if (result == 0) {
				message = "\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef";
			} else if (result == 2) {
				message = "\u65e0\u6b64\u8d26\u53f7";
			} else if (result == 3) {
				message = "\u670d\u52a1\u5668\u672a\u542f\u52a8";
			} else if (result == 4) {
				message = "\u670d\u52a1\u5668\u4eba\u6570\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u767b\u5f55";
			}
			NetManager.logout(message);
			return;
		}
		// Order matters here. Both connections are closed and cleared, and the static header
		// values, URL and magic bytes are set and the buffers cleared before the 1052 greeting is
		// sent. start runs last, with flag bit 1 already set.
		client.mainConn.close2();
		client.mainConn.clearQueue();
		AbstractConnection.headerType = userId;
		AbstractConnection.headerSubtype = result;
		client.subConn.close2();
		client.subConn.clearQueue();
		if (!NetManager.legacyMode) {
			client.subConn.url = new StringBuffer().append("http://").append(host).append(":").append(port).toString();
		} else {
			client.subConn.url = Config.buildSocketUrl(host, port);
		}
		String message = new StringBuffer().append("\u6e38\u620f\u670d\u52a1\u5668IP").append(host).append("\u7aef\u53e3")
				.append(port).toString();
		if (log != null) {
			ChatHistoryPanel.log(message);
		}
		client.subConn.magic[0] = firstHeader;
		client.subConn.magic[1] = secondHeader;
		NetManager.gettimeout = true;
		client.subConn.clearBuffers();
		PacketWriter writer;
		(writer = new PacketWriter()).resetWithShort(1052);
		writer.writeIntValue(AbstractConnection.headerType);
		writer.writeIntValue(result);
		client.sendSecondary(writer.buffer.toByteArray());
		((AbstractConnection) client.subConn).flags |= 1;
		client.subConn.start();
	}

	/**
	 * Hands short field 1 and the strings in fields 6, 4 and 5 to ChatManager.dispatchCommand; the
	 * other fields are not read.
	 */
	private static void onConnectInfo(PacketList packet) {
		short mode = packet.getShortAt(1);
		String first = packet.getStringAt(4);
		String second = packet.getStringAt(5);
		ChatManager.dispatchCommand(mode, packet.getStringAt(6), first, second);
	}

	/**
	 * Loads map data into IsoMap by sub. 0 sets bounds from three bytes and redraws; 1–2 load a
	 * sprite index table; 3–4 load tile grid data at the short offset in field 1. 5–6 load
	 * passable bits, 7–8 flip bits, 11–12 a chunk placed at the shorts in fields 1 and 3, and 15
	 * assembles UnitMover.buffer.
	 */
	private static void onNoop(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
			IsoMap.getInstance().setBounds(packet.getByteAt(1), packet.getByteAt(2), packet.getByteAt(3));
			MainScreen.getInstance().refreshAll();
			return;
		case 1:
		case 2:
			IsoMap.getInstance().readSpriteIndexTable(packet.getBytesAt(2));
			return;
		case 3:
		case 4: {
			short offset = packet.getShortAt(1);
			IsoMap.getInstance().decodeTileGrid(packet.getBytesAt(2), offset);
			return;
		}
		case 5:
		case 6:
			IsoMap.getInstance().readPassableBits(packet.getBytesAt(2));
			return;
		case 7:
		case 8:
			IsoMap.getInstance().readFlipBits(packet.getBytesAt(2));
			return;
		case 11:
		case 12: {
			short x = packet.getShortAt(1);
			short y = packet.getShortAt(3);
			IsoMap.getInstance().appendMapChunk(x, y, packet.getBytesAt(2));
			return;
		}
		// The first chunk allocates UnitMover.buffer with the total in field 1; a negative total
		// leaves it unallocated. Each chunk is copied at the offset in field 3 only when fitsChunk
		// accepts it, so with a total of 1000 a 300-byte chunk at offset 900 is skipped. The
		// buffer is not reset here, so a later transfer reuses its size.
		case 15: {
			short total = packet.getShortAt(1);
			if (UnitMover.buffer == null) {
				if (total < 0) {
					break;
				}
				UnitMover.buffer = new byte[total];
			}
			byte[] chunk = packet.getBytesAt(2);
			short offset = packet.getShortAt(3);
			if (chunk != null && fitsChunk(chunk, chunk.length, UnitMover.buffer, offset)) {
				System.arraycopy(chunk, 0, UnitMover.buffer, offset, chunk.length);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Creates the local Player from the map-entry packet and makes it GameState.player. Attribute
	 * slots are filled with fields 1 to count (count is field 0), then 30 − count nulls, then
	 * fields count to the end. For example, with count 20 that is fields 1–20, ten nulls, then
	 * field 20 onward; a count of 30 or more adds no nulls.
	 */
	private static void onEnterMap(PacketList packet) {
		// All windows are cleared first, so nothing from the previous map stays open.
		ComponentFactory.getInstance().clearAll();
		int look = Hero.modeFromId(packet.getNumberAt(23));
		Player hero = new Player(packet.getNumberAt(2), (byte) 0, look, packet.getNumberAt(7));
		int count = packet.getNumberAt(0);
		for (int i = 1; i <= count; i++) {
			hero.attributes.addElement(packet.getValueAt(i));
		}
		int padding = 31 - count - 1;
		for (int i = 0; i < padding; i++) {
			hero.attributes.addElement(null);
		}
		int size = packet.items.size();
		for (int i = count; i < size; i++) {
			hero.attributes.addElement(packet.getValueAt(i));
		}
		// Attribute-driven setup runs only after all attributes are in place: charge from 22, the
		// sprite, a sync, and the flags in 25 applied against 0 as the old value.
		hero.applyCharge(hero.getAttribute((byte) 22));
		hero.initSprite();
		hero.syncAttributes();
		hero.applyFlagChanges(hero.getAttribute((byte) 25), 0);
		GameState.player = null;
		GameState.player = hero;
		// After the switch, the client requests event 14, opens window 61, initialises the item
		// bars and loads the stored character and channel settings keyed by the new id.
		sendSkillRequest((short) 14, 0);
		MainCanvas.startConnectWait(false, false);
		ComponentFactory.getInstance().getOrCreate(61);
		ItemList.initAll();
		MainScreen.getInstance().refreshItemGrid();
		SettingsStore.loadCharacter(hero.getId());
		SettingsStore.loadChannels(hero.getId());
		if (hero.isRiding()) {
			hero.addBuff(40000, true);
		}
		// The 1123 packet sends GameConfig.defaultFlag twice, once cast to a byte and once as a
		// short.
		PacketList.sendItems4(1123, new ByteValue((byte) GameConfig.defaultFlag), new ByteValue((byte) 0),
				new ShortValue((short) 1303), new ShortValue(GameConfig.defaultFlag));
	}

	/**
	 * Applies attribute changes to a role on the map. Field 1 is the role id and field 2 the pair
	 * count; pair i has its attribute byte at 3 + 2i and its value at 4 + 2i, so with two pairs
	 * the attributes sit at 3 and 5 and the values at 4 and 6. Unknown roles are ignored.
	 */
	private static void onEntityAttrUpdate(PacketList packet) {
		int id = packet.getIntAt(1);
		Hero role = IsoMap.getInstance().findObject(id, true);
		if (role == null) {
			return;
		}
		int count = packet.getIntAt(2);
		int changed = 0;
		Value[] member = ResetHelper.findEntry(id);
		for (int i = 0; i < count; i++) {
			byte attr = packet.getByteAt(3 + i * 2);
			Value value = packet.getValueAt(4 + i * 2);
			// This switch runs before the value is stored because it compares the new value with
			// what the role still holds: attribute 0 toggles three effects, and attribute 25
			// passes the old flags to applyFlagChanges.
			switch (attr) {
			case 0:
				if (role.hasState(value.getValue(), 33554432)) {
					role.showEffect(2180000, true);
				} else if (role.lacksFlag(value.getValue(), 33554432)) {
					role.releaseSprite(2180000);
				}
				if (role.hasState(value.getValue(), 131072)) {
					role.showEffect(2130000, true);
				} else if (role.lacksFlag(value.getValue(), 131072)) {
					role.releaseSprite(2130000);
				}
				if (role.hasState(value.getValue(), 16777216)) {
					role.showEffect(2210000, true);
					// Breaking here skips the release check for the same mask once its effect has
					// just been shown.
					break;
				}
				if (role.lacksFlag(value.getValue(), 16777216)) {
					role.releaseSprite(2210000);
				}
				break;
			case 25:
				role.applyFlagChanges(value.getValue(), role.getAttribute((byte) 25));
				break;
			default:
				break;
			}
			role.setAttribute(attr, value);
			int number = value.getValue();
			// After storing, appearance attributes are pushed into the sprite (2, 6, 7, 14–20),
			// along with charge (22), sync (23) and title (26). 50 and 62 refresh the open bag,
			// and 51 releases node 4 only for the local player.
			switch (attr) {
			case 2:
				role.setFaction(number);
				break;
			case 6:
				role.setSide(number);
				break;
			case 7:
				role.applyAppearance(number);
				break;
			case 14:
				role.setStance(number);
				break;
			case 15:
				role.setWeapon(number);
				break;
			case 16:
				role.setArmor(number);
				break;
			case 17:
				role.setHelm(number);
				break;
			case 18:
				role.setBoots(number);
				break;
			case 19:
				role.setRing(number);
				break;
			case 20:
				role.setAmulet(number);
				break;
			case 22:
				role.applyCharge(number);
				break;
			case 23:
				role.syncAttributes();
				break;
			case 26:
				role.setTitleId(number);
				break;
			case 50: {
				BagWindow bag = (BagWindow) ComponentFactory.getInstance().getExisting(5);
				if (bag != null) {
					bag.refreshCapacity();
				}
				break;
			}
			case 51:
				if (role == GameState.player) {
					ComponentFactory.getInstance();
					ComponentFactory.releaseNode(4);
				}
				break;
			case 62: {
				BagWindow bag = (BagWindow) ComponentFactory.getInstance().getExisting(5);
				if (bag != null) {
					bag.refreshCount();
				}
				break;
			}
			default:
				break;
			}
			// Attributes 11 and 40–43 are mirrored into the role's ResetHelper entry at indices 5,
			// 3, 2, 6 and 7; any of them causes one release of node 80 after the loop.
			if (attr == 11 && member != null) {
				changed = 1;
				member[5].setValue(number);
			} else if (attr == 40 && member != null) {
				changed = 1;
				member[3].setValue(number);
			} else if (attr == 41 && member != null) {
				changed = 1;
				member[2].setValue(number);
			} else if (attr == 42 && member != null) {
				changed = 1;
				member[6].setValue(number);
			} else if (attr == 43 && member != null) {
				changed = 1;
				member[7].setValue(number);
			}
		}
		if (changed != 0) {
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(80);
		}
		// Node 31 is released when the updated role is the local player.
		if (role == GameState.player) {
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(31);
		}
	}

	/**
	 * Only sub 1 is handled, bound to window 128 with the flag set.
	 */
	private static void onBattleAction2(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 1:
			ComponentFactory.getInstance().bindListener(128, packet, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills item bars from (int id, byte slot) pairs starting at field 2, pair i using fields 2 +
	 * 2i and 3 + 2i. Subs 1 and 3 fill bar 0 with icons from encodeItemId and redraw the item
	 * grid; subs 6 and 7 fill bar 1 with decodeItemId. Subs 3 and 7 also release node 314, and a
	 * count of 0 does nothing.
	 */
	private static void onItemSlot2(PacketList packet) {
		byte type;
		switch (type = packet.getByteAt(0)) {
		case 1:
		case 3: {
			ItemList bar = ItemList.getInstance((byte) 0);
			byte count = packet.getByteAt(1);
			if (count == 0) {
				return;
			}
			for (int i = 0; i < count; i++) {
				int id;
				int icon = ItemList.encodeItemId(id = packet.getIntAt(2 + i * 2));
				bar.invokeItem(packet.getByteAt(3 + i * 2), id, icon);
			}
			if (3 == type) {
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(314);
			}
			MainScreen.getInstance().refreshItemGrid();
			return;
		}
		case 6:
		case 7: {
			ItemList bar = ItemList.getInstance((byte) 1);
			byte count = packet.getByteAt(1);
			if (count == 0) {
				return;
			}
			for (int i = 0; i < count; i++) {
				int id;
				int icon = ItemList.decodeItemId(id = packet.getIntAt(2 + i * 2));
				bar.invokeItem(packet.getByteAt(3 + i * 2), id, icon);
			}
			if (7 == type) {
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(314);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Runs map events. The event code is the short in field 5, and the connection wait always ends
	 * first.
	 */
	private static void onMapEvent(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getShortAt(5)) {
		case 6:
			sendSkillRequest((short) 6, 0);
			return;
		// Events 8 and 96 place a role at the shorts in fields 1 and 2; for the local player, the
		// map is also recentred and redrawn.
		case 8:
		case 96: {
			Hero role = IsoMap.getInstance().findObject(packet.getIntAt(0), true);
			if (role != null) {
				role.placeAt(packet.getShortAt(1), packet.getShortAt(2));
				if (GameState.player == role) {
					IsoMap.getInstance().centerOn(GameState.player);
					MainScreen.getInstance().refreshAll();
					return;
				}
			}
			break;
		}
		case 11:
			UnitMover.needsRefresh = true;
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(45);
			return;
		case 12:
			// Event 12 loads map objects only when field 4 is 0. Event 13 loads the map only then,
			// but always refreshes the status, marks part 0 loaded, flushes pending 1502 data and
			// releases nodes 46 and 300.
			if (packet.getNumberAt(4) == 0) {
				IsoMap.getInstance().loadMapObjects();
				return;
			}
			break;
		case 13:
			if (packet.getNumberAt(4) == 0) {
				IsoMap.getInstance().loadMap();
			}
			MainScreen.getInstance().refreshStatus();
			IsoMap.getInstance().markPartLoaded(0);
			ImageLoader.dataCache.flushPending(1502, 0);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(46);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(300);
			return;
		case 14:
			ChatHistoryPanel.log("actionEnterMap");
			GameState.player.placeAt(packet.getShortAt(1), packet.getShortAt(2));
			return;
		case 18: {
			int id;
			// Ids from 1 to 299999 are removed as props and 1000000 to 499999999 as map objects;
			// ids outside both ranges are ignored.
			if ((id = packet.getIntAt(0)) > 0 && id <= 299999) {
				IsoMap.getInstance().removeProp(id);
				return;
			}
			if (id >= 1000000 && id <= 499999999) {
				IsoMap.getInstance().removeObject(id);
				return;
			}
			break;
		}
		case 26:
			MyMidlet.midlet.exit(true);
			return;
		case 37: {
			ComponentFactory.getInstance();
			TabbedScreen tabs;
			(tabs = ComponentFactory.createCharacterPanel()).processKey(packet.getNumberAt(3));
			break;
		}
		case 61:
			IsoMap.getInstance().removeActor(packet.getNumberAt(0));
			return;
		// The window id comes from field 4 and its level from field 3, and id 32 opens the pet
		// panel instead. Window 47 is also filled with GameState.petList and two option labels
		// before its level is set.
		case 69: {
			int windowId;
			if ((windowId = packet.getIntAt(4)) == 32) {
				ComponentFactory.getInstance();
				ComponentFactory.createPetPanel(0);
				return;
			}
			int page = packet.getIntAt(3);
			WidgetContainer widget = ComponentFactory.getInstance().getOrCreate(windowId);
			switch (windowId) {
			case 47: {
				String[] options = {"\u5bc4\u5b58", "\u67e5\u770b"};
				PetListPanel petWindow;
				(petWindow = (PetListPanel) widget).setData(GameState.petList, options, 0, true, false);
				petWindow.setLevel(page);
				return;
			}
			default:
				widget.setLevel(page);
				return;
			}
		}
		case 70: {
			int windowId = packet.getIntAt(4);
			WidgetContainer widget = ComponentFactory.getInstance().getExisting(windowId);
			if (widget != null) {
				widget.onEnter();
			}
			return;
		}
		case 71: {
			int windowId = packet.getIntAt(4);
			ComponentFactory.getInstance().closeWindow(windowId);
			return;
		}
		case 72:
			ComponentFactory.getInstance().closeWindow(380);
			ComponentFactory.getInstance().closeWindow(381);
			ComponentFactory.getInstance().closeWindow(382);
			return;
		case 102:
			IsoMap.getInstance().setSelectedId(packet.getIntAt(0));
			return;
		case 105:
			sendSkillRequest((short) 15, 0);
			return;
		case 277:
			MainCanvas.debugMode = true;
			return;
		case 278:
			MainCanvas.isReady = true;
			return;
		case 280:
			// Event 280 stores the player's current layer and direction as its target point, then
			// closes the bag and windows 380–382.
			Player.getInstance().targetPoint = new Point(((DrawableObject) Player.getInstance()).layer, Player.getInstance().direction);
			ComponentFactory.getInstance().closeWindow(5);
			ComponentFactory.getInstance().closeWindow(382);
			ComponentFactory.getInstance().closeWindow(381);
			ComponentFactory.getInstance().closeWindow(380);
			return;
		case 281: {
			int id = packet.getIntAt(0);
			GameObject actor = IsoMap.getInstance().findObject(id, true);
			if (actor != null) {
				// The buff id comes from field 4 and its level from field 3; when addBuff returns
				// null, no level is set.
				Pet buff = actor.addBuff(packet.getNumberAt(4), false);
				if (buff != null) {
					buff.setLevel(packet.getNumberAt(3));
				}
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Resets the world for a new map; the fields are map x, y, id and name. Units are cleared, the
	 * loading window 61 is titled with the name, and game state and the IsoMap singleton are reset
	 * and the draw offset zeroed before the new map info is set. It then sends 1010 events 12 and
	 * 13 with the cached object and reference sizes, the same event codes onMapEvent handles.
	 */
	private static void onMapChange(PacketList packet) {
		int mapX = packet.getIntAt(0);
		int mapY = packet.getIntAt(1);
		int mapId = packet.getIntAt(2);
		String mapName = packet.getStringAt(3);
		UnitMover.units.removeAllElements();
		WidgetContainer loading;
		(loading = ComponentFactory.getInstance().getOrCreate(61)).setTitle(mapName);
		GameState.reset(false);
		IsoMap.resetInstance();
		MainCanvas.getInstance().setDrawOffset(0);
		System.gc();
		IsoMap.getInstance().setMapInfo(mapX, mapY, mapId, mapName);
		PacketList.sendShortInt(1010, (short) 12, IsoMap.getInstance().getMapObjectSize());
		PacketList.sendShortInt(1010, (short) 13, IsoMap.getInstance().getMapRefSize());
		GameState.player.linkToCommands();
	}

	/**
	 * Sub 0 adds obstacles. Relative to field 2 + i·size, each row holds the id at 0, x and y at 1
	 * and 2, a type at 3 and a label at 4, and the object's type is that value plus 2100000. A
	 * count of 0 gives size 0 and adds nothing.
	 */
	private static void onSkillStatus(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0: {
			byte count = packet.getByteAt(1);
			int size = count > 0 ? (packet.items.size() - 2) / count : 0;
			for (int i = 0; i < count; i++) {
				int base = i * size;
				int id = packet.getNumberAt(base + 2);
				int type = packet.getNumberAt(base + 5);
				GameObject actor;
				(actor = new GameObject(id, type + 2100000, false, false)).label = packet.getStringAt(base + 6);
				actor.setPosition(packet.getNumberAt(base + 3), packet.getNumberAt(base + 4));
				IsoMap.getInstance().addObstacle(actor);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Field 0 counts (int id, byte state) pairs at fields 2i + 1 and 2i + 2, so with two pairs the
	 * ids are at 1 and 3 and the states at 2 and 4. Each state is sent to UnitMover and, if a prop
	 * with that id exists, stored as its level and applied.
	 */
	private static void relayRankGroup2(PacketList packet) {
		byte count = packet.getByteAt(0);
		for (int i = 0; i < count; i++) {
			int id = packet.getIntAt((i << 1) + 1);
			byte state = packet.getByteAt((i << 1) + 2);
			UnitMover.sendToUnit(id, state);
			Tower npc;
			if ((npc = IsoMap.getInstance().getPropById(id)) != null) {
				npc.level = state;
				npc.applyEffect();
			}
		}
	}

	/**
	 * The first value counts rows, and the rest divide evenly: size = (items − 1) / count, with
	 * row i starting at field 1 + i·size. Rows are appended to UnitMover.units, which onMapChange
	 * clears, and a count of 0 returns at once.
	 */
	private static void onPathList(PacketList packet) {
		int count;
		if ((count = ((Value) packet.items.elementAt(0)).getValue()) == 0) {
			return;
		}
		int size = (packet.items.size() - 1) / count;
		for (int i = 0; i < count; i++) {
			EntryList row = packet.getRange(size, i * size + 1);
			UnitMover.units.addElement(row);
		}
	}

	/**
	 * Adds or refreshes another player's role. Nothing happens once the map holds 20 or more
	 * objects, or when the id in field 1 is the local player's. Every field is stored as the
	 * attribute with the same index, so fields 22, 6, 4, 5 and 25 supply the look, the third
	 * create argument, the position and the flags.
	 */
	private static void onPartyAction(PacketList packet) {
		Vector roles;
		if ((roles = IsoMap.getInstance().getObjects()).size() >= 20) {
			return;
		}
		if (packet.getIntAt(1) == GameState.player.getId()) {
			return;
		}
		int look = Hero.modeFromId(packet.getNumberAt(22));
		Hero role = IsoMap.getInstance().getOrCreateObject(packet.getIntAt(1), look, packet.getNumberAt(6));
		int size = packet.items.size();
		// Attributes are cleared first so that values from the role's earlier state do not remain
		// beside the new ones.
		role.clearAttributes();
		for (byte b = 0; b < size; b++) {
			role.setAttribute(b, packet.items.elementAt(b));
		}
		role.initSprite();
		role.setPosition(packet.getNumberAt(4), packet.getNumberAt(5));
		role.setIdleFrame();
		role.restartAnimator();
		role.syncAttributes();
		role.applyFlagChanges(role.getAttribute((byte) 25), 0);
		if (role.isExcludedFlag(33554432)) {
			role.showEffect(2180000, true);
		}
		if (role.isExcludedFlag(131072)) {
			role.showEffect(2130000, true);
		}
		if (role.isExcludedFlag(16777216)) {
			role.showEffect(2210000, true);
		}
		if (role.isRiding()) {
			role.addBuff(40000, true);
		}
		// When the local player is flagged and this role has a ResetHelper entry, the heroes are
		// linked again.
		if (Player.getInstance().isFlagged() && ResetHelper.hasEntry(role.getId())) {
			ResetHelper.linkHeroes();
		}
	}

	/**
	 * Queues one battle action. When the round in field 0 differs from the client's, a message is
	 * posted and the client adopts the server's round. Fields 1–8 fill the action, and field 9
	 * counts five-value rows from field 10, so two rows take fields 10–14 and 15–19.
	 */
	private static void onBattleAck(PacketList packet) {
		int round;
		if ((round = packet.getNumberAt(0)) != BattleManager.getInstance().getSelectedId()) {
			BattleManager.getInstance();
			BattleManager.postMessage(new StringBuffer()
					.append("processBattleAckCmd\u548c\u5ba2\u6237\u7aef\u5f53\u524d\u56de\u5408\u4e0d\u540c, \u5ba2\u6237\u7aef:")
					.append(BattleManager.getInstance().getSelectedId()).append(",\u6d88\u606f:").append(round).toString());
			BattleManager.getInstance().setSelectedId(round);
		}
		Action battleRound;
		(battleRound = new Action()).senderId = packet.getNumberAt(1);
		battleRound.targetId = packet.getNumberAt(2);
		battleRound.kind = packet.getByteAt(3);
		battleRound.count = packet.getByteAt(4);
		battleRound.flags = packet.getByteAt(5);
		battleRound.bonus = packet.getNumberAt(6);
		battleRound.extra = packet.getNumberAt(7);
		battleRound.text = packet.getStringAt(8);
		int count = packet.getNumberAt(9);
		for (int i = 0; i < count; i++) {
			int index = 10 + i * 5;
			EntryList row = new EntryList(5);
			for (int k = 0; k < 5; k++) {
				row.entries[k] = packet.getValueAt(index++);
			}
			battleRound.entries.addElement(row);
		}
		BattleManager.getInstance().addAction(battleRound);
	}

	/**
	 * Asks the player with dialog id 31 and keeps the id from field 2 in battleChallengeId for the
	 * answer.
	 */
	private static void onBattleChallenge(PacketList packet) {
		ComponentFactory.getInstance().createNamedNode("\u5bf9\u65b9\u7ec4\u961f\uff0c\u786e\u8ba4\u8981PK\u5417\uff1f", 31,
				MainScreen.getInstance(), "\u786e\u5b9a", "\u62d2\u7edd");
		battleChallengeId = packet.getIntAt(2);
	}

	/**
	 * Passes the sub byte, five ints and three strings in fields 0–8 to showDialog, then ends the
	 * wait.
	 */
	private static void relayTo401(PacketList packet) {
		MainScreen.getInstance().showDialog(packet.getByteAt(0), packet.getIntAt(1), packet.getIntAt(2),
				packet.getIntAt(3), packet.getIntAt(4), packet.getIntAt(5), packet.getStringAt(6),
				packet.getStringAt(7), packet.getStringAt(8));
		MainCanvas.startConnectWait(false, false);
	}

	/**
	 * Type 10 for the local player leaves the battle screen, when it is open, and resets the
	 * manager; for another id it drops that fighter from the reserve. Type 101 marks the fighter
	 * with that id removed.
	 */
	private static void onBattleJoin(PacketList packet) {
		int type = packet.getIntAt(0);
		int id = packet.getIntAt(1);
		switch (type) {
		case 10:
			if (id == Player.getInstance().getId()) {
				BattleScreen screen = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
				if (screen != null) {
					screen.exitBattle();
					BattleManager.reset();
				}
				return;
			}
			if (BattleManager.getInstance().reserveFighters != null) {
				BattleManager.getInstance().reserveFighters.remove(id);
			}
			break;
		case 101: {
			Fighter unit = (Fighter) BattleManager.getInstance().fighters.get(id);
			if (unit != null) {
				unit.markRemoved();
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Drives the battle screen (window 20) by sub: 0 starts a battle, 1 begins a round, 2 shows an
	 * action phase, 4 ends the battle, and 6 reports that the other side's battle already ended.
	 */
	private static void onBattleState(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
			MainCanvas.startConnectWait(false, false);
			MainCanvas.clearOverlay();
			if (BattleEffect.current != null) {
				BattleEffect.current.stop(true);
			}
			// Start order: the overlay and any running effect stop, window 50 closes and the
			// manager resets. Window 20 is then closed and created again, so the battle begins on
			// a new screen, before map focus mode ends and player state is cleared.
			ComponentFactory.getInstance().closeWindow(50);
			BattleManager.reset();
			ComponentFactory.getInstance().closeWindow(20);
			ComponentFactory.getInstance().getOrCreate(20);
			IsoMap.getInstance().exitFocusMode();
			Player.getInstance().clearState();
			return;
		case 1: {
			MainCanvas.clearOverlay();
			// The round from field 1 is stored even if window 20 is missing; the strings in fields
			// 5 and 7 are read but not kept.
			BattleManager.getInstance().setSelectedId(packet.getNumberAt(1));
			BattleScreen screen = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
			if (screen != null) {
				short leftSide = packet.getShortAt(4);
				packet.getStringAt(5);
				short rightSide = packet.getShortAt(6);
				packet.getStringAt(7);
				screen.setStatusFlags(leftSide, rightSide);
				screen.forceRound = packet.getByteAt(8) > 0;
				// Field 3 is in seconds, so 30 gives a timeout of 30000.
				int timeout = packet.getNumberAt(3) * 1000;
				screen.battleField.refreshSide();
				// reset returns the number of fighters, and nextKey is called that many times. The
				// local player's fighter gets a command at 0, 0, 0, and its pet gets one with the
				// same first and third values and the second plus 1.
				int count = screen.battleField.fighters.reset();
				for (byte b = 0; b < count; b++) {
					Fighter unit;
					if ((unit = (Fighter) screen.battleField.fighters.nextKey()).getId() == Player.getInstance().getId()) {
						screen.playerUnit = BattleManager.createCommand(0, 0, 0);
						screen.battleField.placeFighter(unit, screen.playerUnit);
						screen.petUnit = BattleManager.createCommand(screen.playerUnit.valueAt(0), screen.playerUnit.valueAt(1) + 1,
								screen.playerUnit.valueAt(2));
					} else {
						screen.battleField.placeFighter(unit, null);
					}
				}
				// If the battlefield reports ended at this point, the screen gets a different
				// title before the round starts.
				if (screen.battleField.isEnded()) {
					screen.setTitle("\u89c2\u6218");
				}
				screen.nextRound(true, timeout);
				return;
			}
			break;
		}
		case 2: {
			BattleScreen screen = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
			if (screen != null) {
				int round = packet.getNumberAt(1);
				// Same round check as in onBattleAck: on a mismatch, a message is posted and the
				// server's round is adopted.
				if (BattleManager.getInstance().getSelectedId() != round) {
					BattleManager.getInstance();
					BattleManager.postMessage(new StringBuffer()
							.append("BATTLE_ACTION_SHOW \u4e0b\u53d1\u7684\u56de\u5408\u6570\u548c\u5ba2\u6237\u7aef\u7684\u4e0d\u4e00\u6837\uff0c")
							.append(BattleManager.getInstance().getSelectedId()).append(" != ").append(round).toString());
					BattleManager.getInstance().setSelectedId(round);
				}
				BattleManager.getInstance().phase = packet.getByteAt(2);
				short leftSide = packet.getShortAt(4);
				packet.getStringAt(5);
				short rightSide = packet.getShortAt(6);
				packet.getStringAt(7);
				screen.setStatusFlags(leftSide, rightSide);
				screen.forceRound = packet.getByteAt(8) > 0;
				screen.resetBattle();
				return;
			}
			// With no battle screen, only a diagnostic message is posted.
			BattleManager.getInstance();
			BattleManager.postMessage("BATTLE_ACTION_SHOW \u4e0b\u53d1\u7684\u65f6\u5019\u6218\u6597\u5df2\u7ecf\u7ed3\u675f\u4e86");
			return;
		}
		case 4: {
			BattleScreen screen = (BattleScreen) ComponentFactory.getInstance().getExisting(20);
			if (screen != null) {
				screen.exitBattle();
				BattleManager.reset();
				return;
			}
			break;
		}
		case 6:
			ComponentFactory.getInstance().createTextField("\u5bf9\u65b9\u4e4b\u524d\u7684\u6218\u6597\u5df2\u7ed3\u675f.");
			// If window 401 is open, 1519 sub 2 is sent as well.
			if (null != ComponentFactory.getInstance().getExisting(401)) {
				PacketList.sendByte(1519, (byte) 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a Structure built from the id in field 0 and the type in field 3. Every field becomes
	 * the attribute with the same index, so its position comes from fields 1 and 2 through
	 * attributes 1 and 2.
	 */
	private static void onBattleAction3(PacketList packet) {
		int id = packet.getNumberAt(0);
		int type = packet.getNumberAt(3);
		Structure object = new Structure(id, type);
		int size = packet.items.size();
		for (byte b = 0; b < size; b++) {
			object.setAttribute(b, packet.items.elementAt(b));
		}
		IsoMap.getInstance().addNnpc(object);
		if (object.isExcludedFlag(131072)) {
			object.showEffect(2130000, true);
		}
		if (object.isExcludedFlag(8388608)) {
			object.addBuff(40000, true);
		}
		GameObject actor = object;
		object.setPosition(actor.getAttribute((byte) 1), actor.getAttribute((byte) 2));
	}

	/**
	 * Sub 0 removes the NPC whose id is in field 1; sub 2 updates its attribute 6 from field 2.
	 */
	private static void onBattleSkill2(PacketList packet) {
		byte type = packet.getByteAt(0);
		int id = packet.getNumberAt(1);
		switch (type) {
		case 0:
			IsoMap.getInstance().removeNpc(id);
			return;
		case 2: {
			GameObject actor = IsoMap.getInstance().getNpcById(id);
			if (actor == null) {
				return;
			}
			Value value = packet.getValueAt(2);
			// The effect checks run before the new value is stored, as in onEntityAttrUpdate.
			if (actor.hasState(value.getValue(), 131072)) {
				actor.showEffect(2130000, true);
			} else if (actor.lacksFlag(value.getValue(), 131072)) {
				actor.releaseSprite(2130000);
			}
			actor.setAttribute((byte) 6, value);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Adds a Tower built from the id in field 0 and the type in field 3, with every field stored
	 * as the attribute of the same index.
	 */
	private static void onBattleSkill3(PacketList packet) {
		Tower npc = new Tower(packet.getIntAt(0), packet.getIntAt(3));
		int size = packet.items.size();
		for (byte b = 0; b < size; b++) {
			npc.setAttribute(b, packet.items.elementAt(b));
		}
		int flags;
		// Bit 0 of attribute 7 turns the tower to direction 3 with sprite variant 2; this runs
		// before initSprite.
		if (((flags = npc.getAttribute((byte) 7)) & 1) != 0) {
			npc.setDirection(3);
			npc.sprite.setVariant((byte) 2);
		}
		npc.initSprite();
		npc.setPosition();
		int effect;
		// Attribute 5 splits into hundreds and remainder, so 1234 loads sprite 1200 with 34 as the
		// second argument; a value of 0 or less loads nothing.
		if ((effect = npc.getAttribute((byte) 5)) > 0) {
			npc.loadCachedSprite(effect / 100 * 100, effect % 100, true);
		}
		IsoMap.getInstance().addProp(npc);
	}

	/**
	 * Field 0 is the number of fields to skip: the count sits at field n + 1 and the ids follow.
	 * For n = 2, the count is field 3 and the ids start at 4; each id is preloaded.
	 */
	private static void onItemUpdate(PacketList packet) {
		int index = packet.getByteAt(0) + 1;
		short count = packet.getShortAt(index++);
		for (int i = 0; i < count; i++) {
			int id;
			ImageLoader.preload(id = packet.getIntAt(index++));
		}
	}

	/**
	 * Creates or updates one item; field 0 is the operation, 4 the slot, 1 the id and 7 the type.
	 * Operation 1 creates an item and files it by slot: 50 equipped, 51 storage, -55 in no list,
	 * any other slot the inventory if the item is shown. Operation 3 updates an existing item,
	 * creating it when missing. Any other operation, 2 included, creates a new item.
	 */
	private static void onItemSlot(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		ItemData item = null;
		byte slot = packet.getByteAt(4);
		int id = packet.getIntAt(1);
		int type = packet.getIntAt(7);
		switch (packet.getByteAt(0)) {
		case 1:
			item = UnitRegistry.createUnit(id, type);
			switch (slot) {
			case -55:
				item = UnitRegistry.createUnit(id, type);
				break;
			case 50:
				UnitRegistry.getEquipped().addElement(item);
				break;
			case 51:
				UnitRegistry.getStorage().addElement(item);
				break;
			default:
				if (item.isShown()) {
					UnitRegistry.getInventory().addElement(item);
				}
				break;
			}
			break;
		case 3:
			switch (slot) {
			case -55:
				item = UnitRegistry.createUnit(id, type);
				break;
			case 50: {
				item = UnitRegistry.findIn(id, UnitRegistry.getEquipped());
				if (item == null) {
					item = UnitRegistry.createUnit(id, type);
					UnitRegistry.getEquipped().addElement(item);
				}
				UnitRegistry.removeIn(id, UnitRegistry.getInventory());
				break;
			}
			case 51:
				item = UnitRegistry.findIn(id, UnitRegistry.getStorage());
				if (item == null) {
					item = UnitRegistry.createUnit(id, type);
					UnitRegistry.getStorage().addElement(item);
				}
				break;
			default:
				// In other slots only stackable types are looked up; for any other type the item
				// stays null, and the handler returns before reading the fields.
				if (ItemData.isStackable(type)) {
					item = UnitRegistry.findAny(id);
					if (item == null) {
						item = UnitRegistry.findIn(id, UnitRegistry.getInventory());
					} else {
						UnitRegistry.getInventory().addElement(item);
					}
				}
				break;
			}
			break;
		default:
			item = UnitRegistry.createUnit(id, type);
			break;
		}
		if (item == null) {
			return;
		}
		// Fields 2–14 fill the common properties, so the packet needs at least 15 fields; the
		// timestamp records when this update arrived.
		item.stackCount = packet.getShortAt(2);
		item.maxStack = packet.getShortAt(3);
		item.category = packet.getByteAt(4);
		item.price = packet.getNumberAt(5);
		item.slotIndex = packet.getIntAt(6);
		item.code = packet.getIntAt(7);
		item.title = packet.getStringAt(8);
		item.flags = packet.getShortAt(9);
		item.statusFlags = packet.getShortAt(10);
		item.requiredLevel = packet.getByteAt(11);
		item.iconId = packet.getShortAt(12);
		item.extraFlags = packet.getIntAt(13);
		item.quantity = packet.getShortAt(14);
		item.timestamp = System.currentTimeMillis();
		// Materials take one extra int at field 15. Equipment reads four shorts at 15–18, five
		// bytes at 19–23, five bytes at 24–28 and five shorts at 29–33.
		if (ItemData.isMaterial(item.code)) {
			item.extraValue = packet.getIntAt(15);
		} else if (item.isEquipment()) {
			Equipment equipment = (Equipment) item;
			for (byte b = 0; b < 4; b++) {
				equipment.setSlotLevel(b, packet.getShortAt(b + 15));
			}
			for (byte b = 0; b < 5; b++) {
				equipment.setBaseValue(b, packet.getByteAt(b + 19));
			}
			for (byte b = 0; b < 5; b++) {
				equipment.setBonusValue(b, packet.getByteAt(b + 24));
			}
			for (byte b = 0; b < 5; b++) {
				equipment.setSlotFlag(b, packet.getShortAt(b + 29));
			}
		}
		// Collectible items continue at fields 34–42; field 39 is read but not kept.
		if (item.isCollectible()) {
			EliteCombatant petItem;
			(petItem = (EliteCombatant) item).level = packet.getIntAt(34);
			petItem.tier = packet.getIntAt(35);
			petItem.cooldown = packet.getIntAt(36);
			petItem.range = packet.getIntAt(37);
			petItem.damage = packet.getIntAt(38);
			packet.getByteAt(39);
			petItem.kind2 = packet.getByteAt(40);
			petItem.cost = packet.getIntAt(41);
			petItem.label = packet.getStringAt(42);
		}
		ComponentFactory.getInstance();
		ComponentFactory.releaseNode(5);
		WarehouseWindow itemWindow;
		// With window 4 open, a -55 item is added to it; any other item is passed by serial to
		// handleKeyEvent.
		if ((itemWindow = (WarehouseWindow) ComponentFactory.getInstance().getExisting(4)) != null) {
			if (-55 == slot) {
				itemWindow.addItem(item);
			} else {
				itemWindow.handleKeyEvent(item.serial);
			}
		}
		// Operation 2 also appends the item to an open trade window and sets its list row. The row
		// shows the stack size when a stackable item has more than 1, and the item is reselected
		// if the cursor is on that new last row.
		switch (packet.getByteAt(0)) {
		case 2: {
			PlayerTradeScreen trade = (PlayerTradeScreen) ComponentFactory.getInstance().getExisting(16);
			if (trade != null) {
				trade.tradeItems.addElement(item);
				ListItem entry;
				(entry = new ListItem("", 0)).setItem(item);
				int index = trade.tradeItems.size() - 1;
				trade.petList.setItem(entry, index);
				if (item.stackCount > 1 && item.isStackable()) {
					trade.petList.setItemFlag(index, item.stackCount);
				}
				if (trade.petList == trade.getFocused() && trade.petList.cursor() == index) {
					trade.onSelectItem();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Closes window 6 and binds the packet to it with the flag set, then ends the wait.
	 */
	private static void onBattleAck2(PacketList packet) {
		ComponentFactory.getInstance().closeWindow(6);
		ComponentFactory.getInstance().bindListener(6, packet, true);
		MainCanvas.startConnectWait(false, false);
	}

	/**
	 * Updates pet objects (Banner). Sub 1 creates a pet from fields 1 onward and appends it to
	 * GameState.petList.
	 */
	private static void onNpcState2(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 1: {
			int size = packet.items.size();
			GameObject pet = new Banner(packet.getIntAt(1));
			for (byte b = 1; b < size; b++) {
				pet.setAttribute(b, packet.items.elementAt(b));
			}
			GameState.petList.addElement(pet);
			return;
		}
		// Subs 4 and 15 refresh the pet shown in window 32. Field 1 is its type id, fields 1–9 go
		// to attributes 1–9 and fields 10 onward to attributes 30 onward, so with 14 fields,
		// fields 10–13 become 30–33. Sub 9 does the same from field 2, without the first nine.
		case 4:
		case 15: {
			TabbedScreen window = (TabbedScreen) ComponentFactory.getInstance().getExisting(32);
			if (window == null) {
				return;
			}
			GameObject pet;
			((GameObject) (pet = window.owner)).typeId = packet.getIntAt(1);
			for (byte b = 1; b <= 9; b++) {
				pet.setAttribute(b, packet.items.elementAt(b));
			}
			int extra = packet.items.size() - 10;
			for (byte b = 0; b < extra; b++) {
				pet.setAttribute((byte) (b + 30), packet.items.elementAt(b + 10));
			}
			window.onEnter();
			return;
		}
		case 9: {
			TabbedScreen window = (TabbedScreen) ComponentFactory.getInstance().getExisting(32);
			if (window != null) {
				GameObject pet;
				((GameObject) (pet = window.owner)).typeId = packet.getIntAt(1);
				int extra = packet.items.size() - 2;
				for (byte b = 0; b < extra; b++) {
					pet.setAttribute((byte) (b + 30), packet.items.elementAt(b + 2));
				}
				window.onEnter();
				return;
			}
			break;
		}
		case 13: {
			int petId = packet.getIntAt(1);
			Banner pet = null;
			int size = packet.items.size();
			int ownerId;
			Hero owner;
			// The owner id is the last field. For the local player, the pet comes from the pet
			// list; for another hero on the map, a pet is built from fields 1 to size − 2. The
			// owner's old command pet has its sprite cleared before it is replaced.
			if ((ownerId = packet.getNumberAt(size - 1)) == GameState.player.getId()) {
				owner = GameState.player;
				pet = GameState.findPetById(petId);
			} else if ((owner = IsoMap.getInstance().getObjectById(ownerId)) != null) {
				pet = new Banner(petId);
				for (byte b = 1; b < size - 1; b++) {
					pet.setAttribute(b, packet.items.elementAt(b));
				}
			}
			if (owner != null && pet != null) {
				if (owner.commands != null) {
					owner.commands.clearSprite();
				}
				owner.commands = pet;
				owner.commands.initStats();
				owner.stepTowardTarget();
				return;
			}
			break;
		}
		case 14: {
			Hero role = IsoMap.getInstance().findObject(packet.getIntAt(2), true);
			// Sub 14 applies a new stage only when the role in field 2 still has the command pet
			// whose id is in field 1; the old stage is passed to applyFlagChanges before it is
			// overwritten.
			if (role != null && role.commands != null && role.commands.getId() == packet.getIntAt(1)) {
				int stage = packet.getNumberAt(3);
				role.commands.applyFlagChanges(stage, role.commands.stage);
				role.commands.stage = stage;
			}
			break;
		}
		case 16:
			ComponentFactory.getInstance().closeWindow(32);
			return;
		default:
			break;
		}
	}

	/**
	 * Updates one pet's attributes. The sub in field 0 says where the pet lives: 0 the pet list, 1
	 * the fusion window's main or sub pet, 2 the refine window, 3 window 32; the pet id is field
	 * 1. Pairs follow as in onEntityAttrUpdate: count in field 2, attribute at 3 + 2i, value at 4
	 * + 2i. A pet that cannot be found ends the handler.
	 */
	private static void onTargetList(PacketList packet) {
		byte type = packet.getByteAt(0);
		int petId = packet.getIntAt(1);
		Banner pet = null;
		switch (type) {
		case 0:
			pet = GameState.findPetById(petId);
			break;
		case 1: {
			PetFusionPanel window = (PetFusionPanel) ComponentFactory.getInstance().getExisting(105);
			if (window != null) {
				pet = window.mainPet != null && petId == window.mainPet.getId() ? window.mainPet
						: window.subPet != null && petId == window.subPet.getId() ? window.subPet : null;
			}
			break;
		}
		case 2: {
			RefineResultPanel window = (RefineResultPanel) ComponentFactory.getInstance().getExisting(139);
			if (window != null) {
				Banner shown = window.currentPet;
				if (shown != null && shown.getId() == petId) {
					pet = shown;
				}
			}
			break;
		}
		case 3: {
			TabbedScreen window = (TabbedScreen) ComponentFactory.getInstance().getExisting(32);
			if (window != null) {
				Banner shown = window.owner;
				if (shown != null && shown.getId() == petId) {
					pet = shown;
				}
			}
			break;
		}
		default:
			break;
		}
		if (pet == null) {
			return;
		}
		int count = packet.getIntAt(2);
		for (int i = 0; i < count; i++) {
			byte attr = packet.getByteAt(3 + i * 2);
			Value value = packet.getValueAt(4 + i * 2);
			pet.setAttribute(attr, value);
			// For list pets, attribute 11 set to 1 makes this pet GameState.pet, and any other
			// value clears GameState.pet when it was this pet. Attributes 11 and 12 release node
			// 47, and attribute 7 above 1 on the player's command pet loads sprite 2220000.
			if (type == 0) {
				if (11 == attr) {
					if (value.getValue() == 1) {
						GameState.pet = pet;
					} else if (GameState.pet == pet) {
						GameState.pet = null;
					}
					ComponentFactory.getInstance();
					ComponentFactory.releaseNode(47);
				} else if (12 == attr) {
					ComponentFactory.getInstance();
					ComponentFactory.releaseNode(47);
				} else if (7 == attr && pet == Player.getInstance().commands) {
					if (pet.getAttribute((byte) 7) > 1) {
						pet.loadCachedSprite(2220000, 0, false);
					}
				}
			}
		}
		// The window the pet came from is released, and node 47 is released in every case.
		switch (type) {
		case 1:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(105);
			break;
		case 2:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(139);
			break;
		case 3:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(32);
			break;
		default:
			break;
		}
		ComponentFactory.getInstance();
		ComponentFactory.releaseNode(47);
	}

	/**
	 * Pet storage updates; the connection wait ends for every sub.
	 */
	private static void onStorageState(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 1: {
			int petId;
			if (GameState.removeById(petId = packet.getIntAt(1), GameState.petList) != null) {
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(47);
				return;
			}
			break;
		}
		case 2:
			ComponentFactory.getInstance().bindListener(48, packet, false);
			return;
		case 3:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(47);
			return;
		case 4:
			ComponentFactory.getInstance().bindListener(48, packet, false);
			return;
		case 12: {
			TabbedScreen window = (TabbedScreen) ComponentFactory.getInstance().getExisting(32);
			if (window != null) {
				int petId = packet.getIntAt(1);
				if (petId == window.owner.getId()) {
					InnerElixirUpgradePanel stats = (InnerElixirUpgradePanel) ComponentFactory.getInstance().getExisting(140);
					if (stats == null) {
						return;
					}
					// The upgrade table is filled row by row from field 2, so a 2 × 3 table takes
					// fields 2–7. This runs only while window 32 shows that pet and window 140 is
					// open.
					Value[][] table = stats.upgradeTable;
					int index = 2;
					for (int i = 0; i < table.length; i++) {
						for (int k = 0; k < table[i].length; k++) {
							table[i][k] = packet.getValueAt(index++);
						}
					}
					stats.onEnter();
					return;
				}
			}
			break;
		}
		// Sub 15 sets attribute 3 of the listed pet whose id is in field 1 from field 2.
		case 15: {
			int size = GameState.petList.size();
			for (int i = 0; i < size; i++) {
				GameObject pet;
				if ((pet = (Banner) GameState.petList.elementAt(i)).getId() == packet.getIntAt(1)) {
					pet.setAttribute((byte) 3, packet.items.elementAt(2));
					ComponentFactory.getInstance();
					ComponentFactory.releaseNode(47);
					return;
				}
			}
			return;
		}
		// Sub 16 releases node 47 and, while window 32 is open, links the pet whose id is in field
		// 1.
		case 16:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(47);
			if (ComponentFactory.getInstance().getExisting(32) != null) {
				Banner pet = GameState.findPetById(packet.getIntAt(1));
				if (pet != null) {
					Point.linkItem(pet);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows item text in window 9. Field 3 is split on '_': the first part goes into the title
	 * after the formatted level, the subtype and the rank symbol for the type in field 1, and the
	 * rest become body lines. The body sits 5 below the title and is sized to its text plus 5.
	 */
	private static void onChannelState(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		int type = packet.getIntAt(1);
		short level = packet.getShortAt(2);
		String[] lines = GameUtils.split(packet.getStringAt(3), "_");
		TextPanel page = (TextPanel) ComponentFactory.getInstance().getOrCreate(9);
		page.titleView.setEnabled(true);
		page.titleView.reset();
		StringBuffer buffer;
		(buffer = new StringBuffer(TextFormat.format(0, level, ItemData.getSubType(type), 0))).append(' ');
		buffer.append(new StringBuffer().append(Equipment.getRankSymbol(type)).append(lines[0]).toString());
		page.titleView.addText(buffer.toString());
		page.bodyView.reset();
		for (int i = 1; i < lines.length; i++) {
			page.bodyView.addText(lines[i]);
		}
		if (page.titleView.isEnabled()) {
			page.bodyView.setPosition(((Widget) page.bodyView).posX, ((Widget) page.titleView).posY + page.titleView.height + 5);
		}
		page.bodyView.setHeight(page.bodyView.getTotalHeight() + 5);
	}

	/**
	 * Sends 1056 sub 1 with the id.
	 */
	public static void requestTrade(int id) {
		PacketList.sendByteInt(1056, (byte) 1, id);
	}

	/**
	 * Sends 1009 event 3 with the id.
	 */
	public static void sendRequestB(int id) {
		PacketList.sendShortInt(1009, (short) 3, id);
	}

	/**
	 * Sends 1032 sub 1 with the id.
	 */
	public static void requestPartyInfo(int id) {
		PacketList.sendByteInt(1032, (byte) 1, id);
	}

	/**
	 * Sends 1032 sub 3 with both ints.
	 */
	public static void requestItemInfo(int first, int second) {
		PacketList.sendByteTwoInts(1032, (byte) 3, first, second);
	}

	/**
	 * Sends 1303 with sub 1 when a role with that id is on the map, and sub 2 otherwise.
	 */
	public static void sendRequestE(int id) {
		Hero role;
		PacketList.sendByteInt(1303, (role = IsoMap.getInstance().getObjectById(id)) != null ? (byte) 1 : (byte) 2, id);
	}

	/**
	 * Item and quest results keyed by the short in field 0; most subs release the windows that
	 * show the changed data or forward the packet to one window.
	 */
	private static void onQuestSlot(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getShortAt(0)) {
		case 3:
			MainCanvas.startConnectWait(false, false);
			// Sub 3 releases the bag and nodes 11, 205 and 324 only when the item in field 1 is
			// known.
			if (null != UnitRegistry.findAny(packet.getIntAt(1))) {
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(5);
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(11);
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(205);
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(324);
				return;
			}
			break;
		case 4:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(47);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(352);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(11);
			return;
		case 5:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(5);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(18);
			return;
		case 6:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(5);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(18);
			return;
		case 25: {
			ItemData item;
			// Sub 25 sets the stack count of the item in field 1 from field 2.
			if ((item = UnitRegistry.findById(packet.getIntAt(1))) != null) {
				item.stackCount = (short) packet.getNumberAt(2);
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(5);
				return;
			}
			break;
		}
		case 70:
		case 71:
			ComponentFactory.getInstance().bindListener(357, packet, false);
			return;
		case 73:
		case 94:
		case 95:
		case 96:
		case 98:
		case 100:
		case 140:
		case 141:
		case 142:
		case 143:
			ComponentFactory.getInstance().bindListener(324, packet, false);
			return;
		case 74:
		case 75:
		case 77:
		case 78:
		case 97:
			ComponentFactory.getInstance().bindListener(389, packet, false);
			return;
		case 82: {
			// Sub 82 caches a name for the type in field 1. When the active detail list has a
			// selection of 0 or less and shows an item of that type, the item is shown again.
			UnitRegistry.putName(packet.getNumberAt(1), packet.getStringAt(2));
			int type = packet.getNumberAt(1);
			if (ItemDetail.activeList != null && ItemDetail.activeItem != null) {
				ItemData item;
				if (ItemDetail.activeList.getSelected() <= 0 && type == ((ItemData) (item = ItemDetail.activeItem)).code) {
					ItemDetail.showItem(ItemDetail.activeList, ItemDetail.activeItem, null);
				}
				return;
			}
			break;
		}
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
			ComponentFactory.getInstance().bindListener(390, packet, false);
			break;
		case 90:
		case 91:
		case 93:
		case 107:
		case 130:
		case 131:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(324);
			return;
		case 92:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(389);
			return;
		case 109:
			ComponentFactory.getInstance().bindListener(103, packet, false);
			return;
		case 129:
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(5);
			return;
		default:
			break;
		}
	}

	/**
	 * Subs 1 and 2 go to window 18 with the flag set.
	 */
	private static void onInviteReply(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 1:
		case 2:
			ComponentFactory.getInstance().bindListener(18, packet, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Only sub 1 is handled, forwarded to window 306.
	 */
	private static void onGuildNotice(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 1:
			ComponentFactory.getInstance().bindListener(306, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Subs 3 and 4 close windows 317, 315 and 318, and sub 11 forwards to 318. Sub 29 asks the
	 * player with dialog id 25, using the names in fields 2 and 3, and stores field 1 in
	 * GameState.cursorIndex for the answer.
	 */
	private static void onServerNotice(PacketList packet) {
		switch (packet.getShortAt(0)) {
		case 3:
		case 4:
			ComponentFactory.getInstance().closeWindow(317);
			ComponentFactory.getInstance().closeWindow(315);
			ComponentFactory.getInstance().closeWindow(318);
			return;
		case 11:
			ComponentFactory.getInstance().bindListener(318, packet, false);
			return;
		case 29: {
			GameState.cursorIndex = packet.getNumberAt(1);
			StringBuffer buffer;
			(buffer = new StringBuffer()).append("*3");
			buffer.append(packet.getStringAt(2));
			buffer.append("*0");
			buffer.append("\u9080\u8bf7\u60a8\u52a0\u5165");
			buffer.append("*6");
			buffer.append(packet.getStringAt(3));
			buffer.append("*0");
			buffer.append("\u662f\u5426\u63a5\u53d7?");
			ComponentFactory.getInstance().createNamedNode(buffer.toString(), 25, MainScreen.getInstance(), "\u63a5\u53d7",
					"\u62d2\u7edd");
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Subs 1, 3 and 4 go to window 315, and sub 2 to window 317.
	 */
	private static void onRelayChannel(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 1:
		case 3:
		case 4:
			ComponentFactory.getInstance().bindListener(315, packet, false);
			return;
		case 2:
			ComponentFactory.getInstance().bindListener(317, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Routes dialog data after ending the wait. Sub 9 binds window 399 and then releases its node.
	 */
	private static void onDialogEmit(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 2:
		case 3:
		case 6:
		case 7:
			ComponentFactory.getInstance().bindListener(399, packet, false);
			return;
		case 9:
			ComponentFactory.getInstance().bindListener(399, packet, false);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(399);
			break;
		case 12:
		case 13:
		case 14:
		case 15:
		case 22:
		case 52:
			ComponentFactory.getInstance().bindListener(74, packet, true);
			return;
		case 50:
			ComponentFactory.getInstance().bindListener(408, packet, false);
			return;
		case 20: {
			int ownerId;
			// Sub 20 fills the reward list only when the owner in field 1 is the selected map id.
			// The count is in field 2, with three values per reward starting at field 3 + 3i.
			if ((ownerId = packet.getNumberAt(1)) == IsoMap.getInstance().getSelectedId()) {
				RewardScreen stall = (RewardScreen) ComponentFactory.getInstance().getOrCreate(6);
				int count;
				if ((count = packet.getNumberAt(2)) > 0) {
					stall.rightForm.setEnabled(true);
					for (int i = 0; i < count; i++) {
						Value[] values = GameUtils.sliceValues(3, 3 + i * 3, packet);
						stall.rewardItems.addElement(values);
					}
					if (stall.rewardItems.size() > 0) {
						stall.rightForm.setSpacing(10 + stall.rewardEntries.size());
						stall.fillRewardList(stall.rightForm, stall.rewardItems, 10 + stall.rewardEntries.size());
						if (stall.rewardEntries.size() == 0) {
							stall.setFocusById(6007);
						}
					}
					Widget anchor;
					// The right form is placed 3 below item 6009 before the children are laid out.
					short top = ((Widget) (anchor = stall.findItem(6009))).posY;
					if (stall.rightForm.isEnabled()) {
						Widget list = stall.rightForm;
						int position = top + 3;
						list.posY = (short) position;
					}
					stall.layoutChildren();
				}
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sub 1 asks whether to accept a trade from the role in field 1, named in field 3, and stores
	 * that role's id in GameState.battleTurn; unknown roles are ignored.
	 */
	private static void onWarState(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 1: {
			GameObject role = IsoMap.getInstance().getObjectById(packet.getIntAt(1));
			if (role != null) {
				GameState.battleTurn = role.getId();
				StringBuffer buffer;
				(buffer = new StringBuffer()).append("*3");
				buffer.append(packet.getStringAt(3));
				buffer.append("*0");
				buffer.append("\u8bf7\u6c42\u4ea4\u6613,\u662f\u5426\u63a5\u53d7?");
				ComponentFactory.getInstance().createNamedNode(buffer.toString(), 3, MainScreen.getInstance(), "\u63a5\u53d7",
						"\u62d2\u7edd");
				return;
			}
			break;
		}
		// Sub 5 binds window 16 with the flag set; if the player is not trading afterwards, its
		// route and target are reset.
		case 5:
			ComponentFactory.getInstance().bindListener(16, packet, true);
			if (!Player.getInstance().isTrading()) {
				Player.getInstance().finishRoute();
				Player.getInstance().resetTarget();
				return;
			}
			break;
		case 6:
		case 8:
		case 10:
		case 18:
		case 19:
		case 20:
			ComponentFactory.getInstance().bindListener(16, packet, false);
			return;
		// Subs 11 and 12 close windows 11 and 16.
		case 11:
		case 12:
			ComponentFactory.getInstance().closeWindow(11);
			ComponentFactory.getInstance().closeWindow(16);
			break;
		default:
			break;
		}
	}

	/**
	 * Sub 0 writes a fighter's stats: fields from 2 onward go to attributes starting at 22 on side
	 * 1 and at 14 otherwise, so on side 1, field 5 becomes attribute 25. Subs 1 and 2 pass fields
	 * 1 onward to a PowerInfoWindow: panel 2 of window 31, or window 358.
	 */
	private static void onMailList(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0: {
			BattleManager manager;
			Fighter unit = (Fighter) (manager = BattleManager.getInstance()).fighters.get(packet.getIntAt(1));
			if (unit == null) {
				return;
			}
			int base;
			if (1 == unit.getSide()) {
				base = 22;
			} else {
				base = 14;
			}
			for (int i = 2; i < packet.items.size(); i++) {
				unit.setAttribute((byte) (base + i - 2), packet.getValueAt(i));
			}
			Action.statsChanged = true;
			return;
		}
		case 1: {
			int count;
			Value[] values = new Value[count = packet.items.size() - 1];
			for (byte b = 0; b < count; b++) {
				values[b] = (Value) packet.items.elementAt(b + 1);
			}
			TabbedScreen window = (TabbedScreen) ComponentFactory.getInstance().getExisting(31);
			if (window != null) {
				PowerInfoWindow panel;
				(panel = (PowerInfoWindow) window.panels[2]).setStats(values);
				window.onEnter();
				return;
			}
			break;
		}
		case 2: {
			int count;
			Value[] values = new Value[count = packet.items.size() - 1];
			for (byte b = 0; b < count; b++) {
				values[b] = (Value) packet.items.elementAt(b + 1);
			}
			PowerInfoWindow panel = (PowerInfoWindow) ComponentFactory.getInstance().getExisting(358);
			if (panel != null) {
				panel.setStats(values);
				panel.onEnter();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Spawns a battle fighter; field 7 is the kind and field 9 the id. Kind 1 takes its look from
	 * field 2 divided by 10 and its last argument from field 21, unless field 5 is 3, which forces
	 * look 100000 and type 1. Kinds 2 and 4 take field 0 plus 1, with types 6 and 5. Other kinds
	 * are ignored.
	 */
	private static void onActorSpawn(PacketList packet) {
		short kind = packet.getShortAt(7);
		int id = packet.getIntAt(9);
		Fighter unit = null;
		switch (kind) {
		case 1: {
			int type = 6;
			int look = Fighter.modeFromId(packet.getIntAt(2) / 10);
			if (3 == packet.getNumberAt(5)) {
				look = 100000;
				type = 1;
			}
			unit = new Fighter(id, (byte) type, look, packet.getShortAt(21));
			break;
		}
		case 2:
			unit = new Fighter(id, (byte) 6, packet.getIntAt(0) + 1, 0);
			break;
		case 4:
			unit = new Fighter(id, (byte) 5, packet.getIntAt(0) + 1, 0);
			break;
		default:
			break;
		}
		if (unit == null) {
			return;
		}
		// Every field becomes the attribute with the same index, so attribute 5 below equals field
		// 5.
		for (byte b = 0; b < packet.items.size(); b++) {
			unit.setAttribute(b, packet.items.elementAt(b));
		}
		if (unit.isExcludedFlag(8388608)) {
			unit.addBuff(40000, true);
		}
		// Side 1 units use initSprite; others are built from faction attribute 13 and appearance
		// attribute 2.
		if (1 == unit.getSide()) {
			unit.initSprite();
		} else {
			unit.setFaction(unit.getAttribute((byte) 13));
			unit.applyAppearance(unit.getAttribute((byte) 2));
		}
		if (unit.isDead()) {
			unit.setCategory((byte) 99);
		}
		// Units whose attribute 5 is 3 go into the reserve table, created on first use, instead of
		// the fighter table.
		if (3 == unit.getAttribute((byte) 5)) {
			if (null == BattleManager.getInstance().reserveFighters) {
				BattleManager.getInstance().reserveFighters = new KeyValueIterator();
			}
			BattleManager.getInstance().reserveFighters.put(id, unit);
			return;
		}
		// For the local player or GameState.pet, attributes 3, 11, 10 and 12 are copied to 40–43
		// or to 38–41 before the fighter is registered.
		if (unit.getId() == Player.getInstance().getId()) {
			Player.getInstance().setAttribute((byte) 40, unit.getAttribute((byte) 3));
			Player.getInstance().setAttribute((byte) 41, unit.getAttribute((byte) 11));
			Player.getInstance().setAttribute((byte) 42, unit.getAttribute((byte) 10));
			Player.getInstance().setAttribute((byte) 43, unit.getAttribute((byte) 12));
		} else if (GameState.pet != null && GameState.pet.getId() == unit.getId()) {
			GameState.pet.setAttribute((byte) 38, unit.getAttribute((byte) 3));
			GameState.pet.setAttribute((byte) 39, unit.getAttribute((byte) 11));
			GameState.pet.setAttribute((byte) 40, unit.getAttribute((byte) 10));
			GameState.pet.setAttribute((byte) 41, unit.getAttribute((byte) 12));
		}
		BattleManager.getInstance().fighters.put(id, unit);
	}

	/**
	 * Group updates through ResetHelper, keyed by the short in field 0.
	 */
	private static void onMarriageState(PacketList packet) {
		switch (packet.getShortAt(0)) {
		// Subs 1 and 12: when the id in field 1 is the local player's, the group is reset.
		// Otherwise the member is removed and node 80 released, and the member's role, if on the
		// map, leaves its animation and steps toward its target. A flagged player then relinks the
		// heroes.
		case 1:
		case 12: {
			int id = packet.getIntAt(1);
			if (Player.getInstance().getId() == id) {
				ResetHelper.resetAndNotify();
				return;
			}
			if (ResetHelper.removeTarget(id)) {
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(80);
				Hero role = IsoMap.getInstance().getObjectById(id);
				if (role != null) {
					if (role.animating) {
						role.setIdleFrame();
					}
					role.linkToCommands();
					role.stepTowardTarget();
				}
			}
			if (Player.getInstance().isFlagged()) {
				ResetHelper.linkHeroes();
				return;
			}
			break;
		}
		case 2: {
			int id = packet.getIntAt(1);
			// Sub 2 answers at once when auto-refuse is on (reply 5), or when a request from that
			// id is pending and under 60000 ms old (reply 38); one that is 30 s old is answered
			// with 38. Otherwise window 83 asks the player.
			if (ResetHelper.autoRefuse) {
				PacketList.getInstance();
				PacketList.sendShortInt(1023, (short) 5, id);
				return;
			}
			Long time;
			if ((time = (Long) ResetHelper.pendingTable.get(id)) != null
					&& System.currentTimeMillis() - time < 60000L) {
				PacketList.getInstance();
				PacketList.sendShortInt(1023, (short) 38, id);
				return;
			}
			ComponentFactory.getInstance().bindListener(83, packet, true);
			return;
		}
		case 6: {
			Value[] values;
			// Sub 6 reads five values from field 1. With applyOpen set, it answers with 10 for the
			// leader in the first value; otherwise it queues them and releases node 81.
			int leaderId = (values = GameUtils.sliceValues(5, 1, packet))[0].getValue();
			if (ResetHelper.applyOpen) {
				PacketList.sendShortInt(1023, (short) 10, leaderId);
				return;
			}
			ResetHelper.addPending(values);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(81);
			return;
		}
		case 11:
			ResetHelper.resetAndNotify();
			return;
		// Sub 17 clears the flag of the id in field 1, and for the local player also ends the
		// route and target. Sub 18 sets the flag and makes the role step toward its target. Both
		// release node 80.
		case 17:
			ResetHelper.setFlag(packet.getIntAt(1), false);
			if (Player.getInstance().getId() == packet.getIntAt(1)) {
				Player.getInstance().finishRoute();
				Player.getInstance().resetTarget();
				Player.getInstance().linkToCommands();
			}
			if (Player.getInstance().isFlagged()) {
				ResetHelper.linkHeroes();
			}
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(80);
			return;
		case 18: {
			ResetHelper.setFlag(packet.getIntAt(1), true);
			if (Player.getInstance().isFlagged()) {
				ResetHelper.linkHeroes();
			}
			Hero role = IsoMap.getInstance().findObject(packet.getIntAt(1), true);
			if (role != null) {
				if (role.animating) {
					role.setIdleFrame();
				}
				role.linkToCommands();
				role.stepTowardTarget();
			}
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(80);
			return;
		}
		case 20: {
			int id;
			ResetHelper.moveToFront(id = packet.getIntAt(1));
			return;
		}
		case 22:
			ResetHelper.removePending(packet.getIntAt(1));
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(81);
			break;
		case 50:
			ComponentFactory.getInstance().bindListener(305, packet, true);
			return;
		default:
			break;
		}
	}

	/**
	 * Friend and contact lists. For sub 28, GameState.chatLog is created before the switch so its
	 * rows have a list. Afterwards the friend window is refreshed if it is open, and otherwise the
	 * contact window; never both.
	 */
	private static void onPartyMove(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		byte type = packet.getByteAt(0);
		FriendListScreen friendWindow = (FriendListScreen) ComponentFactory.getInstance().getExisting(301);
		ContactListWindow blacklistWindow = (ContactListWindow) ComponentFactory.getInstance().getExisting(302);
		int size = packet.items.size();
		if (28 == type && GameState.chatLog == null) {
			GameState.chatLog = new Vector();
		}
		switch (type) {
		// Sub 10 keeps the requester's id, name, short and int as strings in
		// MainScreen.pendingArgs for the answer to dialog 2. The array is sized from the field
		// count, so at least five fields are expected.
		case 10:
			(MainScreen.pendingArgs = new String[size - 1])[0] = Integer.toString(packet.getIntAt(1));
			MainScreen.pendingArgs[1] = packet.getStringAt(2);
			MainScreen.pendingArgs[2] = Integer.toString(packet.getShortAt(3));
			MainScreen.pendingArgs[3] = Integer.toString(packet.getIntAt(4));
			ComponentFactory.getInstance().createNamedNode(new StringBuffer().append(packet.getStringAt(2))
					.append("\u8bf7\u6c42\u52a0\u60a8\u4e3a\u597d\u53cb\uff0c\u662f\u5426\u786e\u5b9a\uff1f")
					.toString(), 2, MainScreen.getInstance(), "\u63a5\u53d7", "\u62d2\u7edd");
			break;
		// Subs 12 and 16 mark the entry whose id is in field 1 online in the summon list or chat
		// log: value 2 is set to 1 and value 3 to field 2. Subs 13 and 17 set value 2 back to 0.
		case 12:
		case 16: {
			Vector list = null;
			if (type == 12) {
				list = GameState.summonList;
			} else if (type == 16) {
				list = GameState.chatLog;
			}
			if (list != null) {
				int count = list.size();
				int id = packet.getIntAt(1);
				for (int i = 0; i < count; i++) {
					Value[] values;
					if ((values = (Value[]) list.elementAt(i))[0].getValue() == id) {
						values[2].setValue(1);
						values[3].setValue(packet.getNumberAt(2));
						break;
					}
				}
			}
			break;
		}
		case 13:
		case 17: {
			Vector list = null;
			if (type == 13) {
				list = GameState.summonList;
			} else if (type == 17) {
				list = GameState.chatLog;
			}
			if (list != null) {
				int count = list.size();
				int id = packet.getIntAt(1);
				for (int i = 0; i < count; i++) {
					Value[] values;
					if ((values = (Value[]) list.elementAt(i))[0].getValue() == id) {
						values[2].setValue(0);
						break;
					}
				}
			}
			break;
		}
		case 14:
			GameState.removeByKey(GameState.summonList, packet.getIntAt(1));
			break;
		// Subs 15 and 28 append five-value rows from field 2 + 5i to the summon list or the chat
		// log.
		case 15:
		case 28: {
			byte count = packet.getByteAt(1);
			for (byte b = 0; b < count; b++) {
				Value[] values = GameUtils.sliceValues(5, 2 + b * 5, packet);
				if (type == 28) {
					GameState.chatLog.addElement(values);
				} else if (type == 15) {
					GameState.summonList.addElement(values);
				}
			}
			break;
		}
		case 18:
			if (GameState.chatLog != null) {
				int id = packet.getIntAt(1);
				GameState.removeByKey(GameState.chatLog, id);
			}
			break;
		default:
			break;
		}
		if (friendWindow != null) {
			friendWindow.refreshFriends();
			return;
		}
		if (blacklistWindow != null) {
			blacklistWindow.refresh2();
		}
	}

	/**
	 * Moves an entity on the loaded map to the shorts in fields 3 and 4.
	 */
	private static void onEntityMove(PacketList packet) {
		if (!IsoMap.getInstance().isLoaded()) {
			return;
		}
		int id = packet.getIntAt(0);
		short x = packet.getShortAt(3);
		short y = packet.getShortAt(4);
		// Ids from 700001 to 799999 are NPCs. They move only when found and isPassable(x, y)
		// returns false, and on a roll of 0 from nextRandom(4) advanceAnimation runs twice.
		if ((id >= 700001 && id <= 799999 ? 1 : 0) != 0) {
			GameObject object;
			boolean blocked;
			if ((object = IsoMap.getInstance().getNpcById(id)) != null
					&& !(blocked = IsoMap.getInstance().isPassable(x, y))) {
				int roll;
				switch (roll = GameUtils.nextRandom(4)) {
				case 0:
					object.advanceAnimation(x, y, false);
					break;
				default:
					break;
				}
				object.advanceAnimation(x, y, false);
				object.setMovingFrame();
			}
			return;
		}
		Hero role;
		if ((role = IsoMap.getInstance().getObjectById(id)) != null) {
			// A known role moves only while it is within 20 of the player's layer and direction
			// fields on both axes, and is removed otherwise; with the player at 100, 50, a move to
			// 125, 50 removes it.
			if (Math.abs(((DrawableObject) GameState.player).layer - x) <= 20
					&& Math.abs(GameState.player.direction - y) <= 20) {
				role.linkToCommands();
				role.advanceAnimation(x, y, false);
				role.visible = true;
				return;
			}
			IsoMap.getInstance().removeObject(id);
			return;
		}
		// An unknown role near the player is requested with 1014, but only while fewer than 20
		// objects are on the map, the same cap that onPartyAction applies.
		if (Math.abs(((DrawableObject) GameState.player).layer - x) <= 20 && Math.abs(GameState.player.direction - y) <= 20
				&& IsoMap.getInstance().getObjects().size() < 20) {
			PacketList.sendInt(1014, id);
		}
	}

	/**
	 * Chains a group of heroes behind the leader in field 0 once the map is loaded. Members come
	 * from fields 6 onward, with the count in field 5; each member found is hidden, stopped and
	 * linked to the previous one, and the last link is set to null. The leader then walks to
	 * fields 3 and 4, unless it is the local player while auto-walking.
	 */
	private static void onFriendList(PacketList packet) {
		if (!IsoMap.getInstance().isLoaded()) {
			return;
		}
		Hero leader = IsoMap.getInstance().findObject(packet.getIntAt(0), true);
		if (leader == null) {
			return;
		}
		leader.visible = true;
		Hero last = leader;
		byte count = packet.getByteAt(5);
		for (int i = 0; i < count; i++) {
			int memberId = packet.getNumberAt(i + 6);
			Hero member = IsoMap.getInstance().findObject(memberId, true);
			if (member != null) {
				member.visible = false;
				member.stopAnimation();
				last.setLinked(member);
				last = member;
			}
		}
		last.setLinked(null);
		if (leader != Player.getInstance() || !Player.getInstance().autoWalking) {
			leader.advanceAnimation(packet.getNumberAt(3), packet.getNumberAt(4), false);
		}
	}

	/**
	 * Maintains ResetHelper.entries by sub: 0 adds one entry, 2 adds several, 4 overwrites one,
	 * and 5 and 6 each change one value.
	 */
	private static void onRoleSync(PacketList packet) {
		byte type = packet.getByteAt(0);
		int i = 0;
		switch (type) {
		case 0: {
			int count;
			// Sub 0 builds the entry from fields 2 onward. Its second value is the member id, used
			// to mark the map dirty and, for a flagged player, to clear a pending request.
			Value[] values = new Value[count = packet.items.size() - 2];
			for (; i < count; i++) {
				values[i] = packet.getValueAt(i + 2);
			}
			ResetHelper.entries.addElement(values);
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(80);
			int memberId = values[1].getValue();
			Hero role = IsoMap.getInstance().findObject(memberId, true);
			if (role != null && role.commands != null) {
				IsoMap.getInstance().markDirty();
			}
			if (Player.getInstance().isFlagged() && ResetHelper.removePending(memberId)) {
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(81);
				return;
			}
			break;
		}
		case 2: {
			byte count = packet.getByteAt(1);
			if (count == 0) {
				return;
			}
			// Sub 2 splits the rest evenly: size = (items − 2) / count, with row i at 2 + i·size.
			int size = (packet.items.size() - 2) / count;
			for (; i < count; i++) {
				Value[] values = new Value[size];
				int base = 2 + i * size;
				for (int k = 0; k < size; k++) {
					values[k] = packet.getValueAt(base + k);
				}
				ResetHelper.entries.addElement(values);
			}
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(80);
			if (Player.getInstance().commands != null) {
				IsoMap.getInstance().markDirty();
				return;
			}
			break;
		}
		case 4: {
			int count = packet.items.size() - 2;
			// Sub 4 finds the entry by field 3 and writes fields 2 onward into it from index 0, so
			// the entry must be at least as long as the packet tail.
			Value[] values = ResetHelper.findEntry(packet.getNumberAt(3));
			if (values != null) {
				for (; i < count; i++) {
					values[i] = packet.getValueAt(i + 2);
				}
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(80);
				return;
			}
			break;
		}
		// Sub 5 sets value 3, and sub 6 value 6, of the entry found by field 1, taking the new
		// number from field 2.
		case 5: {
			Value[] values = ResetHelper.findEntry(packet.getNumberAt(1));
			if (values != null) {
				values[3].setValue(packet.getNumberAt(2));
				return;
			}
			break;
		}
		case 6: {
			Value[] values = ResetHelper.findEntry(packet.getNumberAt(1));
			if (values != null) {
				values[6].setValue(packet.getNumberAt(2));
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sub 2 builds a proposal dialog whose wording depends on Player.isActive; sub 6 adds buff
	 * 2260000 to each of the actors in fields 1 and 2 that is on the map.
	 */
	private static void onMessageRelay(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 2: {
			MainCanvas.startConnectWait(false, false);
			String name = packet.getStringAt(3);
			StringBuffer buffer = new StringBuffer();
			if (Player.getInstance().isActive()) {
				buffer.append("_*3");
				buffer.append(name);
				buffer.append(" *0");
				buffer.append("\u5411\u60a8\u6c42\u5a5a!");
			} else {
				buffer.append("_");
				buffer.append("\u60a8\u5411");
				buffer.append("*3");
				buffer.append(name);
				buffer.append(" *0");
				buffer.append("\u6c42\u5a5a!");
			}
			QuantityDialog dialog = ComponentFactory.getInstance().createNamedNode(buffer.toString(), 43, MainScreen.getInstance(),
					"\u6211\u613f\u610f", "\u4e0d\u613f\u610f");
			dialog.setContent(new Sprite(5940000));
			Widget accept = dialog.findItem(1004);
			Widget refuse = dialog.findItem(1005);
			// Buttons 1004 and 1005 sit 5 pixels on either side of the screen centre: on a
			// 240-wide screen with a 60-wide accept button, accept is at 55 and refuse at 125.
			int center = MainCanvas.screenWidth / 2;
			int left = center - accept.width - 5;
			accept.posX = (short) left;
			int right = center + 5;
			refuse.posX = (short) right;
			return;
		}
		case 6:
			for (int i = 0; i < 2; i++) {
				int id = packet.getIntAt(i + 1);
				GameObject actor;
				if ((actor = IsoMap.getInstance().findObject(id, true)) != null) {
					actor.addBuff(2260000, false);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Routes by sub after ending the wait. Sub 13 falls through, so it reaches window 44 and then
	 * window 70.
	 */
	private static void onEntityMoveAlt(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 1:
			ComponentFactory.getInstance().bindListener(73, packet, false);
			return;
		case 3:
		case 22:
			ComponentFactory.getInstance().bindListener(71, packet, false);
			break;
		case 7:
			ComponentFactory.getInstance().bindListener(70, packet, false);
			return;
		case 9:
			ComponentFactory.getInstance().bindListener(70, packet, false);
			return;
		case 12:
			ComponentFactory.getInstance().bindListener(73, packet, false);
			return;
		case 13:
			ComponentFactory.getInstance().bindListener(44, packet, false);
		case 15:
			ComponentFactory.getInstance().bindListener(70, packet, false);
			return;
		case 14:
			ComponentFactory.getInstance().bindListener(70, packet, false);
			return;
		case 16:
			ComponentFactory.getInstance().bindListener(73, packet, false);
			return;
		default:
			break;
		}
	}

	/**
	 * Sub 1 stores field 1 in player attribute 54, and sub 3 stores it in attribute 10.
	 */
	private static void onEffectPlay(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 1:
			GameState.player.setAttribute((byte) 54, packet.getValueAt(1));
			return;
		case 3:
			GameState.player.setAttribute((byte) 10, packet.getValueAt(1));
			break;
		default:
			break;
		}
	}

	/**
	 * Maintains the skills in GameState.tradeState and the skill windows that show them.
	 */
	private static void onBattleSkill(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		byte type = packet.getByteAt(0);
		switch (type) {
		case 0: {
			byte count;
			// Sub 0 loads rows as in onGroupState, keyed by the value at Skill.idIndex. Windows
			// 203 and 179 are released only when exactly one row arrived.
			if ((count = packet.getByteAt(1)) > 0) {
				int size = (packet.items.size() - 2) / count;
				for (int i = 0; i < count; i++) {
					Value[] values = GameUtils.sliceValues(size, 2 + i * size, packet);
					Skill entry = new Skill(values[Skill.idIndex].getValue(), values);
					GameState.tradeState.putSkill(values[Skill.idIndex].getValue(), entry);
				}
				if (count == 1) {
					ComponentFactory.getInstance();
					ComponentFactory.releaseNode(203);
					ComponentFactory.getInstance();
					ComponentFactory.releaseNode(179);
					return;
				}
			}
			break;
		}
		case 1: {
			SkillList table = GameState.tradeState;
			int id = packet.getNumberAt(1);
			int kind = packet.getNumberAt(2);
			String title = packet.getStringAt(3);
			Skill found = null;
			for (int i = 0; i < table.entries.size(); i++) {
				Skill entry = (Skill) table.entries.elementAt(i);
				// Sub 1 gives the title in field 3 to the first entry that matches id and level
				// and has no title yet, so repeated titles fill matching entries in turn.
				if (id == entry.getId() && kind == entry.getAttribute(Skill.LEVEL) && entry.title == null) {
					entry.title = title;
					found = entry;
					break;
				}
			}
			if (found != null) {
				SkillPanel window = (SkillPanel) ComponentFactory.getInstance().getExisting(26);
				if (window != null) {
					window.onSkillUpdated(found);
				}
				return;
			}
			break;
		}
		case 2:
			MainCanvas.startConnectWait(false, false);
			ComponentFactory.getInstance().bindListener(178, packet, false);
			break;
		case 4: {
			SkillList table = GameState.tradeState;
			int id = packet.getNumberAt(1);
			int kind = packet.getNumberAt(2);
			String detail = packet.getStringAt(3);
			Skill found = null;
			for (int i = 0; i < table.entries.size(); i++) {
				Skill entry = (Skill) table.entries.elementAt(i);
				// Sub 4 sets the hint on the first matching entry, whatever hint it had before,
				// and shows it in whichever skill windows are open.
				if (id == entry.getId() && kind == entry.getAttribute(Skill.LEVEL)) {
					entry.hint = detail;
					found = entry;
					break;
				}
			}
			if (found != null) {
				SkillTabPanel window = (SkillTabPanel) ComponentFactory.getInstance().getExisting(203);
				if (window != null) {
					window.infoPage.showSkillTooltip(found);
				}
				SkillTreePanel list = (SkillTreePanel) ComponentFactory.getInstance().getExisting(179);
				if (list != null) {
					list.showSkillTooltip(found);
				}
				return;
			}
			break;
		}
		case 10:
		case 11: {
			// A pet's skills (PetQualityPage asks with 10 for the hero's pet, 11 for another):
			// i pet, b count, b usable cells, then each skill's values as in sub 0.
			int petId = packet.getIntAt(1);
			TabbedScreen window = (TabbedScreen) ComponentFactory.getInstance().getExisting(32);
			Banner pet = GameState.findPetById(petId);
			if (pet == null && window != null && window.owner.getId() == petId) {
				pet = window.owner;
			}
			if (pet != null) {
				byte count = packet.getByteAt(2);
				pet.capacity = packet.getByteAt(3);
				pet.skills = new SkillList();
				// Rows follow four header fields, so size = (items − 4) / count and row i starts
				// at 4 + i·size; the pet's skill table is replaced, not merged.
				int size = count > 0 ? (packet.items.size() - 4) / count : 0;
				for (int i = 0; i < count; i++) {
					Value[] values = GameUtils.sliceValues(size, 4 + i * size, packet);
					pet.skills.putSkill(values[Skill.idIndex].getValue(), new Skill(values[Skill.idIndex].getValue(), values));
				}
				ComponentFactory.releaseNode(32);
			}
			return;
		}
		case 12:
			ComponentFactory.getInstance().bindListener(370, packet, false);
			return;
		// Sub 5 reloads whichever skill windows are open.
		case 5: {
			SkillTabPanel window = (SkillTabPanel) ComponentFactory.getInstance().getExisting(203);
			if (window != null) {
				window.infoPage.reloadData();
			}
			SkillTreePanel list = (SkillTreePanel) ComponentFactory.getInstance().getExisting(179);
			if (list != null) {
				list.reloadData();
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Marks map part 1 loaded and, when loading window 61 is open, sets its progress to 100 and
	 * trims its cache.
	 */
	private static void resetBattleView() {
		IsoMap.getInstance().markPartLoaded(1);
		MapLoadingScreen loading;
		if ((loading = (MapLoadingScreen) ComponentFactory.getInstance().getExisting(61)) != null) {
			loading.loadProgress = 100;
			loading.trimMapCache();
		}
	}

	/**
	 * Reassembles a sprite sheet from chunks. Part 0 allocates pendingBuffer with the total in
	 * field 2 and copies its chunk, any part other than 0 or 2 appends, and part 2 appends and
	 * builds the SpriteSheet cached under the id in field 1. Field 3 is the chunk length and field
	 * 4 its bytes; a total of 1000 sent as 400, 400 and 200 is written at offsets 0, 400 and 800.
	 * A chunk rejected by fitsChunk discards the whole transfer, and later parts are ignored until
	 * a new part 0.
	 */
	private static void onBroadcastText(PacketList packet) {
		byte part = packet.getByteAt(0);
		int id = packet.getIntAt(1);
		short total = packet.getShortAt(2);
		short length = packet.getShortAt(3);
		byte[] data = packet.getBytesAt(4);
		if (part == 2) {
			if (PacketDispatcher.pendingBuffer != null) {
				if (!fitsChunk(data, length, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset)) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				System.arraycopy(data, 0, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset, length);
				PacketDispatcher.pendingOffset += length;
				SpriteSheet picture = new SpriteSheet(id, PacketDispatcher.pendingBuffer, true, 600000);
				SpriteSheet.spriteCache.put(id, picture);
				PacketDispatcher.pendingBuffer = null;
				return;
			}
		} else {
			if (part == 0) {
				if (total < 0) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				PacketDispatcher.pendingBuffer = new byte[total];
				PacketDispatcher.pendingOffset = 0;
				if (!fitsChunk(data, length, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset)) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				System.arraycopy(data, 0, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset, length);
				PacketDispatcher.pendingOffset += length;
				return;
			}
			if (PacketDispatcher.pendingBuffer != null) {
				if (!fitsChunk(data, length, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset)) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				System.arraycopy(data, 0, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset, length);
				PacketDispatcher.pendingOffset += length;
			}
		}
	}

	/**
	 * Accepts a chunk only when both arrays exist, the length lies between 0 and the chunk size,
	 * and length bytes fit in the buffer from offset. For a 1000-byte buffer, 150 bytes at offset
	 * 900 fail because 900 > 850. Writing the last check as buffer.length − length avoids adding
	 * offset and length together.
	 */
	private static boolean fitsChunk(byte[] chunk, int length, byte[] buffer, int offset) {
		return chunk != null && buffer != null && length >= 0 && length <= chunk.length && offset >= 0
				&& offset <= buffer.length - length;
	}

	/**
	 * Reassembles image data with the same part protocol and the same pendingBuffer as
	 * onBroadcastText, but with fifteen header fields before the bytes in field 15. Field 0 picks
	 * the cache, field 1 is the total, field 3 the part and field 4 the resource id; field 2 is
	 * read but not kept.
	 */
	private static void onFileDone(PacketList packet) {
		int target = packet.getIntAt(0);
		int total = packet.getIntAt(1);
		packet.getByteAt(2);
		byte part = packet.getByteAt(3);
		int resourceId = packet.getIntAt(4);
		short width = packet.getShortAt(5);
		short height = packet.getShortAt(6);
		byte format = packet.getByteAt(7);
		byte depth = packet.getByteAt(8);
		short paletteSize = packet.getShortAt(9);
		short frames = packet.getShortAt(10);
		int colorKey = packet.getIntAt(11);
		int alphaKey = packet.getIntAt(12);
		int decodeFlags = packet.getIntAt(13);
		short length = packet.getShortAt(14);
		byte[] data = packet.getBytesAt(15);
		if (part == 2) {
			if (PacketDispatcher.pendingBuffer != null) {
				if (!fitsChunk(data, length, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset)) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				System.arraycopy(data, 0, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset, length);
				// On the final part, the output size comes from the palette size, depth and frame
				// count, and a negative size drops the transfer; writePng then encodes the
				// assembled bytes into output.
				int outputSize = ImageLoader.pngSize(paletteSize, depth, frames);
				PacketDispatcher.pendingOffset += length;
				if (outputSize < 0) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				byte[] output = new byte[outputSize];
				ImageLoader.writePng(width, height, format, depth, PacketDispatcher.pendingBuffer, paletteSize, frames,
						colorKey, alphaKey, decodeFlags, output);
				// Target 1 goes to the secondary cache. Any other target goes to the data cache,
				// after which the map reloads its images.
				switch (target) {
				case 1:
					ImageLoader.secondaryCache.setData(resourceId, output);
					break;
				default:
					ImageLoader.dataCache.setData(resourceId, output);
					IsoMap.getInstance().reloadImages();
					break;
				}
				PacketDispatcher.pendingBuffer = null;
				return;
			}
		} else {
			if (part == 0) {
				if (total < 0) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				PacketDispatcher.pendingBuffer = new byte[total];
				PacketDispatcher.pendingOffset = 0;
				if (!fitsChunk(data, length, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset)) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				System.arraycopy(data, 0, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset, length);
				PacketDispatcher.pendingOffset += length;
				return;
			}
			if (PacketDispatcher.pendingBuffer != null) {
				if (!fitsChunk(data, length, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset)) {
					PacketDispatcher.pendingBuffer = null;
					return;
				}
				System.arraycopy(data, 0, PacketDispatcher.pendingBuffer, PacketDispatcher.pendingOffset, length);
				PacketDispatcher.pendingOffset += length;
			}
		}
	}

	/**
	 * Handles the client update notice. The main connection is closed, and the download URL from
	 * field 0 and the enabled flag (field 1 non-zero) are stored in MyMidlet.midlet. When enabled,
	 * a prompt appears over the login window; otherwise the client logs out and shows a different
	 * notice. onClientUpgrade reads the same flag.
	 */
	private static void onServerText(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		NetManager.getInstance().mainConn.close2();
		NetManager.getInstance().mainConn.clearQueue();
		MyMidlet.midlet.targetUrl = packet.getStringAt(0);
		MyMidlet.midlet.enabled = packet.getByteAt(1) != 0;
		if (MyMidlet.midlet.enabled) {
			WidgetContainer loginWindow = ComponentFactory.getInstance().getExisting(310);
			ComponentFactory.getInstance().createNode("\u5ba2\u6237\u7aef\u5df2\u5347\u7ea7\uff0c\u662f\u5426\u4e0b\u8f7d\u6700\u65b0\u5ba2\u6237\u7aef\uff1f",
					1, loginWindow);
			return;
		}
		NetManager.logout("");
		WidgetContainer loginWindow = ComponentFactory.getInstance().getExisting(310);
		ComponentFactory.getInstance().createNode("\u5ba2\u6237\u7aef\u5df2\u5347\u7ea7\uff0c\u8bf7\u4e0b\u8f7d\u6700\u65b0\u5ba2\u6237\u7aef\uff01",
				1, loginWindow);
	}

	/**
	 * Reply to AttributePanel's 加点预览 (1128 sub 5): the role id, then the seven values the
	 * pending points would give, in setPreview's order (attributes 41, 43, 44 to 48).
	 */
	private static void onAttributePreview(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		TabbedScreen window = (TabbedScreen) ComponentFactory.getInstance().getExisting(31);
		// Applied only while window 31 is open and the id in field 0 is the local player's; fields
		// 1–7 hold the seven values.
		if (window != null && packet.getIntAt(0) == GameState.player.getId()) {
			int[] values = new int[7];
			for (int i = 0; i < values.length; i++) {
				values[i] = packet.getIntAt(i + 1);
			}
			((AttributePanel) window.panels[1]).setPreview(values);
		}
	}

	/**
	 * For the local player, an open info panel gets effect 2220000, the player gets the buff, and
	 * showResult receives twelve values from field 0. Any other actor on the map only gets the
	 * buff.
	 */
	private static void onEntityEffectEnd(PacketList packet) {
		int id = packet.getIntAt(0);
		if (GameState.player.getId() == id) {
			TabbedScreen window = (TabbedScreen) ComponentFactory.getInstance().getExisting(31);
			if (window != null) {
				Widget tab;
				if ((tab = window.panels[0]) instanceof PlayerInfoScreen) {
					PlayerInfoScreen panel = (PlayerInfoScreen) tab;
					panel.effect = Pet.create(2220000, false);
				}
			}
			GameState.player.addBuff(2220000, false);
			MainScreen.getInstance().showResult(GameUtils.sliceValues(12, 0, packet), (byte) 1);
			return;
		}
		GameObject actor;
		if ((actor = IsoMap.getInstance().getObjectById(id)) != null) {
			actor.addBuff(2220000, false);
		}
	}

	/**
	 * Echoes the server value from field 0 with a token: the XOR of the current time, cut to an
	 * int, with that value. With field 0 = 5 and time low bits 12, the token is 9; a trailing zero
	 * int completes the 1012 reply.
	 */
	private static void onReplyTimestamp(PacketList packet) {
		int now;
		int token = (now = (int) System.currentTimeMillis()) ^ packet.getIntAt(0);
		PacketWriter writer;
		(writer = new PacketWriter()).resetWithShort(1012);
		writer.writeIntValue(packet.getIntAt(0));
		writer.writeIntValue(token);
		writer.writeIntValue(0);
		client.sendSecondary(writer.buffer.toByteArray());
	}

	/**
	 * Replaces GameState.npcList with every field of the packet, in order.
	 */
	private static void onVillageList2(PacketList packet) {
		GameState.npcList = null;
		GameState.npcList = new Vector(5);
		int size;
		if ((size = packet.items.size()) > 0) {
			for (int i = 0; i < size; i++) {
				GameState.npcList.addElement(packet.items.elementAt(i));
			}
		}
	}

	private static void onEvent1518(PacketList packet) {
		packet.getByteAt(0);
	}

	/**
	 * Ends the wait; subs 1–3, 7 and 8 go to window 104, subs 11 and 16 to window 406, sub 14 to
	 * window 407 with the flag set, and sub 15 to both 406 and 407.
	 */
	private static void onFileChunk(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		switch (packet.getByteAt(0)) {
		case 1:
			ComponentFactory.getInstance().bindListener(104, packet, false);
			return;
		case 2:
		case 3:
			ComponentFactory.getInstance().bindListener(104, packet, false);
			return;
		case 7:
		case 8:
			ComponentFactory.getInstance().bindListener(104, packet, false);
			return;
		case 11:
		case 16:
			ComponentFactory.getInstance().bindListener(406, packet, false);
			return;
		case 14:
			MainCanvas.startConnectWait(false, false);
			ComponentFactory.getInstance().bindListener(407, packet, true);
			return;
		case 15:
			MainCanvas.startConnectWait(false, false);
			ComponentFactory.getInstance().bindListener(406, packet, false);
			ComponentFactory.getInstance().bindListener(407, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Sub 0 replaces the player's path entries with four-value rows from field 2 + 4i, with the
	 * count in field 1, then calls checkRoadOtherMap.
	 */
	private static void onCollectState(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0: {
			MainCanvas.startConnectWait(false, false);
			Player.getInstance().pathEntries = new Vector(5);
			int count = packet.getNumberAt(1);
			for (int i = 0; i < count; i++) {
				Value[] values = GameUtils.sliceValues(4, 2 + (i << 2), packet);
				Player.getInstance().pathEntries.addElement(values);
			}
			Player.getInstance().checkRoadOtherMap();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Short sub 283 goes to window 420, and 284 to window 400.
	 */
	private static void onChatBubble(PacketList packet) {
		switch (packet.getShortAt(0)) {
		case 283:
			ComponentFactory.getInstance().bindListener(420, packet, false);
			return;
		case 284:
			ComponentFactory.getInstance().bindListener(400, packet, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the wait and shows the text in field 1.
	 */
	private static void onRefresh(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		String text = packet.getStringAt(1);
		ComponentFactory.getInstance().createTextField(text);
	}

	/**
	 * Fighter slot updates keyed by the byte in field 0; most subs read the id from field 1 and a
	 * byte kind from field 2.
	 */
	private static void onFighterSlot(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0:
			// Sub 0 stores the mode from field 1, closes the bag and opens window 205.
			UnitRegistry.currentMode = (byte) packet.getNumberAt(1);
			ComponentFactory.getInstance().closeWindow(5);
			ComponentFactory.getInstance().getOrCreate(205);
			return;
		case 1:
			ComponentFactory.getInstance().bindListener(210, packet, false);
			return;
		case 4:
		case 10:
			ComponentFactory.getInstance().bindListener(210, packet, false);
			return;
		case 5: {
			int id = packet.getNumberAt(1);
			int price = packet.getNumberAt(3);
			// Kind 0 activates the unit at the given price, and kind 1 moves it to the resting
			// pets; node 205 is then given the kind as its state.
			switch (packet.getByteAt(2)) {
			case 0:
				UnitRegistry.activate(id, price);
				ComponentFactory.getInstance();
				ComponentFactory.releaseNode(11);
				break;
			case 1:
				GameState.moveToResting(id, price);
				break;
			default:
				break;
			}
			ComponentFactory.getInstance();
			ComponentFactory.setNodeState(205, packet.getByteAt(2));
			return;
		}
		case 6:
		case 9: {
			// Kind 0 stores the unit back, and kind 1 moves the pet from the resting list to the
			// pet list.
			switch (packet.getByteAt(2)) {
			case 0:
				UnitRegistry.storeById(packet.getNumberAt(1));
				break;
			case 1: {
				int petId;
				Banner pet = GameState.removeById(petId = packet.getNumberAt(1), GameState.restingPets);
				if (pet != null) {
					GameState.petList.addElement(pet);
				}
				break;
			}
			default:
				break;
			}
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(205);
			return;
		}
		case 7: {
			// Sub 7 stores every unit, moves all resting pets back to the pet list, empties the
			// resting list and closes window 205.
			UnitRegistry.storeAll();
			int size = GameState.restingPets.size();
			for (int i = 0; i < size; i++) {
				GameState.petList.addElement(GameState.restingPets.elementAt(i));
			}
			GameState.restingPets.removeAllElements();
			ComponentFactory.getInstance().closeWindow(205);
			return;
		}
		case 8: {
			int count = packet.getNumberAt(1);
			int index = 2;
			// Sub 8 reads (id, byte kind, price) triples from field 2, so two triples take fields
			// 2–4 and 5–7.
			for (int i = 0; i < count; i++) {
				int id = packet.getNumberAt(index++);
				byte kind = packet.getByteAt(index++);
				int price = packet.getNumberAt(index++);
				switch (kind) {
				case 0:
					UnitRegistry.activate(id, price);
					break;
				case 1:
					GameState.moveToResting(id, price);
					break;
				default:
					break;
				}
			}
			ComponentFactory.getInstance();
			ComponentFactory.releaseNode(205);
			return;
		}
		case 11:
			ComponentFactory.getInstance().closeWindow(210);
			ComponentFactory.getInstance().createTextField("\u4fe1\u606f\u5df2\u8fc7\u671f\uff0c\u644a\u4e3b\u5df2\u6536\u644a");
			break;
		default:
			break;
		}
	}

	/**
	 * Gatherable objects. Sub 0 adds a LabelObject from fields 1 onward, placed at attributes 2
	 * and 3. Sub 1 starts a wait with the target and time in fields 1 and 2, sub 2 stops it and
	 * shows a message, and sub 3 stops it only if it targets field 1, then removes that object.
	 */
	private static void onCollectState2(PacketList packet) {
		switch (packet.getByteAt(0)) {
		case 0: {
			LabelObject node = new LabelObject(packet.getNumberAt(1), packet.getNumberAt(4));
			for (int i = 1; i < packet.items.size(); i++) {
				node.setAttribute((byte) i, packet.getValueAt(i));
			}
			node.setPosition(node.getAttribute((byte) 2), node.getAttribute((byte) 3));
			IsoMap.getInstance().addHero(node);
			return;
		}
		case 1:
			MainScreen.getInstance().startWait(packet.getNumberAt(1), packet.getNumberAt(2));
			return;
		case 2:
			MainScreen.getInstance().stopWait();
			ComponentFactory.getInstance().createTextField("\u91c7\u96c6\u4e2d\u65ad!");
			return;
		case 3:
			if (MainScreen.getInstance().getWaitTarget() == packet.getNumberAt(1)) {
				MainScreen.getInstance().stopWait();
			}
			IsoMap.getInstance().removeHero(packet.getNumberAt(1));
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any actor with the id in field 0 by a new obstacle at the byte coordinates in
	 * fields 2 and 3, with the label in field 4, then marks the map dirty.
	 */
	private static void onTeamMemberAdd(PacketList packet) {
		int id = packet.getNumberAt(0);
		IsoMap.getInstance().removeActor(id);
		GameObject actor;
		((GameObject) (actor = new GameObject(id, packet.getNumberAt(1), false, false))).typeId = id;
		actor.setPosition(packet.getByteAt(2), packet.getByteAt(3));
		actor.label = packet.getStringAt(4);
		IsoMap.getInstance().obstacles.addElement(actor);
		IsoMap.getInstance().markDirty();
	}

	/**
	 * Ends the wait and forwards command 1135 to window 405.
	 */
	private static void onCapacityRelay(PacketList packet) {
		MainCanvas.startConnectWait(false, false);
		ComponentFactory.getInstance().bindListener(405, packet, false);
	}
}
