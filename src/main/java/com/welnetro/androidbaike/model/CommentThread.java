/*
 * Plain record of one comment thread and its reply count; no logic.
 */
package com.welnetro.androidbaike.model;

public class CommentThread {
	public String uuid;
	public String userNick;
	public String content;
	public String lastUpdateTime;
	public int replyConut;
}
