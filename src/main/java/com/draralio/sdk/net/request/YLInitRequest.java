/*
 * Sends the app-init request and applies the domain settings it returns. init() builds the
 * platform parameter and posts the same request to Urls.INIT_URL and to every backup domain saved
 * from an earlier response, all through one shared subscriber. The hasInit flag makes sure only
 * the first response with data that reaches onNext is applied for that round. saveDomain writes
 * each legal domain both to the static Urls fields and to Preference, and stores the returned
 * init-domain list where getInitUrls will read it on the next init() call.
 */
package com.draralio.sdk.net.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draralio.sdk.InitEntity;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.entity.DomainEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YLInitRequest extends Request {
    /**
     * Lazily created singleton, published through a volatile field so the double-checked lock in
     * instance() is sound.
     */
    private static volatile YLInitRequest request;

    /**
     * Shared by the subscriber across all URLs of one round, so later responses after the first
     * with data are ignored.
     */
    private boolean hasInit = false;

    public static YLInitRequest instance() {
        if (request == null){
            synchronized (YLInitRequest.class){
                if (request == null){
                    request = new YLInitRequest();
                }
            }
        }
        return request;
    }

    private YLInitRequest(){

    }

    public void init(){
        // Reset so that a new round can apply its response even if an earlier round already
        // succeeded.
        hasInit = false;
        Map<String,String> params = new HashMap<>();
        params.put("platform","android");
        init(params,getNSubscriber());
    }

    private void init(Map params, NSubscriber<InitEntity> nSubscriber) {
        // One request per URL, all using the same subscriber, so every endpoint is tried and
        // whichever answers first with data wins.
        List<String> urls = getInitUrls();
        for (String url : urls) {
            url = url + Path.BOOT_APPINIT.getPath();
            request(url,params,nSubscriber);
        }
    }

    // 使用兜底url
    private List<String> getInitUrls() {
        // The built-in init URL always comes first; stored backups follow in their saved order,
        // skipping duplicates, e.g. stored ["a", INIT_URL, "b"] gives [INIT_URL, "a", "b"].
        String baseUrl = Urls.INIT_URL;
        List<String> results = new ArrayList<>();
        results.add(baseUrl);

        String config = Preference.instance().getString(Item.PREF_URL_CONFIG);
        // If the stored value yields no list or fails to parse, the exception is swallowed and
        // only the built-in URL is returned.
        try {
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            List<String> pref = new Gson().fromJson(config,type);
            if (pref != null){
                for (String url : pref) {
                    if (!results.contains(url))
                        results.add(url);
                }
            }
        }catch (Exception e){

        }
        return results;
    }


    private NSubscriber<InitEntity> getNSubscriber() {
        return new NSubscriber<InitEntity>(){
            @Override
            public void onError(Throwable e) {
                FSLogcat.e("YLSDK.Request", "request init config cause error ," + e.getMessage());
            }

            @Override
            public void onNext(InitEntity initEntity) {
                super.onNext(initEntity);
                // Responses without data never set hasInit, so a later endpoint can still supply
                // the domains.
                if (initEntity != null && initEntity.getData() != null && !hasInit){
                    DomainEntity domainEntity = initEntity.getData();
                    saveDomain(domainEntity);
                    hasInit = true;
                }
            }
        };
    }


    /**
     * Each domain is applied only when FSString.legal accepts it, so an absent value leaves the
     * current Urls field and saved preference unchanged.
     */
    private void saveDomain(DomainEntity domainEntity) {
        if (domainEntity.getService_domain() != null){
            DomainEntity.ServiceDomain serviceDomain = domainEntity.getService_domain();
            String commonUrl = serviceDomain.getCommon();
            String coreUrl = serviceDomain.getCore();
            String commentUrl = serviceDomain.getComment();
            String playUrl = serviceDomain.getPlay();
            String staticUrl = serviceDomain.getStati();
            if (FSString.legal(commonUrl)){
                Urls.COMMON_URL = commonUrl;
                Preference.instance().putString(Item.PREF_URL_COMMON,commonUrl);
            }
            if (FSString.legal(playUrl)){
                Urls.PLAY_URL =playUrl;
                Preference.instance().putString(Item.PREF_URL_PLAY,playUrl);
            }
            if (FSString.legal(coreUrl)){
                Urls.CORE_URL = coreUrl;
                Preference.instance().putString(Item.PREF_URL_CORE,coreUrl);
            }
            if (FSString.legal(commentUrl)){
                Urls.COMMENT_URL = commentUrl;
                Preference.instance().putString(Item.PREF_URL_COMMENT,commentUrl);
            }
            if (FSString.legal(staticUrl)){
                Urls.STATIC_URL = staticUrl;
                Preference.instance().putString(Item.PREF_URL_STATIC,staticUrl);
            }
        }
        String reportDomain = domainEntity.getReport_domain();
        String adDomain = domainEntity.getAd_domain();
        String[] initDomain = domainEntity.getInit_domain();

        if (FSString.legal(reportDomain)){
            Urls.REPORT_URL = reportDomain;
            Preference.instance().putString(Item.PREF_URL_REPORT,reportDomain);
        }

        if (FSString.legal(adDomain)) {
            Urls.AD_URL = adDomain;
            Preference.instance().putString(Item.PREF_URL_AD, adDomain);
        }

        // Saved as a JSON array of strings, the same format getInitUrls parses, so these become
        // the fallback URLs for the next init().
        if (initDomain != null){
            // 保存备份域名列表
            Preference.instance().putString(Item.PREF_URL_CONFIG,new Gson().toJson(initDomain));
        }
    }



}
