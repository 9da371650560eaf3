package com.draralio.sdk.ui.littlevideo.album;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.galvetor.moduleshort.ShortActivityTest;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LittleAlbumActivityTest {
    @Rule
    public final Served.Api api = new Served.Api();

    @Test
    public void albumListLoadsAndAClickMovesThePlayer() throws Exception {
        MediaInfo first = new Gson().fromJson("{\"video_id\":\"v5\",\"title\":\"Dumplings, step by step\",\"image\":\"" + api.server.baseUrl() + "/static/v5.png\","
                + "\"album_info\":{\"album_id\":\"a1\",\"order_num\":1,\"display\":\"Dumplings (2 parts)\"}}", MediaInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LittleAlbumActivity.class).putExtra("data", first);
        LittleAlbumActivity activity = Robolectric.buildActivity(LittleAlbumActivity.class, intent).setup().get();
        final RecyclerView albumList = activity.findViewById(R.id.recycle_view);
        final RecyclerView pages = ShortActivityTest.list(activity);
        Served.waitFor(() -> albumList.getAdapter().getItemCount() == 2 && pages.getAdapter().getItemCount() == 2);
        Served.settle();
        assertEquals("v5", ShortActivityTest.playing(pages));

        albumList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Served.settle();
        assertEquals("v6", ShortActivityTest.playing(pages));
    }
}
