/*
 * Plain record of one ShaiwuMsg entry: poster, text, counters, a picture with its width and
 * height, and source and price links; no logic.
 */
package com.welnetro.androidbaike.model;

/**
 * 晒物信息
 */
public class ShaiwuMsg {

	public int id;
	public int msgid;
	public long uid;
	public String nick;
	public String user_nick;
	public String user_pic;
	public String time;
	public String desc;
	public int fav_count;
	public int share_count;
	public String shaiwu_pic_url;
	public int shaiwu_pic_url_width;
	public int shaiwu_pic_url_height;
	public String source_url;
	public String taobao_price;
	public String taobao_url;
}
