/*
 * Maps an AdBottom's alli code to a new KsAdSDK ThirdRequest, behind a lazily created singleton.
 */
package com.draralio.sdk.ksadlib;

import com.draralio.sdk.ksadlib.request.KsDrawAdRequest;
import com.draralio.sdk.ksadlib.request.KsFeedRequest;
import com.draralio.sdk.ksadlib.request.KsFullScreenRequest;
import com.draralio.sdk.ksadlib.request.KsRewardVideoRequest;
import com.draralio.sdk.ylad.engine.third.ThirdRequest;
import com.draralio.sdk.ylad.entity.AdBottom;

public class KSRequestManager {

    /**
     * The holder class, and so the instance, is initialised only on the first getInstance call,
     * and class initialisation makes that thread-safe.
     */
    private static class SingletonHolder{
        private static final KSRequestManager instance = new KSRequestManager();
    }

    private KSRequestManager(){

    }

    public static KSRequestManager getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Each call returns a new object. For example, alli 3003 yields a KsFeedRequest, while a null
     * bottom or any code outside 3001 to 3004 yields null.
     */
    public ThirdRequest getRequest(AdBottom bottom){
        if(bottom != null){
            switch (bottom.getAlli()){
                case 3001:    //激励
                    return new KsRewardVideoRequest();
                case 3002:  //全屏
                    return new KsFullScreenRequest();
                case 3003:  //信息流
                   return new KsFeedRequest();
                case 3004:
                    return new KsDrawAdRequest();
            }
        }
        return null;
    }
}
