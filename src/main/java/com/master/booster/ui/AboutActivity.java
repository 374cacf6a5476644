/*
 * Shows the about screen: the app's version label, an HTML product description, and a terms line
 * split at its "&" into two tappable links. The first link opens the privacy-policy URL and the
 * second opens the FAQ URL. onCreate sets the layout and calls initViews to wire the back button
 * and labels. It then fills the terms view with buildAboutText and enables link handling, and
 * finish always plays a back transition.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.config.DebugConfig;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;

/**
 * About页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";

    private FrameLayout container;

    /**
     * Holds the uptime of the last five taps on the version label, oldest at index 0. onClick
     * shifts the entries left by one and writes the newest time into the last slot.
     */
    long[] mHits = new long[5];

    private SpannableString buildAboutText() {
        // The search below runs on the decoded text, so an "&amp;" entity in the resource counts
        // as the "&" separator.
        Spanned str = Html.fromHtml(getResources().getString(R.string.description));
        // The Spanned type has no setSpan, so the decoded text is copied into a SpannableString
        // that accepts the link and colour spans added below.
        SpannableString ss = new SpannableString(str);
        int index = ss.toString().indexOf("&");
        if(DebugConfig.DEBUG) Log.d(TAG, "&.index:" + index);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Exceptions from startActivity, such as ActivityNotFoundException when nothing
                // can show the URL, are printed instead of closing the screen.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The first link ends at index - 1, so it leaves out the character just before "&". For
        // text "A & B", "&" is at 2, so the span is [0, 1) and covers only "A".
        ss.setSpan(clickableSpan, 0, index - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK),0, index - 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.faqs)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The second link starts right after "&" and runs to the end of the text. In "A & B" that
        // is [3, 5), which is " B" with its leading space.
        ss.setSpan(clickableSpan, index + 1, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(Color.BLACK),index + 1, str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void initViews() {
        container = (FrameLayout)findViewById(R.id.container);
        ImageView backButton =(ImageView)findViewById(R.id.btn_about_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getIntent().getStringExtra("target");
        TextView descriptionTextView = (TextView)findViewById(R.id.txt_description);

        TextView versionTextView = (TextView)findViewById(R.id.txt_version);
        versionTextView.setOnClickListener(this);
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Prefixes the installed versionName with "v". If the package lookup throws, the label
            // keeps the text from the layout.
            versionTextView.setText("v"+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        descriptionTextView.setText(Html.fromHtml(getString(R.string.product_description)));
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the back button's finish and every other finish use the back
        // enter/exit animation pair.
        overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_version:
                //最后一个下标：最新的处理
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.activity_about);
        initViews();
        TextView termsTextView = (TextView)findViewById(R.id.txt_apply_terms);
        termsTextView.setText(buildAboutText());
        // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // setStatusBarColor exists only from Lollipop on, so older versions keep the default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.activity_statusbar_background)));
        }
    }
}
