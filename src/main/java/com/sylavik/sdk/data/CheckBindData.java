/*
 * Request adding login name, timestamp and sign to BaseData's fields.
 */
package com.sylavik.sdk.data;

public class CheckBindData extends BaseData {

    public CheckBindData(String loginName, String timeStamp, String sign) {
        super(createJson(LOGINNAME, loginName, TIMESTAMP, timeStamp, SIGN, sign));
    }

}
