/*
 * Image view that always shows the courier drawable, with the courier text as its accessibility
 * description. The one-argument constructor delegates with null attributes.
 */
package ro.cylavel.courier.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ro.cylavel.R;

/**
 * The small courier mark shown on ads that can be sent by courier.
 */
public class CourierIconView extends AppCompatImageView {

    public CourierIconView(Context context) {
        this(context, null);
    }

    public CourierIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_courier);
        setContentDescription(context.getString(R.string.courier));
    }
}
