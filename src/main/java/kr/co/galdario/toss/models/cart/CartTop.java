/*
 * Lombok @Data holder for a total and a checked flag that starts true.
 */
package kr.co.galdario.toss.models.cart;

import lombok.Data;

@Data
public class CartTop {
   int total;
   boolean checked = true;
}
