/*
 * Holder for an app version-check result: an update flag, a version string and a nested
 * UtilVersionCheckAppInfoData object.
 */
package com.lantara.xizhi_common.bean;

public class UtilVersionCheckAppData {
    private boolean update;
    private String version;
    private UtilVersionCheckAppInfoData info;

    public UtilVersionCheckAppData() {
    }

    public UtilVersionCheckAppData(boolean update, String version, UtilVersionCheckAppInfoData info) {
        this.update = update;
        this.version = version;
        this.info = info;
    }

    /**
     * Uses the is-prefix boolean getter form; the no-arg constructor leaves the flag false.
     */
    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public UtilVersionCheckAppInfoData getInfo() {
        return info;
    }

    public void setInfo(UtilVersionCheckAppInfoData info) {
        this.info = info;
    }

    /**
     * The nested info prints through its own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "UtilVersionCheckAppData{" +
                "update=" + update +
                ", version='" + version + '\'' +
                ", info=" + info +
                '}';
    }
}
