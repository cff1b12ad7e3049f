/*
 * Robolectric tests of interstitial ads and of the remove-ads purchase, driven through the home
 * screen while idle advances the main looper's clock. Ad timing is set up by seeding launch_count
 * in the showAds preferences, and the outcome is read from the log and from AdsHelper. Billing
 * answers come from BillingService, whose owned state for remove_ads is reset after each test.
 */
package com.galvenex.socialhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.android.vending.billing.BillingService;
import com.zaldalin.utils.AdsHelper;
import com.zaldalin.utils.PrefUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AdsBillingTest extends AppTest {

    @After
    public void ownNothing() {
        // Runs after every test and marks remove_ads as not owned, so a purchase made in one test
        // does not carry over into the next.
        BillingService.setOwned("remove_ads", false);
    }

    @Test
    public void interstitialShowsTwoMinutesAfterStartFromTheSecondLaunch() {
        // A stored count of 1 makes this start the second launch. commit() writes synchronously,
        // so the value is stored before the splash starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("showAds", 0).edit().putLong("launch_count", 1).commit();
        WebHomeActivity home = startHome();
        // The window is checked from both sides: 500 ms before two minutes nothing is shown, and
        // after 1100 ms more (two minutes plus 600 ms) the ad is shown.
        idle(2 * 60 * 1000 - 500);
        assertFalse(logged("InterstitialAd", "showing"));
        idle(1100);
        assertTrue(logged("InterstitialAd", "showing"));
        idle(600);
        // The test expects an ad to be pending after it was shown, and showPendingAds to clear
        // that pending state.
        assertTrue(AdsHelper.isPendingAds());
        AdsHelper.showPendingAds(home);
        assertFalse(AdsHelper.isPendingAds());
    }

    @Test
    public void interstitialIsNotReloadedWhileTheHomeIsAway() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("showAds", 0);
        prefs.edit().putLong("launch_count", 1).commit();
        // The home is built directly, without the splash. The seeded count still rises to 2, as
        // asserted below, so this start counts as a launch.
        ActivityController<WebHomeActivity> controller = Robolectric.buildActivity(WebHomeActivity.class).setup();
        idle(60 * 1000);
        controller.pause().stop();
        // The home is stopped after one minute, and the clock then moves 70 s past the two-minute
        // mark, yet no interstitial may appear.
        idle(60 * 1000 + 10 * 1000);
        assertEquals(2, prefs.getLong("launch_count", 0));
        assertFalse(logged("InterstitialAd", "showing"));
    }

    @Test
    public void removeAdsIsBoughtOnlyWhenTheStoreSaysSo() {
        ActivityController<WebHomeActivity> controller = Robolectric.buildActivity(WebHomeActivity.class).setup();
        WebHomeActivity home = controller.get();
        idle(100);
        MenuItem removeAds = ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().findItem(R.id.navigation_item_6);
        assertTrue(removeAds.isVisible());

        clickDrawer(home, R.id.navigation_item_6);
        // Clicking the item must start the store's purchase flow with request code 1001, and the
        // results below are delivered with that same code.
        assertEquals(1001, shadowOf(home).getLastIntentSenderRequest().requestCode);
        // A cancelled result must leave the purchased flag false and the menu item visible.
        shadowOf(home).callOnActivityResult(1001, Activity.RESULT_CANCELED, BillingService.purchaseAnswer(home, "remove_ads"));
        assertFalse(PrefUtil.getValue(home, WebHubApplication.IS_PURCHASED, false));
        assertTrue(removeAds.isVisible());

        // Only after the store reports remove_ads as owned does an OK result set the flag and hide
        // the item.
        BillingService.setOwned("remove_ads", true);
        clickDrawer(home, R.id.navigation_item_6);
        shadowOf(home).callOnActivityResult(1001, Activity.RESULT_OK, BillingService.purchaseAnswer(home, "remove_ads"));
        idle(100);
        assertTrue(PrefUtil.getValue(home, WebHubApplication.IS_PURCHASED, false));
        assertFalse(removeAds.isVisible());

        // after the home was away and back, the store's broadcast queries the inventory again
        PrefUtil.setValue(home, WebHubApplication.IS_PURCHASED, false);
        controller.pause().resume();
        // The flag was cleared just before, so the true asserted below can only come from the
        // inventory query that this broadcast starts.
        home.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle(100);
        assertTrue(PrefUtil.getValue(home, WebHubApplication.IS_PURCHASED, false));
    }
}
