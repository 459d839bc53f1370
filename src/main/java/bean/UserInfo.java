/*
 * Holds the logged-in driver's profile as a plain object with a getter and a setter per field.
 * Data keeps one instance as the app's shared user, and AlterUserActivity reads it to prefill its
 * form. toString lists every field.
 */
package bean;

/**
 * The driver's profile as member/userData.do returns it. Fields are named after the reply's keys so
 * fastjson fills them.
 */
public class UserInfo {

    /**
     * userId is what AlterUserActivity and ReasonActivity send with their requests.
     */
    private String userId;
    /**
     * AlterUserActivity uses userName as the editable name, which it refuses to save blank.
     */
    private String userName;
    /**
     * The balance is a double, so money values may show floating-point rounding.
     */
    private double balance;//余额（元）
    private int integral;//积分
    private String usercode;//邀请码
    private int state;//1 接单中，0 休息
    private int isRealName;//0 未认证，1 审核中，2 已通过
    private String icon;//头像文件名，位于 Define.BASEADDR1 下
    /**
     * address, age and sex are all strings; AlterUserActivity checks sex for exactly "女" or "男"
     * and leaves its radio group unchecked for anything else.
     */
    private String address;
    private String age;
    private String sex;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsRealName() {
        return isRealName;
    }

    public void setIsRealName(int isRealName) {
        this.isRealName = isRealName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Builds the text by concatenation, so null strings appear as "null".
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", balance=" + balance +
                ", integral=" + integral +
                ", usercode='" + usercode + '\'' +
                ", state=" + state +
                ", isRealName=" + isRealName +
                ", icon='" + icon + '\'' +
                ", address='" + address + '\'' +
                ", age='" + age + '\'' +
                ", sex='" + sex + '\'' +
                '}';
    }
}
