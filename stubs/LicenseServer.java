/*
 * Stand-in for the licence server (license.example), which can't be reached from here. It always
 * refuses: every request, whatever its host and path, is answered 200, which the Pine Hills menu
 * reads as "the marker file exists, the licence has expired". The app reaches it as an http proxy,
 * through Java's http.proxyHost and http.proxyPort settings; the URL in the code stays as it is.
 *
 * Run: java stubs/LicenseServer.java [port]      (port 8090 when none is given)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class LicenseServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Licence stand-in (always expired) on 127.0.0.1:" + port);
    }
}
