package ro.cylavel.profile.ui.fragments;

/**
 * The account settings screen of this flavour; everything comes from the base.
 */
public class MyAccountFragment extends FlavourBaseMyAccountFragment {
}
