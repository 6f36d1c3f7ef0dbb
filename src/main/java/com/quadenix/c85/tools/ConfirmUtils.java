/*
 * Static regex checks for form input. Each returns false for null instead of throwing, and each
 * must match the whole string.
 */
package com.quadenix.c85.tools;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ConfirmUtils {

	/** 11位手机号：1开头，第二位3-9 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 邮箱格式 */
	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 真实姓名：2到20个汉字或字母（可含间隔号、空格） */
	public static boolean checkRealName(String name) {
		return name != null
				&& Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z·\\s]{2,20}$", name.trim());
	}
}
