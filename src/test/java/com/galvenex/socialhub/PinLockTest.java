/*
 * Tests the app's PIN lock, which is built on the lollipin library: turning it on, being asked for
 * the PIN, changing it and turning it off. enter drives CustomPinActivity by child index in its
 * content layout (child 0 is the prompt, 1 the PIN field, 2 the OK button), so it depends on that
 * layout's order. The first test uses the home's pause and resume and the clock to check when the
 * lock screen is started, including after the application's onCreate runs again.
 */
package com.galvenex.socialhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.zaldalin.pincode.CustomPinActivity;
import com.zaldalin.pincode.PinCodeSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PinLockTest extends AppTest {

    /** Types a PIN on the lock screen, taps OK and returns the prompt. */
    private static String enter(Activity lock, String pin) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(1)).setText(pin);
        layout.getChildAt(2).performClick();
        // Reads the prompt after the click, so callers see the text the screen shows for the next
        // step.
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    private static ActivityController<WebHomeActivity> home() {
        // Builds the home without the splash and brings it to the resumed state.
        return Robolectric.buildActivity(WebHomeActivity.class).setup();
    }

    @Test
    public void pinLocksTheAppAtStartAndAfterFiveSecondsAway() {
        ActivityController<WebHomeActivity> home = home();
        clickDrawer(home.get(), R.id.navigation_item_4);
        // The home is paused, as it would be when another screen opens over it.
        home.pause();
        PinCodeSettingsActivity settings = next(home.get(), PinCodeSettingsActivity.class);
        // With no PIN set, opening the settings starts no lock screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.btn_pin_on).performClick();
        CustomPinActivity turnOn = next(settings, CustomPinActivity.class);
        // A two-digit PIN is refused and the screen keeps asking. A valid PIN must then be entered
        // twice.
        assertTrue(enter(turnOn, "12").startsWith("A PIN has 4 digits."));
        assertEquals("Enter the new PIN again", enter(turnOn, "1234"));
        enter(turnOn, "1234");
        assertTrue(turnOn.isFinishing());

        // back on the app's own screens within the timeout: no lock
        home.resume();
        // Resuming right away starts no lock screen.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause();
        // Six seconds away, more than the five in the test's name, brings up the lock screen on
        // resume.
        idle(6000);
        home.resume();
        CustomPinActivity lock = next(home.get(), CustomPinActivity.class);
        // A wrong PIN leaves the lock screen open; only the right one finishes it.
        assertTrue(enter(lock, "0000").startsWith("Wrong PIN."));
        assertFalse(lock.isFinishing());
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        home.pause();
        home.resume();
        // Right after unlocking, a pause followed by a resume does not lock again.
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // a new start locks at once; Back there leaves the app, and a start at once locks again
        ((WebHubApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The application's onCreate has just run again, so the new home starts the lock screen at
        // once, and that screen is built from the recorded intent.
        home = home();
        home.pause();
        ActivityController<CustomPinActivity> left = Robolectric.buildActivity(CustomPinActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        left.get().onBackPressed();
        assertTrue(left.get().isFinishing());
        left.pause();
        // Only 500 ms pass, far less than the five seconds above, yet the start from the splash
        // brings up the lock again.
        idle(500);
        lock = next(startHome(), CustomPinActivity.class);
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void pinIsChangedAndTurnedOff() {
        // A home is built and paused first. The app lock is then taken from LockManager and given
        // a PIN directly, without going through the screens.
        home().pause();
        AppLock appLock = LockManager.getInstance().getAppLock();
        appLock.setPasscode("1234");
        PinCodeSettingsActivity settings = Robolectric.buildActivity(PinCodeSettingsActivity.class).setup().get();
        // With a PIN already set, the turn-on button is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_pin_on).getVisibility());

        settings.findViewById(R.id.btn_pin_change).performClick();
        CustomPinActivity change = next(settings, CustomPinActivity.class);
        // Changing the PIN first asks for the old one, then for the new one twice. After a
        // mismatch the new PIN is asked for again from its first entry, so 5678 is typed twice
        // more before the screen finishes.
        assertTrue(enter(change, "1111").startsWith("Wrong PIN."));
        assertEquals("Enter a new PIN", enter(change, "1234"));
        enter(change, "5678");
        assertTrue(enter(change, "5679").startsWith("The PINs did not match."));
        enter(change, "5678");
        enter(change, "5678");
        assertTrue(change.isFinishing());
        assertTrue(appLock.checkPasscode("5678"));

        settings.findViewById(R.id.btn_pin_off).performClick();
        CustomPinActivity off = next(settings, CustomPinActivity.class);
        enter(off, "5678");
        assertTrue(off.isFinishing());
        // Turning the lock off needs the current PIN once and leaves no passcode set.
        assertFalse(appLock.isPasscodeSet());
    }
}
