/*
 * Holds the order total and the order list; @Data adds the accessors.
 */
package kr.co.galdario.toss.api.response;

import java.util.List;

import kr.co.galdario.toss.models.orders.Order;
import lombok.Data;

@Data
public class OrdersResponse {
    Integer total;
    List<Order> orders;
}
