/*
 * Draws one marker on a Google map and keeps its position in mCenter, which map taps, marker
 * drags, parcelling and request parameters all read or write. A tap replaces the position after
 * the validator has seen it. A drag is checked when it ends and rolled back to its start point if
 * rejected. Subclasses extend the parcel layout by appending their own fields after it, and they
 * share the params keys, which removeFromParams clears for every mark type.
 */
package ro.cylavel.location.data.models;

import android.os.Parcel;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * A single point (marker type 1). An editable pin is placed by a tap or long tap and can be
 * dragged; both are checked against the validator.
 */
public class Pin extends Mark {

    public static final Creator<Pin> CREATOR = new Creator<Pin>() {
        @Override
        public Pin createFromParcel(Parcel in) {
            return new Pin(in);
        }

        @Override
        public Pin[] newArray(int size) {
            return new Pin[size];
        }
    };

    protected Coordinate mCenter;
    /**
     * Left out of serialization; showOnMap sets it again each time the marker is drawn.
     */
    protected transient Marker mMarker;

    public Pin() {
        super();
        // setDefaultZoom can be overridden, so a subclass's zoom applies here; for example,
        // RoundArea starts at 13 instead of 15.
        setDefaultZoom();
    }

    public Pin(Coordinate center) {
        this();
        mCenter = center;
    }

    protected Pin(Parcel in) {
        this();
        // Reads in the same order that writeToParcel writes: a presence flag of 1 or 0, then
        // latitude and longitude only when present, then the editable flag, then the zoom.
        // Subclasses read their own fields after this.
        if (in.readInt() == 1) {
            mCenter = new Coordinate(in.readDouble(), in.readDouble());
        }
        mEditable = in.readInt() == 1;
        mZoom = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a centre (44.4, 26.1), editable, at zoom 15, this writes 1, 44.4, 26.1, 1, 15.0. A
        // null centre writes only 0 before the editable flag.
        dest.writeInt(mCenter != null ? 1 : 0);
        if (mCenter != null) {
            dest.writeDouble(mCenter.getLatValue());
            dest.writeDouble(mCenter.getLongValue());
        }
        dest.writeInt(mEditable ? 1 : 0);
        dest.writeDouble(mZoom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getMarkerType() {
        return 1;
    }

    protected static LatLng toLatLng(Coordinate c) {
        return new LatLng(c.getLatValue(), c.getLongValue());
    }

    /**
     * Draws the mark; an editable one also counts as placed, which lets the screen offer saving.
     */
    @Override
    public void showOnMap() {
        // Nothing is drawn until a map is attached and a position exists, and in that case mIsSet
        // is left unchanged.
        if (mMap == null || mCenter == null) {
            return;
        }
        mMarker = mMap.addMarker(new MarkerOptions().position(toLatLng(mCenter)).draggable(mEditable)
                .icon(BitmapDescriptorFactory.fromResource(PIN_ICON_RESOURCE)));
        if (mEditable) {
            set();
        } else {
            mIsSet = true;
        }
    }

    @Override
    public void setDefaultZoom() {
        mZoom = 15;
    }

    @Override
    public void centerMapToMark() {
        if (mMap != null && mCenter != null) {
            // The zoom is kept as a double and cast to float for the camera.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(mCenter), (float) mZoom));
        }
    }

    @Override
    public void addToParams(HashMap<String, String> params) {
        // getMarkerType is overridden, so subclasses put 2 or 3 here while still sharing lat and
        // lng. A null centre adds only the type.
        params.put("marker_type", String.valueOf(getMarkerType()));
        if (mCenter != null) {
            params.put("lat", String.valueOf(mCenter.getLatValue()));
            params.put("lng", String.valueOf(mCenter.getLongValue()));
        }
    }

    @Override
    public void removeFromParams(HashMap<String, String> params) {
        // Removes every key that any mark type adds, including radius from RoundArea and polygon
        // from PolyArea, so switching the mark type leaves no stale values.
        params.remove("marker_type");
        params.remove("lat");
        params.remove("lng");
        params.remove("radius");
        params.remove("polygon");
    }

    @Override
    public void setCenterCoordinate(Coordinate GPSCoordinates) {
        mCenter = GPSCoordinates;
    }

    @Override
    public Coordinate getCenterCoordinate() {
        return mCenter;
    }

    /**
     * Places the mark at the tapped point; a point out of the allowed range is moved onto the
     * centre by the validator.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (!mEditable || mMap == null) {
            return;
        }
        // The validator gets this object before it is stored, so any change it makes through
        // setLatLong is what gets placed.
        Coordinate coordinate = new Coordinate(latLng.latitude, latLng.longitude);
        if (mMarkerValidatorListener != null) {
            mMarkerValidatorListener.validateDistanceOnStart(coordinate);
        }
        // Clears everything on the map, not just this marker, before drawing the new one.
        mMap.clear();
        mCenter = coordinate;
        showOnMap();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long tap places the pin exactly as a tap does.
        onMapClick(latLng);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Kept so that a rejected drop can put the marker back; it is the same Coordinate object
        // as the centre at this moment.
        mStartDragCoordinate = mCenter;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * A drag out of range puts the mark back where the drag started.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        Coordinate coordinate = new Coordinate(marker.getPosition().latitude, marker.getPosition().longitude);
        // With no validator every drop is accepted. On rejection mCenter stays unchanged and only
        // the map marker is moved back.
        if (mMarkerValidatorListener == null || mMarkerValidatorListener.validateDistanceOnDrag(coordinate)) {
            mCenter = coordinate;
            set();
        } else if (mStartDragCoordinate != null) {
            marker.setPosition(toLatLng(mStartDragCoordinate));
        }
    }
}
