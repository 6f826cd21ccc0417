package kr.co.galdario.toss.models.enums;

import kr.co.galdario.toss.R;

/**
 * Order item statuses, read from JSON by constant name. The declaration order is compared:
 * statuses before delivery_in_progress cannot be confirmed yet.
 */
public enum OrderStatus {
    wait(R.string.order_status_wait),
    paid(R.string.order_status_paid),
    preparing(R.string.order_status_preparing),
    delivery_in_progress(R.string.order_status_delivery_in_progress),
    delivered(R.string.order_status_delivered),
    confirmed(R.string.order_status_confirm),
    balance_checked(R.string.order_status_balance_checked),
    refund_requested_incl_delivery(R.string.order_status_refund_requested_incl_delivery),
    refund_requested_excl_delivery(R.string.order_status_refund_requested_excl_delivery),
    refund_confirmed_incl_delivery(R.string.order_status_refund_confirmed_incl_delivery),
    refund_confirmed_excl_delivery(R.string.order_status_refund_confirmed_excl_delivery);

    public final int stringId;

    OrderStatus(int stringId) {
        this.stringId = stringId;
    }
}
