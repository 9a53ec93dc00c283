/*
 * Adds a radius in metres to the pin and draws it as a circle around the centre. While a marker is
 * dragged the circle follows it on screen, but mRange and mCenter change only when the drag ends.
 * The resize handle then sets the radius from its distance to the centre, while the centre marker
 * goes through the pin's validation, after which the circle and handle are moved to match. In a
 * parcel the radius follows the pin fields, and in the params it is sent as radius.
 */
package ro.cylavel.location.data.models;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * A circle (marker type 2): a centre that is moved like a pin, plus a handle on the edge whose
 * drag sets the radius in metres.
 */
public class RoundArea extends Pin {

    public static final Creator<RoundArea> CREATOR = new Creator<RoundArea>() {
        @Override
        public RoundArea createFromParcel(Parcel in) {
            return new RoundArea(in);
        }

        @Override
        public RoundArea[] newArray(int size) {
            return new RoundArea[size];
        }
    };

    /**
     * Radius in metres used when none is given.
     */
    private static final int DEFAULT_RANGE = 1000;

    private int mRange = DEFAULT_RANGE;
    private transient Circle mCircle;
    /**
     * Exists only for an editable mark, since showOnMap adds it only then; the drag handlers tell
     * it apart from the centre marker by equality.
     */
    private transient Marker mResizeMarker;

    public RoundArea() {
        super();
    }

    public RoundArea(Coordinate center) {
        super(center);
    }

    public RoundArea(Coordinate center, int range) {
        super(center);
        // Range is in metres.
        mRange = range;
    }

    protected RoundArea(Parcel in) {
        super(in);
        // Read after the Pin fields, in the order writeToParcel writes them.
        mRange = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mRange);
    }

    @Override
    public int getMarkerType() {
        return 2;
    }

    public int getRange() {
        return mRange;
    }

    @Override
    public void setDefaultZoom() {
        mZoom = 13;
    }

    /** The point due east of the centre at the radius, where the resize handle sits. */
    private LatLng edgePoint() {
        // Turns metres into degrees of longitude, which shrink with the cosine of the latitude;
        // for example, 1000 m at latitude 60 is 1000 / (111320 * 0.5), about 0.018 degrees east.
        double lngOffset = mRange / (111320d * Math.cos(Math.toRadians(mCenter.getLatValue())));
        return new LatLng(mCenter.getLatValue(), mCenter.getLongValue() + lngOffset);
    }

    @Override
    public void showOnMap() {
        if (mMap == null || mCenter == null) {
            return;
        }
        mCircle = mMap.addCircle(new CircleOptions().center(toLatLng(mCenter)).radius(mRange));
        mMarker = mMap.addMarker(new MarkerOptions().position(toLatLng(mCenter)).draggable(mEditable)
                .icon(BitmapDescriptorFactory.fromResource(mEditable ? MOVE_ICON_RESOURCE : PIN_ICON_RESOURCE)));
        if (mEditable) {
            mResizeMarker = mMap.addMarker(new MarkerOptions().position(edgePoint()).draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(RESIZE_RADIUS_ICON_RESOURCE)));
            set();
        } else {
            mIsSet = true;
        }
    }

    @Override
    public void addToParams(HashMap<String, String> params) {
        super.addToParams(params);
        params.put("radius", String.valueOf(mRange));
    }

    private int distanceTo(LatLng point) {
        float[] distance = new float[1];
        Location.distanceBetween(mCenter.getLatValue(), mCenter.getLongValue(), point.latitude, point.longitude, distance);
        // distanceBetween writes metres into distance[0]. Rounding with a floor of 1 keeps the
        // radius from being 0; for example, 0.4 m gives 1.
        return Math.max(1, Math.round(distance[0]));
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Nothing has been drawn yet, so there is no circle to preview on.
        if (mCircle == null) {
            return;
        }
        if (marker.equals(mResizeMarker)) {
            mCircle.setRadius(distanceTo(marker.getPosition()));
        } else {
            // Any other marker is the centre marker, so the circle moves with it while mCenter
            // still holds the old point.
            mCircle.setCenter(marker.getPosition());
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (marker.equals(mResizeMarker)) {
            // The handle's drop is not validated; the new radius is its distance from the current
            // centre.
            mRange = distanceTo(marker.getPosition());
            set();
            return;
        }
        super.onMarkerDragEnd(marker);
        // After Pin's rules, mCenter is either the dropped point or unchanged. The circle moved
        // during the drag is put back onto it, and the handle is moved to the new east edge.
        if (mCircle != null) {
            mCircle.setCenter(toLatLng(mCenter));
        }
        if (mResizeMarker != null) {
            mResizeMarker.setPosition(edgePoint());
        }
    }
}
