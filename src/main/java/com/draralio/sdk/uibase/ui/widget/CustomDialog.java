/*
 * Shows an alert-style dialog from its own inflated layout, with a title, a scrollable and
 * selectable message, and two text buttons. The layout is inflated in the constructor, so the
 * chaining setters can hide or fill the views before show. onCreate later installs that layout as
 * the content view and clears the window background. Button taps reach onClick, which forwards
 * them to the Listener by view id. A tap does not close the dialog unless the listener does so, as
 * the listener from getDefaultListener does for both buttons.
 */
package com.draralio.sdk.uibase.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.uibase.R;

public class CustomDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private View mDialogView;
    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mBtnCancel;
    private TextView mBtnOk;
    /**
     * When null, button taps do nothing at all, including leaving the dialog open.
     */
    private Listener mListener;
    private View mBtnDivider;

    public interface Listener {
        void onPositive(DialogInterface dialog);
        void onNegative(DialogInterface dialog);
    }

    /**
     * initView runs here rather than in onCreate, so every setter and getter below can be used
     * before show.
     */
    public CustomDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /***
     *
     * @param widthRatio  比例 0-1
     */
    public void setWidthRatio(final float widthRatio){
        // Side margins shrink the dialog to the given share of the screen width. For example, on a
        // 1080 px screen with ratio 0.75: (int)(1080 × 0.25) = 270, and 270 / 2 = 135 px on each
        // side. A ratio of 1 leaves no margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = (int) (FSScreen.getScreenWidth(mContext) * (1 - widthRatio)) / 2;
        lp.rightMargin = (int) (FSScreen.getScreenWidth(mContext) * (1 - widthRatio)) / 2;
        mDialogView.setLayoutParams(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource id of 0 removes the window's default background, so only the inflated
        // layout's own background shows.
        getWindow().getDecorView().setBackgroundResource(0);
        // show the real view
        if (mDialogView != null){
            // Called after super.onCreate so it replaces the content that AlertDialog installs
            // there.
            setContentView(mDialogView);
        }
    }

    /**
     * Inflated with no parent, so the layout's root layout params are not applied until
     * setWidthRatio sets them.
     */
    private void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mDialogView = inflater.inflate(R.layout.yl_ub_common_dialog,  null);
        mTvTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
        mTvMessage = (TextView) mDialogView.findViewById(R.id.tv_message);
        mBtnOk = (TextView) mDialogView.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        mBtnCancel = (TextView) mDialogView.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        // The scrolling movement method lets long messages scroll inside the TextView instead of
        // growing the dialog.
        mTvMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTvMessage.setTextIsSelectable(true);
        mBtnDivider = mDialogView.findViewById(R.id.btn_divider);
    }

    /**
     * A null or empty title sets the view to GONE, so it takes no space; any other text makes it
     * visible again.
     */
    public CustomDialog setTitle(String title){
        if (TextUtils.isEmpty(title)){
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
        return this;
    }

    public CustomDialog setMessage(String message){
        if (TextUtils.isEmpty(message)){
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setText(message);
            mTvMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The divider is shared with setCancel, and whichever call comes last decides its visibility.
     * For example, setOk("OK") followed by setCancel("") hides the divider while OK stays visible.
     */
    public CustomDialog setOk(String okString){
        if (TextUtils.isEmpty(okString)){
            mBtnOk.setVisibility(View.GONE);
            mBtnDivider.setVisibility(View.GONE);
        } else {
            mBtnOk.setVisibility(View.VISIBLE);
            mBtnOk.setText(okString);
            mBtnDivider.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomDialog setCancel(String cancelString){
        if (TextUtils.isEmpty(cancelString)){
            mBtnCancel.setVisibility(View.GONE);
            mBtnDivider.setVisibility(View.GONE);
        } else {
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnCancel.setText(cancelString);
            mBtnDivider.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Returns this so the call can be chained with the other setters.
     */
    public CustomDialog setCanCancel(boolean canCancel){
        this.setCancelable(canCancel);
        return this;
    }

    public CustomDialog setListener(Listener l){
        mListener = l;
        return this;
    }

    public TextView getTitleView(){
        return this.mTvTitle;
    }

    /**
     * Returns the message TextView; getDialogView is the accessor for the whole inflated layout.
     */
    public TextView getContentView(){
        return this.mTvMessage;
    }

    public TextView getOkView(){
        return this.mBtnOk;
    }

    public View getDialogView(){
        return mDialogView;
    }

    /**
     * Dispatches by view id, so only the two button ids are handled, and only while a listener is
     * set.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null){
            if (v.getId() == R.id.btn_ok){
                mListener.onPositive(CustomDialog.this);
            } else if (v.getId() == R.id.btn_cancel) {
                mListener.onNegative(CustomDialog.this);
            }
        }
    }

    /**
     * A new listener on each call, in which both buttons cancel the dialog. It takes effect only
     * after being passed to setListener.
     */
    public Listener getDefaultListener(){
        return new Listener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                if (dialog != null){
                    dialog.cancel();
                }
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                if (dialog != null){
                    dialog.cancel();
                }
            }
        };
    }

}
