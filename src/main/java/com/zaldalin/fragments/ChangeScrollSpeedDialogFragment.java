/*
 * Shows two seek bars and writes each move to shared preferences at once, so OK only closes the
 * dialog and has nothing to save. The speed bar writes to the scroll preferences that WebFragment
 * reads when auto scroll starts. The other bar writes to a separate preference file and asks the
 * host activity to react right away.
 */
package com.zaldalin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.galvenex.socialhub.R;
import com.zaldalin.utils.MyUtils;

/**
 * Sets the auto scroll speed that {@link WebFragment#scrollDown()} uses, and the "brightness"
 * (0 to 190) that the host activity reads in brightnessChanged.
 */
public class ChangeScrollSpeedDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String PREFS_SCROLL = "isAutoScroll";
    public static final String KEY_SCROLL_SPEED = "scrollSpeed";
    /**
     * Used as the speed when nothing is stored; WebFragment adds 1 to it, so the default scrolls 4
     * pixels per step.
     */
    public static final int DEFAULT_SCROLL_SPEED = 3;
    private static final String PREFS_AD = "ad";
    private static final String KEY_BRIGHTNESS = "brightness";

    public static ChangeScrollSpeedDialogFragment newInstance() {
        return new ChangeScrollSpeedDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scroll_speed, null);
        SeekBar speed = (SeekBar) view.findViewById(R.id.sb_speed);
        speed.setProgress(getActivity().getSharedPreferences(PREFS_SCROLL, Context.MODE_PRIVATE)
                .getInt(KEY_SCROLL_SPEED, DEFAULT_SCROLL_SPEED));
        // The listener is attached after setProgress, so loading the stored value writes nothing
        // back and doesn't call brightnessChanged.
        speed.setOnSeekBarChangeListener(this);
        SeekBar brightness = (SeekBar) view.findViewById(R.id.sb_brightness);
        // Defaults to 1 when no value is stored yet.
        brightness.setProgress(getActivity().getSharedPreferences(PREFS_AD, Context.MODE_PRIVATE).getInt(KEY_BRIGHTNESS, 1));
        brightness.setOnSeekBarChangeListener(this);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_scroll_speed)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any bar other than the speed bar is treated as the brightness bar; only these two bars
        // get this listener.
        if (seekBar.getId() == R.id.sb_speed) {
            getActivity().getSharedPreferences(PREFS_SCROLL, Context.MODE_PRIVATE).edit().putInt(KEY_SCROLL_SPEED, progress).apply();
        } else {
            // apply() updates the in-memory preferences at once, so brightnessChanged on the next
            // line already reads the new value; the host must implement
            // OnAutoScrollChangedListener or the cast throws.
            getActivity().getSharedPreferences(PREFS_AD, Context.MODE_PRIVATE).edit().putInt(KEY_BRIGHTNESS, progress).apply();
            ((MyUtils.OnAutoScrollChangedListener) getActivity()).brightnessChanged();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
