/*
 * Tests the sites settings screen end to end. Each test opens it from the home drawer, acts on
 * list rows, menu items and dialogs, and checks both the view and the sites that AppTest's
 * stored(false) returns. The helpers pair each click with a 100 ms idle so that posted work and
 * dialogs settle before any assertion. The tests cover numbering and the hint, add, edit, delete,
 * enable, sharing, the limits on enabled and total sites, an empty field, and the restart through
 * RestartService.
 */
package com.galvenex.socialhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zaldalin.model.Site;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SitesSettingsTest extends AppTest {

    private static SitesSettingsActivity openSettings() {
        WebHomeActivity home = startHome();
        clickDrawer(home, R.id.navigation_item_1);
        return next(home, SitesSettingsActivity.class);
    }

    private static RecyclerView list(SitesSettingsActivity settings) {
        return settings.findViewById(R.id.list);
    }

    /**
     * The dialog is returned so callers can check that it stayed open when its input was refused.
     */
    private static AlertDialog enterSite(String name, String url) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        return dialog;
    }

    private static void clickIn(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        idle(100);
    }

    private static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /**
     * Returns the first stored site whose title matches exactly, or null. Tests use the null to
     * confirm a deletion.
     */
    private static Site stored(String title) {
        for (Site site : stored(false)) {
            if (site.getTitle().equals(title)) {
                return site;
            }
        }
        return null;
    }

    @Test
    public void listsNumberedSitesWithABlinkingHint() {
        SitesSettingsActivity settings = openSettings();
        View first = row(list(settings), 0);
        assertEquals("1. Facebook", text(first, R.id.tv_title));
        assertEquals("https://m.facebook.com", text(first, R.id.tv_url));
        // Row 6 is the seventh and last entry. It shows no edit icon and its checkbox is disabled,
        // so it can be neither edited nor switched off.
        View picker = row(list(settings), 6);
        assertEquals(View.GONE, picker.findViewById(R.id.iv_edit).getVisibility());
        assertFalse(picker.findViewById(R.id.checkBox).isEnabled());
        View hint = settings.findViewById(R.id.tvHintBottom);
        assertNotNull(hint.getAnimation());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void addEditDeleteAndEnableAreStored() {
        SitesSettingsActivity settings = openSettings();
        RecyclerView list = list(settings);
        // Position 3 (LinkedIn) starts off, so one tap stores it as enabled (1).
        clickIn(list, 3, R.id.checkBox);
        assertEquals(1, stored("LinkedIn").getIsEnabled());

        shadowOf(settings).clickMenuItem(R.id.ic_action_content_new);
        idle(100);
        enterSite("Example", "https://example.com");
        // five sites are on already, so the new one is stored off
        assertEquals(0, stored("Example").getIsEnabled());
        assertEquals("Site added", snackbar(settings));
        settings.findViewById(R.id.iv_add).performClick();
        idle(100);
        assertTrue(latestDialog().isShowing());
        latestDialog().dismiss();

        // Editing row 0 replaces its title and URL but keeps its enabled flag.
        clickIn(list, 0, R.id.iv_edit);
        enterSite("FB", "https://facebook.com");
        assertEquals(1, stored("FB").getIsEnabled());
        assertEquals("https://facebook.com", stored("FB").getUrl());

        // Worked count: the list had 7 sites, Example made 8, and deleting Twitter leaves 7. Later
        // rows move up, so Example sits at position 6 and is numbered "7.".
        clickIn(list, 1, R.id.iv_delete);
        confirm();
        assertEquals(null, stored("Twitter"));
        assertEquals("7. Example", text(row(list, 6), R.id.tv_title));
    }

    @Test
    public void shareSendsTheAppLink() {
        SitesSettingsActivity settings = openSettings();
        shadowOf(settings).clickMenuItem(R.id.action_share);
        settings.findViewById(R.id.iv_share).performClick();
        // The menu action and the share icon each start a chooser. The two started intents are
        // read in order, and each wrapped EXTRA_INTENT must carry the share text.
        for (int i = 0; i < 2; i++) {
            Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(settings.getString(R.string.aboutus_share), share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void listRefusesChangesPastTheLimits() {
        SitesSettingsActivity settings = openSettings();
        RecyclerView list = list(settings);
        clickIn(list, 3, R.id.checkBox);
        // With LinkedIn on, turning on Reddit is refused with a dialog, and Reddit stays stored
        // off and unchecked.
        clickIn(list, 4, R.id.checkBox);
        assertTrue(text(latestDialog().getWindow().getDecorView(), android.R.id.message).startsWith("You can show at most"));
        assertEquals(0, stored("Reddit").getIsEnabled());
        assertFalse(((CheckBox) row(list, 4).findViewById(R.id.checkBox)).isChecked());

        for (int position = 0; position < 4; position++) {
            clickIn(list, position, R.id.checkBox);
        }
        // LinkedIn and the site picker stay on
        assertEquals(1, stored("LinkedIn").getIsEnabled());
        // Switching off stops at two enabled sites, which is the minimum.
        assertEquals("At least 2 sites must stay on", snackbar(settings));

        // Deletes rows 5 down to 1. Counting down keeps each position pointing at a row that is
        // still there. Worked count: 7 − 5 = 2 sites left, so deleting row 0 is refused with a
        // snackbar and no confirm dialog.
        for (int position = 5; position > 0; position--) {
            clickIn(list, position, R.id.iv_delete);
            confirm();
        }
        clickIn(list, 0, R.id.iv_delete);
        assertEquals(2, stored(false).size());
        assertEquals("At least 2 sites must stay", snackbar(settings));

        // Appends 99 copies of one site to the app's static list. That makes 2 + 99 = 101 entries,
        // past the cap on total sites, so the add icon shows a toast instead of a dialog.
        WebHubApplication.LIST_WEB_APPS.addAll(java.util.Collections.nCopies(99, stored("Facebook")));
        settings.findViewById(R.id.iv_add).performClick();
        assertEquals("No more sites can be added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addSiteDialogRefusesAnEmptyField() {
        SitesSettingsActivity settings = openSettings();
        settings.findViewById(R.id.iv_add).performClick();
        idle(100);
        // A URL of spaces only counts as empty: the dialog stays open, only the URL field gets an
        // error, and the store keeps all 7 sites.
        AlertDialog dialog = enterSite("Example", "  ");
        assertTrue(dialog.isShowing());
        assertEquals("Fill this in", ((EditText) dialog.findViewById(R.id.et_url)).getError().toString());
        assertEquals(null, ((EditText) dialog.findViewById(R.id.et_name)).getError());
        assertEquals(7, stored(false).size());
    }

    @Test
    public void changesOfferARestartThatReopensTheHome() {
        SitesSettingsActivity settings = openSettings();
        clickIn(list(settings), 3, R.id.checkBox);
        // Once a change is made, Back does not finish the screen. It offers a restart in a
        // snackbar instead.
        settings.onBackPressed();
        idle(100);
        assertFalse(settings.isFinishing());
        assertEquals("Web Hub restarts to show your changes.", snackbar(settings));
        settings.findViewById(R.id.snackbar_action).performClick();
        assertEquals(RestartService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        // After 1600 ms the service has scheduled an alarm that reopens WebHomeActivity and has
        // killed the app's process.
        idle(1600);
        AlarmManager alarms = settings.getSystemService(AlarmManager.class);
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WebHomeActivity.class.getName(), scheduled.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartToastShowsUntilTheHomeStartsOrThirtySecondsPass() {
        // Creating the service alone shows a toast. Once the home has started,
        // RestartService.isStarted is true, and the service stops itself within a second.
        ServiceController<RestartService> service = Robolectric.buildService(RestartService.class).create();
        assertTrue(ShadowToast.shownToastCount() > 0);
        startHome();
        idle(1000);
        assertTrue(RestartService.isStarted);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The flag is static, so it is reset here; otherwise the second service would see the
        // first test's start.
        RestartService.isStarted = false;
        ServiceController<RestartService> unanswered = Robolectric.buildService(RestartService.class).create();
        // The service is still running at 29 s and has stopped by 30.1 s, which brackets a
        // 30-second cutoff.
        idle(29000);
        assertFalse(shadowOf(unanswered.get()).isStoppedBySelf());
        idle(1100);
        assertTrue(shadowOf(unanswered.get()).isStoppedBySelf());
    }
}
