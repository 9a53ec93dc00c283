/*
 * Plays a video: the "url" argument is sent to the API's getVimeoVideoUrl, and the response is
 * parsed into a playable URL that the VideoView starts with media controls. A spinner is shown
 * from view creation until the player reports it is prepared. Without arguments only the layout
 * and spinner are shown, and a failed request leaves the spinner visible, since the failure
 * callback does nothing.
 */
package ro.cylavel.media.ui.fragments;

import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.tracker.Tracker;

public class VideoFragment extends Fragment {
    private VideoView mVideoView;
    private MediaController mMediaControls;

    public VideoFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a page view on every resume, not only the first time the fragment is created.
        Tracker.getTracker().trackPage(getActivity(), "Video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_video, container, false);

        final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.primary),
                PorterDuff.Mode.SRC_IN);
        loading.setVisibility(View.VISIBLE);

        // Controls and the VideoView are set up each time the view is created.
        if (getArguments() != null) {
            mMediaControls = new MediaController(getActivity());

            mVideoView = (VideoView) view.findViewById(R.id.videoView);
            // Registered before a video URI is set, so the listener is in place when preparation
            // finishes and hides the spinner.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loading.setVisibility(View.GONE);
                }
            });

            final String videoUrl = getArguments().getString("url");

            GenericCallback<String> callback = new GenericCallback<String>() {
                @Override
                public void success(String res) {
                    // The raw API response is parsed by ParseJson.parseVimeoVideoUrl into the URL
                    // the player will stream.
                    String url = ParseJson.parseVimeoVideoUrl(res);
                    final Uri uri = Uri.parse(url);

                    // Any exception while setting up playback is shown as a generic error toast
                    // rather than passed on.
                    try {
                        mVideoView.setMediaController(mMediaControls);
                        mVideoView.setVideoURI(uri);
                        mVideoView.requestFocus();
                        mVideoView.start();
                    } catch (Exception e) {
                        Toast.makeText(App.getAppContext(), R.string.error,
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(Exception e) {
                }
            };

            // Starts the request; playback begins only when the callback receives the response.
            App.mApiInstance.getVimeoVideoUrl(videoUrl, callback);
        }

        return view;
    }
}
