/*
 * Groups shared integer and string constants in an interface; every field here is implicitly
 * public static final, so implementers use them unqualified.
 */
package com.quadenix.c85.tools;

public interface Constant {

	public int TCODE_WIDTH = 300;

	public int OPERATE_TYPE_MORE = 1;
	public int OPERATE_TYPE_REFLASH = 2;

	/**
	 * 刷新成功
	 */
	public int MESSAGE_REFLASH_SUCCEED = 0;
	/**
	 * 没有更多了
	 */
	public int MESSAGE_NO_MORE = 1;
	/**
	 * 网络异常
	 */
	public int MESSAGE_NET_EXCEPTION = 2;

	public String SEC_PRODUCE_NAME = "SEC_PRODUCE_NAME";
	public String SEC_PRODUCE_GID = "SEC_PRODUCE_GID";

}
