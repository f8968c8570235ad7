/*
 * Stand-in for the admin panel (mods-panel.example), the addons host (addons.example) and the
 * translation service (translate.googleapis.com): HTTPS on 127.0.0.1:443 with panel.p12's
 * certificate, serving the files of data/. api.php?<key>... answers data/<key>.json,
 * .../upload/<folder>/<name> answers data/<folder>/<name>, /translate_a/single translates the words
 * of data/words.txt (Russian and English) and keeps the others. Anything else is 404. Once a test
 * sets the system property panel.dropAfter, a mod archive's answer breaks off after that many bytes.
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PanelServer {
    private static final File DIR = new File(System.getProperty("panel.dir", "stubs/panel"));
    private static final File DATA = new File(DIR, "data");

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("panel.started") != null) {
            return;
        }
        char[] password = "panelpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(DIR, "panel.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PanelServer::handle);
        server.createContext("/admin/upload/mods/", PanelServer::handleMod);
        server.start();
        System.setProperty("panel.started", "true");
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = null;
            if (path.equals("/translate_a/single")) {
                body = translate(query).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = null;
                if (path.endsWith("/api/api.php") && query != null) {
                    file = new File(DATA, query.split("[=&]")[0] + ".json");
                } else if (path.contains("/upload/")) {
                    file = new File(DATA, path.substring(path.indexOf("/upload/") + 8));
                }
                if (file != null && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            System.err.println("panel stand-in: " + e);
        } finally {
            exchange.close();
        }
    }

    /** A mod archive; once a test sets panel.dropAfter, the answer breaks off there, as when the network drops. */
    private static void handleMod(HttpExchange exchange) throws IOException {
        int dropAfter = Integer.getInteger("panel.dropAfter", -1);
        if (dropAfter < 0) {
            handle(exchange);
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(new byte[dropAfter]);
        exchange.getResponseBody().flush();
        // The server closes the connection of a handler that throws, before the answer's last chunk
        throw new IOException("connection dropped");
    }

    /** The service's answer: [[[translated, original], ...], null, source language], a piece a sentence. */
    private static String translate(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        boolean toRussian = "ru".equals(params.get("tl"));
        Map<String, String> words = new HashMap<>();
        for (String line : Files.readAllLines(new File(DATA, "words.txt").toPath())) {
            String[] pair = line.split(" ");
            // A target other than ru or en leaves every word as it was, where the service
            // translates into any language it supports.
            if (toRussian || "en".equals(params.get("tl"))) {
                words.put(pair[toRussian ? 1 : 0], pair[toRussian ? 0 : 1]);
            }
        }
        JSONArray pieces = new JSONArray();
        for (String sentence : params.get("q").split("(?<=[.!?])")) {
            Matcher word = Pattern.compile("(?U)\\w+").matcher(sentence);
            StringBuffer translated = new StringBuffer();
            while (word.find()) {
                String found = words.get(word.group().toLowerCase());
                word.appendReplacement(translated, Matcher.quoteReplacement(found != null ? found : word.group()));
            }
            word.appendTail(translated);
            pieces.put(new JSONArray().put(translated.toString()).put(sentence));
        }
        // The source language is derived from the target alone, where the service reports the
        // language it detected in the text.
        return new JSONArray().put(pieces).put(JSONObject.NULL).put(toRussian ? "en" : "ru").toString();
    }
}
