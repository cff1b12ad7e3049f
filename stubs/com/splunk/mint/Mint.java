package com.splunk.mint;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for Splunk Mint's crash reporting, which no registry serves: it only logs that a
 * session started and reports nothing.
 */
public final class Mint {
    private Mint() {
    }

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i("Mint", "crash reporting session started for " + application.getPackageName());
    }
}
