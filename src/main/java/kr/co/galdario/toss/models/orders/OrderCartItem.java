package kr.co.galdario.toss.models.orders;

import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.models.enums.OrderStatus;
import lombok.Getter;
import lombok.Setter;

/**
 * An ordered cart line; its status is changed locally once the purchase is confirmed.
 */
@Getter
@Setter
public class OrderCartItem extends CartItem {
    Integer id;
    OrderStatus status;
    String deliverySearchUrl;
}
