/*
 * Holds a subject's title, picture address and description, read from the "t", "pic" and
 * "descinfo" keys; parse returns null for a null object, and a missing key gives an empty string.
 */
package com.online.player.bean;

import org.json.JSONObject;

/*
 • 专题详细信息
 	o { "t"="专题标题“,”pic"=“专题图片地址",”descinfo="专题描述"}
 */

public class SubjectDetailBean {
	public String t;
	public String pic;
	public String descinfo;
	
	public SubjectDetailBean(String t, String pic, String descinfo) {
		this.t = t;
		this.pic = pic;
		this.descinfo = descinfo;
	}
	
	public static SubjectDetailBean parse(JSONObject jo) {
		SubjectDetailBean q = null;
		if (jo != null) {
			String t = jo.optString("t");
			String pic = jo.optString("pic");
			String descinfo = jo.optString("descinfo");
			
			q = new SubjectDetailBean(t, pic, descinfo);
		}
		return q;
	}
}
