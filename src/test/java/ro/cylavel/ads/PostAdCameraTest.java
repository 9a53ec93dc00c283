/*
 * Drives the add form's take-photo path under Robolectric and checks that the server receives the
 * picture. The test starts the local backend, logs in, syncs locations and categories, grants the
 * camera permissions and declares a camera. It then registers MediaStoreImages under the
 * MediaStore authority, so the row the form inserts has somewhere to live. The test plays the
 * camera itself: it writes a JPEG to the EXTRA_OUTPUT uri and returns RESULT_OK with no data
 * intent, so the form must read the picture back from the uri it made. MediaStoreImages keeps each
 * row as a temp file, reached through stream suppliers and a DATA-path cursor.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.cylavel.ads.PostAdTest.chooseCategory;
import static ro.cylavel.ads.PostAdTest.clickText;
import static ro.cylavel.ads.PostAdTest.menuTitle;
import static ro.cylavel.ads.PostAdTest.openAddForm;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.backend.State;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.permissions.Permissions;

/** The add form's "take photo" entry: the camera writes to the MediaStore row the form made; the picture is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PostAdCameraTest {

    /** Job: take photo -> ACTION_IMAGE_CAPTURE into a new MediaStore uri -> RESULT_OK without data -> upload. */
    @Test
    public void thePhotoTakenWithTheCameraIsUploaded() throws Exception {
        // The state is kept so the temp ids and uploads the form produces can be read at the end.
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        LocalBackend.syncLocations();
        LocalBackend.syncCategories();
        // The device: a camera, the permissions granted, and a MediaStore (Robolectric has none).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.ImgCamPerm.INSTANCE.getPermissions());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Registering under MediaStore.AUTHORITY routes content uris on that authority to
        // MediaStoreImages, including the row the form inserts before it starts the camera.
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);

        CreateNewAdActivity add = openAddForm();
        chooseCategory(add, 31);
        // Tapping the empty images area opens a dialog, and the take-photo entry is found by the
        // title menu_camera gives action_take_photo, so the test follows that resource text.
        add.findViewById(R.id.images_empty_wrapper).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), menuTitle(add, R.id.action_take_photo)));

        // The camera is never run; the test takes the started intent and answers it itself.
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The 40x30 JPEG goes through the resolver to the registered output supplier, which writes
        // it into the row's temp file.
        try (OutputStream out = App.getAppContext().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null, so the form can only find the picture through the uri it put in
        // EXTRA_OUTPUT.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

        // reduce((a, b) -> b) keeps the last temp id recorded, which is taken as the form's
        // current one.
        String tempId = state.tempIds.stream().reduce((a, b) -> b).orElse("");
        // Polls until an upload is listed for that temp id; getOrDefault with an empty map covers
        // the time before the first upload arrives.
        LocalBackend.waitFor(() -> !state.uploads.getOrDefault(tempId, Map.of()).isEmpty());
        // The first upload's value is a key into state.files, which holds the bytes the server
        // received.
        byte[] jpeg = state.files.get(state.uploads.get(tempId).values().iterator().next());
        Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 40x30 source must arrive as 1024x768, the same 4:3 ratio, so the picture is enlarged
        // with its proportions kept on its way to the server.
        assertEquals(1024, uploaded.getWidth());
        assertEquals(768, uploaded.getHeight());
    }

    /** Stand-in for the system MediaStore: each inserted row is a file; queries give its DATA path. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Row n, counted from 1, is rows.get(n - 1); rows are never removed, so every uri that
         * insert returned keeps its file.
         */
        private final List<File> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Each call makes a new temp file, so two inserts never share a file.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            try {
                File file = File.createTempFile("IMG_", ".jpg");
                rows.add(file);
                // The row uri is the insert uri plus the new list size, so the first insert ends
                // in /1 and the second in /2.
                Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.size()));
                // Its streams go to the file (a provider's ParcelFileDescriptor needs java.io opened to reflection).
                ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
                // Each supplier opens a fresh stream on the same file every time it is called, so
                // a later read of the uri sees what the camera step wrote.
                resolver.registerOutputStreamSupplier(row, () -> open(() -> new FileOutputStream(file)));
                resolver.registerInputStreamSupplier(row, () -> open(() -> new FileInputStream(file)));
                return row;
            } catch (IOException e) {
                // If the temp file can't be made, the insert returns no uri.
                return null;
            }
        }

        /**
         * Wraps checked exceptions such as FileNotFoundException from the stream constructors in
         * IllegalStateException, so the constructors fit the supplier lambdas.
         */
        private static <T> T open(java.util.concurrent.Callable<T> stream) {
            try {
                return stream.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private File file(Uri uri) {
            // Parses the last path segment as the 1-based row number; a non-numeric segment throws
            // NumberFormatException, and a number past the last row throws
            // IndexOutOfBoundsException.
            return rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always returns one row with the file's path as DATA and orientation 0, whatever
            // projection, selection or order was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION});
            cursor.addRow(new Object[]{file(uri).getPath(), 0});
            return cursor;
        }

        /**
         * Every row reports image/jpeg; delete and update change nothing and report zero rows.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
