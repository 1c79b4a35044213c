/*
 * Treats null, empty and whitespace-only strings as empty, so "  " counts as empty.
 */
package com.a.b.text;

public class TextUtil {
	public static boolean isEmpty(String value) {
		return value == null || "".equals(value.trim());
	}
}
