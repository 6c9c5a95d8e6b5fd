/*
 * Plain mutable bean of three strings with no checks; each field is null until its setter runs.
 */
package com.sylavik.sdk.data;

/**
 * Facebook好友：id、名字和头像地址
 */
public class User {

	private String id;
	private String name;
	private String pUrl;

	public User() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPUrl() {
		return pUrl;
	}

	public void setPUrl(String pUrl) {
		this.pUrl = pUrl;
	}
}
