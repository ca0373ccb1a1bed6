package tw.com.galberia.publib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the library: logging, view animations, date arithmetic (months 0-based, as
 * DatePicker takes them), network state, the Drive description encoding and the ads. The
 * "UsePool" date helpers take a new Calendar on each call, so they are safe on any thread.
 */
public class PubTool {

    private static final String TAG = "PubLib";

    /** Google's published test ad units; the ad stand-in does not read them. */
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    /** The running Application; App sets it first thing in onCreate. */
    public static Application currentRefApp;

    //---------- Logging ----------

    public static void handleException(String tag, Exception e) {
        try {
            Log.e(tag, String.valueOf(e), e);
        } catch (Exception ignored) {
        }
    }

    public static void handleException(Exception e) {
        handleException(TAG, e);
    }

    /**
     * @param trace false logs only the message, for expected failures (e.g. a cancelled sign-in)
     */
    public static void handleException(Exception e, boolean trace) {
        if (trace) {
            handleException(TAG, e);
        } else {
            try {
                Log.w(TAG, String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
    }

    public static void handleDebug(String msg) {
        try {
            Log.d(TAG, String.valueOf(msg));
        } catch (Exception ignored) {
        }
    }

    //---------- Animations ----------

    /** Scales the view in from nothing in 300 ms, then runs doOnEnd. */
    public static void startScaleAnimation(View view, Runnable doOnEnd) {
        startScaleAnimation(view, 300, doOnEnd);
    }

    /** Scales the view in from nothing in ms milliseconds, then runs doOnEnd. */
    public static void startScaleAnimation(View view, int ms, Runnable doOnEnd) {
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(ms).withEndAction(doOnEnd);
    }

    /** Shakes the view left and right in 300 ms, then runs doOnEnd. */
    public static void startScaleAnimation_jitterLR(View view, Runnable doOnEnd) {
        float d = 8 * view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -d, d, -d, d, 0f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTranslationX(0f);
                doOnEnd.run();
            }
        });
        animator.start();
    }

    //---------- Dates ----------

    public static Calendar getCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Calendar clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The start (00:00) of the given day; month is 0-based. */
    public static Date createDateUsePool(int year, int month, int day) {
        Calendar c = clearTime(Calendar.getInstance());
        c.set(year, month, day);
        return c.getTime();
    }

    /** Today at 00:00. */
    public static Calendar getTodayNoTime() {
        return clearTime(Calendar.getInstance());
    }

    /** Today at 00:00. */
    public static Date getTodayNoTimeUsePool() {
        return getTodayNoTime().getTime();
    }

    /** Today at 00:00 plus the given days, hours, minutes and seconds (negative to go back). */
    public static Calendar getCalendarFromTodayNoTimeThenAdd(int days, int hours, int minutes, int seconds) {
        Calendar c = getTodayNoTime();
        c.add(Calendar.DATE, days);
        c.add(Calendar.HOUR_OF_DAY, hours);
        c.add(Calendar.MINUTE, minutes);
        c.add(Calendar.SECOND, seconds);
        return c;
    }

    /** Today plus days, at 00:00. */
    public static Date getDateNoTimeUsePool(int days) {
        return getCalendarFromTodayNoTimeThenAdd(days, 0, 0, 0).getTime();
    }

    /** The start (00:00) of the date's day. */
    public static Date getNoTimeUsePool(Date date) {
        return clearTime(getCalendar(date)).getTime();
    }

    /** The last second (23:59:59) of the date's day. */
    public static Date getLastSecUsePool(Date date) {
        Calendar c = clearTime(getCalendar(date));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTime();
    }

    public static boolean isSameDateUsePool(Date a, Date b) {
        Calendar ca = getCalendar(a);
        Calendar cb = getCalendar(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameHourMinuteUsePool(Date date, int hourOfDay, int minute) {
        Calendar c = getCalendar(date);
        return c.get(Calendar.HOUR_OF_DAY) == hourOfDay && c.get(Calendar.MINUTE) == minute;
    }

    public static boolean isSameHourMinuteUsePool(Date a, Date b) {
        Calendar cb = getCalendar(b);
        return isSameHourMinuteUsePool(a, cb.get(Calendar.HOUR_OF_DAY), cb.get(Calendar.MINUTE));
    }

    /** {year, month (0-based), day of month} */
    public static int[] getYearMonthDayUsePool(Date date) {
        Calendar c = getCalendar(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    /** {year, month (0-based), day of month, hour of day, minute} */
    public static int[] getYearMonthDayHourMinUsePool(Date date) {
        Calendar c = getCalendar(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    /** dateTime moved to the day of newDate, keeping its time of day. */
    public static Date getChangeDateOnlyUsePool(Date dateTime, Date newDate) {
        Calendar c = getCalendar(dateTime);
        Calendar d = getCalendar(newDate);
        c.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /** dateTime's day at the given time of day. */
    public static Date getChangeTimeOnlyUsePool(Date dateTime, int hourOfDay, int minute, int second, int millisecond) {
        Calendar c = getCalendar(dateTime);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millisecond);
        return c.getTime();
    }

    /** dateTime's day at the time of day of newTime. */
    public static Date getChangeTimeOnlyUsePool(Date dateTime, Date newTime) {
        Calendar t = getCalendar(newTime);
        return getChangeTimeOnlyUsePool(dateTime, t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE),
                t.get(Calendar.SECOND), t.get(Calendar.MILLISECOND));
    }

    public static Date addDaysUsePool(Date date, int days) {
        Calendar c = getCalendar(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    public static Date addYearsUsePool(Date date, int years) {
        Calendar c = getCalendar(date);
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }

    /**
     * The date in the pattern R.string.date_time_format_19 (yyyy-MM-dd HH:mm:ss), cut to its first
     * fieldCount fields (1 to 6): 3 gives yyyy-MM-dd, 5 gives yyyy-MM-dd HH:mm.
     */
    public static String getDateTimeString(Context context, Date date, int fieldCount) {
        int[] patternEnds = {4, 7, 10, 13, 16, 19};
        String pattern = context.getString(R.string.date_time_format_19).substring(0, patternEnds[fieldCount - 1]);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The colon put between a label and its value. */
    public static String getColon() {
        return ": ";
    }

    //---------- Strings and network ----------

    public static String GetEmptyStrIfNullOrOri(String s) {
        return s == null ? "" : s;
    }

    /** Whether the active network is connected. */
    public static boolean checkNetworkTurnOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The format of the Drive file's description: the UTF-8 text XOR-ed with the key's UTF-8 bytes
     * (repeated), then Base64. decode(encode(s, key), key) equals s.
     */
    public static class StringXORer {

        public static String encode(String s, String key) {
            return Base64.encodeToString(xor(s.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
        }

        public static String decode(String s, String key) {
            return new String(xor(Base64.decode(s, Base64.DEFAULT), key), StandardCharsets.UTF_8);
        }

        private static byte[] xor(byte[] data, String key) {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                out[i] = (byte) (data[i] ^ k[i % k.length]);
            }
            return out;
        }
    }

    //---------- Ads ----------

    /**
     * Once now is past noAdDeadline, puts a banner ad in the container (only once: a banner already
     * there stays) and shows the container; before it, empties and hides the container. The callers
     * pass 3 and true for the float and the boolean; what they chose is not visible from the
     * callers, and this version does not use them.
     */
    public static void setAD(Activity activity, float sizeOption, ViewGroup container, long noAdDeadline, boolean flag) {
        if (System.currentTimeMillis() > noAdDeadline) {
            if (!(container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView)) {
                container.removeAllViews();
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(BANNER_AD_UNIT_ID);
                container.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            }
            container.setVisibility(View.VISIBLE);
        } else {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /** Receives a loaded rewarded ad, to be passed back to setAD_Reward_show. */
    public interface OnRewardAdLoaded {
        void onLoaded(Object rewardObj);
    }

    /**
     * Loads a rewarded ad and hands it to onLoaded.
     *
     * @param adUnitId the ad unit to load from; null for the library's own
     */
    public static void setAD_Reward_init(Application app, String adUnitId, OnRewardAdLoaded onLoaded) {
        RewardedAd.load(app, adUnitId == null ? REWARDED_AD_UNIT_ID : adUnitId, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        onLoaded.onLoaded(rewardedAd);
                    }
                });
    }

    /**
     * Shows a rewarded ad from setAD_Reward_init. onShown (may be null) runs when it shows, onReward
     * when its reward is earned, onFail when it cannot be shown and onClose when it closes.
     */
    public static void setAD_Reward_show(Activity activity, Runnable onShown, Object rewardObj,
                                         Runnable onReward, Runnable onFail, Runnable onClose) {
        try {
            RewardedAd rewardedAd = (RewardedAd) rewardObj;
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    if (onShown != null) onShown.run();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    onClose.run();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    handleDebug("Rewarded ad not shown: " + adError.getCode() + " " + adError.getMessage());
                    onFail.run();
                }
            });
            rewardedAd.show(activity, rewardItem -> onReward.run());
        } catch (Exception e) {
            handleException(e);
            onFail.run();
        }
    }
}
