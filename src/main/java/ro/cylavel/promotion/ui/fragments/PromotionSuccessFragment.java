/*
 * Shows the outcome screen after a promotion step, using either the reply to a POST request or a
 * message passed in the arguments. init wires the views and then takes one of two paths. Both
 * paths end by hiding the progress frame and showing the promotion layout. A failed request or an
 * unparsable reply instead shows an error toast and finishes the hosting activity. The My Ads
 * button also finishes the activity, first flagging the three ad lists for refresh when the
 * arguments ask for it.
 */
package ro.cylavel.promotion.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.MyActiveAdsFragment;
import ro.cylavel.ads.ui.fragments.MyInactiveAdsFragment;
import ro.cylavel.ads.ui.fragments.MyUnpublishedAdsFragment;
import ro.cylavel.utilities.api.interfaces.GenericCallback;

public class PromotionSuccessFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "promotion_success_fragment";

    private LinearLayout mPromotionLayout;
    private FrameLayout mLoadingFrameLayout;
    private TextView mMessageTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is inflated and init never runs, so no request is
        // sent.
        if (container == null) {
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_promotion_success, container, false);
        init(root, savedInstanceState);
        return root;
    }

    private void init(View root, Bundle savedInstanceState) {
        mPromotionLayout = root.findViewById(R.id.promotion_success_wrapper);
        mLoadingFrameLayout = root.findViewById(R.id.progress_icon);
        mMessageTextView = root.findViewById(R.id.message);
        TextView myAdsTextView = root.findViewById(R.id.my_ads_button);
        myAdsTextView.setOnClickListener(this);
        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    // The text is set only if the JSON has a message key, so a reply such as {}
                    // keeps the layout's own text but still reveals the layout; a reply that is
                    // not JSON goes to the catch branch.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("message") && mMessageTextView != null) {
                        mMessageTextView.setText(jsonObject.getString("message"));
                    }
                    if (mLoadingFrameLayout != null) {
                        mLoadingFrameLayout.setVisibility(View.GONE);
                    }
                    if (mPromotionLayout != null) {
                        mPromotionLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    // The fragment may be detached by the time the callback fires; then
                    // getActivity() is null and the error passes with no toast and no finish.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void failure(Exception e) {
                if (getActivity() != null) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        };
        // Arguments must be set when the fragment is created; a null or empty url selects the
        // local-message path below.
        String url = getArguments().getString("url");
        if (url != null && !url.isEmpty()) {
            // An empty map is posted, so the request carries no form fields and the url alone says
            // what to do.
            HashMap<String, String> post = new HashMap<>();
            App.mApiInstance.doWebRequestPost(url, post, callback);
        } else {
            // Falls back to the generic error text when no message argument was given.
            String message = getArguments().getString("message", getString(R.string.error));
            if (mMessageTextView != null) {
                mMessageTextView.setText(message);
            }
            if (mPromotionLayout != null) {
                mPromotionLayout.setVisibility(View.VISIBLE);
            }
            if (mLoadingFrameLayout != null) {
                mLoadingFrameLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.my_ads_button && getActivity() != null) {
            // The static refresh flags on all three ad list fragments are set only when the caller
            // passed refresh_my_ads as true; the default is false.
            if (getArguments().getBoolean("refresh_my_ads", false)) {
                MyInactiveAdsFragment.sNeedToRefresh = true;
                MyActiveAdsFragment.sNeedToRefresh = true;
                MyUnpublishedAdsFragment.sNeedToRefresh = true;
            }
            getActivity().finish();
        }
    }
}
