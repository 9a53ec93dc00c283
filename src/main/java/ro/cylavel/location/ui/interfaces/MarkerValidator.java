/*
 * Callers pass the coordinate under the mark and get back true when the distance rule allows the
 * mark there.
 */
package ro.cylavel.location.ui.interfaces;

import ro.cylavel.location.data.models.Coordinate;

/**
 * Checks whether a mark may be placed (start) or moved (drag) to a coordinate.
 */
public interface MarkerValidator {
    boolean validateDistanceOnDrag(Coordinate currentLocation);

    boolean validateDistanceOnStart(Coordinate currentLocation);
}
