/*
 * Stand-in for the UMS user-management server, which is not part of this project (see below).
 */
package cn.com.talvevo.ums;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the UMS user-management server, which is not part of this project. It answers a
 * form POST of <code>username</code> and <code>password</code> (any path) with 200 when the pair
 * matches a line <code>username=password</code> of the users properties file, 401 when it does
 * not, and 405 for any other method. Loopback only.
 * <p>
 * Usage: <code>java cn.com.talvevo.ums.UmsServer PORT USERS_PROPERTIES_FILE</code>
 */
public final class UmsServer {

    private UmsServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: UmsServer PORT USERS_PROPERTIES_FILE");
            System.exit(2);
        }
        Properties users = new Properties();
        InputStream in = new FileInputStream(args[1]);
        try {
            users.load(in);
        } finally {
            in.close();
        }
        HttpServer server = start(Integer.parseInt(args[0]), users);
        System.out.println("UMS stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the stand-in on 127.0.0.1 (port 0 picks a free one); stop it with
     * <code>server.stop(0)</code>.
     */
    public static HttpServer start(int port, final Properties users) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(exchange.getRequestBody());
                String expected = users.getProperty(String.valueOf(form.get("username")));
                status = expected != null && expected.equals(form.get("password")) ? 200 : 401;
            }
            reply(exchange, status);
        });
        server.start();
        return server;
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        body.transferTo(buf);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status) throws IOException {
        byte[] text = (status == 200 ? "OK" : status == 401 ? "Unauthorized" : "Method Not Allowed")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, text.length);
        OutputStream out = exchange.getResponseBody();
        out.write(text);
        out.close();
    }
}
