/*
 * Mutable, serializable view of one thirdparty row, with the same columns as the DBHelper table:
 * owner user_id, platform id and name, the token with its time and lifetime, binding_state,
 * be_used, and the account's uid, name and URL. The share threads read the token and the name from
 * it. TencentAddThread also sends uid as the openid.
 */
package com.welnetro.androidbaike.thirdparty;

import java.io.Serializable;

/***
 * @description 第三方微博项显示所用实体类
 *
 */
public class ThirdPartyShowObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private int id;
	private String name;
	private String access_token;
	private long access_token_time;
	private long access_token_life;
	/**
	 * Both flags are plain ints; the table defaults each to 0 when a row is inserted without them.
	 */
	private int binding_state;
	private int be_used;
	private String uid;
	private String username;
	private String userurl;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setAccess_token_time(long access_token_time) {
		this.access_token_time = access_token_time;
	}

	public long getAccess_token_life() {
		return access_token_life;
	}

	public void setAccess_token_life(long access_token_life) {
		this.access_token_life = access_token_life;
	}

	public int getBinding_state() {
		return binding_state;
	}

	public void setBinding_state(int binding_state) {
		this.binding_state = binding_state;
	}

	public int getBe_used() {
		return be_used;
	}

	public void setBe_used(int be_used) {
		this.be_used = be_used;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserurl(String userurl) {
		this.userurl = userurl;
	}
}
