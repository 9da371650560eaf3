package com.draralio.sdk.ylad;

import com.draralio.sdk.ylad.entity.YLAdEntity;

/**
 * Callbacks of a third-party request in the ylad engine; source is the network's alli.
 */
public interface YLInnerAdListener {

    void onSuccess(int source, boolean isYL, YLAdEntity adEntity);

    void onError(int source, YLAdEntity adEntity, int code, String msg);

    void onShow(int source, boolean isYL, YLAdEntity adEntity);

    void onClick(int source, boolean isYL, YLAdEntity adEntity);

    void onClose(int source, boolean isYL, YLAdEntity adEntity);

    void onAdEmpty(int source, boolean isYL, YLAdEntity adEntity);
}
