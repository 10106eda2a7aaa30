// Stand-in for the game's server, which is not part of this project: an HTTP server on loopback
// with the two checks that the SDK calls. Login (any GET): the request's sign
// must be the MD5 of the sign key and the other values in key order; the answer is
// "ok:<f>:<userId>:<token>:<gameid>:<accountId>", else "fail". Delivery (any POST):
// {"result":0} for a purchase with a token and a product, else {"result":1}.
// Run: java gameserver.GameServer <port> [signKey]
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class GameServer implements HttpHandler {
    public static final String DEFAULT_SIGN_KEY = "YOUR_SIGN_KEY";
    private final HttpServer server;
    private final String signKey;

    public GameServer(int port, String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_SIGN_KEY);
        System.out.println("game server stand-in on " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String reply;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean paid = !form.getOrDefault("purchaseToken", "").isEmpty() && !form.getOrDefault("productId", "").isEmpty();
            reply = "{\"result\":" + (paid ? 0 : 1) + "}";
        } else {
            reply = login(parse(exchange.getRequestURI().getRawQuery()));
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String login(Map<String, String> query) {
        String sign = query.remove("sign");
        StringBuilder signed = new StringBuilder(signKey);
        for (String value : query.values()) {
            signed.append(value);
        }
        if (sign == null || !sign.equals(md5(signed.toString()))) {
            return "fail";
        }
        String playerId = query.get("playerId");
        return "ok:" + query.get("f") + ":" + playerId + ":" + sign + ":" + query.get("gameid") + ":" + query.get("appId") + playerId;
    }

    /** Splits "a=1&b=2" as sent, without decoding: the SDK does not encode its values. */
    private static Map<String, String> parse(String text) {
        Map<String, String> values = new TreeMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return values;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
