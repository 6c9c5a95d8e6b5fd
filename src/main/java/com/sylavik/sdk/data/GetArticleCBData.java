/*
 * Maps a response with code, message and a list of articles through Gson field names. toString
 * joins the articles.
 */
package com.sylavik.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetArticleCBData {

	@SerializedName("code")
	private int code;

	@SerializedName("message")
	private String message;

	@SerializedName("list")
	private List<Article> articleList;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<Article> getArticleList() {
		return articleList;
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		// Each article's string form is followed by "&&&&&", so two articles give a&&&&&b&&&&&.
		// The message is left out of the result.
		for(Article artice:articleList){
			sBuffer.append(artice).append("&&&&&");
		}
		return "GetArticleCBData [code=" + code + ", articleList=" + sBuffer.toString()
				+ "]";
	}
}
