/*
 * Stand-in for the app's own backend, which can't be had; for development and tests.
 * A small HTTP server on loopback speaking the app's protocol: one POST endpoint (/ishang) taking
 * a flat JSON body or a multipart form, dispatched on "method", always answered with HTTP 200 and
 * resCode/resInfo at the top level beside the payload; plus the files it hands out under /files/.
 * Replies come from the state in Store and the data file catalog.json.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    public static final int DEFAULT_PORT = 18631;
    public static final String PATH = "/ishang";

    /** One server command; it reads the call and puts its payload on the reply. */
    interface Command {
        void run(Call c) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final Store store;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            store = new Store(this);
        } catch (RuntimeException e) { // e.g. no catalog.json: give the port back
            stop();
            throw e;
        }
        Accounts.register(this);
        Content.register(this);
        Posts.register(this);
        Refusals.register(this);
        http.createContext(PATH, this::api);
        http.createContext("/files/", this::files);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API address, e.g. http://127.0.0.1:18631/ishang, for the app's httpUrl setting. */
    public String url() {
        return base() + PATH;
    }

    String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to the phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    /** What users reported or sent so far (kind, from, time and the listed fields), as JSON text. */
    public List<String> reports() {
        List<String> list = new ArrayList<String>();
        synchronized (store) {
            for (JsonObject r : store.reports) {
                list.add(r.toString());
            }
        }
        return list;
    }

    /** What callers reported of a kind ("advise", "update_success_notify"...), oldest first, as JSON texts. */
    public List<String> reports(String kind) {
        List<String> list = new ArrayList<String>();
        synchronized (store) {
            for (JsonObject r : store.reports) {
                if (kind.equals(Store.text(r, "kind"))) {
                    list.add(r.toString());
                }
            }
        }
        return list;
    }

    void on(String method, Command command) {
        commands.put(method, command);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[stand-in] " + s.url());
    }

    private void api(HttpExchange ex) throws IOException {
        String method = "";
        String note = "";
        JsonObject reply;
        try {
            Map<String, byte[]> uploads = new HashMap<String, byte[]>();
            JsonObject in = parse(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()), uploads);
            Command command = commands.get(method = Store.text(in, "method"));
            Call c = new Call(store, in, uploads);
            synchronized (store) {
                if (command != null) {
                    command.run(c);
                } else {
                    note = " (unknown)";
                }
            }
            reply = c.reply();
        } catch (Call.Fail f) {
            reply = Call.failure(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Call.failure("4", "服务器处理失败");
        }
        System.out.println("[stand-in] " + method + note + " -> " + reply.get("resCode").getAsString());
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves /files/...; honours a "Range: bytes=a-b" header as the download client sends it. */
    private void files(HttpExchange ex) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.file(ex.getRequestURI().getPath().substring("/files/".length()));
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Media.contentType(ex.getRequestURI().getPath());
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.find() && !range.group(1).isEmpty() && Long.parseLong(range.group(1)) < data.length) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), data.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The request's fields: a JSON object whatever the Content-Type, or the parts of a multipart form. */
    static JsonObject parse(String contentType, byte[] body, Map<String, byte[]> uploads) {
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            return multipart(contentType, body, uploads);
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            JsonElement e = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text);
            Call.check(e.isJsonObject(), "-4", "无效请求");
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new Call.Fail("-4", "无效请求");
        }
    }

    private static JsonObject multipart(String contentType, byte[] body, Map<String, byte[]> uploads) {
        JsonObject fields = new JsonObject();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        Call.check(b.find(), "-4", "无效请求");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past the delimiter and its CRLF (or "--" at the end)
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, Math.max(headEnd + blank.length, next - 2));
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.toLowerCase().contains("filename=")) {
                    uploads.put(name.group(1), content);
                } else {
                    fields.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
