package com.welnetro.androidbaike.model;

public class ListItemModel {
    
    // the wrapped item object
    public Object item_obj = null;
    // item view type
    public int item_type = -1;
}
