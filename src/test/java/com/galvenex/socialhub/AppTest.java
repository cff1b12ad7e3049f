/*
 * Base class for the Robolectric tests here: it clears static app flags before each test and
 * offers helpers that drive the app the way a user would. The main looper's clock moves only
 * through idle, so each helper that clicks or starts something idles afterwards and lets posted
 * work run. startHome and next follow the intents that the shadows record for started activities.
 * The other helpers find the current page, the drawer state, list rows, dialogs, snackbars, stored
 * sites and log lines.
 */
package com.galvenex.socialhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldalin.database.WebSiteDbAdapter;
import com.zaldalin.fragments.WebFragment;
import com.zaldalin.model.Site;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/**
 * What the tests share: the app started from its splash, the looper, and the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetProcessState() {
        // These static flags are set back to false before each test, so no test sees values left
        // behind by an earlier one.
        SitesSettingsActivity.isUpdated = false;
        RestartService.isStarted = false;
        WebHubApplication.isScrollEnabled = false;
    }

    static void idle(long millis) {
        // Runs every task that comes due within the given span on the main looper and moves its
        // clock forward by that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app at its splash and follows it to the home. */
    static WebHomeActivity startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Just over three seconds lets the splash finish and start the home. The assertion fails
        // right here if the splash is still running.
        idle(3100);
        assertTrue(splash.isFinishing());
        return next(splash, WebHomeActivity.class);
    }

    /** Creates and resumes the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent so it gets that intent's extras. setup()
        // then takes it through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    static void clickDrawer(WebHomeActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(itemId, 0);
        // The idle lets the work posted by the item's handler run before the caller checks the
        // result.
        idle(300);
    }

    /** The WebView of the home's current page. */
    static WebView page(WebHomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Only the WebFragment whose user-visible hint is set counts. The method returns null
            // when no such fragment exists.
            if (fragment instanceof WebFragment && fragment.getUserVisibleHint()) {
                return (WebView) fragment.getView();
            }
        }
        return null;
    }

    /** Runs the drawers' slide to its end, as the frames of a screen would. */
    static DrawerLayout settle(DrawerLayout drawer) {
        // Each computeScroll call moves the drawer's scroller one frame, and the 16 ms idle moves
        // the clock between frames: 60 frames, 960 ms in all.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            idle(16);
        }
        return drawer;
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first lets the row be laid out; findViewHolderForAdapterPosition returns null
        // for a position that has no view holder.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String snackbar(Activity activity) {
        // The idle lets a snackbar posted by the activity appear before its text view is looked up
        // in the decor view.
        idle(100);
        return text(activity.getWindow().getDecorView(), R.id.snackbar_text);
    }

    /** The sites stored in SQLite: all of them, or the enabled ones. */
    static List<Site> stored(boolean enabledOnly) {
        // Opens its own connection to the app's SQLite database and closes it after reading, so
        // each call sees what the app has stored up to that point.
        WebSiteDbAdapter db = new WebSiteDbAdapter(RuntimeEnvironment.getApplication()).open();
        List<Site> sites = enabledOnly ? db.fetchAllEnabledFromWebsiteDB() : db.fetchAllFromWebsiteDB();
        db.close();
        return sites;
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches a substring of the message, so any log line under the tag that contains the
            // text counts.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
