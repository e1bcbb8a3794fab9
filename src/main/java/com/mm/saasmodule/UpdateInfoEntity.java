/*
 * A plain holder for app upgrade info, filled field by field by SaasService.getUpdateInfo from
 * GetUpdateInfo.ResponseData. The fields are public and also have getters and setters, so both
 * routes read and write the same values.
 */
package com.mm.saasmodule;

public class UpdateInfoEntity {
    public String baseVersion;
    public String baseOSVersion;
    public String lastVersion;
    public String updateInfo;
    public String apkUrl;
    /**
     * Defaults to false until setForceUpgrade is called, which matches a missing forceUpgrade key
     * in the parsed response.
     */
    public boolean forceUpgrade;

    public UpdateInfoEntity(){

    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getBaseOSVersion() {
        return baseOSVersion;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setBaseOSVersion(String baseOSVersion) {
        this.baseOSVersion = baseOSVersion;
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }
}
