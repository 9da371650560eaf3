// Stand-in for the WebRTC media engine (absent): the device's cameras, as android.hardware.Camera
// lists them; a capturer makes test-pattern frames (a luma ramp that moves each frame) at the
// asked size and rate.
package cn.rongcloud.rtc.core;

import android.content.Context;
import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                    + ", Orientation " + info.orientation;
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("front");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(deviceName);
    }

    private class Capturer implements CameraVideoCapturer {
        private String device;
        private CapturerObserver observer;
        private volatile Thread thread;

        Capturer(String device) {
            this.device = device;
        }

        @Override
        public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
            this.observer = observer;
        }

        @Override
        public synchronized void startCapture(final int height, final int width, final int fps, int displayOrientation, int frameOrientation) {
            stopCapture();
            final int rotation = frameOrientation < 0 ? 0 : frameOrientation;
            observer.onCapturerStarted(true);
            Thread t = new Thread("camera-" + device) {
                @Override
                public void run() {
                    long start = System.nanoTime();
                    for (int n = 0; thread == this; n++) {
                        byte[] i420 = new byte[width * height * 3 / 2];
                        for (int i = 0; i < width * height; i++) {
                            i420[i] = (byte) ((i % width + n * 4) & 0xff);
                        }
                        java.util.Arrays.fill(i420, width * height, i420.length, (byte) 128);
                        observer.onFrameCaptured(new VideoFrame(i420, width, height, rotation, System.nanoTime()));
                        long next = start + (n + 1) * 1000000000L / Math.max(1, fps);
                        try {
                            Thread.sleep(Math.max(1, (next - System.nanoTime()) / 1000000L));
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            t.setDaemon(true);
            thread = t;
            t.start();
        }

        @Override
        public synchronized void stopCapture() {
            Thread t = thread;
            thread = null;
            if (t != null) {
                t.interrupt();
                ThreadUtils.joinUninterruptibly(t, 1000);
                observer.onCapturerStopped();
            }
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            String[] names = getDeviceNames();
            if (names.length < 2) {
                if (handler != null) handler.onCameraSwitchError("No camera to switch to");
                return;
            }
            for (String name : names) {
                if (isFrontFacing(name) != isFrontFacing(device)) {
                    device = name;
                    break;
                }
            }
            if (handler != null) {
                handler.onCameraSwitchDone(isFrontFacing(device));
            }
        }
    }
}
