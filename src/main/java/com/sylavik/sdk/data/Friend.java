/*
 * Holds a friend's temporary id, name, picture URL and fb id. It is filled either from a JSON
 * object or through setters.
 */
package com.sylavik.sdk.data;

import org.json.JSONObject;

public class Friend {
	private String mTempId;

	private String mName;

	private String mPicture;

	private String mFbId;

	public Friend() {
		
	}
	
	/**
	 * Reads id, name and picture.data.url. optString gives an empty string for a missing key. The
	 * fb id starts null and changes only through setFbId.
	 */
	public Friend(JSONObject root) {
		mTempId = root.optString("id");
		mName = root.optString("name");
		JSONObject picture = root.optJSONObject("picture");
		mPicture = picture.optJSONObject("data").optString("url");
		mFbId = null;
	}

	public String getTempId() {
		return mTempId;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPicture(String picture) {
		this.mPicture = picture;
	}

	public String getPicture() {
		return mPicture;
	}

	public void setFbId(String fbId) {
		this.mFbId = fbId;
	}

	public String getFbId() {
		return mFbId;
	}
	
	@Override
	public String toString() {
		return "Friend [mTempId=" + mTempId + ", mName=" + mName
				+ ", mPicture=" + mPicture + ", mFbId=" + mFbId + "]";
	}

}
