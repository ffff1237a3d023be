/*
 * Enum with a single constant, usable as an event value carrying no data.
 */
package com.fenneno.app.events;

public enum DataEvent {
    /**
     * 数据加载完成
     */
    NewsdlComplete
}
