/*
 * Drives one media player through prepare, play, pause, error, completion and release, and
 * publishes each step through setState, which stores a numeric state, pushes it to the view
 * controller and passes it to every user callback in order. View commands arrive as integer codes
 * through the MessageController dealer into receive, which dispatches to pause, play, seek, layout
 * and controller-visibility handling. A network observer pauses playback off Wi-Fi when mobile
 * data is not allowed and resumes it on Wi-Fi. While playing, a 250 ms main-looper timer samples
 * position, refreshes the view and feeds reportTick, which throttles playback reports.
 */
package com.draralio.sdk.player.controller;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.net.observer.FSNetMonitor;
import com.draralio.sdk.common.net.observer.FSNetObserver;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.player.R;
import com.draralio.sdk.player.ShowMobileStrategy;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.core.IMediaPlayer;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;
import com.draralio.sdk.player.message.MessageController;
import com.draralio.sdk.player.message.MessageDealer;
import com.draralio.sdk.player.report.PlayerReporter;
import com.draralio.sdk.player.report.PlayerReporter.TickEndReason;
import com.draralio.sdk.player.views.IViewController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerController implements IPlayerController {

    private String TAG = PlayerController.class.getSimpleName();
    private final Context mContext;
    private boolean mIsPrepared;
    private IMediaPlayer mPlayer;
    private IViewController mViewController;
    private PlayerReporter mPlayerReporter;
    private List<UserCallback> mUserCallbacks;
    /**
     * 101 is the value onSmall sets and 100 the value onFull sets; receive and onBackBtnPress
     * branch on it.
     */
    private int mLayoutState = 101;
    private int mTargetLayoutState;
    //首先播放
    public boolean needPlay = true;

    /**
     * Set only by onPause and cleared by onPlay, reset and resetState; while true, resume() and
     * the Wi-Fi observer do not restart playback.
     */
    private boolean isManualPause;    //播放是否为手动暂停
    /**
     * Set in onComplete; onPrepared reads it to rewind the stored position to 0 before clearing
     * it.
     */
    private boolean isPlayComplete;
    private PlayData mPlayData;
    /**
     * Read once from preferences in init; later preference changes are not seen until init runs
     * again.
     */
    private boolean mAllowUserMobileData;
    private ShowMobileStrategy mMobileStrategy;
    /**
     * Milliseconds, sampled by the timer; onPrepared seeks back to it after a re-prepare, so an
     * error retry resumes where it stopped.
     */
    private long mCurrentPosition;  //当前位置
    private int mBufferPercent;  //当前缓冲
    private int mCurrentPlayerState;
    /**
     * Computed on buffering code 701: true when that code arrives within 1000 ms of the last seek.
     */
    private boolean mIsSeekCauseStuck; // seek操作后，是否断流了
    private long mSeekBeginPos;       // seek操作开始的位置
    /**
     * Start of the next reported interval; reportTick moves it forward whenever it reports or
     * drops an interval.
     */
    private long mLastReportPos;      // 上一次上报的位置
    /**
     * Written when a seek is applied (message 66306) and compared against in onInfo.
     */
    private long mSeekEndTime;        // seek到指定位置的系统时间

    private MessageController mMessageController;
    private FSNetObserver mNetObserver;
    /**
     * Replaced with a new main-looper Handler on every sendTimerMessage.
     */
    private Handler mTimerHandler;
    /**
     * Created lazily with the no-argument Handler, so it is bound to the looper of the thread that
     * first needs it.
     */
    private Handler mDismissHandler;
    private PowerManager.WakeLock mWakeLock;
    private static final int TIME_INTERVAL = 250;  // 核心计时间隔，250毫秒，统计一次
    private static final int MIN_PLAYTM_INTERVAL = 10000; //周期性上报最小某件
    private static final int MAX_PLAYTM_INTERVAL = 20000; //周期性上报最大间距

    /**
     * Keeps only the application context, so no reference to the caller's Context is held.
     */
    public PlayerController(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void init() {
        setState(0);
        mAllowUserMobileData = Preference.instance().getBoolean(Item.PREF_USE_MOBILE);
        mMessageController = new MessageController();
        // Both dealer overloads route to receive; the one-argument form passes a null payload.
        mMessageController.setDealer(new MessageDealer() {

            @Override
            public void deal(int messageCode) {
                receive(messageCode, null);
            }

            @Override
            public void deal(int messageCode, Serializable obj) {
                receive(messageCode, obj);
            }
        });
        initListener();
    }

    /**
     * Removes any earlier observer before registering a new one, so init and setSource calling
     * this repeatedly leave one observer registered.
     */
    private void initListener() {
        if (mNetObserver != null) FSNetMonitor.getInstance().delObserver(mNetObserver);
        mNetObserver = new FSNetObserver() {
            @Override
            public void notify(NetAction action) {
                // With no source, state 0 ignores the event; any other state publishes 402 and
                // then still runs the checks below, where only the pause branch can act.
                if (mPlayData == null) {
                    if (mCurrentPlayerState == 0) return;
                    onReplay();
                }
                // Reads only the stored preference, not the item's isAllowMobilePlay flag or the
                // 24-hour window that prepare applies.
                if (!mAllowUserMobileData && !isPlayComplete && action.isAvailable() && !action.isWifi()) {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        pause();
                    }
                    setState(9);
                } else if (action.isWifi()) {
                    // Wi-Fi resumes playback unless the user paused by hand, or the item has no
                    // source, finished or failed; a source held at state 9 before preparing is
                    // prepared now, otherwise playback restarts.
                    if (!isManualPause && mPlayData != null && !isPlayComplete && mCurrentPlayerState != 8) {
                        if (!mIsPrepared && mCurrentPlayerState == 9) {
                            prepare();
                        } else {
                            // start() itself re-prepares when the player is not prepared, so this
                            // also covers a player that failed before buffering.
                            start();
                            setState(2);
                        }
                    }
                }
            }
        };
        FSNetMonitor.getInstance().addObserver(mNetObserver);
    }

    public boolean isPlayComplete() {
        return isPlayComplete;
    }

    @Override
    public void setPlayer(IMediaPlayer player) {
        this.mPlayer = player;
    }

    @Override
    public void setViewController(IViewController viewController) {
        this.mViewController = viewController;
    }

    @Override
    public void setPlayerReporter(PlayerReporter playerReporter) {
        this.mPlayerReporter = playerReporter;
    }

    /**
     * The list is created on first use; null and already-registered callbacks (by equals) are
     * ignored, and events fire in registration order.
     */
    @Override
    public void addUserCallback(UserCallback userCallback) {
        if (mUserCallbacks == null) {
            mUserCallbacks = new ArrayList<>();
        }
        if ((userCallback != null) && (!mUserCallbacks.contains(userCallback))) {
            mUserCallbacks.add(userCallback);
        }
    }

    @Override
    public void setShowMobileStrategy(ShowMobileStrategy mobileStrategy) {
        mMobileStrategy = mobileStrategy;
    }

    @Override
    public int getLayoutState() {
        return mLayoutState;
    }

    @Override
    public boolean isComplete() {
        return isPlayComplete;
    }

    @Override
    public int getCurrentState() {
        return mCurrentPlayerState;
    }

    @Override
    public IMessageController getMessageController() {
        return this.mMessageController;
    }

    /*********************************************************************
     *                         Player Controller
     *********************************************************************/
    @Override
    public void prepare() {
        // Needs a source: shouldPlayInMobileData reads mPlayData directly. When blocked it has
        // already set state 9, and nothing is prepared.
        boolean should = shouldPlayInMobileData();
        if (should) {
            setState(0);
            if (mPlayerReporter != null) {
                // Sent directly rather than via reportBuffer, so the item's isNeedReport flag is
                // not checked for this start-of-buffer report.
                mPlayerReporter.buffer(mPlayData, false, 0, null);
            }

            if (mPlayData != null && mPlayData.getPlayList() != null && mPlayData.getPlayList().size() > 0) {
                setDataSource();
                // setDataSource may have failed and set state 8 through onError; that case skips
                // prepare.
                if (mCurrentPlayerState != 8) mPlayer.prepare();
            } else {
                Toast.makeText(BaseApp.get(), R.string.yl_mp_wrong_url, Toast.LENGTH_SHORT).show();
                // onError publishes state 8 and clears mIsPrepared, so a later start() prepares
                // again.
                onError(90001, 90001);
            }
        }
    }

    /**
     * Only the first play entry is used; a failure here is logged and reported as error 90001,
     * so prepare is skipped.
     */
    private void setDataSource() {
        try {
            // Uses the first entry's URI as given; the proxy lookup in getUrl is not applied here.
            Play play = mPlayData.getPlayList().get(0);
            mPlayer.setDataSource(play.getUri());
        } catch (Exception e) {
            e.printStackTrace();
            onError(90001, 90001);
        }
    }

    private void abandonAudioFocus() {
        if (mContext == null) return;
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Passes a null listener, matching the null listener used when focus is requested in start
        // and onPlay.
        if (am != null) am.abandonAudioFocus(null);
    }

    /**
     * 非WIFI下是否允许播放
     */
    private boolean shouldPlayInMobileData() {
        boolean should = true;
        // Items that allow mobile play always pass this check.
        if (!mPlayData.isAllowMobilePlay()) {
            long lastAllowUseMobile = Preference.instance().getLong(Item.PREF_CLICK_USE_MOBILE);
            // 86400000 ms is 24 hours. Message 66316 stores the tap time, so one tap allows mobile
            // playback for a day: tapped 10 hours ago gives 36,000,000 < 86,400,000, hasPassAway
            // is false, and playback proceeds.
            boolean hasPassAway = (System.currentTimeMillis() - lastAllowUseMobile) > 86400000;
            // All four conditions must hold to block; with no network at all, preparation goes
            // ahead.
            if (!mAllowUserMobileData && FSDevice.Network.isAvailable(mContext)
                    && !FSDevice.Network.getType(mContext).equals(FSDevice.Network.Type.WIFI)
                    && hasPassAway) {
                should = false;
                setState(9);
                // The view gets the data while playback is held at state 9.
                mViewController.setData(mPlayData);
            }
        }
        return should;
    }

    /**
     * Returns the first entry's URI, or its proxy mapping when HttpProxy returns a non-empty
     * value; if the play list is missing, the exception is swallowed and "" is returned.
     * onErrorPlay only checks the result for emptiness.
     */
    private String getUrl() {
        String url = "";
        String proxy = "";
        try {
            url = mPlayData.getPlayList().get(0).getUri();
            proxy = HttpProxy.getInstance().get(url);
            if (!TextUtils.isEmpty(proxy)) {
                url = proxy;
            }
        } catch (Throwable ignored) {
        }
        return url;
    }

    private void wakeScreenLock() {
        try {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "howto:Wakelock");
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setSource(PlayData playData) {
        this.mPlayData = playData;
        // release() dropped the network observer; a new source listens again.
        initListener();
        // Needs the view controller to be set already.
        mViewController.setData(mPlayData);
    }

    @Override
    public void resume() {
        // Any state from 1 up counts, so resume works after prepare, pause or buffering but not
        // from 0. Listeners see state 2 from start() and then 12.
        if (mPlayData != null && mCurrentPlayerState >= 1 && !isPlayComplete && !isManualPause) {
            start();
            setState(12);
        }
    }

    /**
     * Prepared and not complete: restart the player, take transient audio focus, publish 2,
     * restart the timer and report a STARTED tick. Otherwise it re-prepares, and needPlay makes
     * onPrepared start playback.
     */
    private void start() {
        if (mPlayData == null) return;
        needPlay = true;
        if (mIsPrepared && !isPlayComplete) {
            if (mPlayer != null) mPlayer.start();
            if (mContext != null) {
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
            setState(2);
            sendTimerMessage();
            reportTick(mLastReportPos, mCurrentPosition, TickEndReason.STARTED);
        } else {
            prepare();
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            // Reports buffer with continued value 1 before the state changes.
            reportBuffer(1, null);
            //暂停的时候，由于业务上爆破只需要播放上报，暂停无需上报，该上报的在单独上报;所以此处是在
            // 调用pause方法后，修改状态前，需要把需要上报的最后一次信息上报
            if (getCurrentState() != 3) {
                reportTick(mLastReportPos, mPlayer.getCurrentPosition(), TickEndReason.PAUSE);
            }
            // The timer is stopped before the player pauses, so no SUCCESS tick runs against a
            // paused position.
            removeTimerMessage();
            if (mPlayer != null && mCurrentPlayerState != 3) {
                mPlayer.pause();
                abandonAudioFocus();
                setState(3);
            }
        }
    }

    @Override
    public void release() {
        removeTimerMessage();
        // Skipped in state 3 because the pause already reported the final interval; otherwise the
        // last interval is reported as RELEASE and the reporter is told the item ended.
        if (mPlayerReporter != null && mPlayer != null && mCurrentPlayerState != 3) {
            reportTick(mLastReportPos, mPlayer.getCurrentPosition(), TickEndReason.RELEASE);
            mPlayerReporter.destroy(mPlayData);
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        abandonAudioFocus();
        // Published before reset() so callbacks still receive the current PlayData with state 0.
        setState(0);
        // Unregisters the network observer; the next setSource (or init) registers it again.
        if (mNetObserver != null) FSNetMonitor.getInstance().delObserver(mNetObserver);
        reset();
    }

    @Override
    public void reset() {
        this.mPlayData = null;
        this.mIsPrepared = false;
        this.isManualPause = false;
        this.isPlayComplete = false;
        this.mCurrentPosition = 0;
        this.mBufferPercent = 0;
        this.mCurrentPlayerState = 0;
        this.mIsSeekCauseStuck = false;
        this.mSeekBeginPos = 0;
        this.mLastReportPos = 0;
        this.mSeekEndTime = 0;
    }

    /**
     * Used after completion: unlike reset it keeps mPlayData, mIsPrepared, isPlayComplete,
     * mCurrentPosition and mLastReportPos. It writes state 0 without setState, so the view and
     * callbacks still hold 6.
     */
    private void resetState() {
        isManualPause = false;
        mBufferPercent = 0;
        mCurrentPlayerState = 0;
        mIsSeekCauseStuck = false;
        mSeekBeginPos = 0;
        mSeekEndTime = 0;
    }

    /**********************************************************************
     callback
     **********************************************************************/

    @Override
    public void onPrepared() {
        // After an error (state 8), a late prepared event is logged and ignored.
        if (mCurrentPlayerState == 8) {
            FSLogcat.e(TAG, "onPrepared not normal");
            return;
        }
        if (mPlayData != null) {
            mPlayData.setDuration(mPlayer.getDuration());
            if (mPlayData.isMute()) {
                mPlayer.setVolume(0f, 0f);
            }
        }
        mIsPrepared = true;
        // Must be checked before the flag is cleared on the next line: a finished item replays
        // from 0, while an error retry keeps its position and seeks to it below.
        if (isPlayComplete) mCurrentPosition = 0;
        isPlayComplete = false;
        setState(1);
        if (mCurrentPosition > 0) {
            // Example: an error at 42,000 ms followed by retry message 66308 re-prepares, and this
            // seeks back to 42,000.
            mPlayer.seekTo(mCurrentPosition);
        }
        if (needPlay) {
            mPlayer.start();
            setState(2);
            sendTimerMessage();
        }
        // Reports the end of buffering (0), then a PREPARED tick from mLastReportPos to the
        // current position.
        reportBuffer(0, null);
        reportTick(mLastReportPos, mCurrentPosition, TickEndReason.PREPARED);
    }

    @Override
    public void onComplete() {
        // Requires the player to be set; the final interval is reported before the timer stops.
        reportTick(mLastReportPos, mPlayer.getCurrentPosition(), TickEndReason.COMPLETE);
        this.isPlayComplete = true;
        setState(6);
        removeTimerMessage();
        // Leaves mCurrentPlayerState at 0 silently, so resume() (which needs at least 1) does not
        // restart a finished item.
        resetState();

    }

    @Override
    public void onBufferProgress(int percent) {
        // Stored only; the next timer tick copies it into PlayData.
        this.mBufferPercent = percent;
    }

    @Override
    public void onError(int what, int extra) {
        // The description reads like "what:1  extra:2", with two spaces before extra.
        reportBuffer(-1, "what:" + what + "  extra:" + extra);
        // Uses the cached mCurrentPosition, not the player's position, as the end of the interval.
        reportTick(mLastReportPos, mCurrentPosition, TickEndReason.PAUSE);
        // State 8 blocks prepare's player call, onPrepared, the size-change state and Wi-Fi resume
        // until a new prepare resets it.
        setState(8);
        removeTimerMessage();
        mIsPrepared = false;
    }

    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            case 701:
                long now = System.currentTimeMillis();
                // Example: a seek applied at t=10,000 ms and this code at t=10,400 gives 400 <
                // 1000, so the stall counts as seek-caused.
                mIsSeekCauseStuck = now - mSeekEndTime < 1000;
                // Without a recent seek, state 4 is published only once playback is past 500 ms,
                // so stalls at the very start do not publish 4.
                if (mIsSeekCauseStuck || mPlayer.getCurrentPosition() > 500) {
                    setState(4);
                }
                break;
            case 702:
                // Published unconditionally, even when no state 4 preceded it.
                setState(5);
                if (mIsSeekCauseStuck || mPlayer.getCurrentPosition() > 500) {
                }
                break;
            default:
                // Needs a source. The code goes into PlayData and event 11 goes to callbacks only,
                // without changing the stored or view state; the next timer tick resets it to 0.
                mPlayData.setWhat(what);
                callback(11);
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Needs a source; the size is recorded even after an error, but state 10 is published only
        // when not in state 8.
        mPlayData.setVideoWidth(width);
        mPlayData.setVideoHeight(height);
        if (mCurrentPlayerState != 8) {
            setState(10);
        }
    }

    @Override
    public void onSeekComplete() {
    }

    /**
     * Layout codes 100 and 101 reach callbacks through the same event channel as player states,
     * but mCurrentPlayerState is not changed.
     */
    private void setLayoutState(int state) {
        mLayoutState = state;
        if (mViewController != null) {
            mViewController.setLayoutState(state);
        }
        callback(state);
    }

    /**
     * The view controller must be set before any state change; the view is updated before
     * callbacks run.
     */
    private void setState(int state) {
        mCurrentPlayerState = state;
        mViewController.setPlayerState(state);
        callback(state);
    }

    /**
     * 用户回调，扩展接口
     */
    private void callback(int state) {
        // One throwing callback stops the rest for that event; the error is logged and the state
        // is already stored and shown.
        try {
            if (mUserCallbacks != null) {
                for (UserCallback callback : mUserCallbacks) {
                    // Each event carries the controller's hashCode alongside the current PlayData.
                    callback.event(state, mPlayData, hashCode());
                }
            }
        } catch (Throwable throwable) {
            FSLogcat.e(TAG, "player callback cause error! state" + state);
            throwable.printStackTrace();
        }
    }

    /**********************************************************************
     * play handle
     **********************************************************************/

    private void sendTimerMessage() {
        // Clears any running loop first, so only one timer runnable is active at a time.
        removeTimerMessage();
        // The loop always runs on the main thread, whichever thread started it.
        mTimerHandler = new Handler(Looper.getMainLooper());
        if (mDismissHandler == null) mDismissHandler = new Handler();
        Runnable mTimerRunnable = new Runnable() {
            @Override
            public void run() {

                // Each run samples the position, offers a SUCCESS tick (usually dropped by
                // throttling), pushes position and buffer into PlayData, refreshes the view and
                // publishes state 11, about four times a second.
                mCurrentPosition = mPlayer.getCurrentPosition();
                reportTick(mLastReportPos, mCurrentPosition, TickEndReason.SUCCESS);
                if (mPlayData != null) {
                    mPlayData.setCurrentPos(mCurrentPosition);
                    mPlayData.setBufferPercent(mBufferPercent);
                    mViewController.setData(mPlayData);
                    mPlayData.setWhat(0);
                    setState(11);
                    // Reschedules only while a source exists, so clearing mPlayData ends the loop
                    // on its next run.
                    mTimerHandler.postDelayed(this, TIME_INTERVAL);
                }
            }
        };
        mTimerHandler.removeCallbacksAndMessages(null);
        mTimerHandler.post(mTimerRunnable);
    }

    private void removeTimerMessage() {
        // Stopping the handler is how pause, seek, error, completion and release end the loop.
        if (mTimerHandler != null) mTimerHandler.removeCallbacksAndMessages(null);
    }

    private void sendHideMessage() {
        if (mDismissHandler == null) mDismissHandler = new Handler();
        // Cancels any pending hide first, so each call restarts the 4000 ms countdown.
        mDismissHandler.removeCallbacksAndMessages(null);
        mDismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewController.hideController();
            }
        }, 4000);
    }

    private void removeHideMessage() {
        if (mDismissHandler != null) mDismissHandler.removeCallbacksAndMessages(null);
    }

    /**********************************************************************
     mMessageController
     *********************************************************************/
    private void receive(int what, Serializable obj) {
        switch (what) {
            // Manual pause; the auto-hide is cancelled so the controls stay visible while paused.
            case 66301:
                onPause();
                removeHideMessage();
                break;
            // Play, then hide the controls 4 seconds later.
            case 66302:
                onPlay();
                sendHideMessage();
                break;
            // Toggles between the 101 and 100 layouts.
            case 66303:
                if (mLayoutState == 101) {
                    mTargetLayoutState = 100;
                    onFull();
                } else {
                    mTargetLayoutState = 101;
                    onSmall();
                }
                break;
            case 66305:
                // Seek started: the start position is kept, the timer stops so the dragged
                // position is not sampled, and a SEEK tick closes the interval, moving
                // mLastReportPos to this position.
                long spos = mPlayer.getCurrentPosition();
                mSeekBeginPos = spos;
                removeTimerMessage();
                removeHideMessage();
                reportTick(mLastReportPos, spos, TickEndReason.SEEK);
                break;
            case 66306:
                // The payload must be an Integer target in milliseconds.
                int targetPos = (Integer) obj;
                mSeekEndTime = System.currentTimeMillis();
                // Targets within the last 3000 ms are moved back 3000: duration 120,000 and target
                // 119,000 gives 1,000 < 3,000, so the seek goes to 116,000.
                if (mPlayer.getDuration() - targetPos < 3000) {
                    targetPos = targetPos - 3000;
                }
                mPlayer.seekTo(targetPos);
                sendTimerMessage();
                mViewController.showController();
                sendHideMessage();
                break;
            case 66307:
                //此处接收到BUtton Back，当时全屏时，先切到小屏
                onBackBtnPress();
                break;
            // Retry after an error; see onErrorPlay.
            case 66308:
                onErrorPlay();
                break;
            // Shows the controls and cancels the auto-hide, so they stay until hidden.
            case 66309:
                removeHideMessage();
                mViewController.showController();
                break;
            case 66310:
                mViewController.hideController();
                removeHideMessage();
                break;
            // Toggles visibility; showing also starts the 4-second auto-hide.
            case 66311:
                if (mViewController.isShowingController()) {
                    mViewController.hideController();
                    removeHideMessage();
                } else {
                    mViewController.showController();
                    sendHideMessage();
                }
                break;
            case 66315:
                // Publishes state 402 only.
                onReplay();
                break;
            case 66316:
                // Stores the tap time that opens the 24-hour window in shouldPlayInMobileData;
                // mAllowUserMobileData is not changed.
                Preference.instance().putLong(Item.PREF_CLICK_USE_MOBILE, System.currentTimeMillis());
                // With a saved position, playback resumes or re-prepares through start();
                // otherwise state 402 is published.
                if (mCurrentPosition > 0) {
                    start();
                } else {
                    onReplay();
                }
                break;
            case 66317:
                // The payload must be a PlayData. Callbacks get event 403 with that object instead
                // of mPlayData, and outside callback()'s catch, so a throwing callback propagates.
                if (mUserCallbacks != null && obj != null) {
                    for (UserCallback callback : mUserCallbacks) {
                        callback.event(403, (PlayData) obj, hashCode());
                    }
                }
                break;
            case 66318:
                // Notifies callbacks with 404 without changing the stored state.
                callback(404);
                break;
            default:
                break;
        }
    }

    /**
     * 返回/小屏时返回
     */
    @Override
    public boolean onBackBtnPress() {
        // In the 101 layout, back is not consumed: it reports buffer value 2, publishes 401 and
        // returns false. In the 100 layout, it switches to 101 and returns true.
        if (mLayoutState == 101) {
            reportBuffer(2, null);
            setState(401);
            return false;
        } else {
            mTargetLayoutState = 101;
            onSmall();
            return true;
        }
    }

    /**
     * Clears the manual pause and restarts the timer even if already playing. Unlike start(), it
     * checks neither preparation nor completion; it only starts a player that is not playing.
     */
    private void onPlay() {
        isManualPause = false;
        sendTimerMessage();
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
            if (mContext != null) {
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
            reportTick(mLastReportPos, mCurrentPosition, TickEndReason.STARTED);
            setState(2);
        }
    }

    private void onReplay() {
        setState(402);
    }

    /**
     * 报错时重试
     */
    private void onErrorPlay() {
        // Re-prepares only when a URL exists and some progress was made, so onPrepared seeks back
        // to it; otherwise publishes 402.
        if (!TextUtils.isEmpty(getUrl()) && mCurrentPosition > 0) {
            prepare();
        } else {
            onReplay();
        }
    }

    private void onPause() {
        // Blocks resume() and Wi-Fi auto-resume until onPlay clears it; the pause report carries
        // the player's current position.
        isManualPause = true;
        if (mPlayData != null && mPlayerReporter != null && mPlayer != null) {
            mPlayData.setCurrentPos(mPlayer.getCurrentPosition());
            mPlayerReporter.pauseReport(mPlayData);
        }
        pause();
    }

    public void onSmall() {
        // No-op when already in that layout, so callbacks get no repeated layout event.
        if (mLayoutState != 101) {
            setLayoutState(101);
        }
    }

    public void onFull() {
        if (mLayoutState != 100) {
            setLayoutState(100);
        }
    }

    /**********************************************************************
     report
     *********************************************************************/

    private void reportBuffer(int continued, String desc) {
        // The continued values passed in are 0 after prepare, 1 on pause, 2 on back in the 101
        // layout, and -1 on error.
        if (mPlayData != null && mPlayData.isNeedReport() && mPlayerReporter != null) {
            mPlayerReporter.buffer(mPlayData, true, continued, desc);
        }
    }

    /**
     * 上报播放的时候，时间间隔上报策略
     * 需要注意的是，有很多场景，需要强制上报
     * 1. 播放结束
     * 2. 暂停，退出（释放）
     * 3. seek
     *
     * 周期性在MIN_PLAYTM_INTERVAL到MAX_PLAYTM_INTERVAL时进行上报
     */
    private void reportTick(long bt, long et, TickEndReason reason) {
        if (mPlayData != null && mPlayData.isNeedReport()) {
            // Timer ticks use mCurrentPosition - mLastReportPos: under 10,000 ms nothing is sent,
            // and a negative gap, as after seeking backwards, only moves mLastReportPos to et.
            // Example: last 30,000, current 40,250 gives 10,250, so the tick below sends 30 to 40.
            if (TickEndReason.SUCCESS.equals(reason)) {
                long diff = mCurrentPosition - mLastReportPos;
                if (diff >= 0 && diff < MIN_PLAYTM_INTERVAL) {
                    return;
                }
                if (diff < 0) {
                    mLastReportPos = et;
                    return;
                }
            }
            // STARTED and PREPARED ticks are sent without moving mLastReportPos, and without the
            // player check or range checks.
            if (TickEndReason.STARTED.equals(reason) || TickEndReason.PREPARED.equals(reason)) {
                if (mPlayerReporter != null) mPlayerReporter.tick(mPlayData, bt / 1000, et / 1000, reason);
            } else {
                // Moved before the checks, so a dropped interval is still consumed. Example: last
                // 30,000, pause at 55,000 gives 25,000 > 20,000, which is logged and not sent, yet
                // mLastReportPos becomes 55,000.
                mLastReportPos = et;
                if (et - bt > MAX_PLAYTM_INTERVAL) {
                    FSLogcat.e(TAG, "report playtm error,exceed 20s");
                } else if (bt >= et && !TickEndReason.RELEASE.equals(reason)) {
                    FSLogcat.e(TAG, "report playtm error,bt >= et");
                } else if (mPlayerReporter != null && mPlayer != null) {
                    // Positions go out as whole seconds by integer division, so 30,999 ms is sent
                    // as 30.
                    mPlayerReporter.tick(mPlayData, bt / 1000, et / 1000, reason);
                }
            }
        }
    }
}
