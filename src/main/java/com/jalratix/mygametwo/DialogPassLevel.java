/*
 * Transparent pass-level dialog whose wording and buttons depend on the current level stored
 * through DataAccess. At level 9 the message becomes the all-passed text, the next button and its
 * spacer are hidden, and the stay button reads OK. Below 9, both next and stay are revealed.
 * onStart scales in the container, then 300 ms later scales in each shown button and enables each
 * only after its own animation. Taps go to the overridable onNextClick and onStayClick, which
 * dismiss by default.
 */
package com.jalratix.mygametwo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalratix.mygametwo.model.DataAccess;

import tw.com.galberia.publib.PubTool;

public class DialogPassLevel extends Dialog {


    private ViewGroup vgOuter;
    private TextView tvMsg;
    private TextView tvNext;
    private TextView tvStay;
    private View vStayNext;

    public DialogPassLevel(Context context) {
        super(context, R.style.DialogTransparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pass_level);

        vgOuter = findViewById(R.id.dialog_pass_level_fl);
        tvMsg = findViewById(R.id.dialog_pass_level_tv_msg);
        tvNext = findViewById(R.id.dialog_pass_level_tv_next);
        tvStay = findViewById(R.id.dialog_pass_level_tv_stay);
        vStayNext = findViewById(R.id.dialog_pass_level_spc_stay_next);


        // Example: a stored level of 9 shows the all-passed text, and a level of 3 shows the plain
        // passed text.
        if (DataAccess.getConfig_CURRENT_LEVEL(getContext()) == 9) {
            tvMsg.setText(R.string.my_game_two_all_passed);
        } else {
            tvMsg.setText(R.string.my_game_two_passed);
        }

        //0.一開始，忽略點擊事件
        tvNext.setVisibility(View.INVISIBLE);
        // Hidden and disabled, so neither button can be tapped before its reveal animation ends.
        tvNext.setEnabled(false);
        tvStay.setVisibility(View.INVISIBLE);
        tvStay.setEnabled(false);

        tvNext.setOnClickListener(v -> DialogPassLevel.this.onNextClick(DialogPassLevel.this));
        tvStay.setOnClickListener(v -> DialogPassLevel.this.onStayClick(DialogPassLevel.this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        PubTool.startScaleAnimation(
                //1.主容器(先登場)
                vgOuter,
                () -> new Handler(getContext().getMainLooper())
                        .postDelayed(
                                () -> {

                                    // The level is read again here, after the delay, instead of
                                    // reusing the value read in onCreate. At level 4 the next
                                    // button is scaled in; at level 9 it and the spacer become
                                    // GONE.
                                    if (DataAccess.getConfig_CURRENT_LEVEL(getContext()) < 9) {
                                        //2.下個關卡(慢慢登場)
                                        tvNext.setVisibility(View.VISIBLE);
                                        PubTool.startScaleAnimation(
                                                tvNext,
                                                () -> {
                                                    //4.允許點選
                                                    tvNext.setEnabled(true);
                                                });
                                    } else {
                                        tvNext.setVisibility(View.GONE);
                                        vStayNext.setVisibility(View.GONE);
                                    }

                                    // Same threshold as above: below 9 the stay button offers to
                                    // stay on this level, and at 9 it becomes an OK button.
                                    if (DataAccess.getConfig_CURRENT_LEVEL(getContext()) < 9) {
                                        tvStay.setText(R.string.my_game_two_stay_here);
                                    } else {
                                        tvStay.setText(R.string.ok);
                                    }
                                    //3.另一個選項(稍後登場)
                                    tvStay.setVisibility(View.VISIBLE);
                                    // Started in the same delayed runnable, right after the next
                                    // button's animation; each button is enabled only in its own
                                    // completion callback.
                                    PubTool.startScaleAnimation(
                                            tvStay,
                                            () -> {
                                                //4.允許點選
                                                tvStay.setEnabled(true);
                                            });
                                },
                                300/*等這毫秒數以後，才讓字慢慢登場*/
                        )
        );
    }

    /*注意：將退出的權限交給子類!*/
    protected void onNextClick(DialogPassLevel _d) {
        // Reachable only after the next button's animation has enabled it; subclasses may override
        // this, and the argument is this dialog.
        dismiss();
    }

    /*注意：將退出的權限交給子類!*/
    protected void onStayClick(DialogPassLevel _d) {
        // Also serves as the OK action at the last level, because the stay button is the only one
        // shown there.
        dismiss();
    }

}
