package com.evrebex.mortar;

/** What the downloader needs of an update: where the file is, its name, checksum and size. */
public class BaseUpdate {
    public boolean hasUpdate;
    public String downloadUrl;
    public String name;
    public String fileMd5;
    public String updateDesc;
    public long fileSize;
    public boolean isSilentDown;
    public boolean isForceUpdate;
}
