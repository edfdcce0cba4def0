/*
 * Serializable list entry parsed from a JSON object, carrying an id, a category code c, two image
 * paths, titles, a rating, a resource url and a tag. getListViewData accepts only the category
 * codes defined in ListViewDataHelper and returns null for any other code, so callers must expect
 * null. Being Serializable lets an entry travel as an intent extra.
 */
package com.online.player.bean;

import com.online.player.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class ListViewData implements Serializable {
	private static final long serialVersionUID = 8947979026369371344L;
	public int id;
	public int c;
	public String imgpath;
	public String imgpath2;
	public String name;
	public String subName;
	public float rating;
	public String resUrl;
	public int tag;

	public ListViewData(int id,
			int c,String imgpath, 
			String imgpath2, 
			String name,
			String subName,
			float rating, 
			String resUrl,
			int tag) {
		this.id = id;
		this.c = c;
		this.imgpath = imgpath;
		this.imgpath2 = imgpath2;
		this.name = name;
		this.subName = subName;
		this.rating = rating;
		this.resUrl = resUrl;
		this.tag = tag;
	}
	
	/**
	 * Leaves id, c, imgpath2, subName and tag at their defaults of zero or null.
	 */
	public ListViewData(String imgpath, String name, float rating,
			String resUrl) {
		super();
		this.imgpath = imgpath;
		this.name = name;
		this.rating = rating;
		this.resUrl = resUrl;
	}
	

	public static ListViewData getListViewData(JSONObject jo) {
		ListViewData data = null;
		
		// A missing "c" reads as 0, which equals C_DEFAULT and is accepted.
		int c = jo.optInt("c");
		if (c == ListViewDataHelper.C_DEFAULT || c == ListViewDataHelper.C_DANPIAN
				|| c == ListViewDataHelper.C_JUJI || c == ListViewDataHelper.C_ZHUANTI
				|| c == ListViewDataHelper.C_WEBSITE || c == ListViewDataHelper.C_SOHU){
			int id = jo.optInt("id");
			// An id of 0, including a missing "id" key, falls back to the "vid" field.
			if (id == 0) {
				id = jo.optInt("vid");
			}
			String name = jo.optString("t");
			
			int star = jo.optInt("grade");
			// Grade is stored at ten times the rating, so a grade of 85 gives 8.5.
			float rating = star / 10f;
			
			String imgpath = jo.optString("pic");
			String imgpath2 = jo.optString("pic2");
			String resUrl = jo.optString("url");
			String subName = jo.optString("st");
			int tag = jo.optInt("tag");
			Log.v("tbz", "tag:" + tag + ", c:" + c + ", name:" + name);
			data = new ListViewData(id, c, imgpath, imgpath2, name, subName, rating, resUrl, tag);
		}
		return data;
	}
}
