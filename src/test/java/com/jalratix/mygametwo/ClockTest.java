/*
 * Checks the level timer shown in activity_main_tv_time against real time. Ticks arrive from a
 * clock thread, so waitTicks sleeps 1.3 s and then idles the main looper to run what was posted.
 * The tests cover level 3 starting at 100, the clock freezing while paused and after leaving the
 * screen, and a time of 1 running out into DialogFailLevel.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalratix.mygametwo.model.DataAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The level's time counts down once a real second while a game runs unpaused. */
public class ClockTest extends GameTestSupport {

    private static final int PAUSE = R.id.activity_main_iv_pause_resume;

    private int time() {
        return Integer.parseInt(((TextView) activity.findViewById(R.id.activity_main_tv_time)).getText().toString());
    }

    /** Waits for the clock thread's real-time ticks and runs them. */
    private static void waitTicks() throws InterruptedException {
        // A real sleep is needed because the ticks follow real elapsed time; 1300 ms leaves room
        // for one tick a second.
        Thread.sleep(1300);
        idle();
    }

    @Test
    public void levelTimeCountsDownWhilePlaying() throws InterruptedException {
        // Stored before launch so the screen opens on level 3, whose time is 100.
        DataAccess.setConfig_CURRENT_LEVEL(RuntimeEnvironment.getApplication(), 3);
        launch();
        activity.findViewById(R.id.activity_main_iv_start_stop).performClick();
        assertEquals(100, time());
        waitTicks();
        // Accepting 95 to 99 tolerates extra ticks from a slow run.
        assertTrue(time() < 100 && time() >= 95);
    }

    @Test
    public void pauseAndLeavingTheScreenStopTheClock() throws InterruptedException {
        launch();
        click(R.id.activity_main_iv_start_stop);
        click(PAUSE);
        int paused = time();
        waitTicks();
        assertEquals(paused, time());
        click(PAUSE);
        waitTicks();
        int left = time();
        assertTrue(left < paused);
        // Leaving the screen pauses the game, so on return tv_paused shows and the time stays put.
        controller.pause();
        waitTicks();
        controller.resume();
        idle();
        assertEquals(left, time());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_tv_paused).getVisibility());
        waitTicks();
        assertEquals(left, time());
    }

    @Test
    public void timeUpOpensTheFailDialog() throws InterruptedException {
        // A remaining time of 1 reaches 0 on the first tick, which ends the level as failed.
        playFrom(new int[]{1, 2, 3, 4, 5, 6, 7}, 30, 5, 1);
        waitTicks();
        assertEquals(0, time());
        Dialog fail = ShadowDialog.getLatestDialog();
        assertTrue(fail instanceof DialogFailLevel && fail.isShowing());
    }
}
