/*
 * Derives a mall's price summary from its product total, adding the delivery fee only when the
 * mall is flagged to include it.
 */
package kr.co.galdario.toss.models.orders;

import lombok.Data;

@Data
public class OrderMallTotalInfoContainer {
    int deliveryFee = 0;
    int deliveryFreeLimit = 0;
    int productPrice = 0;
    int totalPrice = 0;

    public OrderMallTotalInfoContainer(final OrderMall mall, int totalPrice) {
        this.totalPrice = totalPrice;
        this.productPrice = totalPrice;

        deliveryFreeLimit = mall.getDeliveryFree();

        // For example, 20000 with a 2500 fee gives totalPrice 22500 and productPrice 20000.
        if (mall.includeDeliveryPrice) {
            deliveryFee = mall.getDeliveryPrice();
            this.totalPrice += mall.getDeliveryPrice();
        }
    }
}
