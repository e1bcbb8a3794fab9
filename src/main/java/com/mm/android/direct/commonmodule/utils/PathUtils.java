package com.mm.android.direct.commonmodule.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Where the app keeps its files on external storage: a folder named after the last part of the
 * package name with its dot (".gdmssphoneLite"), as the push receiver uses.
 */
public class PathUtils {
	/**
	 * The folder of the pictures fetched for push messages (face pictures), ending in "/".
	 */
	public static String getPushImagePath(Context context) {
		String packageName = context.getPackageName();
		String appName = packageName.substring(packageName.lastIndexOf("."));
		return Environment.getExternalStorageDirectory().getPath() + "/" + appName + "/pushFace/";
	}
}
