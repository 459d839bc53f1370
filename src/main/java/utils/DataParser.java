/*
 * Static helpers that turn server JSON responses into bean objects with fastjson. The list parsers
 * read one array (results, or result for parks), map each element to its bean and return the list.
 * On a JSONException they print it and return what was parsed before the failure, so a missing
 * array yields an empty list. getUserInfo also stores its result in Data.
 */
package utils;

import android.util.Log;

import bean.BalanceData;
import bean.Car_typeMoney;
import bean.CityCarType;
import bean.IntegralShop;
import bean.Park;
import bean.RealInfo;
import bean.UserInfo;

import com.alibaba.fastjson.JSON;

import data.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    /**
     * Each element is turned back into text and re-read by fastjson, so fields are matched to the
     * bean by fastjson's rules.
     */
    public static List<BalanceData> parserBalanceData(JSONObject jsonData){
        List<BalanceData> list=new ArrayList<>();
        try {
            final JSONArray results = jsonData.getJSONArray("results");

            for (int i=0;i<results.length();i++){
                JSONObject o= (JSONObject) results.get(i);
                BalanceData balanceData=JSON.parseObject(o.toString(),BalanceData.class);
                list.add(balanceData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * ChooseCityCarDialog uses this to fill its car wheel; the entries keep the server's order.
     */
    public static List<CityCarType> getCityCarType(JSONObject CityCarTypeData) {
        List<CityCarType> list = new ArrayList<>();
        JSONArray carinfo = null;
        try {
            carinfo = CityCarTypeData.getJSONArray("results");
            for (int i = 0; i < carinfo.length(); i++) {
                JSONObject o = (JSONObject) carinfo.get(i);
                CityCarType cityCarType = JSON.parseObject(o.toString(), CityCarType.class);
                list.add(cityCarType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts the entries without parsing them; 0 comes back both for an empty array and when
     * results is missing.
     */
    public static int getCityCarNum(JSONObject CityCarNumData) {
        int ret = 0;
        try {
            JSONArray carNum = CityCarNumData.getJSONArray("results");
            if (carNum != null) {
                ret = carNum.length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static List<Car_typeMoney> parserCarTypeMoneyByCityId(JSONObject jsonData){
        List<Car_typeMoney> list= new ArrayList<>();
        try {
            JSONArray results = jsonData.getJSONArray("results");
            for (int i=0;i<results.length();i++){
                JSONObject o= (JSONObject) results.get(i);
                Car_typeMoney car_typeMoney= JSON.parseObject(o.toString(),Car_typeMoney.class);
                list.add(car_typeMoney);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static List<IntegralShop> getshops(JSONObject jsonData) {
        List<IntegralShop> list=new ArrayList<>();
        try {
            JSONArray results=jsonData.getJSONArray("results");
            for (int i=0;i<results.length();i++){
                JSONObject o= (JSONObject) results.get(i);
                IntegralShop integralShop= JSON.parseObject(o.toString(),IntegralShop.class);

                list.add(integralShop);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Parses the whole object rather than a results array, and as a side effect replaces the user
     * info held in Data before logging it.
     */
    public static UserInfo getUserInfo(JSONObject jsonData) {
        UserInfo userInfo=JSON.parseObject(jsonData.toString(),UserInfo.class);
        Data.setUserInfo(userInfo);
        Log.d("SKX", userInfo.toString());
        return userInfo;
    }

    /**
     * Works like getUserInfo but does not store the result anywhere.
     */
    public static RealInfo getRealInfo(JSONObject jsonData) {
        RealInfo realInfo=JSON.parseObject(jsonData.toString(),RealInfo.class);
        return realInfo;
    }

    public static List<Park> getParkInfo(JSONObject jsonData) {
        List<Park> list=new ArrayList<>();
        try {
            // Reads the key result, in the singular, unlike the other list parsers, which read
            // results.
            JSONArray results = jsonData.getJSONArray("result");
            for (int i=0;i<results.length();i++){
                JSONObject o= (JSONObject) results.get(i);
                Park park=JSON.parseObject(o.toString(),Park.class);
                list.add(park);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
