/*
 * Declares the callback a listener implements to learn that a download manager's state changed.
 */
package com.jaldera.ellipsis.download.text;

/**
 * 下载状态改变观察者接口
 * 
 */
public interface DownloadObserver {
   
    public void onDownloadChanged(DownloadManager manager);
    
}
