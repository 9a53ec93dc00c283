/*
 * Pairs the screen that shows a PDF file with the actions that fetch a new PDF or reuse the last
 * one.
 */
package ro.cylavel.media.contracts;

import java.io.File;

import ro.cylavel.utilities.interfaces.BaseView;

public class PDFViewerContract {

    public interface View extends BaseView {
        void showPDF(File pdf);
    }

    public interface ViewActions {
        void loadPDF(String pdfUrl, String pdfFileName);

        void loadExistingPdf();
    }
}
