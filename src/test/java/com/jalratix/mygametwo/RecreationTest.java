/*
 * Tests that ActivityMain keeps its game across controller.recreate(), which saves the instance
 * state, destroys the activity and builds a new one from the bundle. One test reaches a known
 * state, pauses, recreates and compares the board, the score/lives/time texts, the paused label
 * and a live pick. The other checks that a fail dialog shown before recreation is shown again as a
 * new dialog.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The game survives onSaveInstanceState / onRestoreInstanceState. */
public class RecreationTest extends GameTestSupport {

    private static final int PAUSE = R.id.activity_main_iv_pause_resume;
    /**
     * texts() joins these three views, each followed by a space, so one string compares score,
     * lives and time at once.
     */
    private static final int[] TEXTS = {R.id.activity_main_tv_score, R.id.activity_main_tv_life, R.id.activity_main_tv_time};

    private String texts() {
        StringBuilder s = new StringBuilder();
        for (int id : TEXTS) s.append(((TextView) activity.findViewById(id)).getText()).append(' ');
        return s.toString();
    }

    @Test
    public void boardPicksScoreLivesTimeAndStateSurvive() {
        launch();
        click(R.id.activity_main_iv_start_stop);
        int[] p = dealUntilMatch();
        clickTile(p[0]);
        clickTile(p[1]);
        int[] b = board();
        int a = -1, c = -1; // a missing pair: no crown, no empty tile, sum not 10
        // The scan keeps the first pair in board order whose values are both below 10 and do not
        // sum to 10. For example, with {1, 2, …} it stops at a=0, c=1, since 1+2=3.
        for (int i = 0; i < 7 && c < 0; i++)
            for (int j = i + 1; j < 7 && c < 0; j++)
                if (b[i] < 10 && b[j] < 10 && b[i] + b[j] != 10) { a = i; c = j; }
        clickTile(a);
        clickTile(c);
        int picked = c; // it shows the sum or its split, 1..9
        // Picking tile c again after the miss leaves a pick in progress that recreation has to
        // keep.
        clickTile(picked);
        click(PAUSE);
        int[] board = board();
        String texts = texts();
        // Only the score and lives are fixed: 10 from the match and ×4 from the one miss.
        assertTrue(texts.startsWith("10 ×4 "));
        controller.recreate();
        // recreate() builds a new ActivityMain, so the field must point at it before any views are
        // read.
        activity = controller.get();
        idle();
        assertArrayEquals(board, board());
        assertEquals(texts, texts());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_tv_paused).getVisibility());
        assertTrue(tilePicked(picked));
        click(PAUSE);
        clickTile(picked); // the pick is still known: picking again unpicks
        assertFalse(tilePicked(picked));
    }

    @Test
    public void aShownResultComesBackAfterRecreation() {
        // One life and a 2+3 miss end the game and open the fail dialog.
        playFrom(new int[]{2, 3, 1, 1, 1, 1, 1}, 0, 1, 120);
        clickTile(0);
        clickTile(1);
        Dialog before = ShadowDialog.getLatestDialog();
        controller.recreate();
        activity = controller.get();
        idle();
        Dialog after = ShadowDialog.getLatestDialog();
        // The dialog after recreation is a different object, so the new activity rebuilt it from
        // the saved state.
        assertNotSame(before, after);
        assertTrue(after instanceof DialogFailLevel && after.isShowing());
        assertEquals("×0", ((TextView) activity.findViewById(R.id.activity_main_tv_life)).getText().toString());
    }
}
