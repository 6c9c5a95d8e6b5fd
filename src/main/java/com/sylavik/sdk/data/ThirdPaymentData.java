/*
 * Builds a two-pair payload of role level and timestamp, with no sign.
 */
package com.sylavik.sdk.data;

public class ThirdPaymentData extends BaseData {

	private static final long serialVersionUID = 1L;
	
	public static final String ROLELEVEL = "roleLevel";

	public ThirdPaymentData(String roleLevel,String timeStamp) {
		super(createJson(ROLELEVEL,roleLevel,"timeStamp",timeStamp));
	}
}
