package kr.co.galdario.toss.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

/** Test access to the server's malls, and to the malls and products it holds for an account. */
public final class ShopDesk {
    private ShopDesk() {
    }

    public static List<JsonObject> malls(ApiServer s) {
        return s.store.malls;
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
