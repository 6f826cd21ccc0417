package kr.co.galdario.toss.server;

import com.google.gson.JsonArray;

import java.util.Set;

/** Test access to the malls and products the server holds for an account. */
public final class ShopDesk {
    private ShopDesk() {
    }

    public static Set<Integer> myMalls(ApiServer s, String email) {
        return s.store.users.get(email).malls;
    }

    public static Set<Integer> tossed(ApiServer s, String email) {
        return s.store.users.get(email).tosses.keySet();
    }

    /** The delivery options the server holds for a mall; a test may take one out and put it back. */
    public static JsonArray deliveryOptions(ApiServer s, int mallId) {
        return s.store.mall(mallId).getAsJsonArray("delivery_options");
    }
}
