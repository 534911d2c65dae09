/*
 * Static string helpers. nvl turns null-like input into trimmed text, and the escape helpers pass
 * input through nvl and then apply the Commons Lang StringEscapeUtils HTML4 and ECMAScript
 * routines.
 */
package com.dravaza.util;

import org.apache.commons.lang3.StringEscapeUtils;

public class StringUtils {
	public static String encode(String str) {
		return str;
	}
	
	public static String decode(String str) {
		return str;
	}
	
	public static String encodeForSQL(String str) {
		return str;
	}
	
	public static String encodeForJavaScript(String str) {
		return str;
	}
	
	public static String decodeForJavaScript(String str) {
		return str;
	}
	
	public static String encodeForHTML(String str) {
		return str;
	}
	
	public static String decodeForHTML(String str) {
		return str;
	}
	
	public static String encodeForURL(String str) {
		return str;
	}
	
	public static String decodeForURL(String str) {
		return str;
	}
	
	public static String encodeForXML(String str) {
		return str;
	}	
	
	public static String nvl(Object obj) {
		String tmp = "";
		// Treats both null and an object equal to the string "null" as empty; other values are
		// trimmed, e.g. "  ab " gives "ab".
		if(obj != null && !obj.equals("null")) {
			tmp = obj.toString().trim();
		}
		return tmp;
	}
	
	public static String escapeHtml(String str) {
		// Because of nvl, null gives an empty string rather than null, and outer spaces are
		// removed before escaping, e.g. "<b>" becomes "&lt;b&gt;".
		return StringEscapeUtils.escapeHtml4(nvl(str));
	}
	
	public static String unescapeHtml(String str) {
		return StringEscapeUtils.unescapeHtml4(nvl(str));
	}
	
	public static String escapeJavascript(String str) {
		return StringEscapeUtils.escapeEcmaScript(nvl(str));
	}
	
	public static String unescapeJavascript(String str) {
		return StringEscapeUtils.unescapeEcmaScript(nvl(str));
	}
}
