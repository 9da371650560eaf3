/*
 * Bridges Java callers to the native liveness-detection library LivenessModule. The library is
 * loaded in the static initializer when LivenessLoader allows a system load, or later through
 * load(Context), and the shared isLoaded flag records success; the native methods can be called
 * only after that. DoDetect allocates fixed-size boolean, float, int, long, image and log buffers,
 * seeds a few inputs from a DetectParams bean and calls DoDetectJni. On a zero result it unpacks
 * the buffers slot by slot into the bean's fields. DoDetectContinue does the same with smaller
 * buffers for one image, and the remaining methods pass straight through to native code.
 */
package com.alibaba.security.facelivenessjni;

import android.content.Context;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

import com.alibaba.security.biometrics.face.auth.util.CodecUtil;

public class LivenessJni {

	private static final String TAG = "LivenessJni";

    /**
     * Set by the static initializer or by load and reported by IsEnabled; calling a native method
     * while it is false fails with a link error.
     */
    public static boolean isLoaded = false;

	/**
	 * Buffer sizes for DoDetect. The float buffer holds 36 tracked key-point values at 0 to 35,
	 * named scalars from 36, and 36 image key-point values from 52 to 87.
	 */
	private final static int FLOAT_VALUE_COUNT = 88;
	private final static int INT_VALUE_COUNT = 43;
	private final static int LONG_VALUE_COUNT = 1;
	private final static int IMAGE_OUT_COUNT = 8;
	private final static int LOG_OUT_COUNT = 3;
	private final static int BOOLEAN_VALUE_COUNT = 9;
	/**
	 * Sizes for DoDetectContinue; 36 floats is twice TRACK_KEYPOINT_NUM.
	 */
	private final static int CONTINUE_FLOAT_VALUE_COUNT = 36;
	private final static int CONTINUE_INT_VALUE_COUNT = 6;
	private final static int CONTINUE_IMAGE_OUT_COUNT = 1;
	private final static String LIVENESS_SDK_VERSION = "1.0.0";

	public static final int TRACK_KEYPOINT_NUM = 18;

    static {

        Log.d(TAG,"System.loadLibrary(LivenessModule)");

        // Any Throwable, including a link error, is caught so class initialization never fails;
        // isLoaded stays false and load can retry.
        try {
            if(LivenessLoader.canLoadSystemLibrary()){
                System.loadLibrary("LivenessModule");
                isLoaded = true;
                Log.d(TAG,"System.loadLibrary(LivenessModule) success");
            }
        } catch (Throwable e) {
			e.printStackTrace();
        }
    }

    /**
     * On x86 devices it tries the x86 build first, then falls back to the generic name; once
     * isLoaded is true, neither load is attempted again.
     */
    public static boolean load(Context context){

        if(!isLoaded && LivenessLoader.isX86()){
            isLoaded = LivenessLoader.getInstance(context).loadLibrary("LivenessModule_x86");
        }

        if(!isLoaded){
            isLoaded = LivenessLoader.getInstance(context).loadLibrary("LivenessModule");
        }

        return isLoaded;
    }

    public static native int Init(int detectFlag, int indentity1, int indentity2, String license_string,
                           String faceModelfilePath, String liveModelfilePath,
                           String recapModelFilePath, String moveModelfilePath);

    /**
     * The algorithm is usable only when its native library loaded.
     */
    public static boolean IsEnabled() {
        return isLoaded;
    }

    public static native int SetParamter(int paramCode, float paramValue);

    /**
     * Passes the enum's int value to the native side and returns its status code unchanged.
     */
    public static int ChangeDetectType(DetectParams.DetectResult detectType) {

        return ChangeDetectTypeJni(detectType.getValue());
    }

    private static native int ChangeDetectTypeJni(int detectType);

    /**
     * On a non-zero result nothing is copied and the bean keeps its earlier values. Both
     * paramsBean.trackKeyPoints and paramsBean.imageKeyPoints must hold at least 36 floats, or
     * System.arraycopy throws.
     */
    public static int DoDetect(byte[] paramIn, DetectParams paramsBean) {

        boolean outBoolParams[] = new boolean[LivenessJni.BOOLEAN_VALUE_COUNT];
        float outFloatParams[] = new float[LivenessJni.FLOAT_VALUE_COUNT];
        // the native side fills more int and log slots than the count constants name
        int outIntParams[] = new int[46];
        long outLongParams[] = new long[LivenessJni.LONG_VALUE_COUNT];
        byte outImageParams[][] = new byte[LivenessJni.IMAGE_OUT_COUNT][];
        byte outLogParams[][] = new byte[4][];

        // The inputs travel in the first slots of the output buffers, and the same int slots are
        // read back as outInt0 and outInt1 afterwards, so a slot the native side leaves alone
        // returns the input.
        outIntParams[0] = paramsBean.inIntParam0;
        outIntParams[1] = paramsBean.inIntParam1;

        outFloatParams[0] = paramsBean.inFloatParam0;
        outFloatParams[1] = paramsBean.inFloatParam1;

        Log.d(TAG,"DoDetectJni");

        int result = DoDetectJni(paramIn, outBoolParams, outFloatParams, outIntParams, outLongParams, outImageParams, outLogParams);

        if (result == 0) {

            Log.d(TAG,"DoDetectJni end");

            paramsBean.hasImage = outBoolParams[0];

            paramsBean.outBool1 = outBoolParams[1];

            paramsBean.outBool2 = outBoolParams[2];

            paramsBean.outBool3 = outBoolParams[3];

            paramsBean.outBool4 = outBoolParams[4];

            paramsBean.outBool5 = outBoolParams[5];

            paramsBean.outBool6 = outBoolParams[6];

            paramsBean.outBool7 = outBoolParams[7];

            paramsBean.outBool8 = outBoolParams[8];

            // Slots 0 to 35 are the tracked key points, and the named scalars follow from 36
            // onward; for example, outFloat51 reads index 36 + 15 = 51.
            System.arraycopy(outFloatParams, 0, paramsBean.trackKeyPoints, 0, CONTINUE_FLOAT_VALUE_COUNT);

            paramsBean.outFloat36 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT];

            paramsBean.outFloat37 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 1];

            paramsBean.outFloat38 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 2];

            paramsBean.outFloat39 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 3];

            paramsBean.outFloat40 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 4];

            paramsBean.outFloat41 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 5];

            paramsBean.outFloat42 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 6];

            paramsBean.outFloat43 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 7];

            paramsBean.outFloat44 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 8];

            paramsBean.outFloat45 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 9];

            paramsBean.outFloat46 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 10];

            paramsBean.outFloat51 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 15];

            paramsBean.outLong0 = outLongParams[0];

            paramsBean.outInt0 = outIntParams[0];

            paramsBean.outInt1 = outIntParams[1];

            paramsBean.outInt2 = outIntParams[2];

            paramsBean.outInt3 = outIntParams[3];

            paramsBean.outInt4 = outIntParams[4];

            paramsBean.outInt5 = outIntParams[5];

            paramsBean.outInt6 = outIntParams[6];

            paramsBean.outInt7 = outIntParams[7];

            paramsBean.outInt8 = outIntParams[8];

            paramsBean.outInt9 = outIntParams[9];

            paramsBean.outInt10 = outIntParams[10];

						// The box arrives as origin plus extent; for example, left 10, top 20,
						// area0 100 and area1 120 give Rect(10, 20, 110, 140).
						int left  = outIntParams[25];
						int top   = outIntParams[26];
						int area0 = outIntParams[27];
						int area1 = outIntParams[28];

						paramsBean.detectRect = new Rect(left, top, left + area0, top + area1);

						paramsBean.outInt11 = outIntParams[11];

            paramsBean.outInt12 = outIntParams[12];

            // Image slots 0 to 5 are copied only when non-null, so a bean reused across calls
            // keeps the previous image and sizes when a frame returns none.
            if (outImageParams[0] != null) {

                paramsBean.image = outImageParams[0];

                paramsBean.imageWidth = outIntParams[13];

                paramsBean.imageHeight = outIntParams[14];

                paramsBean.imageRegionX = outIntParams[19];

                paramsBean.imageRegionY = outIntParams[20];

                paramsBean.imageRegionWidth = outIntParams[21];

                paramsBean.imageRegionHeight = outIntParams[22];

                // Image key points come from the tail of the float buffer, starting at offset 88 -
                // 36 = 52 and covering indices 52 to 87.
                System.arraycopy(outFloatParams, FLOAT_VALUE_COUNT - CONTINUE_FLOAT_VALUE_COUNT, paramsBean.imageKeyPoints, 0, CONTINUE_FLOAT_VALUE_COUNT);
            }

            if (outImageParams[1] != null && outImageParams[2] != null) {

                paramsBean.imagePair = new byte[2][];

                paramsBean.imagePair[0] = outImageParams[1];

                paramsBean.imagePair[1] = outImageParams[2];

                paramsBean.imagePairWidth = outIntParams[15];

                paramsBean.imagePairHeight = outIntParams[16];
            }

            if (outImageParams[3] != null) {

                paramsBean.image3 = outImageParams[3];

                paramsBean.image3Width = outIntParams[17];

                paramsBean.image3Height = outIntParams[18];
            }

            if (outImageParams[4] != null) {

                paramsBean.image4 = outImageParams[4];

                paramsBean.image4Width = outIntParams[17];

                paramsBean.image4Height = outIntParams[18];
            }

            if (outImageParams[5] != null) {

                paramsBean.image5 = outImageParams[5];

                paramsBean.image5Width = outIntParams[23];

                paramsBean.image5Height = outIntParams[24];
            }

            if (outLogParams[0] != null) {

                // Decoded with the platform default charset.
                paramsBean.log0 = new String(outLogParams[0]);
            }

            paramsBean.outInt29 = outIntParams[29];

            paramsBean.outInt30 = outIntParams[30];

            paramsBean.outFloat47 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 11];

            paramsBean.outInt31 = outIntParams[31];

            paramsBean.outInt32 = outIntParams[32];

            paramsBean.outFloat48 = outFloatParams[CONTINUE_FLOAT_VALUE_COUNT + 12];

            paramsBean.outInt33 = outIntParams[33];

            paramsBean.outInt34 = outIntParams[34];

            paramsBean.outInt35 = outIntParams[35];

            paramsBean.outInt36 = outIntParams[36];

            paramsBean.outInt37 = outIntParams[37];

            // Slot 38 is stored back into inIntParam0, so the next DoDetect on the same bean sends
            // it as input in int slot 0.
            paramsBean.inIntParam0 = outIntParams[38];

            paramsBean.outInt39 = outIntParams[39];

            paramsBean.outInt40 = outIntParams[40];

            paramsBean.outInt41 = outIntParams[41];

            paramsBean.outInt42 = outIntParams[42];

            // Unlike slots 0 to 5, these two are always assigned, so a null from the native side
            // clears them.
            paramsBean.image6 = outImageParams[6];

            paramsBean.image7 = outImageParams[7];

            if (outLogParams[1] != null) {

                paramsBean.log1 = new String(outLogParams[1]);
            }

            if (outLogParams[2] != null) {

                paramsBean.log2 = new String(outLogParams[2]);
            }

            paramsBean.outInt43 = outIntParams[43];

            paramsBean.outInt44 = outIntParams[44];

            paramsBean.outInt45 = outIntParams[45];

            if (outLogParams[3] != null) {

                // NO_WRAP keeps the Base64 text on a single line.
                paramsBean.log3Base64 = Base64.encodeToString(outLogParams[3], Base64.NO_WRAP);
            }

            Log.d(TAG,"DoDetect end");
        }

        return result;
    }

    private static native int DoDetectJni(byte[] paramIn, boolean boolParamOut[], float floatParamsOut[], int intParamsOut[], long longParamsOut[], byte imageParamsOut[][] ,byte logParamsOut[][]);

    public static native int Reset();

	public static native int Release();

	/**
	 * Fills only the main image fields. hasImage is set to true or false only when the native call
	 * returns 0, and paramsBean.imageKeyPoints needs at least 36 floats.
	 */
	public static int DoDetectContinue(byte[] paramIn, DetectParams paramsBean) {

        float outFloatParams[] = new float[CONTINUE_FLOAT_VALUE_COUNT];
        int outIntParams[] = new int[CONTINUE_INT_VALUE_COUNT];
        byte imageParams[][] = new byte[CONTINUE_IMAGE_OUT_COUNT][];

        Log.d(TAG,"DoDetectContinueJni");

        int result = DoDetectContinueJni(paramIn, outFloatParams, outIntParams, imageParams);

        if (result == 0) {

            Log.d(TAG,"DoDetectContinueJni end");

            if(imageParams[0] != null){

                paramsBean.hasImage = true;

                paramsBean.image = imageParams[0];

                // The sizes and region here come from int slots 0 to 5, not the 13, 14 and 19 to
                // 22 that DoDetect uses.
                paramsBean.imageWidth = outIntParams[0];

                paramsBean.imageHeight = outIntParams[1];

                paramsBean.imageRegionX = outIntParams[2];

                paramsBean.imageRegionY = outIntParams[3];

                paramsBean.imageRegionWidth = outIntParams[4];

                paramsBean.imageRegionHeight = outIntParams[5];

                System.arraycopy(outFloatParams, 0, paramsBean.imageKeyPoints, 0, CONTINUE_FLOAT_VALUE_COUNT);
            }else{

                paramsBean.hasImage = false;
            }
        }

        return result;
    }

	private static native int DoDetectContinueJni(byte[] paramIn, float floatParamsOut[], int intParamsOut[], byte imageParamsOut[][]);

	public static native int SetRecapResult(float param1[], float param2, float param3, float param4, float param5);

	public static native int GetCombinedRecapScore(float param1[]);

    public static String GetVersion(){

        return LIVENESS_SDK_VERSION;
    }

	public static native int GetRecapPatch(byte param1[]);

    public static native int getLicenseResult();

    public static native byte[] getKeyToken(String paramIn);

    /**
     * Tags a verification with this SDK's version: "version|sha1(token)".
     */
    public static byte[] getVersionTag(String paramIn) {
        // Hashes the UTF-8 bytes with SHA-1 and joins the version and the hex digest with a bar.
        // Any exception, including a null paramIn, returns just the version bytes in the default
        // charset.
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(paramIn.getBytes("UTF-8"));
            return (LIVENESS_SDK_VERSION + "|" + CodecUtil.toHexString(digest)).getBytes("UTF-8");
        } catch (Exception e) {
            return LIVENESS_SDK_VERSION.getBytes();
        }
    }

    public static native int Replay(byte[] paramIn, byte[] sessionId, int[] cmd, float[] fParam);

    public static native int checkSign(byte[] license, int i, byte[] byteText, int leng);

    public static native int getToken(byte[] result, int[] sessionId);
}
