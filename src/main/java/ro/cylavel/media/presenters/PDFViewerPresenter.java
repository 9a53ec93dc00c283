/*
 * Single shared presenter that starts a PDFDownloaderTask and passes the downloaded file to its
 * view once the download ends. loadPDF records the URL and file name and downloads;
 * loadExistingPdf downloads again with those stored values, so it relies on loadPDF having run
 * first, or else the task receives a null URL. Both build the same target name through
 * generatePdfFile.
 */
package ro.cylavel.media.presenters;

import ro.cylavel.media.contracts.PDFViewerContract;
import ro.cylavel.media.data.tasks.PDFDownloaderTask;
import ro.cylavel.utilities.presenters.BasePresenter;

public class PDFViewerPresenter extends BasePresenter<PDFViewerContract.View> implements PDFViewerContract.ViewActions {

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static PDFViewerPresenter mInstance;
    private String mPdfUrl;
    private String mPdfFileName;

    public static PDFViewerPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new PDFViewerPresenter();
        }

        return mInstance;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private PDFViewerPresenter() {

    }

    @Override
    public void loadPDF(final String pdfUrl, final String pdfFileName) {
        mPdfUrl = pdfUrl;
        mPdfFileName = pdfFileName;
        PDFDownloaderTask pdfDownloaderTask = new PDFDownloaderTask();
        pdfDownloaderTask.setDownloadFilePath(generatePdfFile());
        // The view is checked when the download finishes, not when it starts, since it may have
        // detached in between.
        pdfDownloaderTask.setOnLoadListener(pdf -> {
            if (isViewAttached() && getView() != null) {
                getView().showPDF(pdf);
            }
        });
        pdfDownloaderTask.execute(pdfUrl);
    }

    @Override
    public void loadExistingPdf() {
        PDFDownloaderTask pdfDownloaderTask = new PDFDownloaderTask();
        pdfDownloaderTask.setDownloadFilePath(generatePdfFile());
        pdfDownloaderTask.setOnLoadListener(pdf -> {
            if (isViewAttached() && getView() != null) {
                getView().showPDF(pdf);
            }
        });
        // Reuses the URL stored by the most recent loadPDF call.
        pdfDownloaderTask.execute(mPdfUrl);

    }

    private String generatePdfFile() {
        // A null or empty name falls back to "cylavel.pdf"; otherwise ".pdf" is appended, so
        // "awb" becomes "awb.pdf".
        if (mPdfFileName == null || mPdfFileName.isEmpty()) {
            return "cylavel.pdf";
        }

        return mPdfFileName + ".pdf";
    }
}
