/*
 * Checks three home-screen features through the UI: the About screen's version text, when the rate
 * prompt shows and what its buttons do, and how the scroll-speed dialog changes the stored
 * brightness, the page's scroll step and the action menu. Each test starts the home with AppTest's
 * helpers, acts on views, and then asserts on views, preferences and started intents.
 */
package com.galvenex.socialhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.zaldalin.view.FloatingActionsMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {

    @Test
    public void aboutShowsTheVersion() {
        WebHomeActivity home = startHome();
        clickDrawer(home, R.id.navigation_item_2);
        AboutActivity about = next(home, AboutActivity.class);
        assertEquals("Version 1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
    }

    @Test
    public void rateDialogShowsWhenDueAndRateOpensTheStore() {
        // The test compares against the dialog that was latest before the start, not against null,
        // so it still holds when an earlier test left a dialog behind.
        Dialog before = latestDialog();
        startHome();
        assertEquals(before, latestDialog());
        // This writes four launches and a first launch four days back so that the next start
        // counts as due. commit writes synchronously, so the startHome that follows reads these
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 4)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        WebHomeActivity home = startHome();
        AlertDialog rate = (AlertDialog) latestDialog();
        assertEquals(home.getString(R.string.rate_message), text(rate.getWindow().getDecorView(), android.R.id.message));
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work start the store activity before the test reads it.
        idle(100);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.galvenex.socialhub", store.getDataString());

        startHome();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        Dialog never = latestDialog();
        startHome();
        assertEquals(never, latestDialog());
    }

    @Test
    public void scrollSpeedDialogSetsTheSpeedAndTheDimming() {
        WebHomeActivity home = startHome();
        clickDrawer(home, R.id.navigation_item_5);
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("scroll")).getDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_speed)).setProgress(9);
        ((SeekBar) dialog.findViewById(R.id.sb_brightness)).setProgress(95);
        // The brightness bar stores its value at once in the "ad" preferences. At 95, the test
        // expects the drawer layout to be almost fully transparent.
        assertEquals(95, home.getSharedPreferences("ad", 0).getInt("brightness", 0));
        assertEquals(0f, home.findViewById(R.id.drawer_layout).getAlpha(), 0.01f);

        WebView page = page(home);
        home.findViewById(R.id.action_b).performClick();
        idle(1);
        // At speed progress 9, the test expects one tap of action_b to scroll the page by 10
        // pixels.
        assertEquals(10, page.getScrollY());

        FloatingActionsMenu menu = home.findViewById(R.id.multiple_actions);
        menu.expand();
        long now = SystemClock.uptimeMillis();
        // A touch down on the page must collapse the expanded floating menu.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(menu.isExpanded());
    }
}
