/*
 * Counts report attempts with an index that getAddIndex increments before returning it, so 0
 * becomes 1. Both success and error end in onComplete, which does nothing unless a subclass
 * overrides it.
 */
package com.draralio.sdk.ui.ad.ylad;

import com.draralio.sdk.common.net.Request;

public abstract class AdReportCallBack implements Request.Callback {

    private int index = 0;

    public AdReportCallBack() {
    }

    public AdReportCallBack(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getAddIndex () {
        return ++index;
    }

    @Override
    public void success(String data) {
        onComplete();
    }

    @Override
    public void error(int code, String msg) {
        onComplete();
    }

    public void onComplete() {
    }
}
