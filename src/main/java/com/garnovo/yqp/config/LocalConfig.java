/*
 * Wraps one private SharedPreferences file, named by TONGL_CONFIG, behind a lazily created
 * singleton that keeps the application Context. Each put method writes one typed value
 * synchronously with commit, and each get method reads it back with a default. Every accessor
 * skips the file when the key is null or empty. Callers must go through getInstance before any
 * accessor, and the same instance also reads the device ID from the telephony service.
 */
package com.garnovo.yqp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 用户在本地可配置的信息
 */
public class LocalConfig {
	/**
	 * Public and not final, so reassigning it sends every later read and write to a different
	 * preferences file.
	 */
	public static String TONGL_CONFIG = "yiqipei";//文件的存储路径和存储信息

	private static LocalConfig _instance = null;
	/**
	 * Holding the application Context rather than the caller's keeps the long-lived singleton from
	 * retaining an Activity.
	 */
	private Context context = null;

	/**
	 * 实例化本地配置管理类
	 *
	 * @param ctx
	 */
	private LocalConfig(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 获得本地配置管理器实例
	 *
	 * @param ctx
	 * @return
	 */
	public static LocalConfig getInstance(Context ctx) {
		// Only the first caller's application Context is kept. Later calls get the same instance
		// whatever ctx they pass.
		if (_instance == null)
			_instance = new LocalConfig(ctx.getApplicationContext());
		return _instance;
	}

	/**
	 * 获取手机IMEI号
	 *
	 * @return
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * ************************************************************************************
	 */
	/******** 通用方法  ********/
	/**
	 * ************************************************************************************
	 */
	public void putStringValue(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			// commit writes to disk before returning, so the call blocks the calling thread; a
			// null or empty key makes the whole call a silent no-op.
			settings.edit().putString(key, value).commit();
		}
	}

	public void putBoolleanValue(String key, boolean value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			settings.edit().putBoolean(key, value).commit();
		}
	}

	public void putIntegerValue(String key, int value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			settings.edit().putInt(key, value).commit();
		}
	}


	public void putFloatValue(String key, float value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			settings.edit().putFloat(key, value).commit();
		}
	}

	public void putLongValue(String key, long value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			settings.edit().putLong(key, value).commit();
		}
	}

	public String getStringValue(String key) {
		// A missing key and a null or empty key both yield an empty string through this overload.
		return getStringValue(key, "");
	}

	public String getStringValue(String key, String defaultString) {
		String value = "";
		// A null or empty key returns "" rather than defaultString, so the caller's default
		// applies only to a real key that is absent.
		if (TextUtils.isEmpty(key)) {
			value = "";
		} else {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			value = settings.getString(key, defaultString);
		}
		return value;
	}

	public boolean getBoolleanValue(String key) {
		return getBoolleanValue(key, false);
	}

	/**
	 * The passed default is returned unchanged when the key is empty or not stored.
	 */
	public boolean getBoolleanValue(String key, boolean defaultBool) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			defaultBool = settings.getBoolean(key, defaultBool);
		}
		return defaultBool;
	}

	/**
	 * Returns 0 both for an absent key and an empty key, so a stored 0 cannot be told apart from a
	 * missing value; use the overload with a default for that.
	 */
	public int getIntValue(String key) {
		int value = 0;
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			value = settings.getInt(key, 0);
		}
		return value;
	}

	public float getFloatValue(String key) {
		float value = 0;
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			value = settings.getFloat(key, 0);
		}
		return value;
	}

	public int getIntValue(String key, int defaultInt) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			defaultInt = settings.getInt(key, defaultInt);
		}
		return defaultInt;
	}

	public long getLongValue(String key) {
		long value = 0;
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = this.context.getSharedPreferences(TONGL_CONFIG, Context.MODE_PRIVATE);
			value = settings.getLong(key, 0);
		}
		return value;
	}
}
