/*
 * Sends a call signalling message to a list of user ids and fetches a media id. Each operation
 * reports back asynchronously, through its callback's success method or onError with an int code.
 */
package io.rong.calllib;

import io.rong.imlib.model.Message;

import java.util.List;

public interface IRongCallSignalSender {
    void sendSignal(List<String> userIdList, Message message, String title, String content, SendSignalCallback callback);
    void getMediaId(GetMediaIdCallback callback);


    interface SendSignalCallback {
        void onSuccess();
        void onError(int code);
    }

    interface GetMediaIdCallback {
        void onGotMediaId(String mediaId);
        void onError(int code);
    }
}
