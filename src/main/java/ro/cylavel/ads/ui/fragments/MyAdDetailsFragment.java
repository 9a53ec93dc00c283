/*
 * Details page for the user's own ad. It changes only the renew action and ignores notifications.
 */
package ro.cylavel.ads.ui.fragments;

import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.ads.data.model.Ad;

/**
 * One page of the user's own ad details pager (argument "details").
 */
public class MyAdDetailsFragment extends FlavourBaseMyAdDetailsFragment {

    /**
     * Renew type 2 cannot be renewed for free: it goes through the paid instant-renew promotion.
     */
    @Override
    protected void renewButtonAction(Ad details) {
        // Any other renew type renews the ad by its id right away. INSTANT_PROMO_RENEW opens the
        // instant promotion instead.
        if (details.getRenewType() != Ad.INSTANT_PROMO_RENEW) {
            renewAd(details.getId());
        } else {
            openInstantPromotion();
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationType) {
    }
}
