package com.draralio.sdk.common.ui.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A fragment with a presenter, made like YLBaseActivity's; onShow tells when it is shown or hidden.
 */
public abstract class YLBaseFragment<P extends YLPresenter> extends Fragment implements YLBaseUI {
    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter(this, getClass());
        if (presenter != null) presenter.initIntentData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = onCreateContentView(inflater);
        initView(contentView);
        if (presenter != null) presenter.initData();
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onShow(!hidden);
    }

    /**
     * Called when the fragment is shown (true) or hidden (false).
     */
    protected void onShow(boolean isShow) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) presenter.onPause();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Creates the presenter named by the first type argument of the UI class's nearest generic
     * superclass and binds it to the UI; null (and a log line) when that fails.
     */
    static <P extends YLPresenter> P createPresenter(Object ui, Class<?> c) {
        try {
            while (c != null) {
                Type type = c.getGenericSuperclass();
                if (type instanceof ParameterizedType) {
                    P presenter = (P) ((Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0]).newInstance();
                    presenter.init(ui);
                    return presenter;
                }
                c = c.getSuperclass();
            }
        } catch (Exception e) {
            FSLogcat.e("YL_COMM_BASE_UI", "presenter create error " + e);
        }
        return null;
    }
}
