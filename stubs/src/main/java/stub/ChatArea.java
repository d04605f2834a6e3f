/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Chat: a line the client sends
 * (1004: i 0, s mode, s 0, i 0, str sender, str target, str text; the mode is the channel's command
 * number, ChatManager.protocolCodes) goes out again as the same 1004 frame, which PacketDispatcher
 * hands to ChatManager.dispatchCommand. Channel lines go to the other roles on line (the sender's
 * client shows its own line itself), 喇叭 to everyone including the sender (the client keeps no
 * line of its own for it); a private line goes to the named role, and the map's second player
 * (Seed.OTHER_PLAYER_NAME) answers one itself. Other 1004 modes (GM messages, ...) are not chat.
 */
package stub;

import java.io.IOException;
import java.util.List;

final class ChatArea extends Area {
    static final short WORLD = 2021, PRIVATE = 2001, PUBLIC = 2000, GUILD = 2004, TEAM = 2003, FRIEND = 2009,
            TRADE = 2007, HORN = 2029, SYSTEM = 2014;

    ChatArea(GameServerStub server) {
        super(server);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role me = server.current(c.account);
        if (op != 1004 || me == null) {
            return false;
        }
        int mode = GameServerStub.num(v, 1);
        String target = GameServerStub.str(v, 5), text = GameServerStub.str(v, 6);
        switch (mode) {
        case PRIVATE:
        case FRIEND:
            if (target.equals(Seed.OTHER_PLAYER_NAME)) {
                line(c, mode, Seed.OTHER_PLAYER_NAME, me.name, Seed.CHAT_REPLY + text);
            } else if (!toRole(mode, me.name, target, text)) {
                line(c, SYSTEM, "SYSTEM", "", Seed.CHAT_NOBODY_PREFIX + target + Seed.CHAT_NOBODY_SUFFIX);
            }
            return true;
        case GUILD:
        case TEAM: // a hero in a team or guild has its line answered by TeamArea / GuildArea, asked first
            line(c, SYSTEM, "SYSTEM", "", mode == GUILD ? Seed.CHAT_NO_GUILD : Seed.CHAT_NO_TEAM);
            return true;
        case WORLD:
        case PUBLIC:
        case TRADE:
        case HORN:
            for (GameServerStub.Client each : server.clients) {
                GameServerStub.Role r = server.current(each.account);
                if (r != null && (each != c || mode == HORN) && (mode != PUBLIC || r.mapId == me.mapId)) {
                    line(each, mode, me.name, "", text);
                }
            }
            return true;
        default:
            return false;
        }
    }

    /** A private line to a role on line; false when no client has a role of that name. */
    private boolean toRole(int mode, String from, String name, String text) {
        boolean found = false;
        for (GameServerStub.Client each : server.clients) {
            GameServerStub.Role r = server.current(each.account);
            if (r != null && r.name.equals(name)) {
                line(each, mode, from, name, text);
                found = true;
            }
        }
        return found;
    }

    /** One chat frame as PacketDispatcher.onConnectInfo reads it; a connection already closed misses it. */
    private static void line(GameServerStub.Client to, int mode, String sender, String target, String text) {
        try {
            GameServerStub.send(to.out, 1004, 0, (short) mode, (short) 0, 0, sender, target, text);
        } catch (IOException e) {
            // that client has gone; the serve loop drops it
        }
    }
}
