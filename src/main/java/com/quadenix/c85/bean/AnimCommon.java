/*
 * Holds one pending enter/exit animation pair as shared static state; clear resets both to 0.
 */
package com.quadenix.c85.bean;

/**
 * 下一次界面切换要用的动画（Main.onPause 里应用后清除）。
 */
public class AnimCommon {
	public static int in = 0;
	public static int out = 0;

	public static void set(int enterAnim, int exitAnim) {
		in = enterAnim;
		out = exitAnim;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
