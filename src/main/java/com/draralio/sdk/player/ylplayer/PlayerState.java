package com.draralio.sdk.player.ylplayer;

/**
 * Ordinals are compared numerically to gate playback, so this order is significant.
 */
public enum PlayerState {

    RESET(0),//刚开始
    PREPARING(1),//准备中
    PREPARED(2),//已准备
    START(3),//已开始
    PAUSE(4),//已暂停
    RESUME(5),//已恢复
    COMPLETE(6),//播放完成
    STOP(7),//已停止
    ERROR(8),//错误的
    RELEASE(9);//已回收

    public int value;

    PlayerState(int value) {
        this.value = value;
    }
}
