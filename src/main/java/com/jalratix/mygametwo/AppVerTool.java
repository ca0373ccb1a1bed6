/*
 * Update hooks installed as the AppVerToolBase singleton from App.onCreate; an update only unboxes
 * a non-null previous version code, and a new install does nothing.
 */
package com.jalratix.mygametwo;

import android.app.Application;

import tw.com.galberia.publib.AppVerToolBase;
import tw.com.galberia.publib.PubTool;

public class AppVerTool extends AppVerToolBase {
    public AppVerTool(Application app) {
        super(app);
    }

    @Override
    protected void onAppUpdate(Integer previousVerCode, int newVerCode) {
        if (null != previousVerCode) {
            try {
                previousVerCode.intValue();
            } catch (Exception e) {
                PubTool.handleException("MyGameTwo", e);
            }
        }
    }

    @Override
    protected void onAppNewInstall(int newVerCode) {
    }
}
