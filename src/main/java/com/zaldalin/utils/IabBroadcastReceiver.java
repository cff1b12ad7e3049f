/*
 * Forwards every broadcast it receives to its listener without reading the intent; which
 * broadcasts arrive depends on the filter it is registered with.
 */
package com.zaldalin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the store's PURCHASES_UPDATED broadcast and tells the listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the receiver ignores everything.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
