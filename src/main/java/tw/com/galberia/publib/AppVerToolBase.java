package tw.com.galberia.publib;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Version hooks: setSingleton compares the app's version code with the one stored at the last
 * start and calls onAppNewInstall (none stored) or onAppUpdate (another one), then stores the
 * current one. Subclasses fill in the hooks.
 */
public abstract class AppVerToolBase {

    private static final String PREFS_NAME = "publib_app_ver";
    private static final String KEY_VER_CODE = "ver_code";

    private static AppVerToolBase singleton;

    private final Application app;

    public AppVerToolBase(Application app) {
        this.app = app;
    }

    /**
     * Keeps tool and runs its version check.
     */
    public static void setSingleton(AppVerToolBase tool) {
        singleton = tool;
        singleton.checkVersion();
    }

    private void checkVersion() {
        try {
            int newVerCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);
            if (!prefs.contains(KEY_VER_CODE)) {
                onAppNewInstall(newVerCode);
            } else {
                int previousVerCode = prefs.getInt(KEY_VER_CODE, 0);
                if (previousVerCode != newVerCode) {
                    onAppUpdate(previousVerCode, newVerCode);
                }
            }
            prefs.edit().putInt(KEY_VER_CODE, newVerCode).apply();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    protected abstract void onAppUpdate(Integer previousVerCode, int newVerCode);

    protected abstract void onAppNewInstall(int newVerCode);
}
