/*
 * Checks through Robolectric that ActivityMain puts one AdView banner in its ad box, that stopping
 * a game opens a page ad, that a second stop 140 s later opens none while one at 151 s does, that
 * no page ad opens over another activity, and that a future NO_AD_DEADLINE suppresses both kinds.
 * Each test launches first, and stopGame and pageAd are the shared steps.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The banner and the page ads, through the ad stand-in. */
public class AdsTest extends GameTestSupport {

    /** Stop from a running game: the app tries a page ad. */
    private void stopGame() {
        click(R.id.activity_main_iv_start_stop);
        // Pausing first makes the second start/stop press end the game, the path that tries a page
        // ad.
        click(R.id.activity_main_iv_pause_resume);
        click(R.id.activity_main_iv_start_stop);
    }

    /** The stand-in shows a page ad as a plain Dialog. */
    private static Dialog pageAd() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only an exact Dialog counts, so AlertDialog subclasses such as the welcome or exit
        // dialogs, and dismissed dialogs, give null.
        return d != null && d.getClass() == Dialog.class && d.isShowing() ? d : null;
    }

    @Test
    public void bannerAndPageAdsAtMostOncePer150s() {
        launch();
        ViewGroup box = activity.findViewById(R.id.activity_main_fl_ad);
        assertEquals(1, box.getChildCount());
        assertTrue(box.getChildAt(0) instanceof AdView);
        assertTrue(box.isShown());

        stopGame();
        Dialog ad = pageAd();
        assertNotNull(ad);
        ad.dismiss();
        idle();
        // idleFor moves the main looper's clock 140 s ahead without real waiting, so the next stop
        // falls inside the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(140));
        stopGame();
        assertNull(pageAd());
        // 11 more seconds makes 151 s since the first ad, past the 150 s named in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        stopGame();
        assertNotNull(pageAd());
    }

    @Test
    public void noPageAdOverOtherActivities() {
        launch();
        // setup takes this bare Activity to resumed, so the page ad would have to open over it.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
        // A one-element array lets the lambda set a flag it could not assign as a local.
        boolean[] notShown = {false};
        App.getApp().tryShowPageAdDuringActivity(other, () -> notShown[0] = true);
        idle();
        assertTrue(notShown[0]);
        assertNull(pageAd());
    }

    @Test
    public void noAdsBeforeTheNoAdDeadline() {
        // Written with commit before launch, so the app reads a deadline one hour (3600_000 ms)
        // ahead at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyGameTwoSettings", Context.MODE_PRIVATE)
                .edit().putLong("NO_AD_DEADLINE", System.currentTimeMillis() + 3600_000L).commit();
        launch();
        ViewGroup box = activity.findViewById(R.id.activity_main_fl_ad);
        assertEquals(0, box.getChildCount());
        assertFalse(box.isShown());
        stopGame();
        assertNull(pageAd());
    }
}
