/*
 * Streams a local media file into an RTC session. Audio decoded from the file is queued in an
 * AudioBufferStream and injected into the engine's captured-audio callback, where it either
 * replaces or is mixed with the captured buffer. In audio-and-video mode, decoded video frames are
 * written to an output stream and paced against the audio timestamp. Calls must go init, then
 * start, then release, and the state constants enforce this. currentTimestamp is written by the
 * audio read listener and read by onFrame, and mAudioBufferStream is guarded by this in
 * onAudioBuffer and release.
 */
package cn.rongcloud.rtc.custom;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.AudioBufferStream;
import cn.rongcloud.rtc.utils.AudioUtil;

import java.nio.ByteBuffer;

public class RongRTCMediaFileSender
    implements OnFrameAvailableListener, OnPcmAvailableListener, OnAudioBufferAvailableListener {

  /**
   * UNINITIALIZED lasts until init, INITIALIZED is the only state start accepts, START follows a
   * start call, and RELEASED turns release into a no-op and makes onFrame drop frames.
   */
  private static final int STATE_UNINITIALIZED = 0x00;
  private static final int STATE_INITIALIZED = 0x01;
  private static final int STATE_START = 0x02;
  private static final int STATE_RELEASED = 0x03;
  public static final String VIDEO_TAG = "RongRTCFileVideo";
  private RongRTCAVOutputStream mOutputStream;
  private OnSendListener mOnSendListener;
  private MediaVideoDecoder mVideoDecoder;
  private MediaAudioDecoder mAudioDecoder;
  private AudioBufferStream mAudioBufferStream;
  /**
   * Last timestamp reported by the audio buffer stream's read listener; it is the clock that video
   * frames are paced against.
   */
  private long currentTimestamp;
  private String filePath;
  private int mediaType;
  private boolean replace = false;
  private int mState = STATE_UNINITIALIZED;
  private boolean repeat = false;
  private AudioTrack mAudioTrack;
  private boolean playback = true;

  public RongRTCMediaFileSender(String filePath) {
    this.filePath = filePath;
  }

  /**
   * 初始化
   *
   * @param context Context
   * @param mediaType 1 为音频, 2 为音视频
   * @param replace 是否替换音频
   */
  public void init(Context context, int mediaType, boolean replace) {
    this.mediaType = mediaType;
    this.replace = replace;
    // One output stream is created in both modes; in audio-only mode it is handed to the listener
    // but not published here.
    mOutputStream = new RongRTCAVOutputStream(MediaType.VIDEO, VIDEO_TAG);
    // Audio is set up in both modes, because its timestamps drive video pacing and its buffer
    // feeds onAudioBuffer.
    initAudio(context);
    if (mediaType == 2) {
      initVideo(context);
    }
    mState = STATE_INITIALIZED;
  }

  private void initVideo(Context context) {
    mVideoDecoder = MediaVideoDecoder.create();
    mVideoDecoder.init(filePath, context);
    mVideoDecoder.setFrameListener(this);
  }

  private void initAudio(Context context) {
    MediaAudioDecoder mediaAudioDecoder = new MediaAudioDecoder();
    mediaAudioDecoder.init(filePath, context);
    // Converts the decoder's sample rate, channel count and format to the engine's configured
    // sample rate and channel count (2 when stereo, else 1).
    AudioBufferStream audioBufferStream =
        new AudioBufferStream(
            mediaAudioDecoder.getSampleRate(),
            mediaAudioDecoder.getChannelCount(),
            mediaAudioDecoder.getAudioFormat(),
            CenterManager.getInstance().getCenterConfig().getAudioSampleRate(),
            CenterManager.getInstance().getCenterConfig().isStereo() ? 2 : 1,
            2);
    audioBufferStream.setOnAudioReadListener(
        new AudioBufferStream.OnAudioReadListener() {
          @Override
          public void onAudioRead(long timeStamp) {
            currentTimestamp = timeStamp;
          }
        });
    // From here on, onAudioBuffer receives the engine's audio buffers and fills them from the
    // file.
    RongRTCLocalSourceManager.getInstance().registerAudioBufferListener(this);
    mediaAudioDecoder.setPcmAvailableListener(this);
    mAudioDecoder = mediaAudioDecoder;
    mAudioBufferStream = audioBufferStream;
    mAudioTrack =
        AudioUtil.createAudioTrack(
            mAudioDecoder.getMediaFormat(), AudioManager.AUDIO_SESSION_ID_GENERATE);
  }

  @Override
  public void onFrame(byte[] buffer, int width, int height, int rotation, long timestamp) {
    try {
      // Frames still arriving from the decoder after release are discarded.
      if (mState == STATE_RELEASED || mOutputStream == null) {
        return;
      }
      // Keep video in sync with the audio clock: write within ±25 ms, wait when ahead, drop when late
      long diff = timestamp - currentTimestamp;
      if (diff >= -25 && diff <= 25) {
        mOutputStream.writeByteBuffer(buffer, width, height, rotation);
      } else if (diff >= -25) {
        // Example: timestamp 1040 against an audio clock of 1000 gives diff 40, so the thread
        // sleeps 40 ms and then writes; diff -30 matches no branch and the frame is skipped.
        Thread.sleep(diff);
        mOutputStream.writeByteBuffer(buffer, width, height, rotation);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      // Restores the interrupt flag that Thread.sleep cleared, so the decoder thread can still see
      // it.
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void onFrameEnd() {}

  @Override
  public void onPcm(byte[] buffer, long timestamp) {
    if (mAudioBufferStream != null) {
      // Queues decoded PCM for injection into the engine's audio.
      mAudioBufferStream.write(buffer);
    }
    if (mAudioTrack != null && playback) {
      // Local monitoring only; setPlayback(false) keeps the file audible to remote users while
      // muting it here.
      mAudioTrack.write(buffer, 0, buffer.length);
    }
  }

  @Override
  public void onPcmEnd() {
    // The end of the audio stream tears down the whole sender, including video, and fires
    // onSendComplete.
    release();
  }

  @Override
  public synchronized void onAudioBuffer(
      ByteBuffer byteBuffer, int length, int sampleRate, int channelNum, int format) {
    if (mAudioBufferStream == null) {
      return;
    }
    // Two bytes per sample per channel; for example, length 1920 with channelNum 2 asks for 480
    // samples.
    int samples = length / (channelNum * 2);
    final byte[] readBuff = mAudioBufferStream.read(samples);
    if (readBuff == null) {
      return;
    }
    if (replace) {
      // clear() resets the position to 0, so the file bytes overwrite the captured audio from the
      // start of the buffer.
      byteBuffer.clear();
      byteBuffer.put(readBuff);
    } else {
      AudioUtil.mixAsShort(readBuff, byteBuffer);
    }
  }

  public void setRepeat(boolean repeat) {
    this.repeat = repeat;
  }

  public void setPlayback(boolean playback) {
    this.playback = playback;
  }

  public void setOnSendListener(OnSendListener listener) {
    mOnSendListener = listener;
  }

  public void start() {
    // start may run only once, after init; any other state throws.
    if (mState != STATE_INITIALIZED) {
      throw new IllegalStateException("start() called on state " + mState);
    }
    if (mediaType == 1) {
      // Audio-only mode publishes nothing; the file audio reaches peers through onAudioBuffer.
      mAudioDecoder.start();
      if (mOnSendListener != null) {
        mOnSendListener.onSendStart(mOutputStream);
      }
    } else if (mediaType == 2) {
      RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
      if (localUser == null) {
        // Returning here leaves the state at INITIALIZED, so start can be called again.
        return;
      }
      localUser.publishAVStream(
          mOutputStream,
          new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
              // The decoders start only after publishing succeeds.
              if (mVideoDecoder != null) {
                mVideoDecoder.start();
                mAudioDecoder.start();
              }
              if (mOnSendListener != null) {
                mOnSendListener.onSendStart(mOutputStream);
              }
            }

            @Override
            public void onUiFailed(RTCErrorCode rtcErrorCode) {
              if (mOnSendListener != null) {
                mOnSendListener.onSendFailed();
              }
            }
          });
    }
    // Set before the publish result arrives, so a second start call throws even if publishing
    // later fails.
    mState = STATE_START;
  }

  public void release() {
    if (mState == STATE_RELEASED || mState == STATE_UNINITIALIZED) {
      return;
    }
    // Set first so that onFrame stops writing before the decoders are stopped.
    mState = STATE_RELEASED;
    if (mOnSendListener != null) {
      mOnSendListener.onSendComplete(mOutputStream);
    }
    RongRTCLocalSourceManager.getInstance().unregisterAudioBufferListener(this);
    if (mediaType == 2) {
      RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
      if (localUser != null) {
        localUser.unpublishAVStream(mOutputStream, null);
      }
    }
    if (mVideoDecoder != null) {
      mVideoDecoder.stop();
      mVideoDecoder = null;
    }

    if (mAudioDecoder != null) {
      mAudioDecoder.stop();
      mAudioDecoder = null;
    }
    // Uses the same lock as onAudioBuffer, so the stream cannot be released partway through a
    // read.
    synchronized (this) {
      if (mAudioBufferStream != null) {
        mAudioBufferStream.release();
        mAudioBufferStream = null;
      }
    }
    if (mAudioTrack != null) {
      mAudioTrack.release();
      mAudioTrack = null;
    }
  }

  public RongRTCAVOutputStream getOutputStream() {
    return mOutputStream;
  }
}
