/*
 * A compound row view that inflates its own layout and fills it from one Payment. Every
 * constructor runs init, which inflates the layout into this view and looks up its child views, so
 * setContent can be called on any instance. setContent tints the status icon and fills the text
 * fields. It then picks either a request-invoice or a download-invoice control from the invoice
 * URLs, and attaches the caller's click listener to the control it enables.
 */
package ro.cylavel.credit.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import ro.cylavel.R;
import ro.cylavel.credit.data.models.Payment;

public class PaymentViewItem extends ConstraintLayout {

    private ImageView mPaymentIconStatus;
    private TextView mPaymentStatus;
    private TextView mDate;
    private TextView mAdTitle;
    private TextView mOrderId;
    private TextView mPackageType;
    private TextView mPaymentAmount;
    private TextView mDownloadInvoice;
    private TextView mRequestInvoice;

    public PaymentViewItem(Context context) {
        super(context);
        init();
    }

    public PaymentViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaymentViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children directly to this
        // ConstraintLayout, which is why findViewById below finds them on this view.
        inflate(getContext(), R.layout.payment_view_item, this);

        mPaymentIconStatus = findViewById(R.id.payment_icon_status);
        mPaymentStatus = findViewById(R.id.payment_status);
        mDate = findViewById(R.id.date);
        mAdTitle = findViewById(R.id.ad_title);
        mOrderId = findViewById(R.id.payment_id);
        mPackageType = findViewById(R.id.package_type);
        mPaymentAmount = findViewById(R.id.payment_amount);
        mDownloadInvoice = findViewById(R.id.download_invoice);
        mRequestInvoice = findViewById(R.id.request_invoice);
    }

    public void setContent(Payment payment, View.OnClickListener downloadInvoiceClickListener, View.OnClickListener requestInvoiceClickListener) {
        // A null payment returns early and leaves whatever an earlier call displayed.
        if (payment == null) return;

        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same icon. Color.parseColor throws IllegalArgumentException if the
        // status colour string is not a valid colour.
        Drawable iconDrawable = mPaymentIconStatus.getDrawable().mutate();
        iconDrawable.setColorFilter(Color.parseColor(payment.getStatusColor()), android.graphics.PorterDuff.Mode.SRC_IN);
        mPaymentIconStatus.setImageDrawable(iconDrawable);
        mPaymentStatus.setText(payment.getTransactionStatus());
        mDate.setText(payment.getUpdateAt());
        String adTitle = payment.getAdTitle();
        // The literal text "null" is treated like an empty title and hides the title view.
        if (adTitle.equals("null") || adTitle.isEmpty()) {
            mAdTitle.setVisibility(GONE);
        } else {
            mAdTitle.setVisibility(VISIBLE);
            mAdTitle.setText(adTitle);
        }
        mOrderId.setText(getContext().getString(R.string.order_id, payment.getOrderId()));
        mPackageType.setText(payment.getTypeName());
        String paymentTypeMessage = payment.getPaymentType();
        // Known payment type codes are replaced by localised labels. Any other code falls through
        // and is shown as received, since paymentTypeMessage already holds the raw value.
        switch (payment.getPaymentType()) {
            case "account":
                paymentTypeMessage = getContext().getString(R.string.account);
                break;
            case "credit_card":
                paymentTypeMessage = getContext().getString(R.string.card);
                break;
            case "sms":
                paymentTypeMessage = getContext().getString(R.string.sms);
                break;
        }
        mPaymentAmount.setText(getContext().getString(R.string.payment_amount, payment.getPrice(), paymentTypeMessage));

        String requestBillUrl = payment.getInvoice().getRequestBillUrl();

        // Only one invoice control is visible. A request URL that is neither empty nor the text
        // "null" shows the request control and hides download; otherwise download is shown.
        if (requestBillUrl.isEmpty() || requestBillUrl.equals("null")) {
            mRequestInvoice.setVisibility(GONE);
            mDownloadInvoice.setVisibility(VISIBLE);
        } else {
            mRequestInvoice.setOnClickListener(requestInvoiceClickListener);
            mRequestInvoice.setVisibility(VISIBLE);
            mDownloadInvoice.setVisibility(GONE);
        }

        String downloadBillUrl = payment.getInvoice().getDownloadBillurl();
        // A fresh drawable is loaded on each call and mutated before tinting, so the grey or
        // accent filter applies to this row only.
        Drawable downloadDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_download, null);

        // With no usable download URL the control stays visible but grey. With a URL it takes the
        // accent colour and the download listener. Example: request URL "null" and download URL ""
        // leave a grey download control showing.
        if (downloadBillUrl.isEmpty() || downloadBillUrl.equals("null")) {
            mDownloadInvoice.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grey, null));
            if (downloadDrawable != null) {
                downloadDrawable = downloadDrawable.mutate();
                downloadDrawable.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.grey, null), PorterDuff.Mode.SRC_IN);
                mDownloadInvoice.setCompoundDrawablesWithIntrinsicBounds(downloadDrawable, null, null, null);
            }
        } else {
            mDownloadInvoice.setOnClickListener(downloadInvoiceClickListener);
            mDownloadInvoice.setTextColor(ResourcesCompat.getColor(getResources(), R.color.accent, null));
            if (downloadDrawable != null) {
                downloadDrawable = downloadDrawable.mutate();
                downloadDrawable.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.accent, null), PorterDuff.Mode.SRC_IN);
                mDownloadInvoice.setCompoundDrawablesWithIntrinsicBounds(downloadDrawable, null, null, null);
            }
        }
    }
}
