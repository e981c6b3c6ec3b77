/*
 * Stand-in for the SDK's server (Api's host), which can't be had here: a small working replacement
 * on the JDK's HttpServer. It answers game/init with its payment settings, trades a Firebase id
 * token for a session at user/login (one stable user id per uid), and keeps the orders of
 * order/submit, order/pay_verify and order/price in memory. Every reply is HTTP 200 with
 * {code, msg, data}; code 0 is success.
 *
 * Run: java -cp <classes and gson> sdkserver.SdkServer [port] [pay_type]
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    public static final int SESSION_INVALID = 10001;
    public static final int BAD_REQUEST = 10002;
    public static final int TOKEN_INVALID = 10003;
    public static final int ORDER_ALREADY_PAID = 20401;
    public static final int RECEIPT_MISMATCH = 20402;
    public static final int ORDER_NOT_FOUND = 20404;

    private static final String PREFIX = "/api/v1/";

    private final HttpServer server;
    private final int payType;
    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    private static final class Order {
        String userId;
        String productId;
        int price;
        boolean paid;
    }

    private static final class Reply extends Exception {
        final int code;

        Reply(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public SdkServer(int port, int payType) throws IOException {
        this.payType = payType;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** The base that Api's hosts take, ending in "/api/v1/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, Object> reply = new LinkedHashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            Object data = answer(path, json.getAsJsonObject());
            reply.put("code", 0);
            reply.put("msg", "success");
            reply.put("data", data);
        } catch (Reply r) {
            reply.put("code", r.code);
            reply.put("msg", r.getMessage());
        } catch (RuntimeException e) {
            reply.put("code", BAD_REQUEST);
            reply.put("msg", "bad request: " + e.getMessage());
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object answer(String path, JsonObject body) throws Reply {
        Map<String, Object> data = new LinkedHashMap<>();
        switch (path) {
            case "game/init":
                require(body, "project_id");
                require(body, "app_id");
                data.put("pay_type", payType);
                data.put("payview", baseUrl() + "payview");
                data.put("return_url", baseUrl() + "pay/return");
                data.put("request_country", "US");
                return data;
            case "user/login": {
                String uid = require(body, "uid");
                if (!uid.equals(tokenUid(require(body, "id_token")))) {
                    throw new Reply(TOKEN_INVALID, "id token does not belong to this user");
                }
                String userId = userIds.computeIfAbsent(uid, k -> String.valueOf(100000 + userIds.size() + 1));
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, userId);
                data.put("session", session);
                data.put("user_data_id", userId);
                return data;
            }
            case "order/submit": {
                Order order = new Order();
                order.userId = checkSession(body);
                order.productId = require(body, "product_id");
                order.price = body.get("product_price").getAsInt();
                String orderSer = "S" + System.currentTimeMillis() + "-" + counter.incrementAndGet();
                orders.put(orderSer, order);
                data.put("order_ser", orderSer);
                return data;
            }
            case "order/pay_verify": {
                String userId = checkSession(body);
                String orderId = require(body, "order_id");
                Order order = orders.get(orderId);
                if (order == null || !order.userId.equals(userId)) {
                    throw new Reply(ORDER_NOT_FOUND, "order not found");
                }
                if (order.paid) {
                    throw new Reply(ORDER_ALREADY_PAID, "order already verified");
                }
                JsonObject receipt = JsonParser.parseString(require(body, "receipt_data")).getAsJsonObject();
                if (!receipt.has("sku") || !order.productId.equals(receipt.get("sku").getAsString())) {
                    throw new Reply(RECEIPT_MISMATCH, "receipt is for another product");
                }
                order.paid = true;
                data.put("order_id", orderId);
                return data;
            }
            case "order/price": {
                String userId = checkSession(body);
                Order order = orders.get(require(body, "order_id"));
                if (order == null || !order.userId.equals(userId)) {
                    throw new Reply(ORDER_NOT_FOUND, "order not found");
                }
                // Orders keep their price in cents; the reply is in dollars.
                data.put("product_price", order.price / 100.0);
                return data;
            }
            default:
                throw new Reply(BAD_REQUEST, "unknown api " + path);
        }
    }

    private static String require(JsonObject body, String key) throws Reply {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
            throw new Reply(BAD_REQUEST, key + " is required");
        }
        return value.getAsString();
    }

    /** The session must be one that user/login issued, to the user the request names. */
    private String checkSession(JsonObject body) throws Reply {
        JsonElement session = body.get("session");
        String userId = session == null ? null : sessions.get(session.getAsString());
        if (userId == null || body.get("user_id") == null || !userId.equals(body.get("user_id").getAsString())) {
            throw new Reply(SESSION_INVALID, "session invalid");
        }
        return userId;
    }

    /** The Firebase stand-in's id token is base64url("uid:issuedAtMillis"); null when malformed. */
    private static String tokenUid(String idToken) {
        try {
            String decoded = new String(Base64.getUrlDecoder().decode(idToken), StandardCharsets.UTF_8);
            int colon = decoded.lastIndexOf(':');
            Long.parseLong(decoded.substring(colon + 1));
            return decoded.substring(0, colon);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int payType = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        SdkServer server = new SdkServer(port, payType);
        System.out.println("SDK server replacement at " + server.baseUrl() + " (pay_type " + payType + ")");
    }
}
