// Stands in for the HiPermission library (me.weyye.hipermission, not served): create(context)
// makes the request and checkSinglePermission(permission, callback) checks one permission. A
// granted permission is reported at once; a missing one is asked of the system from an activity
// and reported as denied, so the user taps again once it is given.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class HiPermission {
	private static final int REQUEST_CODE = 0x4850;
	private final Context context;

	private HiPermission(Context context) {
		this.context = context;
	}

	public static HiPermission create(Context context) {
		return new HiPermission(context);
	}

	public void checkSinglePermission(String permission, PermissionCallback callback) {
		if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			callback.b(permission, 0);
			callback.b();
			return;
		}
		if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
			((Activity) context).requestPermissions(new String[] { permission }, REQUEST_CODE);
		}
		callback.a(permission, 0);
		callback.a();
	}
}
