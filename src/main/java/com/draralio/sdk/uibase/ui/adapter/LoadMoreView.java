/*
 * Footer view for load-more lists. It inflates yl_ub_layout_load_more into itself and switches
 * between a hidden look, a loading look, a no-more-data look and a network-error look. show(Type)
 * records the current type, then sets which child views are visible and what the hint says. The
 * whole view is clickable, but the ClickListener is called only while the recorded type is NONET.
 */
package com.draralio.sdk.uibase.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.uibase.R;

public class LoadMoreView extends LinearLayout implements View.OnClickListener {
    private LinearLayout mWrapView;
    private TextView mHint;
    private View mProgressBar;
    private Type mType;

    public LoadMoreView(Context context) {
        this(context, null, 0);
    }

    public LoadMoreView(Context context, LayoutParams layoutParams) {
        this(context, layoutParams, null, 0);
    }

    public LoadMoreView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoadMoreView(Context context, LayoutParams params, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,params);
    }

    private void init(Context context) {
        init(context,null);
    }

    private void init(Context context,LayoutParams params) {
        LayoutInflater.from(context).inflate(R.layout.yl_ub_layout_load_more, this);
        // Without given params the view takes its width from FSScreen.getScreenWidth and wraps its
        // height.
        setLayoutParams(params == null ? new LayoutParams(FSScreen.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT) : params);
        mWrapView = (LinearLayout) findViewById(R.id.ll_load_more);
        mHint = (TextView) findViewById(R.id.tip);
        mProgressBar = findViewById(R.id.progress);
        // Every click lands here, and onClick then filters by mType.
        setOnClickListener(this);
    }

    private String mNoMoreData;

    /**
     * The text is only stored. It appears the next time show(NODATA) runs; null or empty text
     * falls back to the default string.
     */
    public void setNoDataText(String noData) {
        this.mNoMoreData = noData;
    }

    /**
     * Unlike setNoDataText, this switches to NODATA at once, and it sets the text as given, even
     * when empty, with no default fallback.
     */
    public void showNoDataText(String noData) {
        this.mNoMoreData = noData;
        this.mType = Type.NODATA;
        setVisibility(VISIBLE);
        mWrapView.setVisibility(VISIBLE);
        mHint.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mHint.setText(mNoMoreData);
    }

    /**
     * Hides the wrapper and this view without changing mType.
     */
    public void dismiss() {
        mWrapView.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void show(Type type) {
        // A null type is treated as GONE.
        if(type==null){
            type = Type.GONE;
        }
        this.mType = type;
        // The view is made visible before the switch so that each visible case shows; the GONE
        // case hides it again through dismiss.
        setVisibility(VISIBLE);
        switch (type) {
            case GONE:
                dismiss();
                break;
            case LOADING:
                mWrapView.setVisibility(VISIBLE);
                mHint.setVisibility(VISIBLE);
                mProgressBar.setVisibility(VISIBLE);
                mHint.setText(R.string.yl_ub_loading);
                break;
            case NODATA:
                mWrapView.setVisibility(VISIBLE);
                mHint.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                // Empty or unset custom text falls back to yl_ub_no_more_data.
                if (!TextUtils.isEmpty(mNoMoreData)) {
                    mHint.setText(mNoMoreData);
                } else {
                    mHint.setText(R.string.yl_ub_no_more_data);
                }
                break;
            case NONET:
                mWrapView.setVisibility(VISIBLE);
                mHint.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mHint.setText(R.string.yl_ub_net_error);
                break;
        }
    }

    public TextView getmHint() {
        return mHint;
    }

    public enum Type {
        GONE, LOADING, NODATA, NONET
    }

    private ClickListener mClickListener;

    public interface ClickListener {
        void onClick();
    }

    public void setClickLisener(ClickListener lisener) {
        mClickListener = lisener;
    }

    @Override
    public void onClick(View v) {
        // Calling equals on the constant keeps a null mType, before any show call, from throwing.
        if (Type.NONET.equals(mType) && mClickListener != null) {
            mClickListener.onClick();
        }
    }
}
