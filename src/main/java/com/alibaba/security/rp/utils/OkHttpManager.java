/*
 * Builds, signs and sends JSON HTTP calls through one shared OkHttp client. buildRequest fills a
 * header map with the fixed protocol headers, a body digest, the date and a nonce, and sets those
 * headers on the request. It then builds a newline-separated text from the same values plus the
 * sorted path and query, and has the security guard component sign that text for the Authorization
 * header. The host comes from the SDK environment, can be overridden by RPSDK.gatewayHost, and
 * gives way to the mock host when mocking is on. getSecTokenMapSync separately collects two device
 * tokens for the current environment.
 */
package com.alibaba.security.rp.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alibaba.security.rp.RPSDK;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpManager {
    private static final String TAG = "RPSDK.OkHttpManager";
    // signature
    private static final String KEY_HEADER_DATE = "Date";
    private static final String KEY_HEADER_HOST = "Host";
    private static final String KEY_HEADER_ACCEPT = "Accept";
    private static final String KEY_HEADER_CONTENT_MD5 = "Content-MD5";
    private static final String KEY_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String KEY_HEADER_SIGN_NONCE = "x-acs-signature-nonce";
    private static final String KEY_HEADER_SIGN_METHOD = "x-acs-signature-method";
    private static final String KEY_HEADER_SIGN_VERSION = "x-acs-signature-version";
    private static final String KEY_HEADER_VERSION = "x-acs-version";
    // authorization
    private static final String KEY_HEADER_AUTH = "Authorization";
    /**
     * Sent as the Host header outside the daily and pre environments, and also the base of the
     * online URL, so both stay in step.
     */
    private static final String KEY_HEADER_HOST_VALUE = "green.cn-hangzhou.aliyuncs.com";
    private static final String ONLINE_REQUEST_HOST = "https://" + KEY_HEADER_HOST_VALUE;
    private static final String PRE_REQUEST_HOST = "http://pre-gateway.example";
    private static final String MOCK_HOST = "https://mock.example/mock/cloudauth";

    private static final String REQUESTBODY_DEFAULT = "{}";

    /**
     * Static and shared by every call, so setEnableMock on any instance switches mocking for all
     * requests built afterwards.
     */
    private static boolean enabledMock = false;
    /**
     * Maps exact gateway paths to their mock paths; a path not listed here is sent to the mock
     * host unchanged.
     */
    private static final Map<String, String> MOCK_PATH_MAP = new HashMap<>();

    /**
     * Passed both to the app key lookup and to signRequest in getAuthHeader.
     */
    private static final String AUTH_CODE = "0670";
    private static final String AUTH_COLON = ":";
    /**
     * Separator between the fields of the text to sign; empty fields keep their separator, so the
     * field count is fixed.
     */
    private static final String AUTH_SEP = "\n";

    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built client
     * to other threads.
     */
    private static volatile OkHttpClient INSTANCE;
    private static final RequestBody REQUEST_BODY_DEFAULT = RequestBody.create(MediaType.parse("application/json"), REQUESTBODY_DEFAULT);
    /**
     * Protocol headers that are both sent and signed; getAuthHeader reads each of these keys back
     * from the header map.
     */
    private static final Map<String, String> ROA_HEADER_DEFAULT_MAP = new HashMap<>();

    static {
        MOCK_PATH_MAP.put("/cloud/auth/wireless/start", "/openapi/Cloudauth/2019-05-06/StartVerify");
        MOCK_PATH_MAP.put("/cloud/auth/wireless/upload", "/openapi/Cloudauth/2019-05-06/Upload");
        MOCK_PATH_MAP.put("/cloud/auth/wireless/verify", "/openapi/Cloudauth/2019-05-06/Verify");
        MOCK_PATH_MAP.put("/cloud/auth/wireless/event", "/openapi/Cloudauth/2019-05-06/ReportEvent");
        MOCK_PATH_MAP.put("/cloud/auth/wireless/risk", "/openapi/Cloudauth/2019-05-06/ReportRisk");
    }

    static {
        ROA_HEADER_DEFAULT_MAP.put(KEY_HEADER_VERSION, "2017-01-12");
        ROA_HEADER_DEFAULT_MAP.put(KEY_HEADER_ACCEPT, "application/json");
        ROA_HEADER_DEFAULT_MAP.put(KEY_HEADER_SIGN_VERSION, "1.0");
        ROA_HEADER_DEFAULT_MAP.put(KEY_HEADER_SIGN_METHOD, "HMAC-SHA1");
    }

    public void setEnableMock(boolean enabled) {
        OkHttpManager.enabledMock = enabled;
    }

    /**
     * Lazily creates the single client with double-checked locking; the second null check stops
     * two threads that both passed the first check from each building a client.
     */
    public static OkHttpClient getInstance() {
        if (INSTANCE == null) {
            synchronized (OkHttpClient.class) {
                if (INSTANCE == null) {
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                    // BASIC logging records the request line and the response status for each call
                    // made through this client.
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    INSTANCE = new OkHttpClient.Builder()
                            .addInterceptor(interceptor)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Convenience form that always sends POST; see the overload below for the null cases.
     */
    public static Response executeCall(Context context, String path, Map<String, String> queryParam,
                                   String requestBody) {
        Response response = null;
        try {
            Request request = buildRequest(context, path, queryParam, requestBody);
            if (request != null) {
                Call call = getInstance().newCall(request);
                response = call.execute();
            }
        } catch (IOException e) {
            Log.e(TAG, "[executeCall]" + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Runs the call synchronously on the calling thread. It returns null when signing fails
     * (buildRequest gives null) or when an IOException is thrown. Otherwise the caller owns the
     * Response and must close it.
     */
    public static Response executeCall(Context context, String path, HttpMethod httpMethodType,
                                       Map<String, String> queryParam, String requestBody) {
        Response response = null;
        try {
            Request request = buildRequest(context, path, httpMethodType, queryParam, requestBody);
            if (request != null) {
                Call call = getInstance().newCall(request);
                response = call.execute();
            }
        } catch (IOException e) {
            Log.e(TAG, "[executeCall]" + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * POST form of buildRequest, used by the first executeCall.
     */
    public static Request buildRequest(Context context, String path, Map<String, String> queryParam,
                                       String requestBody) {
        return buildRequest(context, path, HttpMethod.POST, queryParam, requestBody);
    }

    /**
     * Returns null when signing fails, with the status code logged. Otherwise it returns a request
     * whose headers match exactly what was signed.
     */
    public static Request buildRequest(Context context, String path, HttpMethod httpMethodType,
                                       Map<String, String> queryParam, String requestBody) {
        Map<String, String> headers = new HashMap<>();
        Request.Builder request = new Request.Builder();
        // Daily and pre requests carry caller identity headers instead of a Host header. Neither
        // set is part of the signed text.
        if (isDailyOrPreEnv()) {
            // caller identity headers for the daily / pre environments
            request.header("x-acs-parent-id", "PARENT_ID_PLACEHOLDER");
            request.header("x-acs-caller-type", "sub");
            request.header("x-acs-caller-uid", "CALLER_UID_PLACEHOLDER");
        } else {
            request.header(KEY_HEADER_HOST, KEY_HEADER_HOST_VALUE);
        }
        // Must run before getAuthHeader: the same map supplies the signed values and the sent
        // headers, so the date and nonce signed are the ones sent.
        buildRoaCommonHeaders(headers, requestBody);
        for (Entry<String, String> entry : headers.entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }

        AuthHeader ah = getAuthHeader(context, path, httpMethodType, headers, queryParam);
        if (ah.getStatusCode() != 0) {
            Log.i(TAG, "buildRequest getAuthHeader error : " + ah.getStatusCode());
            return null;
        } else {
            String token = ah.getAppKey();
            // The signature returned by signRequest is turned into bytes by ByteConverter and
            // Base64-encoded without line breaks, giving the value "acs <appKey>:<base64>".
            String s = Base64.encodeToString(ByteConverter.toBytes(ah.getSignature()), Base64.NO_WRAP);
            String key = "acs " + token + AUTH_COLON + s;
            request.header(KEY_HEADER_AUTH, key);

            // Precedence, lowest first: the environment host, then RPSDK.gatewayHost when set,
            // then the mock host when mocking is enabled.
            String requestHost = isDailyOrPreEnv() ? PRE_REQUEST_HOST : ONLINE_REQUEST_HOST;
            if (RPSDK.gatewayHost != null) {
                requestHost = RPSDK.gatewayHost;
            }
            String fixPath = path;
            if (enabledMock) {
                requestHost = MOCK_HOST;
                if (MOCK_PATH_MAP.containsKey(path)) {
                    fixPath = MOCK_PATH_MAP.get(path);
                }
            }

            // The URL uses the URL-encoded sorted query, while the signed text used raw values.
            // GET is given a null body because OkHttp rejects a body on GET.
            return request.url(requestHost + makeSortedResource(fixPath, queryParam, true))
                    .method(httpMethodType.toString(), httpMethodType == HttpMethod.GET ? null
                            : RequestBody.create(MediaType.parse("application/json"), requestBody))
                    .build();
        }
    }

    private static boolean isDailyOrPreEnv() {
        return RPSDK.curEnv == RPSDK.RPSDKEnv.RPSDKEnv_DAILY || RPSDK.curEnv == RPSDK.RPSDKEnv.RPSDKEnv_PRE;
    }

    /**
     * Returns a map with keys wuaToken and umidToken. Each is an empty string when it could not be
     * obtained.
     */
    public static Map<String,String> getSecTokenMapSync() {
        String wuaToken = "";
        String umidToken = "";
        Map<String,String> extraMap = new HashMap<>();
        // Environment code for the UMID calls: 2 for daily, 1 for pre, 0 otherwise (online or
        // unset).
        int env = 0;
        if (RPSDK.curEnv == RPSDK.RPSDKEnv.RPSDKEnv_DAILY) {
            extraMap.put("HOSTENV", "DAILY");
            env = 2;
        } else if (RPSDK.curEnv == RPSDK.RPSDKEnv.RPSDKEnv_PRE) {
            extraMap.put("HOSTENV", "PREONLINE");
            env = 1;
        } else if (RPSDK.curEnv == RPSDK.RPSDKEnv.RPSDKEnv_ONLINE) {
            extraMap.put("HOSTENV", "ONLINE");
        }

        try {
            IUMIDComponent umidComp = null;
            // A SecException here only skips the UMID token; the body token below is still
            // attempted.
            try {
                umidComp = SecurityGuardHolder.getManager(RPSDK.getContext()).getUMIDComp();
            } catch (SecException e) {
                Log.e("RPSDKLOG", "SecurityGuardManager.getInstance(context) Error: " + e.getErrorCode());
            }
            if(umidComp != null)
            {
                umidComp.initUMIDSync(env);
                umidToken = umidComp.getSecurityToken(env);
            }
            // 4: security body without ECC
            wuaToken = SecurityGuardHolder.getManager(RPSDK.getContext()).getSecurityBodyComp().getSecurityBodyDataEx(
                    null,null,"0670",extraMap,4 , 0);
        } catch (Exception e) {
            Log.e("RPSDKLOG",e.getLocalizedMessage());
        }
        Map<String, String> secTokenMap = new HashMap<>();
        secTokenMap.put("wuaToken", wuaToken);
        secTokenMap.put("umidToken", umidToken);
        return secTokenMap;
    }

    /**
     * Returns an AuthHeader whose status is 0 with app key and signature on success. The status is
     * 7003 if the static data store is missing, 7004 if the signature component is missing, and
     * 7002 on any thrown error.
     */
    private static AuthHeader getAuthHeader(Context context, String path, HttpMethod httpMethodType,
                                            Map<String, String> headers, Map<String, String> queryParam) {
        AuthHeader ah = new AuthHeader();
        // The text is built in this fixed order: method, Accept, Content-MD5, Content-Type, Date,
        // then four name:value protocol lines, then the resource. For a POST of "{}" with no query
        // it begins "POST\napplication/json\n<md5>\napplication/json; charset=utf-8\n<date>\n".
        // With an empty body, the MD5 and type lines stay empty.
        StringBuilder plainTextToSign = new StringBuilder();
        plainTextToSign.append(httpMethodType.toString());
        plainTextToSign.append(AUTH_SEP + headers.get(KEY_HEADER_ACCEPT) + AUTH_SEP);
        if (headers.containsKey(KEY_HEADER_CONTENT_MD5)) {
            plainTextToSign.append(headers.get(KEY_HEADER_CONTENT_MD5));
        }
        plainTextToSign.append(AUTH_SEP);

        if (headers.containsKey(KEY_HEADER_CONTENT_TYPE)) {
            plainTextToSign.append(headers.get(KEY_HEADER_CONTENT_TYPE));
        }
        plainTextToSign.append(AUTH_SEP + headers.get(KEY_HEADER_DATE) + AUTH_SEP);

        plainTextToSign.append(KEY_HEADER_SIGN_METHOD + ":" + headers.get(KEY_HEADER_SIGN_METHOD) + AUTH_SEP);
        plainTextToSign.append(KEY_HEADER_SIGN_NONCE + ":" + headers.get(KEY_HEADER_SIGN_NONCE) + AUTH_SEP);
        plainTextToSign.append(KEY_HEADER_SIGN_VERSION + ":" + headers.get(KEY_HEADER_SIGN_VERSION) + AUTH_SEP);
        plainTextToSign.append(KEY_HEADER_VERSION + ":" + headers.get(KEY_HEADER_VERSION) + AUTH_SEP);
        // Signed without URL encoding; only the sent URL is encoded.
        plainTextToSign.append(makeSortedResource(path, queryParam, false));

        try {
            SecurityGuardManager sgManager = SecurityGuardHolder.getManager(context);

            IStaticDataStoreComponent statisDataStoreComp = sgManager.getStaticDataStoreComp();
            if (statisDataStoreComp == null) {
                ah.setStatusCode(7003);
                return ah;
            }

            ISecureSignatureComponent signatreComp = sgManager.getSecureSignatureComp();
            if (signatreComp == null) {
                ah.setStatusCode(7004);
                return ah;
            }

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("INPUT", plainTextToSign.toString());
            SecurityGuardParamContext param = new SecurityGuardParamContext();

            // The app key from index 1 is both set on the signing parameters and returned for the
            // Authorization header, so the key named matches the one used to sign.
            String appkey = statisDataStoreComp.getAppKeyByIndex(1, AUTH_CODE);
            param.appKey = appkey;
            param.paramMap = paramMap;
            param.requestType = 3;

            ah.setStatusCode(0);
            ah.setAppKey(appkey);
            ah.setSignature(signatreComp.signRequest(param, AUTH_CODE));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "getAuthHeader secException : " + e.getMessage());
            ah.setStatusCode(7002);
        }
        return ah;
    }

    /**
     * Result of getAuthHeader: a status code plus the app key and signature, which are set only on
     * success.
     */
    private static class AuthHeader {
        private int statusCode;
        private String signature;
        private String appKey;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }

    /**
     * Adds only headers the map lacks. buildRequest passes an empty map, so every default is
     * added. Content-Type and Content-MD5 are skipped for a null or empty body, and the date and a
     * random UUID nonce are added last.
     */
    private static void buildRoaCommonHeaders(Map<String, String> headers, String requestBody) {
        for (Entry<String, String> entry : ROA_HEADER_DEFAULT_MAP.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            if (!headers.containsKey(key)) {
                headers.put(key, val);
            }
        }

        if (!headers.containsKey(KEY_HEADER_CONTENT_TYPE) && requestBody != null && requestBody.length() != 0) {
            headers.put(KEY_HEADER_CONTENT_TYPE, "application/json; charset=utf-8");
        }

        if (!headers.containsKey(KEY_HEADER_CONTENT_MD5) && requestBody != null && requestBody.length() != 0) {
            headers.put(KEY_HEADER_CONTENT_MD5, md5Base64(requestBody));
        }

        if (!headers.containsKey(KEY_HEADER_DATE)) {
            headers.put(KEY_HEADER_DATE, toGMTString(new Date()));
        }

        if (!headers.containsKey(KEY_HEADER_SIGN_NONCE)) {
            headers.put(KEY_HEADER_SIGN_NONCE, java.util.UUID.randomUUID().toString());
        }
    }

    private static String toGMTString(Date date) {
        // Locale.UK keeps day and month names in English whatever the device locale. Together with
        // the GMT zone this gives a form like "Day, dd Mon yyyy HH:mm:ss GMT".
        SimpleDateFormat df = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.UK);
        df.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return df.format(date);
    }

    private static String md5Base64(String body) {
        if (body == null) {
            return null;
        } else {
            byte[] md5;
            // Uses the platform default charset. The 16-byte MD5 digest becomes a 24-character
            // Base64 string.
            byte[] bytes = body.getBytes();
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(bytes);
                md5 = md.digest();
            } catch (Exception e) {
                // Thrown as an Error, so callers catching Exception or IOException do not catch
                // it.
                throw new Error("Failed to generate MD5 : " + e.getMessage());
            }
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        }
    }

    /**
     * Appends the query sorted by key through a TreeMap, so the signed text and the URL list
     * parameters in one order. For example {b=2, a=" "} gives "/p?a&b=2": a blank value leaves
     * only the key. With needEncode, "x y" becomes "x+y".
     */
    private static String makeSortedResource(String path, Map<String, String> queryParam, boolean needEncode) {
        StringBuilder url = new StringBuilder();
        url.append(path);
        if (queryParam != null && !queryParam.isEmpty()) {
            url.append('?');
            for (Entry<String, String> queryParamEntry : new TreeMap<String, String>(queryParam).entrySet()) {
                // Adds '&' before every pair except the first, which follows the '?' directly.
                if (url.charAt(url.length() - 1) != '?') {
                    url.append('&');
                }

                String key = queryParamEntry.getKey();
                Object val = queryParamEntry.getValue();
                if (val == null || val instanceof String && isBlank((String) val)) {
                    url.append(key);
                } else {
                    try {
                        // For a List value only the first element is used; an empty list gives the
                        // key alone.
                        if (val instanceof List) {
                            List list = (List) val;
                            if (list.size() == 0) {
                                url.append(key);
                            } else {
                                if (needEncode) {
                                    url.append(key).append("=").append(URLEncoder.encode((String) list.get(0), "UTF-8"));
                                } else {
                                    url.append(key).append("=").append((String) list.get(0));
                                }
                            }
                        } else {
                            if (needEncode) {
                                url.append(key).append("=").append(URLEncoder.encode((String) val, "UTF-8"));
                            } else {
                                url.append(key).append("=").append((String) val);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "makeSortedResource :" + e);
                    }
                }
            }
        }
        return url.toString();
    }

    /**
     * True for null, empty or all-whitespace text: "" and "  " are blank, " a" is not.
     */
    private static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        } else {
            int strLen = cs.length();
            if (strLen == 0) {
                return true;
            } else {
                for (int i = 0; i < strLen; ++i) {
                    if (!Character.isWhitespace(cs.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * The method name returned by toString is both the HTTP verb given to OkHttp and the first
     * line of the signed text.
     */
    public enum HttpMethod {
        GET("GET", 1),
        POST("POST", 2),
        PUT("PUT", 3),
        DELETE("DELETE", 4),
        PATCH("PATCH", 5);

        private String methodName;
        private int methodCode;

        HttpMethod(String methodName, int methodCode) {
            this.methodName = methodName;
            this.methodCode = methodCode;
        }

        @Override
        public String toString() {
            return methodName;
        }
    }
}
