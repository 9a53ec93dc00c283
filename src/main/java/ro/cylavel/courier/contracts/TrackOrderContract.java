/*
 * Declares the tracking screen: the View gets the order header and the list of track points, once
 * to show and once to animate.
 */
package ro.cylavel.courier.contracts;

import java.util.ArrayList;

import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.models.TrackPoint;
import ro.cylavel.utilities.interfaces.BaseView;

public class TrackOrderContract {

    public interface View extends BaseView {
        void showTrack(ArrayList<TrackPoint> trackPoints);

        void showHeader(Order order);

        void startAnimationTrack(ArrayList<TrackPoint> trackPoints);
    }

    public interface ViewActions {
        void loadTracking(Order order);

        /**
         * Unlike its View namesake, takes no points.
         */
        void startAnimationTrack();

        void resumeTracks();
    }
}
