/*
 * Tools screen with two entries, an app manager and a notification manager, each opening its own
 * activity, plus a back arrow that finishes the screen. It reuses the settings layout and title
 * string. The status bar and the header are both tinted with the settings color, the status bar
 * through ColorUtils.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.util.ColorUtils;

public class ToolsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout appManagerItem;
    private LinearLayout notificationItem;
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout headerLayout;

    /**
     * Must run after setContentView, since every lookup here depends on that layout.
     */
    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources()
                    .getColor(R.color.color_settings_statusbar_bg_color)));
        }
        headerLayout = (RelativeLayout) this.findViewById(R.id.layout_header);
        // The header gets the raw settings color, while the status bar above uses that color as
        // converted by toStatusBarColor.
        headerLayout.setBackgroundColor(getResources().getColor(R.color.color_settings_statusbar_bg_color));
        titleView = (TextView) this.findViewById(R.id.title_content);
        titleView.setText(getResources().getString(R.string.setting_activity_title));
        appManagerItem = (LinearLayout) this.findViewById(R.id.app_manager_item);
        appManagerItem.setOnClickListener(this);
        notificationItem = (LinearLayout) this.findViewById(R.id.notification_manager_item);
        notificationItem.setOnClickListener(this);

        backButton = (ImageView) this.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only the three ids below do anything; clicks from any other view fall through to
        // default.
        switch (v.getId()) {
            case R.id.app_manager_item:
                intent = new Intent(this, AppManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.notification_manager_item:
                intent = new Intent(this, NotificationManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.title_back:
                finish();
                break;

            default:
                break;
        }

    }

}
