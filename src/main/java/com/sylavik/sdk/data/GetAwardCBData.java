/*
 * Maps a paged award response through Gson: code, message, page and record totals, and the award
 * list. toString joins the awards.
 */
package com.sylavik.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAwardCBData {

	@SerializedName("code")
	private int code;

	@SerializedName("message")
	private String message;

	@SerializedName("totalPages")
	private int totalPages;

	/**
	 * Field and JSON key are both spelled totalReconds, so the response must use exactly that key
	 * for Gson to fill it.
	 */
	@SerializedName("totalReconds")
	private int totalReconds;

	@SerializedName("list")
	private List<Award> awardList;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getTotalReconds() {
		return totalReconds;
	}

	public List<Award> getAwardList() {
		return awardList;
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		// Each award's string form is followed by "&&&&&". The message is not part of the output.
		for(Award award:awardList){
			sBuffer.append(award).append("&&&&&");
		}
		return "GetAwardCBData [code=" + code + ", totalPages=" + totalPages
				+ ", totalReconds=" + totalReconds + ", awardList=" + sBuffer
				+ "]";
	}
}
