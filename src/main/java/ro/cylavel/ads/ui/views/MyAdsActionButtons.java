/*
 * Own-ad action button view that adds nothing to its flavour base. The three constructors pass
 * straight through, so it can be built in code or inflated from XML with attributes or a default
 * style.
 */
package ro.cylavel.ads.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import ro.cylavel.utilities.views.FlavourBaseMyAdsActionButtons;

/**
 * The renew / promote / more / activate / publish buttons of a user's own ad.
 */
public class MyAdsActionButtons extends FlavourBaseMyAdsActionButtons {

    public MyAdsActionButtons(Context context) {
        super(context);
    }

    public MyAdsActionButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAdsActionButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
