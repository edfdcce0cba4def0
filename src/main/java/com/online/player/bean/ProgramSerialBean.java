/*
 * One episode entry of a series, its id, episode number and play url, parsed from a JSON object;
 * parse returns null for a null object and 0 or an empty string for missing keys.
 */
package com.online.player.bean;

import org.json.JSONObject;

public class ProgramSerialBean {
	public int id;
	public int no;
	public String url;
	
	public ProgramSerialBean(int id, int no, String url) {
		this.id = id;
		this.no = no;
		this.url = url;
	}
	
	public static ProgramSerialBean parse(JSONObject jo) {
		ProgramSerialBean v = null;
		if (jo != null) {
			int id = jo.optInt("id");
			int no = jo.optInt("no");
			String url = jo.optString("url");
			v = new ProgramSerialBean(id, no, url);
		}
		return v;
	}
}
