/*
 * A named place with an address and coordinates; it is filled by Gson through the no-arg
 * constructor, by the field constructor, or by copying from a ClassifiedActionResult.
 */
package app.model;

import model.ClassifiedActionResult;

import com.google.gson.annotations.SerializedName;

public class MapLocation {

    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    /**
     * Leaves name and address null and both coordinates at 0.0 until Gson sets them; of these
     * fields, only address has a setter.
     */
    public MapLocation() {
        // Default no-arg constructor
    }

    public MapLocation(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Copies the four values once, so later changes to topic are not reflected here.
     */
    public MapLocation(ClassifiedActionResult topic) {
        // A null topic fails at getName.
        ClassifiedActionResult action = (ClassifiedActionResult) topic;
        name = action.getName();
        address = action.getAddress();
        latitude = action.getLatitude();
        longitude = action.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }
}
