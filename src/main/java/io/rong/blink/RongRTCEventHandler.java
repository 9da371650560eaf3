/*
 * Translates RTC room events into calls on an ICallEngineListener. It covers remote publish and
 * unpublish, mute changes, joins, departures, first frames and room errors. When a remote user
 * publishes, the handler reports the join and any tagged video streams, then subscribes to the
 * whole list. Only after that subscription succeeds does it report streams that were already
 * disabled as mute state. Streams tagged "RongCloudRTC" are treated as the user's default streams
 * and are kept out of the per-stream publish and unpublish callbacks.
 */
package io.rong.blink;

import android.text.TextUtils;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;
import io.rong.rongcall.ICallEngineListener;

import java.util.List;

public class RongRTCEventHandler implements RongRTCEventsListener {

    private static final String TAG = "RongRTCEventHandler";
    /**
     * May be null; every handler checks it before calling, so events are then only logged or
     * dropped.
     */
    private ICallEngineListener engineListener;

    public RongRTCEventHandler(ICallEngineListener engineListener){
        this.engineListener = engineListener;
    }

    @Override
    public void onRemoteUserPublishResource(final RongRTCRemoteUser remoteUser, final List<RongRTCAVInputStream> publishResource) {
        RLog.i(TAG, "onRemoteUserPublishResource()->publishResource size ；" + publishResource.size());

        // Any "RongCloudRTC" stream in the list marks the user as joined. The join is reported
        // once, after the loop, not once per stream.
        boolean isJoined = false;
        for (int i = 0 ; i < publishResource.size(); i ++) {
            RongRTCAVInputStream resource = publishResource.get(i);
            if (TextUtils.equals(resource.getTag(), "RongCloudRTC")) {
                isJoined = true;
            }
            // With a listener set, every video stream gets setSimulcast, and each video stream with
            // a non-default tag gets the publish callback.
            if (resource.getMediaType() == MediaType.VIDEO) {
                if (engineListener != null) {
                    resource.setSimulcast("1");
                    if (!TextUtils.equals(resource.getTag(), "RongCloudRTC")) {
                        engineListener.onRemoteUserPublishStream(remoteUser.getUserId(), resource.getMediaId(), resource.getTag());
                    }
                }
            }
        }
        if (isJoined) {
            if (engineListener != null) {
                // The third argument is 1 here, while the signalling join in
                // onUserJoined(RongRTCRemoteUser) passes 2 for the same user id.
                engineListener.onUserJoined(remoteUser.getUserId(), 1, 1);
            }
        }

        // Subscribes to every stream in the list, audio and default ones included. The mute replay
        // in modifyResource runs only from the success callback, so a failed subscription reports
        // no initial mute state.
        remoteUser.subscribeAVStream(publishResource, new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                RLog.i(TAG, "onRemoteUserPublishResource()->subscribeResources： " + remoteUser.getUserId() + "  success");
                modifyResource(remoteUser, publishResource);
            }

            @Override
            public void onUiFailed(RTCErrorCode rtcErrorCode) {
                RLog.i(TAG, "onRemoteUserPublishResource()->subscribeResources： " + remoteUser.getUserId() + "   failed，errorCode ：" + rtcErrorCode);
            }

        });
    }

    /**
     * Replays the mute state of streams that were already disabled when published. The second
     * argument means "enabled" for video but "muted" for audio. So a disabled video stream sends
     * onUserMuteVideo(id, false), matching onRemoteUserVideoStreamEnabled, which passes enable,
     * and a disabled audio stream sends onUserMuteAudio(id, true). Streams in the NORMAL state
     * send nothing.
     */
    private void modifyResource(RongRTCRemoteUser oldUser, List<RongRTCAVInputStream> oldStreams) {

        // Without a usable user id no callback can be addressed, so the whole list is skipped.
        if (oldUser == null || TextUtils.isEmpty(oldUser.getUserId())) {
            RLog.e(TAG, "publish Replacement message. error .");
            return;
        }

        for (RongRTCAVInputStream instream : oldStreams) {
            // Streams missing a state or media type cannot be classified, so they are skipped
            // rather than reported.
            if (instream == null || instream.getResourceState() == null || instream.getMediaType() == null) {
                continue;
            }
            if(engineListener == null) {
                continue;
            }
            if (instream.getMediaType() == MediaType.VIDEO && instream.getResourceState() == ResourceState.DISABLED) {
                RLog.i(TAG, "publish Replacement message.onUserMuteVideo .. userid :" + oldUser.getUserId());
                engineListener.onUserMuteVideo(oldUser.getUserId(), false);
            } else if (instream.getMediaType() == MediaType.AUDIO && instream.getResourceState() == ResourceState.DISABLED) {
                RLog.i(TAG, "publish Replacement message.onUserMuteAudio .. userid :" + oldUser.getUserId());
                engineListener.onUserMuteAudio(oldUser.getUserId(), true);
            }
        }
    }

    @Override
    public void onRemoteUserAudioStreamMute(RongRTCRemoteUser remoteUser, RongRTCAVInputStream avInputStream, boolean mute) {
        RLog.i(TAG, "onRemoteUserAudioStreamMute()-> userid :" + remoteUser.getUserId() + ", mute :" + mute);
        if (engineListener != null) {
            engineListener.onUserMuteAudio(remoteUser.getUserId(), mute);
        }
    }

    @Override
    public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser remoteUser, RongRTCAVInputStream avInputStream, boolean enable) {
        RLog.i(TAG, "onRemoteUserVideoStreamEnabled()-> userid :" + remoteUser.getUserId() + ", enable :" + enable);
        if (avInputStream.getMediaType() == MediaType.VIDEO) {
            // The renderer is switched on only when the stream state is NORMAL. For example, a
            // stream now DISABLED stops drawing even though it stays subscribed.
            avInputStream.setVideoDisplayRenderer(avInputStream.getResourceState() == ResourceState.NORMAL);
        }
        if (engineListener != null) {
            // Forwards enable unchanged, so false means the remote camera is off.
            engineListener.onUserMuteVideo(remoteUser.getUserId(), enable);
        }
    }

    @Override
    public void onRemoteUserUnpublishResource(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> unPublishResource) {
        // Only non-default video streams get an unpublish callback, and these are sent before the
        // unsubscribe. Audio and "RongCloudRTC" streams are just unsubscribed.
        for (RongRTCAVInputStream resource : unPublishResource) {

            if (resource.getMediaType() == MediaType.VIDEO) {
                if (engineListener != null && !TextUtils.equals("RongCloudRTC", resource.getTag())) {
                    engineListener.onRemoteUserUnpublishStream(remoteUser.getUserId(),resource.getMediaId(), resource.getTag());
                }
            }
        }
        // The unsubscribe outcome is only logged and never reaches the engine listener.
        remoteUser.unsubscribeAVStream(unPublishResource, new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                RLog.i(TAG, "onRemoteUserUnPublishResource()->onUiSuccess");
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                RLog.e(TAG, "onRemoteUserUnPublishResource()->onUiFailed : " + errorCode.getValue());
            }
        });
    }

    /**
     * Track additions trigger nothing; video streams are reported from onRemoteUserPublishResource
     * instead.
     */
    @Override
    public void onVideoTrackAdd(String userId, String mediaId) {
    }

    @Override
    public void onUserJoined(RongRTCRemoteUser remoteUser) {
        if (engineListener != null) {
            RLog.i(TAG, "远端用户 " + remoteUser.getUserId() + " 信令加入");
            // Signalling join: the third argument is 2, unlike the 1 sent when a "RongCloudRTC"
            // stream is published.
            engineListener.onUserJoined(remoteUser.getUserId(), 1, 2);
        }
    }

    /**
     * Reports the user offline with reason 0, then unpublishes every non-default stream the user
     * still holds, of any media type. The user id for those calls comes from each stream, not from
     * remoteUser.
     */
    @Override
    public void onUserLeft(RongRTCRemoteUser remoteUser) {
        if (engineListener != null) {
            engineListener.onUserOffline(remoteUser.getUserId(), 0);
            List<RongRTCAVInputStream> list = remoteUser.getRemoteAVStreams();
            if (list != null) {
                for (RongRTCAVInputStream value : list) {
                    if (!TextUtils.equals("RongCloudRTC", value.getTag())) {
                        engineListener.onRemoteUserUnpublishStream(value.getUserId(), value.getMediaId(), value.getTag());
                    }
                }
            }
        }
    }

    @Override
    public void onUserOffline(RongRTCRemoteUser remoteUser) {
        // Handled the same way as onUserLeft: an offline report, then an unpublish for each
        // remaining non-default stream.
        if (engineListener != null) {
            engineListener.onUserOffline(remoteUser.getUserId(), 0);

            List<RongRTCAVInputStream> list = remoteUser.getRemoteAVStreams();
            if (list != null) {
                for (RongRTCAVInputStream value : list) {
                    if (!TextUtils.equals("RongCloudRTC", value.getTag())) {
                        engineListener.onRemoteUserUnpublishStream(value.getUserId(), value.getMediaId(), value.getTag());
                    }
                }
            }
        }
    }

    @Override
    public void onFirstFrameDraw(String userId, String tag) {
        if (engineListener != null) {
            // The tag is dropped, and width, height and the third value are all passed as 0
            // because this event carries no frame size.
            engineListener.onFirstRemoteVideoFrame(userId, 0, 0, 0);
        }
    }

    @Override
    public void onLeaveRoom() {
        if (engineListener != null) {
            // Leaving the room is reported through onError with code 0, distinct from the 2 sent
            // when kicked by the server.
            engineListener.onError(0);
        }
    }

    /**
     * Room messages are ignored here.
     */
    @Override
    public void onReceiveMessage(Message message) {
    }

    @Override
    public void onKickedByServer() {
        if (engineListener != null) {
            engineListener.onError(2);
        }
    }
}
