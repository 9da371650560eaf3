/*
 * Contract for a byte source of known length. It is opened at a byte offset, read into a caller's
 * buffer and then closed, and each step may fail with ProxyCacheException.
 */
package com.draralio.sdk.player.proxy;

/**
 * 数据源接口
 */
public interface Source {

    long length() throws ProxyCacheException;

    void open(long offset) throws ProxyCacheException;

    void close() throws ProxyCacheException;

    int read(byte[] buffer) throws ProxyCacheException;

}
