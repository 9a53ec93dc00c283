/*
 * Pairs the payments history screen with its presenter. ViewActions are the screen's requests:
 * first page, next page, and invoice download or request. View holds the presenter's answers, with
 * showPayments for the first page and showMorePayments for later pages.
 */
package ro.cylavel.credit.contracts;

import java.util.ArrayList;

import ro.cylavel.credit.data.models.Payment;
import ro.cylavel.utilities.interfaces.BaseView;

public class PaymentsHistoryContract {

    public interface View extends BaseView {
        void showPayments(ArrayList<Payment> payments);

        void showMorePayments(ArrayList<Payment> payments);

        void showError(String errorMessage);

        void showDownloadInvoice(String pdfUrl, String pdfName);

        void showRequestInvoice(String requestBillUrl);
    }

    public interface ViewActions {
        void loadPayments();

        void loadMorePayments();

        void downloadInvoice(String pdfUrl, String pdfName);

        void requestInvoice(String requestBillUrl);
    }
}
