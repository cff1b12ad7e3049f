package com.github.orangegangsters.lollipin.lib;

import android.support.v7.app.AppCompatActivity;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

/**
 * Stand-in for the PIN lock library's locked screen (the library is not served here): on resume it
 * shows the lock screen when the {@link AppLock} says so, and on pause it notes the time.
 */
public class PinCompatActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock != null && appLock.shouldLockScreen()) {
            startActivity(appLock.lockScreenIntent(this, AppLock.UNLOCK_PIN));
        }
    }

    @Override
    protected void onPause() {
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock != null) {
            appLock.setLastActiveMillis();
        }
        super.onPause();
    }
}
