/*
 * Feeds a two-level expandable list of categories. group holds the top-level TreeNodes, and child
 * holds, for each group index, that group's list of child nodes. Both views are inflated anew on
 * each call with the activity's inflater and show the node's catname. A group row's indicator
 * shows arrow_no when the group has no children, arrow_blue_down when it is expanded and
 * arrow_blue_right otherwise. Group and child ids are their positions, and hasStableIds returns
 * false.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  自定义ExpandableListAdapter 二级树
 */
public class SiteCategoryListApater extends BaseExpandableListAdapter {
    int viewHeight = 50;

    float textSize;

    Activity activity;
    // Sets the group and child data.
    public List<TreeNode> group;
    /**
     * child.get(i) holds the children of group.get(i), so both lists must line up by index.
     */
    public List<List<TreeNode>> child;

    // Context this ExpandableListAdapter is working in.
    Context parentContext;

    public SiteCategoryListApater(Activity activity, Context parentContext, List<TreeNode> group, List<List<TreeNode>> child) {
        this.activity = activity;
        this.parentContext = parentContext;
        this.group = group;
        this.child = child;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // An index out of range throws IndexOutOfBoundsException from the list.
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getGenericChildView(child.get(groupPosition).get(childPosition).catname);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0; // 默认是0

        // The count is 0 when child is null or empty, or when the entry for this group is null.
        if (null != child && 0 != child.size()) {
            List<?> childList = child.get(groupPosition);
            if (null != childList) {
                size = childList.size();
            }
        }

        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A null group list makes this return null and getGroupCount return 0.
        return (group == null) ? null : group.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (group == null) ? 0 : group.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getGenericGroupView(group.get(groupPosition).catname, isExpanded, groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Get Child view
     */
    public View getGenericChildView(String catname) {
        View convertView = null;

        // Any exception during inflation or binding is logged, and the method then returns null or
        // the partly bound view.
        try {
            convertView = activity.getLayoutInflater().inflate(R.layout.baike_site_category_list_child, null);

            TextView childText = (TextView) convertView.findViewById(R.id.childText);
            childText.setText(catname);
        }
        catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }

        return convertView;
    }

    /**
     * Get Group view
     */
    public View getGenericGroupView(String catname, boolean isExpanded, int groupPosition) {
        View convertView = null;

        try {
            convertView = activity.getLayoutInflater().inflate(R.layout.baike_site_category_list_group, null);
            TextView groupText = (TextView) convertView.findViewById(R.id.groupText);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.groupIndicator);

            // For example, a group with three children shows the down arrow while expanded and the
            // right arrow while collapsed; a group with none shows arrow_no either way.
            if (getChildrenCount(groupPosition) == 0) {
                imageView.setImageResource(R.drawable.arrow_no);
            }
            else {
                if (isExpanded) {
                    imageView.setImageResource(R.drawable.arrow_blue_down);
                }
                else {
                    imageView.setImageResource(R.drawable.arrow_blue_right);
                }
            }

            // groupText setting
            setGroupTextView(groupText, convertView, catname, groupPosition);
        }
        catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }

        return convertView;
    }

    /**
     * Only sets the text; declaring Exception keeps it inside the caller's catch block.
     */
    private void setGroupTextView(TextView _groupText, View convertView, String catname, int groupPosition)
            throws Exception {
        _groupText.setText(catname);
    }

    /**
     * Only catname is read by this adapter; the other fields are carried for callers.
     */
    public static class TreeNode {
        public int parentId;
        public int id;
        public String catname;
        public int hasChild;
        public List<TreeNode> treeList = new ArrayList<TreeNode>();
        public int status;
        public int baikeId;
    }
}
