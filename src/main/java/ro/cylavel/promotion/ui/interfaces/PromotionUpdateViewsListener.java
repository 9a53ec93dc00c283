/*
 * Called after a choice changes, so the whole screen redraws.
 */
package ro.cylavel.promotion.ui.interfaces;

/**
 * The screen that redraws every promotion view after a choice changed.
 */
public interface PromotionUpdateViewsListener {
    void updateViews();
}
