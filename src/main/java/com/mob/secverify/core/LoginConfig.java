/*
 * Holds in one process-wide singleton what the app supplies for login: identifying values, an
 * access code, UI settings for portrait and landscape, and the LoginAdapter subclass to use. The
 * getters and setters do no validation or copying, so each getter returns null until its setter
 * has run, and the last write wins.
 */
package com.mob.secverify.core;

import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.LandUiSettings;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.ui.component.LoginAdapter;

/**
 * Login config passed by APP developer
 */
public class LoginConfig {

	private String appId;
	private String customKey;
	private AccessCode accessCode;
	private UiSettings uiSettings;
	private LandUiSettings landUiSettings;
	/**
	 * Holds a class, not an instance, and nothing in this class creates one from it.
	 */
	private Class<? extends LoginAdapter> loginAdapterClass;
	/**
	 * volatile is needed for the double-checked locking below, so that another thread cannot see a
	 * partly constructed object.
	 */
	private static volatile LoginConfig instance;


	private LoginConfig() {
	}

	public static LoginConfig getInstance() {
		// The outer check skips locking once the instance exists. The inner check stops two
		// threads that both saw null from creating two instances.
		if(instance == null){
			synchronized (LoginConfig.class){
				if (instance == null) {
					instance = new LoginConfig();
				}
			}
		}
		return instance;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public AccessCode getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(AccessCode accessCode) {
		this.accessCode = accessCode;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setUiSettings(UiSettings uiSettings) {
		this.uiSettings = uiSettings;
	}

	public LandUiSettings getLandUiSettings() {
		return landUiSettings;
	}

	public void setLandUiSettings(LandUiSettings landUiSettings) {
		this.landUiSettings = landUiSettings;
	}
	public String getCustomKey() {
		return customKey;
	}

	public void setCustomKey(String customKey) {
		this.customKey = customKey;
	}


	public void setLoginAdapterClass(Class<? extends LoginAdapter> clazz) {
		loginAdapterClass = clazz;
	}

	public Class<? extends LoginAdapter> getLoginAdapterClass() {
		return loginAdapterClass;
	}

}
