package net.sourceforge.gallarel;

import android.app.Application;

import com.draralio.sdk.YLInit;

/**
 * The app's start: the short-video SDK must be initialised before any of its screens opens, with
 * the access key and token that the app ships in its settings.
 */
public class GallarelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        YLInit.getInstance()
                .setApplication(this)
                .setAccessKey(getString(R.string.yl_access_key))
                .setAccessToken(getString(R.string.yl_access_token))
                .build();
    }
}
