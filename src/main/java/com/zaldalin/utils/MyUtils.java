/*
 * Checks whether the device has a connected network, and declares callback interfaces that screens
 * implement, such as the add and edit callbacks of SitesSettingsActivity.
 */
package com.zaldalin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyUtils {

    protected static ConnectivityManager mConnectivityManager = null;

    public static boolean checkNetworkConnection(Context c) {
        boolean isConnected = false;
        try {
            mConnectivityManager = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives null, which leaves the result false.
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            if (info != null) {
                isConnected = info.isConnected();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            // If the permission check fails, the method reports connected rather than throwing.
            isConnected = true;
        }

        return isConnected;
    }
    public interface OnAutoScrollChangedListener {
        void brightnessChanged();
        void hideButton();
    }
    public interface OnPermissionRequestListener {
        void requestPermission();
    }

    public interface AddNewSiteListener {
        void onWebsiteAdded(String websiteName, String websiteUrl);
        void onWebsiteEdited(int id,String websiteName, String websiteUrl, int isEnabled);
    }
}
