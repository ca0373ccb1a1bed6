package com.jalratix.mygametwo.model;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.jalratix.mygametwo.DialogNoNetwork;

import tw.com.galberia.publib.PubTool;

/**
 * Sound volume from the sound switch, and the network check that shows DialogNoNetwork while the
 * activity in front has no network.
 */
public class Tool {

    private static final long CHECK_NETWORK_INTERVAL_MS = 3000L;

    private static Handler checkNetworkHandler;
    private static Runnable checkNetworkRunnable;
    private static DialogNoNetwork dialogNoNetwork;

    /**
     * Sets the player's volume full when the sound is on, silent when it is off. A null player is
     * left alone.
     */
    public static void resetVolumeOnOff(Context context, MediaPlayer mp) {
        try {
            if (mp == null) return;
            float volume = DataAccess.getConfig_SOUND_IS_ON(context) ? 1f : 0f;
            mp.setVolume(volume, volume);
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * Checks the network now and then every few seconds on the main looper until
     * {@link #stopCheckNetworkTimer()}: shows one DialogNoNetwork over the activity while there is
     * none, and dismisses it when the network is back.
     */
    public static void startCheckNetworkTimer(Activity activity) {
        stopCheckNetworkTimer();
        checkNetworkHandler = new Handler(activity.getMainLooper());
        checkNetworkRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (PubTool.checkNetworkTurnOn(activity)) {
                        if (dialogNoNetwork != null) dialogNoNetwork.dismiss();
                    } else {
                        if (dialogNoNetwork == null) dialogNoNetwork = new DialogNoNetwork(activity);
                        if (!dialogNoNetwork.isShowing()) dialogNoNetwork.show();
                    }
                } catch (Exception e) {
                    PubTool.handleException(e);
                }
                checkNetworkHandler.postDelayed(this, CHECK_NETWORK_INTERVAL_MS);
            }
        };
        checkNetworkHandler.post(checkNetworkRunnable);
    }

    /**
     * Stops the checks and dismisses the dialog, so none is left over an activity that is no longer
     * in front; the next start checks again at once.
     */
    public static void stopCheckNetworkTimer() {
        try {
            if (checkNetworkHandler != null) checkNetworkHandler.removeCallbacks(checkNetworkRunnable);
            if (dialogNoNetwork != null) dialogNoNetwork.dismiss();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
        checkNetworkHandler = null;
        checkNetworkRunnable = null;
        dialogNoNetwork = null;
    }

}
