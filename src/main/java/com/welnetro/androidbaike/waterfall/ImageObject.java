/*
 * Carries one picture's record for the waterfall: ids, time, the picture's size and URL, counts,
 * price, source link and description, all filled in through setters. The fields are protected, and
 * several of them, such as time, fav_conut and description, have only a setter here; the subclass
 * in this package reads them through getters of its own.
 */
package com.welnetro.androidbaike.waterfall;

/**
 * 瀑布流中一张晒物图片的信息
 */
public class ImageObject {

	protected int id;
	protected String msgid;
	protected String uid;
	protected String time;
	/**
	 * Size is stored as given; no setter checks for zero or negative values.
	 */
	protected int pic_width;
	protected int pic_height;
	protected String pic_url;
	protected int fav_conut;
	protected int share_count;
	protected int comment_count;
	protected String price;
	protected String source_url;
	protected String description;

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getPic_width() {
		return pic_width;
	}

	public void setPic_width(int pic_width) {
		this.pic_width = pic_width;
	}

	public int getPic_height() {
		return pic_height;
	}

	public void setPic_height(int pic_height) {
		this.pic_height = pic_height;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setFav_conut(int fav_conut) {
		this.fav_conut = fav_conut;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
