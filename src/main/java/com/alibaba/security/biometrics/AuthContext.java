/*
 * Holds the shared state of one authentication run (context, callback, parameters, state, type and
 * result data) and hands itself to a chain of AuthHandler objects that does the actual work. The
 * constructor builds a default chain with a liveness processor followed by a face-auth processor,
 * and the process overloads load the callback and parameters into this object before calling the
 * chain with it. The faceDetect overloads turn frame or bitmap input into parameters for that same
 * chain, with detect-only mode switched on. Static helpers wrap the native liveness library, CPU
 * NEON detection and bitmap conversion.
 */
package com.alibaba.security.biometrics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.security.biometrics.auth.processor.FaceAuthProcessor;
import com.alibaba.security.biometrics.auth.processor.FaceLivenessProcessor;
import com.alibaba.security.biometrics.face.FaceDetectCallback;
import com.alibaba.security.biometrics.face.FaceDetectResult;
import com.alibaba.security.biometrics.face.auth.FaceImageUtil;
import com.alibaba.security.biometrics.face.auth.countdown.ErrorReporter;
import com.alibaba.security.biometrics.face.auth.util.CpuUtil;
import com.alibaba.security.biometrics.face.auth.util.YUVUtil;
import com.alibaba.security.biometrics.facerecognition.IFaceRecognizer;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.util.LogUtil;
import com.alibaba.security.facelivenessjni.LivenessJni;

/**
 * 认证责任链环境上下文
 * 
 * @apiviz.stereotype context
 * @hide
 */
public class AuthContext implements AuthConstants {
	
	/** 人脸识别失败(对比失败) */
	public static final int FACE_ERROR_RECOGNIZE = 0;
	
	/** 人脸识别失败(网络错误) */
	public static final int FACE_ERROR_NETWORK = 1;
	
	/** KEY: 错误标识字段 */
	public static final String FACE_ERROR_KEY = "FACE_ERROR_KEY";

	/**
	 * 认证子回调类
	 * @apiviz.stereotype callback
	 */
	public static interface AuthCallback {
		
		/** 认证成功 */
		public int CALLBACK_TYPE_SUCCESS = 1;
		/**
		 * Value of KEY_CALLBACK_TYPE that marks a failed result, next to the success value 1.
		 */
		public int CALLBACK_TYPE_ERROR = 2;
		public int CALLBACK_TYPE_MESSAGE = 3;
		
		/**
		 * Message id for a face-detection event, sent with the message callback type 3.
		 */
		public int MSG_ONFACEDETECT = 1;
		
		/** KEY: 判断成功失败的标识，或者是Message事件 */
		public String KEY_CALLBACK_TYPE = "K_CALLBACK_TYPE";
		
		/** KEY: 错误码 */
		public String KEY_CALLBACK_ERRORCODE = "K_CALLBACK_ERRORCODE";
		
		/** KEY: 消息事件字段 */
		public String KEY_CALLBACK_MESSAGE = "K_CALLBACK_MESSAGE";
		
		/** KEY: 返回结果字段 */
		public String KEY_CALLBACK_RESULTDATA = "K_CALLBACK_RESULTDATA";
		
		/** KEY: 异常记录的消息key */
		String KEY_RECORD_CODE = "code";
		/** KEY: 异常记录的消息key */
		String KEY_RECORD_MSG = "msg";
		
		/**
		 * 认证成功
		 * @param context 验证相关上下文
		 * @param data 校验结果
		 */
		void onSuccess(AuthContext context, Bundle data);
		
		/**
		 * 认证失败
		 * @param context 验证相关上下文
		 * @param errorCode 错误码
		 * @param data 校验结果
		 */
		void onError(AuthContext context, int errorCode, Bundle data);

		/**
		 * 定制化回调
		 * @param context 业务上下文
		 * @param message 定制字符串
		 * @param data 定制内容
		 */
		void onMessage(AuthContext context, String message, Bundle data);

		/**
		 * 主动业务结束事件
		 * 
		 * @param resultData 判定结果数据
		 */
		void onFinish(Bundle resultData);
		
		/**
		 * 重试前的回调
		 * 
		 * @param context
		 * @return 判罚结果
		 */
		int onBeforeRetry(AuthContext context, Bundle info);
		
		/**
		 * 处理异常记录日志
		 * @param metrics
		 */
		void doRecord(Bundle metrics);
 	}
	
	/**
	 * 认证状态
	 *
	 */
	public static enum AuthState {
		/**
		 * Both process overloads reset the state to INITED before running the chain, and
		 * process(Bundle, AuthCallback) refuses to start while the state is PROCESSING.
		 */
		INITED, PROCESSING, CANCELED, PROCESS_END; 
	}
	
	/**
	 * 认证类别: 人脸, 指纹等
	 *
	 */
	public static enum AuthType {
		/**
		 * process(Bundle, AuthCallback) always sets BIO_FACE, and every faceDetect path also
		 * passes BIO_FACE.
		 */
		BIO_FACE, BIO_FINGERPRINT, UNKNOWN;
	}
	
	/**
	 * startActivity(Intent) treats any non-zero return from this helper as a failure and only logs
	 * it.
	 */
	public static interface IActivityHelper {
		public int startActivity(Context context, Intent intent);
	}
	
	public static interface LivenessView {
	    /**
	     * These are copied from the non-final END_LIVENESS fields when LivenessView is
	     * initialized, so reassigning those fields later does not change the values seen here.
	     */
	    public static int endLiveness = END_LIVENESS;
        public static int endLivenessSuccess = END_LIVENESS_SUCCESS;
        public static int endLivenessFail = END_LIVENESS_FAIL;
		
		/**
		 * 重新开始活体检测
		 * @param args
		 */
		public void restartLivenessDetect2(Bundle args);
		
		/**
		 * 结束活体检测
		 * @param type
		 * @param args
		 */
		public void endLivenessDetect2(int type, Bundle args);
		
	}
	
	/**
	 * Passed as the type argument to endLivenessDetect, which forwards it unchanged to the
	 * liveness view.
	 */
	public static int END_LIVENESS = 0;
	
	public static int END_LIVENESS_SUCCESS = 1;
	
	public static int END_LIVENESS_FAIL = 2;
	

	/**
	 * Used by startActivity as the fallback launcher when no activityHelper is set.
	 */
	protected Context context;
	
	/** 真实处理类链 */
	protected AuthHandler actualProcessor;	
	
	/** 处理类 */
	protected AuthHandler processor;		
	
	/**
	 * Replaced on every process call, so a second run drops the earlier callback.
	 */
	protected AuthCallback authCallback; 
	
	protected AuthState authState = AuthState.INITED;

	protected AuthType authType = AuthType.UNKNOWN;

	/**
	 * 认证参数
	 */
	protected Bundle authParams = new Bundle();
	
	protected Bundle authResultData = new Bundle();
	
	protected LivenessView faceLivenessView;
	
	/**
	 * Only read and written through the accessors here; process itself neither sets nor checks it.
	 */
	protected boolean processing=false;
	
	protected IFaceRecognizer faceRecognizer;
	
	protected IActivityHelper activityHelper;

	public AuthContext(Context context) {
		this.context = context;
		
		// initProcessor is overridable and runs here in the constructor, so a subclass override
		// executes before the subclass's own field initializers.
		setProcessor(initProcessor());
	}
	
	public void cancel() {
		if (this.processor != null) {
			this.processor.cancel();
		}
	}
	
	/**
	 * Returns null in three cases: the class is missing, it cannot be instantiated or accessed, or
	 * the new object is not an AuthHandler. Only these three checked exceptions are caught, so any
	 * other error from the constructor propagates.
	 */
	protected AuthHandler createProcessor(String className) {
		AuthHandler processor = null;
		try {
			Class<?> clazz = Class.forName(className);
			Object o = clazz.newInstance();
			if (o instanceof AuthHandler) {
				processor = (AuthHandler) o;
			}
			LogUtil.i("Proccessor is loaded:+"+className);
		} catch (ClassNotFoundException nce) {
			LogUtil.i("Proccessor is not supported:+"+className);
		} catch (InstantiationException ie) {
			LogUtil.i("Proccessor is not supported:+"+className, ie);
		} catch (IllegalAccessException ia) {
			LogUtil.i("Proccessor is not supported:+"+className, ia);
		}
		
		return processor;
	}
	
	public void endLivenessDetect(int b, Bundle args) {
		LogUtil.d("endLivenessDetect");
		// With no view attached the request is only logged and dropped.
		if(this.faceLivenessView == null){
			LogUtil.e("faceLivenessView == null");
		}else{
			this.faceLivenessView.endLivenessDetect2(b, args);
			
		}
	}
	/**
	 * 人脸检测(同步)
	 * @param videoBytes 视频流数据段
	 * @param videoWidth 实际录制视频的宽
	 * @param videoHeight 实际录制视频的高
	 * @param videoRotation 摄像头角度
	 * @param args k-v, 其它值, 如参数等
	 * @return 返回定制人脸区域及关键点结果
	 */
	public FaceDetectResult faceDetect(byte[] videoBytes, int videoWidth, int videoHeight, int videoRotation, Bundle args) {
		FaceDetectResult result = null;
		
		// On a CPU without NEON the method skips detection and returns null.
		if(supportNeon()){
			FaceDetectCallback callback = new FaceDetectCallback() {
				public void doRecord(Bundle metrics) {
				}
				public void onError(AuthContext context, int errorCode, Bundle args) {
					// 170 is the same code the asynchronous faceDetect reports when NEON is
					// unsupported.
					if(errorCode == 170) {
						LogUtil.e("CPU 不支持NEON");
					}
				}
				public void onFaceDetected(AuthContext context, FaceDetectResult person, FaceFrame frame) {
					// A non-zero state ends the polling loop below, and the detected person
					// becomes the return value.
					state=1;
					faceDetectResult = person;
				}
				public void onFinish(Bundle bizResultData) {
					LogUtil.d("FaceDetectCallback.onFinish");
				}
				public int onBeforeRetry(AuthContext context, Bundle args) {
					return 0;
				}
			};
			this.faceDetect(videoBytes,
					videoWidth, videoHeight, videoRotation, args, callback);

			//wait up to about 1.5 seconds for the result
			for(int i=0;i<50;i++){
				if(callback.getState()==0){
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
					}
				}else{
					break;
				}
			}
			// After a timeout this returns whatever the callback holds without having received a
			// detection.
			return callback.getFaceDetectResult();
		}
		
		return result;
	}
	
	/**
	 * 人脸检测
	 * @param bitmap 图片
	 * @param callback  回调
	 */
	public void faceDetect(Bitmap bitmap, final FaceDetectCallback callback) {
		// YUV420sp uses one byte per pixel for luma plus half that for interleaved chroma, so a
		// 640x480 bitmap needs 640*480*3/2 = 460800 bytes. The size comes from the full, unrounded
		// dimensions.
		final int PIC_SIZE = 1*bitmap.getWidth() * bitmap.getHeight()*3 / 2;
		byte[] data = new byte[PIC_SIZE];
		
		YUVUtil.bitmapToYuv420sp(data, bitmap, true);
		
	    // Width and height are swapped here because the frame is handed on with rotation 270. Each
	    // dimension is rounded down to an even number, so a height of 481 becomes a width of 480.
	    int w = bitmap.getHeight();
	    if(w%2 == 1) {
	    	w -= 1;
	    }

	    int h = bitmap.getWidth();
	    if(h%2 == 1) {
	    	h -= 1;
	    }
	    
		//开始进行人脸检测
		if(w>0 && h>0) {
			this.faceDetect(data, w, h, 270, null, callback);
		}
	}
	
	
	/**
	 * 人脸检测(异步)
	 * @param videoBytes 视频流数据段
	 * @param videoWidth 实际录制视频的宽
	 * @param videoHeight 实际录制视频的高
	 * @param videoRotation 摄像头角度
	 * @param args k-v, 其它值, 如参数等, K_FACEDETECT_ONLY(true or false)
	 * @param callback 异步回调
	 */	
	public void faceDetect(byte[] videoBytes, int videoWidth, int videoHeight, int videoRotation, Bundle args,
			FaceDetectCallback callback) {
		// The callback, if any, receives error 170 and nothing reaches the chain.
		if (!supportNeon()) {
			if(callback!=null){
				callback.onError(this, 170, null);
			}
			return;
		}
		
		if (null == args)
			args = new Bundle();
		// The caller's Bundle is changed in place, and any K_FACEDETECT_ONLY value it held is
		// overwritten with true.
		args.putByteArray("K_IMG_DATA", videoBytes);
		args.putBoolean("K_FACEDETECT_ONLY", true);
		args.putInt("K_IMG_WIDTH", videoWidth);
		args.putInt("K_IMG_HEIGHT", videoHeight);
		args.putInt("K_IMG_ROTATION", videoRotation);
		
		this.process(AuthType.BIO_FACE, args, callback);
	}
	
	public void faceDetect(byte[] videoBytes, int videoWidth, int videoHeight, int videoRotation,
			FaceDetectCallback callback) {
		this.faceDetect(videoBytes, videoWidth, videoHeight, videoRotation, null, callback);
	}
	
	public IActivityHelper getActivityHelper() {
		return activityHelper;
	}

	public AuthHandler getActualProcessor() {
		return actualProcessor;
	}

	public AuthCallback getAuthCallback() {
		return authCallback;
	}	
	
	public Bundle getAuthParams() {
		return authParams;
	}

	public Bundle getAuthResultData() {
		return authResultData;
	}
	
	public AuthState getAuthState() {
		return authState;
	}
	public AuthType getAuthType() {
		return authType;
	}
	public Context getContext() {
		return context;
	}	
	public LivenessView getFaceLivenessView() {
		return faceLivenessView;
	}
	
	public IFaceRecognizer getFaceRecognizer() {
		return faceRecognizer;
	}
	
	public AuthHandler getProcessor() {
		return processor;
	}
	
	/**
	 * 获得SDK的版本号
	 * @return SDK的版本号
	 */
	public static String getVersion() {
		return "2.2.0.3 20190901(OPEN)";
	}
	
	/**
	 * 初始化处理链
	 * @return 返回认证处理链
	 */
	protected AuthHandler initProcessor() {
        // FaceLivenessProcessor is appended first, so it runs before FaceAuthProcessor in the
        // chain.
        SimpleAuthHandler chain = new SimpleAuthHandler();
        chain.append(new FaceLivenessProcessor());
        try {
            // If constructing FaceAuthProcessor throws anything, the chain keeps only the liveness
            // processor.
            chain.append(new FaceAuthProcessor());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        return chain;		
	}
	
	public boolean isProcessing() {
		return processing;
	}
    
    /**
     * <p>核心处理方法</p>
     * @param args k-v, 其它值, 如参数等
     * @param callback 异步回调
     */
    public boolean process(Bundle args, AuthCallback callback) {
    	Log.i("LogUtil", "AuthContext.process(), version="+getVersion());

		// Rejects a second run while one is in progress; the other process overload has no such
		// check.
		if (this.getAuthState() == AuthState.PROCESSING) {
			LogUtil.e("isProcessing, getAuthState() == AuthState.PROCESSING");
			return false;
		}
    	
    	try {
			if (this.processor != null) {
				this.setAuthCallback(callback);
				this.setAuthState(AuthState.INITED);
				// The type is always BIO_FACE here, unlike the overload that takes the type from
				// the caller.
				this.setAuthType(AuthType.BIO_FACE);
				this.setAuthParams(args);
				
				// Returns the chain's result. It returns false when no processor is set or when
				// anything throws, and in the throw case it also sends a record with code 10099
				// and the stack trace to the callback's doRecord.
				return this.processor.process(this);
			}
    	} catch (Throwable e) {
    		if (callback != null) {
	            Bundle data = new Bundle();
	            data.putString(AuthCallback.KEY_RECORD_CODE, "10099");
	            data.putString("eventId", "10099");
	            data.putString("version", getVersion());
	            data.putString(AuthCallback.KEY_RECORD_MSG, "AuthContext.process");
	            data.putString("stack", ErrorReporter.stackTraceToString(e," "));
	            callback.doRecord(data);
    		}
    	}
    	
        return false;
    }   
    
    /**
     * <p>核心处理方法</p>
     * @param authType 认证方法
     * @param args k-v, 其它值, 如参数等
     * @param callback 异步回调
     */
    public boolean process(AuthType authType, Bundle args, AuthCallback callback) {
    	Log.i("LogUtil", "AuthContext.process(), version="+getVersion());
    	
    	// Any Throwable from setup or from the chain is caught and reported through doRecord with
    	// code 10099, and the method then returns false.
    	try {
			if (this.processor != null) {
				this.setAuthCallback(callback);
				this.setAuthState(AuthState.INITED);
				this.setAuthType(authType);
				this.setAuthParams(args);

		       	if(this.processor == null){
			    	this.setProcessor(initProcessor());
		        }
	            return this.processor.process(this);
			}
    	} catch (Throwable e) {
    		if (callback != null) {
	            Bundle data = new Bundle();
	            data.putString(AuthCallback.KEY_RECORD_CODE, "10099");
	            data.putString("eventId", "10099");
	            data.putString("msg", "AuthContext.process");
	            data.putString("version", getVersion());
	            data.putString("stack", ErrorReporter.stackTraceToString(e," "));
	            callback.doRecord(data);
    		}
    	}
    	
        return false;
    }
    
    /**
     * 重新启动校验
     */
    public void restartLivenessDetect(Bundle args) {
    	LogUtil.d("restartLivenessDetect"+args);
		// With no view attached the restart request is only logged.
		if(this.faceLivenessView == null){
			LogUtil.e("faceLivenessView == null");
		}else{
			this.faceLivenessView.restartLivenessDetect2(args);
			
		}
		
	}
	
	/**
	 * @param activityHelper the activityHelper to set
	 */
	public void setActivityHelper(IActivityHelper activityHelper) {
		this.activityHelper = activityHelper;
	}	
	
	public void setActualProcessor(AuthHandler actualProcessor) {
		this.actualProcessor = actualProcessor;
	}
	
	public void setAuthCallback(AuthCallback authCallback) {
		this.authCallback = authCallback;
	}	
	
	public void setAuthParams(Bundle authParams) {
		this.authParams = authParams;
	}
	
	public void setAuthResultData(Bundle authResultData) {
		this.authResultData = authResultData;
	}
	
	public void setAuthState(AuthState authState) {
		this.authState = authState;
	}
	
	public void setAuthType(AuthType authType) {
		this.authType = authType;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public void setFaceLivenessView(LivenessView faceLivenessView) {
		this.faceLivenessView = faceLivenessView;
	}
	
	public void setFaceRecognizer(IFaceRecognizer faceRecognizer) {
		this.faceRecognizer = faceRecognizer;
	}	
	
	public void setProcessing(boolean processing) {
		this.processing = processing;
	}
	
	/**
	 * 设置Processor
	 * @return 返回newValue
	 */
	public AuthHandler setProcessor(AuthHandler newValue) {
		// Returns the value passed in, so the constructor can set and use the chain in one
		// expression.
		processor = newValue;
		return newValue;
	}
	
	public void startActivity(Intent ai) {
		// Without a helper the Intent goes straight to the stored Context.
		if (null == activityHelper) {
			getContext().startActivity(ai);
		} else {
			LogUtil.d("activityHelper.startActivity, intent="+ai);
			int result = activityHelper.startActivity(getContext(), ai);
			if (0 != result) {
				LogUtil.e("Error while activityHelper.startActivity, result="+result);
			}
		}
	}
	
	public static int checkLicense(Context context, String bizJson) {
		boolean loadok=LivenessJni.load(context);
		if(loadok){
			// no token is fetched here; a loaded library always reports the token failure code
			try{
				LogUtil.e("LivenessJni.getToken() failed");
				return 5100;
			} catch(Throwable t){
				t.printStackTrace();
				return 5100;
			}
		}else{
			// The result is 154 when the native library fails to load and 5100 when it loads.
			LogUtil.e("LivenessJni.load(context) failed");
			return 154;
		}
	}
	
	/**
	 * 释放相关资源
	 */
	public static void reset(){
		// Reset runs only while the native library reports itself enabled.
		if(LivenessJni.IsEnabled()){
			LivenessJni.Reset();
		}
	}
	
	public static boolean supportNeon() {
		return CpuUtil.supportsNeon();
	}
	
	public static Bitmap toFaceUpBitmap(byte[] data, int width, int height){
		return FaceImageUtil.toFaceUpBitmap(data, width, height);
	}
	
}
