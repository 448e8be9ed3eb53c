/*
 * Read-only coordinate pair; the constructor takes latitude before longitude and applies no range
 * check.
 */
package uz.yt.ofd.codec.receipt6;

public class Location {
    private double latitude;
    private double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
