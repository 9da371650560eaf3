/*
 * Album entry strip built from yl_layout_album, showing an album icon, a title and an arrow.
 * setState either collapses it to the icon alone (STATUS_CLOSE hides the title and arrow) or
 * expands it (STATUS_OPEN shows them). animateOpen makes the view visible and slides it in from
 * the left. showState is a plain flag kept for callers and has no effect on what this class shows.
 */
package com.draralio.sdk.ui.littlevideo.album;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * desc : album entry area
 *
 */
public class AlbumView extends FrameLayout {

    /**
     * Restricts setState arguments to the two status constants through source-level lint checks
     * only.
     */
    @IntDef({STATUS_OPEN, STATUS_CLOSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlbumState {

    }

    public final static int STATUS_OPEN = 2;

    public final static int STATUS_CLOSE = 1;

    private ImageView mAlbumIcon;

    private TextView mAlbumTitle;

    private ImageView mArrowIcon;

    /**
     * Changed and read only through setShowState and getShowState; nothing in this class uses it
     * to change visibility.
     */
    private boolean showState;

    public AlbumView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AlbumView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.yl_layout_album, this);
        mAlbumIcon = findViewById(R.id.img_album);
        mAlbumTitle = findViewById(R.id.text_album_title);
        mArrowIcon = findViewById(R.id.img_arrow);
    }

    /**
     * 加载图标
     **/
    public void loadIcon(final String iconUrl) {
        ImageLoader.load(mAlbumIcon, iconUrl);
    }

    /**
     * 加载标题
     **/
    public void setAlbumTitle(String title) {
        // A null or empty title is ignored, so the previous text stays on screen.
        if (TextUtils.isEmpty(title)) return;
        mAlbumTitle.setText(title);
    }

    public boolean getShowState() {
        return showState;
    }

    public void setShowState(boolean isShow) {
        this.showState = isShow;
    }

    /**
     * Values other than the two constants leave both views as they are.
     */
    public void setState(@AlbumState int state) {
        if (state == STATUS_OPEN) {
            setStateOpen();
        } else if (state == STATUS_CLOSE) {
            setStateClose();
        }
    }

    private void setStateClose() {
        mAlbumTitle.setVisibility(GONE);
        mArrowIcon.setVisibility(GONE);
    }

    private void setStateOpen() {
        mAlbumTitle.setVisibility(VISIBLE);
        mArrowIcon.setVisibility(VISIBLE);
    }

    //animate expand
    public void animateOpen() {
        // The width is read before the view is made visible, so a view that has never been laid
        // out has width 0 and starts at translationX 20. Example: with width 300 px it starts at
        // -280, leaving 20 px on screen, and reaches 0 after a 500 ms delay plus 500 ms of
        // animation.
        int width = getWidth();
        setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX",
                -width + 20.0F, 0);
        animator.setStartDelay(500);
        animator.setDuration(500);
        animator.start();
    }

}
