package kr.co.galdario.toss.models.orders;

import java.util.Date;
import java.util.List;

import kr.co.galdario.toss.models.enums.OrderStatus;
import lombok.Data;

@Data
public class Order {
    Integer id;
    Date orderDatetime;
    OrderStatus status;
    /**
     * "deposit" for a bank-deposit payment, whose account is shown while the order waits.
     */
    String payMethod;
    BankInfo bankInfo;
    List<OrderMall> orderMalls;

    public boolean isDepositTypeOrder() {
        return "deposit".equals(payMethod);
    }

    @Data
    public static class BankInfo {
        String bankName;
        String accountNumber;
        String owner;
    }
}
