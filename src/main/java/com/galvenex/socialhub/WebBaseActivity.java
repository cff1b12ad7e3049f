/*
 * Base activity for the web screens. It reports its visibility to WebHubApplication on pause and
 * resume, and sets the PIN lock timeout on every resume. It asks for confirmation before the back
 * key closes it, and it runs the write-storage permission flow. That flow is asynchronous:
 * getPermissionForReadWriteStorage or requestPermission starts a request, and the answer arrives
 * later in onRequestPermissionsResult, which reports it with a Snackbar anchored to mCoordinator.
 * onTrimMemory only logs memory figures, and it reads mWebPager when one is set.
 */
package com.galvenex.socialhub;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaldalin.utils.MyUtils;
import com.zaldalin.utils.PermissionUtil;
import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

public class WebBaseActivity extends PinCompatActivity  implements ActivityCompat.OnRequestPermissionsResultCallback, MyUtils.OnPermissionRequestListener, ComponentCallbacks2 {


    //for permission
    private static final int REQUEST_WRITE_STORAGE = 1;
    private static String[] PERMISSIONS_WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE };


    static final String SELECTED_ITEM_ID = "selected_item_id";
    /**
     * Optional pager; onTrimMemory reads its offscreen page limit only when it is non-null.
     */
    protected ViewPager mWebPager;
    /**
     * Anchor view for every Snackbar in the permission flow. It is never assigned in this class,
     * so it has to be set before those paths run.
     */
    CoordinatorLayout mCoordinator;
    /**
     * Null until onCreateOptionsMenu runs; after that it keeps the inflated main menu.
     */
    Menu webMainMenu;
    private static final String TAG = "WebBaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Marking the app invisible before pausing makes WebHubApplication schedule its delayed
        // process kill.
        WebHubApplication.setActivityVisible(false);
        super.onPause();

    }

    public void finish() {
        super.finish();
        // Runs after super.finish so the slide animation replaces the default exit transition,
        // including for the finish called from the exit dialog.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    protected void onResume()
    {
        // Setting visible here makes any pending kill task cancel itself when it runs.
        WebHubApplication.setActivityVisible(true);
        super.onResume();
        // Applied on every resume together with the next line, replacing the zero timeout set in
        // WebHubApplication.onCreate with 5*1000 = 5000 ms.
        LockManager.getInstance().getAppLock().setTimeout(5*1000);
        LockManager.getInstance().getAppLock().setOnlyBackgroundTimeout(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Keeps the menu reachable outside this callback; returning true lets the menu be shown.
        webMainMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects the NavigationView's first child to be its NavigationMenuView; a null view or a
     * missing child is skipped without error.
     */
    void disableNavigationViewScrollbars(NavigationView navigationView) {

        if (navigationView != null) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean doReturn=false;
        // The back key never reaches super here: the dialog decides, and the event is reported as
        // handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(getResources().getString(R.string.alert_exit_msg));

            alertbox.setPositiveButton(getResources().getString(R.string.alert_exit_yes),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Goes through the overridden finish, so the slide-out animation
                            // plays.
                            finish();
                        }
                    });

            alertbox.setNegativeButton(getResources().getString(R.string.alert_exit_no),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertbox.setIcon(R.mipmap.ic_launcher);
            alertbox.show();
            // Marks the event as consumed, so the fallback below is skipped.
            doReturn = true;
        }

        // Any other key falls through to the default handling.
        if(!doReturn){
            doReturn = super.onKeyDown(keyCode, event);
        }
        return doReturn;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request and
     * returns false at once, before the user answers, so false means "not yet", not "denied"; the
     * answer comes later in onRequestPermissionsResult.
     */
    public boolean getPermissionForReadWriteStorage(){
        boolean isPermission = false;
        // Check if the Write Storage permission is already available.
        Log.i(TAG, " Checking permissions.");

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Write Storage permission has not been granted.
            Log.i(TAG, "Write Storage permissions has NOT been granted. Requesting permissions.");
            requestReadWriteStoragePermission();

        } else {

            // Write Storage permission has been granted.
            Log.i(TAG, "Write Storage permissions have already been granted.");
            isPermission = true;
        }
        return isPermission;
    }

    @Override
    public void requestPermission() {
        requestReadWriteStoragePermission();
    }

    /**
     * Requests the Write Storage permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestReadWriteStoragePermission() {
        // When a rationale is due, the request is sent only if the user taps OK on the Snackbar;
        // if the Snackbar times out after LENGTH_LONG, nothing is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying Write Storages permission rationale to provide additional context.");
            Snackbar.make(mCoordinator, R.string.permission_storage_rationale,
                            Snackbar.LENGTH_LONG)
                    .setAction(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat
                                    .requestPermissions(WebBaseActivity.this, PERMISSIONS_WRITE_STORAGE
                                            , REQUEST_WRITE_STORAGE);
                        }
                    }).show();
        } else {

            // Write Storage permission has not been granted yet. Request it directly.
            ActivityCompat
                    .requestPermissions(this, PERMISSIONS_WRITE_STORAGE, REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this request code is handled here; other codes are passed to super unchanged.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // Request for Write Storage permissions.
            Log.i(TAG, "Received response for Write Storage permissions request.");

            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Write Storage permissions have been granted.
                Snackbar.make(mCoordinator, R.string.permission_storage_available,
                        Snackbar.LENGTH_SHORT).show();
                // Only the granted case is forwarded to super; a denial ends after its Snackbar.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                Log.i(TAG, "Write Storages permissions were NOT granted.");
                Snackbar.make(mCoordinator, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Determine which lifecycle or system event was raised.
        switch (level) {

            // All three running levels share the memory check below.
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:

			/*
			 * The device is running low on memory while the app is running.
			 * Logs the available memory and the offscreen page limit that would fit it.
			 */
                Log.i(TAG, "#memory " + "TRIM_MEMORY_RUNNING_CRITICAL"+ " Release any memory that your app doesn't need to run ");
                // Any exception from the memory service is caught and printed, so this callback
                // never throws.
                try{
                    ActivityManager.MemoryInfo mi= getAvailableMemory();
                    // The long division happens before the conversion to double, so fractions are
                    // dropped: 734003200 bytes / 1048576 = 700, logged as 700.0.
                    double availableMegs = mi.availMem / 1048576L;
                    Log.i(TAG, "#memory " + "TRIM_MEMORY_RUNNING_CRITICAL 1"+ " Release as much memory as the process can" +" , availMem" +availableMegs +"MB");
                    if (availableMegs< 500) {
                        // Less than 500 MB of memory available

                        Log.i(TAG, "#memory " + "TRIM_MEMORY_RUNNING_CRITICAL 1"+ " Release as much memory as the process can" +" , availMem" +availableMegs +"MB");

                    }
                    if(mWebPager!=null){
                        int limit =mWebPager.getOffscreenPageLimit();
                        // Halves with integer division only when under 500 MB: a limit of 3
                        // becomes 1, 2 becomes 1, and 1 stays 1.
                        if(limit>1 && availableMegs< 500){
                            limit =limit/2;
                        }
                        Log.i(TAG, "#memory " + "TRIM_MEMORY_RUNNING_CRITICAL"+ " setOffscreenPageLimit updated to "+ limit+"");
                    }


                    // Read again so the log shows the memory after the steps above.
                    mi= getAvailableMemory();
                    availableMegs = mi.availMem / 1048576L;
                    Log.i(TAG, "#memory " + "TRIM_MEMORY_RUNNING_CRITICAL 2"+ " Release as much memory as the process can" +" , availMem" +availableMegs +"MB");
                }catch (Exception ee){
                    ee.printStackTrace();
                }
                break;

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

			/*
			 * The user interface has moved to the background.
			 */
                Log.i(TAG, "#memory " + "TRIM_MEMORY_UI_HIDDEN"+ " Release any UI objects that currently hold memory");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:

			/*
			 * The app is on the LRU list and the system is running low on memory.
			 */

                Log.i(TAG, "#memory " + "TRIM_MEMORY_COMPLETE"+ " Release as much memory as the process can");
                break;


            default:
			/*
			 * The app received an unrecognized memory level value
			 * from the system.
			 */
                Log.i(TAG, "#memory " + "Release any non-critical data structures");
                break;
        }
    }

    /**
     * Each call returns a new MemoryInfo filled by ActivityManager; availMem is in bytes.
     */
    public ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }


}
