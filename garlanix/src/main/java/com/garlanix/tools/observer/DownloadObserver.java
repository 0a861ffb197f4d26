package com.garlanix.tools.observer;

/**
 * Download status codes, sent as the "status" extra of the download broadcast.
 */
public interface DownloadObserver {
	int DOWNLOADING = 0x3001;//下载中
	int WAITTING = 0x3002;//等待下载
	int COMPLETED = 0x3003;//下载完成
	int NET_EXCEPTION = 0x3004;//网络异常
	int NOT_DEVICE = 0x3005;//未插入设备
	int DOWNLOAD_FAILED = 0x3006;//下载失败
	int SPACE_NOT_ENOUGH = 0x3007;//空间不足
	int ALREADY_DOWNLOAD = 0x3008;//已经下载
	boolean isShown(int ret);
}
