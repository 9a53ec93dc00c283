/*
 * Shows the fixed "free package" text as a padded summary row, built in code with the same padding
 * on all four sides.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import ro.cylavel.R;

/**
 * The summary row saying the ad is published with the free package.
 */
public class SelectedFreePackageView extends AppCompatTextView {

    public SelectedFreePackageView(Context context) {
        super(context);
        setText(R.string.selected_free_package);
        int padding = getResources().getDimensionPixelSize(R.dimen.courierpromo_row_padding);
        setPadding(padding, padding, padding, padding);
    }
}
