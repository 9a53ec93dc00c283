/*
 * Loads and shows the tracking path of one order. loadTracking stores the order, clears the old
 * points, shows the header at once and posts the order's AWB. A successful answer replaces the
 * points and draws them. startAnimationTrack and resumeTracks reuse the stored points and do
 * nothing while there are none.
 */
package ro.cylavel.courier.presenters;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.courier.contracts.TrackOrderContract;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.models.TrackPoint;
import ro.cylavel.courier.data.parsers.CourierJsonParser;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

public class TrackOrderPresenter extends BasePresenter<TrackOrderContract.View> implements
				TrackOrderContract.ViewActions {

	private static TrackOrderPresenter mInstance;
	private ArrayList<TrackPoint> mTrackPoints;
	private Order mOrder;

	public static TrackOrderPresenter getInstance() {
		if (mInstance == null) {
			mInstance = new TrackOrderPresenter();
		}
		return mInstance;
	}

	private TrackOrderPresenter() {
		mTrackPoints = new ArrayList<>();
	}

	@Override
	public void loadTracking(final Order order) {
		mOrder = order;
		// Cleared before the request, so animation or resume cannot show the previous order's
		// points while the answer is pending.
		mTrackPoints = new ArrayList<>();
		GenericCallback<String> callback = new GenericCallback<String>() {
			@Override
			public void success(final String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					// A late answer for an order opened before is dropped.
					if (success && mOrder == order) {
						// Replaced only on success; on failure or a parse error the list stays
						// empty for this order.
						mTrackPoints = CourierJsonParser.parseTrackingPoints(jsonObject);
						if (isViewAttached()) {
							getView().showTrack(mTrackPoints);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failures are ignored: no error is shown, and the points stay empty for this
			// order.
			@Override
			public void failure(final Exception error) {

			}
		};
		if (isViewAttached()) {
			getView().showHeader(mOrder);
		}
		HashMap<String, String> params = new HashMap<>();
		// order must not be null, since its AWB is read here.
		params.put("awb", mOrder.getAWB());
		App.mApiInstance.postCourierTracking(params, callback);
	}

	@Override
	public void startAnimationTrack() {
		if (isViewAttached() && mTrackPoints != null && !mTrackPoints.isEmpty()) {
			getView().startAnimationTrack(mTrackPoints);
		}
	}

	@Override
	public void resumeTracks() {
		// The header is redrawn only when there are points to show.
		if (isViewAttached() && mTrackPoints != null && !mTrackPoints.isEmpty()) {
			getView().showTrack(mTrackPoints);
			getView().showHeader(mOrder);
		}
	}
}
