// Stand-in for org.michaelbel.bottomsheet.BottomSheet (michaelbel BottomSheet library, not served
// here). A bottom dialog listing a menu resource's visible items under an optional title; a tap
// calls the listener with the item's index in that list and closes the sheet.
package org.michaelbel.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheet extends BottomSheetDialog {

    private BottomSheet(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private Integer titleTextColor;
        private int menuRes;
        private DialogInterface.OnClickListener listener;
        private boolean fullWidth;
        private boolean dividers;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder setMenu(int menuRes, DialogInterface.OnClickListener listener) {
            this.menuRes = menuRes;
            this.listener = listener;
            return this;
        }

        /** Without it the sheet is at most 480 dp wide (on tablets). */
        public Builder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        /** Lines between the items. */
        public Builder setDividers(boolean dividers) {
            this.dividers = dividers;
            return this;
        }

        public BottomSheet show() {
            final BottomSheet sheet = new BottomSheet(context);
            float dp = context.getResources().getDisplayMetrics().density;
            int padding = Math.round(16 * dp);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setPadding(0, Math.round(8 * dp), 0, Math.round(8 * dp));
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setPadding(padding, padding, padding, padding);
                if (titleTextColor != null) {
                    titleView.setTextColor(titleTextColor);
                }
                list.addView(titleView);
            }

            Menu menu = new MenuBuilder(context);
            new MenuInflater(context).inflate(menuRes, menu);
            TypedValue ripple = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
            int index = 0;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (!item.isVisible()) {
                    continue;
                }
                if (dividers && index > 0) {
                    View divider = new View(context);
                    divider.setBackgroundColor(0x1f000000);
                    list.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, Math.round(dp)));
                }
                TextView row = new TextView(context);
                row.setText(item.getTitle());
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setTextColor(0xde000000);
                row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                row.setPadding(padding, 0, padding, 0);
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setCompoundDrawablePadding(Math.round(32 * dp));
                row.setBackgroundResource(ripple.resourceId);
                final int which = index++;
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(sheet, which);
                    }
                    sheet.dismiss();
                });
                list.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, Math.round(48 * dp));
            }

            sheet.setContentView(list);
            if (!fullWidth) {
                sheet.getBehavior().setMaxWidth(Math.round(480 * dp));
            }
            sheet.show();
            return sheet;
        }
    }
}
