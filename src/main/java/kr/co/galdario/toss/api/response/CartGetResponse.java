/*
 * Holds the cart's RawCartItems under contents; @Data adds the accessors.
 */
package kr.co.galdario.toss.api.response;

import java.util.List;

import kr.co.galdario.toss.models.cart.RawCartItems;
import lombok.Data;

@Data
public class CartGetResponse {
    List<RawCartItems> contents;
}
