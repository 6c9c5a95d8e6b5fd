/*
 * Builds a payload naming an ad source, with link flag, account, isFirst, time and sign.
 */
package com.sylavik.sdk.data;

public class OriginAdData extends BaseData {

	private static final long serialVersionUID = 1L;

	public static final String ADSOURCE = "adsource";

	public static final String ISDBLINK = "Isdblink";

	public static final String ISFIRST = "isFirst";

	public OriginAdData(String adsource, int Isdblink, String loginAccount,
			int isFirst, String timeStamp, String sign) {
		// loginAccount is sent under "loginName". Isdblink comes from the caller here, whereas
		// LoginData and ThirdPartData send 0.
		super(createJson(ADSOURCE, adsource, ISDBLINK, Isdblink, "loginName",
				loginAccount, ISFIRST, isFirst,"timeStamp", timeStamp, "sign", sign));
	}
}
