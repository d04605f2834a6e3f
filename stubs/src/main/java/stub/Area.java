/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). One area of the game's server
 * (chat, bag, ...): its own in-memory state and the requests it answers.
 */
package stub;

import java.io.IOException;
import java.util.List;

abstract class Area {
    final GameServerStub server;

    Area(GameServerStub server) {
        this.server = server;
    }

    /** Answers the request if it is this area's; false lets the next area (or the start exchange) take it. */
    abstract boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException;
}
