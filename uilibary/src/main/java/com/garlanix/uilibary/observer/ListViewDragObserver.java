package com.garlanix.uilibary.observer;

/**
 * 监听拖动
 */

public interface ListViewDragObserver {
    /**
     * Drag target codes, implicitly public static final as interface fields.
     */
    int DRAG_TO_LOCAL = 0;
    int DRAG_TO_CLOUD = 1;
    int DRAG_TO_ONLINE = 2;
    /**
     * Negative, so it never matches a valid target.
     */
    int DRAG_TO_INVALID = -1;

    /**
     * 开始上传
     *
     * @param position item position
     */
    void startUpLoad(int position);

    /**
     * 开始下载，可确定下载路径
     *
     * @param position item position
     */
    void startDownLoad(int position, String targetPath);
}
