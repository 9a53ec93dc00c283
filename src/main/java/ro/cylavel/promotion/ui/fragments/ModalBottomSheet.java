/*
 * Inflates the bundle-details bottom sheet, whose close button dismisses it.
 */
package ro.cylavel.promotion.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ro.cylavel.R;

/**
 * Explains what the promotion bundles contain.
 */
public class ModalBottomSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the dialog fragment attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.promo_bundle_details_bottom_sheet, container, false);
        view.findViewById(R.id.close_bottom_sheet).setOnClickListener(v -> dismiss());
        return view;
    }
}
