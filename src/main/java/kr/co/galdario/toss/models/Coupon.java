/*
 * Coupon payload with a total and a list of items, each holding an id, name, due date, condition
 * and usable flag; equality ignores Model fields.
 */
package kr.co.galdario.toss.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class Coupon extends Model {
    Integer total;
    List<CouponItem> coupons;
    
    @Data
    @ToString
    public static class CouponItem {
        Integer id;
        String name;
        String dueDate;
        String condition;
        boolean usable;
    }
}
