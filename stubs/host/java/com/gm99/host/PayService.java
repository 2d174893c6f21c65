package com.gm99.host;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for the payment services: whether third-party payment is open (svc-two isMobileOpen2), Google Play
 * orders (pay google_play/submit) and their delivery (pay google_play/callback). Orders are kept
 * in memory; each is delivered once. Signs are checked as the client computes them with the
 * game's secret key.
 * Test switch (system property, since tests run in another class loader): "standin.pay.deliver"
 * = "refuse" makes delivery answer a refusal, "down" makes it fail like an unreachable server.
 */
public class PayService {
    /** Servers whose id starts with this have third-party payment open; all others are closed. */
    static final String THIRD_PAYMENT_SERVER_PREFIX = "tp";

    private static class Order {
        String productId;
        String loginAccount;
        String cpOrderId;
        boolean delivered;
    }

    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicLong orderSeq = new AtomicLong();

    public static void install(StandInServer server) {
        server.on("svc-two.example/isMobileOpen2", PayService::isMobileOpen);
        server.on("pay.example/google_play/submit", PayService::submit);
        server.on("pay.example/google_play/callback", PayService::deliver);
    }

    static JSONObject isMobileOpen(StandInServer.Call call) throws Exception {
        String serverId = call.param("serverId");
        if (serverId.isEmpty() || call.param("productId").isEmpty() || call.param("sign").isEmpty()) {
            return StandInServer.refuse("missing parameters");
        }
        if (!serverId.startsWith(THIRD_PAYMENT_SERVER_PREFIX)) {
            return StandInServer.refuse("third-party payment is closed on server " + serverId);
        }
        return StandInServer.ok(new JSONObject().put("serverId", serverId).put("productId", call.param("productId")));
    }

    static JSONObject submit(StandInServer.Call call) throws Exception {
        String sign = StandInServer.md5(StandInServer.SECRET + call.param("gameId") + call.param("serverId") + call.param("loginAccount")
                + call.param("productId") + call.param("cpOrderId") + call.param("localMoney")
                + call.param("localCurrency") + call.param("timeStamp"));
        if (!sign.equals(call.param("sign"))) {
            return StandInServer.refuse("sign error");
        }
        if (call.param("productId").isEmpty() || call.param("loginAccount").isEmpty() || call.param("localMoney").isEmpty()) {
            return StandInServer.refuse("missing parameters");
        }
        Order order = new Order();
        order.productId = call.param("productId");
        order.loginAccount = call.param("loginAccount");
        order.cpOrderId = call.param("cpOrderId");
        String orderId = "GM" + call.param("gameId") + "-" + call.param("timeStamp") + "-" + orderSeq.incrementAndGet();
        orders.put(orderId, order);
        return StandInServer.ok(new JSONObject().put("orderId", orderId));
    }

    static JSONObject deliver(StandInServer.Call call) throws Exception {
        String mode = System.getProperty("standin.pay.deliver", "");
        if ("down".equals(mode)) {
            throw new IOException("delivery service unreachable");
        }
        if ("refuse".equals(mode)) {
            return StandInServer.refuse("delivery refused");
        }
        String purchaseData = call.param("purchaseData");
        String orderId = call.param("orderId");
        String sign = StandInServer.md5(StandInServer.SECRET + purchaseData + call.param("dataSignature") + orderId + call.param("timeStamp"));
        if (!sign.equals(call.param("sign"))) {
            return StandInServer.refuse("sign error");
        }
        Order order = orders.get(orderId);
        if (order == null) {
            return StandInServer.refuse("unknown order " + orderId);
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseData);
        } catch (Exception e) {
            return StandInServer.refuse("bad purchase data");
        }
        if (!order.productId.equals(purchase.optString("productId")) || !order.productId.equals(call.param("productId"))
                || !orderId.equals(purchase.optString("developerPayload"))) {
            return StandInServer.refuse("purchase does not match order " + orderId);
        }
        synchronized (order) {
            if (order.delivered) {
                return StandInServer.refuse("order " + orderId + " already delivered");
            }
            order.delivered = true;
        }
        return StandInServer.ok(new JSONObject().put("orderId", orderId).put("productId", order.productId)
                .put("cpOrderId", order.cpOrderId).put("loginAccount", order.loginAccount)
                .put("retry", call.param("retry")));
    }
}
