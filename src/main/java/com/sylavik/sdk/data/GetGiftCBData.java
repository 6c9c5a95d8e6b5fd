/*
 * Maps a gift response through Gson: code, message, a num count and the gift list. toString joins
 * the gifts.
 */
package com.sylavik.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetGiftCBData {

	@SerializedName("code")
	private int code;

	@SerializedName("message")
	private String message;

	@SerializedName("num")
	private int num;

	@SerializedName("list")
	private List<Gift> giftList;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public int getNum() {
		return num;
	}

	public List<Gift> getGiftList() {
		return giftList;
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		// Each gift's string form is followed by "&&&&&". The message is omitted.
		for (Gift gift : giftList) {
			sBuffer.append(gift).append("&&&&&");
		}
		return "GetGiftCBData [code=" + code + ", num=" + num
				+ ", giftList=" + sBuffer + "]";
	}
}
