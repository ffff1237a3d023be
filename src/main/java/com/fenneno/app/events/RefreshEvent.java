package com.fenneno.app.events;

/**
 * 下拉刷新事件
 * REFRESH : 下拉触发的刷新事件
 * START : 开始请求数据
 * FINISH : 数据请求完成
 */

public enum RefreshEvent {
    /**
     * AnnouncemtFragment answers REFRESH by posting START, then FINISH after completion or error.
     */
    REFRESH, START, FINISH
}
