/*
 * Steps a pager forward or back and asks, for a given Ad, whether a neighbour exists.
 */
package ro.cylavel.utilities.interfaces;

import ro.cylavel.ads.data.model.Ad;

public interface OnViewPagerChangePosition {
    void changeNextPosition();

    void changePrevPosition();

    boolean hasNextPosition(Ad ad);

    boolean hasPrevPosition(Ad ad);
}
