/*
 * Shows the confirmation screen after an ad is added, modified or promoted, and fills it from the
 * fragment arguments. onCreateView either asks the API for a promo message at a given url, or
 * builds the message from the action and paywall flags and then asks for used-ads data. Both paths
 * end in showUsedAdsNotice, which shows the notice only when parsed data asks for it. For "add" it
 * may offer a rate-app dialog, and it reveals a phone question when the logged-in user has no
 * phone; that question's add button validates the input and sends it through submit. Every click
 * on the screen goes through one onClick, which opens other activities and, for the navigation
 * links, finishes the host.
 */
package ro.cylavel.ads.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.UsedAdsNotice;
import ro.cylavel.ads.data.parsers.UsedAdsParser;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.ads.ui.activities.UsedAdsDetailsActivity;
import ro.cylavel.ads.ui.views.UsedAdsNoticeView;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils;
import ro.cylavel.utilities.tracker.Tracker;

public class AddAdSuccessFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "add_success_fragment";

    /**
     * Read from the "action" argument. It picks the message, the tracked page name, whether the
     * phone question and rate dialog appear, and the add-button label.
     */
    private String mAction;

    private String mAdDetailsText;
    private TextView mAdDetails;

    /**
     * Paywall flags from the "has_paywall" and "payed" arguments. Only the "add" message looks at
     * mPaied; "modify" uses mHasPaywall alone.
     */
    private boolean mHasPaywall;
    private boolean mPaied;
    private String mPaywallAppName;
    /**
     * Filled only by the paywallUsedAds callback, so it stays null on the promo-url path and until
     * that response arrives. Both showUsedAdsNotice and the view_details click depend on it.
     */
    private UsedAdsNotice mUsedAdsNotice;
    private UsedAdsNoticeView mUsedAdsNoticeView;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns null without a container, so no view is built and no request is made. Callbacks
     * started here capture rootView and change it when they finish, which may be after this method
     * has returned.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        final View rootView = inflater.inflate(R.layout.fragment_add_success, container, false);

        // The label is formatted with the app name.
        final TextView tv = (TextView) rootView.findViewById(R.id.seeList);
        if (tv != null) {
            tv.setText(getString(R.string.seeList, getString(R.string.app_name)));
            tv.setOnClickListener(this);
        }

        final TextView anotherAdTV = (TextView) rootView.findViewById(R.id.add_new_ad);
        if (anotherAdTV != null) {
            anotherAdTV.setOnClickListener(this);
        }

        final TextView myAds = (TextView) rootView.findViewById(R.id.myAds);
        if (myAds != null) {
            myAds.setOnClickListener(this);
        }

        // addBtn gets this listener here, and again when the phone question is revealed.
        TextView button = rootView.findViewById(R.id.addBtn);
        if (button != null) {
            button.setOnClickListener(this);
        }

        mAdDetails = (TextView) rootView.findViewById(R.id.ad_details);
        mUsedAdsNoticeView = rootView.findViewById(R.id.used_ads_notice);

        if (getArguments() != null) {
            mAction = getArguments().getString("action", "");
            mAdDetailsText = getArguments().getString("ad_details", "");
            mPaied = getArguments().getBoolean("payed", false);
            mHasPaywall = getArguments().getBoolean("has_paywall", false);
            // Defaults to the app's own name, so a missing title picks the same-app paywall
            // message in the switch below.
            mPaywallAppName = getArguments().getString("paywall_app_title", getString(R.string.app_name));

            // Set ad's details if available.
            if (!(mAdDetailsText == null || mAdDetails == null)) {
                mAdDetails.setText(mAdDetailsText);
            }

            // If we get an url as an argument and a message is returned after a ping to that url
            // we display it, otherwise we display a message based on the action
            if (getArguments().getString("url") != null) {
                // Promo path: the message view, wrapper and progress icon are only touched when
                // the response carries a "message". A response without one, or one that fails to
                // parse, leaves them unchanged. Either way the used-ads notice is hidden, because
                // mUsedAdsNotice is never fetched on this path.
                App.mApiInstance.getPromoMessage(getArguments().getString("url"), new GenericCallback<String>() {
                    @Override
                    public void success(String response) {
                        try {
                            JSONObject parser = new JSONObject(response);

                            // If the response has a message we display it and the success page
                            if (parser.optString("message", null) != null) {
                                TextView messageTextView = (TextView) rootView.findViewById(R.id.message);
                                if (messageTextView != null) {
                                    messageTextView.setText(parser.getString("message"));
                                }
                                if (rootView.findViewById(R.id.add_success_wrapper) != null) {
                                    rootView.findViewById(R.id.add_success_wrapper).setVisibility(View.VISIBLE);
                                }
                                if (rootView.findViewById(R.id.progress_icon) != null) {
                                    rootView.findViewById(R.id.progress_icon).setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showUsedAdsNotice();
                    }

                    @Override
                    public void failure(Exception e) {
                        e.printStackTrace();
                        showUsedAdsNotice();
                    }
                });
            } else {

                // Unlike the promo path, these lookups are not null-checked, so the layout must
                // contain both views.
                rootView.findViewById(R.id.add_success_wrapper).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progress_icon).setVisibility(View.GONE);

                // message passed in the arguments
                String msgTitle = getArguments().getString("message");
                String msg;
                if (msgTitle != null && !msgTitle.isEmpty()) {
                    msg = msgTitle;
                } else {
                    // Example: action "add", has_paywall true, payed false and paywall_app_title
                    // "X" (not the app name) give successAddPaywallOtherApp formatted with "X".
                    // With payed true the result is plain successAdd.
                    switch (mAction) {
                        case "add":
                            if (mHasPaywall && !mPaied) {
                                if (mPaywallAppName == null || mPaywallAppName.equals(getString(R.string.app_name))) {
                                    msg = getString(R.string.successAddPaywall);
                                } else {
                                    msg = getString(R.string.successAddPaywallOtherApp, mPaywallAppName);
                                }
                            } else {
                                msg = getString(R.string.successAdd);
                            }
                            break;

                        case "modify":
                            if (mHasPaywall) {
                                msg = getString(R.string.successModifyPaywall);
                            } else {
                                msg = getString(R.string.successModify);
                            }
                            break;

                        case "detail":
                        case "instant":
                        case "my_ads":
                            msg = getString(R.string.successPromotion);
                            break;

                        // An unknown action falls back to msgTitle, which is null or empty at this
                        // point, so the message view ends up with empty text.
                        default:
                            msg = msgTitle;
                            break;
                    }
                }
                ((TextView) rootView.findViewById(R.id.message)).setText(msg);

                // The rate dialog is offered only after adding, and only when the stored
                // preferences allow it.
                if (mAction.equals("add")) {
                    if (SharedPreferencesUtils.getInstance(getContext()).shouldShowRateApp()) {
                        createRateAppDialog();
                    }
                }

                GenericCallback<String> responseCallback = new GenericCallback<String>() {
                    @Override
                    public void success(String response) {
                        try {
                            JSONObject parser = new JSONObject(response);
                            if (parser.optBoolean("success", false)) {
                                JSONObject data = parser.optJSONObject("data");
                                if (data != null) {
                                    mUsedAdsNotice = UsedAdsParser.parseUsedAds(data);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showUsedAdsNotice();
                    }

                    @Override
                    public void failure(Exception e) {
                        e.printStackTrace();
                        showUsedAdsNotice();
                    }
                };
                // The used-ads request is sent with an empty parameter map. Its callback stores
                // the parsed notice only when "success" is true and "data" is an object, then
                // always refreshes the notice.
                HashMap<String, String> data = new HashMap<>();
                App.mApiInstance.paywallUsedAds(data, responseCallback);
            }

        }


        // Every action other than "add" is tracked as the modify page, including the promotion
        // actions.
        Tracker.getTracker().trackPage(getActivity(), mAction.equals("add") ? "Succes adauga anunt" : "Succes modifica anunt");
        if (mAction.equals("add")) {

            //check if user has phone
            App.getLoggedInUserFromNetwork(new GenericCallback<User>() {

                @Override
                public void success(User data) {
                    if (data.getPhone().length() > 0) {
                        rootView.findViewById(R.id.question).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.question).setVisibility(View.VISIBLE);

                        ((EditText) rootView.findViewById(R.id.phone)).setKeyListener(DigitsKeyListener.getInstance("0123456789"));

                        rootView.findViewById(R.id.skipBtn).setOnClickListener(AddAdSuccessFragment.this);
                        rootView.findViewById(R.id.addBtn).setOnClickListener(AddAdSuccessFragment.this);
                    }
                }

                @Override
                public void failure(Exception e) {
                    rootView.findViewById(R.id.question).setVisibility(View.GONE);
                }
            });
        }
        setAddButtonText(rootView);
        return rootView;
    }

    /**
     * Both guards matter because this runs from network callbacks, which can arrive after the
     * fragment has lost its context. The fragment is passed to the view, and view_details clicks
     * are handled in onClick.
     */
    private void showUsedAdsNotice() {
        if (getContext() == null || mUsedAdsNoticeView == null) {
            return;
        }
        if (mUsedAdsNotice != null && mUsedAdsNotice.getShowNotice()) {
            mUsedAdsNoticeView.setContent(mUsedAdsNotice, this);
            mUsedAdsNoticeView.setVisibility(View.VISIBLE);
        } else {
            mUsedAdsNoticeView.setVisibility(View.GONE);
        }
    }

    /**
     * The label is addOther after an add and addNew otherwise. The view is not null-checked, so
     * the layout needs add_new_ad.
     */
    private void setAddButtonText(View rootView) {
        if (rootView == null) {
            return;
        }
        TextView button = (TextView) rootView.findViewById(R.id.add_new_ad);

        if (mAction.equals("add")) {
            button.setText(getString(R.string.addOther));
        } else {
            button.setText(getString(R.string.addNew));
        }
    }

    /**
     * The rate-app counter is written from both the buttons and the dismiss listener. A button
     * click also dismisses the dialog, so both handlers run for one choice. Example: counter 1,
     * decline gives 2, then dismiss gives 3. Accepting sets 3, then dismiss raises it to 4.
     * Closing the dialog without a button adds 1.
     */
    public void createRateAppDialog() {
        final Context context = getContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(context.getString(R.string.rate_app_title))
                .setMessage(context.getString(R.string.rate_app_description))

                .setPositiveButton(context.getString(R.string.rate_app_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesUtils.getInstance(context).setRateAppCounter(3);
                        Utils.openPlayForRating(context);
                    }
                })
                .setNegativeButton(context.getString(R.string.rate_app_negative_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // increase the counter each time the dialog is declined
                        SharedPreferencesUtils.getInstance(context).setRateAppCounter(SharedPreferencesUtils.getInstance(context).getRateAppCounter() + 1);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SharedPreferencesUtils.getInstance(context).setRateAppCounter(SharedPreferencesUtils.getInstance(context).getRateAppCounter() + 1);
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Routes every click listener that this fragment registers.
     */
    @Override
    public void onClick(final View v) {
        // getView can be null once the view is gone, which is why the phone branch checks
        // rootView.
        final View rootView = getView();

        switch (v.getId()) {
            case R.id.skipBtn:
                if (getActivity() != null) {
                    // The question view is looked up through the activity rather than rootView.
                    getActivity().findViewById(R.id.question).setVisibility(View.GONE);
                }
                break;

            // An empty phone passes validation and is still submitted. Non-empty input must be 10
            // to 15 characters and must parse as a number. Example: "12345" fails the minimum,
            // while "0712345678" is valid. Each failing check calls setError, so the last one's
            // message is what the field shows.
            case R.id.addBtn:
                if (rootView != null) {
                    EditText editText = (EditText) rootView.findViewById(R.id.phone);
                    final String phone = editText.getText().toString();

                    boolean isFormValid = true;

                    if (phone.length() > 15) {
                        editText.setError(getString(R.string.maxCharsField, getString(R.string.phoneField), "15"));
                        isFormValid = false;
                    }

                    if (phone.length() > 0) {
                        if (phone.length() < 10) {
                            editText.setError(getString(R.string.min_chars_field_validation, getString(R.string.phoneField), "10"));
                            isFormValid = false;
                        }
                        try {
                            Double.parseDouble(phone);
                        } catch (Exception e) {
                            editText.setError(getString(R.string.numericField, getString(R.string.phoneField)));
                            isFormValid = false;
                        }
                    }

                    if (isFormValid) {
                        final HashMap<String, String> params = new HashMap<>();

                        // The phone is always sent, and the user's name goes in "title" when a
                        // user is returned. A failed user lookup still submits the phone alone.
                        App.getLoggedInUser(new GenericCallback<User>() {

                            @Override
                            public void success(User data) {
                                params.put("phone", phone);
                                if (data != null) {
                                    params.put("title", data.getName());
                                }
                                submit(params);
                            }

                            @Override
                            public void failure(Exception e) {
                                params.put("phone", phone);
                                submit(params);
                            }
                        });
                    }
                }
                break;

            // The main screen is brought to the front if it already exists, and this host is
            // finished.
            case R.id.seeList:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
                break;

            // Starts a fresh ad form without the reorder flag, then finishes this host.
            case R.id.add_new_ad:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), CreateNewAdActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
                break;

            case R.id.myAds:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), MyAdsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
                break;

            // Passes the parsed notice as a Serializable under "usedAdsNotice". Unlike the other
            // links, the host stays open so the user can come back.
            case R.id.view_details:
                if (getActivity() != null && mUsedAdsNotice != null) {
                    Intent intent = new Intent(getActivity(), UsedAdsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("usedAdsNotice", mUsedAdsNotice);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the params as a "changeProfile" settings update. Status "done" shows a success toast
     * and hides the phone question. Any other status shows a toast only when "errors" is
     * non-empty, so a reply with neither shows nothing. Unparseable JSON or a failed request shows
     * the generic error toast.
     */
    private void submit(HashMap<String, String> params) {
        App.mApiInstance.updateSettings(params, "changeProfile", new GenericCallback<String>() {
            @Override
            public void success(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String errors = jsonObject.optString("errors");
                    final String status = jsonObject.optString("status");

                    if (status.contentEquals("done")) {
                        Toast toast;
                        if (!(getActivity() == null)) {
                            toast = Toast.makeText(App.getAppContext(), R.string.successPhoneUpdated, Toast.LENGTH_LONG);
                            toast.show();

                            // The question is found through the activity because the response can
                            // arrive after this fragment's view is gone. It is hidden only while
                            // the activity is still attached.
                            if (getActivity().findViewById(R.id.question) != null) {
                                getActivity().findViewById(R.id.question).setVisibility(View.GONE);
                            }
                        }
                    } else if (!errors.isEmpty()) {
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity(), errors, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } catch (JSONException e) {
                    if (getActivity() != null) {
                        Toast toast = Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }

            @Override
            public void failure(Exception e) {
                if (getActivity() != null) {
                    Toast toast = Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

}
