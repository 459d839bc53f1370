/*
 * Plain data holder for a parking lot with its name, address, distance and coordinates; it has
 * getters and setters only.
 */
package bean;

/**
 * One parking lot of the park API's "result" array.
 */
public class Park {

    private String name;
    private String address;
    /**
     * Metres, as a double; divide by 1000 for kilometres.
     */
    private double distance;//距离（米）
    /**
     * Latitude and longitude are two plain doubles with nothing tying them to a coordinate type,
     * so callers must pass them in the right order.
     */
    private double lat;//纬度
    private double lng;//经度

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
