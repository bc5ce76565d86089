/*
 * Stand-in for the game's hi-score server, which cannot be had here. It is not the real service:
 * it takes the form that ResourceLoader.postForm posts (action, user, site, score, id_game,
 * msisdn, form-encoded), keeps and prints each entry it accepts, and answers the body OK when
 * action is scorein and every field is present, another text otherwise.
 *
 * Run: java stubs/ScoreServer.java <port>
 * The game reaches it as its HTTP proxy: start the emulator's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. A plain socket serves it, since the game's
 * URL has no path and so reaches the proxy as "POST http://host HTTP/1.1", which the JDK's
 * HttpServer answers with 404.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    static final String[] FIELDS = {"user", "site", "score", "id_game", "msisdn"};

    static final List<Map<String, String>> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("score server on 127.0.0.1:" + port);
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    static void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            String request = line(in);
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            byte[] body = new byte[length];
            in.readFully(body);
            String answer = answer(request, new String(body, StandardCharsets.ISO_8859_1));
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + answer.length()
                    + "\r\nConnection: close\r\n\r\n" + answer).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String answer(String request, String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
        }
        boolean complete = request.startsWith("POST ") && "scorein".equals(form.get("action"));
        for (String field : FIELDS) {
            if (form.get(field) == null || form.get(field).isEmpty()) complete = false;
        }
        if (!complete) {
            System.out.println("refused: " + request + " " + form);
            return "ERROR";
        }
        synchronized (entries) {
            entries.add(form);
            System.out.println("score entry " + entries.size() + ": " + form);
        }
        return "OK";
    }

    static String line(DataInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') bytes.write(b);
        }
        return bytes.toString("ISO-8859-1");
    }
}
