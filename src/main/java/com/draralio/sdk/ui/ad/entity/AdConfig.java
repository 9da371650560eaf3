/*
 * Turns an ad configuration into per-position slot settings and hands callers fresh ad lists built
 * from them. requestAdConfig first applies the JSON cached in Preference and then fetches over the
 * network; refreshAdConfig only fetches. Both paths end in createAdConfig, which clears the
 * previous slot state, sends each PageConfig to a builder chosen by its position string, and
 * persists the applied config. The request and get methods then read those slot configs and the
 * per-channel record maps to decide which slot id to serve next. A shared 20-second throttle on
 * mLastRequestMills limits fetches and is reset to zero when a fetch fails.
 */
package com.draralio.sdk.ui.ad.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.ui.ad.entity.mt.MTAdConfig;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;
import com.draralio.sdk.ui.configs.FeedConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Lazily created singleton; every position's slot config lives in this one instance, so a rebuild
 * replaces what all callers see.
 */
public class AdConfig {

    /**
     * volatile is what makes the double-checked locking in getInstance correct: a thread that
     * reads a non-null reference also sees the fully constructed object.
     */
    private static volatile AdConfig mInstance;

    private static final String TAG = AdConfig.class.getSimpleName();

    /**
     * Stays 1 until a config supplies feed_play, which createAdConfig copies here on every
     * rebuild.
     */
    private int netPlayStyle = 1;

    /**
     * Insertion order matters: when a channel has no usable entry, requestFeedAd, getFeedNum and
     * getMarkFeedPos fall back to the first channel config added during the last rebuild.
     */
    private LinkedHashMap<String, AdSlotConfig> mFeedChannelAdMap = new LinkedHashMap<>();
    /**
     * Last AdEntity handed out per channel; request reads its index and continues from index + 1
     * on the next call.
     */
    private Map<String, AdEntity> mFeedChannelRecords = new HashMap<>();

    /**
     * Per-position counterparts of mFeedChannelRecords, each passed to request by its own request
     * method; createAdConfig does not clear these.
     */
    private Map<String, AdEntity> mLittleRecords = new HashMap<>();
    private Map<String, AdEntity> mLittleMVideoRecords = new HashMap<>();

    private Map<String, AdEntity> mLittleTextRecords = new HashMap<>();
    private Map<String, AdEntity> mVerticalCoolRecords = new HashMap<>();
    private Map<String, AdEntity> mRelateRecords = new HashMap<>();

    /**
     * Keys are integers written as decimal strings, e.g. "3"; the whole map is replaced only when
     * the config carries a non-empty alli_weight.
     */
    public Map<String, Integer> adWeightConfig = new HashMap<>();
    /**
     * Per-psid counters written by setAdCount and read by getAdCount; nothing in this class resets
     * them.
     */
    public Map<String, Integer> weightMap = new HashMap<>();

    /**
     * Start time of the last fetch, shared by requestAdConfig and refreshAdConfig so that neither
     * fetches within 20 seconds of the other.
     */
    private long mLastRequestMills;

    /**
     * Slot configs for the non-feed positions; each stays null after a rebuild unless a PageConfig
     * with that position appears.
     */
    private AdSlotConfig mLittleAdConfig;
    private AdSlotConfig mLittleMVideoConfig;

    private AdSlotConfig mLittleTextAdConfig;
    private AdSlotConfig mVerticalCoolAdConfig;
    private AdSlotConfig mRelateAdConfig;

    /**
     * Set after the first successful build; only then may createAdConfig skip a config whose JSON
     * equals the stored copy.
     */
    private boolean isCreate = false;

    /**
     * Position to raw PageConfig, filled only by createOther for positions with a non-empty ad_ids
     * list.
     */
    private Map<String, MTAdConfig.PageConfig> configMap = new HashMap<>();

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, the
     * inner one keeps two racing threads from creating two instances.
     */
    public static AdConfig getInstance() {
        if (mInstance == null) {
            synchronized (AdConfig.class) {
                if (mInstance == null) {
                    mInstance = new AdConfig();
                }
            }
        }
        return mInstance;
    }

    private AdConfig() {

    }

    public int getNetPlayStyle() {
        return netPlayStyle;
    }

    /**
     * Example: calls at t=0 s and t=15 s fetch once; a call at t=25 s fetches again. The cached
     * config is applied right away, before the network result arrives and possibly replaces it.
     */
    public void requestAdConfig() {
        if (System.currentTimeMillis() - mLastRequestMills >= 20000) {
            mLastRequestMills = System.currentTimeMillis();
            //先加载本地缓存的配置，再走网络请求
            getPreferenceConfig();
            AdRequest adRequest = new MTAdRequestImpl();
            adRequest.requestAdConfig(new NSubscriber2<MTAdConfig>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // Clearing the timestamp lets the very next call fetch again instead of
                    // waiting out the 20 seconds after a failure.
                    mLastRequestMills = 0L;
                }

                @Override
                public void onNext(MTAdConfig entity) {
                    super.onNext(entity);
                    createAdConfig(entity);
                }
            });
        }
    }


    /**
     * Same as requestAdConfig but skips the cached copy, for when a config has already been
     * applied and only a newer one is wanted.
     */
    public void refreshAdConfig(){
        if (System.currentTimeMillis() - mLastRequestMills >= 20000) {
            mLastRequestMills = System.currentTimeMillis();
            AdRequest adRequest = new MTAdRequestImpl();
            adRequest.requestAdConfig(new NSubscriber2<MTAdConfig>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    mLastRequestMills = 0L;
                }

                @Override
                public void onNext(MTAdConfig entity) {
                    super.onNext(entity);
                    createAdConfig(entity);
                }
            });
        }
    }


    /**
     * Looks up the weight under the decimal string of alli, e.g. 3 becomes "3"; a missing key
     * gives 0.
     */
    public int getAdWeight(int alli) {
        int count = 0;
        if(adWeightConfig!=null&&adWeightConfig.get(alli+"")!=null){
            count = adWeightConfig.get(alli+"");
        }
        return count;
    }


    /**
     * Returns 0 for a psid that setAdCount never stored.
     */
    public int getAdCount(String psid){
        int count = 0;
        Integer integer = weightMap.get(psid);
        if(integer!=null) count = integer;
        return count;
    }


    public void setAdCount(String psid,int count){
        weightMap.put(psid,count);
    }


    /**
     * 读取本地缓存的广告配置
     * */
    private void getPreferenceConfig(){
        // The stored string is whatever createAdConfig last persisted; if Gson cannot parse it,
        // the catch below empties it so the same bad string is not retried on every call.
        try {
            String adConfig = Preference.instance().getString(Item.PREF_AD_CONFIG);
            if (!TextUtils.isEmpty(adConfig)) {
                MTAdConfig mtAdConfig = new Gson().fromJson(adConfig, MTAdConfig.class);
                createAdConfig(mtAdConfig);
            }
        } catch (Exception e) {
            Preference.instance().putString(Item.PREF_AD_CONFIG, "");
            e.printStackTrace();
        }
    }
    /**
     * 把指定psid的广告源移到每个兜底列表的末尾
     * */
    public void removeToLast(String psId){
        // Works on the last applied config only, so it does nothing before the first successful
        // createAdConfig.
        if(psId!=null&&psId.length()>=1&&adConfig!=null&&adConfig.getData()!=null
                &&adConfig.getData().getAd_list()!=null&&!adConfig.getData().getAd_list().isEmpty()){
            List<MTAdConfig.PageConfig> ad_list = adConfig.getData().getAd_list();
            for(MTAdConfig.PageConfig config:ad_list){
                // Only pages whose ad_bottom has been parsed by createBottomData carry entries
                // here.
                if(config.getBottomAds().isEmpty()) continue;
                Map<String, LinkedList< AdSource>> bottomAds = config.getBottomAds();
                Collection<LinkedList<AdSource>> values = bottomAds.values();
                // Each list is keyed by slot id; only the first source with a matching psid moves,
                // e.g. [A, B, C] with psid A becomes [B, C, A].
                for(LinkedList<AdSource> list:values){
                    // Removing through the ListIterator avoids a ConcurrentModificationException,
                    // and appending after the loop ends keeps the iterator from being used after
                    // the list is modified.
                    ListIterator<AdSource> iterator = list.listIterator();
                    AdSource sf=null;
                    while(iterator.hasNext()){
                        AdSource next = iterator.next();
                        if(null != next && !TextUtils.isEmpty(next.getPsid()) && psId.equals(next.getPsid())){
                            iterator.remove();
                            sf = next;
                            break;
                        }
                    }
                    if(sf!=null){
                        list.addLast(sf);
                    }
                }
            }
        }
    }
    /**
     * Last config applied in full; null until createAdConfig completes once.
     */
    private MTAdConfig adConfig;
    public MTAdConfig getAdConfig(){
        return adConfig;
    }
    /**
     * Applies a config. It skips work when nothing changed, otherwise rebuilds every slot map from
     * scratch, then stores the config and persists its JSON for the next comparison and the next
     * cached load.
     */
    private void createAdConfig(MTAdConfig adConfig){
        try {
            String localConfig = Preference.instance().getString(Item.PREF_AD_CONFIG);
            // The equality test compares JSON text. Because isCreate is false at first, the first
            // config after start is always applied, even when it matches the cached string.
            if (isCreate && !TextUtils.isEmpty(localConfig) && localConfig.equals(new Gson().toJson(adConfig))) {
                //配置未发生改变
                FSLogcat.e("AdConfig", "配置未发生变化~");
            } else {
                //配置初始化中
                FSLogcat.e("AdConfig", "配置初始化中!");
                // Returning before anything is cleared leaves the previous slot state in effect
                // when the data or its ad list is absent.
                if (adConfig == null || adConfig.getData() == null || adConfig.getData().getAd_list() == null) {
                    return;
                }
                netPlayStyle = adConfig.getData().getFeed_play();
                // A feed_play value of 2 also switches the feed player style to 4, in addition to
                // being stored in netPlayStyle.
                if(adConfig.getData().getFeed_play() == 2){
                    //feed_play为2时切换播放器样式
                    FeedConfig.getInstance().setPlayerStyle(4);
                }
                List<MTAdConfig.PageConfig> configList = adConfig.getData().getAd_list();
                // Everything is cleared first so that positions or channels missing from the new
                // config do not keep serving old slots.
                mFeedChannelAdMap.clear();
                map.clear();
                configMap.clear();
                if (mCommonAdSlotMap != null) {
                    mCommonAdSlotMap.clear();
                }
                mLittleAdConfig = null;
                mLittleMVideoConfig = null;
                mLittleTextAdConfig = null;
                mVerticalCoolAdConfig = null;
                mRelateAdConfig = null;
                for (MTAdConfig.PageConfig config : configList) {
                    if (config == null) {
                        continue;
                    }
                    //兜底广告数据格式化
                    createBottomData(config);
                    if (TextUtils.equals("feed", config.getPosition())) {
                        createFeedChannel(config);
                    } else if (TextUtils.equals("feed_vertical", config.getPosition())) {
                        //小视频创建
                        createLittleConfig(config);
                    } else if (TextUtils.equals("magic_video", config.getPosition())) {
                        //魔法视频创建
                        createMagicVideoConfig(config);
                    } else if (TextUtils.equals("relate", config.getPosition())) {//相关视频创建
                        createRelateConfig(config);
                    } else if (TextUtils.equals("vertical_box", config.getPosition())) {
                        //垂直类型单图创建
                        createLittleTextConfig(config);
                    } else if(TextUtils.equals("fastenCool_vertical", config.getPosition())){
                        //垂直类型酷炫样式
                        createVerticalCoolConfig(config);
                    } else {
                        //其他
                        createOther(config.getPosition(),config);
                    }
                }
                // alli_weight is itself a JSON object string mapping keys to integers; when it is
                // empty, the previous adWeightConfig stays.
                if (!TextUtils.isEmpty(adConfig.getData().getAlli_weight())) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<String, Integer>>() {
                    }.getType();
                    adWeightConfig = gson.fromJson(adConfig.getData().getAlli_weight(), type);
                }
                // These are set only after every page was built, so a build that throws leaves
                // isCreate and the stored config unchanged.
                this.adConfig = adConfig;
                isCreate = true;
                Preference.instance().putString(Item.PREF_AD_CONFIG,new Gson().toJson(adConfig));
            }
        }catch (Exception e){
            // Clearing the stored JSON keeps a config that fails to build from being reloaded from
            // cache on the next requestAdConfig.
            e.printStackTrace();
            Preference.instance().putString(Item.PREF_AD_CONFIG, "");
        }
    }

    /**
     * Written by both the feed_vertical and the magic_video builders, so whichever of those pages
     * comes later in ad_list decides the value; it is 1 before either appears.
     */
    private int littleIdx = 1;
    /**
     * 魔法视频创建
     * @param config
     */

    private void createMagicVideoConfig(MTAdConfig.PageConfig config) {
        // Builds the magic_video slot. Frontier entities come from ad_ids, and the common entity
        // uses repeated_id as its slot id and interval_num as its idx.
        littleIdx = config.getInterval_num();

        List<AdEntity> frontierAds = createFrontierAd("magic_video", config);
        AdEntity commonAdEntity = createCommonAdEntity("magic_video", config.getRepeated_id()
                , config.getInterval_num(), config.getIs_loop(), config.getBottomAds());
        // createCommonAdEntity returns null for an empty or "0" repeated_id, so the effect is set
        // only when there is a common slot.
        if (commonAdEntity != null) {
            commonAdEntity.setAd_effect(config.getAd_effect());
        }
        mLittleMVideoConfig = new AdSlotConfig();
        mLittleMVideoConfig.setIsLoop(config.getIs_loop());
        mLittleMVideoConfig.setFrontierAds(frontierAds);
        mLittleMVideoConfig.setCommonAd(commonAdEntity);
    }

    /**
     * ad_bottom is a JSON object mapping a slot id to an ordered list of fallback AdSource
     * entries. A parse error is logged and skipped, leaving the page's bottomAds untouched.
     */
    private void createBottomData(MTAdConfig.PageConfig config){
        if(!TextUtils.isEmpty(config.getAd_bottom())){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, LinkedList<AdSource>>>() {}.getType();
                Map<String, LinkedList< AdSource>> bottomAds = gson.fromJson(config.getAd_bottom(),type);
                config.setBottomAds(bottomAds);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * Channel id to that channel's interval_num; getVideoIdx reads it to set idx for looping feed
     * ads.
     */
    private Map<String, Integer> map = new HashMap<>();

    private void createFeedChannel(MTAdConfig.PageConfig config) {
        // The interval is recorded before the empty-id check, so getVideoIdx also has an entry for
        // an empty or null channel id.
        map.put(config.getChannel_id(),config.getInterval_num());
        // Only pages with a channel id get a slot config, since the id is the key requestFeedAd
        // looks up.
        if (!TextUtils.isEmpty(config.getChannel_id())) {
            List<AdEntity> frontierAds = createFrontierAd("feed", config);
            AdEntity commonAdEntity = createCommonAdEntity("feed", config.getRepeated_id()
                    , config.getInterval_num(), config.getIs_loop(), config.getBottomAds());
            AdSlotConfig adSlotConfig = new AdSlotConfig();
            adSlotConfig.setFrontierAds(frontierAds);
            adSlotConfig.setCommonAd(commonAdEntity);
            adSlotConfig.setIsLoop(config.getIs_loop());
            adSlotConfig.setMark_pos(config.getMark_pos());
            adSlotConfig.setNum(config.getInterval_num());
            mFeedChannelAdMap.put(config.getChannel_id(), adSlotConfig);
        }
    }

    /**
     * 小视频创建（竖排模式）
     * @param config
     */

    private void createLittleConfig(MTAdConfig.PageConfig config) {
        // Builds the feed_vertical slot; unlike the text and cool builders it also keeps mark_pos
        // for getMarkLittlePos and interval_num for getLittleNum.
        littleIdx = config.getInterval_num();
        List<AdEntity> frontierAds = createFrontierAd("feed_vertical", config);
        AdEntity commonAdEntity = createCommonAdEntity("feed_vertical", config.getRepeated_id()
                , config.getInterval_num(), config.getIs_loop(), config.getBottomAds());
        if (commonAdEntity != null) {
            commonAdEntity.setAd_effect(config.getAd_effect());
        }
        mLittleAdConfig = new AdSlotConfig();
        mLittleAdConfig.setIsLoop(config.getIs_loop());
        mLittleAdConfig.setFrontierAds(frontierAds);
        mLittleAdConfig.setCommonAd(commonAdEntity);

        mLittleAdConfig.setMark_pos(config.getMark_pos());
        mLittleAdConfig.setNum(config.getInterval_num());
    }

    /**
     * 垂直类型单图创建
     * @param config
     */
    private void createLittleTextConfig(MTAdConfig.PageConfig config) {
        // Builds the vertical_box slot; it keeps interval_num as num but no mark_pos and no ad
        // effect.
        List<AdEntity> frontierAds = createFrontierAd("vertical_box", config);
        AdEntity commonAdEntity = createCommonAdEntity("vertical_box", config.getRepeated_id()
                , config.getInterval_num(), config.getIs_loop(), config.getBottomAds());
        mLittleTextAdConfig = new AdSlotConfig();
        mLittleTextAdConfig.setIsLoop(config.getIs_loop());
        mLittleTextAdConfig.setFrontierAds(frontierAds);
        mLittleTextAdConfig.setCommonAd(commonAdEntity);

        mLittleTextAdConfig.setNum(config.getInterval_num());
    }

    /**
     * 垂直类型酷炫样式创建
     * @param config
     */
    private void createVerticalCoolConfig(MTAdConfig.PageConfig config){
        // Builds the fastenCool_vertical slot with frontier, common ad and loop flag only; num and
        // mark_pos are left unset.
        List<AdEntity> frontierAds = createFrontierAd("fastenCool_vertical", config);
        AdEntity commonAdEntity = createCommonAdEntity("fastenCool_vertical", config.getRepeated_id()
                , config.getInterval_num(), config.getIs_loop(), config.getBottomAds());
        mVerticalCoolAdConfig = new AdSlotConfig();
        mVerticalCoolAdConfig.setIsLoop(config.getIs_loop());
        mVerticalCoolAdConfig.setFrontierAds(frontierAds);
        mVerticalCoolAdConfig.setCommonAd(commonAdEntity);
    }

    /**
     * 相关视频创建
     * @param config
     */
    private void createRelateConfig(MTAdConfig.PageConfig config) {
        // Builds the relate slot the same way: frontier list, common ad and loop flag.
        List<AdEntity> frontierAds = createFrontierAd("relate", config);
        AdEntity commonAdEntity = createCommonAdEntity("relate", config.getRepeated_id()
                , config.getInterval_num(), config.getIs_loop(), config.getBottomAds());
        mRelateAdConfig = new AdSlotConfig();
        mRelateAdConfig.setFrontierAds(frontierAds);
        mRelateAdConfig.setIsLoop(config.getIs_loop());
        mRelateAdConfig.setCommonAd(commonAdEntity);
    }
    /**
     * Returns null for any position not handled by createOther or whose ad_ids was empty.
     */
    public MTAdConfig.PageConfig getConfigByPos(String adPos){
        return configMap.get(adPos);
    }

    /**
     * Created on the first createOther call and only cleared, not dropped, on rebuild; until then
     * requestAd returns null.
     */
    private Map<String, List<AdEntity>> mCommonAdSlotMap;

    /**
     * Every position without its own builder ends up here: one AdEntity per ad id, with index set
     * to its place in the list and idx left unset.
     */
    private void createOther(String adPos, MTAdConfig.PageConfig config) {
        if (mCommonAdSlotMap == null) {
            mCommonAdSlotMap = new HashMap<>();
        }
        // Positions without ad ids are neither registered in configMap nor given a slot list.
        if(config.getAd_ids()!=null&&!config.getAd_ids().isEmpty()) {
            this.configMap.put(adPos,config);
            List<AdEntity> ads = new ArrayList<>();
            int size = config.getAd_ids().size();
            for (int i = 0; i < size; i++) {
                String adPosId = config.getAd_ids().get(i);
                AdEntity adEntity = new AdEntity();
                adEntity.setAdSlotId(adPosId);
                adEntity.setIndex(i);
                adEntity.setAdPos(adPos);
                // Fallback sources are looked up by the slot id itself, so an id with no ad_bottom
                // entry gets no sources.
                adEntity.setSources(config.getBottomAds().get(adPosId));
                adEntity.setAd_effect(config.getAd_effect());
                ads.add(adEntity);
            }
            mCommonAdSlotMap.put(adPos,ads);
        }
    }

    /**
     * The first id gets first_pos as its idx and the rest get interval_num; e.g. ad_ids [a, b, c]
     * with first_pos 3 and interval_num 5 give idx 3, 5, 5. Returns null when there are no ids.
     */
    private List<AdEntity> createFrontierAd(String adPos, MTAdConfig.PageConfig config) {
        List<AdEntity> adEntityList = null;
        List<String> frontier = config.getAd_ids();
        if (frontier != null && frontier.size() > 0) {
            adEntityList = new ArrayList<>();
            for (int i = 0; i < frontier.size(); i++) {
                String adPosId = frontier.get(i);
                AdEntity adEntity;
                if (i == 0) {
                    adEntity = createCommonAdEntity(adPos, adPosId, config.getFirst_pos(), config.getIs_loop(),config.getBottomAds());
                } else {
                    adEntity = createCommonAdEntity(adPos, adPosId, config.getInterval_num(), config.getIs_loop(),config.getBottomAds());
                }
                // Empty or "0" ids yield null and are dropped, so list positions shift past them,
                // e.g. [a, "0", c] gives a two-element list [a, c].
                if (adEntity != null) {
                    adEntity.setAd_effect(config.getAd_effect());
                    adEntityList.add(adEntity);
                }
            }
        }
        return adEntityList;
    }

    /**
     * The single factory for slot entities: an empty id or "0" means no slot and gives null, which
     * every caller checks.
     */
    private AdEntity createCommonAdEntity(String adPos, String adPosId, int idx, String isLoop ,Map<String, LinkedList< AdSource>> bottomAds) {
        AdEntity adEntity = null;
        if (!TextUtils.isEmpty(adPosId) && !adPosId.equals("0")) {
            adEntity = new AdEntity();
            adEntity.setAdPos(adPos);
            adEntity.setAdSlotId(adPosId);
            adEntity.setIdx(idx);
            adEntity.setIs_loop(isLoop);
            updateAdSource(bottomAds, adEntity);
        }
        return adEntity;
    }


    private void updateAdSource(Map<String, LinkedList< AdSource>> bottomAds, AdEntity adEntity) {
        // With no bottom-ad map, sources stay unset rather than being set to null.
        if (adEntity != null && bottomAds != null && bottomAds.size() > 0) {
            LinkedList<AdSource> bottomAd = bottomAds.get(adEntity.getAdSlotId());
            adEntity.setSources(bottomAd);
        }
    }

    /**
     * 请求Feed流广告列表
     *
     * @param isFirstRequest
     * @return
     */
    public List<AdEntity> requestFeedAd(String channelId, boolean isFirstRequest, int size) {
        // An unknown channel, or one whose frontier list is empty, falls back to the first channel
        // config in insertion order. Records are still keyed by the requested channelId.
        AdSlotConfig slotConfig = mFeedChannelAdMap.get(channelId);
        if(slotConfig == null || slotConfig.getFrontierAds() == null || slotConfig.getFrontierAds().isEmpty()){
            Set<Map.Entry<String, AdSlotConfig>> entrySet = mFeedChannelAdMap.entrySet();
            for(Map.Entry<String, AdSlotConfig> mapEntry: entrySet){
                slotConfig = mapEntry.getValue();
                break;
            }
        }

        return request(slotConfig, mFeedChannelRecords, channelId, isFirstRequest, size);
    }

    /**
     * 请求小视频广告列表
     *
     * @return
     */
    public List<AdEntity> requestLittleAd(String channelId, boolean isFirstRequest, int size) {
        // Small-video slot; returns null when no feed_vertical page was configured.
        return request(mLittleAdConfig, mLittleRecords, channelId, isFirstRequest, size);

    }

    /**
     * 请求垂直类型单图广告列表
     *
     * @return
     */
    public List<AdEntity> requestLittleTextAd(String channelId, boolean isFirstRequest, int size) {
        // vertical_box slot; returns null when that position was not configured.
        return request(mLittleTextAdConfig, mLittleTextRecords, channelId, isFirstRequest, size);
    }

    /**
     * 请求垂直类型酷炫样式广告列表
     * @param channelId
     * @param isFirstRequest
     * @param size
     * @return
     */
    public List<AdEntity> requestVerticalAd(String channelId, boolean isFirstRequest, int size) {
        // fastenCool_vertical slot, backed by its own record map.
        return request(mVerticalCoolAdConfig, mVerticalCoolRecords, channelId, isFirstRequest, size);
    }

    /**
     * 请求相关视频广告列表
     * @param channelId
     * @param isFirstRequest
     * @param size
     * @return
     */
    public List<AdEntity> requestRelateAd(String channelId, boolean isFirstRequest, int size) {
        // relate slot; its records are kept apart from the feed channels.
        return request(mRelateAdConfig, mRelateRecords, channelId, isFirstRequest, size);
    }

    /**
     * Returns copies with a fresh request id and index 0 for each call. It returns null when
     * createOther has never run, and an empty list for an unknown page or one with no ads.
     */
    public List<AdEntity> requestAd(String page){
        List<AdEntity> entities = null;
        if(mCommonAdSlotMap==null){
            return null;
        }else{
            List<AdEntity> ads = mCommonAdSlotMap.get(page);
            entities = new ArrayList<>();
            if(ads==null||ads.isEmpty()){
                return entities;
            }else{
                for(AdEntity entity:ads){
                    AdEntity adEntity = new AdEntity();
                    adEntity.setAdSlotId(entity.getAdSlotId());
                    adEntity.setIdx(entity.getIdx());
                    adEntity.setIndex(0);
                    adEntity.setAd_effect(entity.getAd_effect());
                    adEntity.setSources(entity.getSources());
                    adEntity.setAdPos(entity.getAdPos());
                    adEntity.setReqId(UUID.randomUUID().toString());
                    entities.add(adEntity);
                }
            }
        }
        return entities;
    }

    /**
     * Returns null when small video is not configured and an empty list when it has no frontier
     * ads. It also returns null as soon as a copied entity has idx 0, as the comment below says.
     */
    public List<AdEntity> getLittleVideoAd() {
        if (mLittleAdConfig != null) {
            List<AdEntity> list = new ArrayList<>();
            if (mLittleAdConfig.getFrontierAds() == null || mLittleAdConfig.getFrontierAds().isEmpty()) {
                return list;
            } else {
                List<AdEntity> fron = mLittleAdConfig.getFrontierAds();
                for (AdEntity entity : fron) {
                    AdEntity adEntity = new AdEntity();
                    adEntity.setAdSlotId(entity.getAdSlotId());
                    adEntity.setIdx(entity.getIdx());
                    adEntity.setIndex(0);
                    adEntity.setAd_effect(entity.getAd_effect());
                    // The loop flag comes from the slot config, not from the stored entity.
                    adEntity.setIs_loop(mLittleAdConfig.getIsLoop());
                    adEntity.setSources(entity.getSources());
                    adEntity.setAdPos(entity.getAdPos());
                    adEntity.setReqId(UUID.randomUUID().toString());
                    list.add(adEntity);
                    //间隔为0时不返回广告
                    if (adEntity.getIdx() == 0) {
                        return null;
                    }
                }
                return list;
            }
        } else {
            return null;
        }
    }


    /**
     * Parsed once from the small-video mark_pos and then reused on later calls.
     */
    private SparseArray<AdNumConfig> littleMark;

    /**
     * mark_pos is a JSON object whose numeric keys are positions and whose values are "min" or
     * "min,max"; e.g. {"3":"1,2","7":"2"} gives position 3 with min 1 and max 2, and position 7
     * with min 2 and no max set.
     */
    public SparseArray<AdNumConfig> getMarkLittlePos(){
        if(littleMark !=null){
            return littleMark;
        }
        if(mLittleAdConfig !=null){
            try{
                String mark = mLittleAdConfig.getMark_pos();
                if(!TextUtils.isEmpty(mark)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LinkedHashMap<String,String>>(){}.getType();
                    LinkedHashMap<String,String> map = gson.fromJson(mark,type);
                    if(map==null||map.isEmpty()) {
                    }else{
                        littleMark = new SparseArray<>();
                        for(Map.Entry<String,String> entry:map.entrySet()){
                            // Entries whose key YLMathUtil.isNumeric rejects, or whose value is
                            // null, are skipped and not treated as errors.
                            if(!YLMathUtil.isNumeric(entry.getKey())||entry.getValue()==null) {
                                continue;
                            }
                            String[] s = entry.getValue().split(",");
                            if(s.length>=1&&YLMathUtil.isNumeric(s[0])){
                                AdNumConfig adNumConfig = new AdNumConfig();
                                // A max is set only for exactly two parts; a value like "1,2,3"
                                // still sets min 1 but no max.
                                if(s.length==2&&YLMathUtil.isNumeric(s[1])){
                                    adNumConfig.setMax(Integer.parseInt(s[1]));
                                }
                                adNumConfig.setMin(Integer.parseInt(s[0]));
                                int anInt = Integer.parseInt(entry.getKey());
                                littleMark.append(anInt, adNumConfig);
                            }
                        }
                    }
                }
                return littleMark;
            }catch (Exception e){
                // On a parse error the method falls through and returns whatever littleMark held,
                // which may be null or a partly filled array.
                FSLogcat.e("AD_CONFIG","mark_pos parse error");
            }
        }
        return littleMark;
    }
    /**
     * Falls back to the first feed channel's num when the channel is unknown, and returns 1 when
     * no feed channel is configured.
     */
    public int getFeedNum(String channel) {
        if(mFeedChannelAdMap!=null&&!mFeedChannelAdMap.isEmpty()){
            AdSlotConfig config = mFeedChannelAdMap.get(channel);
            if(config == null){
                Set<Map.Entry<String, AdSlotConfig>> entries = mFeedChannelAdMap.entrySet();
                AdSlotConfig value = entries.iterator().next().getValue();
                config = value;
            }
            if(config!=null){
                return config.getNum();
            }
        }
        return 1;
    }

    /**
     * Same mark_pos format as getMarkLittlePos but parsed on every call and not cached; returns
     * null when there is no feed config, no mark_pos, or nothing parsed.
     */
    public SparseArray<AdNumConfig> getMarkFeedPos(String channel){
        try{
            if(mFeedChannelAdMap!=null&&!mFeedChannelAdMap.isEmpty()){
                AdSlotConfig config = mFeedChannelAdMap.get(channel);
                if(config == null){
                    Set<Map.Entry<String, AdSlotConfig>> entries = mFeedChannelAdMap.entrySet();
                    AdSlotConfig value = entries.iterator().next().getValue();
                    config = value;
                }
                String mark = config.getMark_pos();
                if(!TextUtils.isEmpty(mark)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LinkedHashMap<String,String>>(){}.getType();
                    LinkedHashMap<String,String> map = gson.fromJson(mark,type);
                    if(map==null||map.isEmpty()) {
                    }else{
                        SparseArray<AdNumConfig> array = new SparseArray<>();
                        for(Map.Entry<String,String> entry:map.entrySet()){
                            if(!YLMathUtil.isNumeric(entry.getKey())||entry.getValue()==null) continue;
                            String[] s = entry.getValue().split(",");
                            if(s.length>=1&&YLMathUtil.isNumeric(s[0])){
                                AdNumConfig adNumConfig = new AdNumConfig();
                                if(s.length==2&&YLMathUtil.isNumeric(s[1])){
                                    adNumConfig.setMax(Integer.parseInt(s[1]));
                                }
                                adNumConfig.setMin(Integer.parseInt(s[0]));
                                int anInt = Integer.parseInt(entry.getKey());
                                array.append(anInt,adNumConfig);
                            }
                        }
                        return array;
                    }
                }
            }
        }catch (Exception e){
            FSLogcat.e("AD_CONFIG","mark_pos parse error");
        }
        return null;
    }
    /**
     * Defaults to 1 when small video is not configured.
     */
    public int getLittleNum() {
        return mLittleAdConfig!=null?mLittleAdConfig.getNum():1;
    }

    /**
     * Mirrors getLittleVideoAd for the magic_video slot, including null on a missing config and
     * null as soon as an entity has idx 0.
     */
    public List<AdEntity> getLittleMVideoAd() {
        if (mLittleMVideoConfig != null) {
            List<AdEntity> list = new ArrayList<>();
            if (mLittleMVideoConfig.getFrontierAds() == null || mLittleMVideoConfig.getFrontierAds().isEmpty()) {
                return list;
            } else {
                List<AdEntity> fron = mLittleMVideoConfig.getFrontierAds();
                for (AdEntity entity : fron) {
                    AdEntity adEntity = new AdEntity();
                    adEntity.setAdSlotId(entity.getAdSlotId());
                    adEntity.setIdx(entity.getIdx());
                    adEntity.setIndex(0);
                    adEntity.setAd_effect(entity.getAd_effect());
                    adEntity.setIs_loop(mLittleMVideoConfig.getIsLoop());
                    adEntity.setSources(entity.getSources());
                    adEntity.setAdPos(entity.getAdPos());
                    adEntity.setReqId(UUID.randomUUID().toString());
                    list.add(adEntity);
                    if (adEntity.getIdx() == 0) {
                        return null;
                    }
                }
                return list;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns a fresh copy of the small-video common ad with a new request id, or null when the
     * config or its common ad is missing.
     */
    public AdEntity getLittleCommonAd() {
        if (mLittleAdConfig != null) {
            AdEntity fron = mLittleAdConfig.getCommonAd();
            AdEntity adEntity = new AdEntity();
            if (fron != null) {
                adEntity.setAdSlotId(fron.getAdSlotId());
                adEntity.setIdx(fron.getIdx());
                adEntity.setIndex(0);
                adEntity.setAd_effect(fron.getAd_effect());
                adEntity.setIs_loop(mLittleAdConfig.getIsLoop());
                adEntity.setSources(fron.getSources());
                adEntity.setAdPos(fron.getAdPos());
                adEntity.setReqId(UUID.randomUUID().toString());
            } else {
                return null;
            }
            return adEntity;

        } else {
            return null;
        }
    }

    /**
     * Only the exact string "1" counts as looping.
     */
    public boolean isLittleLoop() {
        return mLittleAdConfig != null ? "1".equals(mLittleAdConfig.getIsLoop()) : false;
    }

    /**
     * Magic-video counterpart of getLittleCommonAd.
     */
    public AdEntity getLittleMVCommonAd() {
        if (mLittleMVideoConfig != null) {
            AdEntity fron = mLittleMVideoConfig.getCommonAd();
            AdEntity adEntity = new AdEntity();
            if (fron != null) {
                adEntity.setAdSlotId(fron.getAdSlotId());
                adEntity.setIdx(fron.getIdx());
                adEntity.setIndex(0);
                adEntity.setAd_effect(fron.getAd_effect());
                adEntity.setIs_loop(mLittleMVideoConfig.getIsLoop());
                adEntity.setSources(fron.getSources());
                adEntity.setAdPos(fron.getAdPos());
                adEntity.setReqId(UUID.randomUUID().toString());
            } else {
                return null;
            }
            return adEntity;
        } else {
            return null;
        }
    }

    /**
     * Only the exact string "1" counts as looping; an unconfigured slot is not looping.
     */
    public boolean isLittleMVideoLoop() {
        return mLittleMVideoConfig != null ? "1".equals(mLittleMVideoConfig.getIsLoop()) : false;
    }

    /**
     * Builds the next batch for one slot and channel. It resumes after the last recorded index,
     * takes size items (or 2 when size is not positive, 4 on a first request), and either cycles
     * through the frontier list or walks it once with the common ad as fallback. It records the
     * last entity for the next call.
     */
    private List<AdEntity> request(AdSlotConfig adSlotConfig, Map<String, AdEntity> records, String channelId, boolean isFirstRequest, int size) {
        if (adSlotConfig == null) {
            return null;
        }
        List<AdEntity> frontierAds = adSlotConfig.getFrontierAds();
        AdEntity commonAd = adSlotConfig.getCommonAd();
        // A null map is replaced by a new local one, so nothing recorded in it carries over to the
        // next call.
        if (records == null) records = new HashMap<>();

        AdEntity lastAd = records.get(channelId);
        //当前广告的位置下标
        int index = 0;
        if (lastAd != null) {
            index = lastAd.getIndex() + 1;
        }
        List<AdEntity> realAdList = new ArrayList<>();
        int num = size <= 0 ? 2 : size;
        int adIndex = num;
        if (isFirstRequest) {
            // A first request ignores the record and restarts from the first frontier ad.
            index = 0;
            //第一次请求固定取4个广告
            adIndex = 4;
        }
        if ("1".equals(adSlotConfig.getIsLoop())) {
            //循环投放
            for (int i = index; i < adIndex + index; i++) {
                AdEntity adEntity = null;
                if (frontierAds == null || frontierAds.size() < 1) {
                    //兜底仅为备选
                    break;
                } else {
                    // Example: 3 frontier ads, last recorded index 4, size 2 give i = 5 and 6,
                    // which pick positions 2 and 0.
                    int size2 = i % frontierAds.size();
                    if (frontierAds.get(size2) != null) {
                        AdEntity oldAdEntity = frontierAds.get(size2);
                        adEntity = new AdEntity();
                        adEntity.setAdSlotId(oldAdEntity.getAdSlotId());
                        adEntity.setIdx(oldAdEntity.getIdx());
                        adEntity.setIndex(i);
                        adEntity.setSources(oldAdEntity.getSources());
                        adEntity.setAdPos(oldAdEntity.getAdPos());
                        adEntity.setReqId(UUID.randomUUID().toString());
                        // The very first ad of a first request keeps its own idx (first_pos);
                        // every other looped ad takes the channel interval from getVideoIdx.
                        if(!isFirstRequest || i != 0) {
                            int videoIdx = AdConfig.getInstance().getVideoIdx(channelId);
                            adEntity.setIdx(videoIdx);
                        }
                    }
                }
                if (adEntity != null) {
                    adEntity.setChannelID(channelId);
                    realAdList.add(adEntity);
                    records.put(channelId, adEntity);
                }
            }
        } else {
            for (int i = index; i < adIndex + index; i++) {
                AdEntity adEntity = null;
                // Without loop, indices past the frontier list produce no frontier ad and move to
                // the common-ad fallback below.
                if (frontierAds == null || frontierAds.isEmpty() || i >= frontierAds.size()) {
                    //兜底仅为备选
                } else {
                    if (frontierAds.get(i) != null) {
                        AdEntity oldAdEntity = frontierAds.get(i);
                        adEntity = new AdEntity();
                        adEntity.setAdSlotId(oldAdEntity.getAdSlotId());
                        adEntity.setIdx(oldAdEntity.getIdx());
                        adEntity.setIndex(i);
                        adEntity.setSources(oldAdEntity.getSources());
                        adEntity.setAdPos(oldAdEntity.getAdPos());
                        adEntity.setReqId(UUID.randomUUID().toString());
                    }
                }
                if (adEntity == null) {
                    // With no usable common ad that index is skipped, so the result can be shorter
                    // than requested or even empty.
                    if (commonAd != null && !TextUtils.isEmpty(commonAd.getAdSlotId())) {
                        adEntity = new AdEntity();
                        adEntity.setAdSlotId(commonAd.getAdSlotId());
                        adEntity.setIdx(commonAd.getIdx());
                        adEntity.setIndex(i);
                        adEntity.setSources(commonAd.getSources());
                        adEntity.setAdPos(commonAd.getAdPos());
                        adEntity.setReqId(UUID.randomUUID().toString());
                    }
                }
                if (adEntity != null) {
                    realAdList.add(adEntity);
                    adEntity.setChannelID(channelId);
                    // Each added entity overwrites the record, so the last one added decides where
                    // the next call resumes.
                    records.put(channelId, adEntity);
                }
            }
        }
        return realAdList;
    }

    /**
     * interval_num of whichever small-video or magic-video page was built last.
     */
    public int getLittleIdx(){
        return littleIdx;
    }


    /**
     * Falls back to 2 for a channel that has no feed page in the current config.
     */
    public int getVideoIdx(String channelID){
        Integer integer = map.get(channelID);
        return integer != null ? integer : 2;
    }
}
