package contributions.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account contributions page that ContributionsFetcher reads
 * (https://github.com/users/ACCOUNT/contributions), which cannot be reached here: an HTTP server on this machine.
 * For an account it holds, it answers a year of days up to today, each a
 * {@code <rect data-date="yyyy-MM-dd" data-level="0..4"/>}: level 0 for a day with no contributions, else 1 to 4 by
 * the day's count against the account's busiest day of that year. An unknown account gets 404.
 * {@link #route()} sends that host to this server from the caller's own process, so the app's URL stays as written.
 */
public final class ContributionsServer implements Closeable {
    private static final String HOST = "github.com";
    private static volatile ContributionsServer routed;

    private final HttpServer server;
    private final Map<String, Map<LocalDate, Integer>> accounts = new ConcurrentHashMap<>();

    public ContributionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/users/", this::handle);
        server.start();
    }

    /** Sets an account's contribution count per day; days left out count 0. */
    public void putAccount(String account, Map<LocalDate, Integer> counts) {
        accounts.put(account, counts);
    }

    /** Routes https requests for the page's host to this server, for the rest of this process. */
    public void route() {
        synchronized (ContributionsServer.class) {
            if (routed == null) {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        if (!HOST.equals(url.getHost())) {
                            throw new IOException("Only " + HOST + " is routed here: " + url);
                        }
                        // Where github.com is reached over TLS, this connection is plain HTTP to
                        // the loopback port of whichever server called route() last.
                        return new URL("http", "127.0.0.1", routed.server.getAddress().getPort(), url.getFile()).openConnection();
                    }
                } : null);
            }
            routed = this;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Map<LocalDate, Integer> counts = parts.length == 4 && "contributions".equals(parts[3]) ? accounts.get(parts[2]) : null;
        if (counts == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        LocalDate today = LocalDate.now();
        LocalDate first = today.minusYears(1).plusDays(1);
        int busiest = 0;
        for (LocalDate day = first; !day.isAfter(today); day = day.plusDays(1)) {
            busiest = Math.max(busiest, counts.getOrDefault(day, 0));
        }
        StringBuilder page = new StringBuilder("<svg width=\"717\" height=\"112\">\n");
        for (LocalDate day = first; !day.isAfter(today); day = day.plusDays(1)) {
            int count = counts.getOrDefault(day, 0);
            int level = count == 0 ? 0 : (4 * count + busiest - 1) / busiest;
            page.append("  <rect data-date=\"").append(day).append("\" data-level=\"").append(level).append("\"/>\n");
        }
        byte[] body = page.append("</svg>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "image/svg+xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
