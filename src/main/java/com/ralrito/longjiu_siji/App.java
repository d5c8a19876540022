package com.ralrito.longjiu_siji;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ralrito.longjiu_siji.engine.Engine;

import retrofit2.Retrofit;

public class App extends Application {
    /** The server's address; the JVM system property api.url points the app elsewhere. */
    public static final String BASE_URL = "http://www.driver-app.example/index.php/Api/";
    /** The host of the stored images; the JVM system property img.url points the app elsewhere. */
    public static final String IMG_URL = "http://www.img.example/";

    private static App sInstance;
    private Engine mEngine;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /** Built once, on first use; its callbacks run on the main thread, as the screens expect. */
    public Engine getEngine() {
        if (mEngine == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mEngine = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url", BASE_URL))
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(Engine.class);
        }
        return mEngine;
    }

    /** The image host, read on each use. */
    public String getImgUrl() {
        return System.getProperty("img.url", IMG_URL);
    }
}
