/*
 * Pairs a Point and a Coupon model; Lombok @Data adds the accessors.
 */
package kr.co.galdario.toss.api.response;

import kr.co.galdario.toss.models.Coupon;
import kr.co.galdario.toss.models.Point;
import lombok.Data;

@Data
public class PointAndCouponResponse {
    Point point;
    Coupon coupon;
}
