/*
 * RecyclerView adapter for payment rows. setPaymentsList replaces everything, and addMorePayments
 * appends a page with a range insert. Each row is a PaymentViewItem given two click handlers that
 * forward the invoice download and request to the current OnInvoiceListener. The listener is read
 * at click time, so clicks after unsetInvoiceListener do nothing.
 */
package ro.cylavel.credit.ui.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.credit.data.models.Payment;
import ro.cylavel.credit.ui.interfaces.OnInvoiceListener;
import ro.cylavel.credit.ui.views.PaymentViewItem;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.PaymentViewHolder> {

    private final ArrayList<Payment> mPayments = new ArrayList<>();
    private OnInvoiceListener mInvoiceListener;

    public void setInvoiceListener(OnInvoiceListener invoiceListener) {
        mInvoiceListener = invoiceListener;
    }

    public void unsetInvoiceListener() {
        mInvoiceListener = null;
    }

    public void setPaymentsList(ArrayList<Payment> payments) {
        // Everything is replaced and redrawn with one full change notification.
        mPayments.clear();
        mPayments.addAll(payments);
        notifyDataSetChanged();
    }

    public void addMorePayments(ArrayList<Payment> payments) {
        // The old size is the first new position. For example, 20 rows plus a page of 10 inserts
        // positions 20 to 29 and leaves the existing rows alone.
        int start = mPayments.size();
        mPayments.addAll(payments);
        notifyItemRangeInserted(start, payments.size());
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PaymentViewItem view = new PaymentViewItem(parent.getContext());
        // Rows built in code need layout params for full width and content height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        final Payment payment = mPayments.get(position);
        holder.mView.setContent(payment,
                v -> {
                    if (mInvoiceListener != null) {
                        // The file name is built from the order id; for example, order 57 gives
                        // "factura_57.pdf".
                        mInvoiceListener.onDownloadInvoice(payment.getInvoice().getDownloadBillurl(), "factura_" + payment.getOrderId() + ".pdf");
                    }
                },
                v -> {
                    if (mInvoiceListener != null) {
                        mInvoiceListener.onRequestInvoice(payment.getInvoice().getRequestBillUrl());
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mPayments.size();
    }

    /**
     * Keeps the row typed as PaymentViewItem, so binding needs no cast.
     */
    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        final PaymentViewItem mView;

        PaymentViewHolder(PaymentViewItem view) {
            super(view);
            mView = view;
        }
    }
}
