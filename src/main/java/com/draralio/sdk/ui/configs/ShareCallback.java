/*
 * Callback given a Context and the MediaInfo being shared.
 */
package com.draralio.sdk.ui.configs;

import android.content.Context;

import com.draralio.sdk.entity.MediaInfo;

public interface ShareCallback {
    void onShare(Context context, MediaInfo info);
}
