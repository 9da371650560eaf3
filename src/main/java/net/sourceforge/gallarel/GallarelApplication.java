package net.sourceforge.gallarel;

import android.app.Application;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.net.Urls;

/**
 * The app's start: the short-video SDK must be initialised before any of its screens opens, with
 * the server domain, access key and token that the app ships in its settings.
 */
public class GallarelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Urls.INIT_URL = getString(R.string.yl_server_domain);
        YLInit.getInstance()
                .setApplication(this)
                .setAccessKey(getString(R.string.yl_access_key))
                .setAccessToken(getString(R.string.yl_access_token))
                .build();
    }
}
