package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Stand-in for the PIN lock library's app lock (the library is not served here). It keeps the PIN
 * in preferences and decides when the lock screen shows: when it is enabled, a PIN is set, and the
 * app has been away from its screens at least the timeout. The time counts from the moment the
 * app's last screen paused, so no lock shows while moving between the app's own screens; a new
 * process has no such moment and locks at once. Once the lock has shown, the app stays locked,
 * and its pauses do not count, until the right PIN unlocks it.
 */
public class AppLock {
    public static final String EXTRA_TYPE = "type";
    public static final int ENABLE_PINLOCK = 0;
    public static final int DISABLE_PINLOCK = 1;
    public static final int CHANGE_PIN = 2;
    public static final int UNLOCK_PIN = 4;
    private static final String PREFS = "pin_lock";
    private static final String KEY_PIN = "pin";

    private final Context mContext;
    private final Class<?> mActivityClass;
    private boolean mEnabled = false;
    private long mTimeout = 0;
    private long mLastActiveMillis = 0;
    private boolean mLocked = false;

    AppLock(Context context, Class<?> activityClass) {
        mContext = context;
        mActivityClass = activityClass;
    }

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    /**
     * This stand-in shows no "forgot" link, so the flag changes nothing.
     */
    public void setShouldShowForgot(boolean shouldShowForgot) {
    }

    /**
     * This stand-in counts only the time in the background, so the flag changes nothing.
     */
    public void setOnlyBackgroundTimeout(boolean onlyBackgroundTimeout) {
    }

    public void enable() {
        mEnabled = true;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isPasscodeSet() {
        return prefs().contains(KEY_PIN);
    }

    public boolean checkPasscode(String pin) {
        return pin.equals(prefs().getString(KEY_PIN, null));
    }

    /**
     * Sets the PIN, or removes it when pin is null.
     */
    public void setPasscode(String pin) {
        if (pin == null) {
            prefs().edit().remove(KEY_PIN).commit();
        } else {
            prefs().edit().putString(KEY_PIN, pin).commit();
        }
    }

    /**
     * Notes that a screen of the app was in front until now.
     */
    public void setLastActiveMillis() {
        if (!mLocked) {
            mLastActiveMillis = SystemClock.elapsedRealtime();
        }
    }

    public boolean shouldLockScreen() {
        mLocked = mEnabled && isPasscodeSet() && (mLocked || mLastActiveMillis == 0
                || SystemClock.elapsedRealtime() - mLastActiveMillis >= mTimeout);
        return mLocked;
    }

    /**
     * Ends the lock once the right PIN was entered on the lock screen.
     */
    void unlock() {
        mLocked = false;
    }

    public Intent lockScreenIntent(Context context, int type) {
        return new Intent(context, mActivityClass).putExtra(EXTRA_TYPE, type);
    }
}
