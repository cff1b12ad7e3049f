/*
 * App-wide state kept in static fields: the site lists with the size limits checked against them,
 * the package name, and whether an activity is on screen. When the visibility flag turns false, a
 * task is scheduled to kill the process nine minutes later, unless an activity has become visible
 * by the time it runs. onCreate creates the handler for that task and enables the PIN lock with
 * CustomPinActivity.
 */
package com.galvenex.socialhub;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.zaldalin.model.Site;
import com.zaldalin.pincode.CustomPinActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import java.util.ArrayList;

public class WebHubApplication extends Application {


    public static final String IS_PURCHASED = "isPurchased";

    /**
     * Size bounds used by the can* checks: LIST_WEB_APPS may grow to 101 and shrink to 2, and
     * LIST_ENABLED_WEB_APPS may grow to 5 and shrink to 2.
     */
    public static final int MAX_SITE = 101;
    public static final int MIN_SITE = 2;
    public static final int MAX_ENABLED_SITE = 5;
    /**
     * Created in onCreate; while it is null, setActivityVisible schedules nothing.
     */
    private static Handler handler;
    /**
     * 1000 * 60 * 2 = 120000 ms, that is two minutes.
     */
    public static final long TIME_TO_SHOW_ADS = 1000 * 60 * 2;

    public static String PACKAGE_NAME = "";
    public static ArrayList<Site> LIST_WEB_APPS = new ArrayList<>();
    public static ArrayList<Site> LIST_ENABLED_WEB_APPS = new ArrayList<>();
    public static boolean isScrollEnabled = false;

    static Runnable killProcess = new Runnable() {
        public void run() {
            try {
                // Visibility is checked when the task runs, so a resume within the delay turns the
                // kill into a log line.
                if (!WebHubApplication.isActivityVisible()) {
                    Log.i(TAG, "killed the process to free up the memory");
                    android.os.Process
                            .killProcess(android.os.Process.myPid());
                } else {
                    Log.i(TAG, "its in foreground now. cancelled the kill task");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private static final String TAG = "WebHubApplication";



    private static boolean activityVisible = false; // Variable that will hold
    // the current state
    private static final long TIME_TO_KILL = 1000 * 60 * 9;

    public static synchronized boolean isActivityVisible() {
        return activityVisible; // return true or false
    }

    public static void setActivityVisible(boolean visible) {
        activityVisible = visible; // Setting the value as active/inactive
        // Removing first leaves at most one kill pending, so each pause restarts the nine-minute
        // delay.
        if (!visible && handler != null) {
            handler.removeCallbacks(killProcess);
            Log.i(TAG, "kill removed all callbacks");
            Log.i(TAG, "kill postDelayed to kill");
            handler.postDelayed(killProcess, TIME_TO_KILL);
        } else {
            Log.i(TAG, "kill.. its alive" + visible);
        }

    }




    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main thread's looper, since Application.onCreate runs there, so killProcess
        // also runs on the main thread.
        handler = new Handler();
        Log.i("","#Trace " +"onCreate WebHubApplication");
        PACKAGE_NAME = getApplicationContext().getPackageName();
        LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
        Log.i("","#called"+ " onCreate WebHubApplication ");
        // Registers CustomPinActivity as the lock screen; the settings below apply to the lock
        // this creates.
        lockManager.enableAppLock(this, CustomPinActivity.class);
        // Stays zero until WebBaseActivity.onResume sets it to 5000 ms.
        lockManager.getAppLock().setTimeout(0); //zero sec
        lockManager.getAppLock().setShouldShowForgot(false);
        lockManager.getAppLock().enable();
        Log.i("","#Trace " +"onCreate lock end WebHubApplication");

    }

    public static synchronized boolean canNewSitesAdded() {
        // With 100 sites this returns true; with 101 it returns false.
        if (WebHubApplication.LIST_WEB_APPS.size()< MAX_SITE)
            return true;
        else return false;
    }

    public static synchronized boolean canSitesDeleted() {
        // With exactly 2 sites no deletion is allowed.
        if (WebHubApplication.LIST_WEB_APPS.size()> MIN_SITE)
            return true;
        else return false;
    }

    public static synchronized boolean canSitesEnabled() {
        if (WebHubApplication.LIST_ENABLED_WEB_APPS.size()< MAX_ENABLED_SITE)
            return true;
        else return false;
    }

    public static synchronized boolean canSitesDisabled() {
        if (WebHubApplication.LIST_ENABLED_WEB_APPS.size()> MIN_SITE)
            return true;
        else return false;
    }


}
