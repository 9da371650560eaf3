// Stand-in for the IM SDK's callback interfaces used by the RTC data and config calls.
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.Map;

public interface IRongCallback {
    interface IRTCConfigCallback {
        void onSuccess(String config, long version);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    interface IRtcIODataCallback {
        void onSuccess(Map<String, String> data);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
