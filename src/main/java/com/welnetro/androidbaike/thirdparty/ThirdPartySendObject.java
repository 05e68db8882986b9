/*
 * Holds one platform row as read for sharing. ThirdPartyDBManager builds it with the no-argument
 * constructor and fills it through setters in getSendDBList and getSendPartyList. getSendPartyList
 * then reads its lifetime and save time to drop expired entries from the list it returns.
 */
package com.welnetro.androidbaike.thirdparty;

import java.io.Serializable;

/***
 * @description 第三方微博项分享所用实体类
 *
 */
public class ThirdPartySendObject implements Serializable{

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String access_token;
	/**
	 * Lifetime in seconds, compared against elapsed seconds derived from access_token_time, which
	 * is in milliseconds.
	 */
	private long access_token_life;
	private long access_token_time;
	private String username;

	/**
	 * Use flag as stored in the be_used column; getSendPartyList returns only entries with 1 and
	 * writes 2 to the table for expired ones.
	 */
	private int be_used;
	private int binding_state;
	private String uid;

	/** 详细数据构造函数 */
	public ThirdPartySendObject(int id, String name, String access_token,
			long access_token_life, long access_token_time, int be_used,
			int binding_state, String username, String uid) {
		this.id = id;
		this.name = name;
		this.access_token = access_token;
		this.access_token_life = access_token_life;
		this.access_token_time = access_token_time;
		this.be_used = be_used;
		this.binding_state = binding_state;
		this.username = username;
		this.uid = uid;
	}
	
	
	/** 详细数据构造函数 */
	public ThirdPartySendObject(int id, String name, String access_token,
			long access_token_life, long access_token_time, int be_used,
			int binding_state, String username, String uid,String openid,String openkey) {
		this.id = id;
		this.name = name;
		this.access_token = access_token;
		this.access_token_life = access_token_life;
		this.access_token_time = access_token_time;
		this.be_used = be_used;
		this.binding_state = binding_state;
		this.username = username;
		this.uid = uid;
	}

    /**
     * Used by ThirdPartyDBManager, which then sets every field from cursor columns.
     */
    public ThirdPartySendObject() {}

	public int getBinding_state() {
		return binding_state;
	}

	public void setBinding_state(int binding_state) {
		this.binding_state = binding_state;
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

	public long getAccess_token_life() {
		return access_token_life;
	}

	public void setAccess_token_life(long access_token_life) {
		this.access_token_life = access_token_life;
	}

	public long getAccess_token_time() {
		return access_token_time;
	}

	public void setAccess_token_time(long access_token_time) {
		this.access_token_time = access_token_time;
	}

	public int getBe_used() {
		return be_used;
	}

	public void setBe_used(int be_used) {
		this.be_used = be_used;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
