/*
 * Moves log uploads onto a named background handler thread, so callers of collectLog never run the
 * upload themselves. collectLog packs its four arguments into an Object array message. The handler
 * unpacks them by the same positions, stamps the end time and passes them to
 * VerifyRequester.uploadLog.
 */
package com.mob.secverify.core;

import android.os.Handler;
import android.os.Message;

import com.mob.tools.MobHandlerThread;

/**
 * Dispatches log collection requests to a background handler thread.
 */
public class LogDispatcher {

	/**
	 * handler message type: component action log upload
	 */
	private static final int MSG_LOG = 0x03;
	private VerifyRequester requester;
	private Handler handler = MobHandlerThread.newHandler("VerifyCore", new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			int what = msg.what;
			// A fresh requester is created for every message, whatever its what value.
			requester = new VerifyRequester();
			switch (what) {
				case MSG_LOG:
					Object[] objects = (Object[]) msg.obj;
					String action = (String) objects[0];
					boolean isSuccess = (boolean) objects[1];
					String errorModule = (String) objects[2];
					String errorDesc = (String) objects[3];
					// The end time is taken when the handler runs, not when collectLog was called,
					// so any queue delay is included in it.
					long endTime = System.currentTimeMillis();
					requester.uploadLog(action, isSuccess, errorModule, errorDesc, endTime);
					break;
			}
			// Returning false also lets the Handler's own handleMessage run, as Handler.Callback
			// defines.
			return false;
		}
	});
	private static LogDispatcher instance;

	public static LogDispatcher getInstance() {
		if (instance == null) {
			instance = new LogDispatcher();
		}
		return instance;
	}

	private LogDispatcher() {
	}

	public void collectLog(final String actionName, final boolean success, final String internalErrorCode, final String internalErrorMessage) {
		Message message = new Message();
		// The element order must match indices 0 to 3 read in the handler. The boolean is
		// autoboxed here and unboxed by the cast there.
		message.obj = new Object[]{actionName, success, internalErrorCode, internalErrorMessage};
		message.what = MSG_LOG;
		handler.sendMessage(message);
	}


}
