package com.draralio.sdk.ui.littlevideo.album;

import com.draralio.sdk.entity.MediaInfo;

/**
 *desc : Bus event after an album item is selected
 */

public class AlbumItemClickEvent {
    private MediaInfo mediaInfo;

    /**
     * Also posted after the first album load with the current media, which may then be null.
     */
    public AlbumItemClickEvent(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
