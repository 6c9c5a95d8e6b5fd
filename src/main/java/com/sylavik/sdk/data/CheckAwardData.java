/*
 * Request adding userId, sign and timestamp to BaseData's device fields.
 */
package com.sylavik.sdk.data;

public class CheckAwardData extends BaseData {

    private static final String USERID = "userId";

    public CheckAwardData(String userId, String sign, String timeStamp) {
        super(createJson(USERID, userId, SIGN, sign, TIMESTAMP, timeStamp));
    }

}
