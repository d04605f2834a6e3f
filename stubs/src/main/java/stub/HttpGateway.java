/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The HTTP transport that the
 * client uses after 网络设置 -> CMWAP: its HttpPoster posts each batch to the gateway that the
 * system property `gateway` names (e.g. -Dgateway=http://127.0.0.1:6802). A batch is u16 length,
 * i userId, i key, b count, then count frames as on the socket; each frame goes to the same logic
 * as a socket's, and the answers waiting for that connection go back as one batch (b count, then
 * the frames), as NetManager.readFrom reads them. The login connection's posts (its requests:
 * 2100, 1504, 1077, 1055, 1051) are answered each on its own; the game connection is known by the
 * two ints, the 1052 reply's user id and key, and its answers wait for its next post (it polls
 * about once a second).
 */
package stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class HttpGateway implements HttpHandler {
    /** A game connection that has not posted for this long has gone (the client polls every second). */
    static final long IDLE_MILLIS = 15000L;
    private static final String LOGIN_REQUESTS = ",2100,1504,1077,1055,1051,";

    private static final class Session {
        final ByteArrayOutputStream answers = new ByteArrayOutputStream();
        final GameServerStub.Client client = new GameServerStub.Client(new DataOutputStream(answers));
        long lastPost;
    }

    private final GameServerStub server;
    private final HttpServer http;
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    public HttpGateway(GameServerStub server, int port) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(GameServerStub.HOST, port), 8);
        http.createContext("/", this);
        // each post on a thread of its own: a connection the client opened waits for its request
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void close() {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readAll(exchange.getRequestBody())));
        byte[] reply;
        try {
            in.readShort(); // the batch length
            String key = in.readInt() + ":" + in.readInt();
            int count = in.readUnsignedByte();
            Session s = null;
            for (int i = 0; i < count; i++) {
                byte[] payload = new byte[in.readUnsignedShort() - 2];
                in.readFully(payload);
                DataInputStream body = new DataInputStream(new ByteArrayInputStream(payload));
                int op = body.readShort();
                if (s == null) {
                    s = LOGIN_REQUESTS.indexOf("," + op + ",") >= 0 ? new Session() : session(key);
                }
                synchronized (server) {
                    server.handle(s.client, op, GameServerStub.readValues(body));
                }
            }
            reply = answers(s != null ? s : session(key));
        } catch (IOException e) {
            reply = new byte[] { 0 };
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The game connection's session, one of the server's clients while it polls. */
    private Session session(String key) {
        Session s = new Session();
        synchronized (server) {
            long now = System.currentTimeMillis();
            for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
                Session old = it.next();
                if (now - old.lastPost > IDLE_MILLIS) {
                    server.clients.remove(old.client);
                    it.remove();
                }
            }
            if (sessions.containsKey(key)) {
                s = sessions.get(key);
            } else {
                sessions.put(key, s);
                server.clients.add(s.client);
            }
            s.lastPost = now;
        }
        return s;
    }

    /** The frames waiting for the session (at most 255, the count is a byte), behind their count. */
    private static byte[] answers(Session s) {
        synchronized (s.client.out) {
            byte[] waiting = s.answers.toByteArray();
            int end = 0, count = 0;
            while (end < waiting.length && count < 255) {
                end += ((waiting[end] & 0xff) << 8) | (waiting[end + 1] & 0xff);
                count++;
            }
            s.answers.reset();
            s.answers.write(waiting, end, waiting.length - end);
            byte[] reply = new byte[end + 1];
            reply[0] = (byte) count;
            System.arraycopy(waiting, 0, reply, 1, end);
            return reply;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1;) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
