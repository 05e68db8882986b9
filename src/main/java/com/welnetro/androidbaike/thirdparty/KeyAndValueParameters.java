/*
 * Keeps keys and values in two parallel lists, so pairs stay in insertion order and duplicate keys
 * are allowed. getKey(i) and getValue(i) refer to the same pair.
 */
package com.welnetro.androidbaike.thirdparty;

import java.util.ArrayList;
import java.util.List;

/**
 * 按添加顺序保存的键值对参数
 */
public class KeyAndValueParameters {
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}
}
