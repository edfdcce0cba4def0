/*
 * Serializable category entry with an id, a display name and an icon address, parsed from the
 * "id", "name" and "icon" keys; parse returns null for a null object, and missing keys give 0 or
 * an empty string.
 */
package com.online.player.bean;

import java.io.Serializable;

import org.json.JSONObject;

/*
 • 类型列表: { "id"="类型id", "name"="类型名称", "icon"="图标地址" }
 */

public class TypeItem implements Serializable {
	private static final long serialVersionUID = 6469328437742400005L;
	public int id;
	public String name;
	public String icon;
	
	public TypeItem(int id, String name, String icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}
	
	public static TypeItem parse(JSONObject jo) {
		TypeItem item = null;
		if (jo != null) {
			int id = jo.optInt("id");
			String name = jo.optString("name");
			String icon = jo.optString("icon");
			item = new TypeItem(id, name, icon);
		}
		return item;
	}
}
