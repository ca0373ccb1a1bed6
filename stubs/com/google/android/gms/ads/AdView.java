package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner AdView: no ad network is contacted. loadAd always
 * succeeds; on the main looper the view then shows a plain box with the word "Ad" in the size set
 * with setAdSize.
 */
public class AdView extends FrameLayout {

    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            float density = getResources().getDisplayMetrics().density;
            TextView tv = new TextView(getContext());
            tv.setText("Ad");
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(tv, new LayoutParams(
                    (int) (adSize.getWidth() * density),
                    (int) (adSize.getHeight() * density),
                    Gravity.CENTER));
        });
    }
}
