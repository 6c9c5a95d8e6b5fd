/*
 * Holds one gift entry read by Gson: grade level and name, friendNum, gift name and image URL. It
 * exposes getters only.
 */
package com.sylavik.sdk.data;

import com.google.gson.annotations.SerializedName;

public class Gift {

	/**
	 * gradeLevel and friendNum are kept as Strings, so any numeric comparison must parse them
	 * first.
	 */
	@SerializedName("gradeLevel")
	private String gradeLevel;

	@SerializedName("gradeName")
	private String gradeName;

	@SerializedName("friendNum")
	private String friendNum;

	@SerializedName("giftName")
	private String giftName;

	/**
	 * The JSON key is "imgHttp" while the field name is giftImg.
	 */
	@SerializedName("imgHttp")
	private String giftImg;

	public String getGradeLevel() {
		return gradeLevel;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getFriendNum() {
		return friendNum;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getGiftImg() {
		return giftImg;
	}

	@Override
	public String toString() {
		return "Gift [gradeLevel=" + gradeLevel + ", gradeName=" + gradeName
				+ ", friendNum=" + friendNum + ", giftName=" + giftName
				+ ", giftImg=" + giftImg + "]";
	}

}
