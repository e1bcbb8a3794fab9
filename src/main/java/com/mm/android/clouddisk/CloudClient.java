/*
 * Wraps a native cloud-storage library behind static methods that all share one client handle and
 * one cached login. The static block loads gnustl_shared before cloudClient. login sets up the
 * native module when no client exists. It reuses the session if the provider, user, password and
 * token still match; otherwise it replaces the client, sets backup info and logs in. Each file
 * operation first passes checkTokenValid, which posts an offline toast through the caller's
 * Handler and makes the operation return its failure value. DestroyCloudClientMdl clears the
 * handle, login flag and Token so the next login starts over.
 */
package com.mm.android.clouddisk;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphoneLite.R;

import java.io.UnsupportedEncodingException;

public class CloudClient {
	static
	{
		System.loadLibrary("gnustl_shared"); 
		System.loadLibrary("cloudClient");  
	}
	
	/**
	 * Handle of the current native client; 0 means none exists, which login uses to decide whether
	 * to initialise the module first.
	 */
	public static int clientHandle = 0;
	
	/**
	 * The native cloud module, set by InitCloudClientMdl; 0 while it is not set up.
	 */
	public static int Token = 0;
	
	public static String PROVIDER_DROPBOX = "Dropbox";
	public static String PROVIDER_KUAIPAN = "Kuaipan";
	public static String PROVIDER_SKYDRIVE = "SkyDrive";
	public static String PROVIDER_HUAWEI = "Huawei";
	
	/**
	 * Credentials and provider of the last login attempt; they are stored even when that login
	 * fails, but loggedIn stays false, so the next call still logs in again.
	 */
	static String userName = "";
	static String password = "";
	static String cloudType = "";
	static boolean loggedIn = false;
	
	static String login(String provider, String user, String password){
		Log.d("disk", "type= " + provider + "  user=" + user);
		if(0 == clientHandle){
			Token = InitCloudClientMdl();
		}
		// All five conditions must hold to skip a new login: the same user with a changed
		// password, or an expired token, goes to the else branch and builds a fresh client.
		if(loggedIn && cloudType.equals(provider) && CloudClient.userName.equals(user) && CloudClient.password.equals(password) && 1 == IsTokenValid(clientHandle)){
			// already logged in with the same account and a valid token
		}else{
			cloudType = provider;
			CloudClient.userName = user;
			CloudClient.password = password;
			// The previous native client is released before the handle is overwritten, since
			// afterwards nothing would refer to it.
			if(0 != clientHandle){
				ReleaseCloudClient(clientHandle);
			}
			clientHandle = CreateCloudClient(user, password);
			setBackupInfo(clientHandle, true, CommonUtils.getUserName(), "Android", "3.24.000", provider, false, System.getProperty("cloud.backup.host", "backup.example"), 5080);
			// ClientLogin reports success only as 1; any other value clears loggedIn and returns
			// an empty string, so callers get "" rather than null on a failed login.
			if(1 != ClientLogin(clientHandle, provider)){
				loggedIn = false;
				return "";
			}
			loggedIn = true;
		}
		return GetInfo(clientHandle);
	}
	
	static boolean downloadThumbnail(Handler handler, String localPath, String fileIds, int iSize){
		boolean bSuccess = false;
		if(checkTokenValid(handler)){
			bSuccess = getThumbnail(clientHandle, fileIds, localPath, iSize);
		}
		return bSuccess;
	}
	
	static int startDownloadFile(Handler handler, String localPath, String fileId, double startPos, double endPos, Object callback){
		if(checkTokenValid(handler)){
			// Gives three distinct results: 0 when startDownload returns true, 1 when it returns
			// false, and -1 when the token check fails and nothing is started.
			return startDownload(clientHandle, fileId, localPath, startPos, endPos, callback)?0:1;
		}else{
			return -1;
		}
	}
	
	static String listFiles(Handler handler, String path){
		String filesJson = null;
		if(checkTokenValid(handler)){
			try {
				// The native side receives UTF-8 bytes plus their byte count, not the character
				// count: a path such as "/é" passes 3 bytes for 2 characters. The result stays
				// null on an invalid token or an encoding error.
				filesJson = list(clientHandle, path.getBytes("UTF-8"), path.getBytes("UTF-8").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return filesJson;
	}
	
	static boolean stopDownloadFile(Handler handler, String fileId){
		boolean bSuccess = false;
		if(checkTokenValid(handler)){
			bSuccess = stopDownload(clientHandle, fileId);
		}
		return bSuccess;
	}
	
	static boolean removeFile(Handler handler, String fileId){
		boolean bSuccess = false;
		if(checkTokenValid(handler)){
			bSuccess = remove(clientHandle, fileId);
		}
		return bSuccess;
	}
	
	static String shareFileLink(Handler handler, String fileId){
		String shareLink = null;
		if(checkTokenValid(handler)){
			shareLink = shareFile(clientHandle, fileId);
		}
		return shareLink;
	}
	
	/**
	 * The toast is posted through the given Handler because callers such as the channel list run
	 * on a worker thread, and a Toast must be shown from a Looper thread; the method returns false
	 * so the caller falls back to its failure value.
	 */
	private static boolean checkTokenValid(Handler handler){
		if( 1 == IsTokenValid(clientHandle)){
			return true;
		}else{
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(MyApplication.getInstance(), R.string.cloud_disk_offline, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return false;
	}
	
	/**
	 * Releases the client and the native module when the app exits; the next login sets both up
	 * again.
	 */
	public static void DestroyCloudClientMdl(){
		if(0 != clientHandle){
			ReleaseCloudClient(clientHandle);
			clientHandle = 0;
		}
		loggedIn = false;
		Token = 0;
	}
	
	private static native int CreateCloudClient(String user, String password);
	
	private static native int InitCloudClientMdl();
	
	private static native int ReleaseCloudClient(int clientHandle);
	
	static native int ClientLogin(int clientHandle, String provider);
	
	private static native int IsTokenValid(int clientHandle);

	private static native String shareFile(int clientHandle, String fileId);
	
	private static native boolean startDownload(int clientHandle, String fileId, String localPath, double start, double end, Object newLoadProc);
	
	private static native boolean stopDownload(int clientHandle, String fileId);
	
	private static native boolean remove(int clientHandle, String fileId);
	
	private static native String list(int clientHandle, byte[] path, int length);
	
	private static native String GetInfo(int clientHandle);
	
	private static native boolean getThumbnail(int clientHandle, String fileId, String localPath, int iSize);
	
	private static native boolean setBackupInfo(int clientHandle, boolean uploadEnable, String username, String platform, String appVersion, String serviceName, boolean encrypt, String serverHost, int serverPort);
}
