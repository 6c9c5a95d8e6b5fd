/*
 * Holds one gift entry as Gson fills it from JSON. The JSON keys giftId, giftName, gameCode,
 * imgHttp and gradeLevel map onto the m-prefixed fields. Plain getters and setters expose the
 * fields, and toString prints all five.
 */
package com.sylavik.sdk.data;

import com.google.gson.annotations.SerializedName;

public class Article {
	
	/**
	 * Gson matches on the SerializedName value, so a field can be renamed freely, but changing the
	 * annotation string changes which JSON key fills it.
	 */
	@SerializedName("giftId")
	private String mArticleId;
	
	@SerializedName("giftName")
	private String mArticleName;
	
	@SerializedName("gameCode")
	private String mGameCode;
	
	@SerializedName("imgHttp")
	private String mArticleImg;
	
	@SerializedName("gradeLevel")
	private String mGradeLevel;

	public String getArticleId() {
		return mArticleId;
	}

	public void setArticleId(String articleId) {
		this.mArticleId = articleId;
	}

	public String getArticleName() {
		return mArticleName;
	}

	public void setArticleName(String articleName) {
		this.mArticleName = articleName;
	}

	public String getGameCode() {
		return mGameCode;
	}

	public void setGameCode(String gameCode) {
		this.mGameCode = gameCode;
	}

	public String getArticleImg() {
		return mArticleImg;
	}

	public void setArticleImg(String articleImg) {
		this.mArticleImg = articleImg;
	}

	public String getGradeLevel() {
		return mGradeLevel;
	}

	public void setGradeLevel(String gradeLevel) {
		this.mGradeLevel = gradeLevel;
	}

	@Override
	public String toString() {
		return "Article [mArticleId=" + mArticleId + ", mArticleName=" + mArticleName + ", mGameCode="
				+ mGameCode + ", mArticleImg=" + mArticleImg + ", mGradeLevel=" + mGradeLevel
				+ "]";
	}

}
