/*
 * Raw cart data for one product id. Its variant list is read from JSON as CartItems, and fill
 * attaches a Product to the items that carry that product's id.
 */
package kr.co.galdario.toss.models.cart;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.models.Product;
import lombok.Data;

@Data
public class RawCartItems {
    int productId;

    @SerializedName("variants")
    List<CartItem> cartItems;

    public List<CartItem> fill(Product product) {
        // A missing variant list yields a new empty list; items with a different productId are
        // returned without a product attached.
        if(cartItems != null) {
            for (CartItem cartItem : cartItems)
                if (cartItem.getProductId() == product.getId())
                    cartItem.setProduct(product);

            return cartItems;
        } else return new ArrayList<>();
    }
}
