/*
 * Bottom variant of the album entry, built from yl_layout_album_bottom. Like AlbumView, it loads
 * the album icon and sets the title, but it has no open or close states and no animation. Its
 * three child views are public fields, so callers can change them directly.
 */
package com.draralio.sdk.ui.littlevideo.album;

import android.content.Context;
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

public class AlbumViewBottom extends FrameLayout {

    public ImageView mAlbumIcon;

    public TextView albumTitle;

    public ImageView mArrowIcon;

    public AlbumViewBottom(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AlbumViewBottom(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.yl_layout_album_bottom, this);
        mAlbumIcon = findViewById(R.id.img_album);
        albumTitle = findViewById(R.id.text_album_title);
        mArrowIcon = findViewById(R.id.img_arrow);
    }

    public void loadIcon(final String iconUrl) {
        ImageLoader.load(mAlbumIcon, iconUrl);
    }

    /**
     * A null or empty title is ignored and the current text is kept.
     */
    public void setAlbumTitle(String title) {
        if (TextUtils.isEmpty(title)) return;
        albumTitle.setText(title);
    }

}
