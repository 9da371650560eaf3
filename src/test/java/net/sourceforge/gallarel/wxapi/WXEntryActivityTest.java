package net.sourceforge.gallarel.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void responsesAreBroadcastWithTheirExtras() {
        WeChat weChat = new WeChat();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "auth-code-1";
        Activity activity = weChat.send(auth);
        assertTrue(activity.isFinishing());

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "{\"order\":7}";
        weChat.send(mini);

        // WeChat hands a subscribe-message result back as a message whose messageExt the SDK reads
        ShowMessageFromWX.Req subscribe = new ShowMessageFromWX.Req();
        subscribe.message = new WXMediaMessage();
        subscribe.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&ret=-2"
                + "&openid=open-1&template_id=tpl-1&scene=1000&action=reject";
        weChat.send(subscribe);

        assertEquals(3, weChat.broadcasts.size());
        Intent first = weChat.broadcasts.get(0);
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, first.getIntExtra("type", 0));
        assertEquals(0, first.getIntExtra("errCode", 1));
        assertEquals("auth-code-1", first.getStringExtra("code"));
        assertEquals("{\"order\":7}", weChat.broadcasts.get(1).getStringExtra("extMsg"));
        Intent third = weChat.broadcasts.get(2);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, third.getIntExtra("errCode", 0));
        assertEquals("tpl-1", third.getStringExtra("templateId"));
        assertEquals("reject", third.getStringExtra("action"));
        assertEquals("open-1", third.getStringExtra("openId"));
        assertEquals(1000, third.getIntExtra("scene", 0));
    }

    @Test
    public void responseWithoutExtrasCarriesOnlyItsResult() {
        WeChat weChat = new WeChat();
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        share.errStr = "denied";
        weChat.send(share);
        Intent intent = weChat.broadcasts.get(0);
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, intent.getIntExtra("type", 0));
        assertEquals("denied", intent.getStringExtra("msg"));
        assertFalse(intent.hasExtra("code") || intent.hasExtra("extMsg") || intent.hasExtra("templateId"));
    }

    @Test
    public void miniProgramLaunchHandsParamsToJs() throws Exception {
        WeChat weChat = new WeChat();
        final List<JSONObject> replies = new ArrayList<>();
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), (ret, err) -> replies.add(ret));
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "page=order&id=7";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        weChat.send(req);
        UzWx.miniToApp = null;
        assertEquals(1, replies.size());
        assertEquals("page=order&id=7", replies.get(0).getString("app_params"));
        assertTrue(weChat.broadcasts.isEmpty());
    }
}
