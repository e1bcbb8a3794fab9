package com.mm.android.direct.gdmssphoneLite;

/**
 * The Lite application, named in the manifest; the classes of the other versions reach
 * it as com.mm.android.direct.gdmssphone.MyApplication.
 */
public class MyApplication extends com.mm.android.direct.gdmssphone.MyApplication {

	public static MyApplication getInstance() {
		return (MyApplication) instance;
	}
}
