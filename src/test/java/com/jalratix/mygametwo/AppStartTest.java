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

import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.publib.AppVerToolBase;

/** G1: the start from the manifest and the welcome dialog of a new database. */
public class AppStartTest extends GameTestSupport {

    /** Records which version hook ran. */
    private static class VerRecorder extends AppVerToolBase {
        final List<String> calls = new ArrayList<>();

        VerRecorder(Application app) {
            super(app);
        }

        @Override
        protected void onAppUpdate(Integer previousVerCode, int newVerCode) {
            calls.add("update " + previousVerCode + " " + newVerCode);
        }

        @Override
        protected void onAppNewInstall(int newVerCode) {
            calls.add("install " + newVerCode);
        }
    }

    @Test
    public void appStartsAndVersionHooksRan() throws Exception {
        App app = App.getApp();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(app.getDatabasePath("MyGameTwo.db").exists());
        assertEquals(ActivityMain.class.getName(), launchIntent().getComponent().getClassName());

        // App's start already stored this version: no hook runs for it again.
        VerRecorder same = new VerRecorder(app);
        AppVerToolBase.setSingleton(same);
        assertEquals(List.of(), same.calls);
        // A newer version code is an update from the stored one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 16;
        VerRecorder updated = new VerRecorder(app);
        AppVerToolBase.setSingleton(updated);
        assertEquals(List.of("update 15 16"), updated.calls);
    }

    @Test
    public void welcomeOnEveryResumeUntilGotItButNotOnLaterStarts() {
        controller = Robolectric.buildActivity(ActivityMain.class, launchIntent()).setup();
        idle();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals(App.getApp().getString(R.string.welcome), shadowOf(first).getTitle().toString());

        controller.pause().resume();
        idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.isShowing());

        controller.pause().resume();
        idle();
        assertSame(second, ShadowDialog.getLatestDialog());

        // A later start opens the same database again.
        App.getApp().reSetDaoSession();
        Robolectric.buildActivity(ActivityMain.class, launchIntent()).setup();
        idle();
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
