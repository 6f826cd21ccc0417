/*
 * A cart line for one product and an optional variant, with a quantity. It can be serialized. Its
 * price and option text each fall back from an explicit value to the variant and then to the
 * product. The toCartText overloads build display and analytics strings from the options and the
 * quantity.
 */
package kr.co.galdario.toss.models.cart;

import java.io.Serializable;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.models.Product;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class CartItem implements Serializable {
    @Getter int productId;
    @Getter Product product;

    @Getter Integer variantId;
    @Getter Variant variant;
    @Getter Integer quantity;
    String optionsText;
    Integer amountPrice;

    /**
     * Only productId and variantId feed the hash; for example, productId 5 and variantId 2 give
     * 31*5+2 = 157, and a null variantId gives 155.
     */
    @Override
    public int hashCode() {
        int result = productId;
        result = 31 * result + (variantId != null ? variantId.hashCode() : 0);
        return result;
    }

    public String toCartText() { return toCartText(" x "); }

    public String toCartText(String delim) {
        return toCartText(delim, false, false);
    }

    /**
     * Uses "^" as the delimiter and keeps it even when there are no options, then turns every
     * comma into "@".
     */
    public String toGACartText() {
        return toCartText("^", false, true).replaceAll(",", "@");
    }
    // 쓰는 곳에 따라 상품 옵션 텍스트를 만들기위함
    public String toCartText(String delim, boolean withNameTag, boolean optionDelim) {
        String opt = getOptionsText();
        // With options, the text is an optional label, then the options, then delim. Without
        // options, it is just delim when optionDelim is set, otherwise empty.
        String optText = opt != null ? (withNameTag ? TossApp.context.getString(R.string.cart_option_text) : "") + opt + delim : (optionDelim ? delim : "");

        // Only reached when there are no options and optionDelim is false, so toCartText() for
        // quantity 3 gives "기본옵션 x 3".
        if(optText.length() == 0) {
            optText = "기본옵션" + delim;  // 옵션이 없을때 기본옵션을 넣도록한다.
        }

        return (optText + (withNameTag ? TossApp.context.getString(R.string.cart_quantity_text) : "") + quantity) ;
    }

    private String getOptionsText() {
        return optionsText != null ? optionsText : variant != null ? variant.getOptionsText() : null;
    }

    /**
     * Falls back from amountPrice to the variant price, then the product price, and finally 0 when
     * none is set.
     */
    public Integer getAmountPrice() {
        return this.amountPrice != null ? amountPrice :
                variant != null ? variant.getPrice() :
                        product != null ? product.getProductPrice() : Integer.valueOf(0);
    }

    /**
     * Multiplies the unit price by the quantity; a null quantity throws NullPointerException when
     * it is unboxed.
     */
    public Integer getTotalPrice() {
        return (getAmountPrice() * getQuantity());
    }
}
