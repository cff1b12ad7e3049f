/*
 * Hosts the main screen: a tabbed ViewPager with one WebFragment page per enabled site, a left
 * navigation drawer for app actions and a right drawer listing every stored site. Site data lives
 * in a database read through WebSiteDbAdapter into the static lists on WebHubApplication. Each add
 * or edit rewrites those lists from the database, and each add, edit or successful delete then
 * notifies the pager adapter, whose getItemPosition makes the pager rebuild all pages. Floating
 * buttons, menu items and the connectivity receiver act on the page the adapter last marked as
 * primary. Billing setup runs only when no purchase flag is stored, and a found or completed
 * purchase hides the remove-ads drawer item.
 */
package com.galvenex.socialhub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldalin.database.WebSiteDbAdapter;
import com.zaldalin.fragments.ChangeScrollSpeedDialogFragment;
import com.zaldalin.fragments.NavigationViewRecyclerViewAdapter;
import com.zaldalin.fragments.SettingsFragment;
import com.zaldalin.fragments.WebFragment;
import com.zaldalin.model.Site;
import com.zaldalin.pincode.PinCodeSettingsActivity;
import com.zaldalin.utils.AdsHelper;
import com.zaldalin.utils.AppRater;
import com.zaldalin.utils.IabBroadcastReceiver;
import com.zaldalin.utils.IabHelper;
import com.zaldalin.utils.IabResult;
import com.zaldalin.utils.Inventory;
import com.zaldalin.utils.MyUtils;
import com.zaldalin.utils.PrefUtil;
import com.zaldalin.utils.Purchase;
import com.zaldalin.view.FloatingActionButton;
import com.zaldalin.view.FloatingActionsMenu;
import com.splunk.mint.Mint;

import java.util.List;

/**
 * Besides being the screen, the activity is the callback target for the site list (add, edit,
 * delete, click), the scroll controls, both navigation drawers and billing broadcasts, so those
 * callbacks all arrive here and change the shared site lists or the current page.
 */
public class WebHomeActivity extends WebBaseActivity implements
        SettingsFragment.OnListFragmentInteractionListener,
        MyUtils.AddNewSiteListener,
        MyUtils.OnAutoScrollChangedListener,
        NavigationView.OnNavigationItemSelectedListener, IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = "WebHomeActivity";
    protected FloatingActionsMenu fabMenu;
    protected FloatingActionButton fabButton1;
    protected FloatingActionButton fabButton2;
    protected FloatingActionButton fabButton3;
    boolean mUserSawDrawer = false;
    private static final String FIRST_TIME = "first_time";
    private static final String INTENT_ACTION_TRUE = "com.galvenex.socialhub.app.started.true";
    private static final int REQ_CODE_PURCHASE = 1001;
    protected WebSiteDbAdapter mDbHelper;
    private SharedPreferences sharedPref;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private WebPagerAdapter mWebPagerAdapter;
    private TabLayout mTabLayout;
    /**
     * Static, so it survives across instances. It is reset to 0 in onCreate and updated by the
     * page change listener, and it is read only for logging.
     */
    public static int sCurrentPage = 0;
    private ActionBarDrawerToggle mDrawerToggle;
    NavigationView mDrawer;
    NavigationView mDrawer2;
    DrawerLayout mDrawerLayout;
    Toolbar mToolbar;
    int mSelectedId;
    private android.support.design.widget.FloatingActionButton mFab;
    private TextView mLayout;
    WindowManager mWindowManager;

    /**
     * Empty until initPayment reads the product id from resources; the purchase flow and the
     * inventory lookup both use whatever value it holds then.
     */
    private String ITEM_SKU = "";
    /**
     * Stays null when the SKU or public key is empty or before initPayment runs, and is set back
     * to null in onDestroy; every billing path checks for null first.
     */
    IabHelper mHelper;
    private boolean isPurchased = false;
    IabBroadcastReceiver mBroadcastReceiver;

    Handler handler = new Handler();
    /**
     * On each connectivity change the current page is asked to update its cache mode. Before any
     * page has been made primary the adapter returns null, and the resulting exception is caught
     * and printed.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Log.i(TAG, "hardian onReceive " + sCurrentPage);
                WebFragment webFragment = ((WebFragment) mWebPagerAdapter.getCurrentFragment());
                webFragment.updateCacheMode();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Crash reporting is started before the layout is set; a failure here is printed and
            // does not stop the activity from starting.
            Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main_home);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


        // The database must be read before the pager adapter is created, because the adapter's
        // count and titles come straight from LIST_ENABLED_WEB_APPS.
        setUpDb();


        // Reset because the field is static and can still hold the page of an earlier instance.
        sCurrentPage = 0;

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        mToolbar = (Toolbar) findViewById(R.id.app_bar);


        fabMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        fabButton1 = (FloatingActionButton) findViewById(R.id.action_a);
        fabButton2 = (FloatingActionButton) findViewById(R.id.action_b);
        fabButton3 = (FloatingActionButton) findViewById(R.id.action_c);

        mWebPager = (ViewPager) findViewById(R.id.view_pager);
        mCoordinator = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        mWebPagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
        mWebPager.setAdapter(mWebPagerAdapter);
        // Tabs are built from the adapter's page titles, so the tab strip always mirrors
        // LIST_ENABLED_WEB_APPS.
        mTabLayout.setupWithViewPager(mWebPager);

        //scroll the tab layout to show the current tab.
        mWebPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {


            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                sCurrentPage = position;
                Log.i(TAG, "#offscreen page limit" + mWebPager.getOffscreenPageLimit());

            }
        });

        if (mWebPager.getAdapter().getCount() >= 2) {
            mWebPager.setCurrentItem(0);
        }

        // Keeps up to two pages on each side of the current one alive. For example, with five
        // sites and page 0 showing, pages 0, 1 and 2 exist while 3 and 4 are built only when
        // approached.
        mWebPager.setOffscreenPageLimit(2);


        //****** floating action menu button click listeners *******//
        fabButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.i(TAG, "hardian ivRefresh " + sCurrentPage);
                    WebFragment webFragment = ((WebFragment) mWebPagerAdapter.getCurrentFragment());
                    // A null current fragment throws here and is caught, but the menu still
                    // collapses afterwards.
                    webFragment.scrollToTop();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                fabMenu.collapse();
            }
        });


        fabButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "hardian ivRefresh " + sCurrentPage);
                try {
                    WebFragment webFragment1 = ((WebFragment) mWebPagerAdapter.getCurrentFragment());
                    // Only a NullPointerException is caught here, unlike the other buttons, so any
                    // other exception from scrollDown propagates.
                    webFragment1.scrollDown();
                } catch (NullPointerException ex) {
                }
                // The stored flag ends up true whatever it held before, so after this button is
                // tapped once, isAutoScrollEnabled reads true in the isAutoScroll preferences.
                sharedPref = getSharedPreferences("isAutoScroll", Context.MODE_PRIVATE);
                boolean scrollflag = sharedPref.getBoolean("isAutoScrollEnabled", false);
                if (!scrollflag) {
                    scrollflag = true;
                }
                SharedPreferences.Editor sharedEdit = sharedPref.edit();
                sharedEdit.putBoolean("isAutoScrollEnabled",
                        scrollflag);
                // commit writes synchronously on the UI thread, unlike the apply used in
                // markDrawerSeen.
                sharedEdit.commit();

                fabMenu.collapse();
            }
        });


        fabButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.i(TAG, "hardian ivRefresh rem " + sCurrentPage);
                    WebFragment webFragment1 = ((WebFragment) mWebPagerAdapter.getCurrentFragment());
                    // Same action as the refresh item in the options menu, see refreshCurrentPage.
                    webFragment1.updateUI();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                fabMenu.collapse();
            }
        });
        //*************************************************************//

        mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.app_name));
        mCollapsingToolbarLayout.setTitleEnabled(false);

        setSupportActionBar(mToolbar);
        mDrawer = (NavigationView) findViewById(R.id.navigation_drawer);//drawer left side
        mDrawer.setNavigationItemSelectedListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home icon to the left drawer; syncState sets the icon to
        // match the drawer's current open state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerToggle.syncState();
        // On the first launch the left drawer is opened once and the flag is saved, so later
        // launches start with it closed.
        if (!didUserSeeDrawer()) {
            showDrawer();
            markDrawerSeen();
        } else {
            hideDrawer();
        }

        // Restores the last chosen drawer item saved by onSaveInstanceState and defaults to the
        // first item on a fresh start. The value is only stored here, and navigate is not
        // replayed.
        mSelectedId = savedInstanceState == null ? R.id.navigation_item_1 : savedInstanceState.getInt(SELECTED_ITEM_ID);
        disableNavigationViewScrollbars(mDrawer);
        AppRater.appLaunched(this);

        mDrawer2 = (NavigationView) findViewById(R.id.navigation_drawer2);//drawer right side
        mDrawer2.setNavigationItemSelectedListener(this);


        //setup sites settings list here.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);

        // Set the adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The drawer list gets the list object that setUpDb just loaded. Edits and additions
        // refill this same object instead of replacing it, so it stays current.
        recyclerView.setAdapter(new NavigationViewRecyclerViewAdapter(WebHubApplication.LIST_WEB_APPS, this, this, getSupportFragmentManager()));


        // The stored purchase flag decides the path. Without a purchase, the remove-ads item is
        // shown, an interstitial is scheduled after TIME_TO_SHOW_ADS and billing is set up. With a
        // purchase, the item is hidden and billing is never started in this instance.
        isPurchased = PrefUtil.getValue(this, "isPurchased", false);
        if (!isPurchased) {
            Log.i(TAG, "PURCHASE isPurchased " + isPurchased);
            mDrawer.getMenu().findItem(R.id.navigation_item_6).setVisible(true);
            if (handler != null) {
                // Posted on the activity's handler so that onDestroy can remove it if the activity
                // goes away before the delay ends.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        AdsHelper.appLaunchedForInterstitialAds(WebHomeActivity.this);
                    }
                }, WebHubApplication.TIME_TO_SHOW_ADS);
            }
            initPayment();
        } else {
            Log.i(TAG, "PURCHASE isPurchased " + isPurchased);
            mDrawer.getMenu().findItem(R.id.navigation_item_6).setVisible(false);
        }


    }

    /**
     * Every key press first stops scrolling on the current page, and any failure in doing so is
     * ignored. The event still goes on to the base class, so back and menu keys behave as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            WebFragment webFragment = ((WebFragment) mWebPagerAdapter.getCurrentFragment());
            webFragment.disableScroll();
        } catch (Exception ex) {
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Works as a debounce: each call drops any pending run and schedules a new one ten seconds
     * later. Several calls within ten seconds therefore leave one run, ten seconds after the last
     * call. Nothing is scheduled while the activity is hidden or auto scroll is on.
     */
    private void updateOffscreenPageLimit() {
        try {
            if (mWebPager != null && handler != null && WebHubApplication.isActivityVisible() && !WebHubApplication.isScrollEnabled) {
                handler.removeCallbacks(viewPagerPageLimitRunnable);
                handler.postDelayed(viewPagerPageLimitRunnable, 10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Announces on each resume that the app has started, through a plain broadcast with the
        // app's own action string.
        Intent startedIntent = new Intent();
        startedIntent.setAction(INTENT_ACTION_TRUE);
        sendBroadcast(startedIntent);
        isPurchased = PrefUtil.getValue(WebHomeActivity.this, "isPurchased", false);

        Log.i(TAG, "hardian removeAds webfrag onResume" + isPurchased);
        try {
            updateOffscreenPageLimit();
            // Registration here is matched by unregistration in onPause. mBroadcastReceiver is
            // still null until billing setup succeeds, so on the first resume only the
            // connectivity receiver may be registered.
            if (mConnectivityReceiver != null) {
                registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            if (mBroadcastReceiver != null) {
                registerReceiver(mBroadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch keeps onPause from failing, but it also skips the second unregister if the first
        // one throws.
        try {
            if (mConnectivityReceiver != null) {
                unregisterReceiver(mConnectivityReceiver);
            }
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        // The adapter is reopened on demand by the add and edit callbacks, which each call open
        // before using it.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // The ad timer and the page limit check must not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (mHelper != null) {
            try {
                // After dispose the helper is set to null, so late billing callbacks see mHelper
                // == null and return early.
                mHelper.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mHelper = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean retValue;
        int id = item.getItemId();
        // The list action opens the right drawer (Gravity.END), which holds the site list, rather
        // than the navigation drawer on the left.
        if (id == R.id.action_list) {

            try {
                Log.i(TAG, "hardian ivRefresh rem " + sCurrentPage);
                mDrawerLayout.openDrawer(Gravity.END);
            } catch (Exception e) {
                e.printStackTrace();
            }
            retValue = true;
        } else if (id == R.id.action_refresh) {
            refreshCurrentPage();
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /*Check if user has previously seen drawer*/
    boolean didUserSeeDrawer() {
        // retrieve the boolean property FIRST_TIME to check if it is the users first time
        // opening the app. It will return false if the key does not exist - first time
        mUserSawDrawer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(FIRST_TIME, false);
        return mUserSawDrawer;
    }

    /**
     * apply writes the flag in the background; mUserSawDrawer is updated at once, so a later call
     * to didUserSeeDrawer in this session reads the saved value.
     */
    void markDrawerSeen() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserSawDrawer = true;
        sharedPreferences.edit().putBoolean(FIRST_TIME, mUserSawDrawer).apply();
    }

    void showDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    void hideDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Public with a View parameter so it can serve as an onClick handler named in a layout.
     */
    public void closeRightDrawer(View v) {
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    public void startSettingsFromRightDrawer(View v) {
        // The new screen starts 200 ms after the drawer begins to close, so the close animation
        // starts before the activity changes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(WebHomeActivity.this, SitesSettingsActivity.class);
                startActivity(intent);
            }
        }, 200);
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * Each branch checks the chosen drawer id. The first six items post their action 200 ms later
     * and close the left drawer at once, while the exit item shows its confirmation dialog
     * straight away and leaves the drawer open. An id that matches no branch does nothing.
     */
    void navigate(final int mSelectedId) {
        if (mSelectedId == R.id.navigation_item_1) {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(WebHomeActivity.this, SitesSettingsActivity.class);
                    startActivity(intent);
                }
            }, 200);
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        if (mSelectedId == R.id.navigation_item_2) {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(WebHomeActivity.this, AboutActivity.class);
                    startActivity(intent);
                }
            }, 200);
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        if (mSelectedId == R.id.navigation_item_3) {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppRater.showRateDialog(WebHomeActivity.this);
                }
            }, 200);
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        if (mSelectedId == R.id.navigation_item_4) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(WebHomeActivity.this, PinCodeSettingsActivity.class);
                    startActivity(intent);
                }
            }, 200);
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        if (mSelectedId == R.id.navigation_item_5) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showChangeScrollSpeedDialog();
                }
            }, 200);
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        if (mSelectedId == R.id.navigation_item_6) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Nothing happens when billing was never set up, for example with an empty SKU
                    // or key, or when the helper has already been disposed.
                    if (mHelper != null)
                        try {
                            // The result comes back through onActivityResult with
                            // REQ_CODE_PURCHASE, which hands it to the helper, which then calls
                            // mPurchaseFinishedListener.
                            mHelper.launchPurchaseFlow(WebHomeActivity.this, ITEM_SKU, REQ_CODE_PURCHASE, mPurchaseFinishedListener, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }, 200);
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        if (mSelectedId == R.id.navigation_item_7) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(getResources().getString(R.string.alert_exit_msg));
            alertbox.setPositiveButton(getResources().getString(R.string.alert_exit_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    // finish closes only this activity, after the user confirms in the dialog.
                    finish();
                }
            });

            alertbox.setNegativeButton(getResources().getString(R.string.alert_exit_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });
            alertbox.setIcon(R.mipmap.ic_launcher);
            alertbox.show();
        }
    }

    void showChangeScrollSpeedDialog() {
        try {
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction.
            FragmentManager fm = getSupportFragmentManager();
            ChangeScrollSpeedDialogFragment newFragment = ChangeScrollSpeedDialogFragment.newInstance();
            // A fixed tag is used, and each call creates a new instance, so repeated taps can
            // stack dialogs.
            newFragment.show(fm, "scroll");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tries the Play Store app through the market scheme first. If no activity handles that Uri,
     * ActivityNotFoundException leads to the same listing on the web, using the package name in
     * both cases.
     */
    public static void rateAction(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning true marks the item as the selected one in the drawer; the id is kept for
        // onSaveInstanceState.
        menuItem.setChecked(true);
        mSelectedId = menuItem.getItemId();
        navigate(mSelectedId);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_ITEM_ID, mSelectedId);
    }

    @Override
    public void onBackPressed() {
        // Back closes only the left drawer. When the right drawer is open, back goes to the base
        // class instead.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds one WebFragment per entry of LIST_ENABLED_WEB_APPS. Because getItemPosition always
     * returns POSITION_NONE, each notifyDataSetChanged destroys and rebuilds every live page, so a
     * change to the site list shows up immediately at the cost of reloading them.
     */
    class WebPagerAdapter extends FragmentStatePagerAdapter {
        private static final String KEY_URL = "url";
        /**
         * The page the ViewPager last made primary. It stays null until the first layout pass,
         * which is why callers wrap use of it in try/catch.
         */
        private Fragment mCurrentFragment;

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // setPrimaryItem is called repeatedly with the same object, so the reference changes
            // only when the primary page actually changes.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        public WebPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;

            // A site with an empty URL gets a bundled local page instead of a remote address. The
            // position must be valid for LIST_ENABLED_WEB_APPS, which holds because getCount
            // returns that list's size.
            if (WebHubApplication.LIST_ENABLED_WEB_APPS.get(position).getUrl().isEmpty()) {
                fragment = new WebFragment();
                Bundle args = new Bundle();

                args.putString(KEY_URL, "file:///android_asset/select_sites.html");
                fragment.setArguments(args);

            } else {
                fragment = new WebFragment();
                Bundle args = new Bundle();

                args.putString(KEY_URL, WebHubApplication.LIST_ENABLED_WEB_APPS.get(position).getUrl());
                fragment.setArguments(args);
            }

            Log.i(TAG, "######## hardian getItem added " + WebHubApplication.LIST_ENABLED_WEB_APPS.get(position).getTitle() + " at " + position);
            return fragment;

        }

        @Override
        public int getCount() {
            return WebHubApplication.LIST_ENABLED_WEB_APPS.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return WebHubApplication.LIST_ENABLED_WEB_APPS.get(position).getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Opens the database, loads all sites and enabled sites into the shared lists, and fills in
     * defaults when the table is empty. Any exception is printed and logged, leaving the lists as
     * they were.
     */
    private void setUpDb() {
        try {
            mDbHelper = new WebSiteDbAdapter(WebHomeActivity.this);
            mDbHelper.open();
            WebHubApplication.LIST_WEB_APPS = mDbHelper.fetchAllFromWebsiteDB();
            WebHubApplication.LIST_ENABLED_WEB_APPS = mDbHelper.fetchAllEnabledFromWebsiteDB();
            Log.i(TAG, "############hardian  edit initFromDB enabled : " + WebHubApplication.LIST_ENABLED_WEB_APPS.toString());
            // An empty table on first launch triggers loadInitWebSites, which reloads both lists
            // after inserting the defaults.
            if (WebHubApplication.LIST_WEB_APPS.size() == 0) {
                loadInitWebSites();
            } else {
                Log.i(TAG, "############hardian  edit initFromDB all sites : " + WebHubApplication.LIST_WEB_APPS.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "############hardian  edit initFromDB siteList : " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    protected String[] webName;
    protected String[] webUrl;

    // Fills the database with the default sites; the first three and the last one start enabled.
    private void loadInitWebSites() {
        // Opened again even though setUpDb already opened it, and closed at the end. The url array
        // is indexed with the name array's length, so it must hold at least as many entries.
        mDbHelper.open();

        webName = getResources().getStringArray(R.array.name);
        webUrl = getResources().getStringArray(R.array.url);

        for (int i = 0; i < webName.length; i++) {
            // With six names, indices 0, 1, 2 and 5 are stored with enabled 1, and indices 3 and 4
            // are stored with 0.
            if (i < 3) {
                mDbHelper.createWebsiteDB(webName[i], webUrl[i], 1);
            } else if (i == webName.length - 1) {
                mDbHelper.createWebsiteDB(webName[i], webUrl[i], 1);
            } else
                mDbHelper.createWebsiteDB(webName[i], webUrl[i], 0);
        }

        WebHubApplication.LIST_WEB_APPS = mDbHelper.fetchAllFromWebsiteDB();
        WebHubApplication.LIST_ENABLED_WEB_APPS = mDbHelper.fetchAllEnabledFromWebsiteDB();

        Log.i(TAG, "###########hardian  initFromDB LIST_WEB_APPS : " + WebHubApplication.LIST_WEB_APPS.toString());
        Log.i(TAG, "###########hardian  initFromDB LIST_ENABLED_WEB_APPS : " + WebHubApplication.LIST_ENABLED_WEB_APPS.toString());

        mDbHelper.close();
    }

    @Override
    public void onWebsiteAdded(String title, String url) {
        Log.i(TAG, "#hardian onWebsite" + title + " " + url + " dbCount " + WebHubApplication.LIST_WEB_APPS.size());
        // New sites start enabled unless canSitesEnabled says no more may be enabled, in which
        // case the row is stored with 0 and gets no tab.
        int enabled = 1;
        if (!WebHubApplication.canSitesEnabled()) {
            enabled = 0;
        }
        mDbHelper.open();
        mDbHelper.createWebsiteDB(title, url, enabled);
        List<Site> siteListTemp = mDbHelper.fetchAllFromWebsiteDB();
        // Clearing and refilling keeps the same list objects, so the drawer list adapter and the
        // pager adapter both see the new rows.
        WebHubApplication.LIST_WEB_APPS.clear();
        WebHubApplication.LIST_WEB_APPS.addAll(siteListTemp);

        List<Site> siteListTemp1 = mDbHelper.fetchAllEnabledFromWebsiteDB();
        WebHubApplication.LIST_ENABLED_WEB_APPS.clear();
        WebHubApplication.LIST_ENABLED_WEB_APPS.addAll(siteListTemp1);

        if (mWebPagerAdapter != null) {
            // The offscreen limit is set again to 2 after the rebuild, and the ten-second check is
            // rescheduled.
            mWebPagerAdapter.notifyDataSetChanged();
            mWebPager.setOffscreenPageLimit(2);
            updateOffscreenPageLimit();
        }
        Snackbar.make(mCoordinator, getResources().getString(R.string.toast_added_successfully), Snackbar.LENGTH_SHORT).show();
        mDbHelper.close();
    }

    /**
     * Synchronized, like onWebsiteEdited, so two list updates cannot interleave their database
     * writes and list rebuilds on this activity.
     */
    @Override
    public synchronized void onListItemUpdated(int id, String title, String url, int enabled, boolean isUpdateNeeded) {
        // A false isUpdateNeeded means the change was refused, and the user sees the
        // disable-failed message instead.
        if (isUpdateNeeded) {
            onWebsiteEdited(id, title, url, enabled);
        } else {
            Snackbar.make(mCoordinator, getResources().getString(R.string.toast_disable_fail), Snackbar.LENGTH_SHORT).show();
        }
    }


    @Override
    public synchronized void onWebsiteEdited(int id, String title, String url, int enabled) {

        mDbHelper.open();
        mDbHelper.updateWebsiteDB(id, title, url, enabled);

        List<Site> siteListTemp = mDbHelper.fetchAllFromWebsiteDB();
        WebHubApplication.LIST_WEB_APPS.clear();
        WebHubApplication.LIST_WEB_APPS.addAll(siteListTemp);

        List<Site> siteListTemp1 = mDbHelper.fetchAllEnabledFromWebsiteDB();
        WebHubApplication.LIST_ENABLED_WEB_APPS.clear();
        WebHubApplication.LIST_ENABLED_WEB_APPS.addAll(siteListTemp1);

        if (mWebPagerAdapter != null) {
            mWebPagerAdapter.notifyDataSetChanged();
            mWebPager.setOffscreenPageLimit(2);
            updateOffscreenPageLimit();
        }
        ((RecyclerView) findViewById(R.id.list)).getAdapter().notifyDataSetChanged();
        Snackbar.make(mCoordinator, getResources().getString(R.string.toast_edited_successfully), Snackbar.LENGTH_SHORT).show();
        mDbHelper.close();
    }

    @Override
    public void onListItemDeleted(boolean isDeleted) {
        // Unlike add and edit, this method does not reload the shared lists from the database; it
        // only notifies the pager and the drawer list and shows the outcome.
        if (isDeleted) {
            if (mWebPagerAdapter != null) {
                mWebPagerAdapter.notifyDataSetChanged();
                mWebPager.setOffscreenPageLimit(2);
                updateOffscreenPageLimit();
            }
            ((RecyclerView) findViewById(R.id.list)).getAdapter().notifyDataSetChanged();
            Snackbar.make(mCoordinator, getResources().getString(R.string.toast_deleted_success), Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(mCoordinator, getResources().getString(R.string.toast_deleted_fail), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onListItemClicked(final Site item, final int position) {
        if (mWebPager != null) {
            Log.i(TAG, "onListItemClicked called position " + position);
            Log.i("NavigationV", "Sites onListItemClicked pos: " + position);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mWebPager.setCurrentItem(position);
                    // For a site that is not enabled, the page now showing loads that site's URL
                    // through updateUI. Enabled sites just switch tabs.
                    if (item.getIsEnabled() != 1) {
                        try {
                            Log.i(TAG, "hardian ivRefresh " + sCurrentPage + " item.getUrl() " + item.getUrl());
                            WebFragment webFragment1 = ((WebFragment) mWebPagerAdapter.getCurrentFragment());
                            webFragment1.updateUI(item.getUrl());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 200);


            mDrawerLayout.closeDrawer(Gravity.END);

        }
    }

    /**
     * Same call as the third floating button. A null primary page is caught and printed.
     */
    private void refreshCurrentPage() {
        try {

            Log.i(TAG, "hardian ivRefresh " + sCurrentPage);
            WebFragment webFragment = ((WebFragment) mWebPagerAdapter.getCurrentFragment());
            webFragment.updateUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void hideButton() {
        if (fabMenu != null)
            fabMenu.collapse();
    }

    /**
     * Logs the current offscreen limit when it is below the number of enabled sites, the activity
     * is visible and auto scroll is off; it does not change the limit.
     */
    Runnable viewPagerPageLimitRunnable = new Runnable() {
        @Override
        public void run() {
            int pageLimit = mWebPager.getOffscreenPageLimit();
            if (pageLimit < WebHubApplication.LIST_ENABLED_WEB_APPS.size() && WebHubApplication.isActivityVisible() && !WebHubApplication.isScrollEnabled) {
                Log.i(TAG, "mWebPager setOffscreenPageLimit = " + pageLimit);
            }
        }
    };


    @Override
    public void brightnessChanged() {
        // Reads the brightness slider value from the "ad" preferences file, defaulting to 1, and
        // maps it onto the drawer layout's transparency.
        SharedPreferences adBrightness = getSharedPreferences("ad", Context.MODE_PRIVATE);
        int progress = adBrightness.getInt("brightness", 1);

        if (mDrawerLayout != null) {
            // The alpha is |progress / 95 − 1|. Progress 0 gives 1.0 (fully opaque), progress 95
            // gives 0.0, progress 47 gives about 0.505, and the default 1 gives about 0.989.
            // Values above 95 rise again, for example 190 gives 1.0.
            mDrawerLayout.setAlpha((float) Math.abs((progress / 95.00) - 1.00));
        }
    }


    private void initPayment() {
        ITEM_SKU = getString(R.string.item_sku);
        String base64EncodedPublicKey = getString(R.string.public_key);
        // Without a product id or public key, billing is skipped and mHelper stays null, so the
        // remove-ads item does nothing when tapped.
        if (TextUtils.isEmpty(ITEM_SKU) || TextUtils.isEmpty(base64EncodedPublicKey)) {
            Log.v("Purches", "null SKU");
            return;
        }
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup is asynchronous. Only after it succeeds is the purchase-update receiver registered
        // and an inventory query started, and a failed setup only logs.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isFailure()) {
                    mBroadcastReceiver = new IabBroadcastReceiver(WebHomeActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);
                    if (mHelper != null) {

                        try {
                            // Thrown when another billing operation is still running, in which
                            // case this query is dropped.
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.v("Purches", "isFailure");
                }
            }

        });
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Returns early when the helper has been disposed or the query failed, leaving the
            // stored flag unchanged.
            if (mHelper == null || result.isFailure()) {
                return;
            }

            Purchase localAdFreePurchase = inventory.getPurchase(ITEM_SKU);
            // The stored flag is overwritten with what the store reports, so a purchase that is no
            // longer present sets it back to false. Ads are removed only when the purchase exists.
            isPurchased = localAdFreePurchase != null;
            PrefUtil.setValue(WebHomeActivity.this, "isPurchased", isPurchased);
            if (isPurchased) {
                removeAds(isPurchased);
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Only success is acted on; a cancelled or failed purchase leaves the flag and the
            // menu as they were.
            if (result.isSuccess()) {
                PrefUtil.setValue(WebHomeActivity.this, "isPurchased", true);
                removeAds(true);
            }
        }
    };

    /**
     * Rebuilds the pages and sets the remove-ads item's visibility to the opposite of the flag. It
     * posts to the UI thread so these view changes happen there, whichever thread calls it, and it
     * does nothing when the pager adapter has not been created.
     */
    private void removeAds(final boolean isPurchesed) {
        Log.i(TAG, "hardian removeAds ");
        runOnUiThread(new Runnable() {
            public void run() {
                if (mWebPagerAdapter != null) {
                    mWebPagerAdapter.notifyDataSetChanged();
                    mWebPager.setOffscreenPageLimit(2);
                    updateOffscreenPageLimit();
                    if (mDrawer != null) {
                        mDrawer.getMenu().findItem(R.id.navigation_item_6).setVisible(!isPurchesed);
                    }
                }
            }
        });
    }

    @Override
    public void receivedBroadcast() {
        try {
            // Received a broadcast notification that the inventory of items has changed
            if (mHelper != null) {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the purchase request code is examined. The helper gets the first chance to handle
        // it, and the base class receives it when the helper declines or does not exist.
        if (requestCode == REQ_CODE_PURCHASE) {
            if (mHelper != null) {
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Lays a half-transparent black view over the whole screen through the window manager. The
     * non-focusable and non-touchable flags let input pass through to the app underneath.
     */
    public void startNight() {

        mLayout = new TextView(getApplicationContext());
        mWindowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));


        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                PixelFormat.TRANSLUCENT);
        lp.x = 0;
        lp.y = 0;
        lp.alpha = 0.5f;

        mLayout.setBackgroundColor(Color.BLACK);
        mWindowManager.addView(mLayout, lp);
    }

    /**
     * Must follow startNight in the same instance, since both the view and the window manager are
     * assigned only there.
     */
    public void stopNight() {
        mWindowManager.removeView(mLayout);
    }
}
