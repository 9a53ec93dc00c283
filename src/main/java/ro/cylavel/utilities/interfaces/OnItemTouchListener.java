/*
 * Row click callback by view and position; an overload adds a boolean state.
 */
package ro.cylavel.utilities.interfaces;

import android.view.View;

public interface OnItemTouchListener {
    void onItemClick(View view, int position);

    void onItemClick(View view, int position, boolean state);
}
