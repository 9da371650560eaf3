/*
 * Drives one ad slot. At construction it loads the page config and ad entities for its name.
 * request then picks an entity and tries the first-party request, and requestThirdAD can instead
 * send the entity to a third-party engine chosen by its source's alli code. Every outcome returns
 * through innerListener. It forwards to the caller's listener, renders first-party entities via a
 * RenderAdAdapter or attaches third-party views, reports shows and clicks, and walks the entity's
 * source chain on errors. The flags isRequest, isSuccess and isDestroy gate repeated requests, and
 * after onDestroy requests are refused until reset reinitialises the engine.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.entity.mt.MTAdConfig;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.ad.ylad.YLAdRequest;
import com.draralio.sdk.ui.ad.ylad.third.GDTEngine;
import com.draralio.sdk.ui.ad.ylad.third.KSEngine;
import com.draralio.sdk.ui.ad.ylad.third.TouTiaoEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdContainerView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class YLAdEngine<V extends View> implements IYLAdEngine<V> {
    /**
     * Held weakly so the engine does not keep the host's view alive. onDestroy clears it, so code
     * checks both the reference and its referent before use.
     */
    protected WeakReference<V> view;
    /**
     * Entity from the last onSuccess. onDestroy reads its alli to release the matching GDT entity.
     */
    private AdEntity adEntity;
    protected AdConstants.AdName adName;
    @Nullable
    private YLAdRequest adRequest;
    private volatile int pendingState = 0;
    /**
     * The third-party engines are created lazily and then reused, each built with the app id and
     * context of its first request.
     */
    private TouTiaoEngine touTiaoEngine;
    private GDTEngine gdtEngine;
    private KSEngine ksEngine;
    protected MTAdConfig.PageConfig pageConfig;
    protected YLAdListener listener;
    /**
     * Passed to the first-party and third-party requests. It updates this engine's state before
     * and after forwarding to listener.
     */
    YLAdListener innerListener;
    /**
     * Created on first use by renderAd or a subclass. onDestroy destroys it and clears it.
     */
    RenderAdAdapter<V> render;
    protected List<AdEntity> adEntities;
    private boolean isDestroy = false;
    /**
     * True from requestDirect until a success or a terminal error; request returns early while it
     * is set.
     */
    private boolean isRequest = false;
    /**
     * Once true, a later request only makes the container visible again instead of fetching.
     */
    private boolean isSuccess = false;

    public YLAdEngine(@NonNull AdConstants.AdName name) {
        init(name);
    }


    @Override
    @Nullable
    public MTAdConfig.PageConfig getPageConfig() {
        return pageConfig;
    }

    /**
     * 请使用该方法定制化自己的广告样式
     */
    @Nullable
    public RenderAdAdapter<V> createAdapter() {
        return null;
    }


    /**
     * Re-reads the config and entity list for the name, so reset starts from a fresh list.
     * isDestroy is cleared last so request is accepted again.
     */
    private void init(@NonNull AdConstants.AdName name) {
        view = null;
        this.pageConfig = AdConfig.getInstance().getConfigByPos(name.value);
        this.adEntities = AdConfig.getInstance().requestAd(name.value);
        this.adName = name;
        initInnerListener();
        isDestroy = false;
    }


    private void initInnerListener() {
        // Created only once, so after reset the same instance still receives callbacks started
        // before it.
        if (innerListener == null)
            innerListener = new YLAdListener() {
                @Override
                public void onSuccess(int type, boolean isYL, View adView, AdEntity entity) {
                    // isYL true means a first-party entity, drawn by renderAd; otherwise adView
                    // comes from a third-party SDK and is attached directly. The caller's listener
                    // hears about success before anything is drawn.
                    isRequest = false;
                    isSuccess = true;
                    if (listener != null) listener.onSuccess(type, isYL, adView, entity);
                    adEntity = entity;
                    if (!isYL) {
                        addViewToUI(adView);
                    } else {
                        renderAd(entity);
                    }
                }

                @Override
                public void onError(int type, AdEntity entity, String error) {
                    isSuccess = false;
                    // Type 202 means the first-party request failed, so the entity's current
                    // third-party source is tried. If that source has no engine (result 0), the
                    // next source is tried once. A result of -1, when the container is gone, ends
                    // here without notifying the listener or destroying.
                    if (type == 202) {
                        int result = requestThirdAD(entity);
                        if (result == 0) {
                            //不是集成第三方,直接返回失败
                            AdSource next = entity.getNextSource();
                            // Example: first source A, current source B, and getNextSource returns
                            // A. No further source is tried, so the error is reported and the
                            // engine destroyed.
                            if (next != null && next != entity.getFSource() && next != entity.getAdSource()) {
                                entity.setAdSource(next);
                                result = requestThirdAD(entity);
                            }
                            if (result != 1) {
                                if (listener != null)
                                    listener.onError(type, entity, "没有集成对应的sdk，第三方广告请求失败");
                                onDestroy();
                                isRequest = false;
                            }
                        }
                    } else {
                        // Example: first source A, current source B, and getNextSource returns C.
                        // C becomes current and is requested; if it cannot be requested, the error
                        // goes out at once.
                        AdSource next = entity.getNextSource();
                        // Third-party failure: advance to the next source until it returns to the
                        // first or current one, or until the next source cannot be requested. Only
                        // then report the error and destroy.
                        if (next == null || next == entity.getFSource() || next == entity.getAdSource()) {
                            if (listener != null) listener.onError(type, entity, error);
                            isRequest = false;
                            onDestroy();
                        } else {
                            entity.setAdSource(next);
                            if (requestThirdAD(entity) != 1) {
                                if (listener != null) listener.onError(type, entity, error);
                                isRequest = false;
                                onDestroy();
                            }
                        }
                    }
                }

                @Override
                public void onShow(final int type, boolean isYL, @NonNull final AdEntity entity) {
                    if (listener != null) listener.onShow(type, isYL, entity);
                    // Posted to the main dispatcher because it reads the container's size. Nothing
                    // is reported when the container is gone or is not an AdContainerView,
                    // although the caller's onShow above has already run.
                    YLCoroutineScope.instance.execute(Dispatcher.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            if (view != null && view.get() != null && view.get() instanceof AdContainerView) {
                                setSize(entity, (AdContainerView) view.get());
                                AdReportBody body = new AdReportBody();
                                body.setAd_id(entity.getAdSlotId());
                                body.setAd_source(String.valueOf(type));
                                body.setAd_type(entity.getAdPos());
                                body.setPos(entity.getPosition());
                                body.setBuffer(1);
                                body.setReq_id(entity.getReqId());
                                YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
                                AdReport.getInstance().reportAdShow(entity);
                            }
                        }
                    });

                }

                @Override
                public void onClick(int type, boolean isYL, @NonNull AdEntity entity) {
                    // The container's recorded touch points are copied into the entity first, so
                    // the click report carries them.
                    if (view!=null && view.get()!=null && view.get() instanceof AdContainerView){
                        setXY(entity, (AdContainerView) view.get());
                    }
                    if (listener != null) listener.onClick(type, isYL, entity);
                    AdReportBody body = new AdReportBody();
                    body.setAd_id(entity.getAdSlotId());
                    body.setAd_source(String.valueOf(type));
                    body.setAd_type(entity.getAdPos());
                    body.setPos(entity.getPosition());
                    body.setBuffer(1);
                    body.setReq_id(entity.getReqId());
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                    AdReport.getInstance().reportAdClick(entity, false);
                }

                @Override
                public void onSkip(int type, boolean isYL, @NonNull AdEntity entity) {
                    if (listener != null) listener.onSkip(type, isYL, entity);
                    // The skip report goes out only when the entity has report extra data, with
                    // its timestamp taken just before.
                    if (entity.getExtraData() != null && entity.getExtraData().getReport() != null) {
                        entity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportSkip(entity, false);
                    }
                }

                @Override
                public void onTimeOver(int type, boolean isYL, @NonNull AdEntity entity) {
                    if (listener != null) listener.onTimeOver(type, isYL, entity);
                }

                @Override
                public void onClose(int type, boolean isYL, @NonNull AdEntity entity) {
                    if (listener != null) listener.onClose(type, isYL, entity);
                    if (entity.getExtraData() != null && entity.getExtraData().getReport() != null) {
                        entity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        if (view!=null && view.get()!=null && view.get() instanceof AdContainerView) {
                            setXY(entity, (AdContainerView) view.get());
                        }
                        AdReport.getInstance().reportClose(entity, false);
                    }
                    // Closing always destroys the engine, so showing again needs reset or a new
                    // engine.
                    onDestroy();
                }

                @Override
                public void onAdEmpty(int type, boolean isYL, @NonNull AdEntity entity) {
                    if (listener != null) listener.onAdEmpty(type, isYL, entity);
                }
            };

    }

    /**
     * Copies the down and up touch positions and times recorded by the container into the entity's
     * report params, and stamps the current time.
     */
    private void setXY(final AdEntity entity, AdContainerView containerView){
        entity.getAdReportParams().dScreenX = containerView.getDScreenX();
        entity.getAdReportParams().dScreenY = containerView.getDScreenY();
        entity.getAdReportParams().dViewX = containerView.getDViewX();
        entity.getAdReportParams().dViewY = containerView.getDViewY();
        entity.getAdReportParams().uScreenX = containerView.getUScreenX();
        entity.getAdReportParams().uScreenY = containerView.getUScreenY();
        entity.getAdReportParams().uViewX = containerView.getUViewX();
        entity.getAdReportParams().uViewY = containerView.getUViewY();
        entity.getAdReportParams().downTime = containerView.getDownTime();
        entity.getAdReportParams().upTime = containerView.getUpTime();
        entity.getAdReportParams().timeStamp = System.currentTimeMillis();
    }

    /**
     * Records the container's ad size as both the rendered and the requested size in the report
     * params.
     */
    private void setSize(final AdEntity entity, final AdContainerView view){
        entity.getAdReportParams().with =  entity.getAdReportParams().reqWith = view.getAdWith();
        entity.getAdReportParams().height = entity.getAdReportParams().reqHeight = view.getAdHeight();
        entity.getAdReportParams().timeStamp = System.currentTimeMillis();

    }


    @Override
    public final void request(V container, int position) {
        if (isDestroy){
            FSLogcat.e("ADENGINE", "this engine is destroy,please create a new one or reset it");
            return;
        }
        view = new WeakReference<>(container);
        position = getRealPosition(position);
        if (!hasAd(position)) {
            // The caller receives a new blank entity, not one from the list.
            innerListener.onAdEmpty(202, true, new AdEntity());
            onDestroy();
            return;
        }
        AdEntity entity = adEntities.get(position);
        if (isRequest) return;
        if (isSuccess && view != null && view.get() != null) {
            view.get().setVisibility(View.VISIBLE);
            return;
        }
        boolean result = requestDirect(entity);
        if (!result) {
            requestThirdAD(entity);
        }
    }

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public final void request(V container) {
        request(container, 0);
    }

    @Override
    public boolean hasAd() {
        return hasAd(0);
    }

    /**
     * A slot without an ad slot id counts as empty. Example: with one entity, position 1 gives
     * false, and position 0 gives true only if that entity has a slot id.
     */
    public boolean hasAd(int position) {
        return adEntities != null && !adEntities.isEmpty()
                && position >= 0 && position < adEntities.size()
                && !TextUtils.isEmpty(adEntities.get(position).getAdSlotId());
    }


    @UiThread
    protected boolean requestDirect(@NonNull AdEntity adEntity) {
        if (TextUtils.isEmpty(adEntity.getAdSlotId())) return false;
        // Set before issuing the request so that repeated request calls return early until
        // innerListener clears the flag.
        isRequest = true;
        getAdRequest().requestAd(adEntity, innerListener);
        return true;
    }

    /**
     * @return 1: 有集成对应的sdk; 0: 没有集成; -1:无法集成第三方
     */
    @UiThread
    protected int requestThirdAD(@NonNull AdEntity adEntity) {
        // Alli 21 and 22 go to the GDT engine, 20 to TouTiao and 23 to KS. Any other code, or a
        // source without a psid, returns 0, as does a getter returning null when its SDK class is
        // absent.
        if (view == null || view.get() == null) return -1;
        AdSource adSource = adEntity.getAdSource();
        if (adSource == null || TextUtils.isEmpty(adSource.getPsid()))
            return 0;
        switch (adSource.getAlli()) {
            case 21:
            case 22:
                GDTEngine gdtRequest = getGDTEngine(adSource.getAppid(), view.get().getContext());
                if (gdtRequest != null) {
                    gdtRequest.request(innerListener, adEntity, adName);
                    return 1;
                }
                return 0;
            case 20:
                TouTiaoEngine touTiaoRequest = getTouTiaoEngine(adSource.getAppid(), view.get().getContext());
                if (touTiaoRequest != null) {
                    touTiaoRequest.request(innerListener,adEntity, adName);
                    return 1;
                }
                return 0;
            case 23:
                KSEngine ksAdRequest = getKSEngine(adSource.getAppid(), view.get().getContext());
                if (ksAdRequest != null){
                    ksAdRequest.request(innerListener, adEntity, adName, view.get().getContext());
                    return 1;
                }
                return 0;
        }
        return 0;
    }

    @Nullable
    private TouTiaoEngine getTouTiaoEngine(String appID,Context context) {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTNativeExpressAd");
        } catch (ClassNotFoundException e) {
            Log.e("YLSdk:", "has no toutiao sdk");
            return null;
        }

        if (touTiaoEngine == null) {
            touTiaoEngine = new TouTiaoEngine(appID,context);
        }
        return touTiaoEngine;
    }

    @Nullable
    private GDTEngine getGDTEngine(String appID, Context context) {
        try {
            Class.forName("com.draralio.sdk.adlib.GDT.GDTRequest");
        } catch (ClassNotFoundException e) {
            Log.e("YLSdk:", "has no adlib sdk");
            return null;
        }

        if (gdtEngine == null) {
            gdtEngine = new GDTEngine(appID, context);
        }
        return gdtEngine;
    }

    @Nullable
    private KSEngine getKSEngine(String appID, Context context) {
        try {
            Class.forName("com.draralio.sdk.ksadlib.KSRequest");
        } catch (ClassNotFoundException e) {
            Log.e("YLSdk:", "has no ksadlib sdk");
            return null;
        }

        if (ksEngine == null){
            // Unlike the other two engines, the KS engine takes no app id or context here; the
            // context is passed on each request instead.
            ksEngine =  new KSEngine();
        }

        return ksEngine;
    }

    @NonNull
    YLAdRequest getAdRequest() {
        if (adRequest == null) adRequest = new YLAdRequest();
        return adRequest;
    }

    @Override
    public void setAdListener(YLAdListener listener) {
        this.listener = listener;
    }

    /**
     * The base createAdapter returns null, so without a subclass adapter nothing is drawn and no
     * show is reported. setEngine is repeated on each render, and the adapter is kept between
     * renders.
     */
    protected void renderAd(AdEntity entity) {
        if(view!=null) {
            V root = view.get();
            if (render == null) {
                render = createAdapter();
            }
            if (render != null && root != null) {
                render.setEngine(this);
                render.renderAd(root, entity);
            }
        }
    }

    @Override
    public void renderAd(AdEntity entity, V view) {
        if (entity == null || !entity.isSuccess()) {
            FSLogcat.e("YLSdk:", "please request first");
            return;
        }

        this.view = new WeakReference<>(view);
        renderAd(entity);
    }

    /**
     * Positions currently pass through unchanged.
     */
    private int getRealPosition(int position) {
        //todo 现只做一个广告的处理
        return position;
    }

    @Override
    @CallSuper
    public void onDestroy() {
        if (render != null) {
            render.onDestroy();
            render = null;
        }
        if (view != null) {
            View viewGroup = view.get();
            if (viewGroup instanceof ViewGroup) {
                ((ViewGroup) viewGroup).removeAllViewsInLayout();
            }
        }
        if (adEntity!=null && gdtEngine!=null){
            if (adEntity.getAdAlli() == 22 || adEntity.getAdAlli() == 21){
                gdtEngine.destroyEntity(adEntity);
            }
        }

        adEntity = null;
        view = null;
        isDestroy = true;
        isRequest = false;
        isSuccess = false;
    }

    protected void addViewToUI(View adView) {
        // A view can have only one parent, so the ad view is first detached from any other parent.
        // Nothing is done when it already sits in the container.
        if (adView == null || view == null || view.get() == null) return;
        View viewGroup = view.get();
        viewGroup.setVisibility(View.VISIBLE);
        if (adView.getParent() != viewGroup) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            if (viewGroup instanceof ViewGroup) {
                ((ViewGroup) viewGroup).addView(adView);
            }
        }
    }


    /**
     * No-op hook; subclasses such as the splash engine override it to size their entity.
     */
    public void setAdSize(int with, int height) {
    }

    @Override
    public void onPause() {
        if (render != null) {
            render.onPause();
        }
    }

    @Override
    public void onResume() {
        if (render != null) {
            render.onResume();
        }
    }

    @Override
    public void reset(){
        this.onDestroy();
        this.init(adName);
    }


}
