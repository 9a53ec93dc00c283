package ro.cylavel.ads.ui.fragments;

/**
 * The app's my-ads tab over the flavour's base.
 */
public abstract class BaseMyAdsFragment extends FlavourBaseBaseMyAdsFragment {
}
