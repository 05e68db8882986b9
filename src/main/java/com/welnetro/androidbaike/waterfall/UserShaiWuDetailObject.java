/*
 * Extends the picture record with the user's picture, nickname, a price and a link, and adds
 * getters for fields the parent only sets, reading its protected fields directly.
 */
package com.welnetro.androidbaike.waterfall;

/**
 * 晒物详情：图片信息加上用户头像、昵称和淘宝价格
 */
public class UserShaiWuDetailObject extends ImageObject {

	private String user_pic;
	public String taobao_price;
	public String taobao_url;
	public String nick;

	public String getTime() {
		return time;
	}

	public int getFav_conut() {
		return fav_conut;
	}

	public int getShare_count() {
		return share_count;
	}

	public String getSource_url() {
		return source_url;
	}

	public String getDescription() {
		return description;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
}
