// Stand-in for the Pay360 card payment gateway (a billing service that cannot be reached from
// here): a small HTTP server on 127.0.0.1 that reads the payment requests PPOPayment sends. It
// declines every payment unless set to approve; an approved payment's reply is built from its
// request, and a guest payment's card is stored under a new token for later token payments.
package com.garlario.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayServer {

    public static final String DECLINED = "Payment declined";

    private final HttpServer server;
    private final Map<String, JSONObject> storedCards = new ConcurrentHashMap<>();
    private final AtomicLong transactions = new AtomicLong();
    private volatile boolean approving;
    private String lastPath, lastAuthorization;
    private JSONObject lastBody;

    /** Starts the gateway on a free port of 127.0.0.1. */
    public GatewayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/acceptor/rest/transactions/", this::handle);
        server.start();
    }

    /** The gateway address, http://127.0.0.1:PORT. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Approves the payments that follow (or declines them again, the default). */
    public void setApproving(boolean approving) {
        this.approving = approving;
    }

    public synchronized String lastPath() { return lastPath; }

    public synchronized String lastAuthorization() { return lastAuthorization; }

    public synchronized JSONObject lastBody() { return lastBody; }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 402;
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                lastPath = exchange.getRequestURI().getPath();
                lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
                lastBody = body;
            }
            reply = approving ? approve(body) : null;
            if (reply != null) code = 201;
            else reply = error(DECLINED);
        } catch (JSONException e) {
            code = 400;
            reply = error(e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // A card with a PAN is stored under a new token; a card with a token must have been stored.
    // Returns null (declined) for an unknown token.
    private JSONObject approve(JSONObject body) throws JSONException {
        JSONObject transaction = body.getJSONObject("transaction");
        JSONObject card = body.getJSONObject("paymentMethod").getJSONObject("card");
        String token;
        JSONObject stored;
        if (card.has("pan")) {
            String pan = card.getString("pan");
            token = UUID.randomUUID().toString();
            stored = new JSONObject()
                    .put("cardScheme", scheme(pan))
                    .put("lastFour", pan.substring(Math.max(0, pan.length() - 4)))
                    .put("expiryDate", card.optString("expiryDate", null));
            storedCards.put(token, stored);
        } else {
            token = card.getString("token");
            stored = storedCards.get(token);
            if (stored == null) return null;
        }
        JSONObject customer = body.optJSONObject("customer");
        return new JSONObject()
                .put("processing", new JSONObject().put("result", "AUTHORISED").put("status", "SUCCESS"))
                .put("transaction", new JSONObject()
                        .put("transactionId", Long.toString(transactions.incrementAndGet()))
                        .put("amount", new BigDecimal(transaction.get("amount").toString())
                                .setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                        .put("currency", transaction.optString("currency", null))
                        .put("transactionTime", Instant.now().toString()))
                .put("customer", new JSONObject()
                        .put("merchantRef", customer == null ? null : customer.optString("merchantRef", null)))
                .put("paymentMethod", new JSONObject()
                        .put("card", stored)
                        .put("storedMethod", new JSONObject().put("token", token)));
    }

    private static JSONObject error(String text) {
        try {
            return new JSONObject().put("error", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String scheme(String pan) {
        if (pan.startsWith("4")) return "Visa";
        if (pan.matches("5[1-5].*|2[2-7].*")) return "Mastercard";
        if (pan.matches("3[47].*")) return "American Express";
        return "Unknown";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }
}
