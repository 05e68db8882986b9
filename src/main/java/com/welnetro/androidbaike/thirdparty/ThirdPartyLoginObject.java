/*
 * Carries one platform's login credentials (token, save time, lifetime, uid and a binding state)
 * from ThreePartyLoginThread into ThirdPartyDBManager's updateQQDBItem or updateLoginDBItem, which
 * write them to the row keyed by id and user_id.
 */
package com.welnetro.androidbaike.thirdparty;

import java.io.Serializable;

/***
 * @description 第三方微博访问用户授权信息
 *
 */
public class ThirdPartyLoginObject implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Platform id, 0 to 4 as created by insertBasic, used with user_id to pick the row.
	 */
	private int id;

	private String access_token; // 访问口令
	private long access_token_time;// 访问口令 存储时的 当前时间 用于判断是否过期
	private long access_token_life; // 访问口令 有效时间 s 单位

	private String uid;

	private int binding_state;// 绑定状态

	/**
	 * Save time comes before lifetime among the parameters, the reverse of the field order;
	 * binding_state is held here, but the manager's update statements set that column themselves.
	 */
	public ThirdPartyLoginObject(int id, String access_token, long time,
			long life, String uid, int binding_state) {
		this.id = id;
		this.access_token = access_token;
		this.access_token_life = life;
		this.access_token_time = time;
		this.binding_state = binding_state;
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getAccess_token_time() {
		return access_token_time;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getBinding_state() {
		return binding_state;
	}

	public void setBinding_state(int binding_state) {
		this.binding_state = binding_state;
	}

}
