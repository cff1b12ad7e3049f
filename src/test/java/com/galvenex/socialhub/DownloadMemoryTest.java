/*
 * Tests how the home handles a download started from its page, and how the app responds to memory
 * trims and to long stays in the background. The download test follows one storage-permission flow
 * from denial, through the rationale, to a grant. It checks the snackbar at each step and that the
 * DownloadManager gets a request only once the permission is held. The memory test moves the app's
 * visibility flag and the clock to find the moment the process is killed.
 */
package com.galvenex.socialhub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentCallbacks2;
import android.content.pm.PackageManager;
import android.os.Process;
import android.webkit.DownloadListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class DownloadMemoryTest extends AppTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void downloadAsksForStorageThenGoesToTheDownloadManager() {
        WebHomeActivity home = startHome();
        DownloadListener download = shadowOf(page(home)).getDownloadListener();
        DownloadManager manager = home.getSystemService(DownloadManager.class);
        // No storage permission is held yet, so the first download only asks for it and the
        // manager gets no request.
        download.onDownloadStart("https://example.com/a.pdf", "", "attachment; filename=a.pdf", "application/pdf", 10);
        assertArrayEquals(STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(manager).getRequestCount());
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage access was not granted.", snackbar(home));

        // Once a rationale should be shown, the next download shows the explanation snackbar.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        download.onDownloadStart("https://example.com/b.pdf", "", "", "application/pdf", 10);
        assertEquals("Web Hub needs storage access to save downloads.", snackbar(home));

        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Storage access granted. Start the download again.", snackbar(home));
        // The grant result alone does not start the download. Only after the permission is
        // actually held does a repeated download reach the manager, raising its count to 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        download.onDownloadStart("https://example.com/a.pdf", "", "attachment; filename=a.pdf", "application/pdf", 10);
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void processIsKilledAfterNineMinutesInTheBackgroundOnly() {
        WebHomeActivity home = startHome();
        home.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(logged("WebBaseActivity", "#memory TRIM_MEMORY_RUNNING_CRITICAL 2"));

        WebHubApplication.setActivityVisible(false);
        // Five minutes away and then five minutes visible: becoming visible must cancel the
        // countdown, because ten minutes pass in all without a kill.
        idle(5 * 60 * 1000);
        WebHubApplication.setActivityVisible(true);
        idle(5 * 60 * 1000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        WebHubApplication.setActivityVisible(false);
        // Nine minutes away in one stretch: one second short of that, the process is still alive,
        // and at the full nine minutes it is killed.
        idle(9 * 60 * 1000 - 1000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        idle(1000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
