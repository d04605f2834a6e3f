/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The stand-in's starting data,
 * all in this one place: each area of the server takes its seed from here.
 */
package stub;

final class Seed {
    private Seed() {
    }

    // ---- start exchange: the one server of the server list, and the map a new role enters
    static final String SERVER_NAME = "示例一区";
    static final String START_MAP_NAME = "新手村";
}
