/* Part of the SDK server stand-in (SdkServer): the game's pay server, a billing service. The pay
   support check answers can_be_paid for amounts up to the config's pay.max_amount, for a user with
   the user's token. An order is made only for such a user, from a payload whose sign is the one
   LGSDK.generateSign makes with the game's secret key (the config's pay.secret_key) and whose
   amount the support check would pass; it is kept as not paid, and its cash desk page, served on
   this server, leads to Alipay (alipays://) or WeChat (weixin://). The query answers the kept
   order's trade_status. No payment reaches this server: an order is paid only when a test's own
   call records it (recordPaymentForTest). */
package com.ss.union.server;

import com.ss.union.gamecommon.util.DimenUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayRoutes {
    /** The payload's sign is not the one the game's secret key makes. */
    static final int ERROR_SIGN = 10005;

    /** An order, as the server keeps it. */
    static class Order {
        final String userId;
        final long amount;
        volatile boolean paid;

        Order(String userId, long amount) {
            this.userId = userId;
            this.amount = amount;
        }
    }

    static final Map<String, Order> orders = new ConcurrentHashMap<>();

    /** For tests only: the order's payment reached the server. */
    public static void recordPaymentForTest(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    /** An amount the game may charge: above 0 and up to the config's pay.max_amount. */
    private static boolean payable(SdkServer server, long amount) throws Exception {
        return amount > 0 && amount <= server.config.getJSONObject("pay").getLong("max_amount");
    }

    static void register(final SdkServer server) {
        server.route("/game_sdk/pay/support", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                if (AccountRoutes.find(call.param("user_id"), call.param("token")) == null) {
                    return SdkServer.error(AccountRoutes.ERROR_TOKEN, "token not valid");
                }
                return SdkServer.success(new JSONObject().put("can_be_paid",
                        payable(server, Long.parseLong(call.param("total_amount")))));
            }
        });
        server.route("/game_sdk/pay/create_order", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String userId = call.param("user_id");
                if (AccountRoutes.find(userId, call.param("token")) == null) {
                    return SdkServer.error(AccountRoutes.ERROR_TOKEN, "token not valid");
                }
                JSONObject payload = new JSONObject(call.param("external_order_payload"));
                String sign = (String) payload.remove("sign");
                String key = server.config.getJSONObject("pay").getString("secret_key");
                if (sign == null || !sign.equals(DimenUtils.buildSignFromJson(payload, key))) {
                    return SdkServer.error(ERROR_SIGN, "sign not valid");
                }
                long amount = payload.optLong("total_amount");
                if (!payable(server, amount)) {
                    return SdkServer.error(AccountRoutes.ERROR_PARAMS, "total_amount must be above 0 and at most pay.max_amount");
                }
                String orderNo = UUID.randomUUID().toString().replace("-", "");
                orders.put(orderNo, new Order(userId, amount));
                String desk = "/game_sdk/pay/cash_desk/" + orderNo;
                server.serve(desk, "text/html; charset=utf-8", cashDesk(orderNo, payload.optString("subject"), amount));
                return SdkServer.success(new JSONObject().put("order_no", orderNo)
                        .put("cash_desk_h5_url", "https://" + server.getHost() + desk));
            }
        });
        server.route("/game_sdk/pay/query_order", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String userId = call.param("user_id");
                if (AccountRoutes.find(userId, call.param("token")) == null) {
                    return SdkServer.error(AccountRoutes.ERROR_TOKEN, "token not valid");
                }
                Order order = orders.get(call.param("order_no"));
                if (order == null || !order.userId.equals(userId)) {
                    return SdkServer.error(AccountRoutes.ERROR_PARAMS, "no such order");
                }
                return SdkServer.success(new JSONObject().put("order_no", call.param("order_no"))
                        .put("trade_status", order.paid ? "PAID" : "NOT_PAID"));
            }
        });
    }

    /** The order's cash desk: its subject and amount (in fen), and a link to each way to pay. */
    private static byte[] cashDesk(String orderNo, String subject, long amount) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + "<p>" + subject.replace("&", "&amp;").replace("<", "&lt;") + "</p>"
                + "<p>￥" + amount / 100 + "." + String.format("%02d", amount % 100) + "</p>"
                + "<a href=\"alipays://platformapi/startapp?order_no=" + orderNo + "\">支付宝</a>"
                + "<a href=\"weixin://wap/pay?order_no=" + orderNo + "\">微信支付</a></body></html>";
        return page.getBytes(StandardCharsets.UTF_8);
    }
}
