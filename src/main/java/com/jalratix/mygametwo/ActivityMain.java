/*
 * Runs a make-ten tile game on one screen. Seven tile views hold values in parallel lists, and one
 * shared click listener lets the player pick two tiles: a pair whose sum ends in zero scores ten
 * points, while any other pair costs a life and rewrites the tiles. Every state change goes
 * through update(), which redraws the whole screen from the fields, plays queued animations and
 * opens the pass or fail dialog. A thread started in onResume and cancelled in onPause posts a
 * one-second tick to the main handler, which counts the level time down. Level, unlock, sound and
 * music choices are kept through DataAccess, and two MediaPlayer fields carry the background music
 * and short effects.
 */
package com.jalratix.mygametwo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalratix.mygametwo.model.DataAccess;
import com.jalratix.mygametwo.model.Tool;

import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.publib.DialogCheckExit;
import tw.com.galberia.publib.PubTool;

public class ActivityMain extends AppCompatActivity {

    /**
     * Intent extra carrying the background music position from MediaPlayer.getCurrentPosition, set
     * when the activity restarts itself; -1 means no seek.
     */
    public static final String INTENT_PARAM_AUTO_SEEK_BGSOUNDPOS = "INTENT_PARAM_AUTO_SEEK_BGSOUNDPOS";

    /**
     * Created in onCreate on the main thread, so runnables posted by the timer thread run on the
     * UI thread and may touch views and game fields.
     */
    private Handler handler;
    private ViewGroup vgOuter, vgScore, vgLife;
    private ImageView ivStartStop, ivPauseResume, ivSound, ivPreLevel, ivNextLevel, ivSetting, ivHelp
            , ivScore;
    private TextView tvAddScore, tvDecLife, tvLevel, tvScore, tvLife, tvPaused, tvTime;
    private ImageView ivNum, ivNum1, ivNum2, ivNum3, ivNum4, ivNum5, ivNum6;
    /**
     * Tile views in board order. A view's index here is the position used in numsContent,
     * numsChecked and both animation flag lists, so the add order in onCreate fixes that mapping.
     */
    private final List<ImageView> ivNums = new ArrayList<>();

    /**
     * Tile positions queued for a scale pop (freshly generated value) or a left-right jitter
     * (value rewritten by a miss); update() plays and clears them, so each entry acts once.
     */
    private final ArrayList<Integer> createNewAnimationFlags = new ArrayList<>();
    private final ArrayList<Integer> changedAnimationFlags = new ArrayList<>();
    /**
     * Set by the click handler for the floating score and lost-life labels; update() runs the
     * animation and resets the flag.
     */
    private boolean showAddScoreAnimationFlag = false, showDecLifeAnimationFlag = false;

    /**
     * Value of each tile: 1–9 are digits, 10 is the crown and 11 the empty tile, as
     * getNumIconResId draws them; empty tiles cannot be selected. Seven entries, one per view.
     */
    private final ArrayList<Integer> numsContent = new ArrayList<>();
    private final ArrayList<Boolean> numsChecked = new ArrayList<>();
    /**
     * Selected positions in click order. The list is cleared after every pair is judged, so it
     * holds zero or one entry when a click arrives, and indexes 0 and 1 give the first and second
     * pick.
     */
    private final ArrayList<Integer> numsCheckedHistory = new ArrayList<>();

    /**
     * isUserPlaying means a round is in progress, isUserPausing freezes the timer and tile clicks,
     * and isResultShowing keeps the pass/fail dialog pending after a round ends until a dialog
     * button clears it.
     */
    private boolean isUserPlaying = false, isUserPausing, isResultShowing;
    /**
     * leaveTimeCountdown is the seconds left and stays -1 until the first round starts; score and
     * life are reset per round; bgSoundPos is the music position to seek to on resume, -1 for
     * none.
     */
    private int leaveTimeCountdown = -1, score = 0, life = 5, bgSoundPos = -1;
    /**
     * mp plays the background music built in rePlayLoopSound; mp1 plays one short effect at a time
     * through playSound.
     */
    private MediaPlayer mp = null, mp1 = null;
    private SubThreadTime threadTime = null;
    private DialogPassLevel dialogPassLevel;
    private DialogFailLevel dialogFailLevel;
    /**
     * Round length is 120 seconds at level 1 and 10 fewer per level; at level 3 the start handler
     * gives 120 - (3 - 1) * 10 = 100.
     */
    public static final int LEVEL_TOTAL_TIME_COUNTDOWN_INIT = 120;
    public static final int LEVEL_DIFF_TOTAL_TIME_COUNTDOWN = 10;


    //----------Override Method--------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The keep-screen-on flag is only ever added, here or when the setting is switched on;
        // switching the setting off restarts the activity instead of clearing the flag.
        if (DataAccess.getSettingScreenKeepOn(this)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Non-default only after that restart, so the music continues from where it was.
        bgSoundPos = getIntent().getIntExtra(INTENT_PARAM_AUTO_SEEK_BGSOUNDPOS, -1);
        handler = new Handler();
        vgOuter = findViewById(R.id.activity_main_fl_outer);
        vgScore = findViewById(R.id.activity_main_rl_score);
        vgLife = findViewById(R.id.activity_main_rl_life);
        ivStartStop = findViewById(R.id.activity_main_iv_start_stop);
        ivPauseResume = findViewById(R.id.activity_main_iv_pause_resume);
        ivSound = findViewById(R.id.activity_main_iv_sound);
        ivPreLevel = findViewById(R.id.activity_main_iv_previous_level);
        ivNextLevel = findViewById(R.id.activity_main_iv_next_level);
        ivSetting = findViewById(R.id.activity_main_iv_setting);
        ivHelp = findViewById(R.id.activity_main_iv_help);
        ivScore = findViewById(R.id.activity_main_iv_score);
        tvAddScore = findViewById(R.id.activity_main_tv_add_score);
        tvDecLife = findViewById(R.id.activity_main_tv_dec_life);
        tvLevel = findViewById(R.id.activity_main_tv_level);
        tvScore = findViewById(R.id.activity_main_tv_score);
        tvLife = findViewById(R.id.activity_main_tv_life);
        tvPaused = findViewById(R.id.activity_main_tv_paused);
        tvTime = findViewById(R.id.activity_main_tv_time);
        ivNum = findViewById(R.id.activity_main_iv_num);
        ivNum1 = findViewById(R.id.activity_main_iv_num_1);
        ivNum2 = findViewById(R.id.activity_main_iv_num_2);
        ivNum3 = findViewById(R.id.activity_main_iv_num_3);
        ivNum4 = findViewById(R.id.activity_main_iv_num_4);
        ivNum5 = findViewById(R.id.activity_main_iv_num_5);
        ivNum6 = findViewById(R.id.activity_main_iv_num_6);
        // Floating labels stay hidden until update() plays their animation.
        tvAddScore.setVisibility(View.GONE);
        tvDecLife.setVisibility(View.GONE);
        ivNums.add(ivNum);
        ivNums.add(ivNum1);
        ivNums.add(ivNum2);
        ivNums.add(ivNum3);
        ivNums.add(ivNum4);
        ivNums.add(ivNum5);
        ivNums.add(ivNum6);
        // One listener serves all seven tiles. Clicks while idle or paused, or on an empty tile,
        // only play the refusal sound.
        View.OnClickListener onClickListener = view -> {
            if (!isUserPlaying || isUserPausing) {playSound(R.raw.sound_2); return;}
            int pos = ivNums.indexOf(view);
            if (numsContent.get(pos) == 11) {playSound(R.raw.sound_2); return;}
            // History is cleared whenever a pair is judged, so reaching two here means the state
            // is broken; this throw is not caught.
            if (numsCheckedHistory.size() >= 2) throw new RuntimeException("clicked num count >= 2");
            // Clicking an already selected tile unselects it without judging anything.
            if (numsCheckedHistory.contains(pos)) { // for click checked number again
                numsChecked.set(pos, false);
                numsCheckedHistory.remove(Integer.valueOf(pos));
                update();
                return;
            }
            numsChecked.set(pos, true);
            numsCheckedHistory.add(pos);
            // Both numsChecked and the history hold the same picks, so a count of two means a pair
            // is ready to judge.
            int checkedCount = 0;
            for (int i = 0; i < numsContent.size(); i++) {
                if (numsChecked.get(i)) checkedCount++;
            }
            // Empty tiles are gathered before the pair is judged and refilled right after, so
            // every pair attempt also regenerates any empty slots. The picks themselves are never
            // empty, because clicks on empty tiles returned above.
            if (checkedCount == 2) {
                List<Integer> clearAllLst = new ArrayList<>();
                for (int i = 0; i < numsContent.size(); i++) {
                    if (numsContent.get(i) == 11) clearAllLst.add(i);
                }
                boolean hasCrown = false;
                int totalNum = 0;
                for (int i = 0; i < numsContent.size(); i++) {
                    if (numsChecked.get(i)) {
                        int val = numsContent.get(i);
                        if (val == 10) hasCrown = true;
                        totalNum += val;
                    }
                }
                // A crown in the pair forces the total to 10, so a crown plus any tile always
                // scores.
                if (hasCrown) totalNum = 10;
                // pos1 is the first pick and pos2 the second; on a miss this decides where the
                // tens and units digits land.
                int pos1 = numsCheckedHistory.get(0), pos2 = numsCheckedHistory.get(1);
                for (Integer emptyPos : clearAllLst) {
                    numsContent.set(emptyPos, getRandomNumValueId(emptyPos));
                }
                // With two digits from 1–9, only a sum of 10 ends in 0, for example 3 + 7. By
                // contrast 4 + 5 = 9 misses.
                int totalNum10 = totalNum % 10;
                if (totalNum10 == 0) { // match 10
                    score += 10;
                    showAddScoreAnimationFlag = true;
                    playSound(R.raw.sound_1);
                    // Both picks are unselected and refilled; each refill ignores its own slot
                    // when limiting crowns and empties.
                    numsCheckedHistory.clear();
                    numsChecked.set(pos1, false);
                    numsChecked.set(pos2, false);
                    numsContent.set(pos1, getRandomNumValueId(pos1));
                    numsContent.set(pos2, getRandomNumValueId(pos2));
                    // Reaching 100 points, that is ten matches, ends the round as a pass. The
                    // unlock ceiling rises to the next level unless it is already 9 or more.
                    // Example: ceiling 3 on level 3 becomes 4, while on level 1 it stays max(3, 2)
                    // = 3.
                    if (score >= 100) { // unlock level
                        if (DataAccess.getConfig_UNLOCK_LEVEL_MAX(this) < 9)
                            DataAccess.setConfig_UNLOCK_LEVEL_MAX(this, Math.max(DataAccess.getConfig_UNLOCK_LEVEL_MAX(this), DataAccess.getConfig_CURRENT_LEVEL(this) + 1));
                        // No pop animation is queued on a pass; update() opens the pass dialog
                        // instead.
                        isResultShowing = true;
                        isUserPlaying = false;
                    } else {
                        createNewAnimationFlags.add(pos1);
                        createNewAnimationFlags.add(pos2);
                    }
                    update();
                } else {
                    // A miss rewrites the pair instead of replacing it with fresh values.
                    life--;
                    showDecLifeAnimationFlag = true;
                    playSound(R.raw.sound_4);
                    numsCheckedHistory.clear();
                    numsChecked.set(pos1, false);
                    numsChecked.set(pos2, false);
                    // Miss totals are at most 18, so the tens digit is 1. For 8 + 6 = 14, the
                    // first pick becomes 1 and the second 4, and both jitter. For 3 + 4 = 7, the
                    // first pick gets a fresh random value (pop) and the second shows 7 (jitter).
                    if (totalNum > 10) {
                        numsContent.set(pos1, totalNum / 10);
                        numsContent.set(pos2, totalNum10);
                    } else {
                        numsContent.set(pos1, getRandomNumValueId(pos1));
                        numsContent.set(pos2, totalNum10);
                    }
                    // Losing the last life ends the round as a fail; no animations are queued,
                    // since the fail dialog follows.
                    if (life <= 0) {
                        isResultShowing = true;
                        isUserPlaying = false;
                    } else {
                        if (totalNum > 10) {
                            changedAnimationFlags.add(pos1);
                            changedAnimationFlags.add(pos2);
                        } else {
                            createNewAnimationFlags.add(pos1);
                            changedAnimationFlags.add(pos2);
                        }
                    }
                    update();
                }
            } else {
                update();
            }
        };
        // Fill the board with one value per view; ignorePos -1 counts every tile already added
        // when limiting crowns and empties.
        for (ImageView imageView : ivNums) {
            imageView.setOnClickListener(onClickListener);
            numsContent.add(getRandomNumValueId(-1));
            numsChecked.add(false);
        }
        // Toggles a round. Starting rebuilds all tiles, clears picks, resets score and life and
        // sets the level time. Stopping is only reachable while paused, because update() hides
        // this button during unpaused play, and it shows a page ad.
        ivStartStop.setOnClickListener(view -> {
            isUserPlaying = !isUserPlaying;
            if (isUserPlaying) {
                isUserPausing = false;
                // Each tile ignores its own slot when counting, so its new value is limited by the
                // other six tiles, some already regenerated and some still old.
                for (int i = 0; i < numsContent.size(); i++) {
                    numsContent.set(i, getRandomNumValueId(i));
                }
                for (int i = 0; i < numsChecked.size(); i++) {
                    numsChecked.set(i, false);
                }
                numsCheckedHistory.clear();
                score = 0;
                life = 5;
                leaveTimeCountdown = LEVEL_TOTAL_TIME_COUNTDOWN_INIT - (DataAccess.getConfig_CURRENT_LEVEL(this) - 1) * LEVEL_DIFF_TOTAL_TIME_COUNTDOWN;
            } else {
                App.getApp().tryShowPageAdDuringActivity(this, null);
            }
            update();
        });
        // Pausing stops the tick and tile clicks; update() then shows start/stop so the round can
        // be abandoned.
        ivPauseResume.setOnClickListener(view -> {
            isUserPausing = !isUserPausing;
            update();
        });
        // Level buttons are hidden during play and results, so the level changes only between
        // rounds. The lower bound is 1 here and the upper bound is 9, and update() hides the next
        // button beyond the unlock ceiling.
        ivPreLevel.setOnClickListener(view -> {
            if (DataAccess.getConfig_CURRENT_LEVEL(this) > 1) {
                DataAccess.setConfig_CURRENT_LEVEL(this, DataAccess.getConfig_CURRENT_LEVEL(this) - 1);
                update();
                App.getApp().tryShowPageAdDuringActivity(this, null);
            }
        });
        ivNextLevel.setOnClickListener(view -> {
            if (DataAccess.getConfig_CURRENT_LEVEL(this) < 9) {
                DataAccess.setConfig_CURRENT_LEVEL(this, DataAccess.getConfig_CURRENT_LEVEL(this) + 1);
                update();
                App.getApp().tryShowPageAdDuringActivity(this, null);
            }
        });
        ivSetting.setOnClickListener(view -> {
            // Settings menu; the item index passed to the lambda follows the order of this string
            // array.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.publib_ic_setting).setTitle(" ")
                    .setItems(new String[]{getString(R.string.my_game_two_screen_settings),
                            getString(R.string.my_game_two_music_settings),
                            getString(R.string.feedback),
                            getString(R.string.more_apps___),
                            getString(R.string.privacy_policy),}, (dialog, which) -> {
                        // Re-selecting the current choice changes nothing. Switching to keep-on
                        // adds the flag at once; switching it off finishes and relaunches the
                        // activity with the current music position in its intent, so the new
                        // window starts without the flag.
                        if (which == 0) { // screen settings
                            new AlertDialog.Builder(this).setIcon(R.drawable.ic_screen).setTitle(R.string.my_game_two_screen_settings)
                                    .setSingleChoiceItems(new String[]{getString(R.string.system_default), getString(R.string.keep_screen_on)}
                                            , DataAccess.getSettingScreenKeepOn(this) ? 1 : 0,
                                            (dialog1, which1) -> {
                                                boolean keepScreenOn = (which1 == 1);
                                                if (DataAccess.getSettingScreenKeepOn(this) != keepScreenOn) {
                                                    DataAccess.setSettingScreenKeepOn(this, keepScreenOn);
                                                    if (keepScreenOn) {
                                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                    } else {
                                                        Intent intent = getIntent();
                                                        intent.putExtra(INTENT_PARAM_AUTO_SEEK_BGSOUNDPOS, mp != null ? mp.getCurrentPosition() : -1);
                                                        finish();
                                                        startActivity(intent);
                                                    }
                                                }
                                                dialog1.dismiss();
                                            })
                                    .show();
                        } else if (which == 1) {
                            // Music mode 0 cycles through all tracks and modes 1–4 loop one track;
                            // the choice is stored and the player is rebuilt at once.
                            new AlertDialog.Builder(this).setIcon(R.drawable.ic_music).setTitle(R.string.my_game_two_music_settings)
                                    .setSingleChoiceItems(new String[]{getString(R.string.my_game_two_loop_default_), "A", "B", "C", "D"}
                                            , DataAccess.getConfig_BG_MUSIC_MODE(this),
                                            (dialog1, which1) -> {
                                                DataAccess.setConfig_BG_MUSIC_MODE(this, which1);
                                                dialog1.dismiss();
                                                rePlayLoopSound();
                                            })
                                    .show();
                        } else if (which == 2) {
                            // Feedback opens this app's store page by package name; if no app
                            // handles the link, a short message is shown instead of a crash.
                            final AlertDialog.Builder dlgFeedback = new AlertDialog.Builder(this);
                            dlgFeedback.setIcon(R.drawable.publib_ic_star);
                            dlgFeedback.setTitle(R.string.feedback);
                            dlgFeedback.setMessage(R.string.feedback_msg_game);
                            dlgFeedback.setPositiveButton(R.string.continue_, (dialogInterface, i) -> {
                                try {
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(myAppLinkToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                                    PubTool.handleException(e);
                                } catch (Exception e) {
                                    Toast.makeText(this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                                    PubTool.handleException(e);
                                }
                            });
                            dlgFeedback.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
                            dlgFeedback.show();
                        } else if (which == 3) {
                            // Opens the developer's page in the store, with the same error
                            // handling as the feedback link.
                            try {
                                Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                                PubTool.handleException(e);
                            } catch (Exception e) {
                                Toast.makeText(this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                                PubTool.handleException(e);
                            }
                        } else if (which == 4) { // show privacy and policy
                            // The privacy page is picked by the lang string resource, falling back
                            // to the general page for any other value.
                            try {
                                String url = "https://privacy-policy.example/";
                                if (getString(R.string.lang).equals("zh")) url = "https://privacy-policy.example/ch";
                                else if (getString(R.string.lang).equals("zh-rTW")) url = "https://privacy-policy.example/tw";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                                PubTool.handleException(e);
                            }
                        }
                    });
            alertDialog.show();
        });
        // Toggles sound and applies it to the music player at once; effect players pick up the
        // setting when playSound creates them.
        ivSound.setOnClickListener(view -> {
            DataAccess.setConfig_SOUND_IS_ON(this, !DataAccess.getConfig_SOUND_IS_ON(this));
            Tool.resetVolumeOnOff(this, mp);
            update();
        });
        // Help text joins three resource strings separated by blank lines.
        ivHelp.setOnClickListener(view -> {
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_help).setTitle(R.string.help)
                    .setMessage(
                            getString(R.string.my_game_two_teaching_) + "\n\n"
                                    + getString(R.string.my_game_two_teaching_1) + "\n\n"
                                    + getString(R.string.my_game_two_teaching_2)
                    )
                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        });
        // Music starts here; onResume then seeks to bgSoundPos if it is set and calls start again.
        rePlayLoopSound();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bundle has no boolean list type, so numsChecked is copied into an array.
        outState.putIntegerArrayList("numsContent", numsContent);
        boolean[] booleanArr = new boolean[numsChecked.size()];
        for (int i = 0; i < numsChecked.size(); i++) booleanArr[i] = numsChecked.get(i);
        outState.putBooleanArray("numsChecked", booleanArr);
        outState.putIntegerArrayList("numsCheckedHistory", numsCheckedHistory);
        outState.putBoolean("isUserPlaying", isUserPlaying);
        outState.putBoolean("isUserPausing", isUserPausing);
        outState.putBoolean("isResultShowing", isResultShowing);
        outState.putInt("leaveTimeCountdown", leaveTimeCountdown);
        outState.putInt("score", score);
        outState.putInt("life", life);
        outState.putInt("bgSoundPos", bgSoundPos);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onCreate has filled the board with fresh values, so each list is cleared
        // before the saved one is copied in; onResume follows and redraws from these fields.
        super.onRestoreInstanceState(savedInstanceState);
        numsContent.clear();
        numsContent.addAll(savedInstanceState.getIntegerArrayList("numsContent"));
        boolean[] booleanArr = savedInstanceState.getBooleanArray("numsChecked");
        numsChecked.clear();
        for (int i = 0; i < booleanArr.length; i++) numsChecked.add(booleanArr[i]);
        numsCheckedHistory.clear();
        numsCheckedHistory.addAll(savedInstanceState.getIntegerArrayList("numsCheckedHistory"));
        isUserPlaying = savedInstanceState.getBoolean("isUserPlaying");
        isUserPausing = savedInstanceState.getBoolean("isUserPausing");
        isResultShowing = savedInstanceState.getBoolean("isResultShowing");
        leaveTimeCountdown = savedInstanceState.getInt("leaveTimeCountdown");
        score = savedInstanceState.getInt("score");
        life = savedInstanceState.getInt("life");
        // The saved position is used only if present; otherwise the intent value read in onCreate
        // stays.
        bgSoundPos = savedInstanceState.getInt("bgSoundPos", bgSoundPos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are released so sound does not outlive the screen.
        stopLoopSound();
        stopSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad area is set up on every resume, using the no-ad deadline from DataAccess.
        PubTool.setAD(this, 3.0f, this.findViewById(R.id.activity_main_fl_ad), DataAccess.getNoAdDeadline(this), true);
        // Any old tick thread is cancelled before a new one starts, so only the newest thread's
        // ticks reach the countdown.
        if (threadTime != null) threadTime.cancel();
        threadTime = createSubThreadTime();
        update();
        resumeLoopSound();
        Tool.startCheckNetworkTimer(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An active round is forced into pause and stays paused after resume until the player
        // resumes it.
        if (isUserPlaying && !isUserPausing) isUserPausing = true;
        if (threadTime != null) threadTime.cancel();
        pauseLoopSound();
        Tool.stopCheckNetworkTimer();
    }

    /**
     * Redraws everything from the fields and must follow every state change. It also consumes the
     * animation flags and, while isResultShowing holds, opens the result dialog each time it runs.
     */
    private void update() {
        int level = DataAccess.getConfig_CURRENT_LEVEL(this);
        // Background picture steps with the level: level 1 or less uses the first picture and
        // level 9 or more the last.
        if (level <= 1) vgOuter.setBackgroundResource(R.drawable.pic_bg_lev1);
        else if (level <= 2) vgOuter.setBackgroundResource(R.drawable.pic_bg_lev2);
        else if (level <= 3) vgOuter.setBackgroundResource(R.drawable.pic_bg_lev3);
        else if (level <= 4) vgOuter.setBackgroundResource(R.drawable.pic_bg_lev4);
        else if (level <= 5) vgOuter.setBackgroundResource(R.drawable.pic_bg_lev5);
        else if (level <= 6) vgOuter.setBackgroundResource(R.drawable.pic_bg_lev6);
        else if (level <= 7) vgOuter.setBackgroundResource(R.drawable.pic_bg_lev7);
        else if (level <= 8) vgOuter.setBackgroundResource(R.drawable.pic_bg_lev8);
        else vgOuter.setBackgroundResource(R.drawable.pic_bg_lev9);
        // The level label replaces '#' in the resource string with the level number.
        tvLevel.setText(getString(R.string.my_game_two_level_n_).replace("#", String.valueOf(level)));
        ivSound.setImageResource(DataAccess.getConfig_SOUND_IS_ON(this) ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
        tvScore.setText(String.valueOf(score));
        tvLife.setText("×" + life);
        // Yellow warns at one life or fewer, and below at 30 seconds or fewer.
        tvLife.setTextColor(life <= 1 ? Color.YELLOW : Color.WHITE);
        tvTime.setText(String.valueOf(leaveTimeCountdown));
        tvTime.setTextColor(leaveTimeCountdown > 30 ? Color.WHITE : Color.YELLOW);
        // Tiles show status 1 when selected and 0 otherwise; the idle branch below redraws them
        // all with status 2.
        for (int i = 0; i < ivNums.size(); i++) {
            ivNums.get(i).setImageResource(getNumIconResId(numsContent.get(i), numsChecked.get(i) ? 1 : 0));
        }
        // During play, settings and level buttons are hidden, and start/stop appears only while
        // paused so the round can be stopped.
        if (isUserPlaying) {
            ivSetting.setVisibility(View.GONE);
            if (isUserPausing) {
                ivStartStop.setVisibility(View.VISIBLE);
                ivStartStop.setImageResource(R.drawable.ic_stop_game);
                tvPaused.setVisibility(View.VISIBLE);
            } else {
                ivStartStop.setVisibility(View.GONE);
                tvPaused.setVisibility(View.GONE);
            }
            ivPauseResume.setVisibility(View.VISIBLE);
            if (isUserPausing) ivPauseResume.setImageResource(R.drawable.ic_resume_game);
            else ivPauseResume.setImageResource(R.drawable.ic_pause_game);
            vgScore.setVisibility(View.VISIBLE);
            vgLife.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            ivPreLevel.setVisibility(View.GONE);
            ivNextLevel.setVisibility(View.GONE);
        } else {
            ivStartStop.setImageResource(R.drawable.ic_start_game);
            tvPaused.setVisibility(View.GONE);
            ivPauseResume.setVisibility(View.GONE);
            // While the result is pending, start, settings and level buttons are hidden, and the
            // round's score, life and time stay on screen behind the dialog.
            if (isResultShowing) {
                ivSetting.setVisibility(View.GONE);
                ivStartStop.setVisibility(View.GONE);
                vgScore.setVisibility(View.VISIBLE);
                vgLife.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                ivPreLevel.setVisibility(View.GONE);
                ivNextLevel.setVisibility(View.GONE);
            } else {
                ivSetting.setVisibility(View.VISIBLE);
                ivStartStop.setVisibility(View.VISIBLE);
                vgScore.setVisibility(View.GONE);
                vgLife.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                // Idle screen: previous is shown above level 1, next only below both 9 and the
                // unlock ceiling; INVISIBLE keeps their space in the layout.
                ivPreLevel.setVisibility(level > 1 ? View.VISIBLE : View.INVISIBLE);
                ivNextLevel.setVisibility(level < Math.min(9, DataAccess.getConfig_UNLOCK_LEVEL_MAX(this)) ? View.VISIBLE : View.INVISIBLE);
                for (int i = 0; i < ivNums.size(); i++) {
                    ivNums.get(i).setImageResource(getNumIconResId(numsContent.get(i), 2));
                }
            }
        }
        // One score picture per 10 points, from the 0–9 picture up to 100 and above.
        if (score >= 100) ivScore.setImageResource(R.drawable.ic_score_bg_10);
        else if (score >= 90) ivScore.setImageResource(R.drawable.ic_score_bg_9);
        else if (score >= 80) ivScore.setImageResource(R.drawable.ic_score_bg_8);
        else if (score >= 70) ivScore.setImageResource(R.drawable.ic_score_bg_7);
        else if (score >= 60) ivScore.setImageResource(R.drawable.ic_score_bg_6);
        else if (score >= 50) ivScore.setImageResource(R.drawable.ic_score_bg_5);
        else if (score >= 40) ivScore.setImageResource(R.drawable.ic_score_bg_4);
        else if (score >= 30) ivScore.setImageResource(R.drawable.ic_score_bg_3);
        else if (score >= 20) ivScore.setImageResource(R.drawable.ic_score_bg_2);
        else if (score >= 10) ivScore.setImageResource(R.drawable.ic_score_bg_1);
        else ivScore.setImageResource(R.drawable.ic_score_bg);
        // Pop newly generated tiles, then jitter rewritten ones; clearing the lists makes each
        // queued animation run once.
        if (createNewAnimationFlags.size() > 0) {
            for (int flag : createNewAnimationFlags) {
                PubTool.startScaleAnimation(ivNums.get(flag), 200, () -> {});
            }
            createNewAnimationFlags.clear();
        }
        if (changedAnimationFlags.size() > 0) {
            for (int flag : changedAnimationFlags) {
                PubTool.startScaleAnimation_jitterLR(ivNums.get(flag), () -> {});
            }
            changedAnimationFlags.clear();
        }
        // The score label rises by half its height while shrinking to half size over 300 ms, then
        // is hidden and reset so the next match starts from the same spot.
        if (showAddScoreAnimationFlag) {
            tvAddScore.setVisibility(View.VISIBLE);
            tvAddScore.animate()
                    .translationY(-(tvAddScore.getHeight() / 2))
                    .scaleY(0.5f).scaleX(0.5f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            tvAddScore.setVisibility(View.GONE);
                            tvAddScore.setTranslationY(0f);
                            tvAddScore.setScaleX(1f);
                            tvAddScore.setScaleY(1f);
                        }
                    });
            showAddScoreAnimationFlag = false;
        }
        // Same float-and-reset animation for the lost-life label.
        if (showDecLifeAnimationFlag) {
            tvDecLife.setVisibility(View.VISIBLE);
            tvDecLife.animate()
                    .translationY(-(tvDecLife.getHeight() / 2))
                    .scaleY(0.5f).scaleX(0.5f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            tvDecLife.setVisibility(View.GONE);
                            tvDecLife.setTranslationY(0f);
                            tvDecLife.setScaleX(1f);
                            tvDecLife.setScaleY(1f);
                        }
                    });
            showDecLifeAnimationFlag = false;
        }
        // Pass is checked before fail by testing score 100 first. Any earlier dialog is dismissed
        // before a new one is built, because update() can run again while the result is pending,
        // for example on resume.
        if (isResultShowing) {
            if (score >= 100) {
                if (dialogPassLevel != null) dialogPassLevel.dismiss();
                dialogPassLevel = new DialogPassLevel(this) {
                    @Override
                    protected void onNextClick(DialogPassLevel dialog) {
                        super.onNextClick(dialog);
                        // Next moves the level up by one. Both buttons clear the result flag, so
                        // the following update() returns to the idle screen.
                        DataAccess.setConfig_CURRENT_LEVEL(ActivityMain.this, DataAccess.getConfig_CURRENT_LEVEL(ActivityMain.this) + 1);
                        isResultShowing = false;
                        update();
                        App.getApp().tryShowPageAdDuringActivity(ActivityMain.this, null);
                    }

                    @Override
                    protected void onStayClick(DialogPassLevel dialog) {
                        super.onStayClick(dialog);
                        isResultShowing = false;
                        update();
                        App.getApp().tryShowPageAdDuringActivity(ActivityMain.this, null);
                    }
                };
                dialogPassLevel.setCancelable(false);
                dialogPassLevel.show();
                playSound(R.raw.sound_3);
            } else if (life <= 0 || leaveTimeCountdown <= 0) {
                if (dialogFailLevel != null) dialogFailLevel.dismiss();
                dialogFailLevel = new DialogFailLevel(this) {
                    @Override
                    protected void onContinueClick(DialogFailLevel dialog) {
                        super.onContinueClick(dialog);
                        isResultShowing = false;
                        update();
                        App.getApp().tryShowPageAdDuringActivity(ActivityMain.this, null);
                    }
                };
                dialogFailLevel.setCancelable(false);
                dialogFailLevel.show();
                playSound(R.raw.sound_4);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press counts while the feedback prompt is enabled, and every third one shows
        // the prompt instead of the exit dialog. Each of the prompt's three buttons then performs
        // the normal back action. Example: counts 1 and 2 show the exit dialog, count 3 shows the
        // prompt.
        boolean enableDefaultAction = true;
        if (DataAccess.getSettingShowFeedBackBeforeExit(this)) {
            DataAccess.setSettingBackPressedCount(this, DataAccess.getSettingBackPressedCount(this) + 1);
            if (DataAccess.getSettingBackPressedCount(this) % 3 == 0) {
                final AlertDialog.Builder dlgFeedback = new AlertDialog.Builder(this);
                dlgFeedback.setIcon(R.drawable.publib_ic_star);
                dlgFeedback.setTitle(R.string.before_exit);
                dlgFeedback.setMessage(R.string.feedback_msg_game);
                dlgFeedback.setPositiveButton(R.string.continue_, (dialog, which) -> {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                        PubTool.handleException(e);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                        PubTool.handleException(e);
                    }
                    // Back proceeds whether or not the store page opened.
                    ActivityMain.super.onBackPressed();
                });
                // Never-ask turns the prompt off, so later presses neither count nor show it.
                dlgFeedback.setNegativeButton(R.string.never_ask_me_again, (dialog, which) -> {
                    DataAccess.setSettingShowFeedBackBeforeExit(this, false);
                    ActivityMain.super.onBackPressed();
                });
                dlgFeedback.setNeutralButton(R.string.remind_me_later, (dialog, which) -> ActivityMain.super.onBackPressed());
                dlgFeedback.show();
                enableDefaultAction = false;
            }
        }
        if (!enableDefaultAction) {
            return;
        }
        /* show exit dialog */
        new DialogCheckExit(this, R.mipmap.ic_launcher) {
            /**
             * 按下確認鍵
             */
            @Override
            protected void OnOkClick() {
                super.OnOkClick();
                // Only confirming leaves the screen; cancel keeps the activity open.
                ActivityMain.super.onBackPressed();
            }

            @Override
            protected void OnCancelClick() {
                super.OnCancelClick();
            }
        }.show();
    }

    //----------private class--------------------

    private SubThreadTime createSubThreadTime() {
        // The loop posts one tick per second to the main thread, then sleeps. The posted task
        // rechecks the cancel flag, because a tick queued just before onPause may still run after
        // it.
        SubThreadTime subThread = new SubThreadTime() {
            @Override
            public void run() {
                super.run();
                try {
                    while (!getCanceled()) {
                        handler.post(() -> {
                            try {
                                if (!getCanceled()) {
                                    if (isUserPlaying && !isUserPausing) {
                                        // Only running, unpaused rounds lose time. At 0 the round
                                        // ends, and update() shows the fail dialog, since a round
                                        // with 100 points has already stopped ticking.
                                        leaveTimeCountdown--;
                                        if (leaveTimeCountdown <= 0) {
                                            isResultShowing = true;
                                            isUserPlaying = false;
                                        }
                                        update();
                                    }
                                }
                            } catch (Exception e) {
                                PubTool.handleException(e);
                            }
                        });
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    PubTool.handleException(e);
                }
            }
        };
        // After cancel() the thread exits at its next loop check, up to a second later.
        subThread.setDaemon(true);
        subThread.start();
        return subThread;
    }

    /**
     * Thread with a cooperative stop flag; its run() is supplied by createSubThreadTime.
     */
    private class SubThreadTime extends Thread {

        /**
         * volatile so that cancel() from the main thread is seen by the loop thread.
         */
        private volatile boolean keepRun = true;

        boolean getCanceled() {
            return !keepRun;
        }

        void cancel() {
            keepRun = false;
        }
    }

    //----------private function--------------------

    private int getNumIconResId(int valId, int status) {
        // Maps a tile value and a status (0 normal, 1 selected, 2 idle) to a drawable from the set
        // for the current level. Levels 1–3 use one set, 6 and 8 another, and all other levels the
        // plain set. Empty tiles have a single picture and reject status 1, and any bad input is
        // reported and falls back to the plain empty picture.
        try {
            if (status < 0 || status > 2) throw new RuntimeException("mode out of range");
            int level = DataAccess.getConfig_CURRENT_LEVEL(this);
            if (level == 1 || level == 2 || level == 3) {
                if (valId == 1) return status == 1 ? R.drawable.ic_num_s1_1_chked : (status == 0 ? R.drawable.ic_num_s1_1 : R.drawable.ic_num_s1_1_off);
                if (valId == 2) return status == 1 ? R.drawable.ic_num_s1_2_chked : (status == 0 ? R.drawable.ic_num_s1_2 : R.drawable.ic_num_s1_2_off);
                if (valId == 3) return status == 1 ? R.drawable.ic_num_s1_3_chked : (status == 0 ? R.drawable.ic_num_s1_3 : R.drawable.ic_num_s1_3_off);
                if (valId == 4) return status == 1 ? R.drawable.ic_num_s1_4_chked : (status == 0 ? R.drawable.ic_num_s1_4 : R.drawable.ic_num_s1_4_off);
                if (valId == 5) return status == 1 ? R.drawable.ic_num_s1_5_chked : (status == 0 ? R.drawable.ic_num_s1_5 : R.drawable.ic_num_s1_5_off);
                if (valId == 6) return status == 1 ? R.drawable.ic_num_s1_6_chked : (status == 0 ? R.drawable.ic_num_s1_6 : R.drawable.ic_num_s1_6_off);
                if (valId == 7) return status == 1 ? R.drawable.ic_num_s1_7_chked : (status == 0 ? R.drawable.ic_num_s1_7 : R.drawable.ic_num_s1_7_off);
                if (valId == 8) return status == 1 ? R.drawable.ic_num_s1_8_chked : (status == 0 ? R.drawable.ic_num_s1_8 : R.drawable.ic_num_s1_8_off);
                if (valId == 9) return status == 1 ? R.drawable.ic_num_s1_9_chked : (status == 0 ? R.drawable.ic_num_s1_9 : R.drawable.ic_num_s1_9_off);
                if (valId == 10) return status == 1 ? R.drawable.ic_num_s1_crown_chked : (status == 0 ? R.drawable.ic_num_s1_crown : R.drawable.ic_num_s1_crown_off);
                if (valId == 11) {
                    if (status == 1) throw new RuntimeException("valueId 11 not support mode 1");
                    return R.drawable.ic_num_s1_empty;
                }
                throw new RuntimeException("valueId out of range");
            } else if (level == 6 || level == 8) {
                if (valId == 1) return status == 1 ? R.drawable.ic_num_s2_1_chked : (status == 0 ? R.drawable.ic_num_s2_1 : R.drawable.ic_num_s2_1_off);
                if (valId == 2) return status == 1 ? R.drawable.ic_num_s2_2_chked : (status == 0 ? R.drawable.ic_num_s2_2 : R.drawable.ic_num_s2_2_off);
                if (valId == 3) return status == 1 ? R.drawable.ic_num_s2_3_chked : (status == 0 ? R.drawable.ic_num_s2_3 : R.drawable.ic_num_s2_3_off);
                if (valId == 4) return status == 1 ? R.drawable.ic_num_s2_4_chked : (status == 0 ? R.drawable.ic_num_s2_4 : R.drawable.ic_num_s2_4_off);
                if (valId == 5) return status == 1 ? R.drawable.ic_num_s2_5_chked : (status == 0 ? R.drawable.ic_num_s2_5 : R.drawable.ic_num_s2_5_off);
                if (valId == 6) return status == 1 ? R.drawable.ic_num_s2_6_chked : (status == 0 ? R.drawable.ic_num_s2_6 : R.drawable.ic_num_s2_6_off);
                if (valId == 7) return status == 1 ? R.drawable.ic_num_s2_7_chked : (status == 0 ? R.drawable.ic_num_s2_7 : R.drawable.ic_num_s2_7_off);
                if (valId == 8) return status == 1 ? R.drawable.ic_num_s2_8_chked : (status == 0 ? R.drawable.ic_num_s2_8 : R.drawable.ic_num_s2_8_off);
                if (valId == 9) return status == 1 ? R.drawable.ic_num_s2_9_chked : (status == 0 ? R.drawable.ic_num_s2_9 : R.drawable.ic_num_s2_9_off);
                if (valId == 10) return status == 1 ? R.drawable.ic_num_s2_crown_chked : (status == 0 ? R.drawable.ic_num_s2_crown : R.drawable.ic_num_s2_crown_off);
                if (valId == 11) {
                    if (status == 1) throw new RuntimeException("valueId 11 not support mode 1");
                    return R.drawable.ic_num_s2_empty;
                }
                throw new RuntimeException("valueId out of range");
            } else {
                if (valId == 1) return status == 1 ? R.drawable.ic_num_1_chked : (status == 0 ? R.drawable.ic_num_1 : R.drawable.ic_num_1_off);
                if (valId == 2) return status == 1 ? R.drawable.ic_num_2_chked : (status == 0 ? R.drawable.ic_num_2 : R.drawable.ic_num_2_off);
                if (valId == 3) return status == 1 ? R.drawable.ic_num_3_chked : (status == 0 ? R.drawable.ic_num_3 : R.drawable.ic_num_3_off);
                if (valId == 4) return status == 1 ? R.drawable.ic_num_4_chked : (status == 0 ? R.drawable.ic_num_4 : R.drawable.ic_num_4_off);
                if (valId == 5) return status == 1 ? R.drawable.ic_num_5_chked : (status == 0 ? R.drawable.ic_num_5 : R.drawable.ic_num_5_off);
                if (valId == 6) return status == 1 ? R.drawable.ic_num_6_chked : (status == 0 ? R.drawable.ic_num_6 : R.drawable.ic_num_6_off);
                if (valId == 7) return status == 1 ? R.drawable.ic_num_7_chked : (status == 0 ? R.drawable.ic_num_7 : R.drawable.ic_num_7_off);
                if (valId == 8) return status == 1 ? R.drawable.ic_num_8_chked : (status == 0 ? R.drawable.ic_num_8 : R.drawable.ic_num_8_off);
                if (valId == 9) return status == 1 ? R.drawable.ic_num_9_chked : (status == 0 ? R.drawable.ic_num_9 : R.drawable.ic_num_9_off);
                if (valId == 10) return status == 1 ? R.drawable.ic_num_crown_chked : (status == 0 ? R.drawable.ic_num_crown : R.drawable.ic_num_crown_off);
                if (valId == 11) {
                    if (status == 1) throw new RuntimeException("valueId 11 not support mode 1");
                    return R.drawable.ic_num_empty;
                }
                throw new RuntimeException("valueId out of range");
            }
        } catch (Exception e) {
            PubTool.handleException(e);
        }
        return R.drawable.ic_num_empty;
    }

    private int getRandomNumValueId(int ignorePos) {
        // Fallback digit from 1 to 9, returned unless a crown or an empty tile is drawn.
        int defaultNum = ((int) (Math.random() * 10000) % 9) + 1;
        try {
            int level = DataAccess.getConfig_CURRENT_LEVEL(this);
            // Counts crowns and empties on the other tiles; ignorePos skips the slot being
            // replaced, so its old value does not block its own refill.
            int numCount10 = 0, numCount11 = 0;
            for (int i = 0; i < numsContent.size(); i++) {
                if (ignorePos != i) {
                    numCount10 += (numsContent.get(i) == 10 ? 1 : 0);
                    numCount11 += (numsContent.get(i) == 11 ? 1 : 0);
                }
            }
            // A crown needs a 0 from modulo level * 6 and no crown elsewhere: roughly 1 in 6 at
            // level 1 and 1 in 54 at level 9.
            int r10 = (int) (Math.random() * 10000) % (level * 6); // 0=gen, others=not
            boolean gen10 = (numCount10 < 1 && r10 == 0);
            // An empty needs 0 or 1 from modulo (9 - level) * 3 + 3 and fewer empties than (level
            // + 2) / 3. Level 1 gives roughly 2 in 27 with at most 1 empty; level 9 gives 2 in 3
            // with at most 3.
            int r11 = (int) (Math.random() * 10000) % ((9 - level) * 3 + 3); // 0,1=gen, others=not
            boolean gen11 = ((r11 == 0 || r11 == 1) && numCount11 < ((level + 2) / 3)); // limit max
            // If both are drawn, a coin flip picks one.
            if (gen10 && gen11) {
                int r10_11 = (int) (Math.random() * 10000) % 2;
                return (r10_11 == 0 ? 10 : 11);
            }
            else if (gen10) return 10;
            else if (gen11) return 11;
        } catch (Exception e) {
            PubTool.handleException(e);
        }
        return defaultNum;
    }

    //----------for sound--------------------

    private void playSound(int resId) {
        try {
            // The previous effect is stopped first, so a new effect cuts off the last one.
            stopSound();
            mp1 = MediaPlayer.create(this, resId);
            // MediaPlayer.create returns null when the resource cannot be prepared; nothing plays
            // then.
            if (mp1 == null) return;
            // The sound setting is applied before start, as for the music player.
            Tool.resetVolumeOnOff(this, mp1);
            mp1.start();
        }
        catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    private void stopSound() {
        try {
            if (mp1 != null) {
                mp1.stop();
                mp1.release();
            }
        }
        catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    private void rePlayLoopSound() {
        try {
            // The previous music player is stopped and released before a new one replaces it.
            stopLoopSound();
            int config_bg_music_mode = DataAccess.getConfig_BG_MUSIC_MODE(this);
            int[] resIds = new int[]{ R.raw.sound_bg, R.raw.sound_bg_1, R.raw.sound_bg_2, R.raw.sound_bg_3 };
            // A fixed mode 1–4 becomes the stored track id; mode 0 keeps whatever id is stored.
            // The id is 1-based into resIds.
            if (config_bg_music_mode != 0 && config_bg_music_mode >= 1) DataAccess.setConfig_BG_MUSIC_PLAY_ID(this, config_bg_music_mode);
            mp = MediaPlayer.create(this, resIds[DataAccess.getConfig_BG_MUSIC_PLAY_ID(this) - 1]);
            if (mp == null) return;
            // Cycle mode: when a track ends, after 100 ms the id advances by one and wraps, so 2
            // goes to 3 and 4 goes to (4 - 1 + 1) % 4 + 1 = 1. This method then rebuilds the
            // player. The listener's parameter shadows the field.
            if (config_bg_music_mode == 0) {
                mp.setLooping(false);
                mp.setOnCompletionListener(mp -> new Handler(getMainLooper()).postDelayed(() -> {
                    DataAccess.setConfig_BG_MUSIC_PLAY_ID(this, (DataAccess.getConfig_BG_MUSIC_PLAY_ID(this) - 1 + 1) % resIds.length + 1);
                    rePlayLoopSound();
                }, 100));
            } else mp.setLooping(true);
            Tool.resetVolumeOnOff(this, mp);
            mp.start();
        } catch (Exception e) {
            PubTool.handleException("AppLog", e);
        }
    }

    private void stopLoopSound() {
        try {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
        }
        catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    private void pauseLoopSound() {
        try {
            if (mp != null) {
                // The position is saved so resumeLoopSound can seek back; onSaveInstanceState also
                // stores it.
                bgSoundPos = mp.getCurrentPosition();
                mp.pause();
            }
        }
        catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    private void resumeLoopSound() {
        try {
            if (mp != null) {
                Tool.resetVolumeOnOff(this, mp);
                // A failed seek is logged on its own, so the music still starts from its current
                // position.
                if (bgSoundPos >= 0) {
                    try {
                        mp.seekTo(bgSoundPos);
                    } catch (Exception e) {
                        PubTool.handleException("AppLog", e);
                    }
                }
                mp.start();
            }
        } catch (Exception e) {
            PubTool.handleException("AppLog", e);
        }
    }
}
