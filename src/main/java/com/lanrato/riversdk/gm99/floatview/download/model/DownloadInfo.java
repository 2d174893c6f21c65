package com.lanrato.riversdk.gm99.floatview.download.model;

/**
 * One file to fetch: its address and the name it is known by.
 */
public class DownloadInfo {
    private String filename;
    private String url;

    public DownloadInfo(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{filename='" + filename + "', url='" + url + "'}";
    }
}
