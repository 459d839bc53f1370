/*
 * Plain data holder pairing a car type's display name with its id, with no logic beyond getters
 * and setters.
 */
package bean;

/**
 * One car type offered in a city (citys/citycartype.do).
 */
public class CityCarType {

    private String name;
    private String carTypeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }
}
