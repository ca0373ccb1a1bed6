/*
 * Checks that a stop while paused ends the game with the board kept and its tiles greyed, and that
 * the level arrows move between 1 and the unlocked maximum. The chosen level is stored and
 * survives a relaunch, and each level brings its own background and tile set. looks joins the
 * level text with those resource names so one assert checks all three.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalratix.mygametwo.model.DataAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Stop while paused, and the level arrows. */
public class LevelsTest extends GameTestSupport {

    private static final int START = R.id.activity_main_iv_start_stop, PREV = R.id.activity_main_iv_previous_level,
            NEXT = R.id.activity_main_iv_next_level;

    /** Whether the ad stand-in's page ad is showing; closes it. */
    private static boolean adShownAndClosed() {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains "Ad" ignoring case, so a dialog with
        // such text counts as the page ad.
        if (d != null && d.isShowing()) d.getWindow().getDecorView().findViewsWithText(found, "Ad", View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) return false;
        d.dismiss();
        idle();
        return true;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Level shown, background and tile set, e.g. "Level 6 pic_bg_lev6 ic_num_s2_". */
    private String looks() {
        View outer = activity.findViewById(R.id.activity_main_fl_outer);
        String bg = activity.getResources().getResourceEntryName(shadowOf(outer.getBackground()).getCreatedFromResId());
        return ((TextView) activity.findViewById(R.id.activity_main_tv_level)).getText() + " " + bg + " "
                + tileImage(0).replaceAll("(\\d|crown|empty)(_off)?$", "");
    }

    @Test
    public void stopWhilePausedEndsTheGameKeepingTheBoardAndTriesAnAd() {
        launch();
        click(START);
        // Start hides while a game runs and returns once it ends.
        assertEquals(View.GONE, visibility(START));
        click(R.id.activity_main_iv_pause_resume);
        int[] board = board();
        click(START);
        assertArrayEquals(board, board());
        // Every tile that is not empty must switch to its _off image.
        for (int pos = 0; pos < 7; pos++) assertTrue(board[pos] == 11 || tileImage(pos).endsWith("_off"));
        assertEquals(View.GONE, visibility(R.id.activity_main_iv_pause_resume));
        assertEquals(View.VISIBLE, visibility(START));
        assertTrue(adShownAndClosed());
    }

    @Test
    public void arrowsMoveBetweenOneAndTheUnlockedMaximumAndAreStored() {
        // Unlocks six levels before launch.
        DataAccess.setConfig_UNLOCK_LEVEL_MAX(RuntimeEnvironment.getApplication(), 6);
        launch();
        assertEquals("Level 1 pic_bg_lev1 ic_num_s1_", looks());
        // Prev is hidden on level 1, the lowest.
        assertEquals(View.INVISIBLE, visibility(PREV));
        click(NEXT);
        // The first Next press opens a page ad that must be closed before the other presses.
        assertTrue(adShownAndClosed());
        // Four more presses go from level 2 to 6, the maximum, where Next hides.
        for (int i = 0; i < 4; i++) click(NEXT);
        assertEquals(View.INVISIBLE, visibility(NEXT));
        controller.pause().stop().destroy();
        launch();
        // The level reached is stored, so a new launch opens on level 6 with its own look.
        assertEquals("Level 6 pic_bg_lev6 ic_num_s2_", looks());
        click(PREV);
        assertEquals(5, DataAccess.getConfig_CURRENT_LEVEL(activity));
        // Level 5 uses the tile set with no s1 or s2 part.
        assertEquals("Level 5 pic_bg_lev5 ic_num_", looks());
        assertEquals(View.VISIBLE, visibility(NEXT));
    }
}
