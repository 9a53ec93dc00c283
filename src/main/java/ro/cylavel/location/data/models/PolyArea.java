/*
 * Keeps an ordered list of polygon corners, and holds the map marker drawn for each corner in
 * mCornerMarkers at the same index. It recomputes the inherited centre whenever the list changes.
 * Every change clears the map and redraws the whole shape, so the marker list is rebuilt to match
 * the points. In a parcel the corners follow the Pin data, and in the params they go out as
 * polygon next to the centre's lat and lng.
 */
package ro.cylavel.location.data.models;

import android.os.Parcel;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A polygon (marker type 3): each tap adds a corner, a long tap starts over, and corners can be
 * dragged. Its centre is the average of the corners.
 */
public class PolyArea extends Pin {

    public static final Creator<PolyArea> CREATOR = new Creator<PolyArea>() {
        @Override
        public PolyArea createFromParcel(Parcel in) {
            return new PolyArea(in);
        }

        @Override
        public PolyArea[] newArray(int size) {
            return new PolyArea[size];
        }
    };

    /**
     * Corners are kept in tap order, which is also the order in which the polygon's edges join
     * them.
     */
    private final ArrayList<Coordinate> mPoints = new ArrayList<>();
    /**
     * Index i holds the marker for mPoints at index i, and drag handling finds a corner by looking
     * its marker up here. Left out of serialization; showOnMap rebuilds it.
     */
    private transient ArrayList<Marker> mCornerMarkers = new ArrayList<>();

    public PolyArea() {
        super();
    }

    public PolyArea(Coordinate center) {
        super(center);
    }

    protected PolyArea(Parcel in) {
        super(in);
        // Reads a count, then that many latitude and longitude pairs, after the Pin fields,
        // matching writeToParcel; for example, a triangle is 3 followed by six doubles.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            mPoints.add(new Coordinate(in.readDouble(), in.readDouble()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mPoints.size());
        for (Coordinate c : mPoints) {
            dest.writeDouble(c.getLatValue());
            dest.writeDouble(c.getLongValue());
        }
    }

    @Override
    public int getMarkerType() {
        return 3;
    }

    @Override
    public void showOnMap() {
        if (mMap == null) {
            return;
        }
        // Starts a fresh list so that its indices line up with mPoints for this drawing.
        mCornerMarkers = new ArrayList<>();
        if (mPoints.isEmpty()) {
            // With no corners it falls back to a single pin at mCenter, drawn by Pin.
            super.showOnMap();
            return;
        }
        PolygonOptions options = new PolygonOptions();
        for (Coordinate c : mPoints) {
            options.add(toLatLng(c));
            mCornerMarkers.add(mMap.addMarker(new MarkerOptions().position(toLatLng(c)).draggable(mEditable)
                    .icon(BitmapDescriptorFactory.fromResource(MOVE_ICON_RESOURCE))));
        }
        // One or two corners show only their markers; a filled polygon needs at least three.
        if (mPoints.size() > 2) {
            mMap.addPolygon(options);
        }
        if (mEditable) {
            set();
        } else {
            mIsSet = true;
        }
    }

    private void updateCenter() {
        // A plain average of the corners; for example, (44, 26) and (46, 28) give (45, 27). It is
        // called only right after a corner is added or replaced, so the list is never empty here.
        double lat = 0, lng = 0;
        for (Coordinate c : mPoints) {
            lat += c.getLatValue();
            lng += c.getLongValue();
        }
        mCenter = new Coordinate(lat / mPoints.size(), lng / mPoints.size());
    }

    private void redraw() {
        // Clearing first removes the old polygon and corner markers, and showOnMap then draws them
        // again from mPoints.
        mMap.clear();
        showOnMap();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (!mEditable || mMap == null) {
            return;
        }
        Coordinate coordinate = new Coordinate(latLng.latitude, latLng.longitude);
        if (mMarkerValidatorListener != null) {
            mMarkerValidatorListener.validateDistanceOnStart(coordinate);
        }
        mPoints.add(coordinate);
        updateCenter();
        redraw();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (!mEditable || mMap == null) {
            return;
        }
        // Forgets all corners and the set state; the tapped point then becomes the first corner of
        // a new shape.
        mPoints.clear();
        unset();
        onMapClick(latLng);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        int index = mCornerMarkers.indexOf(marker);
        // A marker that is not a corner is the single pin shown when there are no corners, so its
        // start point is the centre.
        mStartDragCoordinate = index >= 0 ? mPoints.get(index) : mCenter;
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        int index = mCornerMarkers.indexOf(marker);
        // Not a corner, so the pin's own drag rules apply.
        if (index < 0) {
            super.onMarkerDragEnd(marker);
            return;
        }
        Coordinate coordinate = new Coordinate(marker.getPosition().latitude, marker.getPosition().longitude);
        // A rejected drop leaves mPoints unchanged, and the redraw below puts the corner marker
        // back at its stored position.
        if (mMarkerValidatorListener == null || mMarkerValidatorListener.validateDistanceOnDrag(coordinate)) {
            mPoints.set(index, coordinate);
            updateCenter();
        }
        redraw();
    }

    @Override
    public void addToParams(HashMap<String, String> params) {
        super.addToParams(params);
        // Corners are written as lat,lng pairs separated by semicolons, for example
        // "44.1,26.0;44.2,26.1"; no corners gives an empty string.
        StringBuilder polygon = new StringBuilder();
        for (Coordinate c : mPoints) {
            if (polygon.length() > 0) {
                polygon.append(';');
            }
            polygon.append(c.getLatValue()).append(',').append(c.getLongValue());
        }
        params.put("polygon", polygon.toString());
    }
}
