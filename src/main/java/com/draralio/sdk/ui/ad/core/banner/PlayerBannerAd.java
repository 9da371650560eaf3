/*
 * Loads each banner entity that AdConfig returns for "banner" by giving it its own
 * PlayerBannerItemAd, and rebuilds a BannerAdViewPagerView in the root view each time an item
 * succeeds. The public request stores the activity weakly, along with the root view and listener,
 * and the private request() does the work. mAdEntityList is shared by the item callbacks and the
 * pager view. It is reset on every success, so the pager is built from the latest loaded entity
 * only. destroy tears down every tracked item request and the current pager view.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class PlayerBannerAd extends AbsAd {

    private String TAG = PlayerBannerAd.class.getSimpleName();

    /**
     * Held weakly so a pending banner request does not keep the activity alive; request() returns
     * early once it is cleared.
     */
    private WeakReference<Activity> mWeakPreference;
    private ViewGroup mAdRootView;
    private AdListener mAdListener;
    public List<AdEntity> mAdEntityList;
    /**
     * Item requests from the latest request() call, kept so destroy can reach each one.
     */
    private List<PlayerBannerItemAd> bannerItemAds;
    private BannerAdViewPagerView mAbsView;

    @Override
    public void request(Activity activity, ViewGroup adRootView, AdListener listener) {
        this.mWeakPreference = new WeakReference<>(activity);
        this.mAdRootView = adRootView;
        this.mAdListener = listener;
        request();
    }

    @Override
    public void show(ViewGroup adContainerView, AdListener listener) {

    }

    private void request(){
        if (mWeakPreference ==null || mWeakPreference.get() == null) return;
        // Without a root view there is nowhere to place the pager, so nothing is requested.
        if (mAdRootView == null){
            FSLogcat.e(TAG,"banner's container is empty");
            return;
        }

        // Both lists are recreated on each call, so destroy and the pager only see the items of
        // the latest call.
        bannerItemAds = new ArrayList<>();
        mAdEntityList = new ArrayList<>();

        Activity activity = mWeakPreference.get();
        List<AdEntity> adEntityList = AdConfig.getInstance().requestAd("banner");
        if (adEntityList != null && !adEntityList.isEmpty()) {
            for (AdEntity adEntity: adEntityList) {
                // Entities without a request id get a random UUID before their item request
                // starts.
                if (TextUtils.isEmpty(adEntity.getReqId())) {
                    adEntity.setReqId(UUID.randomUUID().toString());
                }
                PlayerBannerItemAd bannerItemAd = new PlayerBannerItemAd();
                // Only onSuccess is overridden here; the other callbacks are left to
                // AdListenerAdapter.
                bannerItemAd.request(activity, adEntity, mAdRootView, new AdListenerAdapter(){

                    @Override
                    public void onSuccess(AdEntity adEntity) {
                        super.onSuccess(adEntity);
                        // Clearing first means a later success replaces an earlier one: if two
                        // items succeed in turn, the list holds only the second.
                        mAdEntityList.clear();
                        mAdEntityList.add(adEntity);
                        updateViews(adEntity);
                    }
                });
                bannerItemAds.add(bannerItemAd);
            }
        }
    }

    private void updateViews(AdEntity adEntity){
        // Orders by getIndex ascending, so indexes 3 and 1 become 1, 3.
        Collections.sort(mAdEntityList, new Comparator<AdEntity>() {
            @Override
            public int compare(AdEntity adEntity, AdEntity t1) {
                return adEntity.getIndex()-t1.getIndex();
            }
        });
        // The outer listener hears of the success before exposure is reported and the view is
        // rebuilt.
        if (mAdListener != null) mAdListener.onSuccess(adEntity);
        adEntity.onExpose(mAdRootView);

        // The root is emptied so the new pager does not stack on the previous content.
        mAdRootView.removeAllViews();

        if (mAbsView != null) mAbsView.destroy();
        mAbsView = new BannerAdViewPagerView(this);
        mAbsView.create(mAdRootView,mAdEntityList,mAdListener);

    }

    @Override
    public void destroy() {
        if (bannerItemAds != null) {
            for (PlayerBannerItemAd bannerItemAd: bannerItemAds) {
                bannerItemAd.destroy();
            }
        }
        if (mAbsView != null){
            mAbsView.destroy();
        }
    }
}
