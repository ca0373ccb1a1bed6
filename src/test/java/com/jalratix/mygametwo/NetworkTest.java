/*
 * Checks that DialogNoNetwork opens while ActivityMain is resumed and there is no active network,
 * and closes once the network returns. Connectivity comes from the shadowed ConnectivityManager,
 * and looper time is advanced so the periodic check runs. While the screen is paused the check is
 * skipped, and a resume shows the dialog again.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** While ActivityMain is in front, DialogNoNetwork shows as long as there is no network. */
public class NetworkTest extends GameTestSupport {

    private static void idleSeconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void noNetworkDialogComesAndGoes() {
        launch();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager cm = shadowOf(manager);
        // Kept so the same network can be restored later.
        NetworkInfo network = manager.getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);
        // 4 s of looper time lets the periodic check see the lost network.
        idleSeconds(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogNoNetwork);
        assertTrue(dialog.isShowing());

        cm.setActiveNetworkInfo(network);
        idleSeconds(4);
        assertFalse(dialog.isShowing());

        // Not checked while the screen is not in front.
        cm.setActiveNetworkInfo(null);
        controller.pause();
        idleSeconds(10);
        // No DialogNoNetwork may be showing while paused, even after 10 s.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogNoNetwork && ShadowDialog.getLatestDialog().isShowing());
        controller.resume();
        idle();
        // Right after resume, idling without moving the clock is enough to show the dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogNoNetwork);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
