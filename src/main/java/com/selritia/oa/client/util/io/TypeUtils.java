/*
 * Converts between ints and 4 big-endian bytes, a flag byte and booleans, and strings and UTF-8
 * bytes for the packet reader and writer.
 */
package com.selritia.oa.client.util.io;

import java.nio.charset.StandardCharsets;

/**
 * 类型转换(大端字节序, UTF-8)
 */
public class TypeUtils {

	public static int byte2int(byte[] b) {
		// Masking each byte with 0xff stops sign extension: without it byte 0xFF would become -1
		// and overwrite the higher bits.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] int2byte(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static boolean byte2Boolean(byte b) {
		return b != 0;
	}

	public static byte[] string2byte(String s) {
		// Null maps to an empty array rather than throwing.
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}
}
