/*
 * Request adding login name, email, timestamp and sign to BaseData's fields.
 */
package com.sylavik.sdk.data;

public class BindData extends BaseData {
	public BindData(String loginName,String email,String timestamp,String sign) {
		super(createJson(LOGINNAME,loginName,EMAIL,email,TIMESTAMP,timestamp,SIGN,sign));
	}

}
