/*
 * Transparent no-network dialog tied to an owner activity that it can finish when the dialog goes
 * away. With finishOwnerActivityFlag set, both dismiss and detachment from the window schedule the
 * owner's finish 100 ms later on the owner's main looper. A single close can therefore schedule
 * that finish twice.
 */
package com.jalratix.mygametwo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import tw.com.galberia.publib.PubTool;

public class DialogNoNetwork extends Dialog {
    /**
     * Read at dismiss and detach time, so setting it after show still takes effect.
     */
    public boolean finishOwnerActivityFlag = false;

    public boolean isFinishOwnerActivityFlag() {
        return finishOwnerActivityFlag;
    }

    public void setFinishOwnerActivityFlag(boolean finishOwnerActivityFlag) {
        this.finishOwnerActivityFlag = finishOwnerActivityFlag;
    }

    private final Handler handler;

    public DialogNoNetwork(Activity ownerActivity) {
        super(ownerActivity, R.style.DialogTransparent);
        // Bound to the owner's main looper so the delayed finish runs on that activity's UI
        // thread.
        this.handler = new Handler(ownerActivity.getMainLooper());
        this.setOwnerActivity(ownerActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_network);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (finishOwnerActivityFlag) {
            finishOwnerActivity();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (finishOwnerActivityFlag) {
            finishOwnerActivity();
        }
    }

    /**
     * Failures in posting and in finishing are both reported rather than thrown; getOwnerActivity
     * is read when the runnable runs, not when it is posted.
     */
    private void finishOwnerActivity() {
        try {
            this.handler.postDelayed(
                    () -> {
                        try {
                            this.getOwnerActivity().finish();
                        } catch (Exception e) {
                            PubTool.handleException("MyGameTwo", e);
                        }
                    },
                    100L);
        } catch (Exception e) {
            PubTool.handleException("MyGameTwo", e);
        }
    }
}
