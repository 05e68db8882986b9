/*
 * Plain holder for one recommended app, with public fields, only some getters and setters, and no
 * validation. Both ids start at -1, which is what an id that was never set reads as.
 */
package com.welnetro.androidbaike.model;

/**
 * 推荐应用（应用推荐列表的一项）
 */
public class App {
	public long app_id = -1;
	public long app_category_id = -1;
	public String app_title;
	public String app_summary;
	public String app_icon;
	public String app_url;

	public long getApp_id() {
		return app_id;
	}
	public void setApp_id(long app_id) {
		this.app_id = app_id;
	}
	public void setApp_category_id(long app_category_id) {
		this.app_category_id = app_category_id;
	}
	public String getApp_title() {
		return app_title;
	}
	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}
	public void setApp_summary(String app_summary) {
		this.app_summary = app_summary;
	}
	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}
	public String getApp_url() {
		return app_url;
	}
	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
}
