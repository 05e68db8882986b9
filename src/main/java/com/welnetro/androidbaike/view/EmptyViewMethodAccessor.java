/*
 * Declares two setters through which a view receives its empty-state view.
 */
package com.welnetro.androidbaike.view;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
}
