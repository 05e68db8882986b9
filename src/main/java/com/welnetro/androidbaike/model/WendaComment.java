/*
 * Plain data record for one comment: id, text, author nickname, time string, sid and referer, with
 * no logic.
 */
package com.welnetro.androidbaike.model;

public class WendaComment {
    
    public int id = 0;
    public String comment = null;
    public String usernick = null;
    public String comment_time = null;
    public String sid;
    public String referer;
}
