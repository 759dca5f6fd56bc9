/*
 * Checks form input against fixed regular expressions for identifiers, integers, numbers, URLs,
 * domain names and email addresses. Each public check trims the input and requires the whole
 * string to match; null always fails.
 */
package com.selritia.oa.client.util.workflow;

import java.util.regex.Pattern;

/**
 * 表单内容格式验证：字符、整数、数字、浮点数、网址、域名、邮箱.
 */
public class ContentVerificationUtil {

	/**
	 * Each label is 1 to 63 characters, starts and ends with a letter or digit, and the last label
	 * is at least two letters, so "mail.example.com" matches and "example" does not.
	 */
	private static final String DOMAIN = "([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}";
	private static final String IP = "(\\d{1,3}\\.){3}\\d{1,3}";
	private static final Pattern CHAR_LINE = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]*");
	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
	/**
	 * No sign is allowed here, unlike INTEGER and FLOATING: "-3" fails, "3.50" passes.
	 */
	private static final Pattern DIGITAL = Pattern.compile("\\d+(\\.\\d+)?");
	/**
	 * Accepts forms such as "5", "5.", ".5" and "-0.25", but not a lone ".".
	 */
	private static final Pattern FLOATING = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	private static final Pattern DOMAIN_NAME = Pattern.compile(DOMAIN);
	/**
	 * Scheme, port and path are optional and case is ignored, so "EXAMPLE.com:8080/a" matches.
	 */
	private static final Pattern URL = Pattern.compile("((https?|ftp)://)?(" + DOMAIN + "|" + IP + "|localhost)(:\\d{1,5})?(/\\S*)?",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@" + DOMAIN);

	/** 字母数字下划线，字母开头 */
	public boolean isCharLine(String str) {
		return matches(CHAR_LINE, str);
	}

	/** 整数（可带正负号） */
	public boolean isInterger(String str) {
		return matches(INTEGER, str);
	}

	/** 数字，可带小数（电话号码等） */
	public boolean isDigital(String str) {
		return matches(DIGITAL, str);
	}

	/** 浮点数（可带正负号，整数也算） */
	public boolean isFloatingpoint(String str) {
		return matches(FLOATING, str);
	}

	public boolean isURL(String str) {
		return matches(URL, str);
	}

	public boolean isDomainName(String str) {
		return matches(DOMAIN_NAME, str);
	}

	public boolean isEmail(String str) {
		return matches(EMAIL, str);
	}

	private static boolean matches(Pattern pattern, String str) {
		// Trimming first means " 12 " passes isInterger, while "1 2" fails because matches needs
		// the whole string.
		return str != null && pattern.matcher(str.trim()).matches();
	}
}
