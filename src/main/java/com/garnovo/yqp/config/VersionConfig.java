/*
 * Keeps one lazily created VersionConfig holding the latest upgrade info, and loads stored id and
 * secret strings from the "version" preferences file. init must run once the application Context
 * exists, since it reads through App.getAppContext; until then id and secret stay empty.
 */
package com.garnovo.yqp.config;

import android.content.Context;

import com.garnovo.yqp.app.App;
import com.garnovo.yqp.model.VersionInfoModel;

public class VersionConfig {



    public final static String version = "3.5.0.998";

    private static VersionConfig instance;

    public Context ctx;

    public VersionInfoModel mVersionInfoModel;//版本升级信息

    public VersionInfoModel getmVersionInfoModel() {
        return mVersionInfoModel;
    }

    public void setmVersionInfoModel(VersionInfoModel mVersionInfoModel) {
        this.mVersionInfoModel = mVersionInfoModel;
    }

    /**
     * Unlike getmVersionInfoModel, this never returns null: it creates and stores an empty model
     * on first use.
     */
    public VersionInfoModel getmVersionInfoNew() {
        if (mVersionInfoModel == null) {
            setmVersionInfoModel(new VersionInfoModel());
        }
        return mVersionInfoModel;
    }

    public static VersionConfig getInstance() {
        if (instance == null) {
            instance = new VersionConfig();

        }
        return instance;
    }

    public void init() {
        ctx = App.getAppContext();
        id = ctx.getSharedPreferences(SP_VERSION, Context.MODE_PRIVATE).getString(ID, "");
        secret = ctx.getSharedPreferences(SP_VERSION, Context.MODE_PRIVATE).getString(SECRET, "");
    }

    public static final String SP_VERSION = "version";
    public static final String ID = "id";
    public static final String SECRET = "secret";
    /**
     * Static, so init overwrites values shared by all callers; missing keys load as empty strings.
     */
    public static String id = "";
    public static String secret = "";
}
