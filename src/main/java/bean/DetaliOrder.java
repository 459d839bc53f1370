/*
 * Holds one order's details as a Serializable bean with no logic beyond getters and setters: start
 * and end names, contacts, phones, addresses and coordinates, car type and car user data, times,
 * amounts and int flags. Each setter stores its argument as given, with no checks or conversion,
 * and each getter returns it unchanged. No field is computed from another, so related values such
 * as the three money amounts or the split coordinates agree only if the caller sets them together.
 */
package bean;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, so the three Object-typed fields must hold
 * Serializable values or null, or writing an instance throws NotSerializableException.
 */
public class DetaliOrder implements Serializable{

    /**
     * The money amounts are independent doubles: nothing here computes totalMoney from actualMoney
     * and exceedMoney or rejects negatives, and each reads 0.0 until set.
     */
    private double actualMoney;
    private String carTypeId;
    private String carTypeName;
    /**
     * Typed as Object, so any value is accepted and callers must cast what getCarUserIcon returns;
     * null until set.
     */
    private Object carUserIcon;
    private String carUserName;
    private String carUserPhone;
    private String couponId;
    /**
     * Dates and times here are Strings, so any text is accepted and nothing parses or orders them.
     */
    private String createDate;
    private String credit;
    private String endAddres;
    private String endContacts;
    private String endCoordinate;
    private String endMobile;
    private String endName;
    private String endTime;
    private double exceedMoney;
    /**
     * isMove and isReceipt are ints, not booleans, so any int is stored; unset they read 0, the
     * same as an explicit 0.
     */
    private int isMove;
    private int isReceipt;
    private double kil;
    private String orderId;
    private String orderNum;
    /**
     * Object-typed like carUserIcon; callers must cast the value and check for null.
     */
    private Object receiptTime;
    private String remark;
    private String startAddres;
    private String startContacts;
    private String startCoordinate;
    private String startMobile;
    private String startName;
    private String startTime;
    private double totalMoney;
    /**
     * Object-typed, so getTureTime hands back whatever was stored, with no conversion to a time.
     */
    private Object tureTime;
    /**
     * Unset, type reads 0, which cannot be told apart from an explicit 0.
     */
    private int type;

    /**
     * These four split coordinate fields are stored apart from startCoordinate and endCoordinate;
     * setting one never updates the others.
     */
    private String endCoordinate1;

    private String endCoordinate2;

    private String startCoordinate1;

    private String startCoordinate2;

    public String getEndCoordinate1() {
        return endCoordinate1;
    }

    public void setEndCoordinate1(String endCoordinate1) {
        this.endCoordinate1 = endCoordinate1;
    }

    public String getEndCoordinate2() {
        return endCoordinate2;
    }

    public void setEndCoordinate2(String endCoordinate2) {
        this.endCoordinate2 = endCoordinate2;
    }

    public String getStartCoordinate1() {
        return startCoordinate1;
    }

    public void setStartCoordinate1(String startCoordinate1) {
        this.startCoordinate1 = startCoordinate1;
    }

    public String getStartCoordinate2() {
        return startCoordinate2;
    }

    public void setStartCoordinate2(String startCoordinate2) {
        this.startCoordinate2 = startCoordinate2;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getKil() {
        return kil;
    }

    public void setKil(double kil) {
        this.kil = kil;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getCarUserName() {
        return carUserName;
    }

    public void setCarUserName(String carUserName) {
        this.carUserName = carUserName;
    }

    public double getExceedMoney() {
        return exceedMoney;
    }

    public void setExceedMoney(double exceedMoney) {
        this.exceedMoney = exceedMoney;
    }

    public String getStartMobile() {
        return startMobile;
    }

    public void setStartMobile(String startMobile) {
        this.startMobile = startMobile;
    }

    public String getEndAddres() {
        return endAddres;
    }

    public void setEndAddres(String endAddres) {
        this.endAddres = endAddres;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public Object getReceiptTime() {
        return receiptTime;
    }

    /**
     * Accepts any object, null included, with no type check.
     */
    public void setReceiptTime(Object receiptTime) {
        this.receiptTime = receiptTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Object getCarUserIcon() {
        return carUserIcon;
    }

    public void setCarUserIcon(Object carUserIcon) {
        this.carUserIcon = carUserIcon;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getEndMobile() {
        return endMobile;
    }

    public void setEndMobile(String endMobile) {
        this.endMobile = endMobile;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public Object getTureTime() {
        return tureTime;
    }

    public void setTureTime(Object tureTime) {
        this.tureTime = tureTime;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getStartCoordinate() {
        return startCoordinate;
    }

    /**
     * Replaces only startCoordinate; startCoordinate1 and startCoordinate2 keep their earlier
     * values.
     */
    public void setStartCoordinate(String startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public int getIsMove() {
        return isMove;
    }

    public void setIsMove(int isMove) {
        this.isMove = isMove;
    }

    public double getActualMoney() {
        return actualMoney;
    }

    public void setActualMoney(double actualMoney) {
        this.actualMoney = actualMoney;
    }

    public int getIsReceipt() {
        return isReceipt;
    }

    public void setIsReceipt(int isReceipt) {
        this.isReceipt = isReceipt;
    }

    public String getEndCoordinate() {
        return endCoordinate;
    }

    /**
     * Replaces only endCoordinate; endCoordinate1 and endCoordinate2 keep their earlier values.
     */
    public void setEndCoordinate(String endCoordinate) {
        this.endCoordinate = endCoordinate;
    }

    public String getStartAddres() {
        return startAddres;
    }

    public void setStartAddres(String startAddres) {
        this.startAddres = startAddres;
    }

    public String getCarUserPhone() {
        return carUserPhone;
    }

    public void setCarUserPhone(String carUserPhone) {
        this.carUserPhone = carUserPhone;
    }

    public String getStartContacts() {
        return startContacts;
    }

    public void setStartContacts(String startContacts) {
        this.startContacts = startContacts;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    /**
     * Stored as given; as a double, an amount such as 0.1 is held only approximately.
     */
    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }
}
