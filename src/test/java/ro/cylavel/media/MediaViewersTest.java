package ro.cylavel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.deeplink.ui.activities.ParseDeepLinkingActivity;
import ro.cylavel.media.ui.activities.GalleryActivity;
import ro.cylavel.media.ui.activities.PDFViewerActivity;
import ro.cylavel.media.ui.activities.VideoActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    /** Jobs: an ad's details (with its banner) open the gallery of its pictures (the video entry left out)
     *  and the video player, which plays the file named by the video config the backend serves. */
    @Test
    public void adDetailsOpenGalleryAndVideo() {
        State state = LocalBackend.start().state();
        state.files.put("video900.mp4", new byte[] {0, 0, 0, 24});
        state.ad(101).video = "video900";
        Activity link = Robolectric.buildActivity(ParseDeepLinkingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://marketplace.example/anunt/golf-7-101.html"))).setup().get();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(link).getNextStartedActivity()) != null);
        AdDetailsActivity details = Robolectric.buildActivity(AdDetailsActivity.class, next[0]).setup().get();
        LocalBackend.waitFor(() -> find(details.getWindow().getDecorView(), "video") != null);
        assertTrue("banner", find(details.getWindow().getDecorView(), "AdView") != null);

        View video = find(details.getWindow().getDecorView(), "video");
        View picture = ((View) video.getParent()).findViewById(R.id.imageDetails);
        picture.performClick();
        Intent galleryIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        int entries = ((ArrayList<?>) galleryIntent.getSerializableExtra("images")).size();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        assertEquals(entries - 1, ((ViewPager) gallery.findViewById(R.id.detailsGalleryPager)).getAdapter().getCount());

        video.performClick();
        Intent videoIntent = shadowOf(details).getNextStartedActivity();
        assertEquals("video900", videoIntent.getStringExtra("url"));
        Activity player = Robolectric.buildActivity(VideoActivity.class, videoIntent).setup().get();
        VideoView view = player.findViewById(R.id.videoView);
        LocalBackend.waitFor(() -> shadowOf(view).getVideoURIString() != null);
        assertEquals(LocalBackend.start().hostUrl() + "/upload/media/video900.mp4", shadowOf(view).getVideoURIString());
    }

    /** Job: an invoice (as the payments history opens it) is downloaded from pdf_url and reported. */
    @Test
    public void pdfViewerDownloadsTheInvoice() throws Exception {
        String url = LocalBackend.start().hostUrl() + "/files/pdf/factura-7.pdf";
        Intent intent = new Intent().putExtra("pdf_file_name", "factura-7").putExtra("pdf_url", url);
        Activity viewer = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        LocalBackend.waitFor(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/factura-7.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("factura-7.pdf"));
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first visible view with this id name, or of a class with this simple name. */
    private static View find(View root, String name) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getClass().getSimpleName().equals(name) || (root.getId() > 0 && name.equals(idName(root)))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
