/*
 * Builds payment payloads through the inherited createJson in two forms. One carries product,
 * amount, order, server, role, account and local money fields. The other carries orderId,
 * purchaseData and dataSignature. Both end with timeStamp and sign, and the String constants name
 * the JSON keys used.
 */
package com.sylavik.sdk.data;

public class GooglePlayData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Success here is 1000, while LoginData.SUCCESS is 1, so each response type is checked against
	 * its own value.
	 */
	public static final int SUCCESS = 1000;

	/**
	 * These length bounds are not applied here; the constructors accept any strings.
	 */
	public static final int ACCOUNT_MIN_LEN = 6;

	public static final int ACCOUNT_MAX_LEN = 30;

	public static final int PASSWORD_MIN_LEN = 6;

	public static final int PASSWORD_MAX_LEN = 16;

	public static final String PRODUCTID = "productId";

	public static final String GAMEPAY = "gamePay";

	public static final String STONE = "stone";

	public static final String CPORDERID = "cpOrderId";

	/**
	 * The key is "serverId", while StatisticsData's constant of the same name holds "serverCode".
	 */
	public static final String SERVERCODE = "serverId";

	public static final String ROLENAME = "roleName";

	public static final String ROLELEVEL = "roleLevel";

	public static final String REMARK = "remark";

	public static final String USERID = "userId";

	public static final String ROLEID = "roleId";

	public static final String LOGINACCOUNT = "loginAccount";

	public static final String LOCALMONEY = "localMoney";

	public static final String LOCALCURRENCY = "localCurrency";

	public static final String USEEXGAMEAPPKEY = "useExGameAppKey";

	public static final String ORDERID = "orderId";

	public static final String PURCHASEDATA = "purchaseData";

	public static final String DATASIGNATURE = "dataSignature";
	
	public static final String UJOYORDERID = "ujoyOrderId";

	public GooglePlayData(String productId, String gamePay, String stone,
			String cpOrderId, String serverId, String roleName,
			String roleLevel, String remark, String userId, String roleId,
			String loginAccount, String timeStamp,
			String localMoney, String localCurrency,
			String sign) {
		// All fifteen parameters become key/value pairs in parameter order, except that timeStamp
		// is moved after localCurrency so that timeStamp and sign come last.
		super(createJson(PRODUCTID, productId, GAMEPAY, gamePay, STONE, stone,
				CPORDERID, cpOrderId, SERVERCODE, serverId, ROLENAME, roleName,
				ROLELEVEL, roleLevel, REMARK, remark, USERID, userId, ROLEID,
				roleId, LOGINACCOUNT, loginAccount,
				LOCALMONEY, localMoney, LOCALCURRENCY, localCurrency,
				"timeStamp", timeStamp, "sign", sign));
	}

	/**
	 * Five pairs: orderId, purchaseData, dataSignature, then timeStamp and sign.
	 */
	public GooglePlayData(String orderId, String purchaseData, String dataSignature, String timeStamp, String sign) {
		super(createJson(ORDERID, orderId, PURCHASEDATA, purchaseData, DATASIGNATURE, dataSignature, "timeStamp",
				timeStamp, "sign", sign));
	}
}
