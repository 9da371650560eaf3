/*
 * Binds one album episode to a list row: a rounded thumbnail, the album order description placed
 * before the title, a formatted duration and a rounded like count. The row's background is tinted
 * when its video id matches the current media held by LittleAlbumPresenter, and is transparent
 * otherwise. setStyle changes only the thumbnail size, and only for the PGC style, once initView
 * has assigned the image view.
 */
package com.draralio.sdk.ui.littlevideo.album;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.ui.recycle.BaseViewHolder;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 *desc :video in the album
 */

public class AlbumItemHolder extends BaseViewHolder<MediaInfo> {

    /**
     * Limits setStyle arguments to STYLE_PGC or STYLE_UGC through source-level lint checks; the
     * annotation is not kept after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STYLE_PGC, STYLE_UGC})
    public @interface Style {

    }

    public final static int STYLE_PGC = 1;

    public final static int STYLE_UGC = 2;

    private ImageView mImageView;

    private TextView mTitle;

    private TextView mTime;

    private TextView mLikeNumber;

    private RelativeLayout mRoot;

    public AlbumItemHolder(Context context, ViewGroup parent, int layoutID) {
        super(context, parent, layoutID);
    }

    /**
     * For STYLE_PGC the thumbnail's existing layout params are set in place to 120 x 68 dp.
     * STYLE_UGC, or a call made before mImageView is found, leaves the size from the layout file.
     */
    public void setStyle(@Style int style) {
        if (mImageView != null && style == STYLE_PGC) {
            ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
            lp.width = FSScreen.dip2px(mImageView.getContext(), 120);
            lp.height = FSScreen.dip2px(mImageView.getContext(), 68);
        }
    }

    @Override
    protected void initView() {
        mRoot = itemView.findViewById(R.id.item_root);
        mImageView = itemView.findViewById(R.id.img_album_item);
        mTitle = itemView.findViewById(R.id.item_album_title);
        mTime = itemView.findViewById(R.id.item_album_time);
        mLikeNumber = itemView.findViewById(R.id.item_album_likenum);
    }

    @Override
    public void onBindViewHolder(MediaInfo item, List<MediaInfo> dataList) {
        // Items without album info are skipped before any view is touched, so a recycled row keeps
        // whatever it showed last.
        if (item == null || item.getAlbumInfo() == null) return;

        //图片
        ImageLoader.loadRound(mImageView, item.getImage(), FSScreen.dip2px(mImageView.getContext(),3));

        //顺序
        mTitle.setText(item.getAlbumInfo().getOrder_desc() + item.getTitle());

        //时长
        mTime.setText(YLMathUtil.secondTimeToString(item.getDuration()));

        mLikeNumber.setText(YLMathUtil.toRoundString(item.getLike_num()));

        // Selection is worked out again on each bind, so rows show a new current media only after
        // they are rebound, as the fragment's notifyDataSetChange does when it is shown.
        if (isSelect(item)) {
            mRoot.setBackgroundColor(Color.parseColor("#33ffffff"));
        } else {
            mRoot.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * Compares video ids with TextUtils.equals, so two null ids count as a match; with no current
     * media set, no row is selected.
     */
    private boolean isSelect(MediaInfo item) {
        MediaInfo current = LittleAlbumPresenter.getCurrentMediaInfo();
        return current != null && TextUtils.equals(current.getVideo_id(), item.getVideo_id());
    }
}
