/*
 * Plain data holder for one car type's fare, read by StanderAdapter to build its row labels; the
 * fields have plain getters and setters and no checks.
 */
package bean;

/**
 * One fare row of a city (system/standard.do).
 */
public class Car_typeMoney {

    /**
     * Shown as the row title.
     */
    private String carTypeName;
    private double startMoney;//起步价（元）
    /**
     * A double, so StanderAdapter prints it with a decimal part, such as 5.0.
     */
    private double startKil;//起步公里
    private double exceedMoney;//超出每公里（元）

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public double getStartMoney() {
        return startMoney;
    }

    public void setStartMoney(double startMoney) {
        this.startMoney = startMoney;
    }

    public double getStartKil() {
        return startKil;
    }

    public void setStartKil(double startKil) {
        this.startKil = startKil;
    }

    public double getExceedMoney() {
        return exceedMoney;
    }

    public void setExceedMoney(double exceedMoney) {
        this.exceedMoney = exceedMoney;
    }
}
