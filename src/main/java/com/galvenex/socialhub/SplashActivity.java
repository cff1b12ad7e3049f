/*
 * Plays a 2.5-second intro animation of the logo and label, then opens WebHomeActivity and
 * finishes. onCreate hides both views, builds the animator set, and 10 ms later shows them and
 * starts it; the set's end listener waits another 500 ms before switching screens. onResume and
 * onPause report visibility to the application.
 */
package com.galvenex.socialhub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SplashActivity extends AppCompatActivity {

    ImageView ivLogo;

    TextView tvLabel;

    AnimatorSet animSet;
    public static final String TAG = "SplashActivity";

    private RelativeLayout parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"#called onCreate   SplashActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ivLogo = (ImageView) findViewById(R.id.imageView);
        tvLabel = (TextView) findViewById(R.id.textView2);
        parentView = (RelativeLayout) findViewById(R.id.rl_parent);

        //Set initial visibility to false
        ivLogo.setVisibility(View.GONE);
        tvLabel.setVisibility(View.GONE);

        setStartupAnimations();

        //Short delay before showing the views and starting the animation
        parentView.postDelayed(new Runnable() {
            public void run() {
                ivLogo.setVisibility(View.VISIBLE);
                tvLabel.setVisibility(View.VISIBLE);
                animSet.setDuration(2500).start();
            }
        }, 10L);
    }

    /**
     * Called when an activity is invisible
     */
    @Override
    protected void onPause() {
        // Cleared when the splash leaves the foreground, so AdsHelper does not show a loaded ad
        // over a hidden screen.
        WebHubApplication.setActivityVisible(false);
        super.onPause();
        Log.i(TAG,"#called onPause end SplashActivity");
    }

    /**
     * Called when an activity is visible
     */

    protected void onResume() {
        WebHubApplication.setActivityVisible(true);
        super.onResume();
        Log.i(TAG,"#called onResume end SplashActivity");
    }

    private void setStartupAnimations() {

        animSet = new AnimatorSet();

        // All four run together: the label fades in while the logo slides in from 1500 px to the
        // right and shrinks from double size to normal.
        animSet.playTogether(ObjectAnimator.ofFloat(tvLabel, "alpha", 0f, 1f),

                ObjectAnimator.ofFloat(ivLogo, "translationX", 1500.0f, 0f),
                ObjectAnimator.ofFloat(ivLogo, "scaleX", 2.0f, 1f),
                ObjectAnimator.ofFloat(ivLogo, "scaleY", 2.0f, 1f));

        animSet.setInterpolator(new AccelerateInterpolator());

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                //Add some delay
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        Intent intent =new Intent(SplashActivity.this,WebHomeActivity.class);
                        startActivity(intent);
                        // finish removes the splash, so back from the home screen does not return
                        // here.
                        finish();


                        Log.i(TAG,"#called onCreate end  SplashActivity");
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
    }
}
