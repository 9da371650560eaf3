// Stand-in for the hybrid-app engine's WeChat module, which can't be had: JS registers the callback
// of a mini program opening the app here.
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {
    public static UZModuleContext miniToApp;
}
