/*
 * Checks SplashActivity, whose path depends on the stored first start time. At 0 it shows the
 * agreement dialog. btnAgree stores the time and the agreed flag and starts MainActivity;
 * btnAgreement finishes without storing either. Once a time is stored, no dialog shows and
 * MainActivity starts after two seconds. The dialog text and the footer carry clickable spans that
 * open the policy URLs held in string resources.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** First start: agreement dialog, Agree/Exit, and the delayed start of later launches. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartAgreeOpensMainAndStoresStartTime() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A fresh install has no first start time, and with no time stored the dialog shows.
        assertEquals(0, AppPrefs.getInstance(splash).getFirstStartTime());

        dialog.findViewById(R.id.btnAgree).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Agreeing stores the current time, so later launches skip the dialog.
        assertTrue(AppPrefs.getInstance(splash).getFirstStartTime() > 0);
        assertTrue(AppPrefs.getInstance(splash).isAgreed());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartExitClosesWithoutStoring() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAgreement).performClick();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(AppPrefs.getInstance(splash).isAgreed());
    }

    @Test
    public void laterStartOpensMainAfterTwoSeconds() {
        // A stored start time marks this as a later launch.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setFirstStartTime(System.currentTimeMillis());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        // At 1.9 s nothing has started; another 0.2 s passes the two-second mark and MainActivity
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The agreement text is cut at fixed offsets: both titles must open their policy pages. */
    @Test
    public void agreementLinksOpenTermsAndPrivacyPages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        Spanned text = (Spanned) message.getText();
        // The spans must cover exactly the two bracketed titles; any shift in the cut offsets
        // changes these substrings and fails the checks.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《服务条款》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Calling onClick directly runs the span's action: each opens an intent whose data is the
        // URL from resources.
        links[0].onClick(message);
        assertEquals(splash.getString(R.string.service_policy_url),
                shadowOf(splash).getNextStartedActivity().getDataString());
        links[1].onClick(message);
        assertEquals(splash.getString(R.string.privacy_policy_url),
                shadowOf(splash).getNextStartedActivity().getDataString());

        // The splash footer also has two spans; only the second, the privacy link, is checked.
        TextView footer = splash.findViewById(R.id.logo_time);
        Spanned footerText = (Spanned) footer.getText();
        ClickableSpan[] footerLinks = footerText.getSpans(0, footerText.length(), ClickableSpan.class);
        assertEquals(2, footerLinks.length);
        footerLinks[1].onClick(footer);
        assertEquals(splash.getString(R.string.privacy_policy_url),
                shadowOf(splash).getNextStartedActivity().getDataString());
    }
}
