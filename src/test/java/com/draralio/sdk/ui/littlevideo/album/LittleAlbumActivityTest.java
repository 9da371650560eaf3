package com.draralio.sdk.ui.littlevideo.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LittleAlbumActivityTest {
    @Rule
    public final Served.Api api = new Served.Api();

    private ActivityController<LittleAlbumActivity> open(String id, int order) {
        MediaInfo media = new Gson().fromJson("{\"video_id\":\"" + id + "\",\"image\":\"" + api.server.baseUrl() + "/static/" + id + ".png\","
                + "\"album_info\":{\"album_id\":\"a1\",\"order_num\":" + order + ",\"display\":\"Dumplings (2 parts)\"}}", MediaInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LittleAlbumActivity.class).putExtra("data", media);
        return Robolectric.buildActivity(LittleAlbumActivity.class, intent).setup();
    }

    @Test
    public void albumListLoadsAndAClickMovesThePlayer() throws Exception {
        LittleAlbumActivity activity = open("v5", 1).get();
        final RecyclerView albumList = activity.findViewById(R.id.recycle_view);
        final RecyclerView pages = ShortActivityTest.list(activity);
        Served.waitFor(() -> albumList.getAdapter().getItemCount() == 2 && pages.getAdapter().getItemCount() == 2);
        Served.settle();
        assertEquals("v5", ShortActivityTest.playing(pages));

        albumList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Served.settle();
        assertEquals("v6", ShortActivityTest.playing(pages));
    }

    @Test
    public void anAlbumStillLoadsUpwardAfterAnotherReachedItsTop() throws Exception {
        ActivityController<LittleAlbumActivity> first = open("v5", 1);
        Served.settle();
        first.get().getAlbumPresenter().upLoadData(); // nothing comes before the first part
        Served.settle();
        first.pause().stop().destroy();

        LittleAlbumActivity second = open("v6", 2).get();
        final RecyclerView albumList = second.findViewById(R.id.recycle_view);
        Served.settle();
        assertTrue(second.getAlbumPresenter().upHasMore());
        second.getAlbumPresenter().upLoadData();
        Served.waitFor(() -> albumList.getAdapter().getItemCount() == 2);
    }
}
