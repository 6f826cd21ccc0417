/*
 * Collects the buyer's contact and delivery details for a cart checkout, checks them, and passes
 * them on to the payment screen. On setup it fills the fields from the latest delivery info
 * fetched through the API. It also builds the payment-terms text from the names of the malls in
 * the cart. The address search, started for REQUEST_POSTCODE, fills the address and postcode on
 * return. Confirming packs the fields and cart items into an OrderPackage and starts the payment
 * screen for REQUEST_PAYMENT; when that screen returns code 10, this screen closes with RESULT_OK.
 */
package kr.co.galdario.toss.views;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ian.and.lib.IanStringUtil;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.response.RecentDeliveryResponse;
import kr.co.galdario.toss.base.structure.TossBaseFragmentActivity;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.models.Address;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.models.cart.TotalCartContainer;
import kr.co.galdario.toss.views.orders.AddressSearchActivity;
import kr.co.galdario.toss.views.orders.AddressSearchActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_payment_info_input)
public class PaymentInfoInputActivity extends TossBaseFragmentActivity {
    /**
     * Request codes that onActivityResult uses to tell a returning address search apart from a
     * returning payment screen.
     */
    static final int REQUEST_POSTCODE = 1;
    static final int REQUEST_PAYMENT = 2;

    @ViewById
    EditText nameField;
    @ViewById
    EditText phoneField;
    @ViewById
    EditText emailField;

    @ViewById
    EditText postCode1Field;
    @ViewById
    EditText address1Field;
    @ViewById
    EditText address2Field;

    @ViewById(R.id.paymentTermTextView)
    TextView paymentTermTextView;

    @ViewById
    CheckBox privacyCheckBox;

    @ViewById
    TossBaseHeaderView header;

    /**
     * Cart handed in by the caller; it is read on setup for mall names and on confirm for items
     * and the total price, so both paths depend on it being supplied.
     */
    @Extra
    TotalCartContainer totalCartContainer;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        header.setTitle(getString(R.string.order_info));
        header.addButton(true, R.drawable.comm_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The fetch is asynchronous, so anything typed before the response arrives is overwritten
        // by onSuccess; on error the fields stay as they are and the user fills them by hand.
        getAPI().getRecentDeliveryInfo(new ApiResponse<RecentDeliveryResponse>() {
            @Override
            public void onSuccess(RecentDeliveryResponse result) {
                nameField.setText(result.getName());
                phoneField.setText(result.getPhone());
                emailField.setText(result.getEmail());
                postCode1Field.setText(result.getPostcode());
                address1Field.setText(result.getAddress1());
                address2Field.setText(result.getAddress2());
            }

            @Override
            public void onError(ApiError e) {

            }
        });

        // Adds ", " only when something is already appended, so malls "A" and "B" give "A, B", and
        // an empty mall list gives an empty string.
        StringBuilder malls = new StringBuilder();
        for(Mall mall: totalCartContainer.getTossPayReadyMalls()) {
            if(malls.length() != 0) {
                malls.append(", ");
            }

            malls.append(mall.getMallName());
        }

        // The same joined names are passed twice, to fill two placeholders in the payment_term
        // format string.
        paymentTermTextView.setText(String.format(getString(R.string.payment_term),
                malls,
                malls));
    }

    @Click(R.id.btn_address_find)
    void postCodeFindClick() {
        AddressSearchActivity_
                .intent(this)
                .startForResult(REQUEST_POSTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_ADDRESS return fills the fields, so a cancelled search keeps what the user
        // typed; the address text and its code both come from the "address" extra.
        if(requestCode == REQUEST_POSTCODE && resultCode == AddressSearchActivity.RESULT_ADDRESS) {
            Address address = (Address)data.getSerializableExtra("address");

            address1Field.setText(address.getText());
            postCode1Field.setText(address.getCode());

        } else if(requestCode == REQUEST_PAYMENT && resultCode == 10) {
            // The payment screen returned code 10, so this screen reports RESULT_OK to its own
            // caller and closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public String screenName() {
        return "TOSSPayOrder";
    }

    @Click(R.id.btn_confirm)
    void confirmClick() {
        // Consent is checked before any field is read; without it, no other check runs.
        if(!privacyCheckBox.isChecked()) {
            Toast.makeText(this, R.string.signup_termsCheckMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        OrderPackage pkg = new OrderPackage();
        pkg.name = nameField.getText().toString();
        pkg.phone = phoneField.getText().toString();
        pkg.email = emailField.getText().toString();

        pkg.addr1 = address1Field.getText().toString();
        pkg.addr2 = address2Field.getText().toString();
        pkg.post1 = postCode1Field.getText().toString();

        // Checks run in order and stop at the first failure with a single toast: a name of 1 to 30
        // characters per the lengthCheck arguments, then phone, then email, then a non-empty first
        // address line and postcode. The second address line is not checked.
        if(!IanStringUtil.lengthCheck(pkg.name, 1, 30)) {
            Toast.makeText(this, R.string.signup_invalid_name, Toast.LENGTH_SHORT).show();

        } else if(!IanStringUtil.isValidPhoneNumber(pkg.phone)) {
            Toast.makeText(this, R.string.signup_invalid_phone, Toast.LENGTH_SHORT).show();

        } else if(!IanStringUtil.isValidEmail(pkg.email)) {
            Toast.makeText(this, getString(R.string.signup_invalidEmail), Toast.LENGTH_SHORT).show();

        } else if(pkg.addr1.length() == 0 || pkg.post1.length() == 0) {
            Toast.makeText(this, R.string.signup_invalid_address, Toast.LENGTH_SHORT).show();

        } else {
            // Each cart item becomes a map of product_id and quantity, plus variant_id only when
            // it is non-null; the whole list is turned into one JSON string with the API's Gson
            // and stored in payload.
            List<Map<String, Object>> payload = new ArrayList<>();
            for(CartItem cartItem: totalCartContainer.buildList()) {
                Map<String, Object> item = new HashMap<>();
                item.put("product_id", cartItem.getProductId());
                if(cartItem.getVariantId() != null) {
                    item.put("variant_id", cartItem.getVariantId());
                }
                item.put("quantity", cartItem.getQuantity());

                payload.add(item);
            }

            pkg.payload = ApiManager.getGson().toJson(payload);
            pkg.totalPrice = totalCartContainer.getTotalPrice();

            // The package travels to the payment screen as an extra, and its outcome comes back
            // through onActivityResult under REQUEST_PAYMENT.
            PaymentActivity_
                    .intent(this)
                    .pkg(pkg)
                    .startForResult(REQUEST_PAYMENT);
        }
    }

    @Click(R.id.privacyTextView)
    void privacyClick() {
        // Tapping the privacy text flips the terms text between VISIBLE and GONE.
        paymentTermTextView.setVisibility(paymentTermTextView.getVisibility() == View.VISIBLE? View.GONE: View.VISIBLE);
    }

    /**
     * Serializable so it can go into an intent extra; its package-private fields are set directly
     * by confirmClick.
     */
    public static class OrderPackage implements Serializable {
        String name;
        String phone;
        String email;
        String addr1;
        String addr2;
        String post1;
        String payload;
        int totalPrice = 0;

        /**
         * Builds the order parameters: the one name, phone and email each fill both the user_ and
         * receiver_ keys, product_value carries the JSON item list, and delivery_memo is always an
         * empty string.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> m = new HashMap<>();
            m.put("user_name", name);
            m.put("receiver_name", name);
            m.put("user_phone", phone);
            m.put("receiver_phone", phone);
            m.put("user_email", email);
            m.put("receiver_email", email);

            m.put("receiver_address1", addr1);
            m.put("receiver_address2", addr2);
            m.put("receiver_postcode", post1);

            m.put("product_value", payload);
            m.put("delivery_memo", "");

            m.put("total_price", totalPrice);

            return m;
        }
    }
}
