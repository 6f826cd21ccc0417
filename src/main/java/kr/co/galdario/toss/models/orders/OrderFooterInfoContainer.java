package kr.co.galdario.toss.models.orders;

import lombok.Data;

@Data
public class OrderFooterInfoContainer {
    int totalPrice = 0;
    String payInfo;
    Order order;

    /**
     * The total is the sum of the mall totals shown above the footer, delivery included where the
     * mall charges it.
     */
    public OrderFooterInfoContainer(final Order order) {
        this.order = order;

        for (OrderMall mall : order.getOrderMalls()) {
            int mallPrice = 0;
            for (OrderItem orderItem : mall.getOrderItems())
                for (OrderCartItem cartItem : orderItem.getItems())
                    mallPrice += cartItem.getTotalPrice().intValue();
            totalPrice += new OrderMallTotalInfoContainer(mall, mallPrice).getTotalPrice();
        }

        payInfo = order.isDepositTypeOrder() ? "무통장입금" : "카드결제";
    }
}
