/*
 * Carries one order between screens: it implements Serializable so the whole object can go into an
 * Intent extra, and every field is a primitive or a String, which serialization handles. There is
 * no logic, only a getter and a setter per field; numeric codes and flags are kept exactly as
 * received.
 */
package bean;

import java.io.Serializable;

/**
 * One waiting order from member/allgrap.do, built by GrabsList and passed to
 * DetaliOrderActivity under "detali". userName and mobile hold the loading contact.
 */
public class Grab implements Serializable {

    private String orderId;
    private String orderNum;
    /**
     * type and way are int codes stored unchanged; nothing here maps them to text.
     */
    private int type;
    private int way;
    /**
     * carTypeId pairs with carTypeName, the same way CityCarType pairs an id with a name.
     */
    private String carTypeId;
    private String carTypeName;
    /**
     * Loading point: a place name, a full address and a time string; the end fields below mirror
     * these for unloading.
     */
    private String startName;
    private String startAddress;
    /**
     * startTime is a string, so any comparison or sorting must parse it first.
     */
    private String startTime;
    private String userName;//装货联系人
    private String mobile;//装货联系电话
    private String endName;
    private String endAddress;
    private String endTime;//"null" 表示暂无卸货时间
    /**
     * Unloading contact, the counterpart of userName and mobile on the loading side.
     */
    private String endContacts;
    private String endMobile;
    /**
     * Stored as int flags rather than booleans; the field comments give 1 as the set value.
     */
    private int isMove;//1 需要搬运
    private int isReceipt;//1 需要回单
    /**
     * Distance and money are doubles, so sums of them can carry floating-point rounding error;
     * totalMoney and actualMoney are kept as two separate amounts.
     */
    private double kilometer;
    private double totalMoney;
    private double actualMoney;
    private String remark;
    /**
     * Creation time as text, stored unparsed.
     */
    private String createDate;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndContacts() {
        return endContacts;
    }

    public void setEndContacts(String endContacts) {
        this.endContacts = endContacts;
    }

    public String getEndMobile() {
        return endMobile;
    }

    public void setEndMobile(String endMobile) {
        this.endMobile = endMobile;
    }

    public int getIsMove() {
        return isMove;
    }

    public void setIsMove(int isMove) {
        this.isMove = isMove;
    }

    public int getIsReceipt() {
        return isReceipt;
    }

    public void setIsReceipt(int isReceipt) {
        this.isReceipt = isReceipt;
    }

    public double getKilometer() {
        return kilometer;
    }

    public void setKilometer(double kilometer) {
        this.kilometer = kilometer;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public double getActualMoney() {
        return actualMoney;
    }

    public void setActualMoney(double actualMoney) {
        this.actualMoney = actualMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
