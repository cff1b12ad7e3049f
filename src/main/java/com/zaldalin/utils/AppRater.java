/*
 * Counts launches in its own preference file and offers the rate dialog once the app has started
 * at least five times and three days have passed since the first launch. Choosing never stores a
 * flag that stops both the counting and the prompt. Choosing later stores nothing, so the dialog
 * comes back on each following launch.
 */
package com.zaldalin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.galvenex.socialhub.R;
import com.galvenex.socialhub.WebHomeActivity;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {
    private static final String TAG = "AppRater";
    private static final String PREFS = "apprater";
    private static final String KEY_NEVER = "dontshowagain";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final long DAYS_UNTIL_PROMPT = 3;

    public static void appLaunched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Counted on every launch until the user picks never, including the launches after the
        // prompt has been shown.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch is stored yet, so this launch becomes the first.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }
        editor.commit();
        Log.i(TAG, "appLaunched launch_count " + launchCount + " date_firstlaunch " + dateFirstLaunch);

        // Three days is 259,200,000 ms, computed in long arithmetic; for example, a fifth launch
        // four days after the first shows the dialog, while a tenth launch on the first day does
        // not.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
            showRateDialog(mContext);
        }
    }

    public static void showRateDialog(final Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The context must be an Activity, since it is cast for the rating action.
                        WebHomeActivity.rateAction((Activity) mContext);
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_NEVER, true).commit();
                    }
                })
                .show();
    }
}
