/*
 * Settings screen where the user adds, edits, toggles and deletes sites shown by SettingsFragment.
 * The fragment reports each change back through the listener methods, which write through
 * WebSiteDbAdapter, reload the application's static site lists, refresh the fragment and offer a
 * restart in a Snackbar. Any change sets the static isUpdated flag, after which back navigation
 * only shows the restart prompt. restartApp schedules WebHomeActivity with AlarmManager, starts
 * RestartService, and kills the process 1.5 seconds later.
 */
package com.galvenex.socialhub;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaldalin.database.WebSiteDbAdapter;
import com.zaldalin.fragments.SettingsFragment;
import com.zaldalin.model.Site;
import com.zaldalin.utils.MyUtils;
import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import java.util.ArrayList;

public class SitesSettingsActivity extends PinCompatActivity
        implements SettingsFragment.OnListFragmentInteractionListener, MyUtils.AddNewSiteListener {
    public ActionBar actionBar;
    SettingsFragment fragment;

    CoordinatorLayout mCoordinator;

    protected WebSiteDbAdapter mDbHelper;
    private static final String TAG = "SitesSettingsActivity";


    /**
     * Static and only set to true in this class, so once any change is made every later back press
     * shows the restart prompt; the process kill in restartApp is what resets it.
     */
    static boolean isUpdated =false; //To check while settings screen closing.If user is made any changes,then inform about restart app

    /**
     * Created when the activity is constructed and never reassigned, so restartApp's null check
     * always passes and its delayed runnable runs on this thread's looper.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_site_settings);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        mCoordinator = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


        // Kept in a field because the menu actions and the change callbacks call into it;
        // switchFragment places it in content_view.
        fragment = SettingsFragment.newInstance(1);
        switchFragment(fragment);

        // setOnclickListener to the toolbar
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        // The toolbar home button goes through onBackPressed, so the restart prompt also applies
        // to it.
        if (id == android.R.id.home) {
            SitesSettingsActivity.this.onBackPressed();
        } else if (id == R.id.ic_action_content_new) {
            // Add a new site
            if(fragment!=null) {
                fragment.addSite();
            }
        } else if(id==R.id.action_share){
            if(fragment!=null) {
                fragment.shareUrl(getResources().getString(R.string.aboutus_share));

            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    void switchFragment(Fragment fr) {
        // replace removes any fragment already in content_view; commit applies the change
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, fr).commit();

    }

    /**
     * Called when an activity is visible
     */
    @Override
    protected void onResume() {
        // Tells the application a screen is in front; AdsHelper checks this before showing a
        // loaded ad.
        WebHubApplication.setActivityVisible(true);


        // A new adapter is made on every resume; the add and edit callbacks open and close it
        // around each write, so they depend on onResume having run.
        mDbHelper = new WebSiteDbAdapter(this);
        LockManager.getInstance().getAppLock().setTimeout(5000); // Set timeout to five seconds
        LockManager.getInstance().getAppLock().setOnlyBackgroundTimeout(true);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webstore, menu);
        return true;
    }

    /**
     * Called when an activity is invisible
     */
    @Override
    protected void onPause() {
        WebHubApplication.setActivityVisible(false);
        super.onPause();

    }

    @Override
    public void finish() {
        super.finish();
        // Slide back out to the right

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Triggered when update any site (enable/disable )
     */
    @Override
    public synchronized void onListItemUpdated(int listItemId,String listInteractionName,String listInteractionUrl,int isEnabled,boolean status) {
        // Set before status is checked, so even a failed toggle makes back ask for a restart.
        isUpdated = true;
        if(status) {
            // A successful toggle goes through the same database write and list reload as an edit.
            SitesSettingsActivity.this.onWebsiteEdited(listItemId, listInteractionName, listInteractionUrl, isEnabled);
        }else{
            Snackbar.make(mCoordinator, getResources().getString(R.string.toast_disable_fail), Snackbar.LENGTH_SHORT).show();
        }

    }


    /**
     * Create and add a new site to database and refresh the UI
     * @param siteName siteName
     * @param siteUrl siteUrl
     */
    public void onWebsiteAdded(String siteName, String siteUrl){
        isUpdated = true;
        Log.i(TAG,"#hardian onWebsite"+siteName+" "+siteUrl+" dbCount "+ WebHubApplication.LIST_WEB_APPS.size());
        // New sites start enabled (1) unless canSitesEnabled returns false, in which case they are
        // stored as 0.
        int isEnable = 1;
        if(!WebHubApplication.canSitesEnabled()) {
            isEnable = 0;
        }


        /* Add new Website to WebsiteDB. */
        mDbHelper.open();
        mDbHelper.createWebsiteDB(siteName, siteUrl ,isEnable);
        ArrayList<Site> siteListTemp = mDbHelper.fetchAllFromWebsiteDB();
        // The list is cleared and refilled rather than replaced, so code holding this same list
        // object sees the new contents.
        WebHubApplication.LIST_WEB_APPS.clear();
        WebHubApplication.LIST_WEB_APPS.addAll(siteListTemp);

        // The enabled list is reloaded separately, so a site stored with 0 appears in
        // LIST_WEB_APPS but not in LIST_ENABLED_WEB_APPS.
        ArrayList<Site> siteListTemp1 = mDbHelper.fetchAllEnabledFromWebsiteDB();
        WebHubApplication.LIST_ENABLED_WEB_APPS.clear();
        WebHubApplication.LIST_ENABLED_WEB_APPS.addAll(siteListTemp1);

        //Update listview
        if (fragment!=null){
            // Runs only after both lists have been refilled from the database.
            fragment.updateUi();
        }

        //Show restart app message
        Snackbar.make(mCoordinator, getResources().getString(R.string.toast_added_successfully), Snackbar.LENGTH_INDEFINITE)
                .setAction("Refresh", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        restartApp();
                    }
                }).show();
        mDbHelper.close();
    }


    /**
     * Toggle and refresh the site
     */
    @Override
    public synchronized void onWebsiteEdited(int id,String siteName, String siteUrl, int isEnable){
        isUpdated = true;
        mDbHelper.open();
        // Same sequence as onWebsiteAdded, except the row with this id is updated instead of a new
        // one inserted, with isEnable written as given.
        mDbHelper.updateWebsiteDB(id, siteName, siteUrl, isEnable);
        ArrayList<Site> siteListTemp = mDbHelper.fetchAllFromWebsiteDB();
        WebHubApplication.LIST_WEB_APPS.clear();
        WebHubApplication.LIST_WEB_APPS.addAll(siteListTemp);

        ArrayList<Site> siteListTemp1 = mDbHelper.fetchAllEnabledFromWebsiteDB();
        WebHubApplication.LIST_ENABLED_WEB_APPS.clear();
        WebHubApplication.LIST_ENABLED_WEB_APPS.addAll(siteListTemp1);

        //Update listview
        if (fragment != null) {
            fragment.updateUi();
        }
        Snackbar.make(mCoordinator, getResources().getString(R.string.toast_edited_successfully), Snackbar.LENGTH_INDEFINITE)
                .setAction("Refresh", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        restartApp();
                    }
                }).show();
        mDbHelper.close();
    }

    /**
     * Called from onDelete in Setting fragment.
     */
    @Override
    public void onListItemDeleted(boolean deleted){
        // This method touches neither the database nor the static lists; it refreshes the fragment
        // and reports the result, and sets the flag whether or not deleted is true.
        isUpdated = true;
        if(deleted){
            if (fragment!=null){
                fragment.updateUi();
            }

            Snackbar.make(mCoordinator, getResources().getString(R.string.toast_deleted_success), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Refresh", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            restartApp();
                        }
                    }).show();
        }else{
            Snackbar.make(mCoordinator, getResources().getString(R.string.toast_deleted_fail), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onListItemClicked(Site item, int listPosition)
    {
    }

    @Override
    public void onBackPressed() {
        //Restart app if user makes any changes like  add/edit/delete any site
        if(isUpdated){
            Snackbar.make(mCoordinator, getResources().getString(R.string.alert_restart_msg), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Refresh", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Restart app
                            restartApp();
                        }
                    }).show();
        }else{

            super.onBackPressed();
        }
    }

    /**
     * On keydown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key arrives here before onBackPressed; returning true consumes it when
        // there are changes, otherwise default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            //Restart app if user makes any changes like  add/edit/delete any site
            if(isUpdated){
                Snackbar.make(mCoordinator, getResources().getString(R.string.alert_restart_msg), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Refresh", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                restartApp();
                            }
                        }).show();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    private void restartApp(){
        if(handler!=null) {
            // The 1500 ms delay leaves time for the RestartService started below to show its toast
            // before the process is killed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context mContext = SitesSettingsActivity.this;
                    Intent mStartActivity = new Intent(SitesSettingsActivity.this, WebHomeActivity.class);
                    // Fixed request code with FLAG_CANCEL_CURRENT, so a repeated restart replaces
                    // an earlier pending intent with the same code instead of adding another.
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId,
                            mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    // The alarm is held by the system, so it can still launch WebHomeActivity 10
                    // ms later, after this process is killed on the following lines.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, mPendingIntent);

                    try {
                        Log.i(TAG, "killed the process to free up the memory");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

            // Started at once, before the delayed runnable, so its toast covers the wait until the
            // restart.
            startService(new Intent(this, RestartService.class));
        }
    }
}
