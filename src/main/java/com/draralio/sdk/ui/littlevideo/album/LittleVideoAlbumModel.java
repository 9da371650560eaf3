/*
 * Turns one album page into a little-video list result. It marks whether more data may follow,
 * then sends the load type on as extra page data.
 */
package com.draralio.sdk.ui.littlevideo.album;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.ui.littlevideo.LittleVideoModel;

import java.util.List;

public class LittleVideoAlbumModel extends LittleVideoModel {

    public void onAlbumDataLoaded(int loadType, List<MediaInfo> infoList) {

        int size = infoList.size();
        // Fewer than 8 items ends paging: 7 items give false, while 8 or more give true.
        if (size < 8) {
            setRequestResult(infoList, false);
        } else {
            setRequestResult(infoList, true);
        }

        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setExtraData(loadType);
        sendPageData(extraInfo);
    }

}
