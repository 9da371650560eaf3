/*
 * Builds a custom title bar by inflating a layout into this RelativeLayout, then exposes its title
 * texts and buttons. The constructor reads the title text and back-button flag from XML
 * attributes, and onFinishInflate later looks up the child views and applies that title. By
 * default the back button hides the soft keyboard and triggers the host Activity's back handling.
 * Callers can replace that handler, set the back button text, and give the left and right buttons
 * icons sized to the configured icon box.
 */
package com.alibaba.security.biometrics.face.auth.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.util.LogUtil;

/**
 * Margin and offset fields start at 0, so icon placement depends only on the icon dimensions
 * unless they are changed.
 */
public class NavTitleBar extends RelativeLayout {
    float rightMargin = 0;
    float extraOffsetB = 0;
    float iconHeight = 0;
    float iconWidth = 0;
    float extraOffsetE = 0;
    float extraOffsetF = 0;
    float leftMargin = 0;
    private TextView titleView;
    private TextView secondTitleView;
    private Button backButton;
    private Button leftButton;
    private Button rightButton;
    private String titleText;
    private LinearLayout titleBarLayout;
    private LinearLayout switchContainer;

    private boolean showBackButton;

    public NavTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true for attachToRoot adds the layout's views as children of this bar, which
        // onFinishInflate then looks up by id.
        LayoutInflater.from(context).inflate(R.layout.face_nav_title_bar, this, true);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavTitleBar);
        titleText = array.getString(R.styleable.NavTitleBar_navTitleText);
        // The back button flag defaults to true when the attribute is absent, and it controls only
        // whether setBackButtonText shows the button.
        showBackButton = array.getBoolean(R.styleable.NavTitleBar_navShowBackButton, true);
        array.recycle();

        iconHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_height);
        iconWidth = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_width);
    }

    private void bindBackButtonClick() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    final Context context = getContext();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (context != null && context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Icons wider than maxWidth are scaled down keeping their aspect ratio, e.g. 120x60 with max
     * 80 becomes 80x40; narrower icons are centred by splitting the leftover width across both
     * margins, e.g. width 60 in 80 adds 10 to each side. A null icon leaves the button unchanged,
     * and lp is changed in place.
     */
    private void applyIconToButton(Drawable btnIcon, MarginLayoutParams lp, float extraOffsetL, float extraOffsetR, float maxHeight, float maxWidth, Button btn) {
        if (btnIcon == null) {
            return;
        }
        int height = btnIcon.getCurrent().getIntrinsicHeight();
        int width = btnIcon.getCurrent().getIntrinsicWidth();
        // Scale the icon down proportionally when it is wider than allowed
        if (width > maxWidth) {
            height = (int) (height * maxWidth / width);
            width = (int) maxWidth;
        }
        lp.height = height;
        lp.width = width;

        btn.setBackgroundDrawable(btnIcon);
        lp.leftMargin = (int) (extraOffsetL + (maxWidth - width) / 2.0f);
        lp.rightMargin = (int) (extraOffsetR + (maxWidth - width) / 2.0f);
        LogUtil.d("leftMargin=" + lp.leftMargin + ", rightMargin=" + lp.rightMargin);
    }

    public Button getBackButton() {
        return backButton;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public TextView getSecondTitleTextView() {
        return secondTitleView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.abface_title_bar_title);
        secondTitleView = (TextView) findViewById(R.id.abface_title_bar_title_second);
        backButton = (Button) findViewById(R.id.face_nav_title_bar_back_button);

        titleBarLayout = (LinearLayout) findViewById(R.id.abface_title_bar_top_ll);

        // The title read from attributes in the constructor is applied only here, once titleView
        // exists.
        setTitleText(titleText);

        bindBackButtonClick();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The new listener takes the place of the default back behaviour and also makes the button
     * visible.
     */
    public void setBackButtonListener(OnClickListener backClickListener) {
        backButton.setVisibility(VISIBLE);
        backButton.setOnClickListener(backClickListener);
    }

    public void setBackButtonText(String backButtonText) {
        if (showBackButton) {
            backButton.setVisibility(VISIBLE);
            backButton.setText(backButtonText);
        }
    }

    public void setLeftButtonIcon(Drawable leftButtonIcon) {
        // The cast requires this button to sit inside a LinearLayout; the icon gets no extra left
        // offset and leftMargin on its right.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
        applyIconToButton(leftButtonIcon, lp, 0, leftMargin, iconHeight, iconWidth, leftButton);
    }

    public void setLeftButtonIconResource(int resId) {
        // Loads the drawable from resources and passes it to setLeftButtonIcon.
        setLeftButtonIcon(getResources().getDrawable(resId));
    }

    public void setLeftButtonListener(OnClickListener leftButtonListener) {
        leftButton.setOnClickListener(leftButtonListener);
    }

    public void setRightButtonIcon(Drawable rightButtonIcon) {
        // The right button takes leftMargin as its left offset and rightMargin as its right
        // offset.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
        applyIconToButton(rightButtonIcon, lp, leftMargin, rightMargin, iconHeight, iconWidth, rightButton);
    }

    public void setRightButtonIconResource(int resId) {
        setRightButtonIcon(getResources().getDrawable(resId));
    }

    public void setRightButtonListener(OnClickListener rightButtonListener) {
        rightButton.setOnClickListener(rightButtonListener);
    }

    /**
     * false uses GONE, so the container takes up no layout space when hidden.
     */
    public void setSwitchContainerVisiable(boolean visiable) {
        switchContainer.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
