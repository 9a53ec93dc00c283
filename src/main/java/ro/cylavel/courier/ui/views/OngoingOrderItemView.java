/*
 * Row view for a courier order. The constructor inflates the layout into this FrameLayout and
 * keeps references to its children. setContent fills the image, texts and status, and stores in
 * the track and AWB buttons' tags whether they may be shown. The set listener methods show a
 * button only when given a listener and when its tag allows it, so setContent must run before the
 * listeners for the tags to take effect.
 */
package ro.cylavel.courier.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ro.cylavel.R;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.utilities.network.ImageLoaderUtils;

/**
 * A courier order row: the package, its AWB and status, and the actions whose listener is set.
 * Tracking needs an AWB and the AWB document needs its PDF link.
 */
public class OngoingOrderItemView extends FrameLayout {

    private final ImageView mImage;
    private final TextView mTitle, mAwb, mStatus;
    private final View mTrack, mAwbPdf, mDetails, mDelete;

    public OngoingOrderItemView(Context context) {
        super(context);
        inflate(context, R.layout.ongoing_order_item_view, this);
        mImage = findViewById(R.id.order_image);
        mTitle = findViewById(R.id.order_title);
        mAwb = findViewById(R.id.order_awb);
        mStatus = findViewById(R.id.order_status);
        mTrack = findViewById(R.id.order_track);
        mAwbPdf = findViewById(R.id.order_awb_pdf);
        mDetails = findViewById(R.id.order_details);
        mDelete = findViewById(R.id.order_delete);
    }

    public void setContent(Order order) {
        ImageLoaderUtils.INSTANCE.loadImage(getContext(), order.getAdImage(), mImage, false, null, null, null, null);
        mTitle.setText(order.getPackageContent());
        // An AWB counts only when it is non-null and non-empty. Otherwise the AWB line is cleared
        // and hidden.
        boolean hasAwb = order.getAWB() != null && !order.getAWB().isEmpty();
        mAwb.setText(hasAwb ? getContext().getString(R.string.awb_details, order.getAWB()) : "");
        mAwb.setVisibility(hasAwb ? VISIBLE : GONE);
        mStatus.setText(order.getStatusMessage());
        // A missing or malformed colour string makes parseColor throw. The previous text colour
        // then stays, and only the stack trace is printed.
        try {
            mStatus.setTextColor(Color.parseColor(order.getStatusColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These Boolean tags are read back by setAction to decide visibility.
        mTrack.setTag(hasAwb);
        mAwbPdf.setTag(order.getAwbPdf() != null && !order.getAwbPdf().isEmpty());
    }

    private void setAction(View button, OnClickListener listener) {
        button.setOnClickListener(listener);
        // A button without a Boolean tag (details, delete) counts as allowed, while a false tag
        // hides it even when it has a listener. A null listener always hides the button.
        boolean allowed = !(button.getTag() instanceof Boolean) || (Boolean) button.getTag();
        button.setVisibility(listener != null && allowed ? VISIBLE : GONE);
    }

    public void setOnTrackOpenListener(OnClickListener listener) {
        setAction(mTrack, listener);
    }

    public void setAWBOpenListener(OnClickListener listener) {
        setAction(mAwbPdf, listener);
    }

    public void setOrderDetailsOpenListener(OnClickListener listener) {
        setAction(mDetails, listener);
    }

    public void setDeleteOrderListener(OnClickListener listener) {
        setAction(mDelete, listener);
    }
}
