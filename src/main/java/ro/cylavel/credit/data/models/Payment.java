/*
 * Parses one payments history entry from JSON into a record with its nested Invoice links. Fields
 * are private with no setters, so parse is the only code that fills them.
 */
package ro.cylavel.credit.data.models;

import org.json.JSONObject;

/**
 * One entry of the payments history (account-bills), with its invoice links.
 */
public class Payment {

    /**
     * Holds the two invoice links, either of which may be empty.
     */
    public static class Invoice {
        private final String mRequestBillUrl;
        private final String mDownloadBillurl;

        public Invoice(String requestBillUrl, String downloadBillurl) {
            mRequestBillUrl = requestBillUrl;
            mDownloadBillurl = downloadBillurl;
        }

        public String getRequestBillUrl() {
            return mRequestBillUrl;
        }

        public String getDownloadBillurl() {
            return mDownloadBillurl;
        }
    }

    private String mOrderId;
    private String mTransactionStatus;
    private String mStatusColor;
    private String mUpdateAt;
    private String mAdTitle;
    private String mTypeName;
    private String mPaymentType;
    private String mPrice;
    private Invoice mInvoice;

    /**
     * Missing texts are read as "" and a missing colour as grey, so every getter is non-null.
     */
    public static Payment parse(JSONObject json) {
        Payment payment = new Payment();
        // optString gives "" for a missing key, but a JSON null comes back as the text "null".
        payment.mOrderId = json.optString("order_id");
        payment.mTransactionStatus = json.optString("transaction_status");
        payment.mStatusColor = json.optString("status_color", "#9E9E9E");
        payment.mUpdateAt = json.optString("updated_at");
        payment.mAdTitle = json.optString("ad_title");
        payment.mTypeName = json.optString("type_name");
        payment.mPaymentType = json.optString("payment_type");
        payment.mPrice = json.optString("price");
        // optJSONObject returns null when "invoice" is absent or not an object. Both links then
        // become "", so getInvoice never returns null for a parsed payment.
        JSONObject invoice = json.optJSONObject("invoice");
        payment.mInvoice = invoice == null ? new Invoice("", "")
                : new Invoice(invoice.optString("request_bill_url"), invoice.optString("download_bill_url"));
        return payment;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getTransactionStatus() {
        return mTransactionStatus;
    }

    public String getStatusColor() {
        return mStatusColor;
    }

    public String getUpdateAt() {
        return mUpdateAt;
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public String getPaymentType() {
        return mPaymentType;
    }

    public String getPrice() {
        return mPrice;
    }

    public Invoice getInvoice() {
        return mInvoice;
    }
}
