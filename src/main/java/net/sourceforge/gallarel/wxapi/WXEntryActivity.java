/*
 * Receives callbacks from the WeChat Open SDK, which dispatches them through IWXAPI.handleIntent,
 * and relays them within the app. A request from WeChat that carries a ShowMessageFromWX
 * app-extend object has its extInfo handed to UzWx.miniToApp as app_params. Each response is
 * packed into an Intent with errCode, type, msg and fields specific to its type. That Intent is
 * broadcast inside this package under the action package name plus ".weixinshare", and then the
 * activity finishes.
 */
package net.sourceforge.gallarel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";

	/**
	 * Created in onCreate; onNewIntent uses it without a null check, so it depends on onCreate
	 * having run first.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e("Tim","=========onCreate============");
		String appId = Util.getAppId(getApplicationContext());
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, appId, false);
		// handleIntent calls back onReq or onResp on this activity for the incoming intent.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.e("Tim","=========onNewIntent============");
		// setIntent makes later getIntent calls return this newest intent rather than the one that
		// created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}


	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
        Log.e("Tim","=========onReq============");
        if(req !=null) {
            try {
                // 下面处理喚醒小程序返回app带回来的参数
                ShowMessageFromWX.Req req1 = (ShowMessageFromWX.Req) req;
                if (req1 != null) {
                    WXMediaMessage wxMsg = req1.message;
                    WXAppExtendObject obj = ((WXAppExtendObject) wxMsg.mediaObject);
                    String extInfo = obj.extInfo;
                    JSONObject result = new JSONObject();
                    result.put("app_params", extInfo);
                    // The callback is optional. When none is registered, the parsed extInfo is
                    // discarded.
                    if (UzWx.miniToApp != null) {
                        UzWx.miniToApp.success(result, false);
                    }
                }
            } catch (Exception e) {
            }
        }

	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {

		Log.e("Tim","=========onResp============");
		final Intent intent = new Intent();
		intent.putExtra("errCode", resp.errCode);//错误码，见BaseResp.ErrCode
		intent.putExtra("type", resp.getType());//1为授权返回，19为小程序返回，18为订阅消息返回

		intent.putExtra("msg", resp.errStr);//如有错误则为错误信息
		// Only the auth response adds a code, and only the mini-program response adds extMsg.
		// Subscribe-message responses add their five fields, and every other type carries only
		// errCode, type and msg.
		if(resp.getType()== ConstantsAPI.COMMAND_SENDAUTH){
			intent.putExtra("code", ((SendAuth.Resp)resp).code);
		}else if(resp.getType()== ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){//小程序回调
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;

			String extraData =launchMiniProResp.extMsg; //对应小程序组件<button open-type="launchApp" bindlaunchapp="launchAppButtonTap">打开APP</button> 中的app-parameter 属性
			intent.putExtra("extMsg",extraData);
		}else if(resp.getType()== ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE){
			SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
			intent.putExtra("templateId",subscribeMsgResp.templateID);
			intent.putExtra("action",subscribeMsgResp.action);
			intent.putExtra("openId",subscribeMsgResp.openId);
			intent.putExtra("reserved",subscribeMsgResp.reserved);
			intent.putExtra("scene",subscribeMsgResp.scene);
		}

		// The action is built from the package name, so receivers must register that same string.
		// setPackage limits delivery to receivers inside this app.
		intent.setAction(getPackageName() + ".weixinshare");
		intent.setPackage(getPackageName());
		this.sendBroadcast(intent);

		// This switch only logs. The broadcast above has already gone out for every error code,
		// including failures and cancels.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");
			break;
		}
		// The activity finishes after every response, so it does not remain open once the result
		// has been relayed.
		finish();
	}
}
