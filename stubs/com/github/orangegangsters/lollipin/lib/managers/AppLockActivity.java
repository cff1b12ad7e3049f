/*
 * Builds a PIN screen in code with a prompt, a four-digit number field and an OK button. The
 * intent's type selects the steps, which run as a small state machine: current PIN, new PIN, then
 * the new PIN again.
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the PIN lock library's lock screen (the library is not served here), built in code.
 * The intent's {@link AppLock#EXTRA_TYPE} says what it does: turn a PIN on (entered twice), change
 * it (the current one, then the new one twice), turn it off (the current one) or unlock (the
 * current one; Back there leaves the app). An entry shorter than four digits and a wrong PIN are
 * refused with a message.
 */
public abstract class AppLockActivity extends AppCompatActivity {
    private static final int PIN_LENGTH = 4;
    private static final int STEP_CURRENT = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private int mType;
    private int mStep;
    private String mFirstPin;
    private TextView mPrompt;
    private EditText mPinField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
        mStep = mType == AppLock.ENABLE_PINLOCK ? STEP_NEW : STEP_CURRENT;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        mPrompt = new TextView(this);
        mPrompt.setTextSize(20);
        mPinField = new EditText(this);
        mPinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mPinField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(mPinField.getText().toString());
            }
        });
        layout.addView(mPrompt);
        layout.addView(mPinField);
        layout.addView(ok);
        setContentView(layout);
        showStep("");
    }

    private void showStep(String message) {
        String prompt = mStep == STEP_NEW ? "Enter a new PIN" : mStep == STEP_CONFIRM ? "Enter the new PIN again" : "Enter your PIN";
        mPrompt.setText(message.isEmpty() ? prompt : message + "\n" + prompt);
        mPinField.setText("");
    }

    private void onPinEntered(String pin) {
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (pin.length() < PIN_LENGTH) {
            showStep("A PIN has " + PIN_LENGTH + " digits.");
        } else if (mStep == STEP_CURRENT && !appLock.checkPasscode(pin)) {
            showStep("Wrong PIN.");
        } else if (mStep == STEP_CURRENT && mType == AppLock.CHANGE_PIN) {
            mStep = STEP_NEW;
            showStep("");
        } else if (mStep == STEP_CURRENT) {
            if (mType == AppLock.DISABLE_PINLOCK) {
                appLock.setPasscode(null);
            } else if (mType == AppLock.UNLOCK_PIN) {
                appLock.unlock();
            }
            done();
        } else if (mStep == STEP_NEW) {
            mFirstPin = pin;
            mStep = STEP_CONFIRM;
            showStep("");
        } else if (pin.equals(mFirstPin)) {
            appLock.setPasscode(pin);
            done();
        } else {
            mStep = STEP_NEW;
            showStep("The PINs did not match.");
        }
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mType == AppLock.UNLOCK_PIN) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        LockManager.getInstance().getAppLock().setLastActiveMillis();
        super.onPause();
    }
}
