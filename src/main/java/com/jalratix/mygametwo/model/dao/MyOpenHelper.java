package com.jalratix.mygametwo.model.dao;

import android.content.Context;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The app's open helper of its greenDAO database. It also records in the database whether the
 * database has been opened by the app before.
 */
public class MyOpenHelper extends DaoMaster.OpenHelper {

    private static final String CONFIG_KEY_HAS_INIT_DATA = "HAS_INIT_DATA";

    public MyOpenHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * @return false at the first call on a newly created database, true at every later call (the
     * flag is stored in the database)
     */
    public boolean getHasInitDataThenSetTrue() {
        ConfigDao configDao = new DaoMaster(getWritableDb()).newSession(IdentityScopeType.None).getConfigDao();
        if (configDao.load(CONFIG_KEY_HAS_INIT_DATA) != null) return true;
        configDao.insert(new Config(CONFIG_KEY_HAS_INIT_DATA, "true"));
        return false;
    }

}
