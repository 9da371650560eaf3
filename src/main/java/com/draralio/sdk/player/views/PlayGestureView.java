package com.draralio.sdk.player.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.utils.TimeUtil;

/**
 * Touch layer over the video. A tap toggles the controls (66311); with gestures supported, a
 * horizontal drag seeks (66305, then 66306 with the target), a vertical drag on the right half sets
 * the volume and on the left half the screen brightness.
 */
public class PlayGestureView extends AbstractPlayView {

    public enum SupportGesture {
        NONE, ALL
    }

    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_SEEK = 1;
    private static final int SCROLL_VOLUME = 2;
    private static final int SCROLL_LIGHTNESS = 3;

    private SupportGesture mSupportGesture = SupportGesture.ALL;
    private boolean mTouchEnable = true;
    private TextView mSeekText;
    private ProgressBar mGesProgress;
    private int mScrollMode;
    private long mSeekStart;
    private long mSeekTarget;
    private float mStartLevel;

    public void setSupportGesture(SupportGesture supportGesture) {
        mSupportGesture = supportGesture;
    }

    public void setTouchEable(boolean touchEnable) {
        mTouchEnable = touchEnable;
    }

    @Override
    protected View initViews(ViewGroup parentView) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_gesture, parentView);
        mSeekText = view.findViewById(R.id.slide_seek_tv);
        mGesProgress = view.findViewById(R.id.ges_progress);
        final View layout = view.findViewById(R.id.player_gesture_ctrl_layout);
        final GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScrollMode = SCROLL_NONE;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                sendMessage(66311);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mSupportGesture == SupportGesture.NONE || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e1.getY() - e2.getY();
                if (mScrollMode == SCROLL_NONE) {
                    beginScroll(Math.abs(dx) > Math.abs(dy) ? SCROLL_SEEK
                            : e1.getX() > layout.getWidth() / 2f ? SCROLL_VOLUME : SCROLL_LIGHTNESS);
                }
                if (mScrollMode == SCROLL_SEEK) {
                    long duration = mPlayData == null ? 0 : mPlayData.getDuration();
                    mSeekTarget = Math.max(0, Math.min(duration, mSeekStart + (long) (dx / layout.getWidth() * duration)));
                    mSeekText.setText(TimeUtil.convertTime((int) mSeekTarget) + "/" + TimeUtil.convertTime((int) duration));
                } else {
                    setLevel(Math.max(0f, Math.min(1f, mStartLevel + dy / layout.getHeight())));
                }
                return true;
            }
        });
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mTouchEnable) {
                    return false;
                }
                detector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endScroll();
                }
                return true;
            }
        });
        return layout;
    }

    private void beginScroll(int mode) {
        mScrollMode = mode;
        mSeekText.setVisibility(View.VISIBLE);
        if (mode == SCROLL_SEEK) {
            mSeekStart = mPlayData == null ? 0 : mPlayData.getCurrentPos();
            sendMessage(66305);
        } else {
            mGesProgress.setVisibility(View.VISIBLE);
            mStartLevel = getLevel();
        }
    }

    private void endScroll() {
        if (mScrollMode == SCROLL_SEEK) {
            sendMessage(66306, (int) mSeekTarget);
        }
        mScrollMode = SCROLL_NONE;
        mSeekText.setVisibility(View.GONE);
        mGesProgress.setVisibility(View.GONE);
    }

    /**
     * The current volume or brightness, from 0 to 1.
     */
    private float getLevel() {
        if (mScrollMode == SCROLL_VOLUME) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            return am.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        float brightness = mContext instanceof Activity ? ((Activity) mContext).getWindow().getAttributes().screenBrightness : -1;
        return brightness < 0 ? 0.5f : brightness;
    }

    private void setLevel(float level) {
        int percent = (int) (level * 100);
        if (mScrollMode == SCROLL_VOLUME) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(level * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
            mSeekText.setText(mContext.getString(R.string.yl_mp_volume, percent));
        } else {
            if (mContext instanceof Activity) {
                WindowManager.LayoutParams attrs = ((Activity) mContext).getWindow().getAttributes();
                attrs.screenBrightness = Math.max(0.01f, level);
                ((Activity) mContext).getWindow().setAttributes(attrs);
            }
            mSeekText.setText(mContext.getString(R.string.yl_mp_lightness, percent));
        }
        mGesProgress.setProgress(percent);
    }

    @Override
    public void reset() {
        endScroll();
    }
}
