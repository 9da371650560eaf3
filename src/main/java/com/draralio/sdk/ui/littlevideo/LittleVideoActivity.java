/*
 * Opens the full-screen little-video page and hosts LittleVideoFragment in it. Each start overload
 * puts a video list into the "list" extra as a Serializable. onCreate reads that list back with
 * the optional FROM_PAGE string and passes both to the fragment. The six-argument start also keeps
 * a copy of the list and the paging context in static fields for other code to read, and onDestroy
 * empties that list and resets the page and position to 1.
 */
package com.draralio.sdk.ui.littlevideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.BaseActivity;
import com.draralio.sdk.uibase.ui.BaseFragment;

import java.util.ArrayList;

public class LittleVideoActivity extends BaseActivity {

    private ArrayList mList;
    private BaseFragment littleFragment;
    /**
     * Static, so it holds the list from the most recent six-argument start across activity
     * instances until onDestroy empties it.
     */
    public static ArrayList videoList;
    public static int nowPage = 1 ;
    public static int nowPosition = 1 ;
    public static String cpId = "" ;

    public static void start(Context context, ArrayList list) {
        Intent intent = new Intent(context, LittleVideoActivity.class);

        if (list != null) {
            intent.putExtra("list", list);
        }
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    /**
     * 跳转到小视频详情页
     *
     * @param context
     * @param info
     */
    public static void start(Context context, MediaInfo info) {
        Intent intent = new Intent(context, LittleVideoActivity.class);
        ArrayList<MediaInfo> list = new ArrayList<>();
        list.add(info);
        intent.putExtra("list", list);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, ArrayList list, int pageFrom, int position ,String fromPage , String cpid) {
        Intent intent = new Intent(context, LittleVideoActivity.class);
        // The previous list object is emptied before it is replaced, so any code still holding it
        // sees an empty list.
        if(videoList != null){
            videoList.clear();
        }
        videoList = new ArrayList();
        if (list != null) {
            videoList.addAll(list) ;
        }
        nowPage = pageFrom;
        nowPosition = position;
        cpId = cpid ;
        // FROM_PAGE is only written when list is non-null; otherwise onCreate falls back to an
        // empty string.
        if (list != null) {
            intent.putExtra("list", list);
            intent.putExtra("FROM_PAGE", fromPage);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatusBar(this);
        setContentView(R.layout.yl_activity_littlevideo);

        mList = getList(getIntent());

        String from = getIntent().getStringExtra("FROM_PAGE");
        if (from == null) {
            from = "";
        }
        Dialog dialog = new Dialog(this);

        littleFragment = (BaseFragment) LittleVideoFragment.newInstance(mList , from );
        getSupportFragmentManager().beginTransaction().replace(R.id.content, littleFragment).commitAllowingStateLoss();
        // Back is offered to the fragment first; the activity finishes only when onBackPress
        // returns false.
        findViewById(R.id.player_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (littleFragment != null)
                    if (!littleFragment.onBackPress())
                        finish();
            }
        });
    }


    /**
     * Returns null when the intent is null or has no "list" extra.
     */
    private ArrayList getList(Intent intent) {
        ArrayList list = null;
        if (intent != null) {
            list = (ArrayList) intent.getSerializableExtra("list");
        }
        return list;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(videoList != null){
            videoList.clear();
        }
        nowPage = 1 ;
        nowPosition = 1 ;
    }
}
