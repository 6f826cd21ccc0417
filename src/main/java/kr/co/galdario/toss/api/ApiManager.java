/*
 * Wraps the app's server endpoints behind one singleton built on the Volley-based BaseApiManager:
 * a static initializer picks the server host from a stored developer level and then creates the
 * instance that getInstance returns. Each endpoint method packs its arguments into ApiParams or
 * into the path, then hands them, with a response class and the caller's callback, to the base
 * selectiveGet, Post, Put, Delete or Head helpers. Signed-in calls attach the headers from
 * getHeaders, which reads the email and tokens that setUserInfo, setFacebookUserInfo and logout
 * write to shared preferences. A Gson builder with underscore field names and a UTC date reader is
 * passed to the base class, and baseErrorHandle gives screens shared handling for network and 401
 * errors.
 */
package kr.co.galdario.toss.api;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tapjoy.Tapjoy;

import ian.and.lib.IanEncryption;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiParams;
import ian.and.lib.network.volley.ApiResponse;
import ian.and.lib.network.volley.BaseApiManager;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.response.AddressesResponse;
import kr.co.galdario.toss.api.response.CartGetResponse;
import kr.co.galdario.toss.api.response.CartResponse;
import kr.co.galdario.toss.api.response.CategoriesResponse;
import kr.co.galdario.toss.api.response.LoginResponse;
import kr.co.galdario.toss.api.response.MallsResponse;
import kr.co.galdario.toss.api.response.OrdersResponse;
import kr.co.galdario.toss.api.response.PointAndCouponResponse;
import kr.co.galdario.toss.api.response.PopupsResponse;
import kr.co.galdario.toss.api.response.ProductsResponse;
import kr.co.galdario.toss.api.response.RecentDeliveryResponse;
import kr.co.galdario.toss.api.response.SubscribeResponse;
import kr.co.galdario.toss.api.response.TosslinkResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.TossApp_;
import kr.co.galdario.toss.base.TossPref_;
import kr.co.galdario.toss.models.AppVersion;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.AccountActivity;
import kr.co.galdario.toss.views.AccountActivity_;
import kr.co.galdario.toss.views.contents.HomeFragment;
import kr.co.galdario.toss.views.contents.MyTossMainFragment;

public class ApiManager extends BaseApiManager {

    /**
     * Set once in the static block, and getInstance only returns it, so every caller shares this
     * object and its configuration.
     */
    static ApiManager instance;

    static {
        // Runs when the class first loads, so the application object and its preferences must
        // already exist. devLevel 0, which is also the default when unset, selects the first host
        // with DEBUG off. A value of 1 selects the staging host, and any other value selects the
        // third host, both with DEBUG on.
        TossPref_ pref = TossApp.getInstance().pref;
        String baseApi;
        int devValue = pref.devLevel().getOr(0);
        if (devValue == 0) {
            baseApi = "https://api.shopapp.example/1";
            DEBUG = false;
        } else if (devValue == 1) {
            baseApi = "https://api-staging.shopapp.example/1";
            DEBUG = true;
        } else {
            baseApi = "https://api-prestage.shopapp.example/1";
            DEBUG = true;
        }
        // The base class is initialized with the chosen host before the singleton is constructed.
        init(baseApi);
        instance = new ApiManager();
    }

    public static ApiManager getInstance() {
        return instance;
    }

    /**
     * Returns true when the error was handled here and false for any other status, so the caller
     * can fall back to its own handling. For example, a 404 reaches the default branch and returns
     * false. A 401 clears the stored login, closes the given activity and opens the login screen
     * for a result.
     */
    public boolean baseErrorHandle(ApiError error, Activity activity) {
        boolean result = true;
        log.error(error);
        switch (error.getStatusCode()) {

            // Statuses -1, 0 and 500 all get the same network-error toast and count as handled.
            case -1:
            case 0:
            case 500:
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;

            case 401:
                // The session is cleared even when activity is null; only the screen change
                // depends on having an activity.
                logout();
                if (activity != null) {
                    // The current screen is finished first, then used to start the login screen.
                    activity.finish();
                    AccountActivity_.intent(activity).type(AccountActivity.AccountViewType.Login).startForResult(9999);
                }
                break;

            default:
                result = false;
        }

        return result;
    }

    /**
     * The constant names are the text stored as the sign-up type, and logout compares that stored
     * text against Native.
     */
    public static enum SignUpType {
        Native,
        Facebook,
        KakaoTalk
    }

    /**
     * Turns server timestamp strings into Date values, reading them as UTC rather than the
     * device's time zone.
     */
    public class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A new formatter is made for each call, so no parsing state is shared between calls.
            // parse reads from the start of the string and ignores trailing text, so characters
            // after the seconds do not cause a failure. A string that does not match the pattern
            // is logged and yields a null Date instead of an exception.
            String date = element.getAsString();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed;
            try {
                parsed = formatter.parse(date);
            } catch (ParseException e) {
                log.error(e);
                parsed = null;
            }
            return parsed;
        }
    }

    /**
     * Field names map to lowercase underscore keys, so a field named productId reads the JSON key
     * product_id. Date fields go through the deserializer above.
     */
    public ApiManager() {
        gsonInit(new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateDeserializer()));
    }

    /**
     * Builds a new map on each call, so callers may add headers to it without affecting other
     * requests. A missing email or token becomes an empty string, and a missing or empty device
     * token is sent as the literal text null. Only the header names are logged, not their values.
     */
    public HashMap<String, String> getHeaders() {
        TossPref_ pref = TossApp_.getInstance().pref;
        String email = pref.email().getOr("");
        String accessToken = pref.accessToken().getOr("");
        String deviceToken = pref.deviceToken().getOr("null");
        deviceToken = deviceToken.isEmpty() ? "null" : deviceToken;
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-auth-device-token", deviceToken);
        headers.put("x-auth-email", email);
        headers.put("x-auth-token", accessToken);

        log.debug("header" + headers.keySet().toString());
        return headers;
    }

    /**
     * Counts the user as signed in if either the social token or the access token is stored; no
     * request is made to the server.
     */
    public boolean loginCheck() {
        TossPref_ pref = TossApp_.getInstance().pref;
        String snsToken = pref.snsToken().getOr(null);
        String accessToken = pref.accessToken().getOr(null);
        return snsToken != null || accessToken != null;
    }

    /**
     * Marks both fragments for reload, then clears the tokens and the sign-up type in one editor
     * that is applied at the end. The sign-up type is read from the preferences before apply, so
     * the check sees the old value. A Native account keeps its email, while any other sign-up type
     * also has its email cleared.
     */
    public void logout() {
        HomeFragment.forceRereload = true;
        MyTossMainFragment.forceReload = true;
        TossPref_ pref = TossApp_.getInstance().pref;
        TossPref_.TossPrefEditor_ editor = pref.edit();
        editor.accessToken().put(null);
        editor.snsToken().put(null);
        if (!"Native".equalsIgnoreCase(pref.signupType().getOr(""))) {
            editor.email().put(null);
        }
        editor.signupType().put(null);
        editor.apply();
    }

    /**
     * Stores the session from an email sign-in and marks its sign-up type as Native, so a later
     * logout keeps the email.
     */
    public void setUserInfo(String email, String passwd, String accessToken) {
        TossPref_ pref = TossApp_.getInstance().pref;
        TossPref_.TossPrefEditor_ editor = pref.edit();
        editor.accessToken().put(accessToken);
        editor.email().put(email);
        editor.signupType().put(SignUpType.Native.toString());
        editor.apply();
    }

    /**
     * Stores a Facebook session: the Facebook token goes into snsToken, the server token into
     * accessToken, and the sign-up type becomes Facebook, so a later logout also clears the email.
     */
    public void setFacebookUserInfo(String email, String appToken, String snsToken, String facebookId) {
        TossPref_ pref = TossApp_.getInstance().pref;
        TossPref_.TossPrefEditor_ editor = pref.edit();
        editor.snsToken().put(snsToken);
        editor.signupType().put(SignUpType.Facebook.toString());
        editor.snsId().put(facebookId);
        editor.accessToken().put(appToken);
        editor.email().put(email);
        editor.apply();
    }

    /**
     * Builds its own headers instead of calling getHeaders, sending the device token and the
     * Facebook access token with empty parameters. As in getHeaders, the device token falls back
     * to the text null.
     */
    public LoginResponse facebookLogin(String accessToken, ApiResponse<LoginResponse> callback) throws ApiError {
        String snsToken = accessToken;
        TossPref_ pref = TossApp_.getInstance().pref;
        String deviceToken = pref.deviceToken().getOr("null");
        deviceToken = deviceToken.isEmpty() ? "null" : deviceToken;
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-auth-device-token", deviceToken);
        headers.put("x-facebook-access-token", snsToken);
        return selectiveGet(LoginResponse.class, "/facebook/auth", callback, new ApiParams(), headers);
    }

    /**
     * 로그인 한다.
     *
     * @throws ApiError
     */
    public LoginResponse login(String email, String passwd, ApiResponse<LoginResponse> callback) throws ApiError {
        // The password is sent only as an MD5 hash, and the device token is sent as a form field
        // rather than a header. No auth headers are attached to this call.
        ApiParams params = new ApiParams();
        TossPref_ pref = TossApp_.getInstance().pref;
        //		파라메터에 들어갈 내용
        params.put("email", email);
        params.put("pw", IanEncryption.md5hash(passwd));
        String deviceToken = pref.deviceToken().getOr("null");
        deviceToken = deviceToken.isEmpty() ? "null" : deviceToken;
        params.put("deviceToken", deviceToken);

        return selectivePost(LoginResponse.class, "/login", callback, params, null);
    }

    /**
     * 팝업정보 (/popups)
     */
    public PopupsResponse getPopups(QueryBuilder queryBuilder, ApiResponse<PopupsResponse> callback) {
        // A null builder means the request has no query parameters. No auth headers are sent with
        // this call.
        ApiParams query = null;
        if (queryBuilder != null) {
            query = queryBuilder.apiParams();
        }

        return selectiveGet(PopupsResponse.class, "/popups", callback, query, null);
    }


    /**
     * 회원가입
     *
     * @throws ApiError
     */
    public String signup(String email, String passwd, ApiResponse callback) throws ApiError {
        // Sends the email and the MD5 hash of the password without auth headers, and returns the
        // server body as a plain String.
        ApiParams params = new ApiParams();
        params.put("email", email);
        params.put("pw", IanEncryption.md5hash(passwd));

        return selectivePost(String.class, "/signup", callback, params, null);
    }

    /**
     * 회원탈퇴
     *
     * @throws ApiError
     */
    public String leave(String passwd, ApiResponse callback) throws ApiError {
        // Deletes the signed-in account using the hashed current password plus the auth headers.
        ApiParams params = new ApiParams();
        params.put("pw", IanEncryption.md5hash(passwd));

        return selectiveDelete(String.class, "/private/leave", callback, params, getHeaders());
    }

    /**
     * FB계정 회원탈퇴
     *
     * @throws ApiError
     */
    public String leaveWithFacebook(String facebookId, ApiResponse callback) throws ApiError {
        // Sends the Facebook id in place of the password hash that leave uses.
        ApiParams params = new ApiParams();
        params.put("facebook_id", facebookId);
        return selectiveDelete(String.class, "/private/facebook/leave", callback, params, getHeaders());
    }


    /**
     * 비밀번호 변경 (현재 비밀번호, 새비밀번호)
     *
     * @param current  현재 비밀번호
     * @param newPasws 새로 바꿀 비밀번호
     * @throws ApiError
     */
    public String changePassword(String current, String newPasws, ApiResponse callback) throws ApiError {
        // Both the current and the new password are hashed with the same MD5 helper as login, so
        // no plain password is sent in this request.
        ApiParams params = new ApiParams();
        params.put("current_pw", IanEncryption.md5hash(current));
        params.put("new_pw", IanEncryption.md5hash(newPasws));

        return selectivePut(String.class, "/private/pwchange", callback, params, getHeaders());
    }

    /**
     * 비밀번호 찾기
     *
     * @throws ApiError
     */
    public String findPassword(String email, ApiResponse callback) throws ApiError {
        // Needs only the email and sends no auth headers, so it can run while signed out.
        ApiParams params = new ApiParams();
        params.put("email", email);

        return selectivePost(String.class, "/pwreset", callback, params, null);
    }

    /**
     * HOME BAR 반환 (/private/home)
     *
     * @throws ApiError
     */
    public String home(ApiResponse<String> callback) throws ApiError {
        // A signed-in GET whose body is returned unparsed as a String.
        return selectiveGet(String.class, "/private/home", callback, null, getHeaders());
    }

    /**
     * 토스 구독한 상품 가져오기 (/private/toss)
     *
     * @throws ApiError
     */
    public ProductsResponse getToss(QueryBuilder queryBuilder, ApiResponse<ProductsResponse> callback) throws ApiError {
        // Query parameters come from the builder when one is given; otherwise the request has
        // none.
        ApiParams query = null;
        if (queryBuilder != null) {
            query = queryBuilder.apiParams();
        }
        return selectiveGet(ProductsResponse.class, "/private/toss", callback, query, getHeaders());
    }

    /**
     * 상품을 토스한다. (/private/toss)
     *
     * @param id       상품 id
     * @throws ApiError
     */
    public String toss(String id, final ApiResponse callback) throws ApiError {
        // The reload flag is set before the request is sent, so MyTossMainFragment is marked for
        // reload whether or not the toss succeeds. The product is sent under the key id here.
        ApiParams params = new ApiParams();
        params.put("id", id);
        MyTossMainFragment.forceReload = true;
        return selectivePut(String.class, "/private/toss", callback, params, getHeaders());
    }

    /**
     * 토스한 상품을 토스 취소한다.
     *
     * @throws ApiError
     */
    public String tossCancel(String productId, final ApiResponse callback) throws ApiError {
        // Unlike toss, this call names the product with product_id, and it sets the same reload
        // flag before sending.
        ApiParams params = new ApiParams();
        params.put("product_id", productId);
        MyTossMainFragment.forceReload = true;
        return selectiveDelete(String.class, "/private/toss", callback, params, getHeaders());
    }

    /**
     * 몰 구독하기 (/private/malls)
     *
     * @throws ApiError
     */
    public SubscribeResponse subscribe(String id, final ApiResponse<SubscribeResponse> callback) throws ApiError {
        // The Tapjoy action is reported before the request goes out, so it is counted even if the
        // subscription call fails.
        ApiParams params = new ApiParams();
        params.put("id", id);
        Tapjoy.actionComplete("YOUR_TAPJOY_ACTION_ID");
        return selectivePut(SubscribeResponse.class, "/private/malls", callback, params, getHeaders());
    }

    /**
     * 몰 구독 해지하기 (/private/malls)
     *
     * @throws ApiError
     */
    public SubscribeResponse unsubscribe(String id, final ApiResponse<SubscribeResponse> callback) throws ApiError {
        // Uses the same path and id field as subscribe, but with DELETE and without a Tapjoy
        // report.
        ApiParams params = new ApiParams();
        params.put("id", id);

        return selectiveDelete(SubscribeResponse.class, "/private/malls", callback, params, getHeaders());
    }


    /**
     * 전체 몰을 가져온다 (/malls)
     *
     * @param queryBuilder 쿼리 빌더로 파라미터 생성
     * @throws ApiError
     */
    public MallsResponse getMalls(QueryBuilder queryBuilder, ApiResponse<MallsResponse> callback) throws ApiError {
        // A null builder means no query parameters; the auth headers are attached as in the
        // signed-in calls.
        ApiParams query = null;
        if (queryBuilder != null) {
            query = queryBuilder.apiParams();
        }
        return selectiveGet(MallsResponse.class, "/malls", callback, query, getHeaders());
    }

    /**
     * id 에 따른 몰 1개를 가져온다. (/mall/{id})
     *
     * @throws ApiError
     */
    public Mall getMall(Integer id, final ApiResponse<Mall> callback) throws ApiError {
        // The id is joined into the path, so id 42 requests /mall/42.
        return selectiveGet(Mall.class, "/mall/" + id, callback, null, getHeaders());
    }


    /**
     * 상품 목록을 가져온다. (/products)
     *
     * @param queryBuilder 쿼리 빌더로 파라미터 생성
     * @throws ApiError
     */
    public ProductsResponse getProducts(QueryBuilder queryBuilder, ApiResponse<ProductsResponse> callback) throws ApiError {
        // Same query handling as getMalls, with the auth headers attached.
        ApiParams query = null;
        if (queryBuilder != null) {
            query = queryBuilder.apiParams();
        }
        return selectiveGet(ProductsResponse.class, "/products", callback, query, getHeaders());
    }

    /**
     * id 에 따른 상품 1개를 가져온다. (/product/{id})
     *
     * @throws ApiError
     */
    public Product getProduct(Integer id, final ApiResponse<Product> callback) throws ApiError {
        // As in getMall, the id is appended to the path, so 7 requests /product/7.
        return selectiveGet(Product.class, "/product/" + id, callback, null, getHeaders());
    }


    /**
     * 카테고리 목록을 가져온다. (/categories)
     *
     * @param queryBuilder 쿼리 빌더로 파라미터 생성
     */
    public CategoriesResponse getCategories(QueryBuilder queryBuilder, ApiResponse<CategoriesResponse> callback) {
        // A null builder means no query parameters.
        ApiParams query = null;
        if (queryBuilder != null) {
            query = queryBuilder.apiParams();
        }
        return selectiveGet(CategoriesResponse.class, "/categories", callback, query, getHeaders());
    }


    /**
     * 버전체크 (/version/android)
     */
    public AppVersion getVersion(ApiResponse<AppVersion> callback) {
        // The store type's text is appended to the path, and no headers are sent, so the check
        // does not depend on sign-in.
        String versionApi = "/version/android/" + TossApp.STORE_TYPE.toString();
        return selectiveGet(AppVersion.class, versionApi, callback, null, null);
    }


    public AddressesResponse getAddresses(boolean type, String query, ApiResponse<AddressesResponse> callback) {
        // A true type selects the road path and false the post path; the search text goes in the
        // query parameter.
        String groute = "/pay/address/" + (type ? "road" : "post");
        ApiParams params = new ApiParams();
        params.put("query", query);
        return selectiveGet(AddressesResponse.class, groute, callback, params, getHeaders());
    }

    /**
     * 장바구니 정보 반환 (/private/cart)
     */
    public CartGetResponse getCartList(ApiResponse<CartGetResponse> callback) {
        // A signed-in GET with no parameters; the auth headers identify the user.
        return selectiveGet(CartGetResponse.class, "/private/cart", callback, null, getHeaders());
    }

    /**
     * 장바구니 상품 추가 (/private/cart)
     */
    public CartResponse addCartItem(CartItem item, ApiResponse<CartResponse> callback) {
        // variant_id is sent only when the item has one, so a product without variants posts just
        // product_id and quantity.
        String groute = "/private/cart";
        ApiParams params = new ApiParams();
        params.put("product_id", item.getProductId());
        if (item.getVariantId() != null) {
            params.put("variant_id", item.getVariantId());
        }
        params.put("quantity", item.getQuantity());

        return selectivePost(CartResponse.class, groute, callback, params, getHeaders());
    }

    /**
     * 장바구니 상품 수 동기화 (/private/cart)
     */
    public CartResponse modifyCartItem(CartItem item, Integer amount, ApiResponse<CartResponse> callback) {
        // Sends amount as the new quantity instead of the item's own quantity, using PUT on the
        // same path as addCartItem.
        String groute = "/private/cart";
        ApiParams params = new ApiParams();
        params.put("product_id", item.getProductId());
        if (item.getVariantId() != null) {
            params.put("variant_id", item.getVariantId());
        }
        params.put("quantity", amount);

        return selectivePut(CartResponse.class, groute, callback, params, getHeaders());
    }

    /**
     * 장바구니 상품 삭제 (/private/cart)
     */
    public CartResponse removeCartItem(CartItem item, ApiResponse<CartResponse> callback) {
        // Identifies the cart line by product and its optional variant only; no quantity is sent.
        String groute = "/private/cart";
        ApiParams params = new ApiParams();
        params.put("product_id", item.getProductId());
        if (item.getVariantId() != null) {
            params.put("variant_id", item.getVariantId());
        }

        return selectiveDelete(CartResponse.class, groute, callback, params, getHeaders());
    }

    /**
     * 주문 목록(/pay/orders)
     */
    public OrdersResponse orderList(int size, int page, ApiResponse<OrdersResponse> callback) {
        // Paging goes into the path itself and params stays null, so size 20 and page 2 request
        // /pay/orders?size=20&page=2.
        String groute = "/pay/orders?size=" + size + "&page=" + page;
        return selectiveGet(OrdersResponse.class, groute, callback, null, getHeaders());
    }

    public RecentDeliveryResponse getRecentDeliveryInfo(ApiResponse<RecentDeliveryResponse> callback) {
        // Takes no input; the signed-in user comes from the auth headers.
        String groute = "/pay/recent";
        return selectiveGet(RecentDeliveryResponse.class, groute, callback, null, getHeaders());
    }

    public String setOrderItemConfrim(int id, ApiResponse<String> callback) {
        // A PUT with no body parameters, where the order item id in the path is the only input.
        String groute = "/pay/confirm/item/" + id;
        return selectivePut(String.class, groute, callback, null, getHeaders());
    }

    public String deleteOrderItemDeposit(int id, ApiResponse<String> callback) {
        // Deletes by order id in the path with no parameters.
        return selectiveDelete(String.class, "/pay/orders/" + id, callback, null, getHeaders());
    }

    public TosslinkResponse getTosslink(int id, ApiResponse<TosslinkResponse> callback) {
        // The id is appended to the path, so 5 requests /push/5.
        return selectiveGet(TosslinkResponse.class, "/push/" + id, callback, null, getHeaders());
    }

    /**
     * APP 팝업에 메트릭 전송
     */
    public String homeCardTracking(int id, String action, ApiResponse<String> callback) {
        // Sent as a HEAD request, so the action travels in an x-popup-action header. The header is
        // added to the fresh map from getHeaders.
        String groute = "/popup/" + id + "/metrics";
        HashMap<String, String> header = getHeaders();
        header.put("x-popup-action", action);
        return selectiveHead(String.class, groute, callback, null, header);
    }

    /**
     * 사용자 포인트 & 쿠폰 (/private/user/info)
     */
    public PointAndCouponResponse getPointAndCoupon(ApiResponse<PointAndCouponResponse> callback) {
        // A signed-in GET with no parameters.
        return selectiveGet(PointAndCouponResponse.class, "/private/user/info", callback, null, getHeaders());
    }
}
