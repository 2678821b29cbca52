/*
 * Process-wide stack of live Activity objects, created lazily by a synchronized getAppManager.
 * Adding an activity moves it to the top, and the top is the current one. The finish methods
 * remove entries before finishing them.
 */
package com.core.lib.utils.main;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * Activity 栈。BaseFragmentActivity 在 onCreate 入栈、onDestroy 出栈，栈顶即当前 Activity。
 */
public class AppManager {
    private static AppManager mInstance;
    private final Stack<Activity> mActivityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (mInstance == null) {
            mInstance = new AppManager();
        }
        return mInstance;
    }

    /** 入栈 */
    public void addActivity(Activity activity) {
        // Removing first keeps each activity in the stack only once and moves a re-added one to
        // the top.
        mActivityStack.remove(activity);
        mActivityStack.add(activity);
    }

    /** 出栈(不结束) */
    public void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /** 栈顶 Activity，栈空时为 null */
    public Activity currentActivity() {
        if (mActivityStack.isEmpty()) {
            return null;
        }
        return mActivityStack.lastElement();
    }

    /** 出栈并结束 */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
            activity.finish();
        }
    }

    /** 结束该类的所有 Activity */
    public void finishActivity(Class<?> cls) {
        // Matches are collected first because finishActivity removes from the stack, which would
        // break this iterator; equals matches the exact class only, not subclasses.
        ArrayList<Activity> found = new ArrayList<Activity>();
        for (Iterator<Activity> it = mActivityStack.iterator(); it.hasNext();) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                found.add(activity);
            }
        }
        for (Activity activity : found) {
            finishActivity(activity);
        }
    }
}
