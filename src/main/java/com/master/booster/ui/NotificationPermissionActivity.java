/*
 * Inflates the activity_notification_permission layout and starts its Lottie animation once.
 * playLottieAnimation has to follow setContentView, because it finds the animation view by id.
 */
package com.master.booster.ui;

import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.R;

public class NotificationPermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);
        playLottieAnimation();
    }

    private void playLottieAnimation(){
        LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.notification_permission_animation);
        lottieAnimationView.playAnimation();
    }
}
