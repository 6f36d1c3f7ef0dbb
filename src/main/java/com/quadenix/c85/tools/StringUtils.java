/*
 * Single text check that treats null, empty and whitespace-only strings alike as empty.
 */
package com.quadenix.c85.tools;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null、"" 或只有空白都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
