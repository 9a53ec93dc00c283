/*
 * Shows the free package as a selectable row and keeps its radio check in line with the promotion.
 * A click selects the free package on the promotion, then asks the listener to redraw the screen.
 * When an updater list is given, the view adds a callback to it that re-reads the package's
 * selection. That way the check also follows selections made from other rows.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener;

/**
 * The "publish without promotion" choice. Picking it selects the free package (which drops any
 * other choice) and redraws the screen; it shows as checked while the free package is selected.
 */
public class FreePackageView extends FrameLayout {

    private final TextView mTitle;
    private final TextView mDescription;
    private final RadioButton mCheck;

    /**
     * The one-argument constructor passes a null attribute set on to the two-argument one.
     */
    public FreePackageView(Context context) {
        this(context, null);
    }

    public FreePackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.free_package_view, this);
        mTitle = findViewById(R.id.free_package_title);
        mDescription = findViewById(R.id.free_package_description);
        mCheck = findViewById(R.id.free_package_check);
    }

    /**
     * Call this after construction. When the promotion has no free package, the row is hidden and
     * no click handler or updater is registered.
     */
    public void setContent(final Promotion promotion, final PromotionUpdateViewsListener listener,
                           ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        final PromotionPackage freePackage = promotion.getFreePackage();
        if (freePackage == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mTitle.setText(freePackage.getTitle());
        mDescription.setText(freePackage.getDescription());
        // The check mirrors the package's selected child state rather than holding its own state.
        mCheck.setChecked(freePackage.isChildSelected());
        setOnClickListener(v -> {
            promotion.selectFreePackage();
            // The promotion is changed before the redraw is requested, so every view reads the new
            // selection.
            listener.updateViews();
        });
        if (updateViewsListenersArray != null) {
            // The updater captures this package and re-reads its state each time it runs, so it
            // stays correct after other rows change the selection.
            updateViewsListenersArray.add(() -> mCheck.setChecked(freePackage.isChildSelected()));
        }
    }
}
