/*
 * Per-mall cart totals. refreshInfo recomputes the product price, delivery fee and total from the
 * products, and it must run before those fields are read. For TossPay malls, only checked products
 * in selectedProducts count, summed through their CartItems. Other malls sum the product prices of
 * every entry in products. mall must be set before getDeliveryOption or refreshInfo is called.
 */
package kr.co.galdario.toss.models.cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kr.co.galdario.toss.models.DeliveryOption;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.Product;
import lombok.Data;

@Data
public class MallCartContainer implements Serializable {
    int deliveryFee = 0;
    int productPrice = 0;
    int totalPrice = 0;
    Mall mall;
    List<Product> products = new ArrayList<Product>();
    List<Product> selectedProducts = new ArrayList<>(); // 토스페이 가능 몰에서만 사용

    public DeliveryOption getDeliveryOption() {
        return mall.getDeliveryOption();
    }

    /**
     * All three totals are reset first, so calling this again does not double-count.
     */
    public void refreshInfo() {
        deliveryFee = 0;
        totalPrice = 0;
        productPrice = 0;

        if(mall.getTossPayMall()) { // 토스페이가 가능한 몰에서만 선택한 품목을 가져옴
            for(Product product : selectedProducts) {
                if(product.getCartChecked()) {
                    for (CartItem cartItem : product.getCartItems())
                        productPrice += cartItem.getTotalPrice();
                }
            }
        } else { // 그렇지 않은 몰은 그냥 사용
            for(Product product : products) productPrice += product.getProductPrice();
        }

        totalPrice = productPrice;

        // With no delivery option, or nothing priced, the fee stays 0 and the total equals the
        // product price.
        if(getDeliveryOption() == null || totalPrice == 0) return;

        // Example: freeLimit 30000 and fee 2500. A total of 20000 becomes 22500 with fee 2500,
        // while a total of 30000 keeps fee 0.
        if(totalPrice < getDeliveryOption().getFreeLimit()) {
            deliveryFee = getDeliveryOption().getFee();
            totalPrice += deliveryFee;
        } else deliveryFee = 0;
    }

    /**
     * Collects the cart items of the checked selected products, in list order; it does not need
     * refreshInfo to have run.
     */
    public List<CartItem> buildCartItemsList() {
        List<CartItem> list = new LinkedList<>();
        for(Product product : selectedProducts)
            if(product.getCartChecked()) list.addAll(product.getCartItems());
        return list;
    }

    /**
     * Searches only selectedProducts; on no match it returns a new empty Product rather than null.
     */
    public Product getProduct(int productId) {
        for(Product product : selectedProducts)
            if (productId == product.getId()) return product;

        return new Product();
    }
}
