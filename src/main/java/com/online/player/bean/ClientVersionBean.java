/*
 * Holds one client version record, its code, name, download size and url, and the lines describing
 * it.
 */
package com.online.player.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientVersionBean {
	public int vcode;
	public String vname;
	public int size;
	public String url;
	public ArrayList<String> desc;
	
	public ClientVersionBean(int vcode, String vname, String url, int size, ArrayList<String> desc) {
		this.vcode = vcode;
		this.vname = vname;
		this.url = url;
		this.size = size;
		this.desc = desc;
	}
	
	/**
	 * Reads vcode, vname, size and url from the nested "info" object and the description lines
	 * from the top-level "desc" array; a missing array gives an empty list, and a null object
	 * gives null.
	 */
	public static ClientVersionBean getItem(JSONObject jo) {
		ClientVersionBean item = null;
		if (jo != null) {
			JSONObject info = jo.optJSONObject("info");
			int vcode = info.optInt("vcode");
			String vname = info.optString("vname");    
			int size = info.optInt("size");   
			String url = info.optString("url");
			JSONArray jsonArray = jo.optJSONArray("desc");
			
			ArrayList<String> desc = new ArrayList<String>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String string = jsonArray.optString(i);
					desc.add(string);
				}
			}
			
			item = new ClientVersionBean(vcode, vname, url, size, desc);
		}
		return item; 
	}
}
