/*
 * Part of the replacement for the app's API server used for runs and tests here (see ApiServer).
 * The in-memory data it seeds when it starts (malls, products, trees, popups, users, orders,
 * addresses, version) and the JSON forms the app reads.
 */
package kr.co.galdario.toss.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Store {

    /** MyMallCard has ten cells and no add button at ten malls. */
    static final int MY_MALL_LIMIT = 10;
    static final long HOUR = 3600 * 1000L;

    static class User {
        String email;
        String pw;
        String facebookToken;
        String token;
        boolean firstLogin = true;
        final Set<Integer> malls = new LinkedHashSet<>();
        final Map<Integer, Long> tosses = new LinkedHashMap<>();
        final List<JsonObject> cart = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        JsonObject point;
        JsonObject coupon;
        JsonObject recent;

        User(String email, String pw) {
            this.email = email;
            this.pw = pw;
            point = new JsonObject();
            point.addProperty("total", 0);
            point.addProperty("expiring_points", 0);
            point.addProperty("expire_date", day(System.currentTimeMillis() + 30 * 24 * HOUR));
            point.add("point_balance_list", new JsonArray());
            coupon = new JsonObject();
            coupon.addProperty("total", 0);
            coupon.add("coupons", new JsonArray());
        }
    }

    final String base;
    final long now = System.currentTimeMillis();
    final List<JsonObject> malls = new ArrayList<>();
    final List<JsonObject> products = new ArrayList<>();
    final List<JsonObject> popups = new ArrayList<>();
    final List<JsonObject> addresses = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, String> pushLinks = new HashMap<>();
    final Map<Integer, Map<String, Integer>> popupMetrics = new HashMap<>();
    JsonArray categoryTree, styleTree, tagTree, eventTree;
    /** The app versions GET /version/android/... reports: below available an update is forced, below current it is offered. */
    String currentVersion = "1.0", availableVersion = "1.0";
    int nextId = 5000;

    /** @param base the server's own root URL, for images and pages it serves itself */
    Store(String base) {
        this.base = base;
        categoryTree = tree(node("의류", node("상의", node("티셔츠"), node("셔츠")), node("하의", node("청바지"), node("슬랙스"))),
                node("신발", node("스니커즈"), node("구두")), node("가방", node("백팩"), node("토트백")));
        styleTree = tree(node("캐주얼", node("스트릿"), node("베이직")), node("미니멀", node("모노톤"), node("오피스룩")),
                node("빈티지", node("레트로")));
        // Tags and event keywords come in groups: ProductCell prints the second level.
        tagTree = tree(node("소재", node("면"), node("린넨"), node("데님"), node("가죽")));
        eventTree = tree(node("이벤트", node("세일"), node("신상"), node("무료배송")));

        // name, toss pay, hidden, delivery fee, free limit, keywords, demographics
        Object[][] mallRows = {
                {"모노룸", true, false, 2500, 30000, "미니멀,베이직", "20대,30대"},
                {"데일리코튼", true, false, 3000, 50000, "캐주얼,베이직", "10대,20대"},
                {"어반핏", false, false, 2500, 40000, "스트릿,캐주얼", "10대,20대"},
                {"봄날상점", true, false, 2000, 20000, "러블리,캐주얼", "20대"},
                {"블랙라벨", false, false, 3000, 70000, "오피스룩,미니멀", "30대"},
                {"린넨하우스", true, false, 2500, 30000, "내추럴,빈티지", "30대,40대"},
                {"스니커랩", false, false, 0, 0, "스트릿,신발", "10대,20대"},
                {"숨은상점", false, true, 2500, 30000, "빈티지", "20대"},
                {"플레인웨어", true, false, 2500, 30000, "베이직,미니멀", "20대,30대"},
                {"가죽공방", false, false, 3000, 50000, "가죽,클래식", "30대,40대"},
                {"주말시장", false, false, 2500, 30000, "캐주얼,러블리", "10대"},
        };
        for (int i = 0; i < mallRows.length; i++) {
            Object[] r = mallRows[i];
            int id = i + 1;
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("mall_name", (String) r[0]);
            m.addProperty("new", i >= 5 && i <= 8);
            m.addProperty("hidden", (Boolean) r[2]);
            m.add("keywords", list(((String) r[5]).split(",")));
            m.add("demographics", list(((String) r[6]).split(",")));
            m.addProperty("image_url", base + "/img/mall" + id + ".png");
            m.addProperty("banner_url", base + "/img/banner" + id + ".png");
            m.addProperty("summary", r[0] + " - " + r[5] + " 스타일을 모은 쇼핑몰");
            m.add("event", list(i % 2 == 0 ? new String[]{"세일"} : new String[0]));
            JsonObject d = new JsonObject();
            d.addProperty("id", 100 + id);
            d.addProperty("fee", (Integer) r[3]);
            d.addProperty("free_limit", (Integer) r[4]);
            d.addProperty("mall_list_id", id);
            JsonArray ds = new JsonArray();
            ds.add(d);
            m.add("delivery_options", ds);
            m.addProperty("toss_pay_mall", (Boolean) r[1]);
            m.addProperty("mall_phone", "02-555-01" + (10 + id));
            m.addProperty("current_score", 100 - i * 7 % 40);
            m.addProperty("start_date", date(now - (400 - i * 45) * 24 * HOUR));
            malls.add(m);
        }

        // mall, name, price, category path, style path, tag, event, options ("cs" colour+size, "c" colour), hours ago
        Object[][] rows = {
                {1, "오버핏 무지 티셔츠", 19000, "의류/상의/티셔츠", "미니멀/모노톤", "면", "신상", "cs", 3},
                {1, "옥스포드 셔츠", 32000, "의류/상의/셔츠", "미니멀/오피스룩", "면", "", "c", 30},
                {1, "와이드 슬랙스", 39000, "의류/하의/슬랙스", "미니멀/오피스룩", "", "세일", "cs", 5},
                {1, "레더 토트백", 59000, "가방/토트백", "미니멀/모노톤", "가죽", "", "", 200},
                {2, "코튼 반팔 티셔츠", 12000, "의류/상의/티셔츠", "캐주얼/베이직", "면", "무료배송", "cs", 2},
                {2, "스트레이트 청바지", 45000, "의류/하의/청바지", "캐주얼/베이직", "데님", "", "cs", 50},
                {2, "캔버스 백팩", 29000, "가방/백팩", "캐주얼/스트릿", "", "세일", "c", 8},
                {2, "린넨 셔츠", 0, "의류/상의/셔츠", "캐주얼/베이직", "린넨", "", "", 90},
                {3, "그래픽 후드 티셔츠", 35000, "의류/상의/티셔츠", "캐주얼/스트릿", "면", "신상", "cs", 1},
                {3, "카고 청바지", 52000, "의류/하의/청바지", "캐주얼/스트릿", "데님", "", "", 70},
                {3, "하이탑 스니커즈", 69000, "신발/스니커즈", "캐주얼/스트릿", "가죽", "", "", 10},
                {4, "플라워 셔츠", 27000, "의류/상의/셔츠", "빈티지/레트로", "면", "세일", "c", 4},
                {4, "데님 슬랙스", 33000, "의류/하의/슬랙스", "캐주얼/베이직", "데님", "", "cs", 120},
                {4, "미니 토트백", 24000, "가방/토트백", "빈티지/레트로", "", "신상", "", 6},
                {5, "울 슬랙스", 89000, "의류/하의/슬랙스", "미니멀/오피스룩", "", "", "cs", 40},
                {5, "더비 구두", 120000, "신발/구두", "미니멀/오피스룩", "가죽", "", "", 300},
                {6, "린넨 와이드 셔츠", 42000, "의류/상의/셔츠", "빈티지/레트로", "린넨", "무료배송", "cs", 12},
                {6, "린넨 밴딩 슬랙스", 38000, "의류/하의/슬랙스", "미니멀/모노톤", "린넨", "", "c", 20},
                {7, "러닝 스니커즈", 79000, "신발/스니커즈", "캐주얼/스트릿", "", "세일", "", 7},
                {7, "캔버스 스니커즈", 49000, "신발/스니커즈", "캐주얼/베이직", "", "", "", 100},
                {8, "빈티지 가죽 백팩", 99000, "가방/백팩", "빈티지/레트로", "가죽", "", "", 15},
        };
        for (int i = 0; i < rows.length; i++) {
            Object[] r = rows[i];
            JsonObject mall = malls.get((Integer) r[0] - 1);
            int id = i + 1;
            int price = (Integer) r[2];
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("product_name", (String) r[1]);
            p.add("mall_name", mall.get("mall_name"));
            p.add("mall_list_id", mall.get("id"));
            p.addProperty("image", base + "/img/product" + id + ".png");
            p.addProperty("product_detail_link", base + "/page/product/" + id);
            p.addProperty("product_detail_link_mobile", base + "/page/product/" + id + "?m=1");
            p.addProperty("product_price", price);
            p.add("toss_pay_product", mall.get("toss_pay_mall"));
            // One product has left its mall's shop: it can no longer be bought.
            p.addProperty("available", id != 14);
            p.addProperty("updated_at", date(now - (Integer) r[8] * HOUR));
            p.addProperty("current_score", (id * 37) % 100);
            p.add("categories", list(((String) r[3]).split("/")));
            p.add("styles", list(((String) r[4]).split("/")));
            p.add("tags", list(((String) r[5]).isEmpty() ? new String[0] : new String[]{"소재", (String) r[5]}));
            p.add("event_keywords", list(((String) r[6]).isEmpty() ? new String[0] : new String[]{"이벤트", (String) r[6]}));
            p.add("styles_tree", Search.treeCounts(styleTree, Arrays.asList(p), "styles"));
            p.add("tags_tree", Search.treeCounts(tagTree, Arrays.asList(p), "tags"));
            p.add("event_keywords_tree", Search.treeCounts(eventTree, Arrays.asList(p), "event_keywords"));
            addOptions(p, (String) r[7], price);
            products.add(p);
        }
        for (JsonObject m : malls) {
            int items = 0, today = 0, sum = 0;
            for (JsonObject p : products) {
                if (p.get("mall_list_id").getAsInt() != m.get("id").getAsInt()) continue;
                items++;
                sum += p.get("product_price").getAsInt();
                if (isNew(p)) today++;
            }
            m.addProperty("item_count", items);
            m.addProperty("new_item_count", today);
            m.addProperty("today_total_count", today);
            m.addProperty("average_product_price", items == 0 ? 0 : sum / items);
            m.addProperty("updated_at", date(now - m.get("id").getAsInt() * 5 * HOUR));
        }

        popups.add(popup(1, "신규 쇼핑몰 입점", "<p>새로운 쇼핑몰이 입점했습니다.</p>", "tosslink://Malls", "보러가기", "top", 1, -3, 30));
        popups.add(popup(2, "무료배송 이벤트", "<p>토스페이 결제 시 무료배송</p>", "tosslink://Products/{\"baseEventKeywords\":[\"무료배송\"]}",
                "상품 보기", "bottom", 2, -1, 10));
        popups.add(popup(3, "지난 공지", "<p>종료된 이벤트입니다.</p>", "tosslink://Popups", "", "top", 3, -40, -10));

        String[][] addr = {
                {"06236", "서울특별시 강남구 역삼동 823", "서울특별시 강남구 테헤란로 152"},
                {"04524", "서울특별시 중구 명동2가 54", "서울특별시 중구 명동길 14"},
                {"13529", "경기도 성남시 분당구 백현동 532", "경기도 성남시 분당구 판교역로 166"},
                {"48058", "부산광역시 해운대구 우동 1408", "부산광역시 해운대구 센텀남대로 35"},
                {"61945", "광주광역시 서구 치평동 1200", "광주광역시 서구 내방로 111"},
        };
        for (String[] a : addr) {
            JsonObject o = new JsonObject();
            o.addProperty("code", a[0]);
            o.addProperty("jibun", a[1]);
            o.addProperty("road", a[2]);
            o.addProperty("text", a[2]);
            addresses.add(o);
        }

        pushLinks.put(0, "tosslink://MyToss");
        pushLinks.put(1, "tosslink://Popups");
        pushLinks.put(2, "tosslink://Product/{\"id\":1}");
        pushLinks.put(3, "tosslink://Mall/{\"id\":2}");

        seedUser();
    }

    /** A known account: tester@shop.example / test1234. */
    private void seedUser() {
        User u = new User("tester@shop.example", md5("test1234"));
        u.firstLogin = false;
        users.put(u.email, u);
        u.malls.add(1);
        u.malls.add(2);
        u.tosses.put(1, now - 5 * HOUR);
        u.tosses.put(5, now - 4 * HOUR);
        u.tosses.put(9, now - 3 * HOUR);
        u.tosses.put(12, now - 2 * HOUR);
        JsonObject v1 = firstVariant(product(1));
        u.cart.add(cartLine(1, v1 == null ? null : v1.get("id").getAsInt(), 2));
        u.cart.add(cartLine(12, firstVariant(product(12)).get("id").getAsInt(), 1));
        u.point.addProperty("total", 3500);
        u.point.addProperty("expiring_points", 500);
        JsonArray bal = new JsonArray();
        bal.add(balance(day(now - 20 * 24 * HOUR), 3000));
        bal.add(balance(day(now - 2 * 24 * HOUR), 500));
        u.point.add("point_balance_list", bal);
        JsonArray cs = new JsonArray();
        cs.add(couponItem(1, "신규가입 3,000원 할인", 30, "30,000원 이상 구매 시", true));
        cs.add(couponItem(2, "무료배송 쿠폰", -2, "토스페이 결제 시", false));
        u.coupon.addProperty("total", 2);
        u.coupon.add("coupons", cs);
        u.recent = recent(u.email, "김토스", "01012345678", u.email, "06236", addresses.get(0).get("road").getAsString(), "3층");

        JsonObject deposit = order(u, "deposit", Arrays.asList(cartLine(2, firstVariant(product(2)).get("id").getAsInt(), 1)));
        deposit.addProperty("order_datetime", date(now - 26 * HOUR));
        JsonObject card = order(u, "card", Arrays.asList(cartLine(17, firstVariant(product(17)).get("id").getAsInt(), 1),
                cartLine(4, null, 1)));
        card.addProperty("order_datetime", date(now - 72 * HOUR));
        card.addProperty("status", "delivery_in_progress");
        for (JsonObject item : orderCartItems(card)) {
            item.addProperty("status", "delivery_in_progress");
            item.addProperty("delivery_search_url", base + "/page/delivery/" + item.get("id").getAsInt());
        }
        orderCartItems(card).get(1).addProperty("status", "delivered");
        u.orders.add(card);
        u.orders.add(deposit);
    }

    // ---- lookups ----

    JsonObject mall(int id) {
        for (JsonObject m : malls) if (m.get("id").getAsInt() == id) return m;
        return null;
    }

    JsonObject product(int id) {
        for (JsonObject p : products) if (p.get("id").getAsInt() == id) return p;
        return null;
    }

    JsonObject popup(int id) {
        for (JsonObject p : popups) if (p.get("id").getAsInt() == id) return p;
        return null;
    }

    /** An order item of any account, by its id. */
    JsonObject orderItem(int id) {
        for (User u : users.values()) {
            for (JsonObject order : u.orders) {
                for (JsonObject item : orderCartItems(order)) if (item.get("id").getAsInt() == id) return item;
            }
        }
        return null;
    }

    User userByToken(String email, String token) {
        User u = email == null ? null : users.get(email);
        return u != null && u.token != null && u.token.equals(token) ? u : null;
    }

    static JsonObject variant(JsonObject product, Integer variantId) {
        if (variantId == null || !product.has("variants")) return null;
        for (JsonElement v : product.getAsJsonArray("variants")) {
            if (v.getAsJsonObject().get("id").getAsInt() == variantId) return v.getAsJsonObject();
        }
        return null;
    }

    static JsonObject firstVariant(JsonObject product) {
        JsonArray vs = product.getAsJsonArray("variants");
        return vs == null || vs.size() == 0 ? null : vs.get(0).getAsJsonObject();
    }

    boolean isNew(JsonObject product) {
        Date d = Search.parseDate(product.get("updated_at").getAsString());
        return d != null && d.getTime() > now - 24 * HOUR;
    }

    // ---- JSON forms the app reads ----

    /** A mall as the app reads it, with the user's subscription. */
    JsonObject mallJson(JsonObject m, User u) {
        JsonObject o = m.deepCopy();
        o.addProperty("subscribed", u != null && u.malls.contains(m.get("id").getAsInt()));
        return o;
    }

    /** A product as the app reads it; options and variants only when asked for. */
    JsonObject productJson(JsonObject p, User u, boolean withOptions) {
        JsonObject o = p.deepCopy();
        for (String internal : new String[]{"categories", "styles", "tags", "event_keywords", "toss"}) o.remove(internal);
        if (!withOptions) {
            o.remove("options");
            o.remove("variants");
        }
        o.addProperty("tossed", u != null && u.tosses.containsKey(p.get("id").getAsInt()));
        return o;
    }

    JsonObject cartLine(int productId, Integer variantId, int quantity) {
        JsonObject line = new JsonObject();
        line.addProperty("product_id", productId);
        if (variantId != null) line.addProperty("variant_id", variantId);
        line.addProperty("quantity", quantity);
        return line;
    }

    /** The cart grouped by product: {contents:[{product_id, variants:[CartItem]}]}. */
    JsonObject cartJson(User u) {
        Map<Integer, JsonArray> byProduct = new LinkedHashMap<>();
        for (JsonObject line : u.cart) {
            int pid = line.get("product_id").getAsInt();
            if (!byProduct.containsKey(pid)) byProduct.put(pid, new JsonArray());
            JsonObject item = line.deepCopy();
            JsonObject v = variant(product(pid), line.has("variant_id") ? line.get("variant_id").getAsInt() : null);
            if (v != null) {
                item.add("variant", v);
                item.add("options_text", v.get("options_text"));
            }
            item.addProperty("amount_price", unitPrice(product(pid), v));
            byProduct.get(pid).add(item);
        }
        JsonArray contents = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : byProduct.entrySet()) {
            JsonObject raw = new JsonObject();
            raw.addProperty("product_id", e.getKey());
            raw.add("variants", e.getValue());
            contents.add(raw);
        }
        JsonObject o = new JsonObject();
        o.add("contents", contents);
        return o;
    }

    static int unitPrice(JsonObject product, JsonObject variant) {
        return variant != null ? variant.get("price").getAsInt() : product.get("product_price").getAsInt();
    }

    /**
     * A new order of the given cart lines, grouped by mall with each mall's delivery fee: a card
     * order is paid, a deposit order waits and carries the bank account to pay into.
     */
    JsonObject order(User u, String payMethod, List<JsonObject> lines) {
        String status = "card".equals(payMethod) ? "paid" : "wait";
        Map<Integer, JsonObject> byMall = new LinkedHashMap<>();
        int total = 0;
        for (JsonObject line : lines) {
            JsonObject p = product(line.get("product_id").getAsInt());
            JsonObject m = mall(p.get("mall_list_id").getAsInt());
            JsonObject om = byMall.get(m.get("id").getAsInt());
            if (om == null) {
                om = new JsonObject();
                om.addProperty("id", nextId++);
                om.add("mall_list_id", m.get("id"));
                om.add("mall_name", m.get("mall_name"));
                om.add("mall_phone", m.get("mall_phone"));
                om.add("order_items", new JsonArray());
                byMall.put(m.get("id").getAsInt(), om);
            }
            JsonObject oi = null;
            for (JsonElement e : om.getAsJsonArray("order_items")) {
                if (e.getAsJsonObject().get("product_id").getAsInt() == p.get("id").getAsInt()) oi = e.getAsJsonObject();
            }
            if (oi == null) {
                oi = new JsonObject();
                oi.add("product_id", p.get("id"));
                oi.add("product_name", p.get("product_name"));
                oi.add("product_img", p.get("image"));
                oi.add("product_link", p.get("product_detail_link"));
                oi.add("product_price", p.get("product_price"));
                oi.add("items", new JsonArray());
                om.getAsJsonArray("order_items").add(oi);
            }
            JsonObject v = variant(p, line.has("variant_id") ? line.get("variant_id").getAsInt() : null);
            JsonObject item = new JsonObject();
            item.addProperty("id", nextId++);
            item.add("product_id", p.get("id"));
            if (v != null) {
                item.add("variant_id", v.get("id"));
                item.add("options_text", v.get("options_text"));
            }
            item.add("quantity", line.get("quantity"));
            item.addProperty("amount_price", unitPrice(p, v));
            item.addProperty("status", status);
            oi.getAsJsonArray("items").add(item);
        }
        JsonArray oms = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : byMall.entrySet()) {
            JsonObject om = e.getValue();
            JsonObject d = mall(e.getKey()).getAsJsonArray("delivery_options").get(0).getAsJsonObject();
            int sum = 0;
            for (JsonElement oi : om.getAsJsonArray("order_items")) {
                for (JsonElement it : oi.getAsJsonObject().getAsJsonArray("items")) {
                    sum += it.getAsJsonObject().get("amount_price").getAsInt() * it.getAsJsonObject().get("quantity").getAsInt();
                }
            }
            boolean fee = sum < d.get("free_limit").getAsInt();
            om.add("delivery_price", d.get("fee"));
            om.add("delivery_free", d.get("free_limit"));
            om.addProperty("include_delivery_price", fee);
            total += sum + (fee ? d.get("fee").getAsInt() : 0);
            oms.add(om);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("order_datetime", date(System.currentTimeMillis()));
        o.addProperty("status", status);
        o.addProperty("pay_method", payMethod);
        o.addProperty("total_price", total);
        if ("deposit".equals(payMethod)) {
            JsonObject bank = new JsonObject();
            bank.addProperty("bank_name", "토스은행");
            bank.addProperty("account_number", "100-" + (200000 + o.get("id").getAsInt()) + "-01");
            bank.addProperty("owner", "(주)토스샵");
            o.add("bank_info", bank);
        }
        o.add("order_malls", oms);
        return o;
    }

    static List<JsonObject> orderCartItems(JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement om : order.getAsJsonArray("order_malls")) {
            for (JsonElement oi : om.getAsJsonObject().getAsJsonArray("order_items")) {
                for (JsonElement it : oi.getAsJsonObject().getAsJsonArray("items")) out.add(it.getAsJsonObject());
            }
        }
        return out;
    }

    /** Removes the lines the order bought from the cart, up to the quantity bought. */
    static void takeFromCart(User u, List<JsonObject> lines) {
        for (JsonObject bought : lines) {
            for (Iterator<JsonObject> it = u.cart.iterator(); it.hasNext(); ) {
                JsonObject line = it.next();
                if (!sameLine(line, bought)) continue;
                int left = line.get("quantity").getAsInt() - bought.get("quantity").getAsInt();
                if (left > 0) line.addProperty("quantity", left);
                else it.remove();
                break;
            }
        }
    }

    static boolean sameLine(JsonObject a, JsonObject b) {
        return a.get("product_id").getAsInt() == b.get("product_id").getAsInt()
                && String.valueOf(a.get("variant_id")).equals(String.valueOf(b.get("variant_id")));
    }

    JsonObject recent(String userEmail, String name, String phone, String email, String postcode, String a1, String a2) {
        JsonObject r = new JsonObject();
        r.addProperty("user_email", userEmail);
        r.addProperty("name", name);
        r.addProperty("phone", phone);
        r.addProperty("email", email);
        r.addProperty("postcode", postcode);
        r.addProperty("address1", a1);
        r.addProperty("address2", a2);
        return r;
    }

    // ---- seeding helpers ----

    private void addOptions(JsonObject p, String kind, int price) {
        int id = p.get("id").getAsInt();
        List<String[]> opts = new ArrayList<>();
        if (kind.contains("c")) opts.add(new String[]{"색상", "블랙", "화이트", "네이비"});
        if (kind.contains("s")) opts.add(new String[]{"사이즈", "S", "M", "L"});
        JsonArray options = new JsonArray();
        for (int i = 0; i < opts.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id * 10 + i);
            o.addProperty("name", opts.get(i)[0]);
            JsonArray values = new JsonArray();
            for (int j = 1; j < opts.get(i).length; j++) {
                JsonObject v = new JsonObject();
                v.addProperty("id", id * 100 + i * 10 + j);
                v.addProperty("value", opts.get(i)[j]);
                values.add(v);
            }
            o.add("values", values);
            options.add(o);
        }
        JsonArray variants = new JsonArray();
        if (!opts.isEmpty()) {
            int n = 0;
            int sizes = opts.size() > 1 ? 3 : 1;
            for (int c = 0; c < 3; c++) {
                for (int s = 0; s < sizes; s++) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", id * 1000 + n++);
                    boolean large = opts.size() > 1 && s == 2;
                    v.addProperty("price", price + (large ? 1000 : 0));
                    // The last colour is out of stock in its largest size.
                    v.addProperty("in_stock", !(c == 2 && s == sizes - 1));
                    JsonArray vo = new JsonArray();
                    vo.add(variantOption(options, 0, c));
                    String text = opts.get(0)[c + 1];
                    if (opts.size() > 1) {
                        vo.add(variantOption(options, 1, s));
                        text += ", " + opts.get(1)[s + 1];
                    }
                    v.addProperty("options_text", text);
                    v.add("options", vo);
                    variants.add(v);
                }
            }
        }
        p.add("options", options);
        p.add("variants", variants);
    }

    private static JsonObject variantOption(JsonArray options, int option, int value) {
        JsonObject o = options.get(option).getAsJsonObject();
        JsonObject v = o.getAsJsonArray("values").get(value).getAsJsonObject();
        JsonObject vo = new JsonObject();
        vo.add("option_id", o.get("id"));
        vo.add("id", v.get("id"));
        vo.add("value", v.get("value"));
        return vo;
    }

    private JsonObject popup(int id, String title, String text, String link, String linkText, String position,
                             int order, int startDays, int expiryDays) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("type", "popup");
        p.addProperty("image_url", base + "/img/popup" + id + ".png");
        p.addProperty("start_date", day(now + startDays * 24 * HOUR));
        p.addProperty("expiry", day(now + expiryDays * 24 * HOUR));
        p.addProperty("title", title);
        p.addProperty("link", link);
        p.addProperty("text", text);
        p.addProperty("link_text", linkText);
        p.addProperty("position", position);
        p.addProperty("order", order);
        return p;
    }

    private int treeId = 1;

    private JsonObject node(String name, JsonObject... children) {
        JsonObject n = new JsonObject();
        n.addProperty("id", treeId++);
        n.addProperty("name", name);
        n.addProperty("count", 0);
        n.add("children", tree(children));
        return n;
    }

    private static JsonArray tree(JsonObject... nodes) {
        JsonArray a = new JsonArray();
        for (JsonObject n : nodes) a.add(n);
        return a;
    }

    static JsonArray list(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static JsonObject balance(String date, int value) {
        JsonObject b = new JsonObject();
        b.addProperty("date", date);
        b.addProperty("value", value);
        return b;
    }

    private JsonObject couponItem(int id, String name, int dueDays, String condition, boolean usable) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("name", name);
        c.addProperty("due_date", day(now + dueDays * 24 * HOUR));
        c.addProperty("condition", condition);
        c.addProperty("usable", usable);
        return c;
    }

    /** The form ApiManager.DateDeserializer reads (UTC). */
    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String day(long millis) {
        return date(millis).substring(0, 10);
    }

    /** Lowercase hex MD5, the form the app sends passwords in. */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
