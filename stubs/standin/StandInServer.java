// Stand-in for the outside services the app calls: the translation API, the cloud one-sentence
// recognition API (English audio handed to Debian's pocketsphinx) and the update-check page. It is a
// stand-in, run on 127.0.0.1 only.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves translation, sentence recognition and the version page from one local HttpServer. start
 * binds and registers the routes, and stop(0) shuts the server down without waiting for exchanges
 * in progress.
 */
public class StandInServer {

    private static final String MODEL = "/usr/share/pocketsphinx/model/en-us/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer server;
    private final Path versionPage;

    private StandInServer(HttpServer server, Path versionPage) {
        this.server = server;
        this.versionPage = versionPage;
    }

    public static StandInServer start(int port, Path versionPage) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer standIn = new StandInServer(http, versionPage);
        http.createContext("/api/trans/vip/translate", standIn::translate);
        http.createContext("/version", standIn::version);
        // The root context matches every path the other two do not, so any other URL is handled as
        // a recognition request.
        http.createContext("/", standIn::recognize);
        http.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    // Translation API: q, from, to (plus appid, salt, sign) as query or form; one result per line of q.
    private void translate(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = parseForm(form);
        String q = params.get("q");
        String from = params.get("from");
        String to = params.get("to");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (q == null || q.isEmpty() || from == null || from.isEmpty() || to == null || to.isEmpty()) {
            answer.put("error_code", "54000");
            answer.put("error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
        } else {
            List<Map<String, String>> results = new ArrayList<>();
            for (String line : q.split("\n")) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("src", line);
                item.put("dst", WordTable.translate(line, from, to));
                results.add(item);
            }
            answer.put("from", from);
            answer.put("to", to);
            answer.put("trans_result", results);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    // One-sentence recognition API: JSON body with Data = base64 16 kHz mono 16-bit PCM.
    private void recognize(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? null : GSON.fromJson(body, JsonObject.class);
        Map<String, Object> response = new LinkedHashMap<>();
        if (request == null || !request.has("Data") || request.get("Data").isJsonNull()) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("Code", "InvalidParameter");
            error.put("Message", "Data is missing");
            response.put("Error", error);
        } else if (!request.has("EngSerViceType") || !"16k_en".equals(request.get("EngSerViceType").getAsString())) {
            // Only an English model is installed here.
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("Code", "UnsupportedOperation");
            error.put("Message", "No model for engine " + request.get("EngSerViceType"));
            response.put("Error", error);
        } else {
            byte[] pcm = Base64.getDecoder().decode(request.get("Data").getAsString());
            response.put("Result", runPocketsphinx(pcm));
            // 16 kHz mono 16-bit audio is 32 bytes per millisecond, so 32000 bytes of PCM report
            // an AudioDuration of 1000. WordSize and WordList are fixed whatever the request asks.
            response.put("AudioDuration", pcm.length / 32);
            response.put("WordSize", 0);
            response.put("WordList", null);
        }
        response.put("RequestId", UUID.randomUUID().toString());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Response", response);
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void version(HttpExchange exchange) throws IOException {
        if (versionPage == null || !Files.isRegularFile(versionPage)) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(versionPage));
    }

    private static String runPocketsphinx(byte[] pcm) throws IOException {
        Path raw = Files.createTempFile("standin-asr", ".raw");
        try {
            Files.write(raw, pcm);
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", raw.toString(),
                    "-hmm", MODEL + "en-us", "-dict", MODEL + "cmudict-en-us.dict",
                    "-lm", MODEL + "en-us.lm.bin", "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            // One line per utterance.
            return text.trim().replaceAll("\\s+", " ");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(raw);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Args: port (0 = any free port), optional version page file. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path page = args.length > 1 ? Paths.get(args[1]) : null;
        StandInServer standIn = start(port, page);
        System.out.println("Stand-in server listening on " + standIn.url("/"));
    }
}
