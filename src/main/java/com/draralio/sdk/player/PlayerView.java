/*
 * Hosts a video player inside a RelativeLayout: it inflates a layout with a texture container, a
 * control overlay and an ad area, builds a style-specific view controller and reporter, and hands
 * playback to an IPlayerController. A play request validates its input, tags it with a random task
 * id, reports the click, fetches bitrate URLs asynchronously through HttpProxy and then calls
 * beginPlay. beginPlay releases the previous playback and creates a fresh IMediaPlayer and a fresh
 * LTextureView. When that texture becomes available, its callback prepares the controller and
 * gives the player a Surface. Controller events come back through InnerCallback, which drives
 * moving the root view into the activity's content frame for full screen, fitting the video to the
 * view, and re-initialisation, while release sets isDestroyed so that late URL and surface
 * callbacks do nothing.
 */
package com.draralio.sdk.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.PlayUrlList;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.controller.IPlayerController;
import com.draralio.sdk.player.controller.PlayerController;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.core.IMediaPlayer;
import com.draralio.sdk.player.core.PlayerFactory;
import com.draralio.sdk.player.core.Result;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;
import com.draralio.sdk.player.report.FullPlayerReporter;
import com.draralio.sdk.player.report.NormalPlayerReporter;
import com.draralio.sdk.player.report.PlayerReporter;
import com.draralio.sdk.player.views.AdViewController;
import com.draralio.sdk.player.views.FullViewController;
import com.draralio.sdk.player.views.IViewController;
import com.draralio.sdk.player.views.NormalShareController;
import com.draralio.sdk.player.views.NormalViewController;
import com.draralio.sdk.player.views.SmallViewController;
import com.draralio.sdk.report.YLReport;

import java.util.UUID;

public class PlayerView extends RelativeLayout implements TextureView.SurfaceTextureListener {

    public static final String TAG = PlayerView.class.getSimpleName();

    private final Context mContext;

    private IPlayerController mPlayerController;

    /**
     * Recreated on every beginPlay; initPlayer releases the previous instance first.
     */
    private IMediaPlayer mPlayer;
    /**
     * Most recent data handed to beginPlay; playShortVideo with ignoreReport and the re-initialise
     * event replay it, and the full-screen switches read the video size from it.
     */
    private PlayData mLastPlayData;


    private View mRootView;
    private ViewGroup mPlayerContainer;
    private LTextureView mTexture;

    /**
     * Non-null once a surface has been attached for the current texture; resetSurfaceView clears
     * it so the next availability callback takes the prepare branch, and onSurfaceTextureDestroyed
     * uses it to decide who releases the texture.
     */
    private SurfaceTexture mSavedSurfaceTexture;
    private Surface mSurface;
    /**
     * Set by release and cleared by each play entry point; while true, beginPlay only cleans up
     * and onSurfaceTextureAvailable does nothing.
     */
    private boolean isDestroyed;
    private ViewGroup mControllerView;

    private IViewController mViewController;
    /**
     * Picks the view controller in getControllerStyle and the reporter in getPlayerReporter;
     * starts at 0.
     */
    private int mPlayerStyle;
    private IBusiness.RelateListener mRelateListener;
    private ViewGroup adContainer;
    private ViewGroup adParent;
    private ImageView adClose;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the controller must exist before initViewControllers runs, and that method
     * also needs mControllerView, which initViews finds.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initController();
        initViews();
        initViewControllers();
    }

    /**
     * Only gates the controller's onSmall call on callback event 6.
     */
    private boolean autoFullScreen = true;

    public void setAutoFullScreen(boolean autoFullScreen) {
        this.autoFullScreen = autoFullScreen;
    }

    /**
     * Called by beginPlay after setSource; it releases any previous player, creates one from the
     * factory and wires it both ways with the controller, so player callbacks reach the
     * controller.
     */
    private void initPlayer() {

        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = PlayerFactory.createPlayer(2);
        mPlayerController.setPlayer(mPlayer);
        mPlayer.setPlayerCallback(mPlayerController);
    }

    /**
     * A new controller gets the InnerCallback that routes its events back here; an existing one is
     * only reset, so the callback is registered once per controller.
     */
    private void initController() {
        UserCallback innerCallback = new InnerCallback();
        if (mPlayerController == null) {
            mPlayerController = new PlayerController(getContext());
            mPlayerController.addUserCallback(innerCallback);
        } else {
            mPlayerController.reset();
        }
    }

    public boolean isComplete() {
        return mPlayerController.isComplete();
    }

    /**
     * The body runs only once, because mRootView stays set afterwards, so later calls such as the
     * one from the re-initialise event do nothing. The root is inflated without attaching it so
     * that it can later move between this view and the activity's content frame.
     */
    private void initViews() {
        if (mRootView == null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.yl_layout_player, this, false);
            mPlayerContainer = (ViewGroup) mRootView.findViewById(R.id.yl_player_container);
            mControllerView = (ViewGroup) mRootView.findViewById(R.id.yl_view_controller);
            adContainer = (ViewGroup) mRootView.findViewById(R.id.ad_container);
            adParent = (ViewGroup) mRootView.findViewById(R.id.ad_parent);
            adClose = (ImageView) mRootView.findViewById(R.id.img_close);
            adClose.setOnClickListener(new AdClick());

            ViewGroup.LayoutParams adParams = adParent.getLayoutParams();
            // The ad box is two thirds of the screen width at 16:9. For example, a width of 1080
            // gives 1080 / 3 * 2 = 720 wide and 720 * 9 / 16 = 405 high; integer division
            // truncates before the multiply.
            adParams.width = FSScreen.getScreenWidth(adParent.getContext()) / 3 * 2;
            adParams.height = adParams.width * 9 / 16;
            adParent.setLayoutParams(adParams);

            this.removeAllViewsInLayout();
            this.addView(mRootView);
        }
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public ViewGroup getAdParent() {
        return adParent;
    }

    /**
     * Drops the saved texture reference, releases the Surface wrapping it and removes the old
     * LTextureView; clearing mSavedSurfaceTexture is what makes the next onSurfaceTextureAvailable
     * prepare again.
     */
    private void resetSurfaceView() {
        mSavedSurfaceTexture = null;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mPlayerContainer.removeAllViews();
    }

    /**
     * Each playback gets a new texture view, and once it is laid out, the availability callback
     * attaches the new player's surface to it.
     */
    private void initTexture() {
        resetSurfaceView();
        mTexture = new LTextureView(mContext);
        mTexture.setKeepScreenOn(true);
        mTexture.setSurfaceTextureListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayerContainer.addView(mTexture, params);
    }

    /**
     * Rebuilds the overlay for the current style. The view controller is initialised on the
     * overlay container and passed to the player controller with a new reporter before
     * mPlayerController.init. After that, the controller's message controller is handed back to
     * the view controller and any stored relate listener is reapplied.
     */
    private void initViewControllers() {

        mViewController = getControllerStyle();
        mViewController.init(mControllerView);

        PlayerReporter playerReporter = getPlayerReporter();

        mPlayerController.setViewController(mViewController);
        mPlayerController.setPlayerReporter(playerReporter);
        mPlayerController.init();

        IMessageController messageController = mPlayerController.getMessageController();
        mViewController.setMessageController(messageController);
        initViewControllerListener();

    }

    /**
     * Last controller built by getControllerStyle; setShareShow and setOnMobileListener act on it
     * directly.
     */
    IViewController controller = null;

    /**
     * Remembered so that a rebuilt share controller receives the same setting.
     */
    private boolean shareShow = false;

    private void initViewControllerListener() {
        if (mRelateListener != null) {
            mViewController.setRelateListener(mRelateListener);
        }

    }

    /**
     * Only a NormalShareController, built for style 6, reacts; for other styles the value is just
     * stored.
     */
    public void setShareShow(boolean is) {
        shareShow = is;
        if (controller instanceof NormalShareController) {
            ((NormalShareController) controller).shareShow(shareShow);
        }
    }

    /**
     * Maps style 0 to NormalViewController, 1 to FullViewController, 3 to SmallViewController, 4
     * to SmallViewController with title, 5 to AdViewController and 6 to NormalShareController. It
     * then reapplies the stored mobile listener and share flag so a rebuilt controller keeps them.
     */
    private IViewController getControllerStyle() {

        switch (mPlayerStyle) {
            case 0:
                controller = new NormalViewController();
                break;
            case 1:
                controller = new FullViewController();
                break;
            case 3:
                controller = new SmallViewController();
                break;
            case 4:
                SmallViewController smallViewController = new SmallViewController();
                smallViewController.setShowTitle(true);
                controller = smallViewController;
                break;
            case 5:
                controller = new AdViewController();
                break;
            case 6:
                controller = new NormalShareController();
                break;
        }
        if (onMobileListener != null) {
            controller.setOnMobileListener(onMobileListener);
        }
        setShareShow(shareShow);
        return controller;
    }

    public void setNeedPlay(boolean needPlay) {
        // Writes the field only on the PlayerController implementation; for other
        // IPlayerController types the value is dropped.
        if (mPlayerController instanceof PlayerController) {
            ((PlayerController) mPlayerController).needPlay = needPlay;
        }
    }

    public IPlayerController getPlayerController() {
        return mPlayerController;
    }

    public void setOnMobileListener(OnMobileListener onMobileListener) {
        this.onMobileListener = onMobileListener;
        controller.setOnMobileListener(onMobileListener);
    }

    OnMobileListener onMobileListener;

    /**
     * Style 1 gets a FullPlayerReporter, every other style a NormalPlayerReporter.
     */
    private PlayerReporter getPlayerReporter() {
        PlayerReporter playerReporter;
        switch (mPlayerStyle) {
            case 1:
                playerReporter = new FullPlayerReporter();
                break;
            default:
                playerReporter = new NormalPlayerReporter();
        }
        return playerReporter;
    }

    /**
     * Rebuilds the view controller and reporter at once; it does not restart playback.
     */
    public void setControllerStyle(int style) {
        mPlayerStyle = style;
        initViewControllers();
    }

    public void play(PlayData data) {
        if (data == null || TextUtils.isEmpty(data.getVideoId())) {
            FSLogcat.e(TAG, "play info illegal");
            return;
        }
        // The task id is written into data before the click report, so the report and the playback
        // share it.
        final String taskId = UUID.randomUUID().toString();
        data.setTaskId(taskId);
        isDestroyed = false;
        YLReport.instance().reportVideoClick(data, taskId);
        // Asynchronous; the callback fills the bitrate list only when one came back, and calls
        // beginPlay either way, so a failed lookup plays with whatever list data already had.
        HttpProxy.getInstance().requestUrl(data.getVideoId(), new Result() {
            @Override
            public void call(PlayUrlList playUrlList) {
                if (playUrlList != null) {
                    data.setPlayList(playUrlList.getBitrates());
                }
                beginPlay(data);
            }
        });
    }

    //只播放
    public void playDirect(PlayData data) {
        // Requires a ready play list; skips the task id, the click report and the URL lookup.
        if (data == null || data.getPlayList() == null) {
            FSLogcat.e(TAG, "play info illegal");
            return;
        }
        isDestroyed = false;
        beginPlay(data);
    }


    /**
     * Same flow as play(PlayData), but builds a fresh PlayData from the MediaInfo's id, title,
     * prid and still image.
     */
    public void play(final MediaInfo info) {

        if (info == null || TextUtils.isEmpty(info.getVideo_id())) {
            FSLogcat.e(TAG, "play info illegal");
            return;
        }
        isDestroyed = false;
        final PlayData data = new PlayData(info.getVideo_id());
        final String taskId = UUID.randomUUID().toString();
        data.setTaskId(taskId);
        data.setTitle(info.getTitle());
        data.setPrid(info.getPrid());
        data.setStill(info.getImage());
        YLReport.instance().reportVideoClick(info, taskId);
        HttpProxy.getInstance().requestUrl(info.getVideo_id(), new Result() {
            @Override
            public void call(PlayUrlList playUrlList) {
                if (playUrlList != null) {
                    data.setPlayList(playUrlList.getBitrates());
                }
                beginPlay(data);
            }
        });
    }

    /**
     * Returns the new task id, or an empty string on invalid input; isReply suppresses the click
     * report.
     */
    public String playShortVideo(final MediaInfo info, boolean ignoreReport, boolean isReply) {
        if (info == null || TextUtils.isEmpty(info.getVideo_id())) {
            FSLogcat.e(TAG, "play info illegal");
            return "";
        }
        isDestroyed = false;
        final PlayData data = new PlayData(info.getVideo_id());
        final String taskId = UUID.randomUUID().toString();
        data.setTaskId(taskId);
        data.setTitle(info.getTitle());
        data.setPrid(info.getPrid());
        data.setStill(info.getImage());

        if (!isReply) {
            YLReport.instance().reportVideoClick(info, taskId);
        }
        // With ignoreReport and an earlier playback, the previous PlayData is marked and replayed
        // right away after a controller reset, with no URL lookup and without using info.
        if (ignoreReport && mLastPlayData != null) {
            mLastPlayData.setIgnoreReport(ignoreReport);
            mPlayerController.reset();
            beginPlay(mLastPlayData);
        } else {
            HttpProxy.getInstance().requestUrl(info.getVideo_id(), new Result() {
                @Override
                public void call(PlayUrlList playUrlList) {
                    if (playUrlList != null) {
                        data.setPlayList(playUrlList.getBitrates());
                    }
                    beginPlay(data);
                }
            });
        }
        return taskId;
    }

    private void beginPlay(PlayData playData) {

        // A URL callback that arrives after release finds isDestroyed set and releases again
        // instead of playing.
        if (isDestroyed) {
            FSLogcat.e(TAG, "isDestroyed ignore");
            release();
            return;
        }

        mLastPlayData = playData;
        // Stops the previous playback before the new source is set.
        mPlayerController.release();

        // Only logging; the catch swallows a null or empty play list so that logging cannot stop
        // playback.
        try {
            FSLogcat.e(TAG, "real play " + playData.getVideoId() + " " + playData.getPlayList().get(0).getUri());
        } catch (Throwable e) {
        }

        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Requests transient audio focus without a focus-change listener.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // Order: the source first, then a new player bound to the controller, then a new texture
        // whose availability callback prepares and attaches the surface, so the player exists
        // before its surface arrives.
        mPlayerController.setSource(playData);
        initPlayer();
        initTexture();
    }

    public void resume() {
        if (mPlayerController != null) {
            mPlayerController.resume();
        }
    }

    public void pause() {

        if (mPlayerController != null) {
            mPlayerController.pause();
        }
    }

    public boolean release() {

        // Tears down only when there is no controller or its layout state is not 100; otherwise it
        // returns false and changes nothing.
        if (mPlayerController == null || mPlayerController.getLayoutState() != 100) {
            // Marking destroyed first makes pending URL callbacks and surface callbacks skip
            // playback.
            isDestroyed = true;
            if (mPlayerController != null) {
                mPlayerController.release();
            }
            resetSurfaceView();
            if (mPlayer != null) {
                mPlayer.release();
            }
            // Also drops the relate listener and removes every child view, including the inflated
            // root.
            mRelateListener = null;
            removeAllViews();
            return true;
        } else {
            return false;
        }
    }

    public boolean isPlaying() {

        return mPlayer != null && mPlayer.isPlaying();
    }

    public IMediaPlayer getPlayer() {
        return mPlayer;
    }

    public boolean canBack() {
        // True when there is no controller or the controller did not consume the back press.
        return mPlayerController == null || !mPlayerController.onBackBtnPress();
    }

    public void addUserCallback(UserCallback userCallback) {
        if (mPlayerController != null) {
            mPlayerController.addUserCallback(userCallback);
        }
    }

    public void setShowMobileStrategy(ShowMobileStrategy mobileStrategy) {
        if (mPlayerController != null) {
            mPlayerController.setShowMobileStrategy(mobileStrategy);
        }
    }

    /**
     * Receives controller events; event always returns false.
     */
    private class InnerCallback implements UserCallback {

        @Override
        public boolean event(int type, PlayData playData, int playerHash) {

            switch (type) {
                case 6:
                    //缩小
                    if (autoFullScreen) {
                        mPlayerController.onSmall();
                    }
                    break;
                case 100:
                    //全屏
                    onFullScreen();
                    break;
                case 101:
                    //退出全屏
                    exitFullScreen();
                    break;
                case 10:
                    //一开始的size
                    onSizeChange(playData.getVideoWidth(), playData.getVideoHeight(), PlayerUIConfig.getInstance().getVideoSurfaceModel());
                    break;
                case 402:
                    //初始化
                    initController();
                    initViews();
                    initViewControllers();
                    play(mLastPlayData);
                    break;
                case 403:
                    //点击了相关视频的播放
                    if (mRelateListener != null) {
                        mRelateListener.play(playData);
                    }
                    break;
                default:
            }
            return false;
        }
    }

    /**
     * Walks the ContextWrapper chain down to the underlying Activity, returning null when the
     * chain ends without one.
     */
    private Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }


    public ViewGroup getContentView() {
        // Requires the view's context to lead to an Activity.
        return (ViewGroup) scanForActivity(mContext).findViewById(android.R.id.content);
    }

    /**
     * Moves mRootView out of this layout into the activity's content frame at full size, hides the
     * system bars and locks sensor landscape.
     */
    public void onFullScreen() {
        mPlayerContainer.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        mRootView.setBackgroundColor(0xff000000);
        showStatusBar(false);
        scanForActivity(mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        removeView(mRootView);
        ViewGroup contentView = getContentView();
        // Removing it from the content frame first keeps addView from receiving a view that
        // already has a parent, which would throw.
        contentView.removeView(mRootView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(mRootView, params);
        //更新播放视图的显示状态
        post(new Runnable() {
            @Override
            public void run() {
                // Deferred until after layout, since onSizeChange returns early while sizes are
                // zero; model 0 leaves bit 0 clear, so the video is fitted inside the view.
                onSizeChange(mLastPlayData.getVideoWidth(), mLastPlayData.getVideoHeight(), 0);
            }
        });

        ViewGroup.LayoutParams adParams = adParent.getLayoutParams();
        // In full screen the ad box is half the screen height at 16:9; for example, 1920 gives 960
        // wide and 540 high.
        adParams.width = FSScreen.getScreenHeight(adParent.getContext()) / 2;
        adParams.height = adParams.width * 9 / 16;
        adParent.setLayoutParams(adParams);
    }

    /**
     * Reverses onFullScreen: it restores the status bar and portrait orientation and puts
     * mRootView back inside this layout.
     */
    public void exitFullScreen() {
        mPlayerContainer.setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
        showStatusBar(true);
        scanForActivity(mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewGroup contentView = getContentView();
        contentView.removeView(mRootView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        removeView(mRootView);
        addView(mRootView, params);
        //根据设置更改显示样式 平铺或者无遮挡

        post(new Runnable() {
            @Override
            public void run() {
                // Re-fits after layout using the configured surface model.
                onSizeChange(mLastPlayData.getVideoWidth(), mLastPlayData.getVideoHeight(), PlayerUIConfig.getInstance().getVideoSurfaceModel());
            }
        });

        ViewGroup.LayoutParams adParams = adParent.getLayoutParams();
        // Half the screen width at 16:9; for example, 1080 gives 540 wide and 540 * 9 / 16 = 303
        // high after truncation.
        adParams.width = FSScreen.getScreenWidth(adParent.getContext()) / 2;
        adParams.height = adParams.width * 9 / 16;
        adParent.setLayoutParams(adParams);
    }

    /**
     * Toggles FLAG_FULLSCREEN in the window attributes, and FLAG_LAYOUT_NO_LIMITS along with it.
     */
    private void showStatusBar(boolean show) {
        if (show) {
            WindowManager.LayoutParams attrs = scanForActivity(mContext).getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            scanForActivity(mContext).getWindow().setAttributes(attrs);
            scanForActivity(mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = scanForActivity(mContext).getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            scanForActivity(mContext).getWindow().setAttributes(attrs);
            scanForActivity(mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // After a reset, the first surface prepares the controller and binds a new Surface to the
        // player. A later, different texture releases the saved texture and its Surface, then
        // rebinds; the same texture arriving again changes nothing.
        if (!isDestroyed) {
            if (mSavedSurfaceTexture == null) {
                mPlayerController.prepare();
                mSavedSurfaceTexture = surfaceTexture;
                mSurface = new Surface(mSavedSurfaceTexture);
                mPlayer.setSurface(mSurface);
            } else {
                if (mSavedSurfaceTexture != surfaceTexture) {
                    mSavedSurfaceTexture.release();
                    if (mSurface != null) {
                        mSurface.release();
                    }
                    mSavedSurfaceTexture = surfaceTexture;
                    mSurface = new Surface(mSavedSurfaceTexture);
                    mPlayer.setSurface(mSurface);
                }
            }
        }
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the texture itself; while a texture is
        // saved, this returns false, so the view does not release a texture this class still
        // holds.
        return mSavedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Fits the texture to the video by scaling it about its centre rather than resizing the view,
     * and makes no change until the video and both views have non-zero sizes. Both ratios are
     * height over width.
     */
    private void onSizeChange(int videoWidth, int videoHeight, int sufaceModel) {

        if (videoWidth == 0 || videoHeight == 0 ||
                mTexture.getWidth() == 0 || mTexture.getHeight() == 0
                || mRootView.getHeight() == 0 || mRootView.getWidth() == 0) {
            return;
        }
        mTexture.setPivotX(mTexture.getWidth() / 2f);
        mTexture.setPivotY(mTexture.getHeight() / 2f);

        //视频的宽高比
        float videoRadio = videoHeight * 1f / videoWidth;
        //每次先切换为原始大小
        mTexture.setScaleX(1);
        mTexture.setScaleY(1);

        //展示的宽高比
        float viewRadio = mRootView.getHeight() * 1f / mRootView.getWidth();
        //根据情况拉伸还是等比
        if ((sufaceModel & 1) != 0) {
            if (videoRadio > viewRadio) {
                // Video more than twice as tall, relative to the view, is fitted by narrowing;
                // otherwise scaleY grows to fill the width. For example, video 1080x1920 (ratio
                // 1.78) in a 1080x1500 root and texture (1.39): 1.39 is not below 0.89, so scaleY
                // = 1920 * 1080 / 1080 / 1500 = 1.28, cropping top and bottom.
                if (viewRadio < videoRadio / 2f) {
                    float scaleHor = mTexture.getHeight() * 1f * videoWidth / videoHeight / mTexture.getWidth();
                    // The check rejects a positive infinite scale before applying it.
                    if (!(scaleHor > Float.MAX_VALUE)) {
                        mTexture.setScaleY(1);
                        mTexture.setScaleX(scaleHor);
                    }
                } else {
                    float scaleVer = videoHeight * 1f * mRootView.getWidth() / videoWidth;
                    if (!(scaleVer / mTexture.getHeight() > Float.MAX_VALUE)) {
                        mTexture.setScaleY(scaleVer / mTexture.getHeight());
                    }
                }
            } else if (videoRadio < viewRadio) {
                // A video ratio above 1.45, yet flatter than the view's, widens the texture to
                // fill the height; otherwise the video is fitted to the width.
                if (videoRadio > 1.45) {
                    float scaleHor = videoWidth * 1f * mRootView.getHeight() / videoHeight;
                    if (!(scaleHor / mTexture.getWidth() > Float.MAX_VALUE)) {
                        mTexture.setScaleX(scaleHor / mTexture.getWidth());
                    }
                } else {
                    float scaleVer = mTexture.getWidth() * 1f * videoHeight / videoWidth / mTexture
                            .getHeight();
                    mTexture.setScaleX(1);
                    if (!(scaleVer > Float.MAX_VALUE)) {
                        mTexture.setScaleY(scaleVer);
                    }
                }

            }
        } else {

            if (videoRadio > viewRadio) {
                // For example, video 720x1280 (ratio 1.78) in a 1920x1080 texture (0.5625) gives
                // scaleX = 1080 * 720 / 1280 / 1920 ≈ 0.316, a centred picture about 607 pixels
                // wide.
                float scaleHor = mTexture.getHeight() * 1f * videoWidth / videoHeight / mTexture.getWidth();
                if (!(scaleHor > Float.MAX_VALUE)) {
                    mTexture.setScaleY(1);
                    mTexture.setScaleX(scaleHor);
                }

            } else if (videoRadio < viewRadio) {
                // For example, video 1280x720 in a 1080x1920 texture gives scaleY = 1080 * 720 /
                // 1280 / 1920 ≈ 0.316, a centred band 607.5 pixels high.
                float scaleVer = mTexture.getWidth() * 1f * videoHeight / videoWidth / mTexture
                        .getHeight();
                if (!(scaleVer > Float.MAX_VALUE)) {
                    mTexture.setScaleY(scaleVer);
                    mTexture.setScaleX(1);
                }
            }
        }
    }

    /**
     * Stored as well as forwarded, so initViewControllers can reapply it to a rebuilt view
     * controller; release clears it.
     */
    public void setRelateListener(IBusiness.RelateListener relateListener) {
        mRelateListener = relateListener;
        if (mViewController != null) {
            mViewController.setRelateListener(relateListener);
        }
    }

    /**
     * getControllerStyle passes this listener to each view controller it builds.
     */
    public interface OnMobileListener {
        void isMobileShow(boolean isShow);
    }

    /**
     * The ad's close button hides the whole ad parent.
     */
    class AdClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            adParent.setVisibility(GONE);
        }
    }
}
