/*
 * A full-area status overlay that switches between a loading spinner, three error screens with an
 * icon and hint, a separate empty screen, and hidden. show(Type) records the state in mType and
 * toggles the child layouts. A click on the whole view calls the retry listener only in the NONET,
 * NODATA and FREQUENTLY states. The black_style attribute is read before the children are inflated
 * so initViews can swap the icon and the hint colour. setEmpty and setEmptyDrawable only store
 * values, which the next show(EMPTY) applies.
 */
package com.draralio.sdk.uibase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.sdk.uibase.R;

public class LoadingView extends LinearLayout {

    private ImageView mIcon;
    private Drawable mDefaultIcon;
    private TextView mHint;
    /**
     * Reported by getType. Only show changes it, so calling dismiss() directly leaves the previous
     * state here.
     */
    private Type mType = Type.LOADING;
    private boolean mBlackStyle;

    private OnRetryListener mListener;
    private View mProgressBar;
    private View mLoadingLayout; //加载布局
    private View emptyLayout; //空布局
    private TextView mTvEmpty;
    /**
     * Text for the EMPTY state. It starts as the no-data string and is replaced by setEmpty.
     */
    private String mContent;
    /**
     * Drawable resource id for the EMPTY image; 0 leaves the layout's own image as it is.
     */
    private int emptyDrawable;
    private ImageView emptyImage;

    public LoadingView(Context context) {
        this(context, null);

    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        // The style flag must be read before initViews, which branches on it. The TypedArray is
        // recycled once the value is copied out.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.yl_loading_view);
        mBlackStyle = array.getBoolean(R.styleable.yl_loading_view_black_style, false);
        array.recycle();

        initViews(context);
        initListeners();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.yl_ub_layout_loading, this);
        mIcon = findViewById(R.id.icon);
        mHint = findViewById(R.id.hint);

        if (mBlackStyle) {
            mIcon.setImageResource(R.drawable.yl_ub_ic_black_style_no_net);
            mHint.setTextColor(context.getResources().getColor(R.color.yl_color_6));
        }
        // Must run after the black-style branch and before any show call sets another image,
        // because NODATA puts this exact drawable back.
        mDefaultIcon = mIcon.getDrawable();
        emptyLayout = findViewById(R.id.layout_empty);
        emptyImage = (ImageView) findViewById(R.id.image_empty);
        mProgressBar = findViewById(R.id.progress);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mContent = context.getString(R.string.yl_ub_net_data);
    }

    private void initListeners(){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On error screens a click asks the listener to retry. With no listener set, or in
                // the loading, empty or dismissed states, a click does nothing.
                if (null != mType && null != mListener) {
                    switch (mType) {
                        case NONET:
                        case NODATA:
                        case FREQUENTLY:
                            mListener.onRetry();
                            break;
                        case LOADING:
                            break;
                        case EMPTY:
                            break;
                        case DISMISS:
                            break;
                    }
                }
            }
        });
    }

    public void show() {
        show(Type.LOADING);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public void setEmpty(String content) {
        mContent = content;
    }

    public void setEmptyDrawable(int id) {
        emptyDrawable = id;
    }

    /**
     * A null type falls back to LOADING. The view is made visible first, so DISMISS sets it
     * VISIBLE and then GONE, while mType still becomes DISMISS.
     */
    public void show(Type type) {
        if (type == null) {
            type = Type.LOADING;
        }
        setVisibility(VISIBLE);

        mType = type;
        switch (type) {
            case NONET:
                mLoadingLayout.setVisibility(VISIBLE);
                emptyLayout.setVisibility(GONE);
                mIcon.setVisibility(VISIBLE);
                mIcon.setImageResource(R.drawable.yl_ub_ic_loading_error);
                mProgressBar.setVisibility(GONE);
                mHint.setText(R.string.yl_ub_net_error);
                break;
            // The icon's image goes back to the one from the layout or the black style.
            case NODATA:
                mLoadingLayout.setVisibility(VISIBLE);
                emptyLayout.setVisibility(GONE);
                mIcon.setVisibility(VISIBLE);
                mIcon.setImageDrawable(mDefaultIcon);
                mProgressBar.setVisibility(GONE);
                mHint.setText(R.string.yl_ub_net_data);
                break;
            case FREQUENTLY:
                mLoadingLayout.setVisibility(VISIBLE);
                emptyLayout.setVisibility(GONE);
                mIcon.setVisibility(VISIBLE);
                mIcon.setImageResource(R.drawable.yl_icon_frequently);
                mProgressBar.setVisibility(GONE);
                mHint.setText(R.string.yl_ub_net_frequently);
                break;
            case LOADING:
                mLoadingLayout.setVisibility(VISIBLE);
                emptyLayout.setVisibility(GONE);
                mIcon.setVisibility(GONE);
                mProgressBar.setVisibility(VISIBLE);
                mHint.setText(R.string.yl_ub_loading);
                break;
            // The image is replaced only when an id was set, so with id 0 the empty layout keeps
            // its current image. The text comes from setEmpty or the default string.
            case EMPTY:
                mLoadingLayout.setVisibility(GONE);
                emptyLayout.setVisibility(VISIBLE);
                mTvEmpty.setText(mContent);
                if (emptyDrawable != 0) {
                    emptyImage.setImageResource(emptyDrawable);
                }
                break;
            case DISMISS:
                dismiss();
                break;
        }
    }

    public LoadingView setError(Type type, int errorString, int errorDrawable) {
        return this;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns retry off.
     */
    public void setOnRetryListener(OnRetryListener listener) {
        mListener = listener;
    }

    public Type getType() {
        return mType;
    }

    public enum Type {
        LOADING,
        NODATA,
        NONET,
        EMPTY,
        DISMISS,
        FREQUENTLY
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
