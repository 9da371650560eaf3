package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (TT) dislike dialog's callback type.
 */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
