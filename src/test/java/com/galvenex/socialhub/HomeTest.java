/*
 * Robolectric tests of the home screen as a user sees it after the splash: the seeded sites with
 * their tabs and pages, the toolbar and floating menus, both drawers, dialogs, network changes,
 * the Back key and the night overlay. Each test starts the app through the AppTest helpers, acts
 * on views or menu items, and idles the looper so posted work runs. It then checks the pager, the
 * WebView shadows, SQLite or the dialog shown. The right drawer lists every stored site, while the
 * tabs hold only enabled ones, so several tests compare the two counts.
 */
package com.galvenex.socialhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.zaldalin.fragments.ChangeScrollSpeedDialogFragment;
import com.zaldalin.model.Site;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTest {

    /**
     * Keeps the list's order, so an assertion on the result checks both which sites are enabled
     * and the order they come in.
     */
    private static List<String> titles(List<Site> sites) {
        List<String> titles = new ArrayList<>();
        for (Site site : sites) {
            titles.add(site.getTitle());
        }
        return titles;
    }

    private static String dialogMessage(Dialog dialog) {
        // android.R.id.message is the message view of both platform and AppCompat alert dialogs.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void splashOpensTheHomeAndStartsCrashReporting() {
        startHome();
        assertTrue(logged("Mint", "session started"));
    }

    @Test
    public void emptyStoreIsSeededOnceFromTheArrays() {
        startHome();
        // The first start stores seven sites, four of them enabled. A second start must not seed
        // them again, so the count stays at 7.
        assertEquals(7, stored(false).size());
        assertEquals(Arrays.asList("Facebook", "Twitter", "Instagram", "Add sites"), titles(stored(true)));
        startHome();
        assertEquals(7, stored(false).size());
    }

    @Test
    public void eachEnabledSiteIsATabThatLoadsItsUrl() {
        WebHomeActivity home = startHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Four enabled sites give four tabs. The first tab's page loads on start, and the last tab
        // loads a bundled asset page instead of a web address.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Instagram", tabs.getTabAt(2).getText());
        assertEquals("https://m.facebook.com", shadowOf(page(home)).getLastLoadedUrl());
        tabs.getTabAt(3).select();
        idle(100);
        assertEquals("file:///android_asset/select_sites.html", shadowOf(page(home)).getLastLoadedUrl());
    }

    @Test
    public void rotationKeepsTheShownTab() {
        ActivityController<WebHomeActivity> controller = Robolectric.buildActivity(WebHomeActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle(100);
        // recreate() destroys the activity and rebuilds it from its saved state, so the pager must
        // come back on tab 2 with that tab's address loaded.
        WebHomeActivity home = controller.recreate().get();
        idle(100);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("https://www.instagram.com", shadowOf(page(home)).getLastLoadedUrl());
    }

    @Test
    public void toolbarMenuOpensTheSitesDrawerAndRefreshes() {
        WebHomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.action_list);
        // settle lets the slide finish before isDrawerOpen is read. Read without it, the state
        // could still be mid-slide.
        assertTrue(settle((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        // The refresh item reloads the current tab's page exactly once.
        assertEquals(1, shadowOf(page(home)).getReloadInvocations());
    }

    @Test
    public void floatingMenuScrollsAndReloadsTheCurrentPage() {
        WebHomeActivity home = startHome();
        WebView page = page(home);
        home.findViewById(R.id.action_b).performClick();
        // The idle lets auto-scroll run. The static flag, the saved preference and a non-zero
        // scroll position all show that it started.
        idle(300);
        assertTrue(WebHubApplication.isScrollEnabled);
        assertTrue(home.getSharedPreferences("isAutoScroll", 0).getBoolean("isAutoScrollEnabled", false));
        int scrolled = page.getScrollY();
        assertTrue(scrolled > 0);
        // Volume up stops auto-scroll. After another 300 ms of idle, the position must still be
        // where it was when the key was pressed.
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle(300);
        assertFalse(WebHubApplication.isScrollEnabled);
        assertEquals(scrolled, page.getScrollY());
        home.findViewById(R.id.action_a).performClick();
        // action_a jumps back to the top at once and action_c reloads the page, so no idle is
        // needed between them.
        assertEquals(0, page.getScrollY());
        home.findViewById(R.id.action_c).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void leftDrawerOpensOnTheFirstLaunchOnlyAndNavigates() {
        WebHomeActivity home = startHome();
        // The left drawer is open on the very first start.
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // Each item that opens a screen is followed with next, which also checks that the started
        // activity has the expected class.
        clickDrawer(home, R.id.navigation_item_1);
        next(home, SitesSettingsActivity.class);
        clickDrawer(home, R.id.navigation_item_2);
        next(home, AboutActivity.class);
        clickDrawer(home, R.id.navigation_item_4);
        next(home, com.zaldalin.pincode.PinCodeSettingsActivity.class);
        clickDrawer(home, R.id.navigation_item_3);
        assertEquals(home.getString(R.string.rate_message), dialogMessage(latestDialog()));
        clickDrawer(home, R.id.navigation_item_5);
        // The scroll speed dialog is found in the fragment manager by the tag "scroll".
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("scroll") instanceof ChangeScrollSpeedDialogFragment);
        clickDrawer(home, R.id.navigation_item_7);
        AlertDialog exit = (AlertDialog) latestDialog();
        assertEquals("Do you want to exit Web Hub?", dialogMessage(exit));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(home.isFinishing());

        // This second start in the same test finds the first launch already recorded, so the left
        // drawer stays closed.
        WebHomeActivity second = startHome();
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void rightDrawerShowsTheTappedSite() {
        WebHomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.list);
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The list holds all seven stored sites, enabled or not, while the pager holds only the
        // enabled ones.
        assertEquals(7, list.getAdapter().getItemCount());
        row(list, 2).performClick();
        idle(300);
        assertEquals(2, pager.getCurrentItem());
        // LinkedIn is off: it opens in the page after the three enabled sites above it
        row(list, 3).performClick();
        idle(300);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("https://www.linkedin.com", shadowOf(page(home)).getLastLoadedUrl());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.END);
        // The two buttons sit in the first child of the list's parent. The first closes the drawer
        // and the second opens the sites settings, so each is checked after settle or next.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0);
        assertTrue(settle(drawer).isDrawerOpen(Gravity.END));
        buttons.getChildAt(0).performClick();
        assertFalse(settle(drawer).isDrawerOpen(Gravity.END));
        buttons.getChildAt(1).performClick();
        idle(300);
        next(home, SitesSettingsActivity.class);
    }

    @Test
    public void rightDrawerChangesRefreshThePager() {
        WebHomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.list);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Ticking the box of a disabled row enables that site. The tab count grows from 4 to 5,
        // and the site appears at tab index 3, after the three enabled sites above it.
        row(list, 3).findViewById(R.id.checkBox).performClick();
        idle(100);
        assertEquals(5, tabs.getTabCount());
        assertEquals("LinkedIn", tabs.getTabAt(3).getText());

        row(list, 0).findViewById(R.id.iv_edit).performClick();
        idle(100);
        AlertDialog edit = (AlertDialog) latestDialog();
        ((EditText) edit.findViewById(R.id.et_name)).setText("FB");
        // Saving the edit renames both the tab and the list row, and the row's title carries its
        // 1-based position.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("FB", tabs.getTabAt(0).getText());
        assertEquals("1. FB", text(row(list, 0), R.id.tv_title));

        // Deleting asks for confirmation first. Afterwards one site fewer is stored, one tab fewer
        // is shown, and the next site moves up to position 1.
        row(list, 1).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(4, tabs.getTabCount());
        assertEquals(6, stored(false).size());
        assertEquals("2. Instagram", text(row(list, 1), R.id.tv_title));
    }

    @Test
    public void networkChangeSetsTheCacheModeOfTheCurrentPage() {
        WebHomeActivity home = startHome();
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        // A null active network counts as offline, so the current page switches to loading from
        // its cache first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, page(home).getSettings().getCacheMode());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        // A connected Wi-Fi network puts the page back on the default cache mode.
        assertEquals(WebSettings.LOAD_DEFAULT, page(home).getSettings().getCacheMode());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        WebHomeActivity home = startHome();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) latestDialog();
        assertEquals("Do you want to exit Web Hub?", dialogMessage(exit));
        // The negative button keeps the home open. A second Back followed by the positive button
        // finishes it.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void nightOverlayIsAddedAndRemoved() {
        WebHomeActivity home = startHome();
        ShadowWindowManagerImpl windows = Shadow.extract(home.getSystemService(WindowManager.class));
        // The overlay counts as one more window view, and stopNight must remove exactly that one.
        int before = windows.getViews().size();
        home.startNight();
        assertEquals(before + 1, windows.getViews().size());
        home.stopNight();
        assertEquals(before, windows.getViews().size());
    }
}
