package com.zaldalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A hint that keeps fading in and out until it is stopped.
 */
public class AlphaTextView extends TextView {
    private long mDuration = 1000;
    private boolean mIsVisible = true;

    public AlphaTextView(Context context) {
        super(context);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * How long one fade takes, in milliseconds.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Whether the first fade starts from shown (then fades out) or from hidden (then fades in).
     */
    public void setIsVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(mIsVisible ? 1f : 0f, mIsVisible ? 0f : 1f);
        animation.setDuration(mDuration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }

    public void stop() {
        clearAnimation();
        setVisibility(View.GONE);
    }
}
