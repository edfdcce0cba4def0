/*
 * Holds a program's detail fields read from a JSON object: ids, titles, grade, picture, length,
 * origin, description, count and state. parse maps each JSON key to its field, with the key "long"
 * landing in vlong, and returns null for a null object; other missing keys give 0 or an empty
 * string.
 */
package com.online.player.bean;

import org.json.JSONObject;

public class ProgramInfoData {
	public String pname;
	public String t;
	public float grade;
	public String pic;
	public String vlong;
	public String origin;
	public String descinfo;
	public int pid;
	public int cid;
	public int cnt;
	public int state;
	
	public ProgramInfoData(String pname, String t, float grade, 
			String pic, String vlong, String origin, String descinfo,
			int pid, int cid, int cnt, int state) {
		this.pname = pname;
		this.t = t;
		this.grade = grade;
		this.pic = pic;
		this.vlong = vlong;
		this.origin = origin;
		this.descinfo = descinfo;
		this.pid = pid;
		this.cid = cid;
		this.cnt = cnt;
		this.state = state;
	}
	
	/**
	 * "grade" is read as a number or numeric string and divided by ten, so "85" gives 8.5. A
	 * missing or non-numeric grade gives 0.
	 */
	public static ProgramInfoData parse(JSONObject jo) {
		ProgramInfoData v = null;
		if (jo != null) {
			int pid = jo.optInt("pid");
			int cid = jo.optInt("cid");
			String pname = jo.optString("pname");
			String t = jo.optString("t");
			double grade = jo.optDouble("grade", 0);
			String pic = jo.optString("pic");
			String vlong = jo.optString("long");
			String origin = jo.optString("origin");
			String descinfo = jo.optString("descinfo");
			int cnt = jo.optInt("cnt");
			int state = jo.optInt("state");
			// The cast applies before the division, so the division is done in float.
			float f = (float) grade / 10;
			v = new ProgramInfoData(pname, t, f, pic, vlong, origin, descinfo, pid, cid, cnt, state);
		}
		return v;
	}
}
