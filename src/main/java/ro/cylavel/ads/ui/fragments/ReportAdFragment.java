/*
 * Shows the report reasons for one ad and hands the chosen one to the shared
 * ChooseReasonPresenter, which calls back showSubmitScreen with the reason and the stored ad id.
 * The submit screen is opened for a result; when it returns success, this fragment also closes its
 * host activity with RESULT_OK, so the whole report flow ends together. The fragment registers
 * itself with the presenter in onAttach and unregisters in onDetach.
 */
package ro.cylavel.ads.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.R;
import ro.cylavel.ads.contract.ChooseReasonContract;
import ro.cylavel.ads.presenter.ChooseReasonPresenter;
import ro.cylavel.ads.ui.activities.SubmitReportActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

public class ReportAdFragment extends BaseFragment implements View.OnClickListener, ChooseReasonContract.View {

    public static final String TAG = "report_ad_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nowhere to show the view, so nothing is inflated and init
        // is skipped.
        if (container == null) {
            return null;
        }
        final View view = inflater.inflate(R.layout.fragment_report_ad, container, false);
        init(view, savedInstanceState);
        return view;
    }

    private void init(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.reason_false_ad).setOnClickListener(this);
        view.findViewById(R.id.reason_fraud).setOnClickListener(this);
        view.findViewById(R.id.reason_expired_ad).setOnClickListener(this);
        view.findViewById(R.id.reason_banned_product).setOnClickListener(this);
        view.findViewById(R.id.reason_wrong_category).setOnClickListener(this);
        view.findViewById(R.id.reason_others).setOnClickListener(this);

        // The ad id is given to the shared presenter on every creation, so a screen restored after
        // the process was killed still reports its ad.
        if (getArguments() != null) {
            String adId = getArguments().getString("ad_id");
            ChooseReasonPresenter.getInstance().setAdId(adId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ChooseReasonPresenter.getInstance().attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ChooseReasonPresenter.getInstance().detachView();
    }

    @Override
    public void onClick(View view) {
        // Each button maps to a fixed reason number from 1 to 6; -1 stays only for a view outside
        // the list, and only these six views use this listener.
        int reasonId = -1;
        switch (view.getId()) {
            case R.id.reason_false_ad:
                reasonId = 1;
                break;
            case R.id.reason_fraud:
                reasonId = 2;
                break;
            case R.id.reason_expired_ad:
                reasonId = 3;
                break;
            case R.id.reason_banned_product:
                reasonId = 4;
                break;
            case R.id.reason_wrong_category:
                reasonId = 5;
                break;
            case R.id.reason_others:
                reasonId = 6;
                break;
        }

        ChooseReasonPresenter.getInstance().openSubmitScreen(reasonId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 46 is the request code used in showSubmitScreen; a cancelled submit leaves this screen
        // open so another reason can be picked.
        if (requestCode == 46
                && resultCode == Activity.RESULT_OK && getActivity() != null) {

            Intent returnIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showSubmitScreen(int reason, String adId) {
        Intent intent = new Intent(getContext(), SubmitReportActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("reason", reason);
        bundle.putString("ad_id", adId);
        intent.putExtras(bundle);

        // The result comes back through onActivityResult under request code 46.
        startActivityForResult(intent, 46);
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String action) {

    }
}
