/*
 * Plain record of one thread reply: author nick, text and time.
 */
package com.welnetro.androidbaike.model;

public class CommentThreadReply {
	public String userNick;
	public String content;
	public String replyTime;
}
