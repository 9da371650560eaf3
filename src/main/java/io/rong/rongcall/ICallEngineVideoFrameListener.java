package io.rong.rongcall;

public interface ICallEngineVideoFrameListener {
    CallVideoFrame processVideoFrame(CallVideoFrame frame);
}
