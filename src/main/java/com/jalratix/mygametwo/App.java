/*
 * Application subclass that sets up process-wide state once per launch. It opens the greenDAO
 * database and keeps the current DaoSession, registers the update tool, starts the Mobile Ads SDK
 * and builds a page-ad helper. A lifecycle callback passes every activity resume and pause to that
 * helper. While a static first-open flag is set, the callback also shows a welcome dialog on the
 * resumed activity. The flag is raised when the database helper reports no initial data and
 * cleared when the user presses the dialog button. Other classes reach the instance through
 * getApp, which returns null until onCreate has run.
 */
package com.jalratix.mygametwo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalratix.mygametwo.model.DataAccess;
import com.jalratix.mygametwo.model.dao.DaoMaster;
import com.jalratix.mygametwo.model.dao.DaoSession;
import com.jalratix.mygametwo.model.dao.MyOpenHelper;

import javax.annotation.Nullable;

import org.greenrobot.greendao.database.Database;

import tw.com.galberia.publib.AppVerToolBase;
import tw.com.galberia.publib.PageAdShowHelp_new;
import tw.com.galberia.publib.PubTool;

public class App extends MultiDexApplication {

    /**
     * Set at the start of onCreate and null before then, so static callers must not read it
     * earlier.
     */
    private static App app;

    private MyOpenHelper helper;
    private DaoSession daoSession;

    private static final boolean ENCRYPTED = false;//建立資料庫時是否加密
    private static final String
            DBName = "MyGameTwo.db"//建立的資料庫Name
    ;

    /**
     * Static, so it is shared by every activity; it stays true until the welcome dialog's button
     * is pressed.
     */
    private static boolean IS_FIRST_OPEN_APP;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the AppVerTool built below is given this static field rather than
        // this.
        App.app = this;
        PubTool.currentRefApp = this;
        reSetDaoSession();

        AppVerToolBase.setSingleton(new AppVerTool(app));

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        registerActivityLifecycleCallbacks(callback);

        // Created last, but still before any activity resumes, because activities only start after
        // Application.onCreate returns. The deadline is passed as a supplier, so DataAccess is
        // read each time the helper calls it, not once here.
        pageAdShowHelp = new PageAdShowHelp_new(
                this,
                150000L,
                () -> DataAccess.getNoAdDeadline(this),
                App::isMyOwnClass
        );
    }

    private Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                // Forwarded first, so the ad helper sees every resume even when the welcome dialog
                // follows; the condition lambda always allows.
                pageAdShowHelp.doOnActivityResumed(activity, () -> true);

                // While the flag is true, each resumed activity builds the dialog again; it cannot
                // be cancelled, so pressing the button is the only way to clear the flag.
                if (IS_FIRST_OPEN_APP) {
                    new AlertDialog.Builder(activity)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(R.string.welcome)
                            .setMessage(
                                    App.this.getString(R.string.my_game_two_teaching_) + "\n\n" +
                                            App.this.getString(R.string.my_game_two_teaching_1) + "\n\n" +
                                            App.this.getString(R.string.my_game_two_teaching_2))
                            .setPositiveButton(
                                    R.string.got_it,
                                    (d, w) -> {
                                        IS_FIRST_OPEN_APP = false;
                                        d.dismiss();
                                    })
                            .setCancelable(false)
                            .show();
                }
            } catch (Exception e) {
                // A failure inside the reporter is reported once more; an exception from that
                // second call propagates out of the callback.
                try {
                    PubTool.handleException("MyGameTwo", e);
                } catch (Exception ee) {
                    PubTool.handleException("MyGameTwo", ee);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                pageAdShowHelp.doOnActivityPaused(activity);
            } catch (Exception e) {
                PubTool.handleException("MyGameTwo", e);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can load when onCreate
        // uses them.
        MultiDex.install(this);//MultiDex 分包方法
    }

    public void reSetDaoSession() {
        // A failure while closing the old helper is reported and does not stop a new helper from
        // being opened.
        try {
            if (helper != null) {
                helper.close();
            }
        } catch (Exception e) {
            PubTool.handleException(e);
        }

        helper = new MyOpenHelper(this, DBName);

        // getDaoSession returns the new session afterwards; references taken earlier still point
        // at the session of the closed helper.
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        /*資料庫為新建立時，標記為首次開啟 App*/
        if (!helper.getHasInitDataThenSetTrue()) {
            Log.i("MyGameTwo", "DB新建立");
            IS_FIRST_OPEN_APP = true;
        }
    }

    /**
     * 取得DB 所在的資料夾和檔案名稱
     *
     * @return String[]{DB 所在的資料夾, DB 檔案名稱}
     */
    public String[] getDbDirAndName() {
        return new String[]{
                getDatabasePath(DBName).getParent(),
                DBName
        };
    }

    public static App getApp() {
        return app;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private PageAdShowHelp_new pageAdShowHelp;

    /**
     * Matches by package-name prefix. An activity in com.jalratix.mygametwo.game starts with the
     * app's R package com.jalratix.mygametwo, so it gives true; an activity from an unrelated
     * package gives false.
     */
    private static boolean isMyOwnClass(Activity activity) {
        // 判斷活動是否屬於本 App 或 publib 的套件
        String activityPackageName = activity.getClass().getPackage().getName();
        String appPackageName = R.class.getPackage().getName();
        String libPackageName = tw.com.galberia.publib.R.class.getPackage().getName();
        return activityPackageName.startsWith(appPackageName) || activityPackageName.startsWith(libPackageName);
    }

    /**
     * Exceptions from the helper are reported, not rethrown, and in that case this code does not
     * run doOnAdNotShow itself.
     */
    public void tryShowPageAdDuringActivity(Activity activity, @Nullable Runnable doOnAdNotShow) {
        try {
            pageAdShowHelp.tryShowPageAdDuringActivity(activity, doOnAdNotShow);
        } catch (Exception e) {
            PubTool.handleException("MyGameTwo", e);
        }
    }

}
