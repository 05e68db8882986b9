/*
 * Serializable record of one question as the list adapters bind it. question_time is a "yyyy-MM-dd
 * HH:mm:ss" string parsed there, reply_total fills the reply count label, referer fills the source
 * label, and id is sent as the answer screen's "question_id" extra.
 */
package com.welnetro.androidbaike.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WendaQuestion implements Serializable {
    
    private static final long serialVersionUID = -1963120394745602836L;
    
    public int id = 0;
    public String question = null;
    public String usernick = null;
    public String question_time = null;
    public int reply_total = 0;
    public int accept_total = 0;
    public int totalQuestionCount = 0;
    public List<Map<String, String>> tags = null;
    public String sid;
    public String referer;
}
