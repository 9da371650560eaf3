// Stand-in for the three mobile operators' one-tap login SDKs (China Mobile, China Unicom, China
// Telecom), which can't be had. A sign-in service is not rebuilt: the operator answers from what it
// is given, the client id the SDK server issued and the SIM's line number, with a masked number and
// fresh access codes and tokens; its authorisation page is OperatorAuthActivity.
package operator;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class OperatorSdk {
    private static final HashMap<String, OperatorSdk> SDKS = new HashMap<>();
    static PageListener pageListener;
    static OperatorAuthActivity page;

    private final String name;
    private String clientId;
    private int timeout;

    private OperatorSdk(String name) {
        this.name = name;
    }

    /** The SDK of one operator: CMCC, CUCC or CTCC. */
    public static synchronized OperatorSdk get(String operator) {
        OperatorSdk sdk = SDKS.get(operator);
        if (sdk == null) {
            SDKS.put(operator, sdk = new OperatorSdk(operator));
        }
        return sdk;
    }

    public void init(String clientId, String clientSecret) {
        this.clientId = clientId;
    }

    public void setTimeout(int timeoutMillis) {
        timeout = timeoutMillis;
    }

    /** Pre-fetch: the masked number and an access code. */
    public void getPhoneInfo(Context context, Listener listener) {
        answer(context, listener, false);
    }

    /** The operator token for the number. */
    public void getToken(Context context, Listener listener) {
        answer(context, listener, true);
    }

    private void answer(final Context context, final Listener listener, final boolean token) {
        new Thread(new Runnable() {
            public void run() {
                String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                if (TextUtils.isEmpty(clientId) || "null".equals(clientId)) {
                    listener.onFailure(103101, name + ": unknown client id");
                } else if (TextUtils.isEmpty(number) || number.length() < 7) {
                    listener.onFailure(103102, name + ": the network gives no number for this SIM");
                } else {
                    try {
                        JSONObject json = new JSONObject().put("operator", name);
                        if (token) {
                            json.put("token", name + "-" + UUID.randomUUID());
                        } else {
                            json.put("securityPhone", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
                            json.put("accessCode", UUID.randomUUID().toString());
                            json.put("expiresIn", 120);
                        }
                        listener.onSuccess(json);
                    } catch (Exception e) {
                        listener.onFailure(103199, String.valueOf(e));
                    }
                }
            }
        }).start();
    }

    /** Shows the authorisation page with the masked number. */
    public void showAuthPage(Context context, String securityPhone, PageListener listener) {
        pageListener = listener;
        context.startActivity(new Intent(context, OperatorAuthActivity.class)
                .putExtra("securityPhone", securityPhone).putExtra("operator", name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void quitAuthPage() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    public interface Listener {
        void onSuccess(JSONObject result);

        void onFailure(int code, String desc);
    }

    /** What the user does on the authorisation page. */
    public interface PageListener {
        void onLogin();

        void onCancel();

        void onOtherLogin();
    }
}
