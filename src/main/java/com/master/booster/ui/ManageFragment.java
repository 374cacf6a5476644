package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.f;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.master.booster.R;
import com.master.booster.config.DebugConfig;
import com.master.booster.data.ad.AdLoader;

/**
 * Screen with notification and app manager shortcuts plus a native ad.
 */
public class ManageFragment extends f implements View.OnClickListener {


    private static final String TAG = "d";

    private View root;

    /**
     * Same ad request as the about screen: the banner layout, with the height from
     * R.integer.me_facebook_ad_height.
     */
    private void showAd(RelativeLayout nativeAdContainer) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "showAD");
        }

        final View view = LayoutInflater.from(e()).inflate(R.layout.activity_about_list_banner, null, false);

        AdLoader.getInstance(e()).loadNativeAd(e(), 0, view, true, h().getInteger(R.integer.me_facebook_ad_height), new AdLoader.AdCallback() {
        });

    }

    private void initViews() {
        LinearLayout notification = (LinearLayout) root.findViewById(R.id.notification_container);
        LinearLayout appManager = (LinearLayout) root.findViewById(R.id.app_manager_container);

        notification.setOnClickListener(this);
        appManager.setOnClickListener(this);

        RelativeLayout adMobContainer = (RelativeLayout) root.findViewById(R.id.small_ad_container);

        showAd(adMobContainer);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.manage_fragment, container, false);
        initViews();
        return this.root;
    }

    @Override
    public void a(Context activity) {
        super.a(activity);
    }

    @Override
    public void f(Bundle bundle) {
        super.f(bundle);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.notification_container:
                intent = new Intent(e(), NotificationManagerActivity.class);
                break;
            case R.id.app_manager_container:
                intent = new Intent(e(), AppManagerActivity.class);
                break;

            // Any other id leaves intent null, so nothing starts.
            default:
                intent = null;
                break;
        }
        if (intent != null) {
            a(intent);
        }
    }

    @Override
    public void v() {
        // Destroys the AdLoader instance obtained for this context.
        super.v();
        AdLoader.getInstance(e()).destroy();
    }
}
