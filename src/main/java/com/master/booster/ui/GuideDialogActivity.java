/*
 * Shows a hint panel at the bottom of the screen that explains how to grant a permission, with a
 * looping hand animation. The text depends on the "permission" extra: 3 selects the usage-access
 * tip, and any other value selects the recent-apps tip. The app name is filled into either one.
 * After layout, the animation's top margin is set from the tip's line count. Touches on the panel
 * are swallowed, and a touch elsewhere on the root closes the screen.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.R;
import com.master.booster.config.DebugConfig;
import com.master.booster.util.DisplayUtils;

/**
 * 声明访问使用统计辅助功能授权说明
 */
public class GuideDialogActivity extends BaseActivity {
    private RelativeLayout mRootView;

    private void showGuideDialog() {

        // CpuCoolActivity passes 3; a missing extra gives 0.
        final int permission = getIntent().getIntExtra("permission", 0);

        final View dialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_guide, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);


        // Fixes the panel at 102 dp high, pinned to the bottom of the root.
        layoutParams.height = DisplayUtils.dpToPx(GuideDialogActivity.this, 102);
        dialogContentView.setLayoutParams(layoutParams);
        mRootView.addView(dialogContentView);
        setContentView(mRootView);
        dialogContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches on the panel itself, so they never reach the
                // root and close the screen.
                return true;
            }
        });
        String tipText = getString(R.string.guide_recent_key_tip);
        final TextView textView = dialogContentView.findViewById(R.id.text_tip);
        if (permission == 3) {
            tipText = getString(R.string.guide_usage_key_tip);
        }
        // Both tip strings must have one format slot, which takes the app name.
        textView.setText(String.format(tipText, getString(R.string.app_name)));

        final LottieAnimationView animationView = dialogContentView.findViewById(R.id.hand_lottie);

        //布局完成后根据行数调整动画位置
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The line count is only known after layout. Counts other than 1 or 2 leave the
                // margin as it is.
                int lineCount = textView.getLineCount();
                //在这里可以得到行数
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
                if (DebugConfig.DEBUG) {
                    Log.d(GuideDialogActivity.class.getSimpleName(), "lineCount：" + lineCount);
                }
                if (lineCount == 2) {
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.app_guide_lottie_margin_top2);
                } else if (lineCount == 1) {
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.app_guide_lottie_margin_top1);
                }

                animationView.setLayoutParams(layoutParams);
            }
        });

        //动画结束后重新播放
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (isFinishing()) {
                    return;
                }
                // Restarts the hand animation each time it ends, giving an endless loop until the
                // screen closes.
                animationView.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationView.playAnimation();

        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the root closes the screen.
                finish();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // mRootView must be set before showGuideDialog, which adds the panel to it.
        mRootView = (RelativeLayout) findViewById(R.id.root_view);
        showGuideDialog();
    }

}
