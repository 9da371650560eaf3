// Stand-in for the MSA "mdid" OAID library (closed, not served by any registry): its native loader,
// which has nothing to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
