/*
 * Wraps each server call in a static method that packs its arguments into a list of named string
 * or file parts and hands that list, with an endpoint URL, to HttpClientUtils, returning the
 * helper's JSONObject as is. Every endpoint except the parking lookup is built from Define.BASEURL
 * at call time, so a change to that field applies to the next call; getParkData instead sends a
 * GET to an address from the dudu.parkurl system property. No method keeps state, validates input
 * or catches errors, so both declared exceptions reach the caller. Three methods also attach files
 * taken from lists of maps that carry a "path" entry.
 */
package data;

import android.util.Log;

import config.Define;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpClientUtils;
import utils.NameValuePairEx;
import utils.NetConnectionException;

/**
 * Has only static methods and no fields; each call builds its own parameter list, so calls share
 * no state within this class.
 */
public class BaseDataService {

    /**
     * 支付密码校验
     *
     * @param userId
     * @throws JSONException
     * @throws NetConnectionException
     */

    public static JSONObject checkPayPwd(String userId, String payPassWord) throws JSONException, NetConnectionException {

        // Both values go out exactly as given, under the keys userId and payPassWord; nothing here
        // transforms them.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "payPassWord", payPassWord));

        // The URL is concatenated on every call, so it follows whatever Define.BASEURL holds at
        // that moment, followed by /shlogistics/member/checkPayPwd.do.
        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/checkPayPwd.do", nameValuePairExs);

        return obj;

    }

    /**
     * 积分兑换
     * @param userId 个人Id
     * @param exchangeId 兑换编号
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject getDh(String userId,String exchangeId) throws JSONException, NetConnectionException {

        // Sends the two ids as given; whether the exchange went through has to be read from the
        // returned JSON.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId",userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "exchangeId",exchangeId));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/cashing.do", nameValuePairExs);

        return obj;

    }


        /**
         * 修改订单状态
         *
         * @param userId
         * @param HC
         * @param reason
         * @param orderId
         * @throws JSONException
         * @throws NetConnectionException
         */
	public static JSONObject cancelOrder(String userId,String HC,String reason,String Content,String orderId) throws JSONException, NetConnectionException {

		// Parts are keyed by name, so orderId goes second in the list even though it is the last
		// parameter; callers must still pass arguments in the declared order userId, HC, reason,
		// Content, orderId.
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", orderId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "HC", HC));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "reason", reason));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Content", Content));

		JSONObject obj = HttpClientUtils
				.requestByPost(Define.BASEURL+"/shlogistics/order/passorder.do", nameValuePairExs);

		return obj;

	}
    /**
     * 查询订单状态
     *
     * @param orderId
     * @throws JSONException
     * @throws NetConnectionException
     */
   public static JSONObject nextState(String orderId) throws JSONException, NetConnectionException {

       // Only the orderId is sent; unlike most calls here, no userId goes with it.
       List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
       nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", orderId));

       JSONObject obj = HttpClientUtils
               .requestByPost(Define.BASEURL+"/shlogistics/order/ordertype.do", nameValuePairExs);

       return obj;

   }
    /**
     * 余额
     *
     * @param userId
     * @param pageSize
     * @param pageNum
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject getBalanceData(String userId, String pageNum, String pageSize) throws JSONException, NetConnectionException {

        // Parameter order is pageNum then pageSize, the reverse of getshop and getGrabs; swapping
        // them would quietly request a different page. For example getBalanceData(id, "1", "6")
        // asks for page 1 with six rows.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/balanceData.do", nameValuePairExs);

        return obj;

    }


    /**
     * 查询当前页面全部兑换编号
     *
     * @param pageSize
     * @param pageNum
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject getshop(String pageSize,String pageNum) throws JSONException, NetConnectionException {

        // Takes pageSize first: getshop("6", "2") asks for page 2 with six rows per page.
        // Define.CountEveryPage is an int, so it must be turned into a String before it can be
        // passed here.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize",pageSize));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum",pageNum));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL + "/shlogistics/system/allExchange.do", nameValuePairExs);

        return obj;

    }


    /**
     * Sends free text to addFeedBack.do; content comes before userId in the signature, unlike the
     * userId-first order of most methods here.
     */
    public static JSONObject postNotice(String content,String userId) throws JSONException, NetConnectionException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content",content));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId",userId));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/addFeedBack.do", nameValuePairExs);

        return obj;

    }

    /**
     * 查询全部城市
     * @return
     * @throws NetConnectionException
     * @throws JSONException
     */
    public static JSONObject getCity() throws NetConnectionException, JSONException{
        // The list stays empty, so the request carries no form fields; it is still passed because
        // requestByPost takes a parameter list.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();

        JSONObject obj = HttpClientUtils.requestByPost(Define.BASEURL+"/shlogistics/citys/allcity.do",nameValuePairExs);
        return obj;
    }

    /**
     *抢单页面数据查询
     * @param userId 个人Id
     * @param cityId 城市Id
     * @param pageSize 每页条数
     * @param pageNum 页数
     */
    public static JSONObject getGrabs(String userId,String cityId,String pageSize,String pageNum) throws JSONException, NetConnectionException{

        // Argument order userId, cityId, pageSize, pageNum matches the part order; getGrabs(u, c,
        // "6", "1") requests page 1 with six rows.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId",userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId",cityId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize",pageSize));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum",pageNum));

        JSONObject obj = HttpClientUtils.requestByPost(Define.BASEURL+"/shlogistics/member/allgrap.do",nameValuePairExs);

        return obj;
    }

    /**
     * 发送验证码
     * @param mobile
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject getCode(String mobile,String code) throws JSONException, NetConnectionException {
        // Sends both the phone number and a code value supplied by the caller; nothing here
        // generates or checks the code.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mobile", mobile));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "code", code));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/message/sendmessage", nameValuePairExs);

        return obj;
    }
    /**
     * 用户余额、积分查询
     * @param type 查询类型
     * @param mobile 手机号
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject getUserInfo(String type, String mobile) throws JSONException, NetConnectionException {

        // Identifies the user by mobile rather than userId; the type string is passed through
        // unchanged.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mobile", mobile));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/userData.do", nameValuePairExs);

        return obj;

    }

    /**
     * 充值
     * @param userId 个人Id
     * @param money 金额
     * @param type 充值渠道类型
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */

    public static JSONObject addMoney( String userId, String money,String type,String operate,String userName) throws JSONException, NetConnectionException {

        // The first part sent is type, though type is the third parameter. money is a String, so
        // any amount formatting, such as decimal places, must be done by the caller.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "money", money));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "operate", operate));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userName", userName));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/addBalance.do", nameValuePairExs);

        return obj;

    }

    /**
     *修改用户信息
     * @param userId
     * @param type
     * @param userName
     * @param address
     * @param age
     * @param sex
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject alterUserInfo(String userId,String type,String userName,String address,String age,String sex) throws JSONException, NetConnectionException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userName", userName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "address", address));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "age", age));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sex", sex));

        // Writes all six values, space separated, to the debug log under tag SKX before the
        // request; a null argument shows up there as the word null.
        Log.d("SKX",userId+" "+type+" "+userName+" "+address+" "+age+" "+sex);
        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/updateUserData.do", nameValuePairExs);

        return obj;

    }

    /**
     * 抢单
     * @param userId
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject grab( String userId,String orderId) throws JSONException, NetConnectionException {

        // Sends only the two ids; whether the grab succeeded must be read from the returned JSON.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", orderId));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/savegrap.do", nameValuePairExs);

        return obj;

    }

    /**
     * 车型封装
     *
     * @param cityId
     * @return
     */
    public static JSONObject getCarJson(String cityId) throws NetConnectionException, JSONException {
        // Same cityId-only request shape as getCarTypeMoney, posted to citycartype.do instead.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        JSONObject obj = HttpClientUtils.requestByPost(Define.BASEURL + "/shlogistics/citys/citycartype.do", nameValuePairExs);
        return obj;
    }

    /**
     *状态转换
     *
     * */
    public static JSONObject AlterState(String userId,String state,String coordinate1,String coordinate2) throws JSONException, NetConnectionException {

        // The two coordinates arrive already as Strings, so the caller decides their format,
        // unlike insertTrail, which converts doubles itself.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "state", state));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate1", coordinate1));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate2", coordinate2));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/updateState.do", nameValuePairExs);

        return obj;

    }


    /**
     * 订单查询
     * @param userID
     * @param C
     * @param type
     * @return
     * @throws NetConnectionException
     * @throws JSONException
     */
    public static JSONObject getFinishDetaliOrder(String userID,String C,String type,String pageSize,String page) throws NetConnectionException, JSONException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        // Java names differ from form keys here: C is sent under HC and page under pageNum.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userID));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "HC", C));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));//订单状态
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", page));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        // orderId goes out on every call as this fixed value, never from an argument.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", ""));

        JSONObject obj = HttpClientUtils.requestByPost(Define.BASEURL+ "/shlogistics/order/allorders.do", nameValuePairExs);

        return obj;
    }

    /**
     * 查询实名认证
     * @param userId
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject getRealInfo(String userId) throws JSONException, NetConnectionException {

        // Only the userId is sent; the reply is returned without inspection.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/realName.do", nameValuePairExs);

        return obj;

    }

    /**
     * 修改支付密码
     * @param userID
     * @param newpw
     * @param oldpw
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject alterpw(String userID,String newpw,String oldpw) throws JSONException, NetConnectionException {

        // The new password goes under payPassWord, the same key checkPayPwd uses, and the old one
        // under oldPayPassWord; note the parameter order is new before old.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userID));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "payPassWord", newpw));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "oldPayPassWord", oldpw));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL+"/shlogistics/member/updatePayPwd.do", nameValuePairExs);

        return obj;

    }

    /**
     * 车型相应的费用表
     * @param cityId
     * @return
     * @throws NetConnectionException
     * @throws JSONException
     */
    public static JSONObject getCarTypeMoney(String cityId) throws NetConnectionException, JSONException{
        // Same cityId-only shape as getCarJson, posted to standard.do.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId",cityId));

        JSONObject obj = HttpClientUtils.requestByPost(Define.BASEURL+"/shlogistics/system/standard.do", nameValuePairExs);

        return obj;
    }

    /**
     * 提交信息
     *
     * @param list 图片信息
     * @param userId
     * @param actualName
     * @param IDCard
     * @param carTypeId
     * @param brand
     * @param carTime
     * @param cityId
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject postInfo(String userId, String actualName, String IDCard, String carTypeId,List list,String brand,String carTime,String cityId) throws JSONException, NetConnectionException {

        // The seven text fields are added before the loop, so every file part follows them in the
        // list.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "actualName", actualName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "IDCard", IDCard));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "carTypeId", carTypeId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "brand", brand));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "carTime", carTime));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));

        // Each list entry must be a Map holding a "path" whose toString gives the file path and an
        // integer "type". A missing path or type throws NullPointerException, and a type stored as
        // anything but an Integer, such as a String, throws ClassCastException at the cast.
        for(int i=0;i<list.size();i++){
            Map map=(Map) list.get(i);
            String file=map.get("path").toString();
            int type= (int) map.get("type");
            // Type n becomes part name Img(n-1): an entry with type 3 is sent as Img2. Types
            // outside 1 to 6 match no case and are dropped without error, and two entries with the
            // same type add two parts under one name.
            switch (type){
                case 1:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img0",file));
                    break;
                case 2:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img1",file));
                    break;
                case 3:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img2",file));
                    break;
                case 4:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img3",file));
                    break;
                case 5:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img4",file));
                    break;
                case 6:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img5",file));
                    break;
            }
        }
        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL + "/shlogistics/member/addRealName.do", nameValuePairExs);
        return obj;

    }

    /**
     * 修改用户头像
     * @param userId
     * @param list
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject postIcon(String userId,List list) throws JSONException, NetConnectionException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));

        // Every entry is sent under the same name Img0, so a list of two paths yields two Img0
        // parts; an empty list sends only userId.
        for(int i=0;i<list.size();i++){
            Map map=(Map) list.get(i);
            String file=map.get("path").toString();
            nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"Img0", file));
        }

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL + "/shlogistics/member/editicon.do", nameValuePairExs);

        return obj;

    }


    /**
     * 提交回单
     * @param orderId
     * @param content
     * @param list
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject postHuiDan(String orderId,String content,List list) throws JSONException, NetConnectionException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", orderId));


        // Part names come from the position in the list, not from the map: index 0 becomes img1
        // and index 2 becomes img3.
        for(int i=0;i<list.size();i++){
            Map map=(Map) list.get(i);
            String file=map.get("path").toString();
            nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"img"+(i+1), file));
        }


        // 未上传的图片位用占位值补齐
        if((3-list.size())==2){
            nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "img2", "00"));
            nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "img3", "00"));
        }
        if((3-list.size())==1){
            nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "img3", "00"));
        }

        JSONObject obj = HttpClientUtils.requestByPost(Define.BASEURL + "/shlogistics/member/addReceipt.do", nameValuePairExs);
        return obj;

    }

    /**
     * 订单状态查询接口
     * @param userId
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject chaOrdersType(String userId) throws JSONException, NetConnectionException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        // Only userId is sent; the reply is returned without inspection.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));


        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL + "/shlogistics/member/chaOrdersType.do", nameValuePairExs);
        return obj;

    }

    /**
     * 停车场Api
     * @param key
     * @param WD
     * @param JD
     * @param SDXX
     * @param JLCX
     * @param JLPX
     * @param TCCFL
     * @return
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject getParkData(String key,float WD,float JD,int SDXX,int JLCX,int JLPX,int TCCFL) throws JSONException, NetConnectionException {

        // Numeric arguments become text through String.valueOf: WD 31.23f gives "31.23" and SDXX 1
        // gives "1"; key is passed through unchanged.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();

        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "WD", String.valueOf(WD)));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "JD", String.valueOf(JD)));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "SDXX", String.valueOf(SDXX)));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "JLCX", String.valueOf(JLCX)));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "JLPX", String.valueOf(JLPX)));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "TCCFL", String.valueOf(TCCFL)));

        // Bypasses Define.BASEURL and uses requestByGet rather than requestByPost; the address is
        // read from the dudu.parkurl system property on every call, with the fixed URL as
        // fallback.
        JSONObject obj = HttpClientUtils
                .requestByGet(System.getProperty("dudu.parkurl", "https://japi.juhe.cn/park/nearPark.from"), nameValuePairExs);
        return obj;
    }

    /**
     * Posts only the orderId to mycomeva.do and returns the server's JSON reply as is.
     */
    public static JSONObject mycomeva(String orderId) throws JSONException, NetConnectionException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", orderId));


        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL + "/shlogistics/member/mycomeva.do", nameValuePairExs);
        return obj;

    }

    public static JSONObject postTS(String orderId,String content) throws JSONException, NetConnectionException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", orderId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content));
        // HC is fixed to the literal C, so this method cannot send any other HC value, unlike
        // cancelOrder and getFinishDetaliOrder, which take it as an argument.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "HC", "C"));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL + "/shlogistics/member/insertComplaints.do", nameValuePairExs);
        return obj;

    }

    /**
     * 向服务器传送轨迹点
     * @param orderId
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject insertTrail(String orderId,double coordinate1,double coordinate2,String name,String remark) throws JSONException, NetConnectionException {


        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", orderId));
        // Doubles become text through string concatenation: 121.473 gives "121.473", but
        // magnitudes below 0.001 or from ten million up use exponent form, such as 1.0E-4, as
        // Double.toString does.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate1", ""+coordinate1));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate2",""+coordinate2));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name",name));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "remark",remark));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL + "/shlogistics/order/insertTrail.do", nameValuePairExs);
        return obj;

    }

    /**
     * 向服务器传送实际公里数
     * @param orderId
     * @throws JSONException
     * @throws NetConnectionException
     */
    public static JSONObject calCarkil(String orderId,Double carKil) throws JSONException, NetConnectionException {


        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderId", orderId));
        // carKil is a boxed Double, so a null argument is sent as the text null instead of failing
        // here; 12.5 gives "12.5".
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "carKil", ""+carKil));

        JSONObject obj = HttpClientUtils
                .requestByPost(Define.BASEURL + "/shlogistics/order/calCarkil.do", nameValuePairExs);
        return obj;

    }

}
