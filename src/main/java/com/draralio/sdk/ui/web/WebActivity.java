/*
 * Full-screen host for one web page. start passes a URL in the "url" extra, and onCreate places a
 * WebFragment for that URL in the content area. Back presses go to the fragment first. The title
 * icon either finishes the activity or, while the fragment reports full screen through onState,
 * sends a back key so the fragment can leave full screen.
 */
package com.draralio.sdk.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.draralio.sdk.uibase.R;
import com.draralio.sdk.uibase.ui.BaseActivity;

public class WebActivity extends BaseActivity implements WebFragment.OnVideoChangeListener {
    /**
     * Static, so it is shared by every start call. A call at 1050 ms, after one at 1000 ms, is
     * dropped because it comes within 100 ms.
     */
    private static long lastTime = 0;

    private View mTitleLayout;
    private TextView mTitle;
    private String url;
    private WebFragment fragment;
    private boolean mIsFullScreen;

    public static void start(Context context, String url, String title) {
        if (System.currentTimeMillis() - lastTime < 100) {
            return;
        }
        lastTime = System.currentTimeMillis();
        Intent intent = new Intent(context, WebActivity.class);
        // Only the URL is sent, and the title argument is not passed on.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yl_ub_activity_web);
        // The URL must be read before the fragment is built, and the icon view must be found
        // before its listener is attached.
        readParams();
        initViews();
        showFragment();
        initListener();
    }

    private void initViews() {
        mTitleLayout = findViewById(R.id.icon_layout);
    }

    private void initListener() {
        mTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFullScreen) {
                    // Sends a synthetic back key through the activity's normal key handling
                    // instead of finishing the activity.
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                    WebActivity.this.dispatchKeyEvent(event);
                } else {
                    WebActivity.this.finish();
                }
            }
        });
    }

    private void readParams() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    private void showFragment() {
        fragment = WebFragment.newInstance(url, "");
        // commitAllowingStateLoss lets the commit run even if the activity state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onState(boolean isP) {
        // The flag is recorded only once the icon view exists, which is set in onCreate.
        if (mTitleLayout != null) {
            mIsFullScreen = isP;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first. The default behaviour runs only when there is no
        // fragment or WebView, or when the fragment returns false.
        if (fragment == null || fragment.getWebView() == null || !fragment.onBackPress()) {
            super.onBackPressed();
        }
    }
}
