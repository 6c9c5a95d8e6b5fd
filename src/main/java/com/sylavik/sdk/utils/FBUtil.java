/*
 * Holds string constants for request field names and coded values (gift types, gift status,
 * operator, donate type, paging), fills a caller's map with ten identity and device fields, and
 * keeps one static callback slot that any class may set and read. addBaseParams reads its values
 * from other singletons and preferences at the moment it is called, so they must already hold the
 * right data.
 */
package com.sylavik.sdk.utils;

import android.content.Context;

import com.sylavik.sdk.data.UserInformation;

import java.util.Map;

public class FBUtil {

    public static final int KEY_RESPONSE_SUCCESS=1000;
	public static final String KEY_GIFTTYPE_SHARE="1";
	public static final String KEY_GIFTTYPE_GIFT="2";
	public static final String KEY_GIFTTYPE_RETURN="3";
	public static final String KEY_GIFTSTATUS_CAN_GET="1";
	public static final String KEY_GIFTSTATUS_CANNOT_GET="2";
	public static final String KEY_LOGIN_OPERATOR="2";
	public static final String KEY_SHARE_OPERATOR="1";
	public static final String KEY_DONATETYPE_GIFT="2";
	public static final String KEY_DONATETYPE_RETURN="3";
	/**
	 * The paging defaults are strings so they can go straight into a Map<String,String>: page 1,
	 * with 100 items per page.
	 */
	public static final String KEY_PAGENO="1";
	public static final String KEY_PAGESIZE="100";
	
    public static final String PARAM_USERID = "userId";
    public static final String PARAM_ROLEID = "roleId";
    public static final String PARAM_SIGN = "sign";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_GAMECODE = "gameCode";
    public static final String PARAM_SERVERCODE = "serverCode";
    public static final String PARAM_ORDERID = "orderId";
    public static final String PARAM_GIFTTYPE = "giftType";
    public static final String PARAM_DONATEDFACEBOOKID = "donatedFacebookId";
    public static final String PARAM_FACEBOOKNAME = "facebookName";
    public static final String PARAM_INVITEDFACEBOOKID_LIST = "invitedfacebookId_list";
    public static final String PARAM_GIFTSTATUS = "giftStatus";
    public static final String PARAM_OPERATOR = "operator";
    public static final String PARAM_PAGENO = "pageNo";
    public static final String PARAM_PAGESIZE = "pageSize";
    public static final String PARAM_DONATETYPE = "donateType";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_ID = "id";
    public static final String PARAM_STONE = "stone";
    public static final String PARAM_DONATETIME = "donateTime";
    public static final String PARAM_GIFTID = "giftId";
	
	/**
	 * A single shared slot: a later setVendorCallback replaces the earlier callback, and
	 * getVendorCallback returns null until one has been set.
	 */
	private static FBCallback mFBCallback;
	
    /**
     * These private keys repeat the strings of PARAM_USERID, PARAM_ROLEID, PARAM_GAMECODE and
     * PARAM_SERVERCODE, so a value put under either name lands in the same map entry.
     */
    private static final String USERID="userId";
    private static final String FACEBOOKID="facebookId";
    private static final String ROLEID="roleId";
	private static final String GAMECODE = "gameCode";
	private static final String SERVERCODE = "serverCode";
	private static final String IMEI="imei";
	private static final String MAC="mac";
	private static final String LANGUAGE="language";
	private static final String COUNTRY="country";
	private static final String IP="ip";
	
	
	/**
	 * Puts ten fields into the given map in place, replacing any values already under those keys.
	 * Role and server codes come from stored preferences through ctx, the other user fields from
	 * the UserInformation singleton, language and country from CommonUtil, and the IP from
	 * DataInfo.
	 */
	public static void addBaseParams(Context ctx,Map<String,String> params){
		
		params.put(USERID, UserInformation.getInstance().getUserId());
		params.put(FACEBOOKID, UserInformation.getInstance().getFbuserId());
		params.put(ROLEID, SharedPreferencesHelper.getInstance().getRoleId(ctx));
		params.put(GAMECODE, UserInformation.getInstance().getGameCode());
		params.put(SERVERCODE, SharedPreferencesHelper.getInstance().getServerCode(ctx));
		params.put(IMEI,UserInformation.getInstance().getIMEI());
		params.put(MAC, UserInformation.getInstance().getMAC());
		params.put(LANGUAGE,CommonUtil.getSystemLanguage());
		params.put(COUNTRY,CommonUtil.getSystemCountry());
		params.put(IP, DataInfo.getInstance().getIpAddr());
	}
	
	/**
	 * Result hook: successResponse carries the parsed fields as a map, and failResponse carries no
	 * detail.
	 */
	public static interface FBCallback {

		public void successResponse(Map<String,Object> data);
		
		public void failResponse();

	}

	public static void setVendorCallback(FBCallback fbcallback) {
		mFBCallback = fbcallback;
	}

	public static FBCallback getVendorCallback() {
		return mFBCallback;
	}
}
