/*
 * Shows one ordered item's options and status, and lets the user track the delivery or confirm
 * receipt. bind must run before any click or setText call, because they read the activity, order
 * and item it stores. bind maps the status to a label and a background for the status badge and
 * the confirm button, and setText picks the text color from that background. Confirming asks in a
 * dialog and then calls the API. On success it marks the item confirmed locally and repaints
 * exactly as bind's confirmed branch does.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.enums.OrderStatus;
import kr.co.galdario.toss.models.orders.OrderCartItem;
import kr.co.galdario.toss.models.orders.OrderItem;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.etc.WebBrowserActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_order_option)
public class OrderOptionCell extends LinearLayout {

    TossNavigationActivity activity;
    OrderItem orderItem;
    OrderCartItem item;

    @ViewById
    TextView orderConfirmBtn, optionsTextView, statusTextView;

    public OrderOptionCell(Context context) {
        super(context);
    }

    public OrderOptionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderOptionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(OrderItem orderItem, OrderCartItem item, TossNavigationActivity activity) {

        this.activity = activity;
        this.orderItem = orderItem;
        this.item = item;

        // The options are joined with newlines, so each option gets its own line.
        optionsTextView.setText(item.toCartText("\n", true, false));

        // These six statuses each get their own gray label and a gray confirm button, which marks
        // them as closed to confirmation.
        if (item.getStatus() == OrderStatus.confirmed) {
            setText(statusTextView, getContext().getString(R.string.order_status_confirm), R.drawable.gray_rounded_box);
            setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.gray_color_btn_active);
        } else if (item.getStatus() == OrderStatus.balance_checked) {
            setText(statusTextView, getContext().getString(R.string.order_status_balance_checked), R.drawable.gray_rounded_box);
            setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.gray_color_btn_active);
        } else if (item.getStatus() == OrderStatus.refund_requested_incl_delivery) {
            setText(statusTextView, getContext().getString(R.string.order_status_refund_requested_incl_delivery), R.drawable.gray_rounded_box);
            setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.gray_color_btn_active);
        } else if (item.getStatus() == OrderStatus.refund_requested_excl_delivery) {
            setText(statusTextView, getContext().getString(R.string.order_status_refund_requested_excl_delivery), R.drawable.gray_rounded_box);
            setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.gray_color_btn_active);
        } else if (item.getStatus() == OrderStatus.refund_confirmed_incl_delivery) {
            setText(statusTextView, getContext().getString(R.string.order_status_refund_confirmed_incl_delivery), R.drawable.gray_rounded_box);
            setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.gray_color_btn_active);
        } else if (item.getStatus() == OrderStatus.refund_confirmed_excl_delivery) {
            setText(statusTextView, getContext().getString(R.string.order_status_refund_confirmed_excl_delivery), R.drawable.gray_rounded_box);
            setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.gray_color_btn_active);
        } else {
            // The ordinal check relies on enum declaration order. Statuses declared before
            // delivery_in_progress keep a gray button. It and every later status reach here with
            // the main-color button, which is the same set orderConfirm accepts.
            if (item.getStatus().ordinal() < OrderStatus.delivery_in_progress.ordinal())
                setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.gray_color_btn_active);
            else
                setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.main_color_btn);

            // The label comes from the status's own string resource. The red outline box makes
            // setText color it with the main color.
            setText(statusTextView, getContext().getString(item.getStatus().stringId), R.drawable.red_rounded_box);
        }
    }

    /**
     * The background is set first, then a text color derived from backId. A red outline gives the
     * main color, a gray outline gives gray, and any other drawable gives white, including both
     * button drawables bind uses. The red branch reads activity, so this needs bind to have run.
     */
    protected void setText(TextView textView, String text, int backId) {

        textView.setBackgroundResource(backId);

        int color;
        if (backId == R.drawable.red_rounded_box)
            color = activity.getResources().getColor(R.color.main);
        else if (backId == R.drawable.red_filled_rounded_box)
            color = (Color.WHITE);
        else if (backId == R.drawable.gray_rounded_box)
            color = (Color.GRAY);
        else if (backId == R.drawable.gray_filled_rounded_box)
            color = (Color.WHITE);
        else color = Color.WHITE;

        textView.setTextColor(color);
        textView.setText(text);
    }

    @Click(R.id.deliveryCheckBtn)
    void deliveryCheck() {

        // A null or empty tracking URL only shows a toast. Otherwise the URL opens in the in-app
        // browser with the tracking title.
        if (item.getDeliverySearchUrl() == null || item.getDeliverySearchUrl().length() == 0)
            Toast.makeText(getContext(), "아직 배송정보가 입력되지 않았습니다", Toast.LENGTH_SHORT).show();
        else
            WebBrowserActivity_.intent(activity).title("배송추적").url(item.getDeliverySearchUrl()).start();
    }

    /**
     * Taps on a gray button still arrive here, so the guard below silently drops them by status.
     */
    @Click(R.id.orderConfirmBtn)
    void orderConfirm() {

        // Only items already in delivery that are not yet confirmed, checked or refunded can be confirmed
        if (!(item.getStatus().ordinal() >= OrderStatus.delivery_in_progress.ordinal()
                && item.getStatus() != OrderStatus.confirmed
                && item.getStatus() != OrderStatus.balance_checked
                && item.getStatus() != OrderStatus.refund_requested_incl_delivery
                && item.getStatus() != OrderStatus.refund_requested_excl_delivery
                && item.getStatus() != OrderStatus.refund_confirmed_incl_delivery
                && item.getStatus() != OrderStatus.refund_confirmed_excl_delivery))
            return;

        else
            new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    .setMessage(getContext().getString(R.string.order_confirm_dialog_msg))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The confirm request goes out with the item's id. Nothing changes
                            // locally until the server answers.
                            activity.getAPI().setOrderItemConfrim(item.getId(), new ApiResponse<String>() {
                                @Override
                                public void onSuccess(String response) {

                                    // The analytics label joins the product id and the order's
                                    // product link with "^".
                                    GA.event(GAEventCategory.Order, GAEventAction.OrderConfirm,
                                            item.getProductId() + "^" + orderItem.getProductLink()
                                    );

                                    // The model is updated before the views, so a later bind of
                                    // the same item still draws it as confirmed.
                                    item.setStatus(OrderStatus.confirmed);
                                    setText(statusTextView, getContext().getString(R.string.order_status_confirm), R.drawable.gray_rounded_box);
                                    setText(orderConfirmBtn, orderConfirmBtn.getText().toString(), R.drawable.gray_color_btn_active);
                                }

                                @Override
                                public void onError(ApiError error) {
                                    // On failure the item keeps its old status and the button
                                    // stays active, so the user can try again.
                                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .setCancelable(true)
                    .show();
    }
}
