/*
 * Transparent, untitled fail-level dialog that reveals its continue button in stages. onCreate
 * hides and disables the button, and onStart scales in the outer container. Once that animation's
 * callback runs, the button is made visible 300 ms later, scaled in, and enabled only when its own
 * animation ends. A tap calls the overridable onContinueClick, which dismisses by default.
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

import tw.com.galberia.publib.PubTool;

public class DialogFailLevel extends Dialog {

    private ViewGroup vgOuter;
    private TextView tvContinue;

    public DialogFailLevel(Context context) {
        super(context, R.style.DialogTransparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fail_level);

        vgOuter = findViewById(R.id.dialog_fail_level_fl);
        tvContinue = findViewById(R.id.dialog_fail_level_tv_continue);

        //0.一開始，忽略點擊事件
        tvContinue.setVisibility(View.INVISIBLE);
        // Disabled as well as hidden, so a tap cannot land before the reveal animation finishes.
        tvContinue.setEnabled(false);

        tvContinue.setOnClickListener(v -> DialogFailLevel.this.onContinueClick(DialogFailLevel.this));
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

                                    //3.另一個選項(慢慢登場)
                                    tvContinue.setVisibility(View.VISIBLE);
                                    PubTool.startScaleAnimation(
                                            tvContinue,
                                            () -> {
                                                //4.允許點選
                                                tvContinue.setEnabled(true);
                                            });
                                },
                                300/*等這毫秒數以後，才讓字慢慢登場*/
                        )
        );

    }

    /*注意：將退出的權限交給子類!*/
    protected void onContinueClick(DialogFailLevel _d) {
        // Subclasses override this to decide what a continue tap does; the argument is this same
        // dialog.
        dismiss();
    }

}
