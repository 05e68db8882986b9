/*
 * Holds one platform's initial row: its id, display name, and starting be_used and binding_state
 * flags. All are fixed in the constructor and have no setters.
 */
package com.welnetro.androidbaike.thirdparty;

/***
 * @description 第三方微博项初始数据(建库时插入)
 *
 */
public class ThirdBasicInsertObject {
	private int id;
	private String name;
	private int be_used;
	private int binding_state;

	public ThirdBasicInsertObject(int id, String name, int be_used, int binding_state) {
		this.id = id;
		this.name = name;
		this.be_used = be_used;
		this.binding_state = binding_state;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getBe_used() {
		return be_used;
	}

	public int getBinding_state() {
		return binding_state;
	}
}
