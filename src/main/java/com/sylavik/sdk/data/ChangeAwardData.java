/*
 * Request with userId, sign and timestamp, sending the level argument under the key activityId.
 */
package com.sylavik.sdk.data;

public class ChangeAwardData extends BaseData {

    private static final String USERID = "userId";
    private static final String LEVEL = "activityId";

    public ChangeAwardData(String userId, String sign, String timeStamp, String level) {
        super(createJson(USERID, userId, SIGN, sign, TIMESTAMP, timeStamp, LEVEL, level));
    }

}
