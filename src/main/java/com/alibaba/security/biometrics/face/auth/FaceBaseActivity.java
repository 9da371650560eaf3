/*
 * Base activity for face authentication that parses its auth parameters into a FaceParamsHelper
 * when created. It forwards resume, pause and destroy to an optional LifecycleListener.
 */
package com.alibaba.security.biometrics.face.auth;

import android.os.Bundle;
import android.view.Menu;

import com.alibaba.security.biometrics.auth.params.FaceParamsHelper;
import com.alibaba.security.biometrics.auth.processor.AuthActivity;
import com.alibaba.security.biometrics.face.auth.countdown.ErrorReporter;
import com.alibaba.security.biometrics.util.LogUtil;

public class FaceBaseActivity extends AuthActivity {
    private int stage;

    private LifecycleListener lifecycleListener;

    public FaceParamsHelper getParamsHelper() {
        return paramsHelper;
    }

    /**
     * Null until parseParams runs in onCreate.
     */
    protected FaceParamsHelper paramsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The try covers super.onCreate and parsing. Any Throwable is reported and logged, then
        // ends the activity's flow through onResult(200).
        try{
            super.onCreate(savedInstanceState);
            parseParams();
        }catch (Throwable throwable){
            ErrorReporter.getInstance().report(throwable);
            LogUtil.e("FaceBaseActivity.onCreate:"+throwable.getMessage());
            onResult(200);
        }
    }

    /**
     * 参数解析
     */
    protected void parseParams() {
        paramsHelper = FaceParamsHelper.explain(getAuthParams());
    }

    public int getStage() {
        return stage;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items shows an empty menu.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The listener hears pause and destroy before the superclass, but hears resume after it.
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    /**
     * 生命周期监听
     */
    public interface LifecycleListener {

        void onResume();

        void onPause();

        void onDestroy();
    }
}
