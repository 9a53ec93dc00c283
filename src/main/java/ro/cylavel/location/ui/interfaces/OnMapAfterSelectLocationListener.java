/*
 * A single callback with no arguments, so the listener learns that a change happened but not the
 * coordinate.
 */
package ro.cylavel.location.ui.interfaces;

/**
 * Told by a mark each time it is set or unset on the map.
 */
public interface OnMapAfterSelectLocationListener {
    void onMapClick();
}
