/*
 * Stand-in for the servers the app calls (CTA, Metra, Pace, Divvy, PubNub, weather and the app's
 * own content hosts), which no machine here reaches. One small HTTP(S) server on 127.0.0.1, ports
 * 443 and 80; stubs/hosts maps every host name to this machine and the app's JVM trusts the
 * certificate scripts/stub-certs.sh makes. Each host's answers are computed per request from the
 * small data set in stubs/server/data and the app's own asset databases; the host that the JVM
 * property stub.down names answers 503, as a server that is down does.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request as a host sees it. */
    public static final class Request {
        public final String host, method, path, body;
        public final Map<String, String> query;

        Request(String host, String method, String path, Map<String, String> query, String body) {
            this.host = host; this.method = method; this.path = path; this.query = query; this.body = body;
        }

        public String param(String name) {
            return query.get(name);
        }
    }

    /** One answer: status, content type and body. */
    public static final class Answer {
        public final int status;
        public final String type;
        public final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status; this.type = type; this.body = body;
        }

        public static Answer text(String type, String body) {
            return new Answer(200, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer xml(String body) { return text("text/xml; charset=utf-8", body); }

        public static Answer json(String body) { return text("application/json; charset=utf-8", body); }

        public static Answer html(String body) { return text("text/html; charset=utf-8", body); }

        public static Answer notFound() { return new Answer(404, "text/plain", "not found".getBytes()); }
    }

    /** What answers one host (or a family of hosts). */
    public interface Host {
        Answer answer(Request request) throws Exception;
    }

    private static final Map<String, Host> HOSTS = new LinkedHashMap<>();

    static {
        HOSTS.put("www.ctabustracker.com", new CtaBusHost());
        HOSTS.put("lapi.transitchicago.com", new CtaTrainHost());
        HOSTS.put("www.transitchicago.com", new CtaSiteHost());
        HOSTS.put("gbfs.divvybikes.com", new DivvyHost());
        HOSTS.put("downloads.example", new ContentHost());
        HOSTS.put("images.example", new ContentHost());
        HOSTS.put("s3.amazonaws.com", new MetraFeedHost());
        HOSTS.put("metrarail.com", new MetraHost());
        HOSTS.put("pubnub.com", new PubNubHost());
        HOSTS.put("alerts.example", new AlertsHost());
        HOSTS.put("files.example", new FilesHost());
        HOSTS.put("tmweb.pacebus.com", new PaceTrackerHost());
        HOSTS.put("www.pacebus.com", new PaceSiteHost());
        HOSTS.put("api.weather.gov", new WeatherHost());
    }

    private static boolean started;

    private StubServer() {
    }

    /** Starts the server once; a server already bound by another class loader serves as well. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            for (HttpServer server : new HttpServer[] {https, http}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (BindException alreadyServing) {
            // another class loader of this JVM (or a launcher) serves these ports already
        }
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        String file = System.getProperty("stub.keystore", "target/stub-certs/server.p12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) {
        Answer answer;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            Host target = HOSTS.get(host.matches("ps\\d+\\.pubnub\\.com") ? "pubnub.com" : host);
            String raw = exchange.getRequestURI().getRawQuery();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Request request = new Request(host, exchange.getRequestMethod(),
                    URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8),
                    parseQuery(raw), new String(body, StandardCharsets.UTF_8));
            // a host named by the JVM property stub.down is out of service (-Dstub.down=tmweb.pacebus.com)
            answer = host.equals(System.getProperty("stub.down")) ? new Answer(503, "text/plain", "down".getBytes())
                    : target == null ? Answer.notFound() : target.answer(request);
            if (answer == null) {
                answer = Answer.notFound();
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            out.write(answer.body);
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** Parses a query string (also a form body) into its decoded parameters. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Runs the server on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:443 and :80");
        Thread.currentThread().join();
    }
}
