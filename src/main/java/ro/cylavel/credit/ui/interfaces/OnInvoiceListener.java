/*
 * Callbacks an invoice row uses to download a PDF under a given name or to request an invoice by
 * URL.
 */
package ro.cylavel.credit.ui.interfaces;

public interface OnInvoiceListener {
    void onDownloadInvoice(String downloadBillurl, String pdfFileName);

    void onRequestInvoice(String requestBillUrl);
}
