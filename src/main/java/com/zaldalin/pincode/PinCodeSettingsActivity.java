/*
 * Shows whether a PIN lock is set and offers the buttons that fit: turn it on when none is set,
 * change it or turn it off when one is. Each button opens the lock screen with the matching
 * lollipin step type. The state text and buttons are refreshed in onResume, so they show the new
 * state when the lock screen returns. The app's visibility is reported as true on resume and false
 * on pause.
 */
package com.zaldalin.pincode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvenex.socialhub.R;
import com.galvenex.socialhub.WebHubApplication;
import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

/**
 * Turns the PIN on while none is set; changes it or turns it off while one is.
 */
public class PinCodeSettingsActivity extends PinCompatActivity {
    private TextView mPinState;
    private View mPinOn;
    private View mPinChange;
    private View mPinOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code_settings);
        mPinState = (TextView) findViewById(R.id.tv_pin_state);
        mPinOn = findViewById(R.id.btn_pin_on);
        mPinChange = findViewById(R.id.btn_pin_change);
        mPinOff = findViewById(R.id.btn_pin_off);
        mPinOn.setOnClickListener(new PinStep(AppLock.ENABLE_PINLOCK));
        mPinChange.setOnClickListener(new PinStep(AppLock.CHANGE_PIN));
        mPinOff.setOnClickListener(new PinStep(AppLock.DISABLE_PINLOCK));
    }

    @Override
    protected void onResume() {
        WebHubApplication.setActivityVisible(true);
        super.onResume();
        // Read each time the screen comes back rather than once in onCreate, since the PIN may
        // have been set or removed in between.
        boolean isSet = LockManager.getInstance().getAppLock().isPasscodeSet();
        mPinState.setText(isSet ? R.string.pin_is_on : R.string.pin_is_off);
        mPinOn.setVisibility(isSet ? View.GONE : View.VISIBLE);
        mPinChange.setVisibility(isSet ? View.VISIBLE : View.GONE);
        mPinOff.setVisibility(isSet ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        WebHubApplication.setActivityVisible(false);
        super.onPause();
    }

    /**
     * One click listener per step type; the lock screen reads the type from the EXTRA_TYPE extra
     * to decide whether it enables, changes or disables the PIN.
     */
    private class PinStep implements View.OnClickListener {
        private final int mType;

        PinStep(int type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PinCodeSettingsActivity.this, CustomPinActivity.class);
            intent.putExtra(AppLock.EXTRA_TYPE, mType);
            startActivity(intent);
        }
    }
}
