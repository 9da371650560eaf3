/*
 * Holds one shared NLog under the SDK tag. prepare creates it and registers the SDK with the
 * default log collector; until prepare runs, getInstance returns null.
 */
package com.mob.secverify.log;

import com.mob.commons.logcollector.DefaultLogsCollector;
import com.mob.secverify.SecVerify;
import com.mob.tools.log.NLog;
import com.mob.tools.proguard.PublicMemberKeeper;

public class VerifyLog implements PublicMemberKeeper {
	private static NLog logger;

	/**
	 * The three placeholders are filled with a module name, a method name and the message, as in
	 * the callers' logging.
	 */
	public static final String FORMAT = "[SecVerify][%s][%s] ==>%s";
	public static final String FORMAT_SIMPLE = "[SecVerify] ==>%s";

	public static NLog prepare() {
		logger = NLog.getInstance(SecVerify.sdkTag);
		DefaultLogsCollector.get().addSDK(SecVerify.sdkTag, SecVerify.SDK_VERSION_CODE);
		return logger;
	}

	public static NLog getInstance() {
		return logger;
	}

}
