/*
 * Builds a login payload tagged with thirdPlatForm "fb". Alternating keys and values go through
 * the inherited createJson, and the result goes to the BaseData constructor.
 */
package com.sylavik.sdk.data;

public class FBLoginData extends BaseData {

	public static final String ACCESSTOKEN = "accessToken";

	public static final String APPID = "appId";

	public static final String BUSINESSTOKEN = "businessToken";
	
	public static final String ISFIRST = "isFirst";

	public FBLoginData(String accessToken, String appId, String businessToken,
			String timestamp, String sign,int isFirst) {
		// isFirst goes in as an int while the other values are Strings. The time is keyed
		// "timeStamp".
		super(createJson(ACCESSTOKEN, accessToken, APPID, appId, BUSINESSTOKEN,
				businessToken, "timeStamp", timestamp, "sign", sign,
				ISFIRST,isFirst,"thirdPlatForm", "fb"));
	}
}
