/*
 * A replacement for the app's API server (ApiManager's base, the payment page PaymentActivity
 * posts to, and /push/{id}), used for runs and tests here: a small HTTP server on 127.0.0.1 that
 * answers every endpoint ApiManager calls from in-memory data it seeds when it starts (Store).
 * The payment page is a billing stand-in: every payment ends unpaid (tosspaylink://Status/Fail)
 * unless a test sets `paid`. Facebook sign-in is a plain stand-in: the Facebook token names the
 * account. The password-reset mail is printed instead of sent, /img serves placeholder images and
 * /page the product and delivery-tracking pages.
 *
 * Start alone: java kr.co.galdario.toss.server.ApiServer [port]  (prints the API base URL)
 * From a test: ApiServer.start(0), then baseUrl() / paymentUrl(), stop().
 */
package kr.co.galdario.toss.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    /** Billing stand-in: false (unpaid) unless test code sets it. */
    volatile boolean paid = false;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0 = a free one) and returns it running. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What ApiManager's base URL stands for. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/1";
    }

    /** What PaymentActivity's orders/prepare URL stands for. */
    public String paymentUrl() {
        return "http://127.0.0.1:" + port() + "/orders/prepare";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        System.out.println("payment page: " + s.paymentUrl());
    }

    /** A request's answer other than 200, with the {"message"} the app shows. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Req {
        String method;
        String path;
        final List<String[]> params = new ArrayList<>();
        HttpExchange ex;

        String param(String key) {
            for (String[] kv : params) if (kv[0].equals(key)) return kv[1];
            return null;
        }

        String need(String key) {
            String v = param(key);
            if (v == null || v.isEmpty()) throw new Fail(400, key + " is required");
            return v;
        }

        int needInt(String key) {
            try {
                return Integer.parseInt(need(key));
            } catch (NumberFormatException e) {
                throw new Fail(400, key + " must be a number");
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            if (r.path.startsWith("/1/")) r.path = r.path.substring(2);
            decode(ex.getRequestURI().getRawQuery(), r.params);
            if ("POST".equals(r.method) || "PUT".equals(r.method)) decode(readBody(ex), r.params);
            Object out;
            synchronized (store) {
                out = route(r);
            }
            if (out instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) out);
            } else if (out instanceof String && ((String) out).startsWith("<!DOCTYPE html>")) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            JsonObject m = new JsonObject();
            m.addProperty("message", f.getMessage());
            send(ex, f.code, "application/json; charset=utf-8", m.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(Req r) {
        String m = r.method;
        String p = r.path;
        String[] seg = p.substring(1).split("/");
        Store.User user = store.userByToken(r.header("x-auth-email"), r.header("x-auth-token"));
        if ((p.startsWith("/private/") || (p.startsWith("/pay/") && !p.startsWith("/pay/address/"))) && user == null) {
            throw new Fail(401, "login required");
        }

        if (m.equals("POST") && p.equals("/login")) return login(r);
        if (m.equals("GET") && p.equals("/facebook/auth")) return facebookLogin(r);
        if (m.equals("POST") && p.equals("/signup")) return signup(r);
        if (m.equals("POST") && p.equals("/pwreset")) return resetPassword(r);
        if (m.equals("DELETE") && p.equals("/private/leave")) {
            if (user.pw == null || !user.pw.equalsIgnoreCase(r.need("pw"))) throw new Fail(400, "wrong password");
            return leave(user);
        }
        if (m.equals("DELETE") && p.equals("/private/facebook/leave")) {
            r.need("facebook_id");
            if (user.facebookToken == null) throw new Fail(400, "not a Facebook account");
            return leave(user);
        }
        if (m.equals("PUT") && p.equals("/private/pwchange")) {
            if (user.pw == null || !user.pw.equalsIgnoreCase(r.need("current_pw"))) throw new Fail(400, "wrong password");
            user.pw = r.need("new_pw");
            return ok();
        }
        if (m.equals("GET") && p.equals("/private/home")) return home(user);
        if (p.equals("/private/toss")) return toss(r, user);
        if (p.equals("/private/malls") && (m.equals("PUT") || m.equals("DELETE"))) return subscribe(r, user);
        if (m.equals("GET") && p.equals("/malls")) return malls(r, user);
        if (m.equals("GET") && seg.length == 2 && seg[0].equals("mall")) {
            JsonObject mall = store.mall(id(seg[1]));
            if (mall == null) throw new Fail(404, "no such mall");
            return store.mallJson(mall, user);
        }
        if (m.equals("GET") && p.equals("/products")) return products(r, user, store.products);
        if (m.equals("GET") && seg.length == 2 && seg[0].equals("product")) {
            JsonObject product = store.product(id(seg[1]));
            if (product == null) throw new Fail(404, "no such product");
            return store.productJson(product, user, true);
        }
        if (m.equals("GET") && p.equals("/categories")) return categories(r);
        if (m.equals("GET") && seg.length == 3 && p.startsWith("/version/android/")) return version(seg[2]);
        if (m.equals("GET") && (p.equals("/pay/address/road") || p.equals("/pay/address/post"))) return addresses(r, seg[2].equals("road"));
        if (p.equals("/private/cart")) return cart(r, user);
        if (m.equals("GET") && p.equals("/pay/orders")) return orders(r, user);
        if (m.equals("GET") && p.equals("/pay/recent")) {
            if (user.recent == null) throw new Fail(404, "no delivery yet");
            return user.recent;
        }
        if (m.equals("PUT") && seg.length == 4 && p.startsWith("/pay/confirm/item/")) return confirmItem(user, id(seg[3]));
        if (m.equals("DELETE") && seg.length == 3 && p.startsWith("/pay/orders/")) return cancelDeposit(user, id(seg[2]));
        if (m.equals("GET") && seg.length == 2 && seg[0].equals("push")) {
            String link = store.pushLinks.get(id(seg[1]));
            if (link == null) throw new Fail(404, "no such push");
            JsonObject o = new JsonObject();
            o.addProperty("id", id(seg[1]));
            o.addProperty("toss_link", link);
            return o;
        }
        if (m.equals("HEAD") && seg.length == 3 && seg[0].equals("popup") && seg[2].equals("metrics")) return popupMetric(r, id(seg[1]));
        if (m.equals("GET") && p.equals("/popups")) {
            Search s = new Search(r.params);
            JsonObject o = new JsonObject();
            o.add("popups", array(s.page(s.select(store.popups))));
            return o;
        }
        if (m.equals("GET") && p.equals("/private/user/info")) {
            JsonObject o = new JsonObject();
            o.add("point", user.point);
            o.add("coupon", user.coupon);
            return o;
        }
        if (m.equals("POST") && p.equals("/orders/prepare")) return payment(r);
        if (m.equals("GET") && seg.length == 2 && seg[0].equals("img")) return image(seg[1]);
        if (m.equals("GET") && seg.length == 3 && seg[0].equals("page")) return page(seg[1], id(seg[2]));
        throw new Fail(404, "no route " + m + " " + p);
    }

    // ---- accounts ----

    private Object login(Req r) {
        Store.User u = store.users.get(r.need("email"));
        if (u == null) throw new Fail(404, "NoEmail");
        if (u.pw == null || !u.pw.equalsIgnoreCase(r.need("pw"))) throw new Fail(401, "invalidLoginInfo");
        return session(u);
    }

    /** Facebook stand-in: the Facebook token stands in for Facebook's check and names the account. */
    private Object facebookLogin(Req r) {
        String fb = r.header("x-facebook-access-token");
        if (fb == null || fb.isEmpty()) throw new Fail(401, "no Facebook token");
        Store.User u = null;
        for (Store.User each : store.users.values()) if (fb.equals(each.facebookToken)) u = each;
        if (u == null) {
            u = new Store.User("fb-" + Store.md5(fb).substring(0, 10) + "@facebook.example", null);
            u.facebookToken = fb;
            store.users.put(u.email, u);
        }
        return session(u);
    }

    private JsonObject session(Store.User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject o = new JsonObject();
        o.addProperty("token", u.token);
        o.addProperty("email", u.email);
        o.addProperty("first_login", u.firstLogin);
        u.firstLogin = false;
        return o;
    }

    private Object signup(Req r) {
        String email = r.need("email");
        String pw = r.need("pw");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "invalid email");
        if (store.users.containsKey(email)) throw new Fail(409, "existEmail");
        store.users.put(email, new Store.User(email, pw));
        JsonObject o = new JsonObject();
        o.addProperty("email", email);
        return o;
    }

    /** Sets a temporary password; printing it stands in for the mail that would carry it. */
    private Object resetPassword(Req r) {
        Store.User u = store.users.get(r.need("email"));
        if (u == null) throw new Fail(404, "NoEmail");
        String temp = UUID.randomUUID().toString().substring(0, 8);
        u.pw = Store.md5(temp);
        u.token = null;
        System.out.println("password reset for " + u.email + ": " + temp);
        return ok();
    }

    private Object leave(Store.User u) {
        store.users.remove(u.email);
        return ok();
    }

    // ---- malls, products, categories ----

    private Object malls(Req r, Store.User u) {
        Search s = new Search(r.params);
        List<JsonObject> found = s.select(store.malls);
        JsonArray page = new JsonArray();
        for (JsonObject m : s.page(found)) page.add(store.mallJson(m, u));
        JsonObject o = new JsonObject();
        o.addProperty("total", found.size());
        o.add("malls", page);
        boolean counts = s.wantsCounts();
        o.add("demographics_counts", counts ? Search.flatCounts(found, "demographics", "demographic") : new JsonArray());
        o.add("keywords_counts", counts ? Search.flatCounts(found, "keywords", "keyword") : new JsonArray());
        return o;
    }

    private JsonObject products(Req r, Store.User u, List<JsonObject> docs) {
        Search s = new Search(r.params);
        List<JsonObject> found = s.select(docs);
        JsonArray page = new JsonArray();
        for (JsonObject p : s.page(found)) page.add(store.productJson(p, u, false));
        JsonObject o = new JsonObject();
        o.addProperty("total", found.size());
        o.add("products", page);
        boolean counts = s.wantsCounts();
        o.add("category_counts", counts ? Search.treeCounts(store.categoryTree, found, "categories") : new JsonArray());
        o.add("style_counts", counts ? Search.treeCounts(store.styleTree, found, "styles") : new JsonArray());
        o.add("tag_counts", counts ? Search.treeCounts(store.tagTree, found, "tags") : new JsonArray());
        o.add("event_keyword_counts", counts ? Search.treeCounts(store.eventTree, found, "event_keywords") : new JsonArray());
        return o;
    }

    private Object categories(Req r) {
        // One document per category at every depth, searched with its subtree and answered without
        // it: CategorySearchView walks the children, so each match is listed once.
        List<JsonObject> docs = new ArrayList<>();
        flatten(Search.treeCounts(store.categoryTree, store.products, "categories"), docs);
        Search s = new Search(r.params);
        List<JsonObject> found = s.select(docs);
        JsonArray page = new JsonArray();
        for (JsonObject c : s.page(found)) {
            JsonObject leaf = c.deepCopy();
            leaf.add("children", new JsonArray());
            page.add(leaf);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", found.size());
        o.add("categories", page);
        return o;
    }

    private static void flatten(JsonArray nodes, List<JsonObject> out) {
        for (JsonElement n : nodes) {
            JsonObject o = n.getAsJsonObject();
            o.add("current_score", o.get("count"));
            out.add(o);
            flatten(o.getAsJsonArray("children"), out);
        }
    }

    // ---- the user's tosses and malls ----

    private Object toss(Req r, Store.User u) {
        if (r.method.equals("GET")) {
            List<JsonObject> docs = new ArrayList<>();
            for (Map.Entry<Integer, Long> t : u.tosses.entrySet()) {
                JsonObject p = store.product(t.getKey()).deepCopy();
                JsonObject toss = new JsonObject();
                toss.addProperty("created_at", Store.date(t.getValue()));
                p.add("toss", toss);
                docs.add(p);
            }
            return products(r, u, docs);
        }
        if (r.method.equals("PUT")) {
            int id = r.needInt("id");
            if (store.product(id) == null) throw new Fail(404, "no such product");
            if (!u.tosses.containsKey(id)) u.tosses.put(id, System.currentTimeMillis());
            return ok();
        }
        if (r.method.equals("DELETE")) {
            if (u.tosses.remove(r.needInt("product_id")) == null) throw new Fail(404, "not tossed");
            return ok();
        }
        throw new Fail(405, "method not allowed");
    }

    private Object subscribe(Req r, Store.User u) {
        int id = r.needInt("id");
        if (store.mall(id) == null) throw new Fail(404, "no such mall");
        if (r.method.equals("PUT")) {
            if (!u.malls.contains(id) && u.malls.size() >= Store.MY_MALL_LIMIT) throw new Fail(409, "my-mall limit reached");
            u.malls.add(id);
        } else {
            u.malls.remove(id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("subscribed_malls_count", u.malls.size());
        return o;
    }

    // ---- home ----

    private Object home(Store.User u) {
        JsonArray cards = new JsonArray();
        int available = 0;
        for (JsonObject p : store.products) if (p.get("available").getAsBoolean()) available++;
        JsonObject total = card("total_products");
        total.addProperty("count", available);
        cards.add(total);

        JsonArray myMalls = new JsonArray();
        for (int mallId : u.malls) {
            JsonObject mall = store.mall(mallId);
            JsonObject mc = card("my_malls");
            mc.add("id", mall.get("id"));
            mc.add("mall_name", mall.get("mall_name"));
            mc.add("today_total_count", mall.get("today_total_count"));
            JsonArray items = new JsonArray();
            for (JsonObject p : newestFirst(store.products)) {
                if (p.get("mall_list_id").getAsInt() == mallId && items.size() < 6) items.add(store.productJson(p, u, false));
            }
            mc.add("items", items);
            myMalls.add(mc);
        }
        cards.add(card("my_malls", myMalls));

        JsonArray active = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject p : store.popups) {
            long start = Search.parseDate(p.get("start_date").getAsString()).getTime();
            long end = Search.parseDate(p.get("expiry").getAsString()).getTime();
            if (start <= now && now <= end) active.add(p);
        }
        cards.add(card("popup", active));

        JsonArray groups = new JsonArray();
        // TopMallCard reads "all" as no demographic filter and has six rank cells.
        for (String demo : new String[]{"all", "10대", "20대", "30대"}) {
            List<JsonObject> ms = new ArrayList<>();
            for (JsonObject mall : store.malls) {
                if (mall.get("hidden").getAsBoolean()) continue;
                if (demo.equals("all") || mall.getAsJsonArray("demographics").contains(new JsonPrimitive(demo))) ms.add(mall);
            }
            Collections.sort(ms, highestFirst("current_score"));
            JsonObject g = card("top_malls");
            g.addProperty("demographic", demo);
            JsonArray items = new JsonArray();
            for (JsonObject mall : ms) if (items.size() < 6) items.add(store.mallJson(mall, u));
            if (!ms.isEmpty()) {
                g.add("id", ms.get(0).get("id"));
                g.add("mall_name", ms.get(0).get("mall_name"));
                g.add("image_url", ms.get(0).get("image_url"));
            }
            g.add("items", items);
            groups.add(g);
        }
        cards.add(card("top_malls", groups));
        // The card ranks the styles by position.
        List<JsonObject> styles = new ArrayList<>();
        for (JsonElement style : Search.treeCounts(store.styleTree, store.products, "styles")) styles.add(style.getAsJsonObject());
        Collections.sort(styles, highestFirst("count"));
        cards.add(card("top_styles", array(styles)));

        JsonArray fresh = new JsonArray();
        for (JsonObject p : newestFirst(store.products)) if (store.isNew(p)) fresh.add(store.productJson(p, u, false));
        cards.add(card("new_products", fresh));
        return cards;
    }

    private static Comparator<JsonObject> highestFirst(final String field) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get(field).getAsInt() - a.get(field).getAsInt();
            }
        };
    }

    private static JsonObject card(String type) {
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        return c;
    }

    private static JsonObject card(String type, JsonArray items) {
        JsonObject c = card(type);
        c.add("items", items);
        return c;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> products) {
        List<JsonObject> sorted = new ArrayList<>(products);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString());
            }
        });
        return sorted;
    }

    private Object popupMetric(Req r, int id) {
        if (store.popup(id) == null) throw new Fail(404, "no such popup");
        String action = r.header("x-popup-action");
        if (!"link_click".equals(action) && !"open".equals(action) && !"card_delete".equals(action)) {
            throw new Fail(400, "unknown action");
        }
        Map<String, Integer> counts = store.popupMetrics.get(id);
        if (counts == null) {
            counts = new java.util.HashMap<>();
            store.popupMetrics.put(id, counts);
        }
        counts.put(action, counts.containsKey(action) ? counts.get(action) + 1 : 1);
        return "";
    }

    // ---- cart, orders, payment ----

    private Object cart(Req r, Store.User u) {
        if (r.method.equals("GET")) return store.cartJson(u);
        int pid = r.needInt("product_id");
        JsonObject product = store.product(pid);
        if (product == null) throw new Fail(404, "no such product");
        Integer vid = r.param("variant_id") == null ? null : r.needInt("variant_id");
        if (vid != null && Store.variant(product, vid) == null) throw new Fail(404, "no such variant");
        if (vid == null && product.getAsJsonArray("variants").size() > 0) throw new Fail(400, "variant_id is required");
        JsonObject key = store.cartLine(pid, vid, 0);
        JsonObject line = null;
        for (JsonObject l : u.cart) if (Store.sameLine(l, key)) line = l;
        if (r.method.equals("DELETE")) {
            if (line == null) throw new Fail(404, "not in the cart");
            u.cart.remove(line);
        } else if (r.method.equals("POST") || r.method.equals("PUT")) {
            int quantity = r.needInt("quantity");
            if (quantity < 1) throw new Fail(400, "quantity must be at least 1");
            if (line == null) {
                if (r.method.equals("PUT")) throw new Fail(404, "not in the cart");
                u.cart.add(store.cartLine(pid, vid, quantity));
            } else {
                line.addProperty("quantity", r.method.equals("POST") ? line.get("quantity").getAsInt() + quantity : quantity);
            }
        } else {
            throw new Fail(405, "method not allowed");
        }
        return store.cartJson(u);
    }

    private Object orders(Req r, Store.User u) {
        int size = r.param("size") == null ? 10 : r.needInt("size");
        int page = r.param("page") == null ? 1 : r.needInt("page");
        List<JsonObject> all = new ArrayList<>(u.orders);
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("order_datetime").getAsString().compareTo(a.get("order_datetime").getAsString());
            }
        });
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < all.size() && i < page * size; i++) out.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("orders", out);
        return o;
    }

    /** An item on its way or delivered can be confirmed, as OrderOptionCell offers. */
    private Object confirmItem(Store.User u, int itemId) {
        for (JsonObject order : u.orders) {
            for (JsonObject item : Store.orderCartItems(order)) {
                if (item.get("id").getAsInt() != itemId) continue;
                String status = item.get("status").getAsString();
                if (!status.equals("delivery_in_progress") && !status.equals("delivered")) throw new Fail(409, "not in delivery");
                item.addProperty("status", "confirmed");
                return ok();
            }
        }
        throw new Fail(404, "no such order item");
    }

    /** A deposit order not yet paid in can be cancelled; it leaves the order list. */
    private Object cancelDeposit(Store.User u, int orderId) {
        for (Iterator<JsonObject> it = u.orders.iterator(); it.hasNext(); ) {
            JsonObject order = it.next();
            if (order.get("id").getAsInt() != orderId) continue;
            if (!"deposit".equals(order.get("pay_method").getAsString()) || !"wait".equals(order.get("status").getAsString())) {
                throw new Fail(409, "only a waiting deposit order can be cancelled");
            }
            it.remove();
            return ok();
        }
        throw new Fail(404, "no such order");
    }

    /**
     * The payment page (billing stand-in). Unpaid by default: the page ends in Status/Fail. When a
     * test has set `paid`, the posted cart lines are checked against the user's cart and turned
     * into an order, and the page ends in Status/Success (or Status/Cancel with the reason).
     */
    private Object payment(Req r) {
        if (!paid) return payPage("Fail");
        Store.User u = store.userByToken(r.param("x_auth_email"), r.param("x_auth_token"));
        if (u == null) return cancel(6, new ArrayList<String>());
        List<JsonObject> lines = new ArrayList<>();
        List<String> bad = new ArrayList<>();
        int total = 0;
        Map<Integer, Integer> mallSums = new java.util.LinkedHashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.need("product_value")).getAsJsonArray()) {
                JsonObject want = e.getAsJsonObject();
                JsonObject p = store.product(want.get("product_id").getAsInt());
                JsonObject inCart = null;
                for (JsonObject l : u.cart) if (Store.sameLine(l, want)) inCart = l;
                if (p == null || inCart == null || want.get("quantity").getAsInt() > inCart.get("quantity").getAsInt()
                        || !p.get("available").getAsBoolean() || !p.get("toss_pay_product").getAsBoolean()
                        || p.get("product_price").getAsInt() == 0) {
                    bad.add(p == null ? String.valueOf(want.get("product_id")) : p.get("product_name").getAsString());
                    continue;
                }
                JsonObject v = Store.variant(p, want.has("variant_id") ? want.get("variant_id").getAsInt() : null);
                if (v != null && !v.get("in_stock").getAsBoolean()) {
                    return cancel(4, Collections.singletonList(p.get("product_name").getAsString()));
                }
                int mallId = p.get("mall_list_id").getAsInt();
                int sum = Store.unitPrice(p, v) * want.get("quantity").getAsInt();
                mallSums.put(mallId, (mallSums.containsKey(mallId) ? mallSums.get(mallId) : 0) + sum);
                lines.add(want);
            }
        } catch (RuntimeException e) {
            if (e instanceof Fail) throw e;
            return cancel(5, bad);
        }
        if (!bad.isEmpty() || lines.isEmpty()) return cancel(5, bad);
        for (Map.Entry<Integer, Integer> e : mallSums.entrySet()) {
            JsonObject d = store.mall(e.getKey()).getAsJsonArray("delivery_options").get(0).getAsJsonObject();
            total += e.getValue() + (e.getValue() < d.get("free_limit").getAsInt() ? d.get("fee").getAsInt() : 0);
        }
        if (total != r.needInt("total_price")) return cancel(3, new ArrayList<String>());
        u.orders.add(store.order(u, "card", lines));
        Store.takeFromCart(u, lines);
        u.recent = store.recent(u.email, r.param("receiver_name"), r.param("receiver_phone"), r.param("receiver_email"),
                r.param("receiver_postcode"), r.param("receiver_address1"), r.param("receiver_address2"));
        return payPage("Success");
    }

    private String cancel(int code, List<String> failItems) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        JsonArray names = new JsonArray();
        for (String n : failItems) names.add(n);
        o.add("fail_items", names);
        try {
            return payPage("Cancel?" + URLEncoder.encode(o.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String payPage(String status) {
        String url = "tosspaylink://Status/" + status;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + url
                + "\"><title>결제</title></head><body><p>결제 처리 중</p><script>location.href='" + url + "';</script></body></html>";
    }

    // ---- the rest ----

    private Object version(String store) {
        if (!store.equals("google_play_store") && !store.equals("t_store")) throw new Fail(404, "unknown store");
        JsonObject o = new JsonObject();
        o.addProperty("current", this.store.currentVersion);
        o.addProperty("available", this.store.availableVersion);
        o.addProperty("store_url", "market://details?id=kr.co.galdario.toss");
        return o;
    }

    private Object addresses(Req r, boolean road) {
        String q = r.need("query").trim();
        JsonArray found = new JsonArray();
        for (JsonObject a : store.addresses) {
            String hay = road ? a.get("road").getAsString() : a.get("jibun").getAsString() + " " + a.get("code").getAsString();
            if (hay.contains(q)) found.add(a);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", found.size());
        o.add("addresses", found);
        return o;
    }

    /** A plain placeholder image, one solid colour per name. */
    private static byte[] image(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** What the tracking page says for the statuses an order item takes here. */
    private static final Map<String, String> STATUS_TEXTS = new java.util.HashMap<>();

    static {
        STATUS_TEXTS.put("wait", "입금 대기");
        STATUS_TEXTS.put("paid", "결제 완료");
        STATUS_TEXTS.put("delivery_in_progress", "배송중");
        STATUS_TEXTS.put("delivered", "배송 완료");
        STATUS_TEXTS.put("confirmed", "구매 확정");
    }

    /** The product and delivery-tracking pages the data links to. */
    private String page(String kind, int id) {
        String body;
        if (kind.equals("product") && store.product(id) != null) {
            JsonObject p = store.product(id);
            body = "<h1>" + p.get("product_name").getAsString() + "</h1><p>" + p.get("mall_name").getAsString() + " · "
                    + p.get("product_price").getAsInt() + "원</p>";
        } else if (kind.equals("delivery") && store.orderItem(id) != null) {
            String status = store.orderItem(id).get("status").getAsString();
            body = "<h1>배송 조회</h1><p>주문 상품 " + id + ": " + (STATUS_TEXTS.containsKey(status) ? STATUS_TEXTS.get(status) : status) + "</p>";
        } else {
            throw new Fail(404, "no such page");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    // ---- plumbing ----

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "ok");
        return o;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static int id(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(404, "bad id " + s);
        }
    }

    private static void decode(String raw, List<String[]> out) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.add(new String[]{URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")});
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }
}
