package com.melmenex.screcorderlite.setting;

/**
 * One row of an icon list: a drawable name and a string name, both looked up by name.
 */
public class ItemClass {

	private String icon;
	private String name;

	public ItemClass(String icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
