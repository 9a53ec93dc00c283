/*
 * Registered views re-read the shared promotion and redraw only their own part.
 */
package ro.cylavel.promotion.ui.interfaces;

/**
 * A view that redraws itself from the shared promotion state.
 */
public interface PromotionUpdateSpecificViewListener {
    void updateView();
}
