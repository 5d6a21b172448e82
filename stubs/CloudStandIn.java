/*
 * Stand-in for the platform services behind the gateway (not part of the gateway build):
 * the doctoruser token check, the sysinfocloud operation log, and a backend that answers
 * every routed request with what it received.
 *
 * Run: java stubs/CloudStandIn.java 9001 TOKEN:NAME:ACCOUNTNO ...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CloudStandIn {

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":", 3);
            accounts.put(account[0], "{\"name\":" + quote(account[1]) + ",\"accountNo\":" + quote(account[2]) + "}");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/v1/cloud/validToken", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String token = query == null || !query.startsWith("token=")
                    ? "" : URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8);
            String account = accounts.get(token);
            answer(exchange, account == null ? "{\"errCode\":\"-1\",\"msg\":\"token无效\"}" : success(quote(account)));
        });
        server.createContext("/cloud/sysinfocloud/operationlog/insertOperationLog", exchange -> {
            System.out.println("operation log: " + body(exchange));
            answer(exchange, success("null"));
        });
        server.createContext("/", exchange -> answer(exchange, success("{\"method\":" + quote(exchange.getRequestMethod())
                + ",\"path\":" + quote(exchange.getRequestURI().toString()) + ",\"body\":" + quote(body(exchange)) + "}")));
        server.start();
        System.out.println("CloudStandIn listening on 127.0.0.1:" + args[0]);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String success(String data) {
        return "{\"errCode\":\"0\",\"msg\":\"success\",\"data\":" + data + "}";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
