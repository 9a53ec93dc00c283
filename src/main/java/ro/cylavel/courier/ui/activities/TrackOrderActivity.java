/*
 * Shows the tracking of one order. onCreate sets up the toolbar and views, attaches to the shared
 * TrackOrderPresenter singleton, and then either starts a load for the "order" extra or asks the
 * presenter to resume. The presenter calls back showHeader and showTrack. showTrack rebuilds one
 * row per TrackPoint and then asks the presenter to start the animation, which comes back as
 * startAnimationTrack fading the rows in one after another. The detach in onDestroy pairs with the
 * attach in onCreate.
 */
package ro.cylavel.courier.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.courier.contracts.TrackOrderContract;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.models.TrackPoint;
import ro.cylavel.courier.presenters.TrackOrderPresenter;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * The tracking statuses of the Parcelable extra "order", revealed one after the other.
 */
public class TrackOrderActivity extends BaseActivity implements TrackOrderContract.View {

    private TextView mTitle, mAwb;
    private LinearLayout mPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.track_order_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mTitle = findViewById(R.id.track_order_title);
        mAwb = findViewById(R.id.track_order_awb);
        mPoints = findViewById(R.id.track_points_list);

        // The view is attached before the load or resume, so their results have a view to go to.
        TrackOrderPresenter.getInstance().attachView(this);
        Order order = getIntent().getParcelableExtra("order");
        // Only a fresh start that has an order extra loads from scratch. After a recreation
        // (savedInstanceState set), or when the extra is missing, the presenter is asked to resume
        // instead.
        if (savedInstanceState == null && order != null) {
            TrackOrderPresenter.getInstance().loadTracking(order);
        } else {
            TrackOrderPresenter.getInstance().resumeTracks();
        }
    }

    @Override
    protected void onDestroy() {
        TrackOrderPresenter.getInstance().detachView();
        super.onDestroy();
    }

    @Override
    public void showHeader(Order order) {
        mTitle.setText(order.getPackageContent());
        mAwb.setText(getString(R.string.awb_details, order.getAWB()));
    }

    @Override
    public void showTrack(ArrayList<TrackPoint> trackPoints) {
        // Rows are rebuilt from scratch, so a repeated showTrack never duplicates them.
        mPoints.removeAllViews();
        for (TrackPoint point : trackPoints) {
            // The row is inflated with the list as parent but not attached (false), so it gets
            // LinearLayout params and addView below attaches it exactly once.
            View row = LayoutInflater.from(this).inflate(R.layout.track_point_item_view, mPoints, false);
            ((TextView) row.findViewById(R.id.track_point_title)).setText(point.getTitle());
            ((TextView) row.findViewById(R.id.track_point_date)).setText(point.getDate());
            ((TextView) row.findViewById(R.id.track_point_message)).setText(point.getMessage());
            // Passed statuses are green, the current one primary, the ones to come grey; an error
            // is red.
            int color = point.isError() ? R.color.red : point.getStatus() == 0 ? R.color.green
                    : point.getStatus() == 2 ? R.color.primary : R.color.grayText;
            // ResourcesCompat.getColor with a null theme resolves the chosen colour resource to
            // the colour int used for the icon background.
            row.findViewById(R.id.track_point_icon).setBackgroundColor(ResourcesCompat.getColor(getResources(), color, null));
            mPoints.addView(row);
        }
        // The animation is requested only after the rows exist, because startAnimationTrack walks
        // the current children.
        TrackOrderPresenter.getInstance().startAnimationTrack();
    }

    @Override
    public void startAnimationTrack(ArrayList<TrackPoint> trackPoints) {
        for (int i = 0; i < mPoints.getChildCount(); i++) {
            View row = mPoints.getChildAt(i);
            row.setAlpha(0f);
            // Each row waits 150 ms longer than the one before it. With three rows, the fades
            // start at 0, 150 and 300 ms, and each lasts 300 ms.
            row.animate().alpha(1f).setStartDelay(150L * i).setDuration(300).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Notifications are ignored on this screen.
     */
    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
    }

    /**
     * No fragments are hosted, so the list is always empty.
     */
    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        return new ArrayList<>();
    }
}
