/*
 * Keeps a static stack of live activities so code can finish every instance of one class, or all
 * of them, in one call. Entries stay until removeActivity is called, so the stack holds a
 * reference to an activity until then. The singleton holds no state of its own; all instances
 * would share the static stack.
 */
package com.quadenix.c85.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用中 Activity 的管理：BaseActivity 创建时入栈，销毁时出栈
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加 Activity 到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 从栈中移除（Activity 销毁时） */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束指定类的所有 Activity */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because removing from activityStack while looping over it directly
		// would throw ConcurrentModificationException. getClass().equals matches the exact class
		// only, not subclasses.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/** 退出应用：结束所有记录的 Activity 和调用者（不杀进程） */
	public void AppExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
		// Also finishes a caller that was never pushed onto the stack.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
