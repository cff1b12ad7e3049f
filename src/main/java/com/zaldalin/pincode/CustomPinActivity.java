package com.zaldalin.pincode;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

/**
 * The app's PIN lock screen.
 */
public class CustomPinActivity extends AppLockActivity {
}
