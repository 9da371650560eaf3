package com.alibaba.security.biometrics.face.auth.countdown;

import android.content.Context;

/**
 * Keeps the context that a session's frame images are made in.
 */
public class FrameSaver {
    protected Context context;

    public FrameSaver(Context context) {
        this.context = context;
    }
}
