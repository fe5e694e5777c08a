/*
 * Stand-in for the weather service that R.string.weather_query names, which no longer exists.
 * It serves over http on this machine the XML document that WeatherActivity reads, built from a
 * small data file of readings (see readings.properties beside this file): unit_system, then
 * current_conditions, then four forecast_conditions, each value in a "data" attribute. Icons
 * are files in the data file's folder; the document gives their full URL on this server.
 *
 * Run: java stubs/weather/WeatherServer.java [data file] [port]
 *      (stubs/weather/readings.properties and port 8089 when not given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class WeatherServer {
    private static final String[] CURRENT = {"condition", "temp_f", "humidity", "wind_condition", "icon"};
    private static final String[] FORECAST = {"day_of_week", "low", "high", "icon", "condition"};

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/weather/readings.properties").toAbsolutePath();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = data.resolveSibling(exchange.getRequestURI().getPath().substring(1));
            if (file.toString().endsWith(".png") && Files.isRegularFile(file)) {
                send(exchange, "image/png", Files.readAllBytes(file));
            } else {
                String icons = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                send(exchange, "text/xml", document(data, icons).getBytes(StandardCharsets.ISO_8859_1));
            }
        });
        server.start();
        System.out.println("Weather stand-in on http://127.0.0.1:" + port + "/ with " + data);
    }

    /** Reads the data file anew for each request, so edited readings show on the next fetch. */
    static String document(Path data, String icons) throws IOException {
        Properties p = new Properties();
        try (FileReader in = new FileReader(data.toFile(), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<xml_api_reply version=\"1\"><weather>\n");
        xml.append("<forecast_information>").append(element("unit_system", p.getProperty("unit_system")))
                .append("</forecast_information>\n<current_conditions>");
        for (String name : CURRENT) {
            String value = p.getProperty("current." + name, "");
            xml.append(element(name, name.equals("icon") ? icons + value : value));
        }
        xml.append("</current_conditions>\n");
        for (int day = 1; day <= 4; day++) {
            String[] values = p.getProperty("day" + day).split(",");
            xml.append("<forecast_conditions>");
            for (int i = 0; i < FORECAST.length; i++) {
                String value = values[i].trim();
                xml.append(element(FORECAST[i], FORECAST[i].equals("icon") ? icons + value : value));
            }
            xml.append("</forecast_conditions>\n");
        }
        return xml.append("</weather></xml_api_reply>\n").toString();
    }

    private static String element(String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        return "<" + name + " data=\"" + escaped + "\"/>";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
