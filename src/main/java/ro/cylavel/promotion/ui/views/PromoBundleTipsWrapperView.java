/*
 * Shows the tips of a package's chosen bundle as a vertical list. The bundle to show is picked
 * from the package's children, and the tips are rebuilt only when that bundle changes. When an
 * updater list is given, the same check runs again on each redraw, so choosing another bundle
 * elsewhere refreshes the tips.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ro.cylavel.promotion.data.models.PromoBundle;
import ro.cylavel.promotion.data.models.PromotionChildPackage;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;

/**
 * The tips of the chosen bundle (the first one while none is chosen), one PromoBundleTipViewItem
 * each. When another bundle gets chosen the tips are redrawn and the listener is told.
 */
public class PromoBundleTipsWrapperView extends LinearLayout {

    public interface OnBundleShownListener {
        void onBundleShown(PromoBundle bundle);
    }

    /**
     * This is the bundle whose tips are drawn now, compared by identity to skip rebuilding the
     * same bundle.
     */
    private PromoBundle mShownBundle;

    public PromoBundleTipsWrapperView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setContent(final PromotionPackage promotionPackage, final OnBundleShownListener listener,
                           ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        // The tips are drawn at once, and again from the updater each time the screen redraws.
        showTipsOf(promotionPackage, listener);
        if (updateViewsListenersArray != null) {
            updateViewsListenersArray.add(() -> showTipsOf(promotionPackage, listener));
        }
    }

    private void showTipsOf(PromotionPackage promotionPackage, OnBundleShownListener listener) {
        ArrayList<PromotionChildPackage> bundles = promotionPackage.getPromotionChildrenPackages();
        // With no children, the old tips stay on screen and the listener is not called.
        if (bundles == null || bundles.isEmpty()) {
            return;
        }
        // Every child is assumed to be a PromoBundle; any other type throws a ClassCastException
        // here.
        PromoBundle bundle = (PromoBundle) bundles.get(0);
        // The last checked child wins, and the first child is the fallback. For [A, B checked], B
        // is shown; when nothing is checked, A is shown.
        for (PromotionChildPackage child : bundles) {
            if (child.isChecked()) {
                bundle = (PromoBundle) child;
            }
        }
        // Redraws that keep the same bundle leave the views in place and don't notify the listener
        // again.
        if (bundle == mShownBundle) {
            return;
        }
        mShownBundle = bundle;
        removeAllViews();
        for (PromoBundle.PromotionType tip : bundle.getTips()) {
            PromoBundleTipViewItem tipView = new PromoBundleTipViewItem(getContext());
            tipView.setContent(tip);
            addView(tipView);
        }
        // The listener is told only after the new tips are in place.
        listener.onBundleShown(bundle);
    }
}
