/*
 * Abstract base for a map selection that registers itself as the click, long-click and marker-drag
 * listener of a GoogleMap, tracks whether a selection is set and editable, and tells an
 * after-select listener whenever set or unset runs. Subclasses supply the marker type, drawing,
 * zoom, centering, and how the center is read, written, and added to or removed from request
 * parameters. Until setMap is called, set and unset change only the flag.
 */
package ro.cylavel.location.data.models;

import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMap;

import java.io.Serializable;
import java.util.HashMap;

import ro.cylavel.R;
import ro.cylavel.location.ui.interfaces.MarkerValidator;
import ro.cylavel.location.ui.interfaces.OnMapAfterSelectLocationListener;

public abstract class Mark implements
    Parcelable,
    Serializable,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMapLongClickListener {

  protected static int PIN_ICON_RESOURCE = R.drawable.ic_pin_42dp;
  protected static int MOVE_ICON_RESOURCE = R.drawable.ic_move_map_30dp;
  protected static int RESIZE_RADIUS_ICON_RESOURCE = R.drawable.ic_resize_radius_map;

  protected boolean mIsSet;
  protected boolean mEditable;
  protected GoogleMap mMap;
  protected OnMapAfterSelectLocationListener mOnMapAfterSelectListener;
  protected MarkerValidator mMarkerValidatorListener;
  protected double mZoom;
  protected Coordinate mStartDragCoordinate;

  /**
   * The listener is still null here, so this only clears the flag.
   */
  protected Mark() {
    unset();
  }

  public void setMap(GoogleMap map, OnMapAfterSelectLocationListener mapFragment) {
    mOnMapAfterSelectListener = mapFragment;
    mMap = map;
    // A GoogleMap keeps one listener per kind, so this replaces any listeners registered before.
    mMap.setOnMapClickListener(this);
    mMap.setOnMapLongClickListener(this);
    mMap.setOnMarkerDragListener(this);
  }

  public boolean isSet() {
    return mIsSet;
  }

  public void set() {
    mIsSet = true;
    // The listener is called even when the flag was already true, and unset does the same.
    if (null != mOnMapAfterSelectListener) {
      mOnMapAfterSelectListener.onMapClick();
    }
  }

  public void unset() {
    mIsSet = false;
    if (null != mOnMapAfterSelectListener) {
      mOnMapAfterSelectListener.onMapClick();
    }
  }

  public void setEditable(boolean mEditable) {
    this.mEditable = mEditable;
  }

  public boolean isEditable() {
    return mEditable;
  }

  public void setMarkerValidator(MarkerValidator markerValidator) {
    mMarkerValidatorListener = markerValidator;
  }

  public abstract int getMarkerType();

  public abstract void showOnMap();

  public abstract void setDefaultZoom();

  public abstract void centerMapToMark();

  public abstract void addToParams(HashMap<String, String> params);

  public abstract void removeFromParams(HashMap<String, String> params);

  public abstract void setCenterCoordinate(Coordinate GPSCoordinates);

  public abstract Coordinate getCenterCoordinate();
}
