package net.sourceforge.gallarel.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the WeChat callback activity: the WeChat app's part. It sends the app an auth result, a
 * mini-program result, a subscribe-message result and a mini program's "launch app" request through
 * the WeChat SDK's own channel, and prints the .weixinshare broadcasts and the JS callback.
 * Properties: code (auth code, code-123), extMsg (mini-program data, {"from":"mini"}), appParams
 * (launch-app extInfo, page=index), template (subscribe template id, tpl-1).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackExample {

    @Test
    public void run() throws Exception {
        WeChat weChat = new WeChat();
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), (ret, err) -> System.out.println("JS miniToApp <- " + ret));

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = System.getProperty("code", "code-123");
        System.out.println("WeChat sends: auth result");
        weChat.send(auth);
        printBroadcast(weChat);

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = System.getProperty("extMsg", "{\"from\":\"mini\"}");
        System.out.println("WeChat sends: mini-program result");
        weChat.send(mini);
        printBroadcast(weChat);

        ShowMessageFromWX.Req subscribe = new ShowMessageFromWX.Req();
        subscribe.message = new WXMediaMessage();
        subscribe.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&ret=0&openid=open-1&template_id="
                + System.getProperty("template", "tpl-1") + "&scene=1000&action=confirm";
        System.out.println("WeChat sends: subscribe-message result");
        weChat.send(subscribe);
        printBroadcast(weChat);

        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = System.getProperty("appParams", "page=index");
        ShowMessageFromWX.Req launch = new ShowMessageFromWX.Req();
        launch.message = new WXMediaMessage(ext);
        System.out.println("WeChat sends: launch-app request");
        weChat.send(launch);
    }

    private static void printBroadcast(WeChat weChat) {
        Intent intent = weChat.broadcasts.get(weChat.broadcasts.size() - 1);
        StringBuilder extras = new StringBuilder();
        for (String key : intent.getExtras().keySet()) {
            extras.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        System.out.println("app broadcasts " + intent.getAction() + ":" + extras);
    }
}
