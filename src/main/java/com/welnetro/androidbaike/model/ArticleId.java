/*
 * Serializable holder of one article id, art_id, which defaults to 0; the fixed serialVersionUID
 * keeps its serialized form stable across builds.
 */
package com.welnetro.androidbaike.model;

import java.io.Serializable;

public class ArticleId implements Serializable{
    private static final long serialVersionUID = -6585474994160778012L;
    public int art_id = 0;
    public int getArt_id() {
        return art_id;
    }
    public void setArt_id(int art_id) {
        this.art_id = art_id;
    }
}
