package kr.co.galdario.toss.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

    public static List<JsonObject> products(ApiServer s) {
        return s.store.products;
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

    /** Sets the tag tree (null: product answers carry "tag_counts": null) and gives back the one it replaces. */
    public static JsonArray tagTree(ApiServer s, JsonArray tree) {
        JsonArray held = s.store.tagTree;
        s.store.tagTree = tree;
        return held;
    }

    /** Tags the product with a new tag group that has no "children" at all. */
    public static void loneTag(ApiServer s, int productId, String name) {
        JsonObject group = new JsonObject();
        group.addProperty("id", 900 + s.store.tagTree.size());
        group.addProperty("name", name);
        s.store.tagTree.add(group);
        s.store.product(productId).getAsJsonArray("tags").add(name);
    }

    /** Files the product under the style path, adding the levels the style tree lacks. */
    public static void restyle(ApiServer s, int productId, String... path) {
        JsonArray level = s.store.styleTree;
        for (String name : path) {
            JsonObject node = null;
            for (JsonElement e : level) if (e.getAsJsonObject().get("name").getAsString().equals(name)) node = e.getAsJsonObject();
            if (node == null) {
                node = new JsonObject();
                node.addProperty("id", 900 + level.size());
                node.addProperty("name", name);
                node.add("children", new JsonArray());
                level.add(node);
            }
            level = node.getAsJsonArray("children");
        }
        s.store.product(productId).add("styles", Store.list(path));
    }
}
