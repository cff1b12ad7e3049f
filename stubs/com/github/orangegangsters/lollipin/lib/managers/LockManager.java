package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;

/**
 * Stand-in for the PIN lock library's lock manager (the library is not served here): holds the
 * one {@link AppLock} of the app, made by enableAppLock with the app's lock screen.
 */
public class LockManager<T extends AppLockActivity> {
    private static LockManager<?> sInstance;
    private AppLock mAppLock;

    @SuppressWarnings("unchecked")
    public static synchronized <T extends AppLockActivity> LockManager<T> getInstance() {
        if (sInstance == null) {
            sInstance = new LockManager<T>();
        }
        return (LockManager<T>) sInstance;
    }

    public void enableAppLock(Context context, Class<T> activityClass) {
        mAppLock = new AppLock(context.getApplicationContext(), activityClass);
    }

    public AppLock getAppLock() {
        return mAppLock;
    }
}
