/*
 * Builds ad engines for each placement through a lazily created singleton. An engine is chosen
 * either by an AdName in a switch or by typed methods that return the matching view type. Every
 * call returns a new engine object, so the factory keeps no state beyond its own instance.
 */
package com.draralio.sdk.ui.ad.ylad;

import android.view.View;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.ylad.engine.CoolAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.MagicEngine;
import com.draralio.sdk.ui.ad.ylad.engine.PostPlayerEngine;
import com.draralio.sdk.ui.ad.ylad.engine.PrePlayerEngine;
import com.draralio.sdk.ui.ad.ylad.engine.SplashAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.YLAdEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.ad.ylad.view.AdImageView;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

public class AdEngineFactory {

    /**
     * Volatile so that a thread skipping the lock in getInstance never sees a half-constructed
     * instance.
     */
    private static volatile AdEngineFactory instance;
    private AdEngineFactory () {}

    /**
     * Double-checked locking: the outer null test skips the lock after the first call, and the
     * inner test stops two threads that both saw null from each building an instance. The lock is
     * taken on YLAdEngine.class.
     */
    public static AdEngineFactory getInstance() {
        if (instance == null) {
            synchronized (YLAdEngine.class) {
                if (instance == null)
                    instance = new AdEngineFactory();
            }
        }
        return instance;
    }

    /**
     * Returns a raw YLAdEngine, and a null name throws NullPointerException at the switch.
     * MAGIC_CARD falls to the default branch and gets a generic engine, since only
     * createMagicEngine supplies the goods id that MagicEngine needs.
     */
    public YLAdEngine createEngine(AdConstants.AdName name) {
        YLAdEngine engine;
        switch (name) {
            case SPLASH:
                engine = new SplashAdEngine();
                break;
            case COLL:
                engine = new CoolAdEngine();
                break;
            case PRE_PLAYER:
                engine = new PrePlayerEngine();
                break;
            case POST_PLAYER:
                engine = new PostPlayerEngine();
                break;
            default:
                engine = new YLAdEngine<View>(name) {};
                break;
        }
        return engine;
    }


    public IYLAdEngine<AdFrameLayout> createSplashEngine() {
        return new SplashAdEngine();
    }

    public IYLAdEngine<AdImageView> createCoolEngine() {
        return new CoolAdEngine();
    }

    public IYLAdEngine<AdRelativeLayout> createPrePlayerEngine() {
        return new PrePlayerEngine();
    }

    public IYLAdEngine<AdRelativeLayout> createPostPlayerEngine() {
        return new PostPlayerEngine();
    }

    public IYLAdEngine<AdFrameLayout> createMagicEngine(String goodID) {
        return new MagicEngine(goodID);
    }

    public IYLAdEngine<View> createNormalEngine(AdConstants.AdName adName) {

        return new YLAdEngine<View>(adName) {};
    }


}
