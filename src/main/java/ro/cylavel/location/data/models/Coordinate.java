/*
 * Mutable latitude and longitude pair used by the map marks. setLatLong changes both values in
 * place, so every holder of the same instance sees the new position.
 */
package ro.cylavel.location.data.models;

import java.io.Serializable;

public class Coordinate implements Serializable {

    private double mLat;
    private double mLong;

    public Coordinate(double lat, double lng) {
        setLatLong(lat, lng);
    }

    public double getLatValue() {
        return mLat;
    }

    public double getLongValue() {
        return mLong;
    }

    public void setLatLong(double lat, double lng) {
        mLat = lat;
        mLong = lng;
    }
}
