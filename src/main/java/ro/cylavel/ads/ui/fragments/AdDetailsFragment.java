/*
 * Ad details page that adds nothing to its flavour base: no extra views after load and no reaction
 * to notifications.
 */
package ro.cylavel.ads.ui.fragments;

import com.google.firebase.messaging.RemoteMessage;

/**
 * One page of the ad details pager (argument "details").
 */
public class AdDetailsFragment extends FlavourBaseAdDetailsFragment {

    @Override
    public void updateCustomAppViewsAfterAdLoad() {
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationType) {
    }
}
