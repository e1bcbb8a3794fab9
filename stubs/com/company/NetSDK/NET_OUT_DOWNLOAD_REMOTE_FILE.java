// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the (empty) answer of
// INetSDK.DownloadRemoteFile.
package com.company.NetSDK;

public class NET_OUT_DOWNLOAD_REMOTE_FILE {
}
