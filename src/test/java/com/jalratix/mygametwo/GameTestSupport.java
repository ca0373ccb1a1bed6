package com.jalratix.mygametwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app as its launcher does and reads the board from what the tiles show: the tiles are
 * dealt at random, so tests never assume a deal.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {

    protected static final int[] TILE_IDS = {R.id.activity_main_iv_num, R.id.activity_main_iv_num_1,
            R.id.activity_main_iv_num_2, R.id.activity_main_iv_num_3, R.id.activity_main_iv_num_4,
            R.id.activity_main_iv_num_5, R.id.activity_main_iv_num_6};
    private static final Pattern TILE = Pattern.compile("ic_num_(?:s[12]_)?(\\d|crown|empty)(_chked|_off)?");

    protected ActivityController<ActivityMain> controller;
    protected ActivityMain activity;

    /** The launcher intent of the manifest, as the home screen sends it. */
    protected static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Opens ActivityMain from the launcher intent and closes the welcome dialog of a new install. */
    protected ActivityMain launch() {
        controller = Robolectric.buildActivity(ActivityMain.class, launchIntent()).setup();
        activity = controller.get();
        idle();
        Dialog welcome = ShadowDialog.getLatestDialog();
        if (welcome instanceof AlertDialog && welcome.isShowing()) {
            ((AlertDialog) welcome).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The resource entry name of what the tile at pos shows, e.g. ic_num_s1_7_chked. */
    protected String tileImage(int pos) {
        ImageView tile = activity.findViewById(TILE_IDS[pos]);
        int resId = shadowOf(tile.getDrawable()).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(resId);
    }

    /** The value on the tile at pos: 1..9, 10 for the crown, 11 for an empty tile. */
    protected int tileValue(int pos) {
        Matcher m = TILE.matcher(tileImage(pos));
        if (!m.matches()) throw new AssertionError("not a tile image: " + tileImage(pos));
        String v = m.group(1);
        return v.equals("crown") ? 10 : v.equals("empty") ? 11 : Integer.parseInt(v);
    }

    protected boolean tilePicked(int pos) {
        return tileImage(pos).endsWith("_chked");
    }

    protected int[] board() {
        int[] values = new int[TILE_IDS.length];
        for (int i = 0; i < values.length; i++) values[i] = tileValue(i);
        return values;
    }

    protected void clickTile(int pos) {
        activity.findViewById(TILE_IDS[pos]).performClick();
        idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Gives every raw sound of the app media info of durationMs, so that MediaPlayer.create plays it
     * under Robolectric, and returns the list that records each player created from then on.
     */
    protected static List<MediaPlayer> playableSounds(int durationMs) throws IllegalAccessException {
        String prefix = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        for (Field raw : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prefix + raw.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** The raw sound resource a player was created from. */
    protected static int sound(MediaPlayer player) {
        return shadowOf(player).getSourceResId();
    }

    /**
     * In a running game, Stops and Starts (a new deal) until two tiles match (sum 10, or a crown
     * with any digit), and returns their positions.
     */
    protected int[] dealUntilMatch() {
        for (int deal = 0; deal < 30; deal++) {
            int[] b = board();
            for (int i = 0; i < b.length; i++)
                for (int j = i + 1; j < b.length; j++)
                    if (b[i] != 11 && b[j] != 11 && (b[i] == 10 || b[j] == 10 || b[i] + b[j] == 10)) return new int[]{i, j};
            click(R.id.activity_main_iv_pause_resume);
            click(R.id.activity_main_iv_start_stop);
            click(R.id.activity_main_iv_start_stop);
        }
        throw new AssertionError("no match in 30 deals");
    }

    /**
     * Opens ActivityMain in a running, unpaused game through its own state restore, with a Bundle
     * holding the keys its onSaveInstanceState writes: tiles 1..9, 10 crown, 11 empty, none picked.
     */
    protected void playFrom(int[] tiles, int score, int life, int time) {
        launch();
        controller.pause().stop().destroy();
        Bundle state = new Bundle();
        ArrayList<Integer> nums = new ArrayList<>();
        for (int t : tiles) nums.add(t);
        state.putIntegerArrayList("numsContent", nums);
        state.putBooleanArray("numsChecked", new boolean[tiles.length]);
        state.putIntegerArrayList("numsCheckedHistory", new ArrayList<>());
        state.putBoolean("isUserPlaying", true);
        state.putInt("leaveTimeCountdown", time);
        state.putInt("score", score);
        state.putInt("life", life);
        controller = Robolectric.buildActivity(ActivityMain.class, launchIntent()).setup(state);
        activity = controller.get();
        idle();
    }
}
