package com.draralio.sdk.common.event;

/**
 * @描述: 描述处理逻辑所属的线程
 */
public enum ThreadMode {
    /**
     * 主线程
     */
    MAIN,
    /**
     * 子线程
     */
    BACKGROUND,
    /**
     * 执行线程
     */
    DEFAULT
}
