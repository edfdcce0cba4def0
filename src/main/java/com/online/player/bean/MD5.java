/*
 * Hashes a string into its MD5 hex digest, returning null if the algorithm or UTF-8 encoding is
 * unavailable.
 */
package com.online.player.bean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public MD5() {
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public String gen(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff; %02x
				// pads, so 10 prints as 0a.
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
