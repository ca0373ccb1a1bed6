package tw.com.galberia.publib;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import javax.annotation.Nullable;

/**
 * Shows full-page (interstitial) ads over the app's own activities: only over the own activity in
 * front, never before the no-ad deadline, and at most once per minimum interval (the first one may
 * show at once). The next ad is loaded ahead, on resume and after one closes. The lifecycle
 * callbacks report resume and pause through doOnActivityResumed and doOnActivityPaused.
 */
public class PageAdShowHelp_new {

    /** Google's published test ad unit; the ad stand-in does not read it. */
    private static final String PAGE_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /** Gives the no-ad deadline (ms since 1970), read at each use. */
    public interface DeadlineSupplier {
        long get();
    }

    /** Tells whether an activity belongs to the app. */
    public interface ActivityPredicate {
        boolean test(Activity activity);
    }

    /** Tells whether the resumed activity may show ads. */
    public interface Condition {
        boolean check();
    }

    private final Application app;
    private final long minIntervalMs;
    private final DeadlineSupplier noAdDeadline;
    private final ActivityPredicate isOwnActivity;

    private Activity activityInFront;
    private InterstitialAd loadedAd;
    private boolean loading;
    /** SystemClock.elapsedRealtime() of the last shown ad; null until one shows. */
    private Long lastShownAt;

    /**
     * @param minIntervalMs minimum time between two shown ads
     * @param noAdDeadline  gives the time (ms since 1970) until which no ads show; read at each use
     * @param isOwnActivity tells whether an activity belongs to the app
     */
    public PageAdShowHelp_new(Application app, long minIntervalMs, DeadlineSupplier noAdDeadline,
                              ActivityPredicate isOwnActivity) {
        this.app = app;
        this.minIntervalMs = minIntervalMs;
        this.noAdDeadline = noAdDeadline;
        this.isOwnActivity = isOwnActivity;
    }

    /**
     * Marks the activity as the own activity in front when it is one of the app's and condition
     * holds, and loads the next ad when none is ready.
     */
    public void doOnActivityResumed(Activity activity, Condition condition) {
        activityInFront = isOwnActivity.test(activity) && condition.check() ? activity : null;
        loadAdIfNeeded();
    }

    public void doOnActivityPaused(Activity activity) {
        if (activity == activityInFront) activityInFront = null;
    }

    /**
     * Shows a full-page ad over the activity when it is the own activity in front, now is past the
     * no-ad deadline, an ad is loaded and the minimum interval has passed since the last one;
     * otherwise runs doOnAdNotShow when given.
     */
    public void tryShowPageAdDuringActivity(Activity activity, @Nullable Runnable doOnAdNotShow) {
        long now = SystemClock.elapsedRealtime();
        if (activity == activityInFront
                && System.currentTimeMillis() > noAdDeadline.get()
                && loadedAd != null
                && (lastShownAt == null || now - lastShownAt >= minIntervalMs)) {
            InterstitialAd ad = loadedAd;
            loadedAd = null;
            lastShownAt = now;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadAdIfNeeded();
                }
            });
            ad.show(activity);
        } else {
            loadAdIfNeeded();
            if (doOnAdNotShow != null) doOnAdNotShow.run();
        }
    }

    private void loadAdIfNeeded() {
        if (loadedAd != null || loading || System.currentTimeMillis() <= noAdDeadline.get()) return;
        loading = true;
        InterstitialAd.load(app, PAGE_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                loading = false;
                loadedAd = interstitialAd;
            }
        });
    }
}
