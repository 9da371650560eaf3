/*
 * Hosts one video detail fragment. start() packs a MediaInfo into the "data" extra, and onCreate
 * checks it and picks VideoFeedFragment or VideoFragment from FeedConfig's player style. Later
 * Intents are passed on to that same fragment. Back presses go first to the fragment's own
 * handling, then to its canBack check. Pause and resume only reach VideoFragment instances.
 */
package com.draralio.sdk.ui.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.video.feedsytle.VideoFeedFragment;
import com.draralio.sdk.ui.video.normal.VideoFragment;
import com.draralio.sdk.uibase.ui.BaseActivity;

/**
 * 视频界面Activity
 * 根据FeedConfig中配置的播放器样式，展示{@link VideoFeedFragment}，默认展示{@link VideoFragment}
 */
public class VideoActivity extends BaseActivity {
    /**
     * This stays null when onCreate finishes early because the data is invalid.
     */
    private BaseVideoFragment videoFragment;

    /**
     * 视频 activity
     *
     * @param mContext 启动上下文
     * @param data     视频数据
     */
    public static void start(Context mContext, MediaInfo data) {
        Intent intent = new Intent(mContext, VideoActivity.class);
        intent.putExtra("data", data);
        // Starting an activity from a non-Activity context such as an Application requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * @param mContext    启动上下文
     * @param videoId     视频id
     */
    public static void start(Context mContext, String videoId) {
        // Only the video id is set; every other MediaInfo field keeps its default value.
        MediaInfo data = new MediaInfo();
        data.setVideo_id(videoId);
        start(mContext, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.BLACK, this);
        setContentView(R.layout.yl_activity_video);
        MediaInfo data = getMediaInfo(getIntent());
        // A null MediaInfo or an empty video id shows a toast and finishes. The method returns
        // before any fragment is created.
        if (data == null || TextUtils.isEmpty(data.getVideo_id())) {
            ToastUtil.show(this, R.string.yl_video_null);
            finish();
            return;
        }
        int playerStyle = FeedConfig.getInstance().getPlayerStyle();
        switch (playerStyle) {
            // Player style 3 selects the feed layout; any other value falls back to VideoFragment.
            case 3:
                videoFragment = VideoFeedFragment.newInstance();
                break;
            default:
                videoFragment = VideoFragment.newInstance();
                break;
        }
        Bundle bundle = new Bundle();
        // data cannot be null here because of the earlier return, so the bundle always carries
        // "data".
        if (data != null) {
            bundle.putSerializable("data", data);
        }
        videoFragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the transaction can then be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_root, videoFragment)
                .commitAllowingStateLoss();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(int statusColor, Activity activity) {
        // Below API 21 this does nothing, because Window.setStatusBarColor does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the bar-background flag added, or the color
            // set on the next line has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MediaInfo data = getMediaInfo(intent);
        // A missing or unreadable extra reaches the fragment as null.
        videoFragment.onNewIntent(data);
    }

    private MediaInfo getMediaInfo(Intent intent) {
        MediaInfo data = null;
        if (intent != null) {
            data = (MediaInfo) intent.getSerializableExtra("data");
        }
        return data;
    }

    /**
     * 暂停播放
     */
    public void pauseVideo() {
        if (videoFragment != null
                && videoFragment.isAdded()
                && videoFragment instanceof VideoFragment) {
            ((VideoFragment) videoFragment).pausePlayer();
        }
    }

    /**
     * 恢复播放
     */
    public void resumeVideo() {
        if (videoFragment != null
                && videoFragment.isAdded()
                && videoFragment instanceof VideoFragment) {
            ((VideoFragment) videoFragment).resumePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment consumes the press, nothing more happens. Otherwise canBack decides
        // whether the activity closes. While videoFragment is null, back presses are ignored.
        if (videoFragment != null
                && videoFragment.onBackPress()) {
            return;
        }
        if (videoFragment != null
                && videoFragment.canBack()) {
            super.onBackPressed();
        }
    }
}
