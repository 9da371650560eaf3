/*
 * Keyed storage of SourceInfo by url, with get, put and a release step.
 */
package com.draralio.sdk.player.proxy.sourcestorage;

import com.draralio.sdk.player.proxy.SourceInfo;

public interface SourceInfoStorage {

    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();

}
