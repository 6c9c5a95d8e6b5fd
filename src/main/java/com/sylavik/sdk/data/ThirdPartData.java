/*
 * Builds a login payload keyed by loginId for the third-party platform "mac".
 */
package com.sylavik.sdk.data;

public class ThirdPartData extends BaseData{

	private static final long serialVersionUID = 1L;
	
	public static final String ISFIRST = "isFirst";
	
	public static final String ISDBLINK = "Isdblink";
	
	public ThirdPartData(String loginid, String timeStamp,
			String sign,int isFirst) {
		// Isdblink is fixed at 0 and thirdPlatForm at "mac"; only isFirst comes from the caller as
		// an int.
		super(createJson("loginId", loginid,"timeStamp", timeStamp, "sign",sign,ISFIRST,isFirst,ISDBLINK,0,"thirdPlatForm","mac"));
	}

}
