/*
 * Carries real-name, licence, ID and vehicle fields as a plain bean of strings and two ints, with
 * getters and setters that store and return values unchanged and check nothing. Unlike DetaliOrder
 * it does not implement Serializable, so passing an instance to Java serialization throws
 * NotSerializableException.
 */
package bean;

public class RealInfo {

    private String carId;
    private String carTypeId;
    private String realNameId;
    private String cityId;
    private String driverLicense;
    /**
     * The field name IDCard yields accessors getIDCard and setIDCard; JavaBeans introspection
     * keeps the property name as IDCard because its first two letters are upper case.
     */
    private String IDCard;
    /**
     * code and carTime are ints; unset they read 0, the same as an explicit 0.
     */
    private int code;
    private int carTime;
    private String actualName;
    private String carType;
    private String brand;
    /**
     * negative, positive, drivingLicense and hole are strings stored as given; nothing checks
     * their content or format.
     */
    private String negative;
    private String positive;
    private String drivingLicense;
    private String hole;
    /**
     * A String, so any text is accepted and nothing parses it as a date.
     */
    private String createDate;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getRealNameId() {
        return realNameId;
    }

    public void setRealNameId(String realNameId) {
        this.realNameId = realNameId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDriverLicense() {
        return driverLicense;
    }

    public void setDriverLicense(String driverLicense) {
        this.driverLicense = driverLicense;
    }

    public String getIDCard() {
        return IDCard;
    }

    /**
     * Stores the value as given, null included.
     */
    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCarTime() {
        return carTime;
    }

    public void setCarTime(int carTime) {
        this.carTime = carTime;
    }

    public String getActualName() {
        return actualName;
    }

    public void setActualName(String actualName) {
        this.actualName = actualName;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getNegative() {
        return negative;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    public String getPositive() {
        return positive;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDrivingLicense() {
        return drivingLicense;
    }

    public void setDrivingLicense(String drivingLicense) {
        this.drivingLicense = drivingLicense;
    }

    public String getHole() {
        return hole;
    }

    public void setHole(String hole) {
        this.hole = hole;
    }
}
