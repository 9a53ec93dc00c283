/*
 * Checks the media screens against a local backend. The first test has PDFViewerActivity fetch a
 * file from its pdf_url extra into the Download directory. The second test seeds the backend state
 * with a video for one ad and reaches that ad's details screen through the ads area's own
 * navigation helpers, called by reflection. It then builds a fresh activity from each intent the
 * details screen starts. Intents are read from the shadow activity in the order they were started.
 */
package ro.cylavel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import android.os.Parcel;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.media.ui.activities.GalleryActivity;
import ro.cylavel.media.ui.activities.VideoActivity;
import ro.cylavel.media.ui.activities.PDFViewerActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    /** Job: an invoice (as the payments history opens it) is downloaded from pdf_url and reported. */
    @Test
    public void pdfViewerDownloadsTheInvoice() throws Exception {
        // pdf_file_name carries no extension, and the saved file and the toast are both expected
        // to end in .pdf.
        String url = LocalBackend.start().hostUrl() + "/files/pdf/factura-7.pdf";
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs(); // as on a device
        Intent intent = new Intent().putExtra("pdf_file_name", "factura-7").putExtra("pdf_url", url);
        Activity viewer = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        // The progress bar turning GONE marks the end of the download; the file is read only after
        // that.
        LocalBackend.waitFor(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/factura-7.pdf");
        // Only the leading bytes are checked, so any body that starts with %PDF passes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("factura-7.pdf"));
    }

    /** Jobs: ad details -> gallery of the ad's pictures (the video's still dropped); video plays the config's stream. */
    @Test
    public void detailsOpenTheGalleryAndPlayTheVideo() throws Exception {
        ro.cylavel.backend.Backend backend = LocalBackend.start();
        State state = backend.state();
        // The state is locked while seeding, so both writes land together for anything else
        // holding the same lock.
        synchronized (state) {
            // The stored bytes are not asserted on; the key is what the video URL below ends with.
            state.files.put("video901.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            // The video is named without an extension. The expected player URL adds .mp4, and the
            // expected first gallery image adds .png to the same name.
            state.ad(101).video = "video901";
        }
        String golf = "Volkswagen Golf 7 1.6 TDI 2015";
        Activity main = (Activity) browse("adsList", new Class<?>[]{String.class}, "Auto, moto si ambarcatiuni");
        AdDetailsActivity details = (AdDetailsActivity) browse("openFromList",
                new Class<?>[]{ro.cylavel.main.ui.activity.MainActivity.class, String.class, Class.class}, main, golf, AdDetailsActivity.class);
        // The page helper yields null until the details page for that title exists, so it is
        // polled before its view is used.
        LocalBackend.waitFor(() -> browse("page", new Class<?>[]{androidx.fragment.app.FragmentActivity.class, String.class}, details, golf) != null);
        ViewGroup pager = ((View) browse("page", new Class<?>[]{androidx.fragment.app.FragmentActivity.class, String.class}, details, golf))
                .findViewById(R.id.detailsGalleryPager);
        View first = null;
        // Keeps a pager page whose video marker is visible; if several are, the last one wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.video).getVisibility() == View.VISIBLE) first = pager.getChildAt(i);
        }
        first.findViewById(R.id.video).performClick();
        Intent video = shadowOf(details).getNextStartedActivity();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        VideoView view = player.findViewById(R.id.videoView);
        LocalBackend.waitFor(() -> shadowOf(view).getVideoURIString() != null);
        // The player gets the upload media path for the seeded name, not the /files/img path the
        // gallery uses.
        assertEquals(backend.hostUrl() + "/upload/media/video901.mp4", shadowOf(view).getVideoURIString());

        first.findViewById(R.id.imageDetails).performClick();
        Parcel parcel = Parcel.obtain(); // a device hands the gallery a copy of the extras
        shadowOf(details).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent pictures = Intent.CREATOR.createFromParcel(parcel);
        // The list is copied into a new ArrayList before the gallery is built, so the comparison
        // sees the extras as they were handed over.
        List<String> images = new ArrayList<>((List<String>) pictures.getSerializableExtra("images"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pictures).setup().get();
        // The intent lists three URLs with the video's still first, while the pager below holds
        // only two pages. The gallery therefore drops the still and opens on the first picture.
        assertEquals(Arrays.asList(backend.hostUrl() + "/files/img/video901.png", backend.hostUrl() + "/files/img/golf-1.png",
                backend.hostUrl() + "/files/img/golf-2.png"), images);
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.detailsGalleryPager)).getAdapter().getCount());
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.detailsGalleryPager)).getCurrentItem());
    }

    /** The ads area's walk through the screens (package-private there). */
    private static Object browse(String name, Class<?>[] types, Object... args) {
        try {
            // Only a declared method with exactly these parameter types matches, so the types must
            // name the declared parameter classes, not the arguments' runtime classes.
            Method m = Class.forName("ro.cylavel.ads.Browse").getDeclaredMethod(name, types);
            m.setAccessible(true);
            // The null receiver means only static helpers can be called this way.
            return m.invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwrapping the invocation exception reports the helper's own failure as the test's
            // error, not the reflection wrapper.
            throw new AssertionError(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
