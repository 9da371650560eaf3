/*
 * Lazily created singleton bridge to the native RongCallLib library, which is loaded when the
 * class initialises. The constructor hands the instance to native code, and the package methods
 * register or clear the audio and video frame listeners there.
 */
package io.rong.calllib;

public class NativeCallObject {

    static {
        System.loadLibrary("RongCallLib");
    }

    /**
     * Holder class: the instance is built only on the first getInstance call, and class
     * initialisation ensures exactly one is made.
     */
    private static class SingletonHolder {
        static NativeCallObject sInstance = new NativeCallObject();
    }

    public static NativeCallObject getInstance() {
        return NativeCallObject.SingletonHolder.sInstance;
    }

    private NativeCallObject() {
        // Runs after the static block has loaded the library, so the native side has this object
        // before any observer is registered.
        setCallJNIEnv(this);
    }

    protected native void setCallJNIEnv(NativeCallObject methodHolder);

    native void registerAudioFrameObserver(IAudioFrameListener audioFrameListener);

    native void unregisterAudioFrameObserver();

    native void registerVideoFrameObserver(IVideoFrameListener videoFrameListener);

    native void unregisterVideoFrameObserver();
}
