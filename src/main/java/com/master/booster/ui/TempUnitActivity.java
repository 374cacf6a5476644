/*
 * Settings screen that chooses between Celsius and Fahrenheit with a single switch row. Toggling
 * the switch stores the new state in AppPrefs, and refreshUnitState then reads the stored value
 * back to set the row's title and checked state. The same refresh runs in onResume, so the row
 * matches the stored unit whenever the screen comes back. The back icon finishes the screen with a
 * slide-out animation.
 */
package com.master.booster.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.view.SwitchItem;

public class TempUnitActivity extends BaseActivity implements OnClickListener {
    public static final String TAG = "TempUnitActivity";
    FrameLayout contentFrame;
    LinearLayout optionsLayout;
    String celsiusLabel;
    String fahrenheitLabel;
    SwitchItem unitSwitch;

    /**
     * Must run after setContentView, because it looks up views from that layout.
     */
    private void initViews() {
        contentFrame = (FrameLayout) this.findViewById(R.id.content);
        optionsLayout = (LinearLayout) this.findViewById(R.id.options);
        celsiusLabel = getResources().getString(R.string.temp_unit_celsius);
        fahrenheitLabel = getResources().getString(R.string.temp_unit_fahrenheit);

        ImageView backIcon = (ImageView) this.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(this);
        setContentView(R.layout.activity_temperature_unit);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources()
                    .getColor(R.color.color_settings_statusbar_bg_color)));
        }

        initViews();

        // Builds the switch row inside optionsLayout; clicking the row flips the switch's checked
        // state.
        unitSwitch = SwitchItem.create(optionsLayout, true,
                R.string.temp_unit_use_celsius,
                new SwitchItem.OnToggleListener() {
                    @Override
                    public void onToggle(boolean oldState, boolean newState) {
                        // A checked switch means Celsius.
                        AppPrefs.getInstance().setCelsius(newState);
                        refreshUnitState();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unitSwitch.setChecked(!unitSwitch.isChecked());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnitState();
    }

    /**
     * Sets a Celsius title with a checked switch, or a Fahrenheit title with an unchecked switch,
     * so the title always names the stored unit.
     */
    private void refreshUnitState() {
        if (AppPrefs.getInstance().isCelsius()) {
            unitSwitch.setTitle(R.string.temp_unit_celsius);
            unitSwitch.setChecked(true);
        } else {
            unitSwitch.setTitle(R.string.temp_unit_fahrenheit);
            unitSwitch.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The animation is applied after super.finish() so it replaces the default transition for
        // this exit.
        overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) finish();
    }

}
