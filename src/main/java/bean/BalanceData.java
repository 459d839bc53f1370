/*
 * Plain data holder for one withdrawal entry, with a getter and setter for each field and no
 * logic; BalanceAdapter reads its date, type and money.
 */
package bean;

/**
 * One withdrawal record as member/addBalance.do stored it (member/balanceData.do).
 */
public class BalanceData {

    private String type;//"1" 微信，"2" 支付宝
    /**
     * Amount as a double; BalanceAdapter shows it followed by 元.
     */
    private double money;
    private String operate;
    private String userName;//提现账号
    /**
     * Kept as the server's string and shown unformatted.
     */
    private String createDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
