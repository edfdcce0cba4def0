/*
 * Serializable summary of one subject in a list, which ListViewDataHelper passes as intent extra
 * "item" to the subject detail screen. parse reads the title from "t" along with "pic" and "date",
 * and returns null for a null object.
 */
package com.online.player.bean;

import java.io.Serializable;

import org.json.JSONObject;

/*
 * 专题列表
 * • { "sid"="专题id")"t"=" 专 题标题)“pic”=“专题图片地址)”date"=“专题发布时间" 
 */

public class SubjectListItem implements Serializable{
	private static final long serialVersionUID = -526569333782270018L;
	public String date;
	public String title;
	public int id;
	public String pic;
	
	public SubjectListItem(String date, String title, int id, String pic) {
		this.date = date;
		this.title = title;
		this.id = id;
		this.pic = pic;
	} 
	
	public static SubjectListItem parse(JSONObject jo) {
		SubjectListItem item = null;
		if (jo != null) {
			// The id comes from the "sid" key, not "id"; a missing key reads as 0.
			int id = jo.optInt("sid");
			String title = jo.optString("t");
			String pic = jo.optString("pic");
			String date = jo.optString("date");
			item = new SubjectListItem(date, title, id, pic);
		}
		return item;
	}
}
