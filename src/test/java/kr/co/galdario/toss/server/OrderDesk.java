package kr.co.galdario.toss.server;

import com.google.gson.JsonObject;

import java.util.List;

/** Test access to the billing switch and to the cart and orders the server holds for an account. */
public final class OrderDesk {
    private OrderDesk() {
    }

    /** Sets the billing stand-in to paid (test code only) or back to unpaid. */
    public static void setPaid(ApiServer server, boolean paid) {
        server.paid = paid;
    }

    /** What the server answers under: while a test holds it, requests wait, as on a slow network. */
    public static Object answering(ApiServer server) {
        return server.store;
    }

    public static List<JsonObject> cart(ApiServer server, String email) {
        return server.store.users.get(email).cart;
    }

    public static List<JsonObject> orders(ApiServer server, String email) {
        return server.store.users.get(email).orders;
    }

    public static List<JsonObject> orderItems(JsonObject order) {
        return Store.orderCartItems(order);
    }
}
