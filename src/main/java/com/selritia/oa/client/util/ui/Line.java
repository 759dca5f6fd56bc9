/*
 * Converts body text line endings between client, server and HTML forms, treating null as an empty
 * string.
 */
package com.selritia.oa.client.util.ui;

/**
 * 正文换行在客户端（\n）、服务器（\r\n）和HTML（&lt;br /&gt;）之间的转换.
 */
public class Line {

	public static String toServer(String text) {
		// Normalising to LF first keeps existing CRLF from doubling: "a\r\nb" becomes "a\nb", then
		// "a\r\nb", not "a\r\r\nb".
		return text == null ? "" : fromServer(text).replace("\n", "\r\n");
	}

	public static String fromServer(String text) {
		return text == null ? "" : text.replace("\r\n", "\n");
	}

	public static String toHtml(String text) {
		if (text == null) {
			return "";
		}
		// The ampersand is escaped first so the entities added for angle brackets are not escaped
		// a second time.
		return fromServer(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br />");
	}
}
