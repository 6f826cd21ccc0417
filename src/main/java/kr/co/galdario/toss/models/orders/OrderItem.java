/*
 * Groups one product's details with its ordered cart lines, which footer totals sum.
 */
package kr.co.galdario.toss.models.orders;

import java.util.List;

import lombok.Data;

@Data
public class OrderItem {
    Integer productId;
    String productName;
    String productImg;
    String productLink;
    Integer productPrice;
    List<OrderCartItem> items;
}
