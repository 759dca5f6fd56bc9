/*
 * Holds one menu entry as three strings. The activity field names a class only as text, so turning
 * it into a screen to open is left to callers.
 */
package com.selritia.oa.client.datamodel.system;

/**
 * 菜单项: 名称、图标名、Activity类名
 */
public class MenuS {

	private String name;
	private String icon;
	private String activity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
}
