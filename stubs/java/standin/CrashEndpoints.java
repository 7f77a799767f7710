package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * The local stand-in server's endpoints for the crash reporter (stand-in of its report, app-load,
 * latency and console-upload servers): every path under /crash/ takes a POST, which LocalServer
 * keeps gunzipped, and answers 200 or what a run set with answer(). Udp stands for the heartbeat
 * and console servers: it keeps each datagram that arrives.
 */
public final class CrashEndpoints {
    private static final Map<String, String[]> answers = new ConcurrentHashMap<>();

    private CrashEndpoints() {
    }

    /** Answers every later request to path with status and the given header name, value pairs. */
    public static void answer(String path, int status, String... headers) {
        String[] answer = new String[headers.length + 1];
        answer[0] = String.valueOf(status);
        System.arraycopy(headers, 0, answer, 1, headers.length);
        answers.put(path, answer);
    }

    /** Back to plain 200 answers. */
    public static void clearAnswers() {
        answers.clear();
    }

    static void register(LocalServer server) {
        server.handle("/crash/", (exchange, request) -> {
            String[] answer = answers.getOrDefault(request.path, new String[]{"200"});
            for (int i = 1; i + 1 < answer.length; i += 2) {
                exchange.getResponseHeaders().add(answer[i], answer[i + 1]);
            }
            LocalServer.respond(exchange, Integer.parseInt(answer[0]), "application/json", "");
        });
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
