/*
 * Stand-in for the registration server: a small HTTP server on loopback answering from a data file.
 */
package standin.registration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stands in for the registration server that RegistrationManagerImpl asks for the registration
 * state of a serial number. It runs on the loopback interface and answers
 * {@code GET /registrations/<serial>} with {@code {"serialNumber": .., "registration": ..}} from
 * the data file standin/registration/registrations.properties (serial = state); a serial the file
 * does not list is DOES_NOT_EXIST.
 * <pre>
 *   RegistrationServer server = RegistrationServer.start(0);   // 0: any free port
 *   server.useForApp();                                         // sets registration.server.url
 *   ...
 *   server.stop();
 * </pre>
 */
public class RegistrationServer {

    private static final String DATA_FILE = "/standin/registration/registrations.properties";
    private static final String PATH = "/registrations/";

    private final HttpServer server;
    private final Properties registrations = new Properties();

    private RegistrationServer(int port) throws IOException {
        try (InputStream input = RegistrationServer.class.getResourceAsStream(DATA_FILE)) {
            registrations.load(input);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static RegistrationServer start(int port) throws IOException {
        return new RegistrationServer(port);
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /**
     * Points the app's registration requests at this server.
     */
    public void useForApp() {
        System.setProperty("registration.server.url", getBaseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith(PATH)) {
            answer(exchange, 404, "{}");
            return;
        }
        String serial = URLDecoder.decode(path.substring(PATH.length()), "UTF-8");
        String state = registrations.getProperty(serial, "DOES_NOT_EXIST");
        answer(exchange, 200, "{\"serialNumber\":\"" + serial.replace("\"", "") + "\",\"registration\":\"" + state + "\"}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
