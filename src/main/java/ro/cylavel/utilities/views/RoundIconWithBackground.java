/*
 * Every constructor builds an oval GradientDrawable as the view's own background and adds a
 * full-size ImageView child. The colour setters tint that drawable and the icon setters change the
 * child, so the background and the icon can be changed independently.
 */
package ro.cylavel.utilities.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

/**
 * An icon drawn over a filled circle.
 */
public class RoundIconWithBackground extends FrameLayout {
    private ImageView mIcon;
    /**
     * Kept as a field so the colour can change later without replacing the background.
     */
    private GradientDrawable mBackground;

    public RoundIconWithBackground(Context context) {
        super(context);
        init();
    }

    public RoundIconWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundIconWithBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBackground = new GradientDrawable();
        // OVAL draws a true circle only when the view is square; otherwise it is an ellipse.
        mBackground.setShape(GradientDrawable.OVAL);
        setBackground(mBackground);
        mIcon = new ImageView(getContext());
        addView(mIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIconFromDrawable(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setIconMargins(int left, int top, int right, int bottom) {
        // Reuses the FrameLayout params the child got in init, so margins shrink the icon inside
        // the circle.
        LayoutParams params = (LayoutParams) mIcon.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mIcon.setLayoutParams(params);
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setRoundBackgroundColor(int colorRes) {
        setRealRoundBackgroundColor(ResourcesCompat.getColor(getResources(), colorRes, null));
    }

    /**
     * @param color a colour value
     */
    public void setRealRoundBackgroundColor(int color) {
        mBackground.setColor(color);
    }
}
