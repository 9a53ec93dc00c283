package ro.cylavel.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ro.cylavel.R;
import ro.cylavel.media.ui.activities.PDFViewerActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    /** Job: an invoice (as the payments history opens it) is downloaded from pdf_url and reported. */
    @Test
    public void pdfViewerDownloadsTheInvoice() throws Exception {
        String url = LocalBackend.start().hostUrl() + "/files/pdf/factura-7.pdf";
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs(); // as on a device
        Intent intent = new Intent().putExtra("pdf_file_name", "factura-7").putExtra("pdf_url", url);
        Activity viewer = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        LocalBackend.waitFor(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/factura-7.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("factura-7.pdf"));
    }
}
