/*
 * Hosts a VideoFragment that receives the intent extras unchanged. The fragment is added only when
 * none with its tag exists yet, so a recreation keeps the fragment that is already there.
 */
package ro.cylavel.media.ui.activities;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.media.ui.fragments.VideoFragment;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * Plays the video of an ad; the extra "url" (the video id) is the player's argument.
 */
public class VideoActivity extends BaseActivity {
    private static final String TAG_VIDEO = "video_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // The fragment is not kept in a field, because nothing here calls it after adding it.
        if (getSupportFragmentManager().findFragmentByTag(TAG_VIDEO) == null) {
            VideoFragment videoFragment = new VideoFragment();
            // All the extras are passed to the fragment, not just url.
            videoFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_wrapper, videoFragment, TAG_VIDEO)
                    .commit();
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        // The player is a plain fragment that takes no notifications.
        return new ArrayList<>();
    }
}
