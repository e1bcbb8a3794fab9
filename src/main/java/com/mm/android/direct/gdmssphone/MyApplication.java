/*
 * Holds the application singleton, which is set in onCreate. It tracks the foreground activity
 * through its own lifecycle callbacks and exposes one shared Hashtable that callers fill.
 */
package com.mm.android.direct.gdmssphone;

import java.util.Hashtable;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application: keeps the instance, the activity in the foreground and the P2P
 * information found per device address.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
	protected static MyApplication instance;
	private Activity mCurrentActivity;
	private boolean mEnabled;
	private final Hashtable<String, Object> mP2PInfoTable = new Hashtable<String, Object>();

	/**
	 * Null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(this);
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	/** Set when the download tip has been shown. */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public Hashtable<String, Object> getP2PInfoTable() {
		return mP2PInfoTable;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
		mCurrentActivity = activity;
	}

	public void onActivityPaused(Activity activity) {
		// Only the activity that is still recorded clears the field. A pause that arrives after
		// the next activity's resume therefore keeps the newer one, and between screens the value
		// may be null.
		if (mCurrentActivity == activity) {
			mCurrentActivity = null;
		}
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
