/*
 * Takes a video frame and returns the frame to be used in its place.
 */
package io.rong.calllib;

import io.rong.rongcall.CallVideoFrame;

public interface IVideoFrameListener {
    CallVideoFrame processVideoFrame(CallVideoFrame callVideoFrame);
}
