/*
 * Callback for requestUrl; it receives a play URL list, or null on failure.
 */
package com.draralio.sdk.player.core;

import com.draralio.sdk.entity.PlayUrlList;

public interface Result {
    void call(PlayUrlList playEntity);
}
