/*
 * Declares cloud login, remote path listing, and download start and stop calls, each returning a
 * boolean.
 */
package com.mm.android.clouddisk;

public interface ICloudStorage {

    boolean loginCloud(String userName, String token, String nickName);

    boolean list(String remotePath);

    boolean startDownload(Object task);

    boolean stopDownload(String sportId);

}
