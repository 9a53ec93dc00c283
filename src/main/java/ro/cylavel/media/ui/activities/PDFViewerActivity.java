/*
 * Asks the shared PDFViewerPresenter for the file on creation and renders every page it returns
 * into a vertical list of image views. The presenter is attached before loading and detached in
 * onDestroy, so its showPDF call reaches this activity only while the activity exists. A first
 * start loads the url from the extras, while a recreation asks for the existing file instead.
 */
package ro.cylavel.media.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.media.contracts.PDFViewerContract;
import ro.cylavel.media.presenters.PDFViewerPresenter;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * Downloads the PDF in the extra "pdf_url" under the name "pdf_file_name" and shows its pages.
 * After a recreation the last PDF is loaded again.
 */
public class PDFViewerActivity extends BaseActivity implements PDFViewerContract.View {

    private LinearLayout mPagesLayout;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        String fileName = getIntent().getStringExtra("pdf_file_name");
        // Without a file name the title falls back to the invoice string. The null name is still
        // passed on to loadPDF.
        toolbar.setTitle(fileName != null ? fileName : getString(R.string.invoice));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mPagesLayout = findViewById(R.id.pdf_pages);
        mProgressBar = findViewById(R.id.progressBar);

        PDFViewerPresenter.getInstance().attachView(this);
        if (savedInstanceState == null) {
            PDFViewerPresenter.getInstance().loadPDF(getIntent().getStringExtra("pdf_url"), fileName);
        } else {
            PDFViewerPresenter.getInstance().loadExistingPdf();
        }
    }

    @Override
    protected void onDestroy() {
        PDFViewerPresenter.getInstance().detachView();
        super.onDestroy();
    }

    @Override
    public void showPDF(File pdf) {
        // The spinner hides on every outcome. Old pages are removed so that a second call doesn't
        // stack its pages below the first.
        mProgressBar.setVisibility(View.GONE);
        mPagesLayout.removeAllViews();
        // A null, absent or empty file ends here with a toast and no pages.
        if (pdf == null || !pdf.exists() || pdf.length() == 0) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // Both the descriptor and the renderer are closed when the loop ends or fails.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next one opens, because PdfRenderer allows only
                // one open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Each page is drawn at the screen width, keeping its proportions.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // PDF pages can be transparent, so a white background is painted before
                    // rendering.
                    bitmap.eraseColor(Color.WHITE);
                    // A null clip and a null transform make the page fill the whole bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView pageView = new ImageView(this);
                    pageView.setAdjustViewBounds(true);
                    pageView.setImageBitmap(bitmap);
                    mPagesLayout.addView(pageView);
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button behaves like back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        return new ArrayList<>();
    }
}
