package com.draralio.sdk.net;

/**
 * The callback of the retcode-style APIs (comments, pre-play, ads); it parses like NSubscriber.
 */
public abstract class NSubscriber2<T> extends NSubscriber<T> {
}
