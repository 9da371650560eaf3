/*
 * Draws an animated GIF, held as an android.graphics.Movie, on top of the normal ImageView
 * content, scaled to the view's width. Each onDraw call while playing picks the frame from the
 * elapsed uptime and calls invalidate() to request the next frame, so the animation runs
 * continuously. After one pass it holds the first frame and, if loopDelay is set, restarts once
 * that delay has passed.
 */
package com.alibaba.security.biometrics.face.auth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    private long loopDelay = -1;
    private boolean playing;
    
    private Movie movie;
    private int movieDuration;
    private int movieWidth;
    private long movieStart;
    
    
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Elapsed time counts from movieStart, where 0 means "not started", so the first frame records
     * the current uptime; scaling is uniform, e.g. a 600px canvas and a 200px movie give scale 3.
     */
    private void playMovie(Canvas canvas) {
        Log.e("GifImageView", "playMovie");
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int relTime = (int) (now - movieStart);

        float scaleX = 1;
        if (movieWidth > 0) {
            scaleX = (float) canvas.getWidth() / (float) movieWidth;
        }
        float scaleY = scaleX;
        canvas.scale(scaleX, scaleY);

        if ((now - movieStart) < movieDuration) {
            Log.e("GifImageView", "(now - movieStart) < movieDuration");
            movie.setTime(relTime);
            movie.draw(canvas, 0, 0);
            invalidate();
        } else {
            Log.e("GifImageView", "(now - movieStart) >= movieDuration");
            movie.setTime(0);
            movie.draw(canvas, 0, 0);
            // Restart the animation once the loop delay has passed
            if (loopDelay >= 0) {
                if ((now - movieStart) >= (movieDuration + loopDelay)) {
                    movieStart = 0;
                }
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Catching Throwable keeps a failing movie draw from breaking the view's drawing pass.
        try {
            if (movie != null && playing) {
                playMovie(canvas);
            }
        } catch (Throwable e) {
            Log.e("GifImageView", "onDraw error");
            e.printStackTrace();
        }
    }

}
