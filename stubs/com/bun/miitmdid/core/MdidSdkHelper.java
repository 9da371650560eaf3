// Stand-in for the MSA "mdid" OAID library (closed, not served by any registry); see MdidSdk.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean debug, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
