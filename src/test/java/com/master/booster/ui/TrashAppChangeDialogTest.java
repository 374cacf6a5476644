/*
 * Checks the leftover flow through PackageChangeReceiver and TrashAppChangeDialog. broadcast
 * delivers a package intent to the receiver that the manifest registers and waits for any
 * background work; the test then reads what the application started. Folders left under
 * Android/data and Android/obb for a removed package make the receiver start TrashAppChangeDialog
 * with their total size. The dialog's open button starts MainActivity, and cancel only closes it.
 * A removal with no folders, a removal of a package still installed, and an add start nothing.
 */
package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.file;
import static com.master.booster.cleaning.JunkFixture.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.receiver.PackageChangeReceiver;
import com.master.booster.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The leftover dialog: an uninstall with leftover folders opens it with their size. */
@RunWith(RobolectricTestRunner.class)
public class TrashAppChangeDialogTest {
    /**
     * The application under test; activities started by the receiver are recorded on it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * What the system sends the receiver that the manifest registers for the action, with the
     * pending result it hands on; waits until work gone on in the background has finished it.
     */
    private void broadcast(String action, String pkg) throws Exception {
        // Package broadcasts carry the package name as a package: URI.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Fails unless the manifest routes this action to PackageChangeReceiver as its first
        // receiver.
        assertEquals(PackageChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
        PackageChangeReceiver receiver = new PackageChangeReceiver();
        // Creates a pending result with code 0, no data, no extras and not ordered, so a goAsync
        // call in the receiver has one to hand out.
        BroadcastReceiver.PendingResult result = ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class,
                "create", from(int.class, 0), from(String.class, null), from(Bundle.class, null), from(boolean.class, false));
        receiver.setPendingResult(result);
        receiver.onReceive(app, intent);
        // If the receiver went async, waits up to 10 s for its background work to finish the
        // pending result.
        if (shadowOf(receiver).wentAsync()) {
            ((ShadowBroadcastPendingResult) Shadow.extract(result)).getFuture().get(10, TimeUnit.SECONDS);
        }
        // Runs anything the receiver posted to the main thread, such as the dialog start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uninstallWithLeftoversOpensTheDialogOpenStartsMainCancelCloses() throws Exception {
        // Leftovers of 300 KB and 200 KB; the message must show their 500 KB sum formatted by
        // SizeFormatter.
        file("Android/data/com.gone.app/files/a.dat", 300 * 1024);
        file("Android/obb/com.gone.app/main.obb", 200 * 1024);
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.gone.app");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TrashAppChangeDialog.class.getName(), started.getComponent().getClassName());
        // The dialog is built from the very intent the receiver started, so it gets that intent's
        // extras.
        TrashAppChangeDialog dialog = Robolectric.buildActivity(TrashAppChangeDialog.class, started).setup().get();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("com.gone.app was uninstalled")
                && message.contains(SizeFormatter.format(500 * 1024)));

        dialog.findViewById(R.id.open_main).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

        // A second dialog from the same intent checks cancel, which starts nothing.
        TrashAppChangeDialog second = Robolectric.buildActivity(TrashAppChangeDialog.class, started).setup().get();
        second.findViewById(R.id.cancel).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void nothingIsShownWithoutLeftoversOrApks() throws Exception {
        file("Android/data/com.still.there/files/a.dat", 100);
        install("com.still.there", "Still");
        // No folders exist for this package, so there is nothing to report.
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.nothing.left");
        // This package is still installed, so its folder is not treated as leftover.
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.still.there");
        // An install never opens the dialog.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.still.there");
        // None of the three broadcasts started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
