// Stands in for the permission callback of the HiPermission library (me.weyye.hipermission, not
// served), with the method names the app calls: a() the user closed the request, b() the request
// finished, a(String, int) the permission was denied, b(String, int) it was granted.
package me.weyye.hipermission;

public interface PermissionCallback {
	void a();

	void b();

	void a(String permission, int position);

	void b(String permission, int position);
}
