/*
 * Splash screen that shows the product name in a bundled font and a line of agreement links, then
 * decides whether to move on to the main screen. A stored first-start time of 0 marks a launch
 * where that time has not been recorded yet. If no agreement is stored either, a dialog appears
 * that cannot be dismissed by other means: its exit button closes the activity, and its agree
 * button opens the main screen and then records the agreement and the current time. On later
 * launches the main screen opens after two seconds. The overridden startActivity adds a slide-in
 * animation to every launch from here, including the link intents, and back presses are ignored.
 */
package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.config.DebugConfig;
import com.master.booster.data.AppPrefs;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;

public class SplashActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Status bar color can only be set from Lollipop on; older versions keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources()
                    .getColor(R.color.app_theme_color_splash)));
        }


        TextView product = (TextView) findViewById(R.id.logo_product);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Rubik-Medium.ttf");
        product.setTypeface(typeface);


        TextView agreementText = (TextView) findViewById(R.id.logo_time);

        // The spans only react to taps once LinkMovementMethod is installed on the view, which the
        // next line does.
        SpannableString agreementLinks = buildAgreementLinks();
        agreementText.setText(agreementLinks);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        long firstStartTime = AppPrefs.getInstance(this).getFirstStartTime();

        if (DebugConfig.DEBUG) {
            Log.d(TAG, "firstStartTime:" + firstStartTime);
        }
        // The first-start time is written only after the user agrees, or in onClick, so a zero
        // here means neither has happened yet.
        if (firstStartTime == 0) {
            if (!AppPrefs.getInstance(this).isAgreed()) {
                // The first listener handles declining by closing the splash. The second opens the
                // main screen before writing the agreement flag and the first-start time.
                showAgreementDialog(SplashActivity.this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMainActivity();
                        AppPrefs.getInstance(SplashActivity.this).setAgreed(true);
                        AppPrefs.getInstance(SplashActivity.this).setFirstStartTime(System.currentTimeMillis());
                    }
                });
            }
        } else {
            // The 2000 ms delay keeps the splash visible for two seconds before handing over to
            // the main screen.
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMainActivity();
                }
            }, 2000);
        }

    }

    /**
     * Splits the HTML-rendered agreement line at its first "&": text before it links to the
     * service policy and text after it to the privacy policy, both drawn black. Example: in a
     * 20-character line with "&" at index 9, the first spans cover 0 to 8 with an exclusive end,
     * so characters 0–7, and the second spans cover 10 to 20.
     */
    private SpannableString buildAgreementLinks() {
        Spanned htmString = Html.fromHtml(getResources().getString(R.string.htm_splash_agree_desc));
        SpannableString spanableInfo = new SpannableString(htmString);

        int index = spanableInfo.toString().indexOf("&");
        // Opens the service policy URL with a view intent; any exception, such as no app able to
        // handle the URL, is caught and printed, so the tap then does nothing.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(getString(R.string.service_policy_url));
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        int start = 0;
        int end = index - 1;
        spanableInfo.setSpan(clickableSpan1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私协议链接
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(getString(R.string.privacy_policy_url));
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        start = index + 1;
        // The Spanned and spanableInfo hold the same text, so this length is also the end of
        // spanableInfo.
        end = htmString.length();
        spanableInfo.setSpan(clickableSpan2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }

    /**
     * Finishing right after the launch drops the splash from the back stack, so backing out of the
     * main screen does not return here.
     */
    private void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Records the first-start time if it is still unset, without looking at the agreement
        // flag, and then opens the main screen.
        if (v.getId() == R.id.img_main_menu) {
            if (AppPrefs.getInstance(this).getFirstStartTime() == 0) {
                AppPrefs.getInstance(this).setFirstStartTime(System.currentTimeMillis());
            }
            openMainActivity();
        }
    }


    /**
     * Builds and shows the agreement dialog. The message gets two link spans placed at fixed
     * offsets from a searched marker, and each button dismisses the dialog before running its
     * listener. The layout is inflated and links are launched through the given context, while the
     * URL strings come from this activity's resources.
     */
    public void showAgreementDialog(final Context context, final OnClickListener exitListener, final OnClickListener agreeListener) {
        final AlertDialog dialog = (new AlertDialog.Builder(context)).create();
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_service_agreement, null, false);
        TextView exitBtn = (TextView) dialogView.findViewById(R.id.btnAgreement);
        TextView agreeBtn = (TextView) dialogView.findViewById(R.id.btnAgree);
        final TextView messageView = (TextView) dialogView.findViewById(R.id.txtMessage);

        Spanned htmString = Html.fromHtml(context.getResources().getString(R.string.htm_explain_about_angle));

        SpannableString spanableInfo = new SpannableString(htmString);

        // The searched marker is a six-character bracketed title. The offsets below assume the
        // privacy title follows it after one separator character and is also six characters long.
        int index = spanableInfo.toString().indexOf("《服务条款》");
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "&.index:" + index);
        }

        //服务协议链接
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            // Calling super keeps the link color from the text paint, and the next line then turns
            // off the default underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(getString(R.string.service_policy_url));
                    intent.setData(content_url);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Example: with the marker at index 10, the service link covers characters 10–15 (end 16
        // exclusive) and the privacy link covers 17–22 (end 23).
        int start = index;
        int end = index + 6;
        spanableInfo.setSpan(clickableSpan1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私协议链接
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(getString(R.string.privacy_policy_url));
                    intent.setData(content_url);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        start = index + 7;
        end = index + 13;
        spanableInfo.setSpan(clickableSpan2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        messageView.setText(spanableInfo);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        exitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the dialog before the listener finishes the activity or
                // opens the main screen.
                dialog.dismiss();
                exitListener.onClick(v);
            }
        });
        agreeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                agreeListener.onClick(v);

            }
        });
        dialog.setView(dialogView);
        // With both flags false, neither an outside touch nor the back key closes the dialog, so
        // only the two buttons end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Width is fixed at 280 dp converted to pixels, and the edited attributes are written back
        // to the window further down.
        wlp.width = DisplayUtils.dpToPx(context, 280);
        window.setGravity(Gravity.CENTER);
        // A BitmapDrawable with no bitmap draws nothing, so only the inflated layout's own
        // background shows.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Empty body: the back key has no effect on the splash screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.null_out);
    }
}
