/*
 * Tests the app's rules at their edges by setting static state directly and calling the checks.
 * The looper runs only where posted ad work must happen. The tests cover the limits on how many
 * sites may be stored and enabled, the check of permission results, billing result messages, the
 * launch counting that decides when interstitial ads load, and the network check.
 */
package com.galvenex.socialhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldalin.model.Site;
import com.zaldalin.utils.AdsHelper;
import com.zaldalin.utils.IabResult;
import com.zaldalin.utils.MyUtils;
import com.zaldalin.utils.PermissionUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;

public class RulesTest extends AppTest {

    private static ArrayList<Site> sites(int count) {
        // nCopies repeats one Site object count times, so the tests below vary only how many
        // entries the list holds.
        return new ArrayList<>(Collections.nCopies(count, new Site(1, "Site", "https://example.com", 1)));
    }

    @Test
    public void siteLimitsHoldAtTheirEdges() {
        // The static list is replaced to set each edge directly: 100 stored sites still allow one
        // more, 101 do not; 3 allow a delete, 2 do not.
        WebHubApplication.LIST_WEB_APPS = sites(100);
        assertTrue(WebHubApplication.canNewSitesAdded());
        WebHubApplication.LIST_WEB_APPS = sites(101);
        assertFalse(WebHubApplication.canNewSitesAdded());
        WebHubApplication.LIST_WEB_APPS = sites(3);
        assertTrue(WebHubApplication.canSitesDeleted());
        WebHubApplication.LIST_WEB_APPS = sites(2);
        assertFalse(WebHubApplication.canSitesDeleted());

        // For enabled sites: 4 may take one more, 5 may not; 3 may lose one, 2 may not.
        WebHubApplication.LIST_ENABLED_WEB_APPS = sites(4);
        assertTrue(WebHubApplication.canSitesEnabled());
        WebHubApplication.LIST_ENABLED_WEB_APPS = sites(5);
        assertFalse(WebHubApplication.canSitesEnabled());
        WebHubApplication.LIST_ENABLED_WEB_APPS = sites(3);
        assertTrue(WebHubApplication.canSitesDisabled());
        WebHubApplication.LIST_ENABLED_WEB_APPS = sites(2);
        assertFalse(WebHubApplication.canSitesDisabled());
    }

    @Test
    public void permissionsAreVerifiedOnlyWhenEveryOneIsGranted() {
        // An empty result array is not verified, and a single denial among grants fails the whole
        // check.
        assertFalse(PermissionUtil.verifyPermissions(new int[0]));
        assertTrue(PermissionUtil.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void billingResultMessageNamesTheResponse() {
        // Response 1 with a blank message gives the response name alone, while the non-blank
        // "Done" gets the response name appended in parentheses.
        assertEquals("User canceled", new IabResult(1, " ").getMessage());
        // Response 1 is a failure even when its message is null, and response 0 is a success.
        assertTrue(new IabResult(1, null).isFailure());
        IabResult done = new IabResult(0, "Done");
        assertEquals("Done (response: OK)", done.getMessage());
        assertTrue(done.isSuccess());
    }

    @Test
    public void adsLoadFromTheSecondLaunchAndKeepTheFirstLaunchDate() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("showAds", 0);
        // The visibility flag is set before the call, since no activity has been started.
        WebHubApplication.setActivityVisible(true);
        AdsHelper.appLaunchedForInterstitialAds(app);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        idle(1000);
        assertEquals(1, prefs.getLong("launch_count", 0));
        // The first launch stores a count of 1 and loads no ad, even after a second of idle.
        assertFalse(logged("InterstitialAd", "showing"));
        AdsHelper.appLaunchedForInterstitialAds(app);
        idle(1000);
        assertEquals(2, prefs.getLong("launch_count", 0));
        // The second launch raises the count to 2 and shows an ad, while the first-launch date
        // stays as it was stored the first time.
        assertEquals(firstLaunch, prefs.getLong("date_firstlaunch", 0));
        assertTrue(logged("InterstitialAd", "showing"));
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With the test environment's default active network, the check returns true.
        assertTrue(MyUtils.checkNetworkConnection(app));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(MyUtils.checkNetworkConnection(app));
        // Both a disconnected network and no active network at all count as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(MyUtils.checkNetworkConnection(app));
    }
}
