/*
 * Checks that the application from the manifest starts, creates MyGameTwo.db and stores the
 * version code, and that ActivityMain shows a welcome AlertDialog on each resume until its
 * positive button is pressed, after which neither a resume nor a later start opens it. The second
 * test builds the activity itself instead of calling launch, which would close the welcome dialog.
 */
package com.jalratix.mygametwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start from the manifest and the welcome dialog of a new database. */
public class AppStartTest extends GameTestSupport {

    @Test
    public void appStartsAndVersionHooksRan() {
        App app = App.getApp();
        // App.getApp must be the very object Robolectric created from the manifest.
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(app.getDatabasePath("MyGameTwo.db").exists());
        assertEquals(ActivityMain.class.getName(), launchIntent().getComponent().getClassName());

        // The version hooks ran through AppVerToolBase, which keeps the version of this start.
        assertEquals(BuildConfig.VERSION_CODE,
                app.getSharedPreferences("publib_app_ver", Application.MODE_PRIVATE).getInt("ver_code", 0));
    }

    @Test
    public void welcomeOnEveryResumeUntilGotItButNotOnLaterStarts() {
        // Built directly so the welcome dialog stays open.
        controller = Robolectric.buildActivity(ActivityMain.class, launchIntent()).setup();
        idle();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals(App.getApp().getString(R.string.welcome), shadowOf(first).getTitle().toString());

        controller.pause().resume();
        idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each resume creates a new dialog rather than showing the first again.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.isShowing());

        controller.pause().resume();
        idle();
        // After the positive button no new dialog is created: the latest is still the dismissed
        // one.
        assertSame(second, ShadowDialog.getLatestDialog());

        // A later start opens the same database again.
        App.getApp().reSetDaoSession();
        Robolectric.buildActivity(ActivityMain.class, launchIntent()).setup();
        idle();
        // The choice is stored with the database, so a fresh activity creates no welcome dialog
        // either.
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
