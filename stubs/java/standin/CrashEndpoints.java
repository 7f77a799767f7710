package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * The local stand-in server's endpoints for the crash reporter (stand-in of its settings, report,
 * app-load, latency and console-upload servers): GET /crash/gmc2?gameCd=&checksum= answers the
 * settings of the data file crash/gmc2.json (a [{"key","value"}] list, with "${server}", "${host}"
 * and "${port}" pointing back at this server, and what a run set with setting()), or 304 (unchanged)
 * when the checksum is the app's checksum of that answer. Every other path under /crash/ takes a
 * POST, which LocalServer keeps gunzipped, and answers 200 or what a run set with answer(). Udp
 * stands for the heartbeat and console servers: it keeps each datagram that arrives.
 */
public final class CrashEndpoints {
    private static final Map<String, String[]> answers = new ConcurrentHashMap<>();
    private static final Map<String, String> settings = new ConcurrentHashMap<>();

    private CrashEndpoints() {
    }

    /** Answers every later request to path with status and the given header name, value pairs. */
    public static void answer(String path, int status, String... headers) {
        String[] answer = new String[headers.length + 1];
        answer[0] = String.valueOf(status);
        System.arraycopy(headers, 0, answer, 1, headers.length);
        answers.put(path, answer);
    }

    /** From now on the settings give value for key, in place of the data file's. */
    public static void setting(String key, String value) {
        settings.put(key, value);
    }

    /** Back to plain 200 answers and the data file's settings. */
    public static void clearAnswers() {
        answers.clear();
        settings.clear();
    }

    static void register(LocalServer server) {
        server.handle("/crash/gmc2", (exchange, request) -> {
            String body = settings(server);
            if (checksum(body).equals(LocalServer.params(request.query).get("checksum"))) {
                LocalServer.respond(exchange, 304, "application/json", "");
                return;
            }
            LocalServer.respond(exchange, 200, "application/json", body);
        });
        server.handle("/crash/", (exchange, request) -> {
            String[] answer = answers.getOrDefault(request.path, new String[]{"200"});
            for (int i = 1; i + 1 < answer.length; i += 2) {
                exchange.getResponseHeaders().add(answer[i], answer[i + 1]);
            }
            LocalServer.respond(exchange, Integer.parseInt(answer[0]), "application/json", "");
        });
    }

    private static String settings(LocalServer server) throws IOException {
        String data = LocalServer.data("crash/gmc2.json").replace("${server}", server.url())
                .replace("${host}", URI.create(server.url()).getHost()).replace("${port}", String.valueOf(server.port()));
        Map<String, String> values = new LinkedHashMap<>();
        for (JsonElement entry : JsonParser.parseString(data).getAsJsonArray()) {
            values.put(entry.getAsJsonObject().get("key").getAsString(), entry.getAsJsonObject().get("value").getAsString());
        }
        values.putAll(settings);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> value : values.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", value.getKey());
            entry.addProperty("value", value.getValue());
            list.add(entry);
        }
        return list.toString();
    }

    /** The app's checksum of the settings it keeps: SHA-256 of them and "CheckSumGenerate", in hex. */
    private static String checksum(String kept) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((kept + "CheckSumGenerate").getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, hash));
    }

    /** A UDP listener on a free port of 127.0.0.1; keeps each datagram as text, gunzipped if gzip. */
    public static final class Udp implements AutoCloseable {
        private final DatagramSocket socket;
        private final List<String> received = new ArrayList<>();

        public Udp() throws SocketException {
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            Thread listener = new Thread(this::listen, "udp-standin");
            listener.setDaemon(true);
            listener.start();
        }

        public int port() {
            return socket.getLocalPort();
        }

        /** Every datagram so far, oldest first. */
        public synchronized List<String> received() {
            return new ArrayList<>(received);
        }

        private void listen() {
            byte[] buffer = new byte[65536];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    if (data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
                        data = LocalServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
                    }
                    synchronized (this) {
                        received.add(new String(data, StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
