package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.data.ad.AdLoader;

public class AboutFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AboutFragment";

    private View root;


    /**
     * Inflates the banner layout and requests a native ad with the height from
     * R.integer.me_facebook_ad_height. The callback overrides nothing.
     */
    private void showAd(RelativeLayout nativeAdContainer) {

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_about_list_banner, null, false);
        nativeAdContainer.addView(view);

        AdLoader.getInstance(getContext()).loadAd(getContext(), 0, view, true, getResources().getInteger(R.integer.me_facebook_ad_height), new AdLoader.AdCallback() {
        });
    }

    private void initViews() {
        TextView dayCount = (TextView) root.findViewById(R.id.day_count_txt);
        String install = getResources().getString(R.string.install_apk_days);
        long installTime = AppPrefs.getInstance(getContext()).getFirstStartTime();

        // Days since install, counting the first day as 1: elapsed ms divided by 86400000,
        // truncated, plus one. For example, 36 hours gives 2 days.
        dayCount.setText(Html.fromHtml(String.format(install, ((int) ((System.currentTimeMillis() - installTime) / (1000 * 60 * 60 * 24)) + 1) + " days")));
        TextView userCountText = (TextView) root.findViewById(R.id.counsoumer_txt);
        String userCountFormat = getResources().getString(R.string.cousoumer_count);
        long userCount = AppPrefs.getInstance(getContext()).getUserCount();

        // Zero means no stored count. A value in 10000..19999 is generated and saved once, so
        // later openings show the same number.
        if (userCount == 0) {
            userCount = (long) (10000 + Math.random() * 10000);
            AppPrefs.getInstance(getContext()).setUserCount(userCount);
        }

        userCountText.setText(Html.fromHtml(String.format(userCountFormat, String.valueOf(userCount))));

        RelativeLayout deviceStatusLayout = (RelativeLayout) root.findViewById(R.id.layout_my_todo_list);
        deviceStatusLayout.setOnClickListener(this);

        LinearLayout setting = (LinearLayout) root.findViewById(R.id.setting_container);
        setting.setOnClickListener(this);


        LinearLayout feedBack = (LinearLayout) root.findViewById(R.id.feedback_container);
        feedBack.setOnClickListener(this);

        LinearLayout share = (LinearLayout) root.findViewById(R.id.share_container);
        share.setOnClickListener(this);

        LinearLayout about = (LinearLayout) root.findViewById(R.id.about_container);
        about.setOnClickListener(this);


        RelativeLayout admobContainer = (RelativeLayout) root.findViewById(R.id.small_ad_container);

        showAd(admobContainer);

    }

    private void sendFeedbackEmail() {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@mail.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        data.putExtra(Intent.EXTRA_TEXT, "这是内容");
        startActivity(data);
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The package name is formatted into the share text, and a chooser picks the target.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.bc_share_content), getActivity().getPackageName()));
        intent = Intent.createChooser(intent, "分享");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.about_fragment, container, false);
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
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_my_todo_list:
                intent = new Intent(getContext(), MyDeviceStatusActivity.class);
                break;
            case R.id.setting_container:
                intent = new Intent(getContext(), MenuActivity.class);
                break;
            case R.id.feedback_container:
                sendFeedbackEmail();
                break;
            case R.id.share_container:
                shareApp();
                break;
            case R.id.about_container:
                intent = new Intent(getContext(), AboutActivity.class);
                break;

        }

        // Feedback and share start their own intents and leave intent null.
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
