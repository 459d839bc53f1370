/*
 * Plain data holder for one item you can exchange in the points shop, with getters and setters and
 * no checks.
 */
package bean;

/**
 * One item of the points shop (system/allExchange.do).
 */
public class IntegralShop {

    private String exchangeId;
    private String name;
    /**
     * Only type 1 is given a meaning in the field comment; other codes are stored as received.
     */
    private int type;//1 优惠券
    /**
     * credit is text while value is an int, so the face value needs parsing before any arithmetic.
     */
    private String credit;//面值（元）
    private int value;//所需积分

    public String getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
