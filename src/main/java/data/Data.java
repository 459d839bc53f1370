/*
 * Acts as a process-wide store, reached through static getters and setters, for the city list, the
 * current and located city, the logged-in user, the login flag, car type ids and the tracked
 * order. Setters replace references rather than copying, so a map or array passed in is shared
 * with its caller. setNumPoint attaches a watcher that limits an amount field to two decimals and
 * mirrors the field into a label.
 */
package data;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's state, shared by every screen through static fields. Never instantiated. Values that
 * were never loaded stay null (the screens check citys, city ids, the current city and the user
 * for null), and isLogin starts false.
 */
public class Data {

    private static Map<String, String> city_Id;//城市名 -> cityId
    private static String[] citys;//城市名列表
    private static String locationCity;//定位城市
    private static String currentCity;//当前选择的城市
    private static UserInfo userInfo;
    private static String userPhone;
    /**
     * Only setIsLogin changes this flag; nothing here ties it to userInfo being set.
     */
    private static boolean isLogin = false;
    private static HashMap<String, String> cars_Id;//车型名 -> carTypeId
    private static String orderId;//正在跟踪轨迹的订单

    /**
     * Private, so the class is used only through its statics.
     */
    private Data() {
    }

    public static Map<String, String> getCity_Id() {
        return city_Id;
    }

    public static void setCity_Id(Map<String, String> city_Id) {
        Data.city_Id = city_Id;
    }

    public static String[] getCitys() {
        return citys;
    }

    public static void setCitys(String[] citys) {
        Data.citys = citys;
    }

    public static String getLocationCity() {
        return locationCity;
    }

    public static void setLocationCity(String locationCity) {
        Data.locationCity = locationCity;
    }

    public static String getCurrentCity() {
        return currentCity;
    }

    public static void setCurrentCity(String currentCity) {
        Data.currentCity = currentCity;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        Data.userInfo = userInfo;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    public static void setUserPhone(String userPhone) {
        Data.userPhone = userPhone;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    public static void setIsLogin(boolean isLogin) {
        Data.isLogin = isLogin;
    }

    public static HashMap<String, String> getCars_Id() {
        return cars_Id;
    }

    public static void setCars_Id(HashMap<String, String> cars_Id) {
        Data.cars_Id = cars_Id;
    }

    public static String getOrderId() {
        return orderId;
    }

    public static void setOrderId(String orderId) {
        Data.orderId = orderId;
    }

    /**
     * 金额输入：小数点后最多保留两位，结果写入 shown
     */
    public static void setNumPoint(final EditText input, final TextView shown) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int point = text.indexOf('.');
                // The digits after the point number length - point - 1. For "12.345" that is 6 - 2
                // - 1 = 3, which is more than 2, so the text is cut to substring(0, 5), giving
                // "12.34".
                if (point >= 0 && text.length() - point - 1 > 2) {
                    // Setting the trimmed text calls this watcher again, which fills shown.
                    text = text.substring(0, point + 3);
                    input.setText(text);
                    // Moves the cursor to the end, since setText would otherwise leave it at the
                    // start.
                    input.setSelection(text.length());
                    return;
                }
                // Text with two or fewer decimals, or with no point, is copied to shown as typed,
                // including an empty string.
                shown.setText(text);
            }
        });
    }
}
