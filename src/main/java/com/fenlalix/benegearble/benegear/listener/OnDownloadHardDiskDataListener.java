package com.fenlalix.benegearble.benegear.listener;

public interface OnDownloadHardDiskDataListener<T> {

    void onStart();

    /**
     * @param progress share of the download done, 0 to 1
     */
    void onProgress(float progress);

    void onError(String error);

    void onSuccess(T data);

    /**
     * @param isActiveDisConnected true when the app ended the connection, false when it dropped
     */
    void onDisConnected(boolean isActiveDisConnected);
}
