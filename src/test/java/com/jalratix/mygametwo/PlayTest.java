/*
 * Robolectric tests that play ActivityMain's seven-tile game from its main screen. Each test
 * either launches and presses Start to get a random deal, or calls playFrom with a fixed board,
 * score, lives and time, then taps tiles in pairs and reads the score, lives and time texts. The
 * asserted rules are these: a pair that sums to 10 or holds a 10 scores 10 points and is dealt
 * anew; any other pair costs a life and leaves the sum's digits on the tiles; an 11 tile refuses
 * taps. Reaching 100 points opens DialogPassLevel, and losing the last life opens DialogFailLevel.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalratix.mygametwo.model.DataAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Dealing, picking pairs, scoring, lives, and the pass and fail dialogs. */
public class PlayTest extends GameTestSupport {

    /**
     * START is the Start/Stop icon and PAUSE the Pause/Resume icon; both are clicked through the
     * inherited click helper.
     */
    private static final int START = R.id.activity_main_iv_start_stop, PAUSE = R.id.activity_main_iv_pause_resume;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The result dialog once its buttons have appeared. */
    private Dialog result() {
        // The pass and fail dialogs enable their buttons after a delay, so the main looper's clock
        // is advanced two seconds first; the newest dialog is then the result dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startDealsAndAPairOfTenScores() {
        launch();
        click(START);
        // After Start, none of the seven positions may show an "_off" image or a pick.
        for (int pos = 0; pos < 7; pos++) assertFalse(tileImage(pos).endsWith("_off") || tilePicked(pos));
        assertEquals("0", text(R.id.activity_main_tv_score));
        assertEquals("×5", text(R.id.activity_main_tv_life));
        // The returned positions are expected to score, so they must form a matching pair in the
        // current deal.
        int[] p = dealUntilMatch();
        clickTile(p[0]);
        assertTrue(tilePicked(p[0]));
        clickTile(p[1]);
        assertEquals("10", text(R.id.activity_main_tv_score));
        assertEquals("×5", text(R.id.activity_main_tv_life));
        // A scored pair clears both picks.
        assertFalse(tilePicked(p[0]) || tilePicked(p[1]));
        // A new game resets score, lives and time.
        click(PAUSE);
        // After pausing, the first Start press acts as Stop and the second begins a new game,
        // which the three checks below confirm.
        click(START);
        click(START);
        assertEquals("0", text(R.id.activity_main_tv_score));
        assertEquals("×5", text(R.id.activity_main_tv_life));
        assertEquals("120", text(R.id.activity_main_tv_time));
    }

    @Test
    public void sumsOfTenAndCrownPairsScoreAndAreDealtAnew() {
        // The pairs are (0,1) 3+7, (2,3) the crown 10 with 2, and (4,5) 4+6; position 6 is never
        // tapped.
        int[] start = {3, 7, 10, 2, 4, 6, 1};
        // The playFrom arguments are board, score 0, five lives and 120 seconds.
        playFrom(start, 0, 5, 120);
        boolean dealtAnew = false;
        for (int pos = 0; pos < 6; pos += 2) {
            clickTile(pos);
            clickTile(pos + 1);
            // Each match adds 10, so the score is 10 after pos 0, 20 after pos 2 and 30 after pos
            // 4, which is 5 * (pos + 2).
            assertEquals(String.valueOf(5 * (pos + 2)), text(R.id.activity_main_tv_score));
            // The flags are ORed because a fresh deal can repeat a value; one changed tile over
            // the three pairs is enough.
            dealtAnew |= tileValue(pos) != start[pos] || tileValue(pos + 1) != start[pos + 1];
        }
        assertEquals("×5", text(R.id.activity_main_tv_life));
        assertTrue(dealtAnew);
    }

    @Test
    public void missesCostALifeAndEmptyTilesAreRefusedThenDealtAnew() throws Exception {
        // Each created MediaPlayer is appended to players, so the last entry is the most recent
        // sound.
        List<MediaPlayer> players = playableSounds(1000);
        // Position 6 holds 11, the empty tile that refuses taps.
        playFrom(new int[]{7, 8, 2, 3, 9, 9, 11}, 0, 5, 120);
        clickTile(6);
        assertFalse(tilePicked(6));
        MediaPlayer refusal = players.get(players.size() - 1);
        // A refused tap plays sound_2.
        assertEquals(R.raw.sound_2, sound(refusal));
        assertTrue(refusal.isPlaying());
        clickTile(0);
        // Tapping a picked tile a second time unpicks it.
        clickTile(0);
        assertFalse(tilePicked(0));
        clickTile(0);
        clickTile(1); // 7 + 8 = 15 splits into 1 and 5
        assertEquals(1, tileValue(0));
        assertEquals(5, tileValue(1));
        // Each miss costs one life, so 5 becomes 4.
        assertEquals("×4", text(R.id.activity_main_tv_life));
        clickTile(2);
        clickTile(3); // 2 + 3 = 5 stays on the second tile
        assertEquals(5, tileValue(3));
        assertEquals("×3", text(R.id.activity_main_tv_life));
        // The two misses left a 5 on tile 1 (from 15) and on tile 3 (from 5), so this pair sums to
        // 10 and scores.
        clickTile(1);
        clickTile(3); // 5 + 5
        clickTile(4);
        clickTile(5); // 9 + 9 = 18 splits into 1 and 8
        assertEquals(1, tileValue(4));
        assertEquals(8, tileValue(5));
        assertEquals("10", text(R.id.activity_main_tv_score));
        // Three misses and one match give 10 points and two lives.
        assertEquals("×2", text(R.id.activity_main_tv_life));
        // Dealt anew at each of the four pairs; each deal gives an empty tile 2 times in 27.
        assertTrue(tileValue(6) != 11);
    }

    @Test
    public void hundredPointsPassUnlockTheNextLevelAndNextMovesThere() {
        // Starting at 90 points with 3+7 on tiles 0 and 1, one match reaches 100.
        playFrom(new int[]{3, 7, 1, 1, 1, 1, 1}, 90, 5, 120);
        clickTile(0);
        clickTile(1);
        // Passing raises the unlocked maximum to 2 before the dialog is read.
        assertEquals(2, DataAccess.getConfig_UNLOCK_LEVEL_MAX(activity));
        Dialog pass = result();
        assertTrue(pass instanceof DialogPassLevel && pass.isShowing());
        // Below level 9 the stay button shows the stay-here string; passingLevelNineOffersOnlyOk
        // shows it reading OK instead.
        assertEquals(activity.getString(R.string.my_game_two_stay_here),
                ((TextView) pass.findViewById(R.id.dialog_pass_level_tv_stay)).getText().toString());
        View next = pass.findViewById(R.id.dialog_pass_level_tv_next);
        assertTrue(next.isShown() && next.isEnabled());
        // Next closes the dialog, moves to level 2 and shows Start again.
        next.performClick();
        idle();
        assertFalse(pass.isShowing());
        assertEquals(2, DataAccess.getConfig_CURRENT_LEVEL(activity));
        assertEquals("Level 2", text(R.id.activity_main_tv_level));
        assertEquals(View.VISIBLE, activity.findViewById(START).getVisibility());
    }

    @Test
    public void passingLevelNineOffersOnlyOk() {
        // Both values are stored before playFrom launches, so the game begins at level 9.
        DataAccess.setConfig_CURRENT_LEVEL(RuntimeEnvironment.getApplication(), 9);
        DataAccess.setConfig_UNLOCK_LEVEL_MAX(RuntimeEnvironment.getApplication(), 9);
        playFrom(new int[]{3, 7, 1, 1, 1, 1, 1}, 90, 5, 40);
        clickTile(0);
        clickTile(1);
        Dialog pass = result();
        // At level 9 the Next button is GONE, and both stored levels stay at 9 after OK.
        assertEquals(View.GONE, pass.findViewById(R.id.dialog_pass_level_tv_next).getVisibility());
        TextView ok = pass.findViewById(R.id.dialog_pass_level_tv_stay);
        assertEquals("OK", ok.getText().toString());
        assertTrue(ok.isShown() && ok.isEnabled());
        ok.performClick();
        idle();
        assertFalse(pass.isShowing());
        assertEquals(9, DataAccess.getConfig_CURRENT_LEVEL(activity));
        assertEquals(9, DataAccess.getConfig_UNLOCK_LEVEL_MAX(activity));
        assertEquals(View.VISIBLE, activity.findViewById(START).getVisibility());
    }

    @Test
    public void noLivesLeftOpensTheFailDialogAndContinueReturnsToTheLevelScreen() {
        // 2+3 is a miss, and with one life it leaves ×0.
        playFrom(new int[]{2, 3, 1, 1, 1, 1, 1}, 40, 1, 120);
        clickTile(0);
        clickTile(1);
        assertEquals("×0", text(R.id.activity_main_tv_life));
        Dialog fail = result();
        assertTrue(fail instanceof DialogFailLevel && fail.isShowing());
        clickTile(2); // the game is over: no pick
        assertFalse(tilePicked(2));
        View cont = fail.findViewById(R.id.dialog_fail_level_tv_continue);
        assertTrue(cont.isShown() && cont.isEnabled());
        cont.performClick();
        idle();
        assertFalse(fail.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(START).getVisibility());
        // After Continue the score panel is hidden and the tiles show their "_off" images again.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_rl_score).getVisibility());
        assertTrue(tileImage(2).endsWith("_off"));
    }
}
