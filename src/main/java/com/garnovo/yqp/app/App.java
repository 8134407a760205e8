/*
 * Application subclass that, on process start, stores itself in static fields, starts the
 * injection framework and image loader, records the screen size, builds the OSS client and
 * registers the app ID with the WeChat API. Other code reaches these through static getters and
 * fields, which stay null or zero until onCreate has run. The draft database is opened on the
 * first getFinalDb call and reused afterwards.
 */
package com.garnovo.yqp.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.android.pc.ioc.app.Ioc;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.model.VersionInfoModel;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.FinalDb;

public class App extends Application {
    /**
     * No default value; getHandler returns null until some caller passes one to setHandler.
     */
    private static Handler handler;
    private static Context context;
    private static App app;

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler mHandler) {
        handler = mHandler;
    }

    private static OSS oss;
    public static final String WXAPPID = "WX_APP_ID_PLACEHOLDER";
    public IWXAPI wxapi = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static references are set before the init calls below, since initWx reads the
        // context through getAppContext and getFinalDb uses app.
        context = this;
        app = this;
        //初始化IOC
        Ioc.getIoc().init((Application) getApplicationContext());
        ImageLoaderUtil.init(this);
        getScreenHW();
        initAliyun();
        initWx();
    }

    /**
     * 微信接口
     */
    private void initWx() {
        wxapi = WXAPIFactory.createWXAPI(getAppContext(), null);
        wxapi.registerApp(WXAPPID);
    }

    public static App getInstance() {
        return app;
    }

    public static OSS getOss() {
        return oss;
    }

    private void getScreenHW(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixel sizes are read once at startup; nothing in this class refreshes them later.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    public static int screenWidth;
    public static int screenHeight;

    public VersionInfoModel versionInfoModel;

    public VersionInfoModel getVersionInfoModel() {
        return versionInfoModel;
    }

    public void setVersionInfoModel(VersionInfoModel versionInfoModel) {
        this.versionInfoModel = versionInfoModel;
    }

    public void initAliyun() {
        String endpoint = AppConfig.OSS_ENDPOINT;
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("OSS_ACCESS_KEY_ID_PLACEHOLDER", "OSS_ACCESS_KEY_SECRET_PLACEHOLDER");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // Replaces the static client; getOss returns null until onCreate has reached this point.
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
    }

    public static Context getAppContext() {
        return context;
    }

    private FinalDb mFinalDb;

    /**
     * Creates the database named draft on the first call, using the app instance set in onCreate,
     * and returns that same object on later calls.
     */
    public FinalDb getFinalDb() {
        if (mFinalDb == null) {
            if (mFinalDb == null)
                mFinalDb = FinalDb.create(app, "draft");
        }
        return mFinalDb;
    }
}
