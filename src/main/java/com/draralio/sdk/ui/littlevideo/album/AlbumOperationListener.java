package com.draralio.sdk.ui.littlevideo.album;

/**
 * Implemented by the album page to reopen the album list.
 */
public interface AlbumOperationListener {

    // click on album area
    void onAlbumClicked();

}
