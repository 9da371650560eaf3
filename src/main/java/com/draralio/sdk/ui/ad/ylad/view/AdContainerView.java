/*
 * Exposes the screen and in-view coordinates and times of the last touch press and release on an
 * ad view, along with the view's current width and height.
 */
package com.draralio.sdk.ui.ad.ylad.view;

public interface AdContainerView {
    //点击时屏幕上的位置
     float getDScreenX();

    float getDScreenY();
    //布局内的位置
     float getDViewX();
     float getDViewY();

    //松手时屏幕上的位置
     float getUScreenX();

     float getUScreenY();

    //松手时布局内的位置
     float getUViewX();

     float getUViewY();

    //按下时的时间
     long getDownTime();

    //松开的时间
    long getUpTime();

    //布局的高度
    int getAdHeight();

    //布局的宽度
    int getAdWith();


}
