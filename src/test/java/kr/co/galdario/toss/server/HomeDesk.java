package kr.co.galdario.toss.server;

import com.google.gson.JsonObject;

import java.util.Map;

/** Test access to the server state the home, notice and version tests set or read. */
public class HomeDesk {
    public static void versions(ApiServer s, String current, String available) {
        s.store.currentVersion = current;
        s.store.availableVersion = available;
    }

    /** Sets a popup's end date, or takes it off with null; returns the one it had. */
    public static String expiry(ApiServer s, int popupId, String expiry) {
        JsonObject p = s.store.popup(popupId);
        String was = p.has("expiry") ? p.get("expiry").getAsString() : null;
        if (expiry == null) p.remove("expiry");
        else p.addProperty("expiry", expiry);
        return was;
    }

    /** How often the app reported the action on the popup (HEAD /popup/{id}/metrics). */
    public static int metric(ApiServer s, int popupId, String action) {
        Map<String, Integer> counts = s.store.popupMetrics.get(popupId);
        return counts == null || !counts.containsKey(action) ? 0 : counts.get(action);
    }

    /** A new account with the given malls (none by default), signed in on the server; returns its token. */
    public static String newUser(ApiServer s, String email, Integer... malls) {
        Store.User u = new Store.User(email, Store.md5("pw"));
        u.malls.addAll(java.util.Arrays.asList(malls));
        u.token = "token-" + email;
        s.store.users.put(email, u);
        return u.token;
    }

    /** Files every product of the mall under another style path. */
    public static void restyle(ApiServer s, int mallId, String... path) {
        for (JsonObject p : s.store.products) if (p.get("mall_list_id").getAsInt() == mallId) p.add("styles", Store.list(path));
    }

    /** Gives a popup another body text; returns the one it had. */
    public static String popupText(ApiServer s, int id, String text) {
        String had = s.store.popup(id).get("text").getAsString();
        s.store.popup(id).addProperty("text", text);
        return had;
    }

    /** A popup without a body text, running now: with a link or without one. */
    public static void addLinkPopup(ApiServer s, int id, String title, String link) {
        JsonObject p = s.store.popup(1).deepCopy();
        p.addProperty("id", id);
        p.addProperty("title", title);
        p.addProperty("text", "");
        p.addProperty("link", link);
        s.store.popups.add(p);
    }
}
