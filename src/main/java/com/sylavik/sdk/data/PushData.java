/*
 * Builds a payload pairing a token with a userId, plus time and sign.
 */
package com.sylavik.sdk.data;

public class PushData extends BaseData {

	private static final long serialVersionUID = 1L;

	public PushData(String token, String userId, String sign, String timeStamp) {
		// sign comes before timeStamp in the parameters but after it in the pairs.
		super(createJson("token", token, "userId", userId, "timeStamp",
				timeStamp, "sign", sign));
	}
}
