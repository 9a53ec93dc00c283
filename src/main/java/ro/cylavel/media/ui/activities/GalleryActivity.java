/*
 * Hosts a GalleryFragment built from the intent extras and reports it as the activity's only
 * fragment. The fragment is looked up by tag before one is created. A recreated activity therefore
 * reuses the restored fragment instead of stacking a second one on top.
 */
package ro.cylavel.media.ui.activities;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.media.ui.fragments.GalleryFragment;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * Full-screen pictures of an ad; the extras (imageCurrentIndex, images, isVideo) are the
 * gallery's arguments.
 */
public class GalleryActivity extends BaseActivity {
    private static final String TAG_GALLERY = "gallery_fragment";

    private GalleryFragment mGalleryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // After recreation the fragment manager has restored the gallery together with its
        // original arguments, so the extras are applied only on the first creation.
        mGalleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(TAG_GALLERY);
        if (mGalleryFragment == null) {
            mGalleryFragment = new GalleryFragment();
            mGalleryFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gallery_wrapper, mGalleryFragment, TAG_GALLERY)
                    .commit();
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // Returned even when the gallery is not visible. Pushes are ignored by applyNotification
        // here in any case.
        if (mGalleryFragment != null) {
            fragments.add(mGalleryFragment);
        }
        return fragments;
    }
}
