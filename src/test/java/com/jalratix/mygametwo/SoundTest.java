/*
 * Tests of how ActivityMain uses MediaPlayer. playableSounds(ms) collects each created player, and
 * last() returns the newest. Mode 0 plays four tracks in turn without looping, mode 4 loops
 * sound_bg_3, pausing keeps the position, and destroying the activity releases the music and
 * effect players. Refused taps play sound_2, matches sound_1 and misses sound_4.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.jalratix.mygametwo.model.DataAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

/** The background music by mode, paused and resumed at its position, and the effects. */
public class SoundTest extends GameTestSupport {

    /**
     * The tracks in the order mode 0 plays them.
     */
    private static final int[] TRACKS = {R.raw.sound_bg, R.raw.sound_bg_1, R.raw.sound_bg_2, R.raw.sound_bg_3};

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MediaPlayer last(List<MediaPlayer> players) {
        return players.get(players.size() - 1);
    }

    @Test
    public void modeZeroPlaysTheFourInTurn() throws Exception {
        List<MediaPlayer> players = playableSounds(2000);
        launch();
        // The loop runs TRACKS.length + 1 times, so the last turn checks that i % 4 wraps back to
        // sound_bg.
        for (int i = 0; i <= TRACKS.length; i++) {
            MediaPlayer music = last(players);
            assertEquals("turn " + i, TRACKS[i % TRACKS.length], sound(music));
            assertFalse(music.isLooping());
            assertTrue(music.isPlaying());
            idleFor(2200); // the track ends, the next one starts 100 ms later
        }
    }

    @Test
    public void modeFourLoopsTrackD() throws Exception {
        List<MediaPlayer> players = playableSounds(2000);
        DataAccess.setConfig_BG_MUSIC_MODE(RuntimeEnvironment.getApplication(), 4);
        launch();
        MediaPlayer music = last(players);
        assertEquals(R.raw.sound_bg_3, sound(music));
        // Five seconds is more than two 2000 ms lengths, yet the same player keeps looping.
        idleFor(5000);
        assertSame(music, last(players));
        assertTrue(music.isLooping());
        assertTrue(music.isPlaying());
    }

    @Test
    public void musicPausedAndResumedAtItsPosition() throws Exception {
        List<MediaPlayer> players = playableSounds(60000);
        launch();
        MediaPlayer music = last(players);
        idleFor(3000);
        controller.pause();
        assertFalse(music.isPlaying());
        int pos = music.getCurrentPosition();
        assertTrue(pos >= 3000);
        idleFor(3000);
        // The position stays frozen while the activity is paused.
        assertEquals(pos, music.getCurrentPosition());
        controller.resume();
        idle();
        // Resume continues the same player instead of creating a new one.
        assertSame(music, last(players));
        assertTrue(music.isPlaying());
        int now = music.getCurrentPosition(); // looper time may move a few frames
        assertTrue(now >= pos && now < pos + 500);
    }

    @Test
    public void musicAndEffectReleasedWhenTheScreenCloses() throws Exception {
        List<MediaPlayer> players = playableSounds(60000);
        launch();
        MediaPlayer music = last(players);
        clickTile(0); // a refused tap plays an effect
        MediaPlayer effect = last(players);
        controller.pause().stop().destroy();
        // Both the music and the effect player reach END, so each was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState());
    }

    @Test
    public void effectsForRefusedTapMatchAndMiss() throws Exception {
        List<MediaPlayer> players = playableSounds(60000);
        launch();
        clickTile(0); // not playing yet
        assertEquals(R.raw.sound_2, sound(last(players)));

        boolean matched = false, missed = false;
        // Each round deals with Start, then pauses and presses Start again to stop, so the next
        // Start deals anew. The first usable deal is played as a match and the next as a miss; 30
        // deals bound the search.
        for (int deal = 0; deal < 30 && !missed; deal++) {
            click(R.id.activity_main_iv_start_stop); // Start deals anew
            int[] pair = pair(board(), !matched);
            if (pair != null) {
                clickTile(pair[0]);
                clickTile(pair[1]);
                // The first pair played is a match (sound_1), and the later one a miss (sound_4).
                assertEquals(matched ? R.raw.sound_4 : R.raw.sound_1, sound(last(players)));
                if (matched) missed = true;
                matched = true;
            }
            click(R.id.activity_main_iv_pause_resume);
            click(R.id.activity_main_iv_start_stop); // Stop
        }
        assertTrue(missed);
    }

    /** Two pickable tiles that make a match (sum 10 or a crown), or a miss; null when none. */
    private static int[] pair(int[] b, boolean match) {
        for (int i = 0; i < b.length; i++) {
            for (int j = i + 1; j < b.length; j++) {
                // Pairs with an 11 are skipped because that tile refuses taps.
                if (b[i] == 11 || b[j] == 11) continue;
                // The first pair whose match result equals the wanted flag is returned. For
                // example, with {3, 7, …} and match true, the result is {0, 1}.
                if ((b[i] == 10 || b[j] == 10 || b[i] + b[j] == 10) == match) return new int[]{i, j};
            }
        }
        return null;
    }
}
