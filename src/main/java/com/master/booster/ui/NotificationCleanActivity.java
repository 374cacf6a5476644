/*
 * Inflates the activity_notification_clean layout in onCreate and holds no state, listeners or
 * other logic.
 */
package com.master.booster.ui;

import android.os.Bundle;

import com.master.booster.R;

public class NotificationCleanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean);
    }
}
