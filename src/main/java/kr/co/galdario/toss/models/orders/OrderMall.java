/*
 * Lombok-generated accessors hold one mall's part of an order: contact details, delivery pricing
 * and its ordered items.
 */
package kr.co.galdario.toss.models.orders;

import java.util.List;

import lombok.Data;

@Data
public class OrderMall {
    int id;
    int mallListId;
    String mallName;
    String mallPhone;
    Integer deliveryPrice;
    Integer deliveryFree;
    boolean includeDeliveryPrice = false;
    List<OrderItem> orderItems;
}
