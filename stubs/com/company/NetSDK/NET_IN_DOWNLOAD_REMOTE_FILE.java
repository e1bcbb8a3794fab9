// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): which file of the device
// INetSDK.DownloadRemoteFile fetches, and where it is saved.
package com.company.NetSDK;

public class NET_IN_DOWNLOAD_REMOTE_FILE {
	/** Path of the file on the device. */
	public String pszFileName;
	/** Local path the file is saved to. */
	public String pszFileDst;
}
