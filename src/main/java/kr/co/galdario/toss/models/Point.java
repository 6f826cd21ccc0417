/*
 * Holds a point total, the points about to expire and their date, and a list of dated balances;
 * equality ignores Model fields.
 */
package kr.co.galdario.toss.models;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = false)
public class Point extends Model {
    Integer total;
    Integer expiringPoints;
    String expireDate;
    List<PointBalance> pointBalanceList;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PointBalance {
        String date;
        Integer value;
    }
}
