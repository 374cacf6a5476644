/*
 * Robolectric test that walks the launch flow and records each screen. show moves the fake clock 1
 * s, lays out a root that never got a size, writes a PNG and prints the visible texts that
 * collectTexts gathers by walking the view tree. The steps must run in order: the agreement dialog
 * exists only after the splash has started and idled, and the next activity's intent only after
 * Agree is clicked.
 */
package com.master.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.master.booster.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app under Robolectric as a launcher would: SplashActivity, its agreement dialog's Agree,
 * then the MainActivity it opens. Writes a PNG of each screen to target/screens/ and prints each
 * screen's visible texts. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The home page's spinning circles restart themselves on end; frames wait for the clock.
        ShadowChoreographer.setPaused(true);
        // A launcher-style intent, so SplashActivity gets the same action and category as from the
        // home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start and resume and makes it visible.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Runs the tasks the activity posted to the main looper while starting.
        idleMainLooper();
        show("splash", splash.get().getWindow().getDecorView());

        // The dialog shown most recently; if the splash shows none this is null and the next line
        // throws.
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("agreement", agreement.getWindow().getDecorView());
        // Needs the dialog's layout to contain btnAgree.
        agreement.findViewById(R.id.btnAgree).performClick();

        // Robolectric records the started intent instead of launching it, so the next activity is
        // built by hand from it.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // The class comes from the intent, so the test follows whatever activity the splash
        // starts.
        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
        idleMainLooper();
        show(mainClass.getSimpleName(), main.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws Exception {
        // Moves the fake clock 1 s, so delayed posts and paused frames run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A root that was never laid out has width 0, which would make createBitmap throw, so it
        // gets a 1080x1920 pixel layout instead.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory, and mkdirs does nothing when the folder
        // already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // Prints the name, then each text on its own indented line.
        System.out.println("== " + name + ":" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Views that are not VISIBLE are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
