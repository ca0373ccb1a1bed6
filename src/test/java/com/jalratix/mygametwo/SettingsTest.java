/*
 * Robolectric tests of ActivityMain's settings menu, sound icon and help icon. menu(item) taps the
 * settings icon and picks an entry from the newest list dialog; choose picks from any follow-up
 * list. The tests cover the keep-screen-on choice, which restarts the activity with the music
 * position when turned off, the music mode choice, the store and policy links with a toast when no
 * app can open them, the policy link by locale, muting through player volumes, and the help text.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalratix.mygametwo.model.DataAccess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The settings menu, the sound switch and the help. */
public class SettingsTest extends GameTestSupport {

    /** Picks an item of the latest list dialog. */
    private void choose(int item) {
        // idle() runs whatever the item's handler posted before the caller checks the result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private void menu(int item) {
        click(R.id.activity_main_iv_setting);
        choose(item);
    }

    private static boolean keepsScreenOn(ActivityMain a) {
        // Keep-on is read from the window's FLAG_KEEP_SCREEN_ON bit, not from the stored setting.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void screenKeepOnAndOffRestartsAtMusicPosition() throws Exception {
        List<MediaPlayer> players = playableSounds(60000);
        launch();
        MediaPlayer music = players.get(0);
        menu(0);
        // Menu entry 0 opens the screen choice, and its entry 1 turns keep-on on.
        choose(1);
        assertTrue(DataAccess.getSettingScreenKeepOn(activity));
        assertTrue(keepsScreenOn(activity));

        // Letting the music play 1.5 s guarantees a saved position of at least 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        menu(0);
        choose(0);
        assertFalse(DataAccess.getSettingScreenKeepOn(activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Turning keep-on off finishes the activity and starts it again with the music position in
        // the intent; the default of -1 would fail the check below.
        int pos = restart.getIntExtra(ActivityMain.INTENT_PARAM_AUTO_SEEK_BGSOUNDPOS, -1);
        assertTrue(pos >= 1500);

        // The old activity is torn down before the new one is built from the restart intent.
        controller.pause().stop().destroy();
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
        idle();
        assertFalse(keepsScreenOn(again));
        MediaPlayer music2 = players.get(players.size() - 1);
        assertEquals(R.raw.sound_bg, sound(music2));
        assertTrue(music2.isPlaying());
        int pos2 = music2.getCurrentPosition(); // looper time moves a few frames
        // The restarted track resumes within 500 ms of the passed position.
        assertTrue(pos2 >= pos && pos2 < pos + 500);
    }

    @Test
    public void musicChoiceStoredAndReplayed() throws Exception {
        List<MediaPlayer> players = playableSounds(60000);
        launch();
        // This is the player in use before the choice, which must end up released.
        MediaPlayer before = players.get(players.size() - 1);
        menu(1);
        choose(1); // A
        assertEquals(1, DataAccess.getConfig_BG_MUSIC_MODE(activity));
        MediaPlayer music = players.get(players.size() - 1);
        assertNotSame(before, music);
        // Changing the mode releases the old player (state END) and creates a new, looping one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        assertEquals(R.raw.sound_bg, sound(music));
        assertTrue(music.isLooping());
        assertTrue(music.isPlaying());
    }

    @Test
    public void storeAndPolicyLinksOrToastWithoutApp() {
        launch();
        menu(2);
        // The rate entry first shows a confirm dialog; its positive button opens the store intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.jalratix.mygametwo", market.getDataString());
        menu(3);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/dev?id="));
        menu(4);
        assertEquals("https://privacy-policy.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // entries 2 to 4 must show the unable_to_process_request toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (int item = 2; item <= 4; item++) {
            int toasts = ShadowToast.shownToastCount();
            menu(item);
            if (item == 2) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
            }
            // Exactly one new toast per entry.
            assertEquals("item " + item, toasts + 1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.unable_to_process_request), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void policyLinkByLanguage() {
        launch();
        menu(4);
        assertEquals("https://privacy-policy.example/tw", shadowOf(activity).getNextStartedActivity().getDataString());
        // After switching the qualifiers, launch() builds a new activity under the new locale,
        // which picks a different policy link.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        launch();
        menu(4);
        assertEquals("https://privacy-policy.example/ch", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void soundSwitchMutesMusicAndEffects() throws Exception {
        List<MediaPlayer> players = playableSounds(60000);
        launch();
        MediaPlayer music = players.get(0);
        click(R.id.activity_main_iv_sound);
        assertFalse(DataAccess.getConfig_SOUND_IS_ON(activity));
        // Muting sets the running music's volume to 0 rather than stopping it.
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
        assertEquals("ic_sound_off", activity.getResources().getResourceEntryName(
                shadowOf(((ImageView) activity.findViewById(R.id.activity_main_iv_sound)).getDrawable()).getCreatedFromResId()));
        clickTile(0); // a refused tap before Start plays an effect
        MediaPlayer effect = players.get(players.size() - 1);
        assertEquals(R.raw.sound_2, sound(effect));
        // Effects created while muted also start at volume 0.
        assertEquals(0f, shadowOf(effect).getLeftVolume(), 0f);

        click(R.id.activity_main_iv_sound);
        assertTrue(DataAccess.getConfig_SOUND_IS_ON(activity));
        // Turning sound back on restores the music to volume 1, and the next effect is also
        // created at 1.
        assertEquals(1f, shadowOf(music).getLeftVolume(), 0f);
        clickTile(0);
        assertEquals(1f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0f);
    }

    @Test
    public void helpShowsTheThreeTeachingTexts() {
        launch();
        click(R.id.activity_main_iv_help);
        // The help dialog's message is the three teaching strings joined by blank lines.
        assertEquals(activity.getString(R.string.my_game_two_teaching_) + "\n\n"
                        + activity.getString(R.string.my_game_two_teaching_1) + "\n\n"
                        + activity.getString(R.string.my_game_two_teaching_2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
