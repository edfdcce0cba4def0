package com.online.player.util;

import com.online.player.bean.MD5;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/* 加密相关*/
public class CdnUtil {

	private String key;
	private String hextime;
	private URI uri;
	private Date datenow;// 用于保存时间
	private String keyword = "YOUR_CDN_SECRET";
	private MD5 md5;

	public String getKey() {
		return key;
	}

	public String getHextime() {
		return hextime;
	}

	/**
	 * Appends "?key=<key>&hextime=<hex seconds>" to the full URL ("&key=..." if it has a query);
	 * returns null for null input, input without "//" or a path after the host, or a path
	 * create() rejects.
	 */
	public String createFull(String url) {

		String ret = null;
		if (url != null) {

			int pos = url.indexOf("//");

			if (pos != -1) {
				String tmp = url.substring(pos + 2);
				// If no "/" follows the host, there is no path to sign and null is returned.
				pos = tmp.indexOf("/");
				String name = pos == -1 ? null : tmp.substring(pos);

				String str = name == null ? null : create(name);

				if (str != null) {

					// A URL that already has a query takes the key and time after "&".
					ret = url.indexOf('?') == -1 ? url + str : url + "&" + str.substring(1);

				}

			}

		}

		return ret;

	}

	private String create(String url) {

		if (md5 == null)
			md5 = new MD5();

		datenow = new Date();
		// Seconds since the epoch; for example 1700000000 becomes the hex string "6553f100".
		long t = datenow.getTime() / 1000;
		hextime = Long.toHexString(t);// 把时间转换为 hex 时间
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
		// The signed string is the secret, then the hex time, then the decoded path only; the
		// query string is not signed.
		String tmp = keyword + hextime + uri.getPath();

		key = md5.gen(tmp);

		return "?key=" + key + "&hextime=" + hextime;
	}

	private String getMD5(String val) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		md5.update(val.getBytes());
		byte[] m = md5.digest();// 加密
		return getString(m);
	}

	/**
	 * Appends signed decimal byte values with no separator, not hex digits.
	 */
	private String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(b[i]);
		}
		return sb.toString();
	}

}
