/*
 * Lists these unpublished ads grouped by status and offers per-ad actions that depend on the
 * group. setArrayAds turns the server's array of status groups into a flat list of section
 * headers, each followed by its ads, and stamps every ad with its group's status code.
 * getAdSpecificMenu maps that code to an options menu, and menuActionForAd maps the chosen row to
 * edit, confirm or delete. Confirm and delete call the API and remove the ad from the adapter once
 * the response reports done. The static sNeedToRefresh flag asks for a reload on the next resume
 * or page show.
 */
package ro.cylavel.ads.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.model.MyAdsSection;
import ro.cylavel.ads.ui.activities.ModifyAdActivity;
import ro.cylavel.ads.ui.adapters.MyAdsAdapter;
import ro.cylavel.utilities.api.interfaces.GenericCallback;

public class MyUnpublishedAdsFragment extends FlavourBaseBaseMyAdsFragment {

    public static boolean sNeedToRefresh = false;

    @Override
    protected int getAdSpecificMenu(Ad ad) {
        // The code comes from the group's "status" field set in setArrayAds: "pe" selects the edit
        // menu, "c" the unconfirmed menu, and any other code, including an empty one, the
        // moderation menu.
        if (ad.getUnpublishType().equals("pe")) {
            return R.array.options_unpublish_send_edit;
        } else if (ad.getUnpublishType().equals("c")) {
            return R.array.options_unpublish_unconfirmed;
        } else {
            return R.array.options_unpublish_moderation;
        }
    }

    @Override
    protected void menuActionForAd(Ad ad, int menuActionIndex) {
        // The menu is recomputed from the ad so the index is read against the same array that was
        // shown. Index 0 edits or confirms and index 1 deletes; the moderation menu, and any
        // higher index, trigger nothing.
        int specificMenu = getAdSpecificMenu(ad);
        switch (menuActionIndex) {
            case 0:
                switch (specificMenu) {
                    case R.array.options_unpublish_send_edit:
                        editAd(ad.getId());
                        break;
                    case R.array.options_unpublish_unconfirmed:
                        confirmAd(ad.getId());
                        break;
                }
                break;
            case 1:
                switch (specificMenu) {
                    case R.array.options_unpublish_send_edit:
                        deleteAd(ad.getId());
                        break;
                    case R.array.options_unpublish_unconfirmed:
                        deleteAd(ad.getId());
                        break;
                }
                break;
        }
    }

    @Override
    protected int getAdsType() {
        return 2;
    }

    @Override
    protected void setArrayAds(ArrayList<Object> adList, JSONArray jArray) {

        // We make groups by status (Sent for modification etc)
        for (int status = 0; status < jArray.length(); status++) {
            // Each element is one status group with "name", "status" and "ads"; for example
            // [{"name":"Sent for modification","status":"pe","ads":[A,B]}] appends a header, then
            // A and B, both tagged "pe".
            JSONObject jsonObject = jArray.optJSONObject(status);
            JSONArray jArrayAds;
            try {
                // Read before the header is added, so a group with no "ads" array or no "name"
                // throws, adds nothing, and the loop moves on to the next group.
                jArrayAds = jArray.optJSONObject(status).getJSONArray("ads");

                // We create a separator object for the status group (Sent for modification etc)
                MyAdsSection myAdsSection = new MyAdsSection(jsonObject.getString("name"));
                adList.add(myAdsSection);

                // We add al the ads objects in the group
                for (int i = 0; i < jArrayAds.length(); i++) {
                    JSONObject jObject = jArrayAds.optJSONObject(i);

                    // Missing fields become empty strings; video is set only when the value's
                    // string form is exactly "true".
                    Ad ad = new Ad(jObject.optString("id"),
                            jObject.optString("title"),
                            jObject.optString("price"),
                            jObject.optString("currency"),
                            jObject.optString("date"),
                            jObject.optString("firstImage"),
                            jObject.optString("priceCombined"),
                            jObject.optString("video", "").equals("true")
                    );

                    ad.setRemainingDays(jObject.optString("remaining_days"));
                    boolean renew = jObject.optBoolean("can_renew", false);
                    ad.setRenew(true);
                    // Renew type is 1 when the server allows renewal and 2 when "can_renew" is
                    // false or absent.
                    ad.setRenewType(renew ? 1 : 2);
                    ad.setPromoted(jObject.optBoolean("hasPromotion"));

                    // The status comes from the enclosing group, not the ad, and decides the menu
                    // in getAdSpecificMenu.
                    ad.setUnpublishType(jsonObject.optString("status"));
                    ad.setActive(false);

                    adList.add(ad);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void editAd(String adId) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("id", adId);
            bundle.putBoolean("is_for_edit", true);
            Intent intent = new Intent(getActivity(), ModifyAdActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void deleteAd(final String adId) {
        // The ad is removed only when the response's status is "done"; any other status leaves the
        // list unchanged with no message. Unparsable output or a failed request shows a generic
        // error toast through the application context, which needs no attached fragment.
        App.mApiInstance.setAdAction("delete-pending", adId, new GenericCallback<String>() {
            @Override
            public void success(String output) {
                try {
                    JSONObject jObject = new JSONObject(output);
                    if (jObject.optString("status").equals("done")) {
                        ((MyAdsAdapter) mAdapter).removeItem(adId);
                    }
                } catch (JSONException e) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(Exception result) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void confirmAd(final String adId) {
        // Handles the response like deleteAd, but with the "confirm" action; a confirmed ad leaves
        // this list.
        App.mApiInstance.setAdAction("confirm", adId, new GenericCallback<String>() {
            @Override
            public void success(String output) {
                try {
                    JSONObject jObject = new JSONObject(output);
                    if (jObject.optString("status").equals("done")) {
                        ((MyAdsAdapter) mAdapter).removeItem(adId);
                    }
                } catch (JSONException e) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(Exception result) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected boolean resizeImage() {
        return false;
    }

    @Override
    public String getNoContentMessage() {
        return getActivity() != null ? getActivity().getString(R.string.no_my_unpublished_ads_message) : "";
    }

    @Override
    public void onResume() {
        // The flag is cleared whether or not it was set, so one request yields at most one reload.
        super.onResume();
        if (sNeedToRefresh) {
            onRefresh();
        }
        sNeedToRefresh = false;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Covers a fragment that is already resumed but off screen: the reload waits until its
        // page is shown.
        if (visible && sNeedToRefresh) {
            onRefresh();
            sNeedToRefresh = false;
        }
    }

    @Override
    public void onSearch(String query) {}

    @Override
    public void resetSearch() {}

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String action) {}
}
