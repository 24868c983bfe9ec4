/*
 * Immutable value holding a latitude and a longitude, both set at construction and only read
 * afterwards.
 */
package oracle.adf.model.datacontrols.device;

/**
 * A position of the device.
 */
public class Location {

    public Location(double latitude, double longitude) {
        _latitude = latitude;
        _longitude = longitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    private final double _latitude;
    private final double _longitude;
}
