/*
 * Receives a created SurfaceView through the single onSuccess callback.
 */
package io.rong.calllib;

import android.view.SurfaceView;

public interface ICallCreateSurfaceViewListener {

    void onSuccess(SurfaceView surfaceView);
}
