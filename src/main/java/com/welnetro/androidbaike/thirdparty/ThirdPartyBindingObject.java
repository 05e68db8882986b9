/*
 * Serializable, read-only record of one platform binding: the token, when it was stored, its
 * lifetime, and the account's name, URL and uid. BindingUserActivity builds one from Intent extras
 * for every platform except id 1 and passes it to updateBindingDBItem.
 */
package com.welnetro.androidbaike.thirdparty;

import java.io.Serializable;

/***
 * @description 第三方微博绑定信息
 *
 */
public class ThirdPartyBindingObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String access_token; // 访问口令
	private long access_token_time;// 访问口令 存储时的 当前时间 ms
	/**
	 * The units differ, so comparing against access_token_time needs a factor of 1000; for
	 * example, a life of 7200 becomes 7,200,000 ms.
	 */
	private long access_token_life; // 访问口令 有效时间 s 单位
	private String username;
	private String userurl;
	private String uid;

	public ThirdPartyBindingObject(int id, String access_token, long time, long life,
			String username, String userurl, String uid) {
		this.id = id;
		this.access_token = access_token;
		this.access_token_time = time;
		this.access_token_life = life;
		this.username = username;
		this.userurl = userurl;
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public long getAccess_token_time() {
		return access_token_time;
	}

	public long getAccess_token_life() {
		return access_token_life;
	}

	public String getUsername() {
		return username;
	}

	public String getUserurl() {
		return userurl;
	}

	public String getUid() {
		return uid;
	}
}
