package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
public class ManageFragment extends Fragment implements View.OnClickListener {


    private static final String TAG = "ManageFragment";

    private View root;

    /**
     * Same ad request as the about screen: the banner layout, with the height from
     * R.integer.me_facebook_ad_height.
     */
    private void showAd(RelativeLayout nativeAdContainer) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "showAD");
        }

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_about_list_banner, null, false);
        nativeAdContainer.addView(view);

        AdLoader.getInstance(getContext()).loadAd(getContext(), 0, view, true, getResources().getInteger(R.integer.me_facebook_ad_height), new AdLoader.AdCallback() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.manage_fragment, container, false);
        initViews();
        return this.root;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.notification_container:
                intent = new Intent(getContext(), NotificationManagerActivity.class);
                break;
            case R.id.app_manager_container:
                intent = new Intent(getContext(), AppManagerActivity.class);
                break;

            // Any other id leaves intent null, so nothing starts.
            default:
                intent = null;
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the AdLoader instance obtained for this context.
        super.onDestroy();
        AdLoader.getInstance(getContext()).destroy();
    }
}
