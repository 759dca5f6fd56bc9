/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lower-case hex, or null if
 * anything fails, including a null source.
 */
package com.selritia.oa.client.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 加密(32位小写十六进制)
 */
public class NewMD5 {

	public static String MD5Encode(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
