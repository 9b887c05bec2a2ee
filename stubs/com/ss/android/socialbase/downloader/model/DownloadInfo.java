/*
 * Stand-in for the downloader library's DownloadInfo, the record of one download: where it comes
 * from, where it goes, its status and its progress. Its id comes from its address and file name.
 */
package com.ss.android.socialbase.downloader.model;

public class DownloadInfo {
    private final int id;
    private final String url;
    private final String name;
    private final String savePath;
    private volatile int status;
    private volatile long totalBytes;
    private volatile long curBytes;
    private volatile String etag;
    private volatile String finalUrl;

    /** savePath may be null: the download then goes to the downloader's own directory. */
    public DownloadInfo(String url, String name, String savePath) {
        this.id = idOf(url, name);
        this.url = url;
        this.name = name;
        this.savePath = savePath;
    }

    public static int idOf(String url, String name) {
        return (url + "\n" + name).hashCode();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Downloads run in the order they are asked for, so a priority changes nothing. */
    public void setPriority(int priority) {
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getCurBytes() {
        return curBytes;
    }

    /** The stand-in keeps a single count, so the flag changes nothing. */
    public void setCurBytes(long curBytes, boolean flag) {
        this.curBytes = curBytes;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    /** The stand-in treats every start alike, so it keeps no first-download mark. */
    public void setFirstDownload(boolean firstDownload) {
    }

    /** Nor a first-success mark. */
    public void setFirstSuccess(boolean firstSuccess) {
    }
}
