/*
 * Plain serializable record of one push message, held in public fields with no logic; how action
 * is read depends on type.
 */
package com.welnetro.androidbaike.model;

import java.io.Serializable;

/**
 * 推送消息（广告）
 * type 1:下载应用(action为apk地址) 2:打开网页(action为网址) 3:仅通知 4:程序跳转(action为Activity类名)
 */
public class Advertising implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String appid;
	public String packagename;
	public String title;
	public String message;
	public int type;
	public String action;
	public String order_id;
	public String action_parameter;
}
