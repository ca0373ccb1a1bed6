/*
 * Checks the back press on ActivityMain: a DialogCheckExit whose negative button stays and
 * positive button finishes, and, on the third press after a launch, a prompt titled before_exit
 * whose three buttons all finish the activity. The positive button also opens the app's market
 * page, and the negative one stops later prompts. back presses and returns the latest showing
 * AlertDialog; backUntilFeedbackPrompt relaunches and cancels two exit dialogs to reach that
 * prompt.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.galberia.publib.DialogCheckExit;

/** Back asks before leaving; with the feedback prompt on, every third press shows it instead. */
public class BackTest extends GameTestSupport {

    private AlertDialog back() {
        // Called directly, so no key event is dispatched.
        activity.onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Presses back on a new screen, cancelling the exit confirmation, until the prompt shows. */
    private AlertDialog backUntilFeedbackPrompt() {
        launch();
        // Two cancelled exit dialogs come before the prompt on the third press.
        for (int i = 0; i < 2; i++) {
            AlertDialog exit = back();
            assertTrue(exit instanceof DialogCheckExit);
            exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(exit.isShowing());
        }
        AlertDialog prompt = back();
        assertFalse(prompt instanceof DialogCheckExit);
        // The prompt is told apart from the exit dialog by its class and its before_exit title.
        assertEquals(activity.getString(R.string.before_exit), shadowOf(prompt).getTitle().toString());
        return prompt;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void exitConfirmationOkLeavesCancelStays() {
        launch();
        AlertDialog exit = back();
        assertTrue(exit instanceof DialogCheckExit);
        press(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        exit = back();
        assertTrue(exit instanceof DialogCheckExit);
        press(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyThirdBackShowsFeedbackPrompt() {
        // Neutral finishes without starting any other activity.
        press(backUntilFeedbackPrompt(), AlertDialog.BUTTON_NEUTRAL); // later
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        press(backUntilFeedbackPrompt(), AlertDialog.BUTTON_POSITIVE); // continue
        assertTrue(activity.isFinishing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market URI carries the app's package id.
        assertEquals("market://details?id=com.jalratix.mygametwo", market.getDataString());

        press(backUntilFeedbackPrompt(), AlertDialog.BUTTON_NEGATIVE); // never ask
        assertTrue(activity.isFinishing());
        launch();
        // After never ask, the third press of a fresh launch shows an exit dialog again instead of
        // the prompt.
        for (int i = 0; i < 3; i++) {
            AlertDialog exit = back();
            assertTrue(exit instanceof DialogCheckExit);
            press(exit, AlertDialog.BUTTON_NEGATIVE);
        }
    }
}
