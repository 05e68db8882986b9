/*
 * Global mutable statics shared across screens: the push-message request parameters, the category
 * tree as top-level nodes plus a list of child-node lists, and a first-page flag starting at 0.
 */
package com.welnetro.androidbaike.tool;

import com.welnetro.androidbaike.adapter.SiteCategoryListApater;

import java.util.ArrayList;
import java.util.List;

public class Constant {
	// 推送消息请求参数
	public static String URLMESSAGEPUSHPARAMS;
	// 分类树：一级分类
	public static List<SiteCategoryListApater.TreeNode> right_group = new ArrayList<SiteCategoryListApater.TreeNode>();
	// 分类树：二级分类
	public static List<List<SiteCategoryListApater.TreeNode>> right_child = new ArrayList<List<SiteCategoryListApater.TreeNode>>();
	public static int FIRSTPAGEFLAG = 0;
}
