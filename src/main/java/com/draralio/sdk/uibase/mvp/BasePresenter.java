/*
 * Lifecycle callbacks a presenter receives: create, resume, stop and destroy.
 */
package com.draralio.sdk.uibase.mvp;

public interface BasePresenter {

    /**
     * presenter 新建时调用对应生命周期
     */
    void onCreate();


    void onResume();
    void onStop();


    /**
     * 退出时调用对应生命周期
     */
    void onDestroy();

}
