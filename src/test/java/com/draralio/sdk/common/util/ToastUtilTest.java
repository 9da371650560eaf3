package com.draralio.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import net.sourceforge.gallarel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void showsResourceTextOnMainThreadOnly() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Thread worker = new Thread(() -> ToastUtil.show(context, "from a worker"));
        worker.start();
        worker.join();
        assertNull(ShadowToast.getLatestToast());

        ToastUtil.show(context, R.string.app_name);
        assertEquals("Gallarel", ShadowToast.getTextOfLatestToast());
    }
}
