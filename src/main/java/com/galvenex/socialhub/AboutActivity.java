/*
 * Shows the app's version name inside a string resource on the About screen, and reports to
 * WebHubApplication when the screen becomes visible or hidden.
 */
package com.galvenex.socialhub;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

/**
 * The About screen: app name, version and what the app does.
 */
public class AboutActivity extends PinCompatActivity {
    private static final String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Stays empty when the package manager can't find the app's own package, so the version
        // line then shows an empty version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "no package info " + e.getMessage());
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, version));
    }

    @Override
    protected void onResume() {
        // Visibility is reported as true for as long as the screen is resumed, and as false again
        // from onPause on.
        WebHubApplication.setActivityVisible(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        WebHubApplication.setActivityVisible(false);
        super.onPause();
    }
}
