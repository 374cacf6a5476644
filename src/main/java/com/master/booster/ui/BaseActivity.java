/*
 * Common superclass for the app's activities; it adds nothing to AppCompatActivity.
 */
package com.master.booster.ui;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
