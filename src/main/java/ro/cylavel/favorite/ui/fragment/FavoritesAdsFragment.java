/*
 * Shows the user's saved ads as a paged list and serves as the view for the singleton
 * FavoriteAdsPresenter. onAttach registers this fragment with the presenter and onDetach removes
 * it. onCreateView builds the recycler, adapter and scroll listener, then asks the presenter to
 * load or resume. Row clicks go to presenter methods, and the presenter answers through the show*
 * callbacks, which update the adapter, progress bar, pull-to-refresh spinner and empty-state view.
 * The observation dialog and the phone bottom sheet are built here; their actions go back to the
 * presenter or out as system intents.
 */
package ro.cylavel.favorite.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import org.michaelbel.bottomsheet.BottomSheet;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.activities.FavoriteAdDetailsActivity;
import ro.cylavel.ads.ui.adapters.FavoriteAdsAdapter;
import ro.cylavel.favorite.contract.FavoriteAdsContract;
import ro.cylavel.favorite.presenter.FavoriteAdsPresenter;
import ro.cylavel.filters.data.utils.FiltersUtils;
import ro.cylavel.messenger.ui.factories.ContactBottomChooserCommandFactory;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.Api;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.tracker.Tracker;
import ro.cylavel.utilities.views.CustomNoContentMessageView;
import ro.cylavel.utilities.views.EndlessRecyclerOnScrollListener;

/**
 * Implements OnRefreshListener, so a pull-to-refresh gesture calls onRefresh below.
 */
public class FavoritesAdsFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        FavoriteAdsContract.View {

    /**
     * Maximum observation length in characters. The LengthFilter enforces it, and the counter
     * shows what remains: after 35 typed characters it reads 165.
     */
    public static final int OBSERVATION_TEXT_LIMIT = 200;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    /**
     * Declared as the generic Adapter type, so each use below casts it to FavoriteAdsAdapter; any
     * other adapter here would make those casts throw ClassCastException.
     */
    private RecyclerView.Adapter mAdapter;
    private CustomNoContentMessageView mNoContentMessageView;
    private FrameLayout mContentsWrapper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created in init once mLayoutManager exists; showAds resets it with each new full list.
     */
    protected EndlessRecyclerOnScrollListener mOnScrollListener;

    @Override
    public void onResume() {
        super.onResume();
        Tracker.getTracker().trackPage(getActivity(), "Anunturi salvate");

        // A resume reloads the list only when no user is authenticated; otherwise the data
        // requested in init is kept.
        if (!UserUtils.isAuthenticated()) {
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the fragment gets no view, so init never runs: no load request
        // and no scroll listener.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_favorites_ads, container, false);
        init(rootView, savedInstanceState);
        return rootView;
    }

    public void init(View rootView, Bundle savedInstanceState) {
        initRecyclerView(rootView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // A null state means first creation, which triggers a fresh load; a recreated fragment
        // calls resumeData instead.
        if (savedInstanceState == null) {
            FavoriteAdsPresenter.getInstance().loadAds();
        } else {
            FavoriteAdsPresenter.getInstance().resumeData();
        }

        // Must come after initRecyclerView, because the listener is built from mLayoutManager,
        // which is null until initLayoutManager runs.
        mOnScrollListener =
                new EndlessRecyclerOnScrollListener(mLayoutManager) {
                    @Override
                    public void loadMore() {
                        FavoriteAdsPresenter.getInstance().loadMoreAds();
                    }
                };

        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching here, before onCreateView, means the presenter already has this view when init
        // calls loadAds.
        FavoriteAdsPresenter.getInstance().attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FavoriteAdsPresenter.getInstance().detachView();
    }

    /**
     * mRecyclerView must be found before the three calls below, since each of them uses it. The
     * empty-state view is first looked up inside the swipe layout only.
     */
    public void initRecyclerView(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.itemsRecyclerView);

        mNoContentMessageView = (CustomNoContentMessageView) mSwipeRefreshLayout.findViewById(R.id.no_content_wrapper);

        setRecyclerViewStyle();
        initLayoutManager();
        initAdapter();
    }

    public void initLayoutManager() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void setRecyclerViewStyle() {
        // With no item animator, adapter changes such as refreshFavItem redraw rows without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        // Adds 10dp of top padding, converted to pixels for setPadding.
        mRecyclerView.setPadding(0, Utils.dpToPx(10), 0, 0);
    }

    public void initAdapter() {
        // The adapter starts empty and shares one click listener across all row buttons; each
        // button carries its row's Ad as the view tag.
        mAdapter = new FavoriteAdsAdapter(new ArrayList<Ad>(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Ad item = (Ad) v.getTag();

                // Clicks with no tag or an empty ad id are ignored. The view id picks the
                // presenter action.
                if (item != null && item.getId().length() > 0) {
                    switch (v.getId()) {

                        case R.id.call_button: {
                            FavoriteAdsPresenter.getInstance().openPhone(item);

                            break;
                        }

                        case R.id.observation_button: {
                            FavoriteAdsPresenter.getInstance().openObservation(item);

                            break;
                        }

                        case R.id.parent: {
                            FavoriteAdsPresenter.getInstance().openAd(item);

                            break;
                        }

                        // This button toggles: a favourite ad is removed, and any other ad is
                        // saved. So the same button can re-save an ad removed while the list is
                        // open.
                        case R.id.removeFav: {

                            if (item.isFav()) {
                                FavoriteAdsPresenter.getInstance().removeSavedAd(item);
                            } else {
                                FavoriteAdsPresenter.getInstance().saveAd(item);
                            }

                            break;
                        }
                    }
                }

            }

        });

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onRefresh() {
        // Asks for a full reload. The spinner stops when the presenter answers through showAds,
        // showEmpty or showError, each of which calls setRefreshing(false).
        FavoriteAdsPresenter.getInstance().loadAds();
    }

    public String getNoContentMessage() {
        return App.getAppContext().getString(R.string.no_favorites_ads_message);
    }

    protected void setNoContentMessage(boolean isLoading) {
        // hide is true only when the adapter exists and has at least one item. The list is then
        // shown, the empty view hidden, and isLoading is not used.
        boolean hide = mAdapter == null || mAdapter.getItemCount() == 0 ? false : true;

        if (hide) {
            if (mNoContentMessageView != null) {
                mNoContentMessageView.setVisibility(View.GONE);
            }

            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            return;
        }

        // Retries the empty-view lookup from the whole view tree when the swipe layout did not
        // contain it. mContentsWrapper is cached at the same time.
        if (mNoContentMessageView == null && mSwipeRefreshLayout != null) {
            mNoContentMessageView = (CustomNoContentMessageView) mSwipeRefreshLayout.getRootView().findViewById(R.id.no_content_wrapper);

            if (mContentsWrapper == null) {
                mContentsWrapper = (FrameLayout) mSwipeRefreshLayout.getRootView().findViewById(R.id.contents_wrapper);
            }
        }

        if (mNoContentMessageView != null) {
            mNoContentMessageView.setMessage(getNoContentMessage());
        }

        // Empty case: the list is hidden, and the empty view shows either its loading state or the
        // text, depending on isLoading. Every caller in this class passes false.
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }

        if (mNoContentMessageView != null) {
            mNoContentMessageView.setVisibility(View.VISIBLE);

            if (isLoading) {
                mNoContentMessageView.showLoading();
            } else {
                mNoContentMessageView.showMessage();
            }
        }
    }

    /**
     * Pull-to-refresh is allowed only when the list is scrolled to the very top. An offset of 0
     * enables it; an offset of 120px disables it.
     */
    protected void setScrollBehaivor() {
        int offset = mRecyclerView.computeVerticalScrollOffset();

        if (offset <= 0) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both cases act only on RESULT_OK. Code 33 is the one showAd uses to start the details
        // screen.
        switch (requestCode) {
            // filters screen result
            case 24: {
                if (resultCode == Activity.RESULT_OK) {
                    // The "filters" extra is reduced to one category id, which is set on the
                    // presenter before a reload so the new load uses it. A result without extras
                    // is ignored.
                    if (data != null && data.getExtras() != null) {
                        ArrayList filters =
                                (ArrayList) data.getExtras().getSerializable("filters");

                        FavoriteAdsPresenter.getInstance().setFilterCategory(FiltersUtils.getCategoryIdFromFiltersArray(filters));
                        FavoriteAdsPresenter.getInstance().loadAds();
                    }
                }

                break;
            }

            // ad details screen result
            case 33: {
                if (resultCode == Activity.RESULT_OK) {
                    FavoriteAdsPresenter.getInstance().loadAds();
                }

                break;
            }
        }
    }

    @Override
    public void showError(String errMsg) {
        // Without a context the fragment is no longer attached, so every UI update and the toast
        // are skipped.
        if (getContext() != null) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // Called before the toast so the list or empty message matches the adapter's current
            // contents.
            setNoContentMessage(false);
            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showEmpty() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // The adapter is cleared first so setNoContentMessage sees zero items and shows the empty
        // message rather than stale rows.
        if (mAdapter != null) {
            ((FavoriteAdsAdapter) mAdapter).setAll(new ArrayList<Ad>());
        }

        setNoContentMessage(false);
    }

    @Override
    public void showLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAds(ArrayList<Ad> items) {
        // Recreates the adapter if it is missing, so the cast below has a FavoriteAdsAdapter to
        // work on.
        if (mAdapter == null) {
            initAdapter();
        }

        if (mOnScrollListener != null) {
            // The endless-scroll listener restarts its count from this list's size. For example,
            // 20 items means later paging continues after 20.
            mOnScrollListener.reset(items.size(), false);
        }

        ((FavoriteAdsAdapter) mAdapter).setAll(items);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Runs after setAll because the adapter's item count decides whether the list or the empty
        // message is shown.
        setNoContentMessage(false);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMoreAds(ArrayList<Ad> items) {
        // Appends the next page without resetting the scroll listener, unlike showAds.
        if (mAdapter != null) {
            ((FavoriteAdsAdapter) mAdapter).addAll(items);
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        setNoContentMessage(false);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAd(Ad item, ArrayList<Ad> favoriteAds) {
        // The selected ad and ads_type 2 travel in the intent extras. The full favourites list is
        // handed over through the AdsListUtilities singleton instead. Request code 33 makes a
        // RESULT_OK from that screen trigger a reload in onActivityResult.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selected_item", item);
            bundle.putInt("ads_type", 2);
            AdsListUtilities.getInstance().setFavoriteAds(favoriteAds);

            Intent intent = new Intent(getActivity(), FavoriteAdDetailsActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 33);
        }
    }

    /**
     * This view only asks the adapter to redraw the row whose id matches; saveAd below does the
     * same.
     */
    @Override
    public void removeSavedAd(Ad item) {
        ((FavoriteAdsAdapter) mAdapter).refreshFavItem(item.getId());
    }

    @Override
    public void saveAd(Ad item) {
        ((FavoriteAdsAdapter) mAdapter).refreshFavItem(item.getId());
    }

    @Override
    public void showObservation(final Ad item) {
        // Nothing is shown when the fragment is detached or the ad is null.
        if (getActivity() != null && item != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_observation, null);
            builder.setView(dialogLayout);
            builder.setMessage(getString(R.string.observation_message));

            final EditText observationInput = (EditText) dialogLayout.findViewById(R.id.observation_input);
            final TextView textCounter = (TextView) dialogLayout.findViewById(R.id.text_counter);
            // Caps input at OBSERVATION_TEXT_LIMIT characters, and the watcher recomputes the
            // remaining count on every edit.
            observationInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(OBSERVATION_TEXT_LIMIT)});
            observationInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    int currentLength = charSequence.length();
                    textCounter.setText(String.valueOf(OBSERVATION_TEXT_LIMIT - currentLength));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Prefills any existing observation and sets the counter to match; a 50-character note
            // shows 150. With no note, the counter starts at the full limit.
            if (item.getObservation() != null && !item.getObservation().isEmpty()) {
                observationInput.setText(item.getObservation());

                int currentLength = item.getObservation().length();
                textCounter.setText(String.valueOf(OBSERVATION_TEXT_LIMIT - currentLength));
            } else {
                textCounter.setText(String.valueOf(OBSERVATION_TEXT_LIMIT));
            }

            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The current text is sent as typed, even when empty. showMessage later
                    // reports an empty observation as deleted.
                    FavoriteAdsPresenter.getInstance().saveObservation(item, observationInput.getText().toString());
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.setTitle(getString(R.string.observation));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The window size is set after show(), once the dialog has its window, so the dialog
            // spans the full width.
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }
    }

    @Override
    public void showPhone(final Ad item) {
        // An ad with no user has no phone number, so no sheet is shown.
        if (item.getUser() == null) {
            return;
        }

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Phone stats are sent for every choice, before the switch, including choices that
                // end in an error toast.
                Api.sendPhoneStats(item);

                User user = item.getUser();

                // which is matched against the item ids of menu_phone.
                switch (which) {
                    case R.id.action_sms: {
                        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        smsIntent.setData(Uri.parse("sms:" + user.getPhone()));

                        // resolveActivity returns null when no installed app handles the intent.
                        // Starting it anyway would throw, so an error toast is shown instead; the
                        // call and save-contact cases do the same.
                        if (smsIntent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
                            Tracker.getTracker().trackEvent("Detalii anunt", "Suna", "Trimite SMS");
                            startActivity(smsIntent);
                        } else {
                            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }

                        break;
                    }

                    case R.id.action_call: {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + user.getPhone()));

                        if (intent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
                            Tracker.getTracker().trackEvent("Detalii anunt", "Suna", "Suna efectiv");
                            startActivity(intent);
                        } else {
                            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }

                        break;
                    }

                    case R.id.action_save: {
                        // ACTION_INSERT with the contacts content type opens a new-contact form
                        // prefilled with the phone number.
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, user.getPhone());

                        if (intent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
                            Tracker.getTracker().trackEvent("Detalii anunt", "Suna", "Salveaza contact");
                            startActivity(intent);
                        } else {
                            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }

                        break;
                    }

                    case R.id.action_copy: {
                        // Any exception while copying, such as a null clipboard service, becomes
                        // an error toast instead of a crash.
                        try {
                            Tracker.getTracker().trackEvent("Detalii anunt", "Suna", "Clipboard");

                            ClipboardManager clipboard = (ClipboardManager) App.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("phoneNumber", user.getPhone());
                            clipboard.setPrimaryClip(clip);
                        } catch (Exception e) {
                            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }

                        break;
                    }

                }
            }

        };

        // The bottom sheet is shown only while the fragment is attached to an activity.
        if (getActivity() != null) {
            new BottomSheet.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.phone))
                    .setMenu(R.menu.menu_phone, ContactBottomChooserCommandFactory.INSTANCE.createChooserCommand(R.menu.menu_phone, clickListener))
                    .setFullWidth(true)
                    .show();
        }

    }

    @Override
    public void showMessage(String text) {
        if (getContext() != null) {
            // Only whether the text is empty matters: null or empty gives the "deleted" message,
            // and anything else gives "saved".
            String message = text == null || text.isEmpty() ? getContext().getString(R.string.observation_message_deleted) : getContext().getString(R.string.observation_message_saved);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String type) {

    }

    /**
     * Returns a fixed key string for this fragment's recycler layout.
     */
    public String getBundleRecyclerLayout() {
        return "fav.recycler.layout";
    }

}
