/*
 * STAND-IN: a plain stand-in for the game's login and game servers, which are not to be had here.
 * It speaks the client's socket protocol (frame = u16 length counting itself, s16 opcode, tagged
 * values) on 127.0.0.1, keeps a small in-memory state (accounts, roles, the hero's map and
 * position) and answers the start exchange from that state and the request. One port serves both
 * the login connection and the game connection that the 1052 reply points the client at.
 * Payments are answered as unpaid. The HTTP transport (CMWAP) reaches the same logic through
 * HttpGateway, on the next port. Run: java -cp target/classes stub.GameServerStub [port [gateway port]]
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class GameServerStub implements Runnable {
    static final String HOST = "127.0.0.1";
    static final int SERVER_ID = 1;
    static final int MAP_SIZE = 20; // the map the client ships (res/map/1.map.o) is 20 x 20 tiles

    static final class Role {
        int id, level = 1, type, slot, mapId = 1, x = 10, y = 10;
        String name;
    }

    static final class Account {
        int id;
        String password;
        final List<Role> roles = new ArrayList<Role>();
    }

    /** One connection: where its answers go and the account it is logged in as. */
    static final class Client {
        final DataOutputStream out;
        String account;

        Client(DataOutputStream out) {
            this.out = out;
        }
    }

    private final ServerSocket server;
    final List<Client> clients = new ArrayList<Client>();
    final Map<String, Account> accounts = new HashMap<String, Account>();
    /** The areas beyond the start exchange, each with its own state; asked in turn for each request. */
    private final Area[] areas = { new ArenaArea(this), new CraftArea(this), new ShopArea(this), new TradeArea(this), new PetArea(this),
            new TeamArea(this), new GuildArea(this), new CategoryArea(this), new TaskArea(this), new SocialArea(this), new MailArea(this),
            new MapArea(this), new ItemArea(this), new SystemArea(this), new ChatArea(this), new HeroArea(this), new BattleArea(this) };
    private final Map<Integer, String> sessions = new HashMap<Integer, String>();
    private final Random random = new Random();
    private int nextAccountId = 1000, nextRoleId = 1000001;

    public GameServerStub(int port) throws IOException {
        server = new ServerSocket(port, 8, InetAddress.getByName(HOST));
    }

    /** A seeded account with one role (Seed: the GM's, the disciple's), made by the area that uses it. */
    Role seedAccount(String name, int accountId, String password, int roleId, String roleName) {
        Account a = new Account();
        a.id = accountId;
        a.password = password;
        Role r = new Role();
        r.id = roleId;
        r.name = roleName;
        a.roles.add(r);
        accounts.put(name, a);
        return r;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** Run: GameServerStub [port [gateway port]]; the HTTP gateway (HttpGateway) listens on the next port unless given. */
    public static void main(String[] args) throws IOException {
        GameServerStub stub = new GameServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 6801);
        System.out.println("stand-in game server on " + HOST + ":" + stub.getPort());
        HttpGateway gateway = new HttpGateway(stub, args.length > 1 ? Integer.parseInt(args[1]) : stub.getPort() + 1);
        gateway.start();
        System.out.println("HTTP gateway (CMWAP): -Dgateway=http://" + HOST + ":" + gateway.getPort());
        stub.run();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: the login connection, or the game connection once a 1052 arrives on it. */
    private void serve(Socket socket) {
        Client client = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            client = new Client(new DataOutputStream(socket.getOutputStream()));
            synchronized (this) {
                clients.add(client);
            }
            while (true) {
                int len = in.readShort();
                byte[] payload = new byte[len - 2];
                in.readFully(payload);
                DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(payload));
                int op = body.readShort();
                List<Object> v = readValues(body);
                synchronized (this) {
                    handle(client, op, v);
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            synchronized (this) {
                clients.remove(client);
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** Reads tagged values as the client's PacketDispatcher does: 1/3 short, 2 byte, 4/5 int, 6 string, 7 bytes. */
    static List<Object> readValues(DataInputStream in) throws IOException {
        List<Object> values = new ArrayList<Object>();
        int tag;
        while ((tag = in.read()) != -1) {
            switch (tag) {
            case 1:
            case 3:
                values.add(Short.valueOf(in.readShort()));
                break;
            case 2:
                values.add(Byte.valueOf(in.readByte()));
                break;
            case 4:
            case 5:
                values.add(Integer.valueOf(in.readInt()));
                break;
            case 6: {
                byte[] b = new byte[in.readUnsignedShort()];
                in.readFully(b);
                values.add(new String(b, "UTF-8"));
                break;
            }
            case 7: {
                byte[] b = new byte[in.readUnsignedShort()];
                in.readFully(b);
                values.add(b);
                break;
            }
            default:
                break;
            }
        }
        return values;
    }

    static int num(List<Object> v, int i) {
        Object o = i < v.size() ? v.get(i) : null;
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    static String str(List<Object> v, int i) {
        Object o = i < v.size() ? v.get(i) : null;
        return o == null ? "" : o.toString();
    }

    /** Answers one request: the areas first, then the start exchange. */
    void handle(Client c, int op, List<Object> v) throws IOException {
        for (Area area : areas) {
            if (area.handle(c, op, v)) {
                return;
            }
        }
        c.account = start(op, v, c.account, c.out);
    }

    /** The start exchange; returns the account this connection is logged in as. */
    private String start(int op, List<Object> v, String account, DataOutputStream out) throws IOException {
        switch (op) {
        case 2100: // transport choice: nothing to choose here, just clear the client's wait
        case 1504: // version check: no upgrade exists, so no 1504 goes back
            send(out, 1069, (byte) 99);
            return account;
        case 1077: { // login: s version, b clientType, b channel, str account, str password
            Account a = accounts.get(str(v, 3));
            if (a == null || !a.password.equals(str(v, 4))) {
                send(out, 1055, (byte) 5, "");
                return account;
            }
            send(out, 1077, (byte) 0, (byte) 0, (byte) 1, Seed.SERVER_NAME, String.valueOf(SERVER_ID), 1, 1);
            return str(v, 3);
        }
        case 1055:
            return register(v, account, out);
        case 1051: { // server pick: str account, str password, str serverId, ...
            Account a = accounts.get(str(v, 0));
            if (a == null || !a.password.equals(str(v, 1))) {
                send(out, 1052, 0, a == null ? 2 : 0, 0, HOST, (byte) 0, (byte) 0);
                return account;
            }
            int key = random.nextInt(Integer.MAX_VALUE);
            sessions.put(Integer.valueOf(key), str(v, 0));
            send(out, 1052, a.id, key, getPort(), HOST, (byte) 0, (byte) 0);
            return str(v, 0);
        }
        case 1052: { // first packet on the game connection: i userId, i key
            String name = sessions.remove(Integer.valueOf(num(v, 1)));
            Account a = name == null ? null : accounts.get(name);
            if (a == null || a.id != num(v, 0)) {
                send(out, 1003);
                return account;
            }
            sendRoles(out, a);
            return name;
        }
        case 1080:
            return roles(v, account, out);
        case 1010: { // map events from the client: 12 and 13 carry the sizes of its map files
            Role r = current(account);
            if (r != null && num(v, 0) == 13) {
                send(out, 1407, (byte) 0, (byte) 1, (byte) MAP_SIZE, (byte) MAP_SIZE); // map bounds
                send(out, 1010, 0, (short) 0, (short) 0, 0, 0, (short) 12); // load the objects file
                send(out, 1010, 0, (short) 0, (short) 0, 0, 0, (short) 13); // load the map file
                send(out, 1502); // nothing more to load
                send(out, 1010, r.id, (short) r.x, (short) r.y, 0, 0, (short) 14); // the hero on the map
                MapArea.occupants(out, r);
                area(ArenaArea.class).occupants(out, r);
                area(BattleArea.class).occupants(out, r);
                area(TeamArea.class).occupants(out, r);
            }
            return account;
        }
        case 1123: // notice version: nothing newer than what the client holds
            send(out, 1123, 0, 0);
            return account;
        case 1502: // images the client lacks: the stand-in has none to send, so loading goes on without them
            send(out, 1502);
            return account;
        case 1003: // logout
            send(out, 1003);
            return null;
        case 1012: // the answer to a ping: nothing to do
        default:
            return account;
        }
    }

    private String register(List<Object> v, String account, DataOutputStream out) throws IOException {
        int sub = num(v, 0);
        switch (sub) {
        case 0: { // b0, str account, str password, ...
            String name = str(v, 1);
            if (!name.matches("[0-9A-Za-z]+") || !str(v, 2).matches("[0-9A-Za-z]{4,13}")) {
                send(out, 1055, (byte) 1, ""); // 114's label: a password of 4-13 digits or letters
            } else if (accounts.containsKey(name)) {
                send(out, 1055, (byte) 2, "");
            } else {
                Account a = new Account();
                a.id = nextAccountId++;
                a.password = str(v, 2);
                accounts.put(name, a);
                send(out, 1055, (byte) 0, "");
            }
            return account;
        }
        case 3: { // b3, str account, str old password, str new password, ...
            Account a = accounts.get(str(v, 1));
            if (a == null || !a.password.equals(str(v, 2))) {
                send(out, 1055, (byte) 5, "");
            } else {
                a.password = str(v, 3);
                send(out, 1055, (byte) 3, "");
            }
            return account;
        }
        case 7: { // b7, s channel, b0, s version, str account, str phone
            send(out, 1055, (byte) 6, accounts.containsKey(str(v, 4)) ? "密码已发送到绑定的手机。" : "无此账号");
            return account;
        }
        case 4: { // quick registration: a new account with a made-up name
            String name = "u" + (nextAccountId + 1);
            Account a = new Account();
            a.id = nextAccountId++;
            a.password = String.valueOf(100000 + random.nextInt(900000));
            accounts.put(name, a);
            send(out, 1055, (byte) 4, name, a.password, String.valueOf(SERVER_ID));
            return account;
        }
        default:
            send(out, 1055, (byte) 6, "");
            return account;
        }
    }

    private String roles(List<Object> v, String account, DataOutputStream out) throws IOException {
        Account a = account == null ? null : accounts.get(account);
        if (a == null) {
            return account;
        }
        switch (num(v, 0)) {
        case 0: { // enter with a role: s 0, i roleId
            Role r = null;
            for (Role each : a.roles) {
                if (each.id == num(v, 1)) {
                    r = each;
                }
            }
            if (r == null) {
                sendRoles(out, a);
                return account;
            }
            a.roles.remove(r);
            a.roles.add(0, r);
            sendHero(out, r);
            send(out, 1110, Seed.MAP_FLAGS[r.mapId - 1], r.mapId, r.mapId, Seed.MAP_NAMES[r.mapId - 1]); // map flags, level code, map id, name
            send(out, 1012, (int) System.currentTimeMillis()); // a ping: the client echoes it
            return account;
        }
        case 2: { // create: s 2, str name, b type, b slot, ...
            Role r = new Role();
            r.id = nextRoleId++;
            r.name = str(v, 1);
            r.type = num(v, 2);
            r.slot = a.roles.size();
            a.roles.add(r);
            sendRoles(out, a);
            return account;
        }
        case 4: // names offered on the create screen
            send(out, 1080, (short) 4, "云" + (100 + random.nextInt(900)), "风" + (100 + random.nextInt(900)));
            return account;
        default:
            return account;
        }
    }

    /** The role the account entered the map with (the first of its roles), or null. */
    Role current(String account) {
        Account a = account == null ? null : accounts.get(account);
        return a == null || a.roles.isEmpty() ? null : a.roles.get(0);
    }

    /** 1080 sub 0: the role list, 15 values a role. */
    private void sendRoles(DataOutputStream out, Account a) throws IOException {
        List<Object> v = new ArrayList<Object>();
        v.add(Short.valueOf((short) 0));
        v.add(Byte.valueOf((byte) a.roles.size()));
        for (Role r : a.roles) {
            v.add(r.id);
            v.add(r.level);
            v.add(r.type);
            v.add(r.type % 2);
            v.add(Seed.HERO_SCHOOL * 10);
            v.add(r.name);
            v.add(r.slot);
            for (int i = 0; i < 8; i++) {
                v.add(0);
            }
        }
        send(out, 1080, v.toArray());
    }

    /** 1006: the hero entering the map, with the attributes HeroArea holds. */
    private void sendHero(DataOutputStream out, Role r) throws IOException {
        HeroArea.enter(out, r);
    }

    /** Writes one frame: u16 length (counting itself), s16 opcode, then each value with its tag. */
    static void send(DataOutputStream out, int op, Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeShort(op);
        for (Object o : values) {
            if (o instanceof Byte) {
                d.writeByte(2);
                d.writeByte(((Byte) o).intValue());
            } else if (o instanceof Short) {
                d.writeByte(3);
                d.writeShort(((Short) o).intValue());
            } else if (o instanceof Integer) {
                d.writeByte(4);
                d.writeInt(((Integer) o).intValue());
            } else {
                byte[] s = String.valueOf(o).getBytes("UTF-8");
                d.writeByte(6);
                d.writeShort(s.length);
                d.write(s);
            }
        }
        byte[] payload = bytes.toByteArray();
        synchronized (out) {
            out.writeShort(payload.length + 2);
            out.write(payload);
            out.flush();
        }
    }

    /** A role of any account by id, or null. */
    Role roleById(int id) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A role of any account by name, or null. */
    Role roleByName(String name) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The area of that class, for an area that builds on another's state. */
    <T extends Area> T area(Class<T> kind) {
        for (Area a : areas) {
            if (kind.isInstance(a)) {
                return kind.cast(a);
            }
        }
        return null;
    }

    /** The connection that entered the map with that role, or null (not on line). */
    Client clientOf(int roleId) {
        for (Client each : clients) {
            Role r = current(each.account);
            if (r != null && r.id == roleId) {
                return each;
            }
        }
        return null;
    }
}
