/*
 * A base presenter that holds its UI weakly and creates its model by reflection in init. init
 * reads the second generic type argument of the concrete class, instantiates it, and links the
 * model back to this presenter. The lifecycle hooks are empty defaults for subclasses to override.
 */
package com.draralio.sdk.common.ui.mvp;

import com.draralio.sdk.common.util.FSLogcat;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// 持有ui + model
public abstract class YLPresenter<U, M extends YLModel> {

    /**
     * Weak, so the presenter does not keep the UI from being collected; get() can return null once
     * the UI has gone.
     */
    protected WeakReference<U> ui;

    protected M model;

    void init(U ui) {
        this.ui = new WeakReference<>(ui);
        try {
            Type type =  getClass().getGenericSuperclass();
            // Needs the class's direct superclass to be parameterized with a concrete model class
            // that has an accessible no-argument constructor; otherwise the exception is logged
            // and model stays null.
            ParameterizedType pt = (ParameterizedType) type;
            Class<M> cModel = (Class<M>) pt.getActualTypeArguments()[1]; // 反射model
            model = cModel.newInstance();
            model.setPresenter(this);
        } catch (Exception e) {
            FSLogcat.e("YL_COMM_BASE_P", "presenter create error");
            e.printStackTrace();
        }
    }

    protected void initIntentData() {

    }

    protected void initData() {

    }

    protected void onPause() {

    }

    protected void onResume() {

    }

    protected void onDestroy() {

    }

}
