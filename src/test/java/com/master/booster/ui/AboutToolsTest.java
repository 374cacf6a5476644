/*
 * Starts the About and Tools activities and checks their texts. It checks where their links and
 * buttons lead through the intents recorded by the activity shadow, and that each back button
 * finishes the activity.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.master.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About and Tools screens: version, links, buttons. */
@RunWith(RobolectricTestRunner.class)
public class AboutToolsTest {

    @Test
    public void aboutShowsVersionAndOpensPrivacyAndFaqPages() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected text is the package's versionName with a "v" prefix.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("v" + version, ((TextView) about.findViewById(R.id.txt_version)).getText().toString());

        TextView terms = about.findViewById(R.id.txt_apply_terms);
        Spanned text = (Spanned) terms.getText();
        // The terms text must hold exactly two clickable spans. The first opens the privacy policy
        // and the second the FAQ.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Clicking the span directly starts a VIEW intent, which the shadow records.
        links[0].onClick(terms);
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(about.getString(R.string.privacy_policy_url), privacy.getDataString());
        links[1].onClick(terms);
        // The faqs string itself is expected as the data URI.
        assertEquals(about.getString(R.string.faqs), shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.btn_about_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void toolsOpensAppAndNotificationManagers() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        assertEquals(tools.getString(R.string.setting_activity_title),
                ((TextView) tools.findViewById(R.id.title_content)).getText().toString());
        // getNextStartedActivity consumes intents in order, so each click is checked right after
        // it.
        tools.findViewById(R.id.app_manager_item).performClick();
        assertEquals(AppManagerActivity.class.getName(),
                shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.notification_manager_item).performClick();
        assertEquals(NotificationManagerActivity.class.getName(),
                shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.title_back).performClick();
        assertTrue(tools.isFinishing());
    }
}
