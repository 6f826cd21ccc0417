/*
 * Lombok @Data holder for one text value, with generated accessors.
 */
package kr.co.galdario.toss.models.cart;

import lombok.Data;

@Data
public class CartNormalTop {
    String text;
}
