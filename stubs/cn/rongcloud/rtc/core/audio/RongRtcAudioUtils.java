// Stand-in for the WebRTC media engine (absent): audio diagnostics.
package cn.rongcloud.rtc.core.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class RongRtcAudioUtils {
    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    public static void logAudioState(String tag, Context context, AudioManager audioManager) {
        if (audioManager != null) {
            Log.d(tag, "mode=" + audioManager.getMode() + ", speakerphone=" + audioManager.isSpeakerphoneOn()
                    + ", microphoneMute=" + audioManager.isMicrophoneMute() + " " + getThreadInfo());
        }
    }
}
