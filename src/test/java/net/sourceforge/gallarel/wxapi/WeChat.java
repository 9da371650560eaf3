package net.sourceforge.gallarel.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The WeChat app's part for the WeChat callback tests and example: it sends a request or response to
 * the app's WXEntryActivity the way WeChat does, through the SDK's own channel, and collects the
 * app's .weixinshare broadcasts.
 */
public class WeChat {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> broadcasts = new ArrayList<>();

    public WeChat() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".weixinshare"));
    }

    public Activity send(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return send(bundle);
    }

    public Activity send(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return send(bundle);
    }

    private Activity send(Bundle bundle) {
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=" + app.getString(net.sourceforge.gallarel.R.string.wx_app_id);
        args.bundle = bundle;
        MMessageActV2.send(weChat, args);
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
