package com.draralio.sdk.common.ui.mvp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.draralio.sdk.common.event.YLEventEngine;


/**
 * An activity with a presenter: the presenter class named as the type argument is created, bound
 * to this UI and driven through the activity's life cycle. With useEvent the activity also
 * receives YLEventEngine events.
 */
public abstract class YLBaseActivity<P extends YLPresenter> extends FragmentActivity implements YLBaseUI {
    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = YLBaseFragment.createPresenter(this, getClass());
        if (useEvent()) YLEventEngine.getDefault().register(this);
        View contentView = onCreateContentView(getLayoutInflater());
        setContentView(contentView);
        if (presenter != null) presenter.initIntentData();
        initView(contentView);
        if (presenter != null) presenter.initData();
    }

    /**
     * True to receive YLEventEngine events while the activity exists.
     */
    protected boolean useEvent() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        if (useEvent()) YLEventEngine.getDefault().unregister(this);
        if (presenter != null) presenter.onDestroy();
        super.onDestroy();
    }
}
