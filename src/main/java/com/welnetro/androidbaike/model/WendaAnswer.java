/*
 * Plain record of one answer: text, author, time, accept state and counts, with the numbers
 * defaulting to 0.
 */
package com.welnetro.androidbaike.model;

public class WendaAnswer {
    
    public int answer_id = 0;
    public String answer = null;
    public String answer_nick = null;
    public String answer_time = null;
    public int accept_state = 0;
    public int vote_total = 0;
    public int comment_total = 0;
    public String referer;
    public String sid;
}
