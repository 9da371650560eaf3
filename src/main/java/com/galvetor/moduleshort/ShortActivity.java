/*
 * Hosts a LittleVideoFragment in short_content, reusing one the fragment manager already holds and
 * otherwise creating one, then calls its onResume directly.
 */
package com.galvetor.moduleshort;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.draralio.sdk.ui.littlevideo.LittleVideoFragment;

public class ShortActivity extends FragmentActivity {
    private LittleVideoFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_short);
        // On recreation the restored fragment is kept.
        fragment = (LittleVideoFragment) getSupportFragmentManager().findFragmentById(R.id.short_content);
        if (fragment == null) {
            fragment = LittleVideoFragment.newInstance();
            // commitNow runs the transaction synchronously, so the fragment is added before
            // onResume is called. It does not throw if state was already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.short_content, fragment).commitNowAllowingStateLoss();
        }
        fragment.onResume();
    }
}
