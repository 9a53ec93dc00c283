/*
 * Finds both views of a house ad row once, so the adapter can fill either the web view or the
 * image. If the layout lacks one of the ids, that field is null.
 */
package ro.cylavel.ads.ui.adapters;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ro.cylavel.R;

/**
 * Holder of a house ad row (local_ad_banner): a web view or an image.
 */
public class ViewHolderLocalAd extends RecyclerView.ViewHolder {

    public WebView mDynamicAdWebView;
    public ImageView mStaticAdImageView;

    public ViewHolderLocalAd(View itemView) {
        super(itemView);
        mDynamicAdWebView = itemView.findViewById(R.id.local_dynamic_ad);
        mStaticAdImageView = itemView.findViewById(R.id.local_ad_view);
    }
}
