package com.galvetor.moduleshort;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.draralio.sdk.ui.littlevideo.KSLittleVideoFragment;

public class KsShortActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_short);
        // 小视频Fragment
        KSLittleVideoFragment littleVideoFragment = KSLittleVideoFragment.newInstance();
        // Replaces only on first creation; on recreation the restored fragment is kept. State
        // loss is allowed, so no IllegalStateException once state is saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.short_content, littleVideoFragment)
                    .commitAllowingStateLoss();
        }
    }
}
