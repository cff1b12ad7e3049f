/*
 * Shows a full-screen custom toast again and again while the app restarts, and stops the service
 * once a broadcast says the app has started, or after 30 seconds at most. onCreate registers the
 * receiver, builds the toast, starts a one-second countdown that re-shows it, and posts a delayed
 * stopSelf. The receiver and the countdown share the static isStarted flag and the toast, and
 * onDestroy unregisters the receiver.
 */
package com.galvenex.socialhub;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Keeps showing a restart toast until the app reports that it has started,
 * then stops itself.
 */
public class RestartService extends Service {
    private static final String INTENT_ACTION_TRUE = "com.galvenex.socialhub.app.started.true";
    /**
     * Static, so every instance in the process sees it; the code here only ever sets it to true,
     * and the countdown reads it on each tick.
     */
    public static boolean isStarted= false;
    Toast toastForRestartApp;
    Handler handler;
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("RestartService","RestartService BroadcastReceiver "+action);
            if(action.equals(INTENT_ACTION_TRUE)){
                isStarted = true;
                if(toastForRestartApp !=null) {
                    toastForRestartApp.cancel();
                }
            }
        }
    };

    /**
     * Posted on the main looper with the same 30000 ms delay as the countdown, so the service ends
     * when the toast period runs out even if no started broadcast arrives.
     */
    Runnable killServiceRunnable = new Runnable() {
        @Override
        public void run () {
            stopSelf();// kill itself
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only used through startService; binding is not supported.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.i("RestartService","RestartService");
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_TRUE);
        if(receiver!=null){
            registerReceiver(receiver, filter);
            Log.i("RestartService","RestartService registerReceiver");
        }else{
            Log.i("RestartService","RestartService registerReceiver null");
        }


        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customToastroot = inflate.inflate(R.layout.content_toast, null);

        toastForRestartApp = new Toast(this);
        toastForRestartApp.setView(customToastroot);
        toastForRestartApp.setGravity(Gravity.CENTER, 0, 0);
        toastForRestartApp.setDuration(Toast.LENGTH_LONG);

        int toastDurationInMilliSeconds =  30000;
// Set the countdown to display the toast
        toastForRestartApp.setGravity(Gravity.FILL, 0, 0);
        // With 30000 ms and a 1000 ms interval the timer ticks about thirty times, and each tick
        // re-shows the LENGTH_LONG toast so it stays on screen the whole period.
        CountDownTimer toastCountDown = new CountDownTimer(toastDurationInMilliSeconds, 1000) {
            public void onTick(long millisUntilFinished) {
                if(!isStarted) {
                    if (toastForRestartApp != null) {
                        toastForRestartApp.show();
                    }
                }else{
                    // The pending delayed stop is removed first so it cannot fire later, and
                    // cancel() ends the remaining ticks.
                    if(handler!=null) {
                        handler.removeCallbacks(killServiceRunnable);
                    }
                    stopSelf();
                    cancel();
                }
            }

            public void onFinish() {
                if(toastForRestartApp !=null) {
                    toastForRestartApp.cancel();
                }
            }
        };
        if(toastForRestartApp !=null) {
            toastForRestartApp.show();
        }
        toastCountDown.start();

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(killServiceRunnable,toastDurationInMilliSeconds);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if(receiver!=null) {
            // Undoes the registration from onCreate, so the receiver does not outlive the service.
            unregisterReceiver(receiver);
            Log.i("RestartService","RestartService unregisterReceiver");
        }else{
            Log.i("RestartService","RestartService unregisterReceiver null");
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
